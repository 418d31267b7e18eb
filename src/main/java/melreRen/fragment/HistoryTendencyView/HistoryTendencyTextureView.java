/*
 * Draws an interactive chart on a TextureView by compositing two off-screen bitmaps: a base layer
 * painted by the HistoryTendencyView2 renderer and an overlay holding a crosshair highlight.
 * Dragging moves a window of tick indices, pinching changes the tick width, and a long press
 * toggles a crosshair mode. Each change goes through updateDrawer, which hands the window to the
 * renderer, rebuilds the list of visible points and flags a base redraw. drawFrame then uses those
 * flags, and listener calls go out through a Handler. setListeners should run before touch input
 * or drawing, since those paths read displayOptions directly.
 */
package melreRen.fragment.HistoryTendencyView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;

import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.SymbolQuote;
import layout.ScreenAdapter;
import melreRen.base.QuoteRequestQueue;
import app.model.OffsetTable;
import app.model.ToggleState;

import java.util.ArrayList;

/**
 * Implements the surface listener so the bitmaps follow the surface lifecycle, and both gesture
 * listeners so the GestureDetector can report long presses to this same object.
 */
public class HistoryTendencyTextureView extends TextureView implements
		TextureView.SurfaceTextureListener,
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	// dependencies
	private SymbolQuote symbolData;
	private ToggleState symbolExtra;
	private QuoteSeries symbolQuote;
	/**
	 * Width of one tick when the whole data span fits between the margins, set in updateRange;
	 * tickWidth is the current width, kept between one and ten times this value by zoomIn and
	 * zoomOut.
	 */
	private float baseTickWidth = 0;
	private float tickWidth = 0;
	private QuoteRequestQueue quoteBase = null ;
	private OffsetTable symbolSettings;
	public byte drawMode = 0;
	float leftMargin  = 0;
	float topMargin = 0;
	float rightMargin = 0;
	float fontSize = 0;
	// drawers
	private Paint paint = new Paint();
	/**
	 * baseBitmap holds the chart body and overlayBitmap the crosshair highlight; both are sized to
	 * the view in updateSize and recycled when the surface is destroyed.
	 */
	private Bitmap baseBitmap = null;
	private Bitmap overlayBitmap = null;
	private Bitmap spareBitmap = null;
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Dirty flags read by drawFrame. needsBaseRedraw is cleared after each frame, while
	 * needsOverlayRedraw stays set during crosshair mode so the overlay is repainted every frame.
	 */
	public boolean needsBaseRedraw = false;
	public boolean needsOverlayRedraw = false;
	public boolean isDragging = false;
	private boolean isReadyFlag = false;
	// local data
	private int startIndex = 0;
	private int endIndex = 0;
	private int maxIndex = 0;
	// touch vaues
	private int activePointerId = 0;
	private float touchX = 0;
	private float touchY = 0;
	private float lastPinchDistance = 0;
	/**
	 * 0 is drag, 1 is crosshair (set by toggleCrosshair) and 2 is pinch (entered on a second
	 * finger in handleTouch).
	 */
	private int touchMode = 0;
	private Context context = null;
	private HistoryTendencyView2 renderer = null;
	private TendencyMarks tendencyData = new TendencyMarks();
	/**
	 * Ticks currently on screen, rebuilt by rebuildPoints after each window change; findPointIndex
	 * searches this list by x.
	 */
	private ArrayList<Point> points = new ArrayList<Point>();
	private GestureDetector gestureDetector = new GestureDetector(this);
	private DisplayOptions displayOptions = null;
	private Callback2 callback = null;

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				if (null != callback)
					callback.onRefresh();
				break;
			case 1:
				if (null != callback)
					callback.onInvalidate();
				break;
			case 2:
				if (null != callback)
					callback.onPointSelected(msg.arg1 , HistoryTendencyTextureView.this.isDragging);
				break;
			}
		}
	};

	public HistoryTendencyTextureView(Context context, HistoryTendencyView2 view, QuoteRequestQueue q) {
		super(context);
		this.context = context;
		this.renderer = view;
		this.quoteBase = q;
		initView();
	}

	/**
	 * make sure the range is within bound.
	 */
	private void clampRange(){
		// Keeps endIndex and derives startIndex from how many ticks now fit. Only a negative start
		// is corrected: with 50 ticks fitting and endIndex 30, start would be -19, so the window
		// becomes 0..49, or 0..40 if the data ends at 40.
		if(null == tendencyData)
			return;
		int tickCnt = getTickCnt() ;
		int lastIndex = this.tendencyData.getEndIndex();
		this.startIndex = this.endIndex - tickCnt + 1;
		if (this.startIndex < 0) {
			this.startIndex = 0;
			this.endIndex  = this.startIndex + tickCnt - 1;
			if(this.endIndex  > lastIndex) {
				this.endIndex  = lastIndex;
			}
		}
	}

	/**
	 * Maps the renderer's points into the window. index is the position in the renderer's full
	 * list, counted even for skipped entries, and tickIndex is the point's style value, which is
	 * compared against the window bounds.
	 */
	private void rebuildPoints() {
		points.clear();
		if (renderer == null)
			return;

		ArrayList<PriceStats> _points = renderer.getPoints();
		if (_points.isEmpty())
			return;

		int index = 0;
		for (PriceStats p : _points) {
			if (p.style >= startIndex && p.style <= endIndex) {
				Point rp = new Point(index, p.style, renderer.indexToX(p.style));
				points.add(rp);
			}
			index ++;
		}
	}

	/**
	 * Straight-line distance between the first two pointers, or 0 with fewer than two, which keeps
	 * pinch checks below their 10 pixel threshold.
	 */
	private float pointerDistance(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return 0;
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Ticks that fit in the drawable width, truncated: width 1000 with margins 10 and 5 and
	 * tickWidth 9.85 gives 985 / 9.85 = 100.
	 */
	private int getTickCnt() {
		return (int)((viewWidth - leftMargin - rightMargin) / tickWidth);
	}

	private void renderBase() {
		// Skipped once onSurfaceTextureDestroyed has recycled the bitmap.
		if (baseBitmap.isRecycled())
			return;
		baseBitmap.eraseColor(Color.rgb(0x05, 0x11, 0x1A));
		Canvas canvas = new Canvas(baseBitmap);
		// Layers draw in this order, so later calls paint over earlier ones; the filled area waits
		// until the options report ready.
		renderer.drawLoading(canvas);
		renderer.drawAxes(canvas);
		if (displayOptions.isReady()) {
			renderer.drawArea(canvas);
		}
		renderer.drawExtremes(canvas);
		renderer.drawVolume(canvas) ;
		renderer.drawMarks(canvas);

		// Posted rather than called, so the listener runs outside the synchronized drawFrame.
		postMessageWhat(1, 0);
	}

	private void renderOverlay() {
		// Cleared to fully transparent so only the highlight covers the base layer when the two
		// are composited.
		overlayBitmap.eraseColor(0);
		
		Canvas canvas = new Canvas(overlayBitmap) ;
		// Nothing is drawn when the touch lies exactly on a boundary between ticks or when no
		// ticks are visible.
		int pos = this.findPointIndex(this.touchX) ;
		if ( pos < 0) return ;
		if (points.isEmpty())
			return;

		renderer.drawHighlight(canvas,
				points.get(pos).index,
				points.get(pos).tickIndex,
				points.get(pos).x) ;

		postMessageWhat(2, points.get(pos).tickIndex);
	}

	/**
	 * Each point owns the span from half a tick left of its own x to half a tick left of the next
	 * point's x, and the first and last points also take everything beyond. With x at 10, 20 and
	 * 30 and tickWidth 10, x 12 gives 0, 18 gives 1 and 27 gives 2, while x exactly 15 or 25 falls
	 * through and returns -1.
	 */
	private int findPointIndex(float x){
		int index = -1;
		if (points.size() == 0) return -1;
		float _halfWidth = tickWidth / 2.0f;
		if (points.size() > 1) {
			// check leftmost point.
			if (x < (points.get(1).x - _halfWidth))
				return 0;
			// check rightmost point.
			if (x > (points.get(points.size() - 1).x - _halfWidth))
				return points.size() - 1;

			for(int i=1; i<points.size()-1; i++){
				// check others.
				float lx = points.get(i).x - _halfWidth ;
				float rx = points.get(i + 1).x - _halfWidth ;
				if(x > lx && x < rx){
					return i;
				}
			}
		} else {
			index = 0;
		}
		
		return index;
	}

	private void initView() {
		this.setSurfaceTextureListener(this) ;
		this.setFocusable(true);
        // The detector was built with this object as its gesture listener; the double tap listener
        // has to be attached separately.
        this.gestureDetector.setOnDoubleTapListener(this);
	}

	private void handleTouch(MotionEvent event) {
		final int action = event.getAction();

		// Without pinch the window never moves by touch; only crosshair tracking changes state.
		if (!displayOptions.isPinchEnabled()) {
			switch(action & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_UP:
				this.activePointerId = -1 ;
				return ;
			case MotionEvent.ACTION_MOVE:
				int pointerIndex = event.findPointerIndex(this.activePointerId);
				if (pointerIndex > -1) {
					final float x =  event.getX(pointerIndex);
					final float y = event.getY(pointerIndex) ;
					// In drag mode the position is recorded, but the window does not move.
					if (this.touchMode == 0) {
						this.isDragging = false ;
						this.touchX  = x;
						this.touchY  = y;
						return;
					}
					if (this.touchMode == 1 ) {
						this.touchX = x;
						this.touchY = y;
						// break leaves the switch so the tail sets needsOverlayRedraw and
						// isDragging, which repaints the crosshair at the new x.
						break;
					}
				} else {
					Log.e("RDLog", "TaView MotionEvent.ACTION_MOVE there is no data available for that pointer identifier");
				}
				return;
			case MotionEvent.ACTION_DOWN:
				final float x = event.getX();
				final float y = event.getY();
				this.activePointerId = event.getPointerId(0) ;
				this.touchX  = x;
				this.touchY  = y;
				this.isDragging = false;
				this.needsOverlayRedraw = false;
				if (this.touchMode == 1) {
					break ;
				}
				return;
			// Masked action 6 is Android's ACTION_POINTER_UP. If the followed finger lifts,
			// tracking passes to the other of the first two pointers.
			case 6:
				final int pointerIndex6 =  (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex6);
				if (pointerId == this.activePointerId) {
					final int npi = pointerIndex6 == 0 ? 1 : 0 ;
					this.touchX  = event.getX(npi);
					this.touchY  = event.getY(npi);
					this.activePointerId = event.getPointerId(npi) ;
				}
				return ;
			case MotionEvent.ACTION_CANCEL:
				this.activePointerId = -1 ;
				return ;
			default :
				return;
			}
		} else {
			switch(action & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_UP:
				this.activePointerId = -1 ;
				if (this.touchMode == 2){
					this.touchMode = 0 ;
				}
				return ;
			case MotionEvent.ACTION_MOVE:
				int pointerIndex = event.findPointerIndex(this.activePointerId);
				if (pointerIndex > -1) {
					final float x = event.getX(pointerIndex);
					final float y = event.getY(pointerIndex);
					if (this.touchMode == 2 ) {
						final float newPinchDistance = this.pointerDistance(event);
						// Moves that leave the fingers 10 pixels apart or less are ignored. Each
						// event zooms by a fixed tenth of the base width, whatever the size of the
						// change, and the distance is stored for the next ratio.
						if (newPinchDistance > 10) {
							final float f = newPinchDistance / this.lastPinchDistance;
							if (f > 1.0 ) {
								this.zoomIn(0.1f);
							} else if (f < 1.0 ) {
								this.zoomOut(0.1f);
							}
						}
						this.lastPinchDistance = newPinchDistance ;
						this.isDragging = false;
						// Message 0 asks the listener to refresh after the zoom.
						this.handler.sendEmptyMessage(0);
						return ;
					}
					if (this.touchMode == 0) {
						// A 2 pixel dead zone filters jitter. Dragging left advances the window to
						// later ticks through shiftRight, and dragging right moves it back.
						if (x < this.touchX - 2) {
							this.shiftRight(this.touchX - x) ;
						} else if (x > (this.touchX + 2)) {
							this.shiftLeft(x - this.touchX) ;
						}
						this.isDragging = false ;
						this.touchX  = x;
						this.touchY  = y;
						return ;
					}
					if (this.touchMode == 1 ) {
						this.touchX = x;
						this.touchY = y;
						break ;
					}
				} else {
					Log.e("ystock", "TaView MotionEvent.ACTION_MOVE there is no data available for that pointer identifier");
				}
				return;
			// Masked action 5 is ACTION_POINTER_DOWN. Pinch mode starts only with exactly two
			// fingers more than 10 pixels apart, and lastPinchDistance seeds the first ratio in
			// ACTION_MOVE.
			case 5:
				if (event.getPointerCount() == 2){
					this.lastPinchDistance = this.pointerDistance(event);
					if (this.lastPinchDistance > 10){
						this.touchMode = 2 ;
					}
				}
				return;
			case MotionEvent.ACTION_DOWN:
				final float x = event.getX();
				final float y = event.getY();
				this.activePointerId = event.getPointerId(0) ;
				this.touchX  = x;
				this.touchY  = y;
				this.isDragging = false;
				this.needsOverlayRedraw = false;
				if (this.touchMode == 1){
					break ;
				}
				return;
			case 6:
				final int pointerIndex6 =  (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex6);
				if (pointerId == this.activePointerId) {
					final int newPointerIndex = pointerIndex6 == 0 ? 1 : 0 ;
					this.touchX  = event.getX(newPointerIndex);
					this.touchY  = event.getY(newPointerIndex);
					this.activePointerId = event.getPointerId(newPointerIndex) ;
				}
				// getPointerCount still includes the finger being lifted, so 2 means one finger
				// remains. The mode stays 2 until ACTION_UP resets it to 0, and moves in between
				// zoom nothing because the distance reads 0.
				if(event.getPointerCount() == 2){
					this.touchMode = 2 ;
				}
				return ;
			case MotionEvent.ACTION_CANCEL:
				this.activePointerId = -1 ;
				return ;
			default :
				return ;
			}
		}
		// Reached only through a break, which happens in crosshair mode on down or move.
		this.needsOverlayRedraw = true ;
		this.isDragging = true ;
	}

	/**
	 * Moves the window toward earlier ticks by whole ticks, at least one per call: shiftX 25 with
	 * tickWidth 10 moves 2. It stops at index 0, so the window keeps its length. It runs under the
	 * view's lock, which drawFrame also holds, so a frame never sees half-updated indices.
	 */
	private void shiftLeft(float shiftX) {
		if (this.startIndex == 0) {
			return;
		}
		synchronized(this){
			int offset = (int)(shiftX/this.tickWidth) ;
			if (offset <= 0)
				offset = 1;
			for(int i=0; i<offset; ++i){
				--this.startIndex;
				--this.endIndex;
				if (this.startIndex == 0)
					break;
			}
			updateDrawer(false);
		}
	}

	/**
	 * Mirror of shiftLeft toward later ticks, stopping when endIndex reaches maxIndex.
	 */
	private void shiftRight(float shiftX) {
		if (this.endIndex == this.maxIndex)
			return;
		synchronized(this){
			int offset = (int)(shiftX/this.tickWidth) ;
			if (offset <= 0)
				offset = 1;
			for(int i=0; i<offset; i++){
				++this.startIndex;
				++this.endIndex;
				if (this.endIndex == maxIndex)
					break;
			}
			updateDrawer(false);
		}
	}

	/**
	 * Widens ticks by rate times the base width, capped at ten times the base: base 4 and rate 0.1
	 * take 4 to 4.4. Fewer ticks then fit, so clampRange pulls startIndex toward endIndex.
	 */
	private void zoomIn(float rate) {
		synchronized(this){
			this.tickWidth =  this.tickWidth + this.baseTickWidth * rate ;
			if(this.tickWidth > this.baseTickWidth * 10 ){
				this.tickWidth = this.baseTickWidth * 10 ;
			}
			clampRange();
			updateDrawer(false) ;
		}
	}

	/**
	 * Narrows ticks with a floor of the base width, where the whole data span fits again;
	 * clampRange then widens the window leftward from endIndex.
	 */
	private void zoomOut(float rate) {
		synchronized(this){
			this.tickWidth = this.tickWidth - this.baseTickWidth * rate ;
			if(this.tickWidth < this.baseTickWidth * 1){
				this.tickWidth = this.baseTickWidth * 1 ;
			}
			clampRange();
			updateDrawer(false);
		}
	}

	private void postMessageWhat(int what, int arg1) {
		Message msg = new Message();
		msg.what = what;
		// Only the point selection message carries an argument.
		if(what == 2){
			msg.arg1 = arg1 ;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Switches between drag and crosshair modes and always redraws the base. Leaving crosshair
	 * mode drops the overlay and sends message 0. callback is used directly here, so setListeners
	 * must have run.
	 */
	public void toggleCrosshair() {
		needsBaseRedraw = true;
		if (touchMode == 0){
			touchMode = 1 ;
			needsOverlayRedraw = true;
			isDragging = true;
		} else {
			touchMode = 0 ;
			needsOverlayRedraw = false;
			isDragging = false ;
			handler.sendEmptyMessage(0);
		}
		callback.onCrosshairChanged(isDragging) ;
	}

	public void updateRange() {
		if(this.displayOptions == null)
			return;
		if(null == this.tendencyData)
			return;
		if (viewWidth == 0)
			return;

		// Width that fits every tick of the data: width 1000, margins totalling 15 and ticks
		// 0..196 give 985 / 197 = 5.
		baseTickWidth = (viewWidth - leftMargin - rightMargin) / (this.tendencyData.getEndIndex() - this.tendencyData.getStartIndex() + 1 );

		// Without pinch the window is always the whole data. With pinch it is set only the first
		// time, when both indices are still 0, and ends at the last tick; later calls keep the
		// user's window.
		if(!displayOptions.isPinchEnabled()){
			this.tickWidth  = baseTickWidth ;
			this.endIndex = this.tendencyData.getEndIndex() ;
			this.startIndex = this.tendencyData.getStartIndex() ;
		} else {
			if(this.endIndex == 0 && this.startIndex == 0){
				this.tickWidth = baseTickWidth ;
				int tickCount  = getTickCnt() ;
				this.endIndex  = this.tendencyData.getEndIndex() ;
				this.startIndex  = this.endIndex - (tickCount - 1 ) ;
			}
		}
		// Updated on every call so shiftRight stops at the current last tick after new data
		// arrives.
		this.maxIndex = this.tendencyData.getEndIndex() ;
	}

	public boolean refreshIfReady() {
		// Returns false before updateSize has created both bitmaps.
		if (this.baseBitmap != null && this.overlayBitmap != null) {
			this.drawFrame(false, null) ;
			return true ;
		}
		return false;
	}

	/**
	 * The drawer is updated before the range and again after it. The range is set when the drawer
	 * runs, and updateRange can change it, so the order matters.
	 */
	public void refreshData() {
		// Held under the lock so touch shifts cannot interleave between the two updates. A visible
		// crosshair is flagged for repaint because the point list was rebuilt.
		synchronized(this){
			if(displayOptions == null)
				return;

			this.updateDrawer(true);
			this.updateRange();
			this.updateDrawer(true);
			if(this.isDragging){
				this.needsOverlayRedraw = true ;
			}

		}
	}

	/**
	 * With toMemory the frame goes into the given bitmap over black without touching the surface.
	 * Otherwise nothing happens unless a flag is set, or when lockCanvas returns null because the
	 * surface is unavailable.
	 */
	public void drawFrame(boolean toMemory, Bitmap bitmap) {
		synchronized (this) {
			Canvas canvas = null ;
			if (toMemory) {
				canvas = new Canvas();
				canvas.setBitmap(bitmap);
				canvas.drawColor(Color.BLACK);
			} else {
				if (this.needsBaseRedraw || this.needsOverlayRedraw) {
					canvas = lockCanvas(null);
					if (canvas == null)
						return;
					canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				} else {
					return;
				}
			}
			// The base layer is always composited, but the overlay only while its flag is set, and
			// only needsBaseRedraw is cleared at the end.
			if (this.needsBaseRedraw) {
				this.renderBase() ;
			}
			if (this.needsOverlayRedraw) {
				this.renderOverlay() ;
			}
			paint.reset();
			paint.setColor(Color.BLACK);
			canvas.drawBitmap(this.baseBitmap,0,0,paint);

			if (this.needsOverlayRedraw) {
				canvas.drawBitmap(this.overlayBitmap,0,0,paint) ;
			}
			if (!toMemory)
				unlockCanvasAndPost(canvas);
			this.needsBaseRedraw = false ;
		}
	}

	/**
	 * Runs the setup only when the size changed, so repeated calls are cheap.
	 * onSurfaceTextureDestroyed sets the stored size to 0, so the next call creates fresh bitmaps.
	 */
	public void updateSize() {

		int width = getWidth();
		int height = getHeight();
		if (viewWidth != width || viewHeight != height) {
			viewWidth = width;
			viewHeight = height;
			baseBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			overlayBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
					Bitmap.Config.ARGB_8888);

			// If no adapter is available, the bitmaps exist but the margins and the renderer size
			// keep their old values.
			ScreenAdapter adapter = ScreenAdapter.getInstance((Activity)context);
			if (null == adapter)
				return;

			// 18 is used when options are not yet set, and the value is scaled like the margins.
			double fontSize = (double)(null == displayOptions ? 18 : this.displayOptions.getDefaultFontSize());
			HistoryTendencyTextureView.this.leftMargin = (float)(adapter.scaleY(0) + 3);
			HistoryTendencyTextureView.this.topMargin = 0;
			HistoryTendencyTextureView.this.rightMargin = (float)(adapter.scaleY(0) + 1);
			HistoryTendencyTextureView.this.fontSize = (float)(adapter.scaleY(fontSize));
			this.renderer.setPadding(this.leftMargin, this.topMargin, this.rightMargin, this.fontSize);
			this.renderer.setSize(this.viewWidth, this.viewHeight);
			// updateRange needs the new viewWidth and margins, so it runs after they are set;
			// updateDrawer then hands the window to the renderer.
			synchronized(this){
				this.updateRange();
				this.updateDrawer(true);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnDoubleTapListener#onDoubleTap(android.view.MotionEvent)
	 */
	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnDoubleTapListener#onDoubleTapEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	};
	
	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning true lets the detector keep following the gesture, which it needs in order to
		// report a long press.
		return true ;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
						   float arg3) {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	@Override
	public void onLongPress(MotionEvent arg0) {
		// Long press toggles the crosshair when the options allow it.
		if(true == this.displayOptions.isLongPressEnabled()) {
			this.toggleCrosshair();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
	 */
	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnDoubleTapListener#onSingleTapConfirmed(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureAvailable(android.graphics.SurfaceTexture, int, int)
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {

		this.updateSize();
	}

	/* (non-Javadoc)
	 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureDestroyed(android.graphics.SurfaceTexture)
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		// Recycling frees the pixel memory now; renderBase checks isRecycled in case a draw runs
		// afterwards.
		if (this.baseBitmap != null && !this.baseBitmap.isRecycled()) {
			this.baseBitmap.recycle();
		}
		if (this.overlayBitmap != null && !this.overlayBitmap.isRecycled()) {
			this.overlayBitmap.recycle();
		}
		this.viewWidth = 0 ;
		this.viewHeight = 0 ;
		System.gc();
		// Returning true lets TextureView release the SurfaceTexture.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureSizeChanged(android.graphics.SurfaceTexture, int, int)
	 */
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
		// updateSize must run first so refreshData works with the new width.
		this.updateSize();
		this.refreshData();
	}

	/* (non-Javadoc)
	 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureUpdated(android.graphics.SurfaceTexture)
	 */
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In crosshair mode the parent is asked not to intercept, so a scrolling container does
		// not take the drag. handleTouch runs before the detector.
		if(this.touchMode == 1 ){
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		handleTouch(event) ;
		gestureDetector.onTouchEvent(event) ;
		return true;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onTrackballEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Same routing as touch events but without the gesture detector, so a trackball cannot
		// trigger a long press.
		if(this.touchMode == 1 ){
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		this.handleTouch(event) ;
		
		return true;
	}

	public void setData(SymbolQuote symbolData, QuoteSeries symbolQuote, ToggleState symbolExtra, OffsetTable symbolSettings, TendencyMarks data) {
		// Stores the data and passes it to the renderer but does not recompute the window;
		// refreshData or updateSize does that.
		this.symbolData = symbolData ;
		this.symbolQuote = symbolQuote ;
		this.symbolExtra = symbolExtra ;
		this.symbolSettings = symbolSettings ;
		this.tendencyData = data ;
		if(this.renderer != null){
			this.renderer.setData(symbolData, symbolQuote, symbolExtra, symbolSettings);
		}

	}

	public void stopDrawing() {
		this.needsBaseRedraw = false ;
		this.needsOverlayRedraw = false ;
		// Pending messages are dropped so no listener call arrives after drawing stops.
		this.handler.removeMessages(0);
		this.handler.removeMessages(1) ;
		this.handler.removeMessages(2);
	};

	public void setListeners(DisplayOptions options, Callback2 callback) {
		this.displayOptions = options;
		this.callback = callback;
	}

	/**
	 * Every window change goes through here: the renderer gets the window, points are rebuilt
	 * against it, and a base redraw is flagged for the next drawFrame.
	 */
	public void updateDrawer(boolean infinite) {
		this.renderer.setDisplayRange(this.tendencyData, this.startIndex, this.endIndex, this.tickWidth, infinite);
		this.rebuildPoints() ;
		this.needsBaseRedraw = true ;
	}

	/**
	 * Listener for the view. onCrosshairChanged is called directly from toggleCrosshair, and the
	 * other three arrive through the handler.
	 */
	public interface Callback2 {
		public void onCrosshairChanged(boolean isDragging);
		
		public void onInvalidate() ;

		public void onRefresh() ;
		
		public void onPointSelected(int index, boolean isDragging);
	}

	/**
	 * Options read during touch handling, drawing and sizing.
	 */
	public interface DisplayOptions {
		boolean isReady();
		boolean isLongPressEnabled();
		boolean isPinchEnabled();
		double getDefaultFontSize() ;
	}

	/**
	 * One visible tick as built by rebuildPoints: its position in the renderer's list, its tick
	 * index and its x on screen.
	 */
	class Point{
		public Point(int index, int tickIndex, float x){
			this.index = index;
			this.tickIndex = tickIndex;
			this.x = x;
		}
		public int index;
		public int tickIndex;
		public float x;
	}
}
