/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HIYAxis, the old
 * capitalised package names the app imports). The library is not served by any registry here, and
 * it is a renderer (a web view running the Highcharts script), so this version is a plain bean that
 * only keeps the options that are read back.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

/**
 * A y axis; series refer to it by its index in the options' list.
 */
public class HIYAxis {

    private HILabels labels;
    private HITitle title;

    public HILabels getLabels() {
        return labels;
    }

    public void setLabels(HILabels labels) {
        this.labels = labels;
    }

    public HITitle getTitle() {
        return title;
    }

    public void setTitle(HITitle title) {
        this.title = title;
    }

    public void setMin(Number min) {
    }

    public void setMax(Number max) {
    }

    public void setOpposite(Boolean opposite) {
    }

    public void setGridLineWidth(Number gridLineWidth) {
    }

    public void setAlignTicks(Boolean alignTicks) {
    }

    public void setEndOnTick(Boolean endOnTick) {
    }
}
