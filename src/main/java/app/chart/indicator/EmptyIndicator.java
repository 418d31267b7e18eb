/*
 * Chart panel that shows nothing: it builds no axis config, reports 0.0 for every position,
 * returns no text and always marks itself as having no data.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;

import app.chart.ChartSettings;
import app.chart2.Panel;
import melreRen.fragment.MBkTa.AbstractChart;

public class EmptyIndicator extends AbstractChart {
	
	
	public EmptyIndicator(Canvas canvasPrice, Canvas canvasIndicator, Context context) {
		super(canvasPrice, canvasIndicator, context);
	}

	@Override
	public ChartSettings createAxisConfig() {
		// Callers receive null instead of a settings object.
		return null;
	}

	@Override
	public double getValueAt(int position) {
		return 0.0;
	}

	@Override
	public SpannableStringBuilder buildInfoText() {
		return null;
	}

	@Override
	public SpannableStringBuilder buildValueText(int position) {
		return null;
	}

	@Override
	public void loadSettings() {
	}

	@Override
	public void computeRange() {
	}

	@Override
	public void drawOverlay() {
	}
	
	@Override
	public void clearNoData() {
		// Flagging no data keeps this panel in the empty state.
		noData = true;
	}
	
	
	@Override
	public void applySettings(Panel panel) {}
}
