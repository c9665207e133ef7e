/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HILegend, the
 * old capitalised package names the app imports). The library is not served by any registry here,
 * and it is a renderer (a web view running the Highcharts script), so this version drops the
 * options it is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

import com.highsoft.highcharts.Common.HIColor;

/**
 * Placement and look of the legend.
 */
public class HILegend {

    public void setLayout(String layout) {
    }

    public void setAlign(String align) {
    }

    public void setVerticalAlign(String verticalAlign) {
    }

    public void setX(Number x) {
    }

    public void setY(Number y) {
    }

    public void setFloating(Boolean floating) {
    }

    public void setBackgroundColor(HIColor backgroundColor) {
    }

    public void setMargin(Number margin) {
    }
}
