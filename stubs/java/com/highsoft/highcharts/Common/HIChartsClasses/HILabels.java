/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HILabels, the
 * old capitalised package names the app imports). The library is not served by any registry here,
 * and it is a renderer (a web view running the Highcharts script), so this version is a plain bean
 * that only keeps the options that are read back.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

/**
 * Axis labels; the format may hold {value}.
 */
public class HILabels {

    private HIStyle style;

    public void setFormat(String format) {
    }

    public HIStyle getStyle() {
        return style;
    }

    public void setStyle(HIStyle style) {
        this.style = style;
    }
}
