/*
 * Subclass of CriticalKChart2 with a fixed key and label. It draws the background signal overlay
 * and the foreground gradient area through ChartPainter, both scaled by upperBound and lowerBound.
 * The cursor tag shows quote field 3 at its height on that same scale. Every drawing step returns
 * early when there are no quotes or no x coordinates.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;

public class CriticalKChart extends CriticalKChart2
{
	public CriticalKChart(Context context,SharedPreferences settings)
	{
		super(context, "TA_IDCT_CRITICAL_K_CHART", "關鍵K", settings);
	}
	
	@Override
	protected void drawBackground2(Canvas canvas, ValueSeries series)
	{
		Rect bounds = getBounds();
		
		// The overlay also gets quote, info and isSettingsEnabled(), which is
		// settings.isAdjusted().
		ChartPainter.drawSignalOverlay(context, canvas, paint, bounds, values, startIndex, endIndex, upperBound, lowerBound, quote, info, isSettingsEnabled());
	}
	
	@Override
	public void drawForeground(Canvas canvas)
	{
		if(quote.getCount() == 0)return;
		
		if(values == null || values.size() == 0)return;
		
		Rect bounds = getBounds();
		
		// getColors picks the palette from the quote type and the amount mode.
		int[] colors = getColors();
		
		ChartPainter.drawGradientArea(canvas, paint, colors, bounds, values, startIndex, endIndex, upperBound, lowerBound, quote, isSettingsEnabled());
	}
	
	@Override
	public void drawPointLabel(Canvas canvas, int index, float value)
	{
		if(quote.getCount() == 0)return;
		
		if(values == null || values.size() == 0)return;
		
		int top = getTop();
		int bottom = getBottom();
		
		// Field 3 at the absolute index; both calls switch to rate values when settings report
		// adjusted mode.
		double dValue = getValue(startIndex+index, 3);
		String strValue = getValueString(startIndex+index, 3);
		
		float ypos = ChartMath.interpolateX(top, bottom, upperBound, lowerBound, dValue);
		drawTag(canvas, values.elementAt(index), ypos, strValue);
	}
}
