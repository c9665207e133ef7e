/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HISpline, the
 * old capitalised package names the app imports). The library is not served by any registry here,
 * and it is a renderer (a web view running the Highcharts script), so this version drops the
 * options it is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

/**
 * Defaults for spline series.
 */
public class HISpline {

    public void setStacking(String stacking) {
    }

    public void setConnectNulls(Boolean connectNulls) {
    }
}
