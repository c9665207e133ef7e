/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HILegend, the
 * old capitalised package names the app imports). The library is not served by any registry here,
 * and it is a renderer (a web view running the Highcharts script), so this version is a plain bean
 * that only keeps the options it is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

import com.highsoft.highcharts.Common.HIColor;

/**
 * Placement and look of the legend.
 */
public class HILegend {

    private String layout;
    private String align;
    private String verticalAlign;
    private Number x;
    private Number y;
    private Boolean floating;
    private HIColor backgroundColor;
    private Number margin;

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public Number getX() {
        return x;
    }

    public void setX(Number x) {
        this.x = x;
    }

    public Number getY() {
        return y;
    }

    public void setY(Number y) {
        this.y = y;
    }

    public Boolean getFloating() {
        return floating;
    }

    public void setFloating(Boolean floating) {
        this.floating = floating;
    }

    public HIColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(HIColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Number getMargin() {
        return margin;
    }

    public void setMargin(Number margin) {
        this.margin = margin;
    }
}
