package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.math.BigDecimal;

public class BiasChart extends IndicatorChart {

	protected int defaultPeriod = 3;									/** Default period. */
	protected int lineColors[] =
			{
					TaChartConstants.yellowColor,
					TaChartConstants.orangeColor,
					TaChartConstants.cyanColor
			};

	protected double upperBound = (double) 100d;						/** The high bound. */
	protected double lowerBound = (double) 0d;							/** The low bound. */

	private ValueSeries[] biasSeries = null;

	private int[] biasPeriods = {
			5,
			10
	};

	protected SharedPreferences preferences = null;

	/**
	 * Instantiates a new chart.
	 *
	 * @param context     The current context.
	 * @param preferences The current preferences.
	 */
	public BiasChart(Context context, SharedPreferences preferences) {

		super(context, "TA_IDCT_BIAS_CHART", "BIAS");

		// One extra slot after the period series holds the difference between the first two bias
		// series.
		int len = this.biasPeriods.length + 1;

		biasSeries = new ValueSeries[len];

		for (int i = 0; i < len; i++)
			biasSeries[i] = new ValueSeries();

		this.preferences = preferences;

		onInit();
	}

	private void computeBias() {

		if (0 == quote.getCount()) {
			return;
		}

		int period_count = this.biasPeriods.length;
		int data_count = quote.getCount();

		for (int i = 0; i < period_count; i++)
			this.biasSeries[i].clear();

		// The difference slot is only filled when at least two periods exist, matching
		// computeBiasAt.
		if (period_count >= 2) {
			this.biasSeries[period_count].clear();
		}

		/* compute bias for every data point */
		for (int i = 0; i < data_count; i++)
			computeBiasAt(i);
	}

	private void computeBiasAt(int index) {

		if (0 == quote.getCount()) {
			return;
		}

		int period_count = this.biasPeriods.length;

		for (int i = 0; i < period_count; i++) {

			int period = this.biasPeriods[i];

			// Before a full window exists the bias is recorded as 0 rather than skipped, keeping
			// indices aligned.
			if (index < (period - 1)) {

				this.biasSeries[i].add(0.0);

			} else {

				double avg = ChartMath.averageOf(
						3, quote, index - period + 1, index, isSettingsEnabled());

				// Percentage gap of the close from its average, e.g. close 105 over average 100
				// gives 5.0.
				double oscBias = (getValue(index, 3) - avg) * 100 / avg;

				this.biasSeries[i].add(oscBias);
			}
		}

		if (period_count >= 2) {
			// Reads the values just added for this index, so it must run after the period loop.
			double bias = this.biasSeries[0].get(index) - this.biasSeries[1].get(index);
			this.biasSeries[period_count].add(bias);
		}
	}

	/**
	 * Computes and stores the plot range values.
	 */
	private void computeBounds() {

		int data_count = quote.getCount();

		/* start index */
		if (startIndex > (data_count - 1)
				|| startIndex < 0) {
			return;
		}

		/* end index */
		if (endIndex > (data_count - 1)
				|| endIndex < 0) {
			return;
		}

		int period_count = this.biasPeriods.length;

		// Only the period series set the bounds; the difference series is not scanned and can
		// exceed them.
		for (int i = 0; i < period_count; i++) {

			double ub = ChartMath.maxOf(biasSeries[i], startIndex, endIndex);
			double lb = ChartMath.minOf(biasSeries[i], startIndex, endIndex);

			/* the first series sets the initial bounds */
			if (i == 0) {

				upperBound = ub;
				lowerBound = lb;

			} else {

				if (ub > upperBound) {
					upperBound = ub;
				}

				if (lb < lowerBound) {
					lowerBound = lb;
				}
			}
		}

		// An all-zero window would give an empty range; a small span of plus and minus 0.1 keeps
		// the scale usable.
		if (upperBound == 0 && lowerBound == 0) {
			upperBound = 0.1;
			lowerBound = -0.1;
		}

		/* make the range symmetric around zero */
		if (upperBound > 0 && lowerBound > 0) {
			lowerBound = upperBound * -1;
		} else if (upperBound < 0 && lowerBound < 0) {
			upperBound = lowerBound * -1;
		} else if (upperBound > lowerBound * -1) {
			lowerBound = upperBound * -1;
		} else {
			upperBound = lowerBound * -1;
		}

		/* add an extra gap to the bounds */
		upperBound = upperBound + Math.abs(upperBound * 0.01);
		lowerBound = lowerBound - Math.abs(lowerBound * 0.01);
	}

	/**
	 * Initializes the panel.
	 */
	@Override
	public void onInit() {

		if (null != this.preferences) {

			/* re-load bias chart parameters from preference */
			this.biasPeriods[0] =
					this.preferences.getInt("TA_IDCT_BIAS_CHART1", 5);

			/* re-load bias chart parameters from preference */
			this.biasPeriods[1] =
					this.preferences.getInt("TA_IDCT_BIAS_CHART2", 10);
		}

		/* must be larger than 1 */
		for (int i = 0; i < this.biasPeriods.length; i++) {
			// Periods of 1 or less are raised to 2, which keeps every average window at least two
			// closes wide.
			if (this.biasPeriods[i] <= 1) {
				this.biasPeriods[i] = 2;
			}
		}

		onReady();
	}

	/**
	 * Handles the event when the preparation is ready.
	 */
	@Override
	protected void onReady() {

		if (null == quote) {
			return;
		}

		if (0 == quote.getCount()) {
			return;
		}

		if (null == values) {
			return;
		}

		if (0 == values.size()) {
			return;
		}

		this.computeBias();
		this.computeBounds();
	}

	@Override
	protected void onReadyCount(int count) {

		this.computeBias();
		this.computeBounds();
	}

	@Override
	protected void onNoData() {

		this.computeBounds();
	}

	@Override
	public void drawMain(Canvas canvas) {

		if (0 == quote.getCount()) {
			return;
		}

		if (null == values) {
			return;
		}

		if (0 == values.size()) {
			return;
		}

		if (null == biasSeries) {
			return;
		}

		/** number of bias periods; the DIF series follows them */
		int slen = this.biasPeriods.length;

		Rect bounds = this.getBounds();

		if (null != this.biasSeries[slen]) {
			ChartPainter.drawRangeBars(
					canvas,
					this.paint,
					0,
					bounds,
					this.values,
					this.startIndex,
					this.endIndex,
					this.upperBound,
					this.lowerBound,
					this.biasSeries[slen]);
		}

		/** draw one line per bias period */
		for (int i = 0; i < slen; i++) {

			ChartPainter.drawLineSeries(
					canvas,
					this.paint,
					this.lineColors[i],
					bounds,
					this.values,
					this.startIndex,
					this.endIndex,
					this.upperBound,
					this.lowerBound,
					this.biasSeries[i],
					2.0f);
		}
	}

	/**
	 * Draws a tooltip at the specified position.
	 *
	 * @param canvas      The canvas on which the tooltip will be drawn.
	 * @param relPosition The x-position of the tooltip relative
	 *                    to the beginning of the current window.
	 */
	@Override
	public void drawTooltip(Canvas canvas, int relPosition) {

		if (0 == quote.getCount()) {
			return;
		}

		if (null == values) {
			return;
		}

		if (0 == values.size()) {
			return;
		}

		if (null == biasSeries) {
			return;
		}

		float startX = getTextX() + 10.0f;
		float startY = getTextY();

		StringBuffer buffer = new StringBuffer();

		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize((float) dpToPx(11.0));

		int slen = this.biasSeries.length;

		for (int i = 0; i < slen; i++) {

			double value = this.biasSeries[i].get(startIndex + relPosition);

			BigDecimal valueBD = new BigDecimal(value);
			valueBD = valueBD.setScale(2, BigDecimal.ROUND_HALF_UP);

			int diffIdx = this.biasSeries.length - 1;

			buffer.setLength(0);

			// The last series is labelled as the difference; the others take their period number.
			if (i == diffIdx)
				buffer.append("DIF");
			else {
				buffer.append("BIAS");
				buffer.append(this.biasPeriods[i]);
			}

			buffer.append(":");

			String strValue = valueBD.toString();

			paint.setColor(this.lineColors[i]);
			canvas.drawText(buffer.toString(), startX, startY + (float) dpToPx(11.0), paint);
			startX = startX + paint.measureText(buffer.toString());

			paint.setColor(Color.WHITE);
			canvas.drawText(strValue, startX, startY + (float) dpToPx(11.0), paint);
			startX = startX + (paint.measureText(strValue) + 10.0f);
		}
	}

	/**
	 * Draws a tag at the specified position.
	 *
	 * @param c           The canvas on which the tag will be drawn.
	 * @param relPosition The x-index value.
	 * @param dy          The y-position value.
	 */
	@Override
	public void drawPointLabel(Canvas c, int relPosition, float dy) {

		if (0 == quote.getCount()) {
			return;
		}

		if (null == values) {
			return;
		}

		if (0 == values.size()) {
			return;
		}

		if (null == biasSeries) {
			return;
		}

		int top = getTop();
		int bottom = getBottom();

		// The tag follows the first bias series only.
		double obv = biasSeries[0].get(startIndex + relPosition);

		BigDecimal obvBD = new BigDecimal(obv);
		obvBD = obvBD.setScale(2, BigDecimal.ROUND_HALF_UP);

		String strValue = obvBD.toString();

		float offsetY = ChartMath.interpolateX(
				top, bottom, upperBound, lowerBound, obv);

		this.drawTag(c, values.elementAt(relPosition), offsetY, strValue);
	}

	/**
	 * Draws the axis labels.
	 *
	 * @param canvas The canvas on which the labels will be drawn.
	 */
	@Override
	public void drawAxis(Canvas canvas) {

		if (0 == quote.getCount()) {
			return;
		}

		if (null == values) {
			return;
		}

		if (0 == values.size()) {
			return;
		}

		/* Draw price labels */
		this.drawGuideLabels(
				canvas,
				true,
				true,
				Boolean.TRUE,
				upperBound,
				lowerBound,
				this.defaultPeriod);
	}
}
