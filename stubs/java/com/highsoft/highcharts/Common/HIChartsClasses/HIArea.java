/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HIArea, the old
 * capitalised package names the app imports). The library is not served by any registry here, and
 * it is a renderer (a web view running the Highcharts script), so this version is a plain bean
 * that only keeps the options it is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

/**
 * Defaults for area series.
 */
public class HIArea {

    private String stacking;
    private Boolean connectNulls;

    public String getStacking() {
        return stacking;
    }

    public void setStacking(String stacking) {
        this.stacking = stacking;
    }

    public Boolean getConnectNulls() {
        return connectNulls;
    }

    public void setConnectNulls(Boolean connectNulls) {
        this.connectNulls = connectNulls;
    }
}
