/*
 * Draws a radar chart with one axis per SeasonStart item, laid over two stacked crystal background
 * images. Each setAdapter call rebuilds the children in this order: a shadow image, a smaller
 * crystal image, then an inner Canvas2 layer. It also stores the list and sets axisCount from it.
 * Canvas2 is a non-static inner class, so at draw time it reads this view's seasons, axisCount,
 * paths and paints directly. Because the layer sizes and Canvas2's geometry come from chartWidth
 * and chartSize, the constructor must read those attributes before setAdapter runs. The colour
 * setters replace paints that Canvas2 reads on its next draw.
 */
package com.netease.hearthstoneapp.bigdata.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.SeasonStart;

import app.util2.FontCache;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SpiderChartView2 extends FrameLayout {

    /**
     * Kept by initPaints so setAdapter can create child views without taking a Context.
     */
    private Context context;
    /**
     * dataPath collects the data polygon and is reset only by setAdapter. gridPath collects the
     * grid rings.
     */
    private Path dataPath, gridPath;
    /**
     * Pixel sizes read from styled attributes. chartSize sets the square background layers and the
     * chart layer's height; chartWidth sets the chart layer's width.
     */
    private int chartWidth, chartSize;
    private Paint plainPaint, redStrokePaint, redHighlightPaint, greenStrokePaint, greenHighlightPaint;
    private Paint gridPaint, labelPaint, labelShadowPaint;
    /**
     * Scratch values that drawLabels overwrites for each label in turn.
     */
    private int labelWidth, labelHeight;
    /**
     * Axis count taken from seasons.size() by the last setAdapter call that received a non-null
     * list. Canvas2 loops over this value, so with 0 axes nothing is drawn.
     */
    private int axisCount;
    private final float pi = 3.14f;
    private List<SeasonStart> seasons = new ArrayList<>();

    public SpiderChartView2(Context context) {
        this(context, null);
    }

    private void resetDataPath() {
        if (dataPath != null) {
            dataPath.reset();
        }
    }

    private void initPaints(Context context) {
        // ViewGroups skip their own drawing by default, and this clears that flag.
        setWillNotDraw(false);
        this.context = context;
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(2);
        // Alpha 40 of 255 makes the grid lines faint white, so they do not compete with the data
        // outline.
        gridPaint.setColor(Color.argb(40, 255, 255, 255));
        gridPaint.setStyle(Paint.Style.STROKE);

        gridPath = new Path();
        dataPath = new Path();

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        Typeface typeface = FontCache.getInstance().getTypeface();
        labelPaint.setTypeface(typeface);
        labelPaint.setStrokeWidth(1);
        labelPaint.setTextSize(ViewUtils.spToPx(15));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        labelShadowPaint = new Paint();
        labelShadowPaint.setAntiAlias(true);
        labelShadowPaint.setTypeface(typeface);
        labelShadowPaint.setStrokeWidth(2);
        labelShadowPaint.setTextSize(ViewUtils.spToPx(15));
        labelShadowPaint.setStyle(Paint.Style.STROKE);
        labelShadowPaint.setColor(Color.BLACK);
        // A black blurred stroke drawn under the white fill gives labels an outline that stays
        // readable over the crystal images.
        labelShadowPaint.setShadowLayer(5, 0, 0, Color.BLACK);
        labelShadowPaint.setTextAlign(Paint.Align.LEFT);

        plainPaint = new Paint();
        plainPaint.setAntiAlias(true);
        redStrokePaint = new Paint();
        redStrokePaint.setStrokeWidth(8);
        redStrokePaint.setAntiAlias(true);
        redStrokePaint.setStyle(Paint.Style.STROKE);
        // The shadow layer uses the stroke's own colour, so the thick line glows. The thinner
        // highlight paint is drawn over it as a lighter core.
        redStrokePaint.setShadowLayer(8, 0, 0, Color.rgb(214, 1, 1));
        redStrokePaint.setColor(Color.rgb(214, 1, 1));
        redHighlightPaint = new Paint();
        redHighlightPaint.setStrokeWidth(5);
        redHighlightPaint.setAntiAlias(true);
        redHighlightPaint.setStyle(Paint.Style.STROKE);
        redHighlightPaint.setColor(Color.rgb(255, 199, 199));

        greenStrokePaint = new Paint();
        greenStrokePaint.setStrokeWidth(8);
        greenStrokePaint.setAntiAlias(true);
        greenStrokePaint.setStyle(Paint.Style.STROKE);
        greenStrokePaint.setShadowLayer(8, 0, 0, Color.rgb(9, 181, 0));
        greenStrokePaint.setColor(Color.rgb(9, 181, 0));
        greenHighlightPaint = new Paint();
        greenHighlightPaint.setStrokeWidth(5);
        greenHighlightPaint.setAntiAlias(true);
        greenHighlightPaint.setStyle(Paint.Style.STROKE);
        greenHighlightPaint.setColor(Color.rgb(169, 255, 169));
    }

    /**
     * Replaces both data-line paints: color1 is used for the thick stroke and its glow, color2 for
     * the thin inner highlight. Canvas2 looks the fields up at draw time, so the new colours
     * appear on its next redraw.
     */
    public void setGreenColors(int color1, int color2) {
        greenStrokePaint = new Paint();
        greenStrokePaint.setStrokeWidth(8);
        greenStrokePaint.setAntiAlias(true);
        greenStrokePaint.setStyle(Paint.Style.STROKE);
        greenStrokePaint.setShadowLayer(8, 0, 0, color1);
        greenStrokePaint.setColor(color1);
        greenHighlightPaint = new Paint();
        greenHighlightPaint.setStrokeWidth(5);
        greenHighlightPaint.setAntiAlias(true);
        greenHighlightPaint.setStyle(Paint.Style.STROKE);
        greenHighlightPaint.setColor(color2);
    }

    public void setRedColors(int color1, int color2) {
        redStrokePaint = new Paint();
        redStrokePaint.setStrokeWidth(8);
        redStrokePaint.setAntiAlias(true);
        redStrokePaint.setStyle(Paint.Style.STROKE);
        redStrokePaint.setShadowLayer(8, 0, 0, color1);
        redStrokePaint.setColor(color1);
        redHighlightPaint = new Paint();
        redHighlightPaint.setStrokeWidth(5);
        redHighlightPaint.setAntiAlias(true);
        redHighlightPaint.setStyle(Paint.Style.STROKE);
        redHighlightPaint.setColor(color2);
    }

    public void setAdapter(List<SeasonStart> data) {
        // Clearing the children and the old polygon stops repeated calls from stacking layers or
        // appending vertices to the previous shape.
        removeAllViews();
        resetDataPath();
        // Stores the caller's list reference, so Canvas2 draws whatever that list holds when it
        // draws.
        this.seasons = data;
        //水晶暗影
        TextView shadow = new TextView(context);
        shadow.setBackgroundResource(R.drawable.bg_data_crystal_shadow);
        // Children are drawn in the order they are added, so the shadow sits at the bottom and
        // spans the full chartSize square.
        LayoutParams lp1 = new LayoutParams(chartSize, chartSize);
        lp1.gravity = Gravity.CENTER;
        addView(shadow, lp1);

        //中间水晶
        TextView crystal = new TextView(context);
        crystal.setBackgroundResource(R.drawable.bg_data_crystal);
        // Example: with chartSize 1200 this is 1000 wide and 943 high (1,800,000 / 1908 with
        // integer division).
        LayoutParams lp2 = new LayoutParams(chartSize * 10 / 12, chartSize * 10 * 150 / 1908);
        lp2.gravity = Gravity.CENTER;
        addView(crystal, lp2);

        //雷达图层
        if (seasons != null) {
            // Canvas2 fixes its centre and radius here from the current sizes, so the sizes must
            // be set before this call.
            Canvas2 canvas = new Canvas2(context, chartWidth, chartSize);
            LayoutParams lp3 = new LayoutParams(chartWidth, chartSize);
            lp3.gravity = Gravity.CENTER;
            addView(canvas, lp3);
            // Setting axisCount after addView is fine because drawing happens only after
            // invalidate.
            axisCount = seasons.size();
            canvas.invalidate();
        }
    }

    public SpiderChartView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpiderChartView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpiderChartView, defStyleAttr, 0);
        // Styleable index 1 gives the width and index 0 gives the size. Both default to 0 when the
        // attribute is absent, which would give zero-sized layers.
        chartWidth = ta.getDimensionPixelSize(1, 0);
        chartSize = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
        // Paints are built after the sizes are read. initPaints also stores the context that
        // setAdapter needs.
        initPaints(context);
    }

    /**
     * Chart layer that draws the grid, labels and data polygon in its own coordinates. Its height
     * is reduced by a twelfth of the outer chartSize.
     */
    private class Canvas2 extends AppCompatImageView {
        private int chartWidth, chartSize, centerX, centerY, radius;

        public Canvas2(Context context, int chartWidth, int chartSize) {
            super(context);
            this.chartWidth = chartWidth;
            // Example: an outer chartSize of 1200 gives 1200 − 100 = 1100 here.
            this.chartSize = chartSize - SpiderChartView2.this.chartSize / 12;
            computeLayout();
        }

        /**
         * Example with an inner chartSize of 1100: centerY = 550 + 91 + 9 = 650 and radius = 550 −
         * 22 = 528. The centre sits below the layer's midpoint.
         */
        private void computeLayout() {
            centerX = chartWidth / 2;
            centerY = chartSize / 2 + chartSize / 12 + chartSize / 120;
            radius = chartSize / 2 - chartSize / 48;
        }

        private void drawData(Canvas canvas) {
            if (seasons != null && seasons.size() > 0) {
                canvas.save();
                double r1, angle;
                Point endPoint;
                for (int i = 0; i < axisCount; i++) {
                    // The value scales the radius, so 0 puts the vertex at the centre and 1 puts
                    // it at the full radius.
                    r1 = seasons.get(i).getValue();
                    int realRadius = radius;
                    // 接近满值时半径略减
                    if (r1 >= 0.98) {
                        realRadius -= SpiderChartView2.this.chartSize / 60;
                    }
                    int rad = (int) (realRadius * r1);
                    // Axis 0 points straight up, and each later axis steps clockwise by a full
                    // turn divided by axisCount. With 4 axes, axis 1 has angle 0 and points right.
                    angle = pi / 2 - 2 * i * pi / axisCount;
                    // Sine is subtracted because screen y grows downward, so a positive angle
                    // points up.
                    endPoint = new Point((int) (centerX + rad * Math.cos(angle)), (int) (centerY - rad * Math.sin(angle)));
                    // The first vertex starts the subpath and the others join it; close() then
                    // joins the last vertex back to the first.
                    if (i == 0) {
                        dataPath.moveTo(endPoint.x, endPoint.y);
                    } else {
                        dataPath.lineTo(endPoint.x, endPoint.y);
                    }
                }
                dataPath.close();
                // The glow stroke is drawn first and the thinner highlight over it on the same
                // path.
                canvas.drawPath(dataPath, greenStrokePaint);
                canvas.drawPath(dataPath, greenHighlightPaint);

                canvas.restore();
            }
        }

        private void drawGrid(Canvas canvas) {
            canvas.save();
            Point endPoint;
            for (int i = 0; i < axisCount; i++) {
                // Ring i shrinks by radius/axisCount per step. With radius 528 and 5 axes the
                // rings are 528, 423, 317, 212 and 106.
                int v = radius - radius * i / axisCount;
                for (int j = 0; j < axisCount; j++) {
                    endPoint = new Point((int) (centerX + v * Math.cos(pi / 2 - 2 * j * pi / axisCount)), (int) (centerY - v * Math.sin(pi / 2 - 2 * j * pi / axisCount)));
                    // The outermost ring (i == 0) adds no points, so the grid that gets drawn
                    // starts at the second ring.
                    if (i > 0) {
                        if (j == 0) {
                            gridPath.moveTo(endPoint.x, endPoint.y);
                        } else {
                            gridPath.lineTo(endPoint.x, endPoint.y);
                        }
                    }
                }
                // Each ring is closed, and gridPath is drawn once per ring.
                gridPath.close();
                canvas.drawPath(gridPath, gridPaint);
            }
            canvas.restore();
        }

        private void drawLabels(Canvas canvas) {
            if (seasons != null && seasons.size() > 0) {
                Point endPoint;
                for (int i = 0; i < axisCount; i++) {
                    // Same angle formula as drawData, at full radius, so each label sits at the
                    // tip of its axis.
                    endPoint = new Point((int) (centerX + radius * Math.cos(pi / 2 - 2 * i * pi / axisCount)), (int) (centerY - radius * Math.sin(pi / 2 - 2 * i * pi / axisCount)));
                    Rect rect = new Rect();
                    String season = seasons.get(i).getName();
                    labelPaint.getTextBounds(season, 0, season.length(), rect);
                    labelWidth = rect.right - rect.left;
                    Paint.FontMetricsInt fontMetrics = labelPaint.getFontMetricsInt();
                    // The line height from the font metrics is used, rather than the bounds of
                    // this particular string, so labels share one vertical offset.
                    labelHeight = (fontMetrics.bottom - fontMetrics.top);
                    Rect rect2 = new Rect();
                    // Placement depends on the side of the centre where the axis tip lands. A tip
                    // that truncates to centerX, such as the top axis, gets a label centred on it.
                    if (endPoint.x == centerX) {
                        // The shadow pass goes first so the white fill covers the stroke's inner
                        // half.
                        canvas.drawText(season, endPoint.x - labelWidth / 2, endPoint.y, labelShadowPaint);
                        canvas.drawText(season, endPoint.x - labelWidth / 2, endPoint.y, labelPaint);
                        rect2.left = endPoint.x + labelWidth / 2 + ViewUtils.dpToPx(4);
                        rect2.top = endPoint.y - ViewUtils.dpToPx(12);
                        rect2.right = rect2.left + ViewUtils.dpToPx(16);
                        rect2.bottom = rect2.top + ViewUtils.dpToPx(28 / 2);
                    } else if (endPoint.x > centerX) {
                        // Right-side labels start a quarter label width past the tip and are
                        // shifted down half a line so they sit level with it.
                        canvas.drawText(season, endPoint.x + labelWidth / 4, endPoint.y + labelHeight / 2, labelShadowPaint);
                        canvas.drawText(season, endPoint.x + labelWidth / 4, endPoint.y + labelHeight / 2, labelPaint);
                        rect2.left = endPoint.x + labelWidth * 5 / 4 + ViewUtils.dpToPx(4);
                        rect2.top = endPoint.y - ViewUtils.dpToPx(28 / 2) / 3;
                        rect2.right = rect2.left + ViewUtils.dpToPx(16);
                        rect2.bottom = rect2.top + ViewUtils.dpToPx(28 / 2);
                    } else {
                        // Left-side labels start 5/4 of their width left of the tip, which leaves
                        // the same quarter-width gap on the other side.
                        canvas.drawText(season, endPoint.x - labelWidth * 5 / 4, endPoint.y + labelHeight / 2, labelShadowPaint);
                        canvas.drawText(season, endPoint.x - labelWidth * 5 / 4, endPoint.y + labelHeight / 2, labelPaint);
                        rect2.left = endPoint.x - labelWidth * 5 / 4 - ViewUtils.dpToPx(18);
                        rect2.top = endPoint.y - ViewUtils.dpToPx(28 / 2) / 3;
                        rect2.right = rect2.left + ViewUtils.dpToPx(16);
                        rect2.bottom = rect2.top + ViewUtils.dpToPx(28 / 2);
                    }
                }
            }
        }

        /**
         * The data polygon is drawn last so it lies on top of the grid and the labels.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            drawGrid(canvas);
            drawLabels(canvas);
            drawData(canvas);
        }
    }
}
