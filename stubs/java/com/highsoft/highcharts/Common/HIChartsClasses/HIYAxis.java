/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HIYAxis, the old
 * capitalised package names the app imports). The library is not served by any registry here, and
 * it is a renderer (a web view running the Highcharts script), so this version is a plain bean
 * that only keeps the options it is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

/**
 * A y axis; series refer to it by its index in the options' list.
 */
public class HIYAxis {

    private HILabels labels;
    private HITitle title;
    private Number min;
    private Number max;
    private Boolean opposite;
    private Number gridLineWidth;
    private Boolean alignTicks;
    private Boolean endOnTick;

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

    public Number getMin() {
        return min;
    }

    public void setMin(Number min) {
        this.min = min;
    }

    public Number getMax() {
        return max;
    }

    public void setMax(Number max) {
        this.max = max;
    }

    public Boolean getOpposite() {
        return opposite;
    }

    public void setOpposite(Boolean opposite) {
        this.opposite = opposite;
    }

    public Number getGridLineWidth() {
        return gridLineWidth;
    }

    public void setGridLineWidth(Number gridLineWidth) {
        this.gridLineWidth = gridLineWidth;
    }

    public Boolean getAlignTicks() {
        return alignTicks;
    }

    public void setAlignTicks(Boolean alignTicks) {
        this.alignTicks = alignTicks;
    }

    public Boolean getEndOnTick() {
        return endOnTick;
    }

    public void setEndOnTick(Boolean endOnTick) {
        this.endOnTick = endOnTick;
    }
}
