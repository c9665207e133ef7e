/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HITooltip, the
 * old capitalised package names the app imports). The library is not served by any registry here,
 * and it is a renderer (a web view running the Highcharts script), so this version drops the
 * options it is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

/**
 * Tooltip settings.
 */
public class HITooltip {

    public void setShared(Boolean shared) {
    }

    public void setFooterFormat(String footerFormat) {
    }

    public void setValueSuffix(String valueSuffix) {
    }
}
