/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HIOptions, the
 * old capitalised package names the app imports). The library is not served by any registry here,
 * and it is a renderer (a web view running the Highcharts script), so this version is a plain bean
 * that only keeps the options that are read back.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

import java.util.ArrayList;

/**
 * The whole configuration of one chart.
 */
public class HIOptions {

    private HITitle title;
    private HISubtitle subtitle;
    private ArrayList<HISeries> series;

    public HITitle getTitle() {
        return title;
    }

    public void setTitle(HITitle title) {
        this.title = title;
    }

    public HISubtitle getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(HISubtitle subtitle) {
        this.subtitle = subtitle;
    }

    public void setChart(HIChart chart) {
    }

    public void setExporting(HIExporting exporting) {
    }

    public void setCredits(HICredits credits) {
    }

    public void setPlotOptions(HIPlotOptions plotOptions) {
    }

    public void setLegend(HILegend legend) {
    }

    public void setXAxis(ArrayList<HIXAxis> xAxis) {
    }

    public void setYAxis(ArrayList<HIYAxis> yAxis) {
    }

    public void setTooltip(HITooltip tooltip) {
    }

    public ArrayList<HISeries> getSeries() {
        return series;
    }

    public void setSeries(ArrayList<HISeries> series) {
        this.series = series;
    }
}
