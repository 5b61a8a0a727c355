/*
 * Draws the chart entirely in onDraw from fields set by the setters, each of which calls
 * invalidate so the next frame redraws. The grid rings and spokes come first. Each series then
 * follows as a translucent fill plus an outline, and last come the labels taken from the final
 * series. Spoke positions come from x and y, and drawPolygon reuses one Path for every ring and
 * series.
 */
package com.netease.hearthstoneapp.bigdata.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.netease.hearthstoneapp.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.FontCache;

/**
 * Radar chart: longtitudeNum spokes, latitudeNum rings, one polygon per data series (values 0..10
 * out from the centre), each spoke labelled with its entry name. With two series the first is the
 * comparison (red) and the last the main one (green). A spoke whose value in the value list is
 * positive gets the update arrow beside its label.
 */
public class RadarChartView extends View {

    private static final float MAX_VALUE = 10f;
    /**
     * Never null, because setData swaps null for an empty list; onDraw can therefore call size
     * without a check.
     */
    private List<List<ChartEntry>> data = new ArrayList<>();
    /**
     * May be null or shorter than the spoke count; onDraw checks both before drawing an arrow.
     */
    private List<Integer> valueList;
    private int latitudeNum = 5, longtitudeNum = 5;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint seriesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap patchBitmap;

    public RadarChartView(Context context) {
        this(context, null);
    }

    public RadarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2);
        gridPaint.setColor(Color.argb(40, 255, 255, 255));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
        if (FontCache.getInstance().getTypeface() != null) {
            labelPaint.setTypeface(FontCache.getInstance().getTypeface());
        }
        seriesPaint.setStrokeWidth(5);
        patchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_data_update_arrow);
    }

    public void setData(List<List<ChartEntry>> data) {
        this.data = data == null ? new ArrayList<List<ChartEntry>>() : data;
        invalidate();
    }

    public void setValueList(List<Integer> valueList) {
        this.valueList = valueList;
        invalidate();
    }

    public void setLatitudeNum(int latitudeNum) {
        this.latitudeNum = latitudeNum;
        invalidate();
    }

    public void setLongtitudeNum(int longtitudeNum) {
        this.longtitudeNum = longtitudeNum;
        invalidate();
    }

    private float x(float cx, float r, int i) {
        // Spoke i sits at angle 2πi/n minus π/2. Spoke 0 therefore points straight up and the rest
        // follow clockwise on screen; with 5 spokes, spoke 1 is 72 degrees further round.
        return (float) (cx + r * Math.cos(Math.PI * 2 * i / longtitudeNum - Math.PI / 2));
    }

    private float y(float cy, float r, int i) {
        return (float) (cy + r * Math.sin(Math.PI * 2 * i / longtitudeNum - Math.PI / 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fewer than 3 spokes cannot form a polygon, and the division by latitudeNum below needs
        // at least one ring.
        if (longtitudeNum < 3 || latitudeNum < 1) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Leaves two text heights of margin for the labels. For example, a 400 by 300 view with
        // 39px text gives a radius of 150 minus 78, which is 72.
        float radius = Math.min(cx, cy) - labelPaint.getTextSize() * 2;
        if (radius <= 0) {
            return;
        }
        for (int ring = 1; ring <= latitudeNum; ring++) {
            drawPolygon(canvas, cx, cy, radius * ring / latitudeNum, null, gridPaint);
        }
        for (int i = 0; i < longtitudeNum; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, i), y(cy, radius, i), gridPaint);
        }
        for (int s = 0; s < data.size(); s++) {
            // The last series counts as main and is drawn green; earlier ones are red. A single
            // series is therefore green.
            boolean main = s == data.size() - 1;
            seriesPaint.setColor(main ? Color.rgb(9, 181, 0) : Color.rgb(214, 1, 1));
            seriesPaint.setStyle(Paint.Style.FILL);
            seriesPaint.setAlpha(60);
            drawPolygon(canvas, cx, cy, radius, data.get(s), seriesPaint);
            seriesPaint.setStyle(Paint.Style.STROKE);
            // setColor resets alpha to opaque, so the outline is solid while the fill keeps alpha
            // 60.
            seriesPaint.setColor(main ? Color.rgb(169, 255, 169) : Color.rgb(255, 199, 199));
            drawPolygon(canvas, cx, cy, radius, data.get(s), seriesPaint);
        }
        if (data.isEmpty()) {
            return;
        }
        // Labels come from the last series only; spokes beyond its size stay unlabelled.
        List<ChartEntry> labels = data.get(data.size() - 1);
        float labelRadius = radius + labelPaint.getTextSize();
        for (int i = 0; i < Math.min(longtitudeNum, labels.size()); i++) {
            String name = labels.get(i).getName();
            // Labels sit one text height outside the grid. Adding a third of the text size lowers
            // the baseline so the text roughly centres on the spoke end.
            float lx = x(cx, labelRadius, i), ly = y(cy, labelRadius, i) + labelPaint.getTextSize() / 3;
            canvas.drawText(name == null ? "" : name, lx, ly, labelPaint);
            if (patchBitmap != null && valueList != null && i < valueList.size() && valueList.get(i) != null
                    && valueList.get(i) > 0) {
                float w = labelPaint.measureText(name == null ? "" : name);
                // The arrow starts 4px right of the centred label's end, with its bottom on the
                // baseline.
                canvas.drawBitmap(patchBitmap, lx + w / 2 + 4, ly - patchBitmap.getHeight(), null);
            }
        }
    }

    /** A polygon at the given radius, or at each entry's share of it when entries are given. */
    private void drawPolygon(Canvas canvas, float cx, float cy, float radius, List<ChartEntry> entries,
                             Paint paint) {
        // One Path is shared by every polygon, so it must be reset before each one.
        path.reset();
        for (int i = 0; i < longtitudeNum; i++) {
            float r = radius;
            if (entries != null) {
                // Missing entries count as 0 and values are clamped to 0..10. With radius 100, a
                // value of 5 lands at 50 and a value of 12 at 100.
                float v = i < entries.size() ? entries.get(i).getValue() : 0;
                r = radius * Math.max(0, Math.min(MAX_VALUE, v)) / MAX_VALUE;
            }
            if (i == 0) {
                path.moveTo(x(cx, r, i), y(cy, r, i));
            } else {
                path.lineTo(x(cx, r, i), y(cy, r, i));
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
