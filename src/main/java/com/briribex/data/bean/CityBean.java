/*
 * One node of the area tree: a code, a display name and a mutable child list that the parser fills
 * in place.
 */
package com.briribex.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市或区：编码、名称和下一级
 */
public class CityBean {
    private String code;
    private String name;
    /**
     * Starts empty and is returned directly, so leaves have an empty list rather than null.
     */
    private List<CityBean> children = new ArrayList<CityBean>();

    public CityBean(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getChildren() {
        return children;
    }
}
