/*
 * Draws a time axis of hourly ticks and labels for a list of time sections, either onto a caller's
 * bitmap or straight onto the surface. Each section comes from sectionTime as a start minute (key)
 * and an end minute (value); an end smaller than its start is read as crossing midnight and gets
 * 1440 added. All sections share one width, scaled by their summed minutes (totalTime), and are
 * laid out left to right in table order. run() polls every 100 ms and, while running and
 * needsRedraw are set and there is data and a size, draws into bitmapBuffer and then calls the
 * DrawListener. Each tick's x is stored in timelinePositions for callers; surfaceDestroyed calls
 * reset, which ends the loop and drops the data.
 */
package melreRen.fragment.tendencyview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import layout.ScreenAdapter;
import app.log.DebugLog;
import app.model.OffsetTable;

public class TendencyViewTime extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private SurfaceHolder holder;
	private boolean running = false;
	private boolean needsRedraw = false;
	private int viewWidth;
	private int viewHeight;
	private int labelHeight;
	private float leftX;
	private float rightX;
	private float lineTop;
	private float lineBottom;
	/**
	 * Keys are section start minutes and values are end minutes, with count entries; null until
	 * set, and drawTimeline reads it without a null check.
	 */
	private OffsetTable sectionTime = null;
	private int totalTime = 0;
	private boolean paused = false;
	private Paint paint = new Paint();
	private Path path = new Path();
	/**
	 * Dash pattern of 2 px on, 3 px off, repeated, with a phase of 1.
	 */
	private PathEffect dashEffect = new DashPathEffect(new float[] { 2, 3, 2, 3 }, 1);
	private PathEffect savedEffect = null;
	/**
	 * Filled in drawing order, which is right to left: last section first, and each section's
	 * ticks from its end back to its start.
	 */
	private ArrayList<Float> timelinePositions = new ArrayList<Float>();
	private int textSize = 0;  // scale font size
	private int tickSpacing = 0;
	private float lastLabelWidth;
	private Bitmap bitmapBuffer = null;
	private byte serviceType;

	private DrawListener drawListener = null;
	private SectionListener sectionListener = null;

	public TendencyViewTime(Context context) {
		super(context);
		initView(context);
	}

	public TendencyViewTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public interface DrawListener {
		public void onDrawFinished();
	}

	public interface SectionListener {
	}

	/**
	 * Shares the path field and paint, so the path is reset afterwards and the paint's previous
	 * effect is put back; otherwise later strokes would turn dashed and old segments would be
	 * drawn again.
	 */
	private void drawDashedLine(float startX, float startY, float stopX, float stopY, Canvas canvas, Paint p) {
		path.moveTo(startX, startY);
		path.lineTo(stopX, stopY);
		savedEffect = p.getPathEffect();
		p.setPathEffect(dashEffect);
		canvas.drawPath(path, p);
		p.setPathEffect(savedEffect);
		path.reset();
		return;
	}

	public void drawTimeline(boolean isOffScreen, Bitmap bitmap) {
		Canvas canvas = null;

		if (isOffScreen) {
			canvas = new Canvas();
			canvas.setBitmap(bitmap);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		} else {
			canvas = holder.lockCanvas(null);
			if (canvas == null) {
				return;
			}
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		// When paused is set, this call draws nothing and only clears the flag, so one draw
		// request is used up.
		if (paused == false) {
			timelinePositions.clear();
			totalTime = 0;
			for (int i = 0; i < sectionTime.count; i++) {
				int sectionStartOffset = (int) sectionTime.keys[i];
				int sectionEndOffset = (int) sectionTime.values[i];

				if (sectionEndOffset < sectionStartOffset) {
					sectionEndOffset += 24 * 60;
				}

				totalTime += (sectionEndOffset - sectionStartOffset);
			}

			int color = Color.rgb(255, 255, 255);
			int labelIndex = 0;
			// Example: sections 540–690 and 780–900 give totalTime 150 + 120 = 270, so the axis
			// width is split into 270 equal minute steps.
			float pixelPerMinute = (rightX - leftX) / (float) totalTime;

			for (int z = sectionTime.count - 1; z >= 0; z--) {
				float offsetLeft = 0;
				int sectionStartOffset = (int) sectionTime.keys[z];
				int sectionEndOffset = (int) sectionTime.values[z];

				if (sectionEndOffset < sectionStartOffset) {
					sectionEndOffset += 24 * 60;
				}

				// Sums the minutes of every section before z, so section z starts at that offset;
				// in the example above, section 1 starts 150 minutes in.
				for (int i = z - 1; i >= 0; i--) {
					int vOffset = (int) sectionTime.keys[i];
					int vOffset2 = (int) sectionTime.values[i];

					if (vOffset2 < vOffset) {
						vOffset2 += 24 * 60;
					}

					offsetLeft += (vOffset2 - vOffset);
				}

				// Walks the section's minutes from end to start; the filter below keeps only whole
				// hours and the two section ends.
				for (int z1 = sectionEndOffset; z1 >= sectionStartOffset; z1--) {
					int mod = z1 % 60;

					if (mod != 0 && z1 != sectionStartOffset && z1 != sectionEndOffset) {
						continue;
					}

					paint.setStyle(Paint.Style.FILL);

					// draw time label
					paint.setColor(Color.rgb(99, 99, 99));

					paint.setTextSize(textSize);
					/* times before the section start belong to the next day */

					int fixSectionOffset;

					if (z1 < sectionTime.keys[z]) {
						fixSectionOffset = z1 + 24 * 60;
					} else {
						fixSectionOffset = z1;
					}

					float realOffset = offsetLeft + fixSectionOffset - sectionTime.keys[z];
					// Example: at 840 in section 1, realOffset = 150 + 840 − 780 = 210, so x =
					// leftX + 210 × pixelPerMinute.
					float x = leftX + realOffset * pixelPerMinute;

					if (mod == 0) {
						boolean validServices =
								(serviceType == 1)
										|| (serviceType == 109)
										|| (serviceType == 8)
										|| (serviceType == 14);

						// with two or more sections these services label every other tick
						boolean showLabel = (!validServices || sectionTime.count < 2 || labelIndex % 2 == 0);

						// A section's end minute is labelled only for the last section, because
						// that x is the same as the next section's start, which gets its own
						// label.
						if (showLabel && (z1 != sectionTime.values[z] || z >= sectionTime.count - 1)) {
							// For a section that wraps past midnight the minute can reach 1440 or
							// more; for example 1500 gives hour 25, which becomes 1.
							int hour = (int)(z1 / 60);

							if (hour >= 24) {
								hour -= 24;
							}

							String label = Integer.toString(hour);
							float labelWidth = paint.measureText(label);

							lastLabelWidth = labelWidth;
							float offsetXadjust = 0;

							// Labels at a section start are left-aligned at the tick; all others
							// are centred on it.
							if (z1 != sectionTime.keys[z]) {
								offsetXadjust = x - labelWidth / 2.0f;
							} else {
								offsetXadjust = x;
							}

							// if text is overflow, then move text to left
							if ((offsetXadjust + labelWidth) >= this.viewWidth) {
								offsetXadjust = x - labelWidth;
							}

							boolean needDraw = true;

							if (timelinePositions.size() > 0) {
								// The last stored x is the tick just to the right, since drawing
								// goes right to left. With textSize 24 and label "10", the minimum
								// gap is (12 × 2) / 2 = 12 px in integer math; if the gap is
								// smaller, the label is skipped.
								float preeOffsetX = timelinePositions.get(timelinePositions.size() - 1);
								float space = preeOffsetX - x;

								if ((space < ((textSize / 2) * label.length()) / 2)) {
									needDraw = false;
								}
							}

							Paint.FontMetrics fontMetrics = paint.getFontMetrics();
							// Shifts the baseline so the text is vertically centred on baselineY.
							float measureCompensation = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
							float baselineY = lineTop + labelHeight / 2;

							if (needDraw) {
								canvas.drawText(label, offsetXadjust, baselineY
										+ measureCompensation, paint);
							}
						}
					}

					// Counts every kept tick, not only labels, so the every-other-tick rule above
					// alternates over ticks.
					labelIndex++;
					paint.setStrokeWidth(1.0f);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(color);
					drawDashedLine(x, lineTop, x, lineBottom, canvas, paint);

					boolean validServices = (serviceType == 1)
							|| (serviceType == 109)
							|| (serviceType == 8)
							|| (serviceType == 14);

					// solid line at the boundary between the first two sections
					if (validServices && sectionTime.count >= 2 && ((1 == z && z1 == sectionTime.keys[z]) || (z == 0 && z1 == sectionTime.values[z]))) {

						double baseLineWidth = 1.0;
						float lineWidth = ScreenAdapter.getInstance((Activity) this.getContext()).scaleX(baseLineWidth);
						paint.setStrokeWidth(lineWidth);

						canvas.drawLine(x, lineTop, x, lineBottom, paint);
					}
					timelinePositions.add(x);
				}
			}

			// Only a canvas taken from the holder is posted; a bitmap canvas needs no release.
			if (!isOffScreen) {
				holder.unlockCanvasAndPost(canvas);
			}
		} else {
			paused = false;
		}

	} //end drawTimeLine()

	public void initView(Context context) {
		this.setDrawingCacheEnabled(true);
		holder = this.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
		setFocusable(true);

		DisplayMetrics dis_metrics = ScreenAdapter.getInstance((Activity) this.getContext()).getMetrics();
		if (dis_metrics != null) {
			// Converts 10 density-independent pixels into screen pixels; stays 0 if the metrics
			// are null.
			tickSpacing = (int) (10 * dis_metrics.density);
		}
	}  //end initView()

	public void reset() {
		running = false;
		totalTime = 0;
		sectionTime = null;
	}

	public void setListeners(SectionListener sectionListener, DrawListener drawListener) {
		this.sectionListener = sectionListener;
		this.drawListener = drawListener;
	}

	public OffsetTable getSectionTime() {
		return sectionTime;
	}

	public ArrayList<Float> getTimelinePostion() {
		return timelinePositions;
	}

	public int getTotaltime() {
		return totalTime;
	}

	@Override
	public void run() {
		while (running) {
			// The flag is cleared before drawing, so a request made while drawing is still seen on
			// the next pass.
			if (needsRedraw && sectionTime != null && sectionTime.count != 0 && viewWidth != 0 && viewHeight != 0) {
				needsRedraw = false;
				try {
					drawTimeline(true, this.bitmapBuffer);
					if (drawListener != null) {
						drawListener.onDrawFinished();
					}
				} catch (Exception e) {
					// drawing errors are ignored; the next request redraws
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					DebugLog.logException("RDLog:", e);
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing running makes the run loop exit after its current pass.
		reset();
	}

}
