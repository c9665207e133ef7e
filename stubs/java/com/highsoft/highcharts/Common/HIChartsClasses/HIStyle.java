/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HIStyle, the old
 * capitalised package names the app imports). The library is not served by any registry here, and
 * it is a renderer (a web view running the Highcharts script), so this version drops the options it
 * is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

/**
 * Text style of a label or title; the colour is a hex string.
 */
public class HIStyle {

    public void setColor(String color) {
    }
}
