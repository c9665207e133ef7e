/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HISeries, the
 * old capitalised package names the app imports). The library is not served by any registry here,
 * and it is a renderer (a web view running the Highcharts script), so this version is a plain bean
 * that only keeps the options it is given.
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
    private String type;
    private Object yAxis;
    private HITooltip tooltip;
    private String stack;
    private HIColor color;
    private String dashStyle;
    private Number lineWidth;
    private HIMarker marker;
    private ArrayList<Number[]> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getYAxis() {
        return yAxis;
    }

    public void setYAxis(Object yAxis) {
        this.yAxis = yAxis;
    }

    public HITooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(HITooltip tooltip) {
        this.tooltip = tooltip;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public HIColor getColor() {
        return color;
    }

    public void setColor(HIColor color) {
        this.color = color;
    }

    public String getDashStyle() {
        return dashStyle;
    }

    public void setDashStyle(String dashStyle) {
        this.dashStyle = dashStyle;
    }

    public Number getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(Number lineWidth) {
        this.lineWidth = lineWidth;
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
