/*
 * Receives the province, city and area the user picked in the area popup once they confirm.
 */
package com.briribex.common.area;

import com.briribex.data.bean.CityBean;

/**
 * 地址选择完成回调；某一级没有可选项时为null
 */
public interface AreaCaptureCallback {

    void onAreaChangeFinished(CityBean provinceBean, CityBean cityBean, CityBean areaBean);
}
