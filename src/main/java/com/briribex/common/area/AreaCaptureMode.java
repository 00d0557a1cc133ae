/*
 * Selects how the area popup filters each level against the caller's parameter map.
 */
package com.briribex.common.area;

/**
 * 地址选择模式：动态（全部地区），固定（paramMap中给出的级别固定为该值），过滤（只列出paramMap中给出的地区）
 */
public enum AreaCaptureMode {
    AreaCapture_Dynamic, AreaCapture_Fixed, AreaCapture_Filter
}
