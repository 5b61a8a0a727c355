/*
 * Draws a radar chart on top of two background drawables. setAdapter rebuilds the child views: two
 * TextViews sized from spiderSize carry the backgrounds, and a ChartDrawView is centred over them.
 * It also stores the data list, whose size sets the number of axes. The inner view's onDraw draws
 * grid rings, then each entry's name with an optional bitmap, then two closed polygons built from
 * getValue1 and getValue2. The paints, paths and data are outer-view fields read at draw time, so
 * the color setters and setIsShowLastMonthData only change what the next draw produces; none of
 * them invalidates.
 */
package com.netease.hearthstoneapp.bigdata.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.pk.bean.PKSpiderData;

import app.util2.FontCache;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SpiderChartView extends FrameLayout {
    private Context context;
    private Paint gridPaint;
    private Paint valuePaint;
    private Paint compareShadowPaint;
    private Paint comparePaint;
    private Paint patchPaint;
    private Paint valueShadowPaint;
    private Paint labelPaint;
    private Paint labelShadowPaint;
    /**
     * Angle constant used by every axis formula below, so the grid, labels and data polygons all
     * compute the same angle for the same axis.
     */
    private final float pi = 3.14f;
    /**
     * Width of the ChartDrawView, read from styled attribute index 1; it defaults to 0 when the
     * attribute is absent.
     */
    private int spiderWidth;
    /**
     * Height of the ChartDrawView and side of the shadow background, read from styled attribute
     * index 0; it also scales the crystal background, chart radius and near-full offset.
     */
    private int spiderSize;
    /**
     * Only used inside drawLabels, where both values are overwritten for each label before use.
     */
    private int labelWidth;
    private int labelHeight;
    /**
     * Number of axes, set in setAdapter from the list size; it keeps its previous value when
     * setAdapter receives null.
     */
    private int dataCount;
    private Path gridPath;
    private Path valuePath;
    private Path compareValuePath;
    private Bitmap patchBitmap;
    private List<PKSpiderData> spiderData = new ArrayList<>();
    private boolean showLastMonthData = true;

    public SpiderChartView(Context context) {
        this(context, null);
    }

    public SpiderChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpiderChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are read by raw index (0 and 1) rather than by named styleable constant,
        // so their order must match the declared styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpiderChartView, defStyleAttr, 0);
        spiderWidth = a.getDimensionPixelSize(1, 0);
        spiderSize = a.getDimensionPixelSize(0, 0);
        a.recycle();
        initPaints(context);
    }

    private void resetPaths() {
        // Clears the two data polygons so that a new data set starts fresh subpaths instead of
        // appending to the previous ones.
        if (valuePath != null && compareValuePath != null) {
            valuePath.reset();
            compareValuePath.reset();
        }
    }

    private void initPaints(Context context) {
        // FrameLayout skips drawing by default; clearing that flag lets the framework draw this
        // layout.
        setWillNotDraw(false);
        this.context = context;
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(2);
        gridPaint.setColor(Color.argb(40, 255, 255, 255));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPath = new Path();
        valuePath = new Path();
        compareValuePath = new Path();

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        Typeface face = FontCache.getInstance().getTypeface();
        labelPaint.setTypeface(face);
        labelPaint.setStrokeWidth(1);
        labelPaint.setTextSize(ViewUtils.spToPx(15));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        // Black stroked outline with a blurred shadow; it is drawn under labelPaint at the same
        // position so the white text gets a dark halo.
        labelShadowPaint = new Paint();
        labelShadowPaint.setAntiAlias(true);
        labelShadowPaint.setTypeface(face);
        labelShadowPaint.setStrokeWidth(2);
        labelShadowPaint.setTextSize(ViewUtils.spToPx(15));
        labelShadowPaint.setStyle(Paint.Style.STROKE);
        labelShadowPaint.setColor(Color.BLACK);
        labelShadowPaint.setShadowLayer(5f, 0f, 0f, Color.BLACK);
        labelShadowPaint.setTextAlign(Paint.Align.LEFT);

        patchPaint = new Paint();
        patchPaint.setAntiAlias(true);

        // Each polygon is stroked twice: a wide 8px stroke with a glow in the same color, then a
        // 5px lighter stroke on top.
        compareShadowPaint = new Paint();
        compareShadowPaint.setStrokeWidth(8);
        compareShadowPaint.setAntiAlias(true);
        compareShadowPaint.setStyle(Paint.Style.STROKE);
        compareShadowPaint.setShadowLayer(8f, 0f, 0f, Color.rgb(214, 1, 1));
        compareShadowPaint.setColor(Color.rgb(214, 1, 1));

        comparePaint = new Paint();
        comparePaint.setStrokeWidth(5);
        comparePaint.setAntiAlias(true);
        comparePaint.setStyle(Paint.Style.STROKE);
        comparePaint.setColor(Color.rgb(255, 199, 199));

        valueShadowPaint = new Paint();
        valueShadowPaint.setStrokeWidth(8);
        valueShadowPaint.setAntiAlias(true);
        valueShadowPaint.setStyle(Paint.Style.STROKE);
        valueShadowPaint.setShadowLayer(8f, 0f, 0f, Color.rgb(9, 181, 0));
        valueShadowPaint.setColor(Color.rgb(9, 181, 0));

        valuePaint = new Paint();
        valuePaint.setStrokeWidth(5);
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setColor(Color.rgb(169, 255, 169));

        // Decoded once here and reused for every label whose patch value is positive.
        patchBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.bg_data_update_arrow);
    }

    public void setAdapter(List<PKSpiderData> data) {
        // Removing all children first keeps repeated setAdapter calls from stacking old
        // ChartDrawViews and backgrounds.
        removeAllViews();
        resetPaths();
        spiderData = data;
        TextView shadow = new TextView(context);
        shadow.setBackgroundResource(R.drawable.bg_data_crystal_shadow);
        FrameLayout.LayoutParams shadowParams = new LayoutParams(spiderSize, spiderSize);
        shadowParams.gravity = Gravity.CENTER;
        addView(shadow, shadowParams);

        TextView crystal = new TextView(context);
        crystal.setBackgroundResource(R.drawable.bg_data_crystal);
        // Integer math runs left to right with multiplication first; for spiderSize 600 this gives
        // width 500 and height 900000 / 1908 = 471.
        FrameLayout.LayoutParams crystalParams = new LayoutParams(spiderSize * 10 / 12, spiderSize * 10 * 150 / 1908);
        crystalParams.gravity = Gravity.CENTER;
        addView(crystal, crystalParams);

        // With null data only the two backgrounds are added, and no chart view is created.
        if (spiderData != null) {
            ChartDrawView drawView = new ChartDrawView(context, spiderWidth, spiderSize);
            FrameLayout.LayoutParams lp = new LayoutParams(spiderWidth, spiderSize);
            lp.gravity = Gravity.CENTER;
            addView(drawView, lp);
            // Set before the chart view's first draw, which happens on a later layout pass; every
            // loop in ChartDrawView depends on it.
            dataCount = spiderData.size();
            drawView.invalidate();
        }
    }

    /**
     * Inner view that does the actual drawing; it shares the outer view's paints, paths, data and
     * dataCount.
     */
    private class ChartDrawView extends ImageView {
        private int viewSize;
        private int chartSize;
        private int centerX, centerY, radius;

        public ChartDrawView(Context context, int viewSize, int chartSize) {
            super(context);
            this.viewSize = viewSize;
            // Shrinks the chart by a twelfth of spiderSize; for example, spiderSize 600 gives
            // chartSize 550.
            this.chartSize = chartSize - spiderSize / 12;
            computeGeometry();
        }

        private void computeGeometry() {
            centerX = viewSize / 2;
            // Trace with chartSize 550 and viewSize 800: centerX 400, centerY 275 + 45 + 4 = 324,
            // and radius 275 - 11 = 264.
            centerY = chartSize / 2 + chartSize / 12 + chartSize / 120;
            radius = chartSize / 2 - chartSize / 48;
        }

        // Draws the concentric polygon rings; the first axis points straight up.
        private void drawGrid(Canvas canvas) {
            canvas.save();
            for (int r = 0; r < dataCount; r++) {
                // Rings shrink linearly from the outside in; with radius 264 and 5 axes, r = 1
                // gives 212 and r = 4 gives 53.
                int base = radius - radius * r / dataCount;
                for (int i = 0; i < dataCount; i++) {
                    // Angle pi/2 - 2πi/n puts axis 0 at the top; because y is subtracted, later
                    // axes go clockwise on screen (for n = 4, axis 1 points right).
                    Point cp = new Point(
                            (int) (centerX + base * Math.cos(pi / 2 - 2 * pi * i / dataCount)),
                            (int) (centerY - base * Math.sin(pi / 2 - 2 * pi * i / dataCount)));
                    // Vertices are only added for r >= 1, so no ring is traced at the full radius
                    // itself.
                    if (r > 0) {
                        if (i == 0) {
                            gridPath.moveTo(cp.x, cp.y);
                        } else {
                            gridPath.lineTo(cp.x, cp.y);
                        }
                    }
                }
                // Closes each ring back to its first vertex before stroking.
                gridPath.close();
                canvas.drawPath(gridPath, gridPaint);
            }
            canvas.restore();
        }

        private void drawLabels(Canvas canvas) {
            // With a null or empty list, nothing is labelled.
            if (spiderData == null || spiderData.size() <= 0) return;
            for (int i = 0; i < dataCount; i++) {
                Point cp = new Point(
                        (int) (centerX + radius * Math.cos(pi / 2 - 2 * pi * i / dataCount)),
                        (int) (centerY - radius * Math.sin(pi / 2 - 2 * pi * i / dataCount)));
                Rect textBound = new Rect();
                String label = spiderData.get(i).getName();
                int update = spiderData.get(i).getPatch();
                labelPaint.getTextBounds(label, 0, label.length(), textBound);
                labelWidth = textBound.right - textBound.left;
                Paint.FontMetricsInt fm = labelPaint.getFontMetricsInt();
                labelHeight = fm.bottom - fm.top;
                Rect iconBound = new Rect();
                // Covers tips on the vertical centre line, such as the top axis: the text is
                // centred with its baseline at the tip, and the icon sits 4dp to the right.
                if (cp.x == centerX) {
                    canvas.drawText(label, cp.x - labelWidth / 2, cp.y, labelShadowPaint);
                    canvas.drawText(label, cp.x - labelWidth / 2, cp.y, labelPaint);
                    iconBound.left = cp.x + labelWidth / 2 + ViewUtils.dpToPx(4f);
                    iconBound.top = cp.y - ViewUtils.dpToPx(12f);
                    iconBound.right = iconBound.left + ViewUtils.dpToPx(16f);
                    iconBound.bottom = iconBound.top + ViewUtils.dpToPx(14f);
                } else if (cp.x > centerX) {
                    canvas.drawText(label, cp.x + labelWidth / 4, cp.y + labelHeight / 2, labelShadowPaint);
                    canvas.drawText(label, cp.x + labelWidth / 4, cp.y + labelHeight / 2, labelPaint);
                    iconBound.left = cp.x + labelWidth * 5 / 4 + ViewUtils.dpToPx(4f);
                    iconBound.top = cp.y - ViewUtils.dpToPx(14f) / 3;
                    iconBound.right = iconBound.left + ViewUtils.dpToPx(16f);
                    iconBound.bottom = iconBound.top + ViewUtils.dpToPx(14f);
                } else {
                    canvas.drawText(label, cp.x - labelWidth * 5 / 4, cp.y + labelHeight / 2, labelShadowPaint);
                    canvas.drawText(label, cp.x - labelWidth * 5 / 4, cp.y + labelHeight / 2, labelPaint);
                    iconBound.left = cp.x - labelWidth * 5 / 4 - ViewUtils.dpToPx(18f);
                    iconBound.top = cp.y - ViewUtils.dpToPx(14f) / 3;
                    iconBound.right = iconBound.left + ViewUtils.dpToPx(16f);
                    iconBound.bottom = iconBound.top + ViewUtils.dpToPx(14f);
                }
                // Only the left and top of iconBound are used; the bitmap is drawn at its decoded
                // size.
                if (update > 0) {
                    canvas.drawBitmap(patchBitmap, iconBound.left, iconBound.top, patchPaint);
                }
            }
        }

        // Values are percentages; those of 98 or more use a slightly shorter radius.
        private void drawData(Canvas canvas) {
            if (spiderData == null || spiderData.size() <= 0) return;
            canvas.save();
            // Plots one axis per entry, matching the grid's dataCount axes.
            for (int i = 0; i < dataCount; i++) {
                float value = spiderData.get(i).getValue1();
                // The second value builds the comparison polygon, which is drawn only when
                // showLastMonthData is true.
                float increase = spiderData.get(i).getValue2();
                int base;
                int compareBase;
                // With radius 264 and spiderSize 600, value 50 gives 132, and value 100 gives (264
                // - 10) * 1.0 = 254.
                base = (int) ((value >= 98 ? radius - spiderSize / 60 : radius) * (value * 1d / 100d));
                compareBase = (int) ((increase >= 98 ? radius - spiderSize / 60 : radius) * (increase * 1d / 100d));
                Point containerP = new Point(
                        (int) (centerX + base * Math.cos(pi / 2 - 2 * pi * i / dataCount)),
                        (int) (centerY - base * Math.sin(pi / 2 - 2 * pi * i / dataCount)));
                Point compareP = new Point(
                        (int) (centerX + compareBase * Math.cos(pi / 2 - 2 * pi * i / dataCount)),
                        (int) (centerY - compareBase * Math.sin(pi / 2 - 2 * pi * i / dataCount)));
                // The first axis starts each polygon, and later axes extend it; close() then joins
                // the last vertex back to axis 0.
                if (i == 0) {
                    valuePath.moveTo(containerP.x, containerP.y);
                    compareValuePath.moveTo(compareP.x, compareP.y);
                } else {
                    valuePath.lineTo(containerP.x, containerP.y);
                    compareValuePath.lineTo(compareP.x, compareP.y);
                }
            }
            valuePath.close();
            compareValuePath.close();
            // The comparison polygon is drawn before the value polygon, so the value polygon stays
            // on top where they overlap.
            if (showLastMonthData) {
                canvas.drawPath(compareValuePath, compareShadowPaint);
                canvas.drawPath(compareValuePath, comparePaint);
            }
            canvas.drawPath(valuePath, valueShadowPaint);
            canvas.drawPath(valuePath, valuePaint);
            canvas.restore();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The order sets the layering: grid at the bottom, then labels, with the data polygons
            // painted last.
            drawGrid(canvas);
            drawLabels(canvas);
            drawData(canvas);
        }
    }

    /**
     * Takes effect on the next draw of the chart view, since nothing is invalidated here.
     */
    public void setIsShowLastMonthData(boolean isShow) {
        this.showLastMonthData = isShow;
    }

    /**
     * Replaces both value paints with new ones using the same stroke widths as initPaints;
     * shadowColor sets both the wide stroke and its glow.
     */
    public void setValueColors(int shadowColor, int color) {
        valueShadowPaint = new Paint();
        valueShadowPaint.setStrokeWidth(8);
        valueShadowPaint.setAntiAlias(true);
        valueShadowPaint.setStyle(Paint.Style.STROKE);
        valueShadowPaint.setShadowLayer(8f, 0f, 0f, shadowColor);
        valueShadowPaint.setColor(shadowColor);
        valuePaint = new Paint();
        valuePaint.setStrokeWidth(5);
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setColor(color);
    }

    /**
     * Same scheme as setValueColors, applied to the comparison polygon's paints.
     */
    public void setCompareColors(int shadowColor, int color) {
        compareShadowPaint = new Paint();
        compareShadowPaint.setStrokeWidth(8);
        compareShadowPaint.setAntiAlias(true);
        compareShadowPaint.setStyle(Paint.Style.STROKE);
        compareShadowPaint.setShadowLayer(8f, 0f, 0f, shadowColor);
        compareShadowPaint.setColor(shadowColor);
        comparePaint = new Paint();
        comparePaint.setStrokeWidth(5);
        comparePaint.setAntiAlias(true);
        comparePaint.setStyle(Paint.Style.STROKE);
        comparePaint.setColor(color);
    }
}
