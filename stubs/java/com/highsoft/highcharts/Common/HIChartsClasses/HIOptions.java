/*
 * Stand-in for Highcharts Android (com.highsoft.highcharts.Common.HIChartsClasses.HIOptions, the
 * old capitalised package names the app imports). The library is not served by any registry here,
 * and it is a renderer (a web view running the Highcharts script), so this version is a plain bean
 * that only keeps the options it is given.
 */
package com.highsoft.highcharts.Common.HIChartsClasses;

import java.util.ArrayList;

/**
 * The whole configuration of one chart.
 */
public class HIOptions {

    private HITitle title;
    private HISubtitle subtitle;
    private HIChart chart;
    private HIExporting exporting;
    private HICredits credits;
    private HIPlotOptions plotOptions;
    private HILegend legend;
    private ArrayList<HIXAxis> xAxis;
    private ArrayList<HIYAxis> yAxis;
    private HITooltip tooltip;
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

    public HIChart getChart() {
        return chart;
    }

    public void setChart(HIChart chart) {
        this.chart = chart;
    }

    public HIExporting getExporting() {
        return exporting;
    }

    public void setExporting(HIExporting exporting) {
        this.exporting = exporting;
    }

    public HICredits getCredits() {
        return credits;
    }

    public void setCredits(HICredits credits) {
        this.credits = credits;
    }

    public HIPlotOptions getPlotOptions() {
        return plotOptions;
    }

    public void setPlotOptions(HIPlotOptions plotOptions) {
        this.plotOptions = plotOptions;
    }

    public HILegend getLegend() {
        return legend;
    }

    public void setLegend(HILegend legend) {
        this.legend = legend;
    }

    public ArrayList<HIXAxis> getXAxis() {
        return xAxis;
    }

    public void setXAxis(ArrayList<HIXAxis> xAxis) {
        this.xAxis = xAxis;
    }

    public ArrayList<HIYAxis> getYAxis() {
        return yAxis;
    }

    public void setYAxis(ArrayList<HIYAxis> yAxis) {
        this.yAxis = yAxis;
    }

    public HITooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(HITooltip tooltip) {
        this.tooltip = tooltip;
    }

    public ArrayList<HISeries> getSeries() {
        return series;
    }

    public void setSeries(ArrayList<HISeries> series) {
        this.series = series;
    }
}
