/*
 * Stand-in for Highcharts Android's chart view (com.highsoft.highcharts.Core.HIChartView, the old
 * capitalised package names the app imports). The library is not served by any registry here, and
 * it is a renderer (a web view running the Highcharts script), so this plain view only keeps the
 * options it is given and draws a placeholder: a light background with the chart's title and
 * subtitle.
 */
package com.highsoft.highcharts.Core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.highsoft.highcharts.Common.HIChartsClasses.HIOptions;

/**
 * A chart area declared in layouts. setOptions keeps the configuration; reload redraws.
 */
public class HIChartView extends View {

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private HIOptions options;

    public HIChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HIChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        setBackgroundColor(Color.parseColor("#F5F5F5"));
        titlePaint.setColor(Color.DKGRAY);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(16 * scaled);
        subtitlePaint.setColor(Color.GRAY);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
        subtitlePaint.setTextSize(12 * scaled);
    }

    public HIOptions getOptions() {
        return options;
    }

    public void setOptions(HIOptions options) {
        this.options = options;
        invalidate();
    }

    /**
     * Redraws the chart from the current options.
     */
    public void reload() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (options == null) {
            return;
        }
        float x = getWidth() / 2f;
        float y = getPaddingTop() - titlePaint.ascent() + titlePaint.getTextSize() / 2f;
        if (options.getTitle() != null && options.getTitle().getText() != null) {
            canvas.drawText(options.getTitle().getText(), x, y, titlePaint);
        }
        y += subtitlePaint.getTextSize() * 1.5f;
        if (options.getSubtitle() != null && options.getSubtitle().getText() != null) {
            canvas.drawText(options.getSubtitle().getText(), x, y, subtitlePaint);
        }
    }
}
