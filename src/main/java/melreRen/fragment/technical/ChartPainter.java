/*
 * Static routines that draw quote data onto an Android Canvas inside graphRect: colored bars,
 * candles with crossing markers and extreme-value labels, gradient areas, points, lines, crossing
 * arrows and filled bands between two series. Each drawing routine walks bars n0..n1, reads the
 * bar's x offset from xPos at index q-n0 (added to graphRect.left) and maps values to pixel rows
 * with ChartMath.interpolateX between the given low and high. Bar-drawing routines size each bar
 * from the spacing of the last two x positions. Callers pass a shared Paint, which most routines
 * reset and leave changed, and bInterpolate chooses between the rate and value accessors of the
 * QuoteSeries.
 */
package melreRen.fragment.technical;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import app.colors.SymbolColors;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;

import java.util.Vector;

/**
 * Keeps no state between calls: apart from the bPad constant, all members are static methods, so
 * routines can be called in any order.
 */
public class ChartPainter {

	// Bars of the given field, colored by the change of the close against the previous close.
	public static void drawColoredBars (Canvas canvas, Paint paint, Vector<Float> xPos, int n0, int n1,
			Rect graphRect, double theLow, double theHigh, int field, QuoteSeries quoteSeries, boolean bInterpolate) {
		int ncx = xPos.size();
		int yu = graphRect.top;
		int yd = graphRect.bottom;

		int q;
		float cx, xu, xd, dx = 0;
		double y, zc;

		LinearGradient lg;
		RectF bar = new RectF();
		// Half the spacing of the last two x positions minus half a pixel is the half bar width,
		// leaving a one-pixel gap between bars; e.g. positions 40 and 50 give dx = 4.5 and a
		// 9-pixel bar. With a single bar (n1 == n0) dx stays 0, and a range wider than xPos
		// returns without drawing anything.
		if (n1-n0 > 0 ) {
			if ((n1-n0) >= ncx)     return;
			cx = xPos.get(n1-n0);
			if ((n1-n0-1) >= ncx )  return;
			dx = cx - xPos.get(n1-n0-1);
			dx = ((dx/2)-0.5f);
		}

		// Resetting clears any shader, stroke or anti-aliasing left on the shared paint by an
		// earlier call before the fill style is set.
		paint.reset();
		paint.setStyle(Paint.Style.FILL);

		// close of the previous bar
		double v = 0.0;
		// The series is indexed by the absolute bar q but xPos by q-n0; the loop stops once xPos
		// runs out, so a short xPos truncates the range.
		for (q = n0; q <= n1; q++) {
			if ((q-n0) >= xPos.size())  break;
			cx = graphRect.left+xPos.get(q-n0);
			xu = cx-dx;
			if (xu < 1.5f)  xu = 1.5f;   // avoid edge draw on bar chart
			xd = cx+dx;

			if (bInterpolate) {
				y = quoteSeries.getNumericRate(q,field);
				// At q == 0 there is no previous close, v stays 0.0 and the q == 0 branch below
				// paints white anyway.
				if (q != 0) v = quoteSeries.getNumericRate(q-1,3);
				zc = quoteSeries.getNumericRate(q,3);
			}else {
				y = quoteSeries.getNumericValue(q,field);
				if (q != 0) v = quoteSeries.getNumericValue(q-1,3);
				zc = quoteSeries.getNumericValue(q,3);
			}

			// yb and yh are the rows of the range bounds; the bar spans from the value's row yc to
			// the row of theHigh, and a value landing on theLow's row gets yc pushed one pixel
			// down.
			int yc = ChartMath.interpolateX (yu, yd, theLow, theHigh, y);
			int yb = ChartMath.interpolateX (yu, yd, theLow, theHigh, theLow);
			int yh = ChartMath.interpolateX (yu, yd, theLow, theHigh, theHigh);
			if (yb == yc)  yc++;

			// Close above the previous close is red, below is green, equal or the first bar is
			// white; e.g. closes 10.0 then 10.5 give a red bar.
			if (q == 0) {
				paint.setColor(Color.WHITE);
				lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.whiteLineColors, null, Shader.TileMode.CLAMP);
			}else if (zc > v) {
				paint.setColor(Color.RED);
				lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.redLineColors, null, Shader.TileMode.CLAMP);
			}else if (zc < v) {
				paint.setColor(Color.GREEN);
				lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.greenLineColors, null, Shader.TileMode.CLAMP);
			}else {
				paint.setColor(Color.WHITE);
				lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.whiteLineColors, null, Shader.TileMode.CLAMP);
			}
			// The horizontal gradient runs from xu to xd in absolute coordinates, so it is rebuilt
			// for every bar.
			bar.set (xu, yc, xd, yh);
			paint.setShader(lg);
			canvas.drawRoundRect(bar, 2, 2, paint);

			v = zc;
		}// for
	}

	// Bars of a value series, colored by the change of the close against the previous close.
	public static void drawColoredBarsWithSeries (Canvas canvas, Paint paint,Vector<Float> xPos, int n0, int n1,
			Rect graphRect, double theLow, double theHigh, ValueSeries kline,QuoteSeries quoteSeries, boolean bInterpolate) {
		int ncx = xPos.size();
		int yu = graphRect.top;
		int yd = graphRect.bottom;

		int q;
		float cx, xu, xd, dx = 0;
		double y, zc;

		LinearGradient lg;
		RectF bar = new RectF();
		// Bar width and the early return follow the same rule as drawColoredBars.
		if (n1-n0 > 0 ) {
			if ((n1-n0) >= ncx)     return;
			cx = xPos.get(n1-n0);
			if ((n1-n0-1) >= ncx )  return;
			dx = cx - xPos.get(n1-n0-1);
			dx = ((dx/2)-0.5f);
		}

		paint.reset();
		paint.setStyle(Paint.Style.FILL);

		// close of the previous bar
		double v = 0.0;
		for (q = n0; q <= n1; q++) {
			if ((q-n0) >= xPos.size())  break;
			cx = graphRect.left+xPos.get(q-n0);
			xu = cx-dx;
			if (xu < 1.5f)  xu = 1.5f;   // avoid edge draw on bar chart
			xd = cx+dx;

			// Height comes from kline at the absolute index q while the color still comes from the
			// quote series' close, so kline must line up with quoteSeries over n0..n1.
			y = kline.get(q);

			if (bInterpolate) {
				if (q != 0) v = quoteSeries.getNumericRate(q-1,3);
				zc = quoteSeries.getNumericRate(q,3);
			}else {
				if (q != 0) v = quoteSeries.getNumericValue(q-1,3);
				zc = quoteSeries.getNumericValue(q,3);
			}

			int yc = ChartMath.interpolateX (yu, yd, theLow, theHigh, y);
			int yb = ChartMath.interpolateX (yu, yd, theLow, theHigh, theLow);
			int yh = ChartMath.interpolateX (yu, yd, theLow, theHigh, theHigh);
			if (yb == yc)  yc++;

			if (q == 0) {
				paint.setColor(Color.WHITE);
				lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.whiteLineColors, null, Shader.TileMode.CLAMP);
			}else if (zc > v) {
				paint.setColor(Color.RED);
				lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.redLineColors, null, Shader.TileMode.CLAMP);
			}else if (zc < v) {
				paint.setColor(Color.GREEN);
				lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.greenLineColors, null, Shader.TileMode.CLAMP);
			}else {
				paint.setColor(Color.WHITE);
				lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.whiteLineColors, null, Shader.TileMode.CLAMP);
			}
			bar.set (xu, yc, xd, yh);
			paint.setShader(lg);
			canvas.drawRoundRect(bar, 2, 2, paint);

			v = zc;
		}// for
	}

	// Candles colored by the 208-period average of the close, with markers where the
	// 5-period and 18-period averages cross, plus labels for the highest high and lowest low.
	public static void drawSignalOverlay(Context context, Canvas canvas, Paint paint, Rect graphRect, Vector<Float> xPos, int n0, int n1,
										 double dy0, double dy1, QuoteSeries quoteSeries, Subscription subscription,
										 boolean bInterpolate) {
		// ptA and ptB collect the pixel points of the 5-period and 18-period averages for drawn
		// bars; valPtA and valPtB hold the same x with the raw average as y, so a crossing can be
		// found both on screen and in value units.
		Vector<PointF> ptA = new Vector<PointF>();
		Vector<PointF> ptB = new Vector<PointF>();
		Vector<PointF> valPtA = new Vector<PointF>();
		Vector<PointF> valPtB = new Vector<PointF>();

		PointF startA = new PointF(0,0);
		PointF endA = new PointF(0,0);
		PointF startB = new PointF(0,0);
		PointF endB = new PointF(0,0);
		PointF cross = null;

		int yu = graphRect.top;
		int yd = graphRect.bottom;

		int ncx = xPos.size();

		int q, yo, yh, yl, yc, yt, yf;
		float cx, xu, xd, xfc, dx = 0;
		double zo, zh, zl, zc, ksv, fsb, fkv, ksvp, fsbp;

		RectF box = new RectF();
		// Start values for the extreme search: a high is recorded only above -99.9 and a low only
		// below 99999.99; if no bar qualifies, the index stays -1 and that label is skipped.
		double zMax = -99.9, zMin = 99999.99;
		int nHigh = -1, nLow = -1;
		float xMax = 1f, xMin = 1f, yMax = 1f, yMin = 1f;
		boolean blCross = false, crossDown = false, blCircle = false;
		boolean bkUp = false, bkDown = false, dkUp = false, dkDown = false;
		float yPos;
		LinearGradient lg;

		// Clipping keeps candles, circles and labels inside graphRect; the matching restore comes
		// after the labels.
		canvas.save();
		canvas.clipRect(graphRect);

		// Same half-width rule as drawColoredBars, except that a single bar uses its own x offset
		// as the spacing, e.g. x = 20 gives dx = 9.5.
		if ( n1-n0 > 0) {
			if ((n1-n0) >= ncx)	  return;
			cx = xPos.get(n1-n0);
			if ((n1-n0-1) >= ncx) return;
			dx = cx - xPos.get(n1-n0-1);
			dx = ((dx/2)-0.5f);
		}else if (n1-n0 == 0) {
			cx = xPos.get(n1-n0);
			dx = cx-0.0f;
			dx = ((dx/2)-0.5f);
		}

		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		// The three averages are built for every bar of the series, not only n0..n1, and are
		// recomputed on each call.
		int seriesLen = quoteSeries.getCount();
		ValueSeries fk = new ValueSeries();
		// fk holds 0 with a false flag for the first 207 entries; from index 207 on it averages
		// field 3 over the window q-207..q, and the flag tells the candle coloring below that the
		// value is real.
		for (q = 0; q < seriesLen; q++) {
			boolean flag = false;
			if (q < 207)
				fk.add(0.0);
			else {
				fk.add(ChartMath.averageOf(3, quoteSeries,
						q-208+1, q, bInterpolate));
				flag = true;
			}
			fk.addFlag(flag);
		}

		// dk and bk follow the same pattern with windows q-17..q and q-4..q, holding 0 for their
		// first 18 and 5 entries; they carry no flags.
		ValueSeries dk = new ValueSeries();
		for (q = 0; q < seriesLen; q++) {
			if (q < 18)
				dk.add(0.0);
			else
				dk.add(ChartMath.averageOf(3, quoteSeries,
						q-18+1, q, bInterpolate));
		}

		ValueSeries bk = new ValueSeries();
		for (q = 0; q < seriesLen; q++) {
			if (q < 5)
				bk.add(0.0);
			else
				bk.add(ChartMath.averageOf(3, quoteSeries,
						q-5+1, q, bInterpolate));
		}

		// bDKH records whether the 5-period average was at or above the 18-period one on the bar
		// before n0; with n0 == 0 it starts false, so the first drawn bar can only yield an upward
		// crossing.
		boolean bDKH = n0 > 0 ? bk.get(n0-1) >= dk.get(n0-1) : false;
		for (q = n0; q <= n1; q++) {
			if ((q-n0) >= xPos.size())  break;
			xfc = xPos.get(q-n0)+graphRect.left;
			xu = xfc-dx;
			if (xu < 1.5f)  xu = 1.5f;   // avoid edge draw on bar chart
			xd = xfc+dx;

			if (bInterpolate) {
				zo = quoteSeries.getNumericRate(q,9);
				zh = quoteSeries.getNumericRate(q,10);
				zl = quoteSeries.getNumericRate(q,11);
				zc = quoteSeries.getNumericRate(q,3);
			} else {
				zo = quoteSeries.getNumericValue(q,9);
				zh = quoteSeries.getNumericValue(q,10);
				zl = quoteSeries.getNumericValue(q,11);
				zc = quoteSeries.getNumericValue(q,3);
			}
			ksv = bk.get(q);
			fsb = dk.get(q);
			fkv = fk.get(q);
			// At q == 0 this reads index -1; the values are only used when q > 0.
			ksvp = bk.get(q-1);
			fsbp = dk.get(q-1);

			yo = ChartMath.interpolateX(yu, yd, dy0, dy1, zo);
			yh = ChartMath.interpolateX(yu, yd, dy0, dy1, zh);
			yl = ChartMath.interpolateX(yu, yd, dy0, dy1, zl);
			yc = ChartMath.interpolateX(yu, yd, dy0, dy1, zc);
			ChartMath.interpolateX(yu, yd, dy0, dy1, fkv);
			yt = ChartMath.interpolateX(yu, yd, dy0, dy1, ksv);
			yf = ChartMath.interpolateX(yu, yd, dy0, dy1, fsb);

			ptA.add(new PointF(xfc, yt));
			ptB.add(new PointF(xfc, yf));
			valPtA.add(new PointF(xfc, (float) ksv));
			valPtB.add(new PointF(xfc, (float) fsb));

			// The direction flags compare with the previous bar; at q == 0 there is none and they
			// keep their value.
			if (q > 0) bkUp = ksv > ksvp;

			if (q > 0) dkUp = fsb > fsbp;

			if (q > 0) bkDown = ksv < ksvp;

			if (q > 0) dkDown = fsb < fsbp;

			// crossing of the 5-period and 18-period averages, both moving the same way
			if (!bDKH) {
				if ((ksv-fsb >= 0) && bkUp && dkUp) {
					blCross = true;
					crossDown = false;
				}
			}else if ((ksv-fsb <= 0) && bkDown && dkDown) {
				blCross = true;
				crossDown = true;
			}

			// Updating bDKH after the test means an order flip without both averages moving the
			// new way sets no marker, and from then on the opposite crossing is tested.
			bDKH = ksv >= fsb;

			// Only the last segment is examined, since the loop skips every n but ptA.size()-1. It
			// needs two collected points, and blCross is cleared only inside the loop, so a
			// crossing found on the first drawn bar is handled on the next bar.
			if (blCross) {
				for (int n = 1; n < ptA.size(); n++) {
					if(n != ptA.size()-1) continue;
					startA.set(ptA.elementAt(n-1).x, ptA.elementAt(n-1).y);
					endA.set(ptA.elementAt(n).x, ptA.elementAt(n).y);
					startB.set(ptB.elementAt(n-1).x, ptB.elementAt(n-1).y);
					endB.set(ptB.elementAt(n).x, ptB.elementAt(n).y);
					// The pixel-space intersection decides whether a circle is drawn; the
					// value-space intersection computed next is kept in cross for the yellow line
					// test.
					PointF pixelCross = intersectSegments (startA, endA, startB, endB);

					startA.set(ptA.elementAt(n-1).x, valPtA.elementAt(n-1).y);
					endA.set(ptA.elementAt(n).x, valPtA.elementAt(n).y);
					startB.set(ptB.elementAt(n-1).x, valPtB.elementAt(n-1).y);
					endB.set(ptB.elementAt(n).x, valPtB.elementAt(n).y);
					cross = intersectSegments (startA, endA, startB, endB);
					if(cross != null) blCircle=true;
					if(pixelCross != null) {
						paint.setStyle(Paint.Style.FILL);
						paint.setAntiAlias(true);
						// An upward crossing puts the red circle 2*dx below the lower body edge on
						// screen, a downward one puts the green circle 2*dx above the upper edge,
						// and open equal to close puts it on the open row; e.g. dx = 4.5, yo =
						// 100, yc = 120 puts an upward marker at 129, radius dx.
						if(!crossDown) {
							paint.setColor(Color.RED);
							if (yc > yo) {
								yPos = yc+dx*2;
							}else if(yo <= yc) {
								yPos = yo;
							}else {
								yPos = yo+dx*2;
							}
						}else {
							paint.setColor(Color.GREEN);
							if (yc > yo) {
								yPos = yo-dx*2;
							}else if(yo > yc) {
								yPos = yc-dx*2;
							}else {
								yPos = yo;
							}
						}
						canvas.drawCircle(xfc, yPos, dx, paint);
					}
					blCross = false;
				}
			}

			// blCircle and cross persist across bars until the test passes, so the yellow line
			// from 5 pixels below the low to the bottom edge is drawn on the first bar whose close
			// exceeds the crossing value times 1.118; drawing it clears both.
			if(blCircle) {
				for (int n = 1; n < ptA.size(); n++) {
					if(n != ptA.size()-1) continue;
					if (cross.y * 1.118 < zc) {
						Rect strCircle = new Rect();
						paint.setTextSize(30);
						paint.setColor(SymbolColors.colorYellow);
						paint.setStrokeWidth(2f);
						paint.setStyle(Paint.Style.STROKE);
						float sxCircle = xfc - strCircle.width()/2.0f;
						strCircle.inset(-4,-4);
						strCircle.offset((int) sxCircle-2, graphRect.bottom-9);
						canvas.drawLine(xfc,yl+5,xfc,graphRect.bottom,paint);
						paint.setStyle(Paint.Style.FILL);
						blCircle=false;
						cross=null;
					}
				}
			}

			// High indicator reset
			if (zMax < zh) {
				// Strict comparison keeps the earliest bar when several share the highest high;
				// the low search below behaves the same way.
				nHigh = q;
				xMax = xfc;
				yMax = yh;
				zMax = zh;
			}

			// Low indicator reset
			if (zMin > zl) {
				nLow = q;
				xMin = xfc;    yMin = yl;    zMin = zl;
			}

			// For a falling candle the two-part test reduces to fkv <= zo: red when the 208-period
			// average is at or below the open, green above it; e.g. open 10, close 9, average 9.5
			// gives red, average 11 gives green. Before index 207 the flag is false and the body
			// is white.
			if (zo > zc) {
				if ((fkv >= zc && zo >= fkv) || (zc >= fkv)) {
					if(fk.getFlag(q)) {
						paint.setColor(Color.RED);
						lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.redLineColors, null, Shader.TileMode.CLAMP);
					}else {
						paint.setColor(Color.WHITE);
						lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.whiteLineColors, null, Shader.TileMode.CLAMP);
					}
					box.set(xu, yo, xd, yc);
					paint.setShader(lg);
					canvas.drawRoundRect(box, 2, 2, paint);
					// Clearing the shader lets the wicks draw in plain white; the upper wick runs
					// from the high to the open, the lower one from the close to the low only when
					// the low lies under the close.
					paint.setShader(null);
					paint.setColor(Color.WHITE);
					canvas.drawLine(xfc, yh, xfc, yo, paint);
					if (zl < zc) canvas.drawLine(xfc,yc,xfc,yl,paint);
				}
				else {
					if(fk.getFlag(q)) {
						paint.setColor(Color.GREEN);
						lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.greenLineColors, null, Shader.TileMode.CLAMP);
					}else {
						paint.setColor(Color.WHITE);
						lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.whiteLineColors, null, Shader.TileMode.CLAMP);
					}
					box.set(xu, yo, xd, yc);
					paint.setShader(lg);
					canvas.drawRoundRect(box, 2, 2, paint);
					paint.setShader(null);
					paint.setColor(Color.WHITE);
					canvas.drawLine(xfc,yh,xfc,yo,paint);
					if (zl < zc) canvas.drawLine(xfc,yc,xfc,yl,paint);
				}
			}
			else if (zc > zo) {
				// For a rising candle the test reduces to fkv <= zc, so the body is red when the
				// average is at or below the close; the upper wick appears only when the high
				// exceeds the close, while the lower one always runs from the open to the low.
				if ((fkv >= zo && fkv <= zc) || (zo >= fkv)) {
					if(fk.getFlag(q)) {
						paint.setColor(Color.RED);
						lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.redLineColors, null, Shader.TileMode.CLAMP);
					}else {
						paint.setColor(Color.WHITE);
						lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.whiteLineColors, null, Shader.TileMode.CLAMP);
					}
					box.set(xu, yc, xd, yo);
					paint.setShader(lg);
					canvas.drawRoundRect(box, 2, 2, paint);
					paint.setShader(null);
					paint.setColor(Color.WHITE);
					if (zh > zc) canvas.drawLine(xfc, yh, xfc, yc, paint);
					canvas.drawLine(xfc,yo,xfc,yl,paint);
				}
				else {
					if(fk.getFlag(q)) {
						paint.setColor(Color.GREEN);
						lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.greenLineColors, null, Shader.TileMode.CLAMP);
					}else {
						paint.setColor(Color.WHITE);
						lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.whiteLineColors, null, Shader.TileMode.CLAMP);
					}
					box.set(xu, yc, xd, yo);
					paint.setShader(lg);
					canvas.drawRoundRect(box, 2, 2, paint);
					paint.setShader(null);
					paint.setColor(Color.WHITE);
					if (zh > zc) canvas.drawLine(xfc, yh, xfc, yc, paint);
					canvas.drawLine(xfc,yo,xfc,yl,paint);
				}
			}
			else {
				// Open equal to close: a horizontal tick at the close across the bar width plus
				// one full high-to-low line, with no body.
				paint.setColor(Color.WHITE);
				canvas.drawLine(xu, yc, xd, yc, paint);
				canvas.drawLine(xfc, yh, xfc, yl, paint);
			}

			// When getPeriod() returns 0 and field 32 of the bar, truncated to int, is in the
			// subscription, the bar gets a yellow stroked box with a gray "D" at the bottom edge,
			// joined to the candle by a yellow line starting 5 pixels below the low.
			if(subscription != null) {
				int period = quoteSeries.getPeriod();
				if(period == 0 && subscription.contains(
						(int)quoteSeries.getNumericValue(q, 32))) {
					Rect strCalendar = new Rect();
					paint.setTextSize(30);
					// The bounds of "D" at size 30 are measured relative to the baseline, grown by
					// 4 pixels on each side and moved so the baseline sits 9 pixels above
					// graphRect.bottom; the connecting line ends about at the box top.
					paint.getTextBounds("D",0,1,strCalendar);
					paint.setColor(SymbolColors.colorYellow);
					paint.setStrokeWidth(2f);
					paint.setStyle(Paint.Style.STROKE);

					float sxCalendar = xfc - strCalendar.width()/2.0f;
					strCalendar.inset(-4,-4);
					strCalendar.offset((int) sxCalendar-2, graphRect.bottom-9);
					canvas.drawLine(xfc,yl+5,xfc,graphRect.bottom-strCalendar.height()-9,paint);
					canvas.drawRect(strCalendar, paint);
					paint.setStyle(Paint.Style.FILL);

					paint.setColor(SymbolColors.colorLightGray);
					canvas.drawText("D",sxCalendar-1,graphRect.bottom-9,paint);
				}
			}
		}

		// The cast requires context to be an Activity; any other Context throws
		// ClassCastException.
		int labelTextSize = TaChartConstants.scaleFontSize((Activity) context,12.0);
		// The high label is centered on its bar, moved to 3 pixels inside the left edge or 6
		// pixels inside the right edge when it would overflow, and its baseline sits
		// labelTextSize/3 (integer division) above the high; e.g. size 36 puts it 12 pixels above.
		if (!(nHigh == -1)) {
			String highText = bInterpolate ? quoteSeries.formatRate(nHigh,10) : quoteSeries.formatValue(nHigh,10);
			Rect strText = new Rect();
			paint.setColor(SymbolColors.colorRed);
			paint.setTextSize(labelTextSize);
			paint.getTextBounds(highText,0,highText.length(),strText);
			float sxText = xMax-strText.width()/2.0f;
			if(sxText < graphRect.left) {
				sxText = graphRect.left+3;
			}else if((sxText+strText.width()) > graphRect.right) {
				sxText = graphRect.right-strText.width()-6;
			}
			canvas.drawText(highText, sxText, yMax-labelTextSize/3, paint);
		}

		if (!(nLow == -1)) {
			String lowText = bInterpolate ? quoteSeries.formatRate(nLow,11) : quoteSeries.formatValue(nLow,11);
			Rect strText = new Rect();
			paint.setColor(SymbolColors.colorBrightGreen);
			paint.setTextSize(labelTextSize);
			paint.getTextBounds(lowText,0,lowText.length(),strText);
			float sxText = xMin-strText.width()/2.0f;
			if(sxText < graphRect.left) {
				sxText = graphRect.left+3;
			}else if((sxText+strText.width()) > graphRect.right) {
				sxText = graphRect.right-strText.width()-6;
			}
			// The low label's baseline goes one text height plus labelTextSize/3 below the low,
			// but never below yd.
			float syText = ((yMin+strText.height()+labelTextSize/3) > yd) ? yd : yMin+strText.height()+labelTextSize/3;
			canvas.drawText(lowText, sxText, syText, paint);
		}

		// Anti-aliasing is turned off again before the clip is restored, leaving the shared paint
		// in that state.
		paint.setAntiAlias(false);

		canvas.restore();
	}

	// Area below the close line, filled with a vertical gradient.
	public static void drawGradientArea (Canvas canvas, Paint paint, int[] colors, Rect graphRect, Vector<Float> xPos,
										 int n0, int n1, double theLow, double theHigh, QuoteSeries quoteSeries, boolean bInterpolate) {
		int yu = graphRect.top;
		int yd = graphRect.bottom;

		int y = 0, n;
		float x;
		double v;
		boolean bPathFirst = false;
		Path grad = new Path();

		canvas.save();
		canvas.clipRect(graphRect);

		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		// The outline starts at the bottom-left corner, rises at the left edge to the first close,
		// follows the closes, runs flat to the right edge at the last close's row and closes along
		// the bottom, so the area spans the full width even where bars don't. If no bar is drawn,
		// y stays 0 and the outline reaches row 0 at the right edge.
		grad.moveTo(graphRect.left+1, yd-1);

		for (n = n0; n <= n1; n++) {
			if ((n-n0) >= xPos.size())  break;
			x = graphRect.left+xPos.get(n-n0);
			if (bInterpolate) v = quoteSeries.getNumericRate(n,3);
			else     v = quoteSeries.getNumericValue(n,3);

			y = ChartMath.interpolateX (yu, yd, theLow, theHigh, v);
			if(!bPathFirst) {
				grad.lineTo(graphRect.left+1, y);
				bPathFirst = true;
			}
			grad.lineTo(x, y);
		}
		grad.lineTo(graphRect.right-1, y);
		grad.lineTo(graphRect.right-1, yd-1);
		grad.lineTo(graphRect.left+1, yd-1);

		// The gradient runs vertically from graphRect's top to its bottom, so each color depends
		// on the row, not on the close values; CLAMP repeats the end colors outside that span.
		LinearGradient lg = new LinearGradient (0, yu, 0, yd, colors, null, Shader.TileMode.CLAMP);
		paint.reset();
		paint.setShader(lg);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(grad, paint);

		canvas.restore();
	}

	// One point for each value of the series.
	public static void drawPointSeries (Canvas canvas, Paint paint,int color,Rect graphRect,Vector<Float> xPos,
			   int n0, int n1, double theLow, double theHigh, ValueSeries kline, float width) {
		int yu = graphRect.top;
		int yd = graphRect.bottom;

		int q;
		float xd;
		double y;

		canvas.save();
		canvas.clipRect(graphRect);

		paint.reset();
		// Any positive width sets a 5-pixel stroke regardless of its value; otherwise the reset
		// paint keeps its hairline stroke and each point is a single pixel.
		if(width > 0)paint.setStrokeWidth(5f);
		paint.setColor(color);
		paint.setAntiAlias(true);
		int yc=0;

		for (q = n0; q <= n1; q++) {
			if ((q-n0) >= xPos.size())  break;
			xd = graphRect.left+xPos.get(q-n0);

			// kline is read at the absolute index q while x comes from xPos at q-n0.
			y = kline.get(q);

			yc = ChartMath.interpolateX (yu, yd, theLow, theHigh, y);
			canvas.drawPoint(xd,yc,paint);
		}// for
		canvas.restore();
	}

	// Candles with labels for the highest high and lowest low.
	public static void drawBarsWithLabels(Context context, Canvas canvas, Paint paint, Rect graphRect, Vector<Float> xPos,
										  int n0, int n1, double dy0, double dy1, QuoteSeries quoteSeries, Subscription subscription, boolean bInterpolate) {
		int yu = graphRect.top;
		int yd = graphRect.bottom;

		int q, yo, yh, yl, yc;
		float cx, xu, xd, xc, dx = 0;
		double zo, zh, zl, zc;

		RectF box = new RectF();
		double zMax = -99.9, zMin = 99999.99;
		int nHigh = -1, nLow = -1;
		float xMax = 1f, xMin = 1f, yMax = 1f, yMin = 1f;

		canvas.save();
		canvas.clipRect(graphRect);

		// Same half-width rule as drawSignalOverlay, including the single-bar case.
		if (n1-n0 > 0) {
			if ((n1-n0) >= xPos.size())  return;

			cx = xPos.get(n1-n0);
			if ((n1-n0-1) >= xPos.size())	return;
			dx = cx - xPos.get(n1-n0-1);
			dx = ((dx/2)-0.5f);
		}else if (n1-n0 == 0) {
			cx = xPos.get(n1-n0);
			dx = cx-0.0f;
			dx = ((dx/2)-0.5f);
		}

		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		for (q = n0; q <= n1; q++) {
			if ((q-n0) >= xPos.size())  break;
			xc = graphRect.left+xPos.get(q-n0);
			xu = xc-dx;
			if (xu < 1.5f)  xu = 1.5f;   // avoid edge draw on bar chart
			xd = xc+dx;

			if (bInterpolate) {
				zo = quoteSeries.getNumericRate(q,9);
				zh = quoteSeries.getNumericRate(q,10);
				zl = quoteSeries.getNumericRate(q,11);
				zc = quoteSeries.getNumericRate(q,3);
			} else {
				zo = quoteSeries.getNumericValue(q,9);
				zh = quoteSeries.getNumericValue(q,10);
				zl = quoteSeries.getNumericValue(q,11);
				zc = quoteSeries.getNumericValue(q,3);
			}
			yo = ChartMath.interpolateX(yu, yd, dy0, dy1, zo);
			yh = ChartMath.interpolateX(yu, yd, dy0, dy1, zh);
			yl = ChartMath.interpolateX(yu, yd, dy0, dy1, zl);
			yc = ChartMath.interpolateX(yu, yd, dy0, dy1, zc);
			// High indicator reset
			if (zMax < zh) {
				nHigh = q;
				xMax = xc;
				yMax = yh;
				zMax = zh;
			}

			// Low indicator reset
			if (zMin > zl) {
				nLow = q;
				xMin = xc;    yMin = yl;    zMin = zl;
			}

			// Color depends only on open against close: close below open is green with the body
			// drawn from open to close, close above open is red; wick rules match
			// drawSignalOverlay.
			if (zc < zo) {
				paint.setColor(Color.GREEN);
				LinearGradient lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.greenLineColors, null, Shader.TileMode.CLAMP);
				box.set(xu, yo, xd, yc);
				paint.setShader(lg);
				canvas.drawRoundRect(box, 2, 2, paint);

				// HiLow
				paint.setShader(null);
				paint.setColor(Color.WHITE);
				canvas.drawLine(xc,yh,xc,yo,paint);
				if (zl < zc) canvas.drawLine(xc,yc,xc,yl,paint);
			}
			else if (zc > zo) {
				paint.setColor(Color.RED);
				LinearGradient lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.redLineColors, null, Shader.TileMode.CLAMP);
				box.set(xu, yc, xd, yo);
				paint.setShader(lg);
				canvas.drawRoundRect(box, 2, 2, paint);

				// Hilow
				paint.setShader(null);
				paint.setColor(Color.WHITE);
				if (zh > zc) canvas.drawLine(xc,yh,xc,yc,paint);
				canvas.drawLine(xc,yo,xc,yl,paint);
			}
			else {
				paint.setColor(Color.WHITE);
				canvas.drawLine(xu, yc, xd, yc, paint);
				canvas.drawLine(xc,yh,xc,yl,paint);
			}

			if(subscription != null) {
				int period = quoteSeries.getPeriod();
				if(period == 0 && subscription.contains(
						(int)quoteSeries.getNumericValue(q, 32))) {
					Rect strCalendar = new Rect();
					paint.setTextSize(30);
					paint.getTextBounds("D",0,1,strCalendar);
					paint.setColor(SymbolColors.colorYellow);
					paint.setStrokeWidth(2f);
					paint.setStyle(Paint.Style.STROKE);

					float sxCalendar = xc - strCalendar.width()/2.0f;
					strCalendar.inset(-4,-4);
					strCalendar.offset((int) sxCalendar-2, graphRect.bottom-9);
					canvas.drawLine(xc,yl+5,xc,graphRect.bottom-strCalendar.height()-9,paint);
					canvas.drawRect(strCalendar, paint);
					paint.setStyle(Paint.Style.FILL);

					paint.setColor(SymbolColors.colorLightGray);
					canvas.drawText("D",sxCalendar-1,graphRect.bottom-9,paint);
				}
			}
		}

		// Same Activity requirement for context as in drawSignalOverlay.
		int labelTextSize = TaChartConstants.scaleFontSize((Activity) context,12.0);
		if (!(nHigh == -1)) {
			String highText = bInterpolate ? quoteSeries.formatRate(nHigh,10) : quoteSeries.formatValue(nHigh,10);
			Rect strText = new Rect();
			paint.setColor(SymbolColors.colorRed);
			paint.setTextSize(labelTextSize);
			paint.getTextBounds(highText,0,highText.length(),strText);
			float sxText = xMax-strText.width()/2.0f;
			if(sxText < graphRect.left) {
				sxText = graphRect.left+3;
			}else if((sxText+strText.width()) > graphRect.right) {
				sxText = graphRect.right-strText.width()-6;
			}
			// The high label's baseline here is only labelTextSize/5 above the high, e.g. 7 pixels
			// for size 36.
			canvas.drawText(highText, sxText, yMax-labelTextSize/5, paint);
		}

		if (!(nLow == -1)) {
			String lowText = bInterpolate ? quoteSeries.formatRate(nLow,11) : quoteSeries.formatValue(nLow,11);
			Rect strText = new Rect();
			paint.setColor(SymbolColors.colorBrightGreen);
			paint.setTextSize(labelTextSize);
			paint.getTextBounds(lowText,0,lowText.length(),strText);
			float sxText = xMin-strText.width()/2.0f;
			if(sxText < graphRect.left) {
				sxText = graphRect.left+3;
			}else if((sxText+strText.width()) > graphRect.right) {
				sxText = graphRect.right-strText.width()-6;
			}
			float syText = ((yMin+strText.height()+labelTextSize/3) > yd) ? yd : yMin+strText.height()+labelTextSize/3;
			canvas.drawText(lowText, sxText, syText, paint);
		}

		paint.setAntiAlias(false);

		canvas.restore();
	}

	// Area below the close line, filled with a vertical gradient.
	public static void drawGradientFill (Canvas canvas, Paint paint,int[] colors,Rect graphRect,Vector<Float> xPos,
			int n0, int n1, double theLow, double theHigh, QuoteSeries quoteSeries, boolean bInterpolate) {
		int yu = graphRect.top;
		int yd = graphRect.bottom;

		int y = 0, n;
		float x;
		double v;
		boolean bPathFirst = false;
		Path grad = new Path();

		canvas.save();
		canvas.clipRect(graphRect);

		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		grad.moveTo(graphRect.left+1, yd-1);

		for (n = n0; n <= n1; n++) {
			if ((n-n0) >= xPos.size())  break;
			x = graphRect.left+xPos.get(n-n0);

			if (bInterpolate) v = quoteSeries.getNumericRate(n,3);
			else     v = quoteSeries.getNumericValue(n,3);

			y = ChartMath.interpolateX (yu, yd, theLow, theHigh, v);
			if(!bPathFirst) {
				grad.lineTo(graphRect.left+1, y);
				bPathFirst = true;
			}
			grad.lineTo(x, y);
		}
		grad.lineTo(graphRect.right-1, y);
		grad.lineTo(graphRect.right-1, yd-1);
		grad.lineTo(graphRect.left+1, yd-1);

		LinearGradient lg = new LinearGradient (0, yu, 0, yd, colors, null, Shader.TileMode.CLAMP);
		paint.reset();
		paint.setShader(lg);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(grad, paint);

		canvas.restore();
	}

	// Triangle markers where the first series crosses the second one.
	public static void drawArrowMarkers(Canvas canvas, Paint paint, Rect graphRect, Vector<Float> xPos,
									   int n0, int n1, double theLow, double theHigh, ValueSeries fk, ValueSeries dk) {
		int ncx = xPos.size();
		Path arrow = new Path();
		int q, ya;
		float cx, xu, xd, dx = 0;
		double fsa, fsb;
		boolean blFound = false;
		boolean redUp = true;

		// redUp holds whether fk was at or above dk on the previous bar; it is read from bar n0-1
		// when one exists and starts true when n0 == 0.
		if (n0 > 0)
			redUp = fk.get(n0-1) >= dk.get(n0-1);

		if ( n1-n0 > 0) {
			if ((n1-n0) >= ncx)     return;
			cx = xPos.get(n1-n0);
			if ((n1-n0-1) >= ncx )  return;
			dx = cx - xPos.get(n1-n0-1);
			dx = ((dx/2)-0.5f);
		}

		// Only style and color are set here; the paint is not reset, so other settings the caller
		// left on it still apply.
		paint.setStyle(Paint.Style.FILL);
		for (q = n0; q <= n1; q++) {
			if ((q-n0) >= xPos.size())  break;
			fsa = fk.get(q);
			fsb = dk.get(q);
			// Bars where both series are equal are skipped without updating redUp, so a marker
			// appears only where the order really flips; e.g. fk - dk going +1, 0, +1 draws
			// nothing, while +1, 0, -1 draws a green arrow on the last bar.
			if(fsa == fsb)	continue;
			blFound = redUp ? fsa < fsb : fsa > fsb;
			redUp = fsa >= fsb;

			if(!blFound) continue;

			cx = graphRect.left+xPos.get(q-n0);
			xu = cx-dx;
			if (xu < 1.5f)  xu = 1.5f;   // avoid edge draw on bar chart
			xd = cx+dx;

			// The tip sits on fk's row and the base bPad pixels away: a red arrow for an upward
			// flip points up with its base below, a green one for a downward flip points down with
			// its base above.
			ya = ChartMath.interpolateX(graphRect.top, graphRect.bottom,
					theLow, theHigh, fk.get(q));

			arrow.reset();
			if (redUp) {
				paint.setColor(Color.RED);
				arrow.moveTo(xu, ya+bPad);
				arrow.lineTo(cx, ya);
				arrow.lineTo(xd, ya+bPad);
				arrow.lineTo(xu, ya+bPad);
			}
			else {
				paint.setColor(Color.GREEN);
				arrow.moveTo(xu, ya-bPad);
				arrow.lineTo(cx, ya);
				arrow.lineTo(xd, ya-bPad);
				arrow.lineTo(xu, ya-bPad);
			}
			canvas.drawPath(arrow, paint);

			blFound = false;
		}// for
	}

	/*
	 * Fills the area between two series: red where the first one is above the second one,
	 * green where it is below. Both series must be in the same range.
	 */
	public static void drawBandFill(Canvas canvas, Paint paint, Rect graphRect, Vector<Float> xPos,
									int n0, int n1, double theLow, double theHigh, ValueSeries fk, ValueSeries dk) {
		int figure = 0;
		boolean bCrossA = false, bCrossEnd = false, redUp = true;
		int ncx = xPos.size();
		Path greenFocus = new Path();

		PointF startA = new PointF(0,0);
		PointF endA = new PointF(0,0);
		PointF startB = new PointF(0,0);
		PointF endB = new PointF(0,0);

		Vector<PointF> lineA = new Vector<PointF>();
		Vector<PointF> lineB = new Vector<PointF>();

		int yu = graphRect.top;
		int yd = graphRect.bottom;

		int q, yt, yh, yMaxV, yMinV;
		float cx, dx = 0, x;
		double fsa, fsb, maxA, maxB, minA, minB, maxV, minV;

		LinearGradient lgRed,lgGreen;

		// Here dx is the full spacing between the last two positions; it serves below as the
		// tolerance for accepting a crossing point.
		if ( n1-n0 > 0) {
			if ((n1-n0) >= ncx)     return;
			cx = xPos.get(n1-n0);
			if ((n1-n0-1) >= ncx )  return;
			dx = cx - xPos.get(n1-n0-1);
		}

		if (n0 > 0) redUp = fk.get(n0-1) >= dk.get(n0-1);
		// figure holds the color of the region being closed, 1 for red and 0 for green; it starts
		// opposite to the current side because the closing toggle at n1 flips it.
		figure = redUp ? 0 : 1;

		maxA = ChartMath.maxOf(fk,n0,n1);
		maxB = ChartMath.maxOf(dk,n0,n1);
		minA = ChartMath.minOf(fk,n0,n1);
		minB = ChartMath.minOf(dk,n0,n1);

		maxV = (maxB > maxA) ? maxB : maxA;
		minV = (minB < minA) ? minB : minA;
		// Both gradients span the rows of the highest and lowest value of either series over
		// n0..n1, so the colors fade across the band's own extent rather than the whole graph.
		yMaxV = ChartMath.interpolateX(yu, yd, theLow, theHigh, maxV);
		yMinV = ChartMath.interpolateX(yu, yd, theLow, theHigh, minV);
		lgRed = new LinearGradient (0, yMaxV, 0, yMinV, TaChartConstants.redWhiteColors, null, Shader.TileMode.CLAMP);
		lgGreen = new LinearGradient (0, yMaxV, 0, yMinV, TaChartConstants.greenWhiteColors, null, Shader.TileMode.CLAMP);

		for (q = n0; q <= n1; q++) {
			if ((q-n0) >= xPos.size())  break;
			fsa = fk.get(q);
			fsb = dk.get(q);
			yt = ChartMath.interpolateX(graphRect.top, graphRect.bottom, theLow, theHigh, fk.get(q));
			yh = ChartMath.interpolateX(graphRect.top, graphRect.bottom, theLow, theHigh, dk.get(q));
			x = graphRect.left+xPos.get(q-n0);
			lineA.add(new PointF(x,yt));
			lineB.add(new PointF(x,yh));

			// On a flip, figure takes the color of the region that just ended (red if fk had been
			// at or above dk) and the collected points are filled. At n1 without a flip the open
			// region is closed too, and the toggle gives it the color opposite the last closed
			// region, or, with no flip at all, the color of the current side.
			if (redUp) {
				if (fsa < fsb) {
					figure = 1;
					bCrossA = true;
					if (q == n1) bCrossEnd = true;
				}
			}
			else if (fsa > fsb){
				figure = 0;
				bCrossA = true;
				if (q == n1) bCrossEnd = true;
			}
			// close the still open area at the end of the range
			if (q == n1 && !bCrossEnd) {
				figure ^= 1;
				bCrossA = true;
			}
			redUp = fsa >= fsb;

			if(!bCrossA) continue;

			PointF cross = null;
			boolean nCrossB = false;
			// The polygon goes forward along fk and back along dk to the first fk point. For the
			// last segment the two lines' intersection replaces the final fk point, and the final
			// dk point is skipped, when the intersection lies at most dx left of the last bar or
			// to its right, so the fill ends at the crossing.
			greenFocus.moveTo(lineA.elementAt(0).x,lineA.elementAt(0).y);
			for(int n = 1; n < lineA.size(); n++) {
				if(n == lineA.size()-1) {
					startA.set(lineA.elementAt(n-1).x, lineA.elementAt(n-1).y);
					endA.set(lineA.elementAt(n).x, lineA.elementAt(n).y);
					startB.set(lineB.elementAt(n-1).x, lineB.elementAt(n-1).y);
					endB.set(lineB.elementAt(n).x, lineB.elementAt(n).y);
					cross = intersectSegments (startA, endA, startB, endB);
					if(cross != null) nCrossB=lineA.elementAt(n).x-cross.x <= dx;
					float gFX = cross != null && nCrossB ? cross.x : lineA.elementAt(n).x;
					float gFY = cross != null && nCrossB ? cross.y : lineA.elementAt(n).y;
					greenFocus.lineTo(gFX,gFY);
				}else {
					greenFocus.lineTo(lineA.elementAt(n).x,lineA.elementAt(n).y);
				}
			}
			for(int n = lineB.size()-1; n >= 0; n--) {
				if (n == lineB.size()-1) {
					if(cross != null && nCrossB) continue;
				}
				greenFocus.lineTo(lineB.elementAt(n).x,lineB.elementAt(n).y);
			}
			greenFocus.lineTo(lineA.elementAt(0).x,lineA.elementAt(0).y);

			paint.reset();
			paint.setStyle(Paint.Style.FILL);
			if(figure == 1) {
				paint.setShader(lgRed);
			}else {
				paint.setShader(lgGreen);
			}
			canvas.drawPath(greenFocus,paint);

			// Only the newest point pair is kept, with the crossing point put in front when it was
			// used, so the next region starts at the crossing; e.g. a crossing at x = 105 between
			// bars at 100 and 110 with dx = 10 leaves [crossing, bar at 110] in both lists.
			while(lineA.size()>1){
				lineA.removeElementAt(0);
				lineB.removeElementAt(0);
			}
			if(cross!=null && nCrossB){
				lineA.insertElementAt(cross, 0);
				lineB.insertElementAt(cross, 0);
			}
			// The same path is reused for every region; without the reset, earlier regions would
			// be filled again with the next color.
			greenFocus.reset();
			bCrossA=false;
		}// for
	}

	// height of the arrow markers
	private final static float bPad = 10f;

	// Line through the series, starting at the first value that has data.
	public static void drawLineSeries (Canvas canvas, Paint paint,int color,Rect graphRect,Vector<Float> xPos,
			int n0, int n1, double theLow, double theHigh, ValueSeries kline, float lineWidth) {
		if (xPos == null || xPos.size() <= 0)	return;
		canvas.save();
		canvas.clipRect(graphRect);

		int q, yt;
		float xc, xd, yc;

		// Double.MIN_VALUE marks a missing value
		int start, scroll;
		// The scan stops at the first value that is not the missing marker; if all of n0..n1 are
		// missing, start falls back to n0 and the line runs through the marker values. Only
		// leading missing values are skipped.
		for (start = n0; start <= n1; start++) {
			if(kline.get(start) != Double.MIN_VALUE)	break;
		}
		if (start > n1) start = n0;
		// scroll is start's offset into xPos, so the index q-start+scroll below equals q-n0, the
		// same x index the other routines use.
		scroll = start-n0;

		xc = graphRect.left+xPos.get(scroll);
		yc = ChartMath.interpolateX (graphRect.top, graphRect.bottom, theLow, theHigh, kline.get(start));

		paint.reset();
		if(lineWidth > 0)paint.setStrokeWidth(lineWidth);
		paint.setColor(color);
		paint.setAntiAlias(true);

		// Each segment joins the previous point to the current one; a range with a single drawable
		// point draws nothing.
		for(q = start+1; q <= n1; q++) {
			if ((q-n0) >= xPos.size())  break;
			xd = graphRect.left+xPos.get(q-start+scroll);

			yt = ChartMath.interpolateX (graphRect.top, graphRect.bottom, theLow, theHigh, kline.get(q));
			canvas.drawLine(xc, yc, xd, yt, paint);
			xc = xd;    yc = yt;
		}// for
		canvas.restore();
	}

	// Line through the series, kept inside the graph rectangle.
	public static void drawStepLine (Canvas canvas, Paint paint,int color,Rect graphRect,Vector<Float> xPos,
			   int n0, int n1, double theLow, double theHigh, ValueSeries kline, float lineWidth) {
		canvas.save();
		canvas.clipRect(graphRect);

		int q, yu;
		float xc, xd, yc, yt;

		// The first point uses xPos.get(0) and kline at n0 without clamping, so xPos must not be
		// empty; later points are clamped one pixel inside the top and bottom edges, e.g. a value
		// mapped to row bottom+20 is drawn at bottom-1.
		xc = graphRect.left+xPos.get(0);

		yc = ChartMath.interpolateX (graphRect.top, graphRect.bottom, theLow, theHigh, kline.get(n0));
		paint.reset();
		if(lineWidth > 0)paint.setStrokeWidth(lineWidth);
		paint.setColor(color);
		paint.setAntiAlias(true);

		for (q = n0+1; q <= n1; q++) {
			if ((q-n0) >= xPos.size())  break;
			xd = graphRect.left + xPos.get(q-n0);

			yt = ChartMath.interpolateX (graphRect.top, graphRect.bottom, theLow, theHigh, kline.get(q));
			if (yt >= graphRect.bottom)  yt = graphRect.bottom-1;
			if (yt <= graphRect.top)     yt = graphRect.top+1;
			yu = (int)(yt);

			canvas.drawLine(xc, yc, xd, yu, paint);
			xc = xd;    yc = yu;
		}// for
		canvas.restore();
	}

	// Bars from a fixed level to each value of the series: red above it, green below it.
	public static void drawRangeBars (Canvas canvas, Paint paint,double fixed,Rect graphRect,Vector<Float> xPos,
			   int n0, int n1, double theLow, double theHigh, ValueSeries kline) {
		int yu = graphRect.top;
		int yd = graphRect.bottom;

		int q;
		float cx, xu, xd, dx=0;
		double y;
		LinearGradient lg;
		RectF box = new RectF();
		int ncx = xPos.size();
		int yc=0, yb=0;

		// Same half-width rule as drawColoredBars.
		if ( n1-n0 > 0) {
			if ((n1-n0) >= ncx)     return;
			cx = xPos.get(n1-n0);
			if ((n1-n0-1) >= ncx )  return;
			dx = cx - xPos.get(n1-n0-1);
			dx = ((dx/2)-0.5f);
		}

		paint.reset();
		paint.setStyle(Paint.Style.FILL);

		for (q = n0; q <= n1; q++) {
			if ((q-n0) >= ncx)  break;
			cx = graphRect.left+xPos.get(q-n0);
			xu = cx-dx;
			if (xu < 1.5f)  xu = 1.5f;   // avoid edge draw on bar chart
			xd = cx+dx;

			y = kline.get(q);

			yc = ChartMath.interpolateX (yu, yd, theLow, theHigh, y);
			// yb is the fixed level's row plus one pixel and yc is held strictly inside the rect,
			// so a value equal to the level still gives a one-pixel red bar; e.g. level row 200
			// and value row 150 give yb = 201 and a red box from 150 to 201.
			yb = ChartMath.interpolateX (yu, yd, theLow, theHigh, fixed)+1; // 0 line
			if (yc <= yu)            yc = yu+1;
			else if (yc >= yd) yc = yd-1;
			// red bar
			if (yb >= yc) {
				paint.setColor(Color.RED);
				lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.redLineColors, null, Shader.TileMode.CLAMP);
				box.set(xu, yc, xd, yb);
			}else{
				paint.setColor(Color.GREEN);
				lg = new LinearGradient (xu, 0, xd, 0, TaChartConstants.greenLineColors, null, Shader.TileMode.CLAMP);
				box.set(xu, yb, xd, yc);
			}
			paint.setShader(lg);
			canvas.drawRoundRect(box, 2, 2, paint);
		}// for
	}

	// Intersection of the lines through both segments; null if they are parallel.
	private static PointF intersectSegments(PointF start1, PointF end1,PointF start2,PointF end2)
	{
		// tA and tB are the direction vectors of the two segments, and (dx, dy) is the offset of
		// the first start from the second.
		float tAx = end1.x-start1.x;
		float tBx = end2.x-start2.x;
		float tAy = end1.y-start1.y;
		float tBy = end2.y-start2.y;
		float scalar,sin;
		float dx = start1.x-start2.x;
		float dy = start1.y-start2.y;

		// Normalizing the dot product gives the cosine of the angle between the segments, held in
		// sin; only an absolute value of exactly 1, meaning parallel or opposite directions,
		// returns null.
		scalar = tAx*tBx+tAy*tBy;
		sin = scalar/((float) Math.sqrt(tAx*tAx+tAy*tAy)*(float) Math.sqrt(tBx*tBx+tBy*tBy));
		sin = (float) Math.abs(sin);
		if(sin == 1.0f) {
			return null;
		}

		PointF intersection = new PointF(0,0);
		// Solving start1 + t*tA = start2 + s*tB with 2D cross products gives t, which is not
		// limited to 0..1, so the point can lie beyond either segment; e.g. (0,0)-(10,10) against
		// (0,10)-(10,0) gives t = 100/200 = 0.5 and the point (5,5).
		float t = (dx*tBy-dy*tBx)/(tBx*tAy-tAx*tBy);
		intersection.x = start1.x+t*tAx;
		intersection.y = start1.y+t*tAy;

		// A vanishing denominator can make a coordinate infinite; such a result is returned as
		// null.
		if (intersection.x == Float.NEGATIVE_INFINITY
				||intersection.x == Float.POSITIVE_INFINITY
				||intersection.y == Float.NEGATIVE_INFINITY
				||intersection.y == Float.POSITIVE_INFINITY) {
			return null;
		}

		return intersection;
	}
}
