/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HILine, the old
 * capitalised package names the app imports). The library is not served by any registry here, and
 * it is a renderer (a web view running the Highcharts script), so this version is a plain bean
 * that only keeps the options it is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

/**
 * Defaults for line series.
 */
public class HILine {

    private Boolean connectNulls;

    public Boolean getConnectNulls() {
        return connectNulls;
    }

    public void setConnectNulls(Boolean connectNulls) {
        this.connectNulls = connectNulls;
    }
}
