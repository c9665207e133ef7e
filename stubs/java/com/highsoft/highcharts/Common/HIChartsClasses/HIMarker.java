/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HIMarker, the
 * old capitalised package names the app imports). The library is not served by any registry here,
 * and it is a renderer (a web view running the Highcharts script), so this version is a plain bean
 * that only keeps the options it is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

/**
 * Point markers of a series.
 */
public class HIMarker {

    private Boolean enabled;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
