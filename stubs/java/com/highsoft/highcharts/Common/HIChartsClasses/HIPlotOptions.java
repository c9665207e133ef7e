/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HIPlotOptions,
 * the old capitalised package names the app imports). The library is not served by any registry
 * here, and it is a renderer (a web view running the Highcharts script), so this version is a
 * plain bean that only keeps the options it is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

/**
 * Defaults for every series of a given type.
 */
public class HIPlotOptions {

    private HIAreaspline areaspline;
    private HIArea area;
    private HILine line;
    private HISpline spline;

    public HIAreaspline getAreaspline() {
        return areaspline;
    }

    public void setAreaspline(HIAreaspline areaspline) {
        this.areaspline = areaspline;
    }

    public HIArea getArea() {
        return area;
    }

    public void setArea(HIArea area) {
        this.area = area;
    }

    public HILine getLine() {
        return line;
    }

    public void setLine(HILine line) {
        this.line = line;
    }

    public HISpline getSpline() {
        return spline;
    }

    public void setSpline(HISpline spline) {
        this.spline = spline;
    }
}
