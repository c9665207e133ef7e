/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HITitle, the old
 * capitalised package names the app imports). The library is not served by any registry here, and
 * it is a renderer (a web view running the Highcharts script), so this version is a plain bean
 * that only keeps the options it is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

/**
 * A chart or axis title.
 */
public class HITitle {

    private String text;
    private HIStyle style;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HIStyle getStyle() {
        return style;
    }

    public void setStyle(HIStyle style) {
        this.style = style;
    }
}
