/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HISeries, the
 * old capitalised package names the app imports). The library is not served by any registry here,
 * and it is a renderer (a web view running the Highcharts script), so this version is a plain bean
 * that only keeps the options that are read back.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

import com.highsoft.highcharts.Common.HIColor;

import java.util.ArrayList;

/**
 * One data series. Each point of data is {x, y}; x is epoch milliseconds on a datetime axis, y may
 * be null. yAxis is the index of the y axis it is drawn against.
 */
public class HISeries {

    private String name;
    private HITooltip tooltip;
    private HIMarker marker;
    private ArrayList<Number[]> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
    }

    public void setYAxis(Object yAxis) {
    }

    public HITooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(HITooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void setStack(String stack) {
    }

    public void setColor(HIColor color) {
    }

    public void setDashStyle(String dashStyle) {
    }

    public void setLineWidth(Number lineWidth) {
    }

    public HIMarker getMarker() {
        return marker;
    }

    public void setMarker(HIMarker marker) {
        this.marker = marker;
    }

    public ArrayList<Number[]> getData() {
        return data;
    }

    public void setData(ArrayList<Number[]> data) {
        this.data = data;
    }
}
