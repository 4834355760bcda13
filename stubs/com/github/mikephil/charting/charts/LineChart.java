/*
 * Stand-in for com.github.mikephil.charting.charts.LineChart of the MPAndroidChart library, which
 * no package registry serves. A plain renderer: a View that keeps its data and its axis settings,
 * and in onDraw paints each data set's fill and line (straight or cubic) scaled to the range of the
 * values, with the axis lines and labels of the x axis and the left axis while they are enabled, or
 * the no-data text while it has no data. It draws no right axis and no grid background: every
 * chart of the app turns both off. No description, legend, touch gestures or animation: their
 * setters do nothing, and the chart shows whole at once.
 * setMax is not a library member: the app calls it to set the top of the value range, so it sets
 * the axis maximum of the left axis, the one the range is taken by.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.LineDataProvider;

import java.util.List;

public class LineChart extends View implements LineDataProvider {

	private LineData mData;
	/**
	 * The library's default no-data text is "No chart data available."
	 */
	private String mNoDataText = "No data";
	private RectF mViewPortOffsets;
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Legend mLegend = new Legend();

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setTextSize(10 * mDensity);
	}

	public void setData(LineData data) {
		mData = data;
		invalidate();
	}

	public LineData getData() {
		return mData;
	}

	/** Drops the data: the chart shows the no-data text until new data is set. */
	public void clear() {
		mData = null;
		invalidate();
	}

	/** The chart scales to its data at each draw, so a change only needs a new draw. */
	public void notifyDataSetChanged() {
		invalidate();
	}

	/** The top of the value range. */
	public void setMax(int max) {
		mAxisLeft.setAxisMaxValue(max);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setDescription(String desc) {
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	/** Fixes the space around the drawing area, in pixels. */
	public void setViewPortOffsets(float left, float top, float right, float bottom) {
		mViewPortOffsets = new RectF(left, top, right, bottom);
	}

	public void animateX(int durationMillis, Easing.EasingOption easing) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		if (mData == null || entryCount() == 0) {
			mPaint.setColor(Color.GRAY);
			canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
			return;
		}

		// the range of the values, by the left axis as in the library
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (LineDataSet set : mData.getDataSets()) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		// Unlike the library, the range gets no extra space beyond the values, where the library
		// adds 10 % by default.
		if (mAxisLeft.isStartAtZeroEnabled()) {
			min = Math.min(0f, min);
		}
		if (!Float.isNaN(mAxisLeft.getAxisMaxValue())) {
			max = mAxisLeft.getAxisMaxValue();
		}
		if (max <= min) {
			max = min + 1f;
		}

		// the drawing area: the given offsets, or room for the labels of the enabled axes
		float pad = 8 * mDensity;
		float textHeight = mPaint.getTextSize();
		RectF area;
		if (mViewPortOffsets != null) {
			area = new RectF(mViewPortOffsets.left, mViewPortOffsets.top,
					getWidth() - mViewPortOffsets.right, getHeight() - mViewPortOffsets.bottom);
		} else {
			float labelWidth = 0;
			int steps = Math.max(mAxisLeft.getLabelCount() - 1, 1);
			for (int i = 0; i <= steps; i++) {
				labelWidth = Math.max(labelWidth, mPaint.measureText(label(min + (max - min) * i / steps)));
			}
			area = new RectF(mAxisLeft.isEnabled() ? labelWidth + pad : pad, pad + textHeight / 2,
					getWidth() - pad, getHeight() - (mXAxis.isEnabled() ? textHeight + pad : pad));
		}

		int xCount = Math.max(mData.getXVals().size() - 1, 1);
		float xScale = area.width() / xCount;
		float yScale = area.height() / (max - min);

		canvas.save();
		canvas.clipRect(area);
		for (LineDataSet set : mData.getDataSets()) {
			List<Entry> entries = set.getYVals();
			if (entries.isEmpty()) {
				continue;
			}
			Path line = new Path();
			float[] xs = new float[entries.size()];
			float[] ys = new float[entries.size()];
			for (int i = 0; i < xs.length; i++) {
				xs[i] = area.left + entries.get(i).getXIndex() * xScale;
				ys[i] = area.bottom - (entries.get(i).getVal() - min) * yScale;
			}
			line.moveTo(xs[0], ys[0]);
			float k = set.getCubicIntensity();
			for (int i = 1; i < xs.length; i++) {
				if (set.isDrawCubicEnabled()) {
					int prev = Math.max(i - 2, 0);
					int next = Math.min(i + 1, xs.length - 1);
					line.cubicTo(xs[i - 1] + (xs[i] - xs[prev]) * k, ys[i - 1] + (ys[i] - ys[prev]) * k,
							xs[i] - (xs[next] - xs[i - 1]) * k, ys[i] - (ys[next] - ys[i - 1]) * k, xs[i], ys[i]);
				} else {
					line.lineTo(xs[i], ys[i]);
				}
			}
			if (set.isDrawFilledEnabled()) {
				float fillValue = set.getFillFormatter() != null
						? set.getFillFormatter().getFillLinePosition(set, this) : min;
				float fillY = area.bottom - (fillValue - min) * yScale;
				Path fill = new Path(line);
				fill.lineTo(xs[xs.length - 1], fillY);
				fill.lineTo(xs[0], fillY);
				fill.close();
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(set.getFillColor());
				mPaint.setAlpha(set.getFillAlpha());
				canvas.drawPath(fill, mPaint);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(set.getColor());
			mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
			canvas.drawPath(line, mPaint);
		}
		canvas.restore();

		mPaint.setStyle(Paint.Style.FILL);
		if (mXAxis.isEnabled()) {
			drawAxisLine(canvas, mXAxis.getAxisLineColor(), mXAxis.getAxisLineWidth(),
					area.left, area.bottom, area.right, area.bottom);
			mPaint.setColor(mXAxis.getTextColor());
			mPaint.setTextAlign(Paint.Align.CENTER);
			List<String> xVals = mData.getXVals();
			// each label takes its width and spaceBetweenLabels characters; labels are skipped so
			// that none overlap
			float labelWidth = 0;
			for (String x : xVals) {
				labelWidth = Math.max(labelWidth, mPaint.measureText(x));
			}
			float space = labelWidth + mXAxis.getSpaceBetweenLabels() * mPaint.measureText("0");
			int step = Math.max((int) Math.ceil(space / xScale), 1);
			for (int i = 0; i < xVals.size(); i += step) {
				canvas.drawText(xVals.get(i), area.left + i * xScale, area.bottom + textHeight + pad / 2, mPaint);
			}
		}
		if (mAxisLeft.isEnabled()) {
			drawAxisLine(canvas, mAxisLeft.getAxisLineColor(), mAxisLeft.getAxisLineWidth(),
					area.left, area.top, area.left, area.bottom);
			drawYLabels(canvas, mAxisLeft, area.left - pad / 2, area, min, max);
		}
	}

	private int entryCount() {
		int count = 0;
		for (LineDataSet set : mData.getDataSets()) {
			count += set.getYVals().size();
		}
		return count;
	}

	private void drawAxisLine(Canvas canvas, int color, float width, float x0, float y0, float x1, float y1) {
		mPaint.setColor(color);
		mPaint.setStrokeWidth(width * mDensity);
		canvas.drawLine(x0, y0, x1, y1, mPaint);
	}

	/** labelCount labels spread evenly from the bottom to the top of the range, right-aligned at x. */
	private void drawYLabels(Canvas canvas, YAxis axis, float x, RectF area, float min, float max) {
		mPaint.setColor(axis.getTextColor());
		mPaint.setTextAlign(Paint.Align.RIGHT);
		// The library rounds the label interval to a round number, but here the labels split the
		// range exactly.
		int steps = Math.max(axis.getLabelCount() - 1, 1);
		for (int i = 0; i <= steps; i++) {
			float value = min + (max - min) * i / steps;
			canvas.drawText(label(value), x, area.bottom - area.height() * i / steps + mPaint.getTextSize() / 3, mPaint);
		}
	}

	private static String label(float value) {
		return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
	}
}
