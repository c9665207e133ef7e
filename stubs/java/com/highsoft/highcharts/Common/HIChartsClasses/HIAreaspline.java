/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HIAreaspline,
 * the old capitalised package names the app imports). The library is not served by any registry
 * here, and it is a renderer (a web view running the Highcharts script), so this version drops the
 * options it is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

/**
 * Defaults for areaspline series. A null threshold fills down to the bottom of the plot.
 */
public class HIAreaspline {

    public void setThreshold(Number threshold) {
    }

    public void setFillOpacity(Number fillOpacity) {
    }
}
