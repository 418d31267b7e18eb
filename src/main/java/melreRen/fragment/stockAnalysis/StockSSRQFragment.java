/*
 * Shows two columns of per-period figures for the current stock symbol; the data arrives
 * asynchronously. onAttach finds a StockSymbolProvider, which is the parent fragment or the host
 * activity. onDataReady takes the provider's symbol, hands its id to NewsService.requestSsrq,
 * switches to errorView and starts a reveal timer. onApiResponse then cancels that timer, shows
 * the content and copies each non-null response field into its label. initViews must run before
 * showContent, onApiResponse, applyTheme and onRequestError, since all of them dereference the
 * looked-up views; onQuoteDisconnected stops both the timer and the request.
 */
package melreRen.fragment.stockAnalysis;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dataset.ApiResponse;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.Timer;
import java.util.TimerTask;

import layout.ScaledScreenAdapter;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.tools.FixScrollView;

/**
 * Acts as its own gesture and touch listener; every gesture callback returns false, so the
 * detector it creates consumes no event.
 */
public class StockSSRQFragment extends MBkUIFragment implements GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * getRowHeight gives the height, in pixels, written into every label's layout params, with 0
	 * meaning the layout's own heights are kept; getSymbol may return null, and onDataReady then
	 * does nothing.
	 */
	public interface StockSymbolProvider{
		int getRowHeight();
		public SymbolObj getSymbol();
	}
	
	private FixScrollView scrollView;
	/**
	 * Starts empty and is set only in onDataReady, once the provider has a symbol.
	 */
	private String symbolId = "";
	
	/**
	 * Left-hand labels; this class gives them no text, only text scaling in applyTheme and a row
	 * height in applyRowHeight.
	 */
	private TextView valueLabel1, valueLabel2, valueLabel3, valueLabel4,
			valueLabel5, valueLabel6, valueLabel7, valueLabel8, valueLabel9,
			valueLabel10, valueLabel11, valueLabel12, valueLabel13,
			valueLabel14, valueLabel15, valueLabel16, valueLabel17;
	/**
	 * codeLabel, nameLabel and firstValue1..12 form the first period's column; periodLabel and
	 * secondValue1..13 form the second, and onApiResponse fills both field by field.
	 */
	private TextView codeLabel, nameLabel, firstValue1Label, firstValue2Label,
			firstValue3Label, firstValue4Label, firstValue5Label, firstValue6Label,
			firstValue7Label, firstValue8Label, firstValue9Label, firstValue10Label,
			firstValue11Label, firstValue12Label,
			periodLabel, secondValue1Label, secondValue2Label, secondValue3Label,
			secondValue4Label, secondValue5Label, secondValue6Label, secondValue7Label,
			secondValue8Label, secondValue9Label, secondValue10Label, secondValue11Label,
			secondValue12Label, secondValue13Label;
	
	private StockSymbolProvider symbolProvider;
	/**
	 * errorView and contentLayout are always shown one at a time, through showContent.
	 */
	private TextView errorView = null;
	private LinearLayout contentLayout = null;
	/**
	 * Holds the single pending reveal timer; it stays the only reference so cancelRefreshTimer can
	 * stop it.
	 */
	private Timer refreshTimer = null;
	
	/**
	 * Passing false shows errorView in place of the content. onDataReady uses that as the waiting
	 * state and onRequestError as the no-data state, so the message visible is whatever text
	 * errorView holds at that moment.
	 */
	private void showContent(boolean isShow){
		if (!isShow){
			errorView.setVisibility(View.VISIBLE);	
			contentLayout.setVisibility(View.GONE);	
		}
		else{
			errorView.setVisibility(View.GONE);	
			contentLayout.setVisibility(View.VISIBLE);	
		}
	}
	
	private void scheduleContentReveal() {
		// Shows the content after 10 seconds even when no data has arrived
		cancelRefreshTimer();
		// Because any older timer was cancelled just before, repeated onDataReady calls leave only
		// the newest 10000 ms timer alive.
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The task fires on the Timer's own thread; once the fragment is detached
				// getActivity() returns null and the reveal is dropped.
				if (getActivity() == null) return;
				// View changes must be made on the UI thread, so showContent is posted there
				// rather than called directly.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showContent(true);
					}
				});
			}
		}, 10000);
	}

	/**
	 * Does nothing when no timer is pending; cancel() discards the scheduled task, and clearing
	 * the field lets the next schedule start fresh.
	 */
	private void cancelRefreshTimer(){
		if (refreshTimer == null) return;
		refreshTimer.cancel();
		refreshTimer = null;
	}
	
	/**
	 * Has no body, so an empty result leaves the view in whatever state it is in.
	 */
	public void onDataEmpty() {
		
	}
	
	/**
	 * Returns early without a provider or a symbol, leaving the view as it is. Otherwise it
	 * records the id, requests the data and keeps errorView up until either onApiResponse or the
	 * timer reveals the content.
	 */
	@Override
	
	protected void onDataReady() {
		if (symbolProvider == null) return;
		if (symbolProvider.getSymbol() == null) return;
		symbolId = symbolProvider.getSymbol().getSymbolId();
		NewsService.requestSsrq(symbolId);
		showContent(false);
		scheduleContentReveal();
	}

	@Override
	protected void onQuoteDisconnected() {
		// Stops the reveal timer and the outstanding NewsService request together; a later
		// onDataReady starts both again.
		cancelRefreshTimer();
		NewsService.cancelSsrq();
	}

	@Override
	public void onApiResponse(ApiResponse response){
		// A reply ends the waiting state, so the timer is dropped and the content is shown before
		// any field is filled.
		cancelRefreshTimer();
		showContent(true);
		// Each field is written only when it is non-null, so a missing field keeps the label's
		// previous text rather than clearing it.
		if (response.firstYq != null) {
			String code;
			// Builds a quarter label from characters 2-4 of the code
			try {
				code = response.firstYq.subSequence(2, 4) + "Q" + response.firstYq.subSequence(4, 5);
			} catch (Exception e) {
				code = "";
			}
			codeLabel.setText(code);
		}
		if (response.srf008 != null) {
			String name = response.srf008;
			nameLabel.setText(name);
		}
		if (response.srf010 != null) {
			firstValue1Label.setText(response.srf010);
		}
		if (response.act009 != null) {
			firstValue2Label.setText(response.act009);
		}
		if (response.act010 != null) {
			firstValue3Label.setText(response.act010);
		}
		if (response.act014 != null) {
			firstValue4Label.setText(response.act014);
		}
		if (response.yld001 != null) {
			firstValue5Label.setText(response.yld001);
		}
		if (response.yld002 != null) {
			firstValue6Label.setText(response.yld002);
		}
		if (response.yld008 != null) {
			firstValue7Label.setText(response.yld008);
		}
		if (response.yld011 != null) {
			firstValue8Label.setText(response.yld011);
		}
		if (response.yld015 != null) {
			firstValue9Label.setText(response.yld015);
		}
		if (response.yld016 != null) {
			firstValue10Label.setText(response.yld016);
		}
		if (response.mkt001 != null) {
			firstValue11Label.setText(response.mkt001);
		}
		if (response.mkt009 != null) {
			firstValue12Label.setText(response.mkt009);
		}
		if (response.secondYq != null) {
			String code;
			try {
				// Uses the same format as the first column: the characters at indexes 2 and 3,
				// then "Q", then the character at index 4, so a value "20241" becomes "24Q1".
				code = response.secondYq.subSequence(2, 4) + "Q" + response.secondYq.subSequence(4, 5);
			} catch (Exception e) {
				code = "";
			}
			periodLabel.setText(code);
		}
		// In the first column srf008 goes to nameLabel, so here the second-column indexes run one
		// ahead: srf010Second fills secondValue2, while srf010 fills firstValue1.
		if (response.srf008Second != null) {
			secondValue1Label.setText(response.srf008Second);
		}
		if (response.srf010Second != null) {
			secondValue2Label.setText(response.srf010Second);
		}
		if (response.act009Second != null) {
			secondValue3Label.setText(response.act009Second);
		}
		if (response.act010Second != null) {
			secondValue4Label.setText(response.act010Second);
		}
		if (response.act014Second != null) {
			secondValue5Label.setText(response.act014Second);
		}
		if (response.yld001Second != null) {
			secondValue6Label.setText(response.yld001Second);
		}
		if (response.yld002Second != null) {
			secondValue7Label.setText(response.yld002Second);
		}
		if (response.yld008Second != null) {
			secondValue8Label.setText(response.yld008Second);
		}
		if (response.yld011Second != null) {
			secondValue9Label.setText(response.yld011Second);
		}
		if (response.yld015Second != null) {
			secondValue10Label.setText(response.yld015Second);
		}
		if (response.yld016Second != null) {
			secondValue11Label.setText(response.yld016Second);
		}
		if (response.mkt001Second != null) {
			secondValue12Label.setText(response.mkt001Second);
		}
		if (response.mkt009Second != null) {
			secondValue13Label.setText(response.mkt009Second);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragmentStockSsrq;
	}

	private GestureDetector gestureDetector = null;
	@Override
	protected void initViews(LayoutInflater inflater, View view) {
       
        // The same detector is handed to FixScrollView and is also fed by onTouch.
        gestureDetector = new GestureDetector(this);
        scrollView = view.findViewById(R.id.ssrqScrollView);
        scrollView.setGestureDetector(gestureDetector);

		valueLabel1 = (TextView) view.findViewById(R.id.ssrqValueLabel1);
		valueLabel2 = (TextView) view.findViewById(R.id.ssrqValueLabel2);
		valueLabel3 = (TextView) view.findViewById(R.id.ssrqValueLabel3);
		valueLabel4 = (TextView) view.findViewById(R.id.ssrqValueLabel4);
		valueLabel5 = (TextView) view.findViewById(R.id.ssrqValueLabel5);
		valueLabel6 = (TextView) view.findViewById(R.id.ssrqValueLabel6);
		valueLabel7 = (TextView) view.findViewById(R.id.ssrqValueLabel7);
		valueLabel8 = (TextView) view.findViewById(R.id.ssrqValueLabel8);
		valueLabel9 = (TextView) view.findViewById(R.id.ssrqValueLabel9);
		valueLabel10 = (TextView) view.findViewById(R.id.ssrqValueLabel10);
		valueLabel11 = (TextView) view.findViewById(R.id.ssrqValueLabel11);
		valueLabel12 = (TextView) view.findViewById(R.id.ssrqValueLabel12);
		valueLabel13 = (TextView) view.findViewById(R.id.ssrqValueLabel13);
		valueLabel14 = (TextView) view.findViewById(R.id.ssrqValueLabel14);
		valueLabel15 = (TextView) view.findViewById(R.id.ssrqValueLabel15);
		valueLabel16 = (TextView) view.findViewById(R.id.ssrqValueLabel16);
		valueLabel17 = (TextView) view.findViewById(R.id.ssrqValueLabel17);

		codeLabel = (TextView) view.findViewById(R.id.ssrqCode);
		nameLabel = (TextView) view.findViewById(R.id.ssrqName);
		firstValue1Label = (TextView) view.findViewById(R.id.ssrqFirstValue1);
		firstValue2Label = (TextView) view.findViewById(R.id.ssrqFirstValue2);
		firstValue3Label = (TextView) view.findViewById(R.id.ssrqFirstValue3);
		firstValue4Label = (TextView) view.findViewById(R.id.ssrqFirstValue4);
		firstValue5Label = (TextView) view.findViewById(R.id.ssrqFirstValue5);
		firstValue6Label = (TextView) view.findViewById(R.id.ssrqFirstValue6);
		firstValue7Label = (TextView) view.findViewById(R.id.ssrqFirstValue7);
		firstValue8Label = (TextView) view.findViewById(R.id.ssrqFirstValue8);
		firstValue9Label = (TextView) view.findViewById(R.id.ssrqFirstValue9);
		firstValue10Label = (TextView) view.findViewById(R.id.ssrqFirstValue10);
		firstValue11Label = (TextView) view.findViewById(R.id.ssrqFirstValue11);
		firstValue12Label = (TextView) view.findViewById(R.id.ssrqFirstValue12);

		periodLabel = (TextView) view.findViewById(R.id.ssrqPeriod);
		secondValue1Label = (TextView) view.findViewById(R.id.ssrqSecondValue1);
		secondValue2Label = (TextView) view.findViewById(R.id.ssrqSecondValue2);
		secondValue3Label = (TextView) view.findViewById(R.id.ssrqSecondValue3);
		secondValue4Label = (TextView) view.findViewById(R.id.ssrqSecondValue4);
		secondValue5Label = (TextView) view.findViewById(R.id.ssrqSecondValue5);
		secondValue6Label = (TextView) view.findViewById(R.id.ssrqSecondValue6);
		secondValue7Label = (TextView) view.findViewById(R.id.ssrqSecondValue7);
		secondValue8Label = (TextView) view.findViewById(R.id.ssrqSecondValue8);
		secondValue9Label = (TextView) view.findViewById(R.id.ssrqSecondValue9);
		secondValue10Label = (TextView) view.findViewById(R.id.ssrqSecondValue10);
		secondValue11Label = (TextView) view.findViewById(R.id.ssrqSecondValue11);
		secondValue12Label = (TextView) view.findViewById(R.id.ssrqSecondValue12);
		secondValue13Label = (TextView) view.findViewById(R.id.ssrqSecondValue13);
		
		// Both views must be found here, because showContent dereferences them without a null
		// check.
		errorView = (TextView) view.findViewById(R.id.ssrqError);
		contentLayout = (LinearLayout) view.findViewById(R.id.ssrqContent);
	}

	@Override
	protected void initChildFragments(FragmentManager childFragmentManager, View root) {

	}

	@Override
	protected void setupListeners(View view) {
       
	}


	@Override
	protected void applyTheme(View view, ScreenAdapter themeHelper) {
		// Scaling comes from ScaledScreenAdapter.getScaledInstance for the current activity, not
		// from the themeHelper argument.
		ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
		// Row heights are applied only when a provider is attached, because applyRowHeight
		// dereferences symbolProvider directly.
		if(symbolProvider!=null){
			applyRowHeight();
		}
		screenAdapter.adaptTextView(valueLabel1);
		screenAdapter.adaptTextView(valueLabel2);
		screenAdapter.adaptTextView(valueLabel3);
		screenAdapter.adaptTextView(valueLabel4);
		screenAdapter.adaptTextView(valueLabel5);
		screenAdapter.adaptTextView(valueLabel6);
		screenAdapter.adaptTextView(valueLabel7);
		screenAdapter.adaptTextView(valueLabel8);
		screenAdapter.adaptTextView(valueLabel9);
		screenAdapter.adaptTextView(valueLabel10);
		screenAdapter.adaptTextView(valueLabel11);
		screenAdapter.adaptTextView(valueLabel12);
		screenAdapter.adaptTextView(valueLabel13);
		screenAdapter.adaptTextView(valueLabel14);
		screenAdapter.adaptTextView(valueLabel15);
		screenAdapter.adaptTextView(valueLabel16);
		screenAdapter.adaptTextView(valueLabel17);

		screenAdapter.adaptTextView(codeLabel);
		screenAdapter.adaptTextView(nameLabel);
		screenAdapter.adaptTextView(firstValue1Label);
		screenAdapter.adaptTextView(firstValue2Label);
		screenAdapter.adaptTextView(firstValue3Label);
		screenAdapter.adaptTextView(firstValue4Label);
		screenAdapter.adaptTextView(firstValue5Label);
		screenAdapter.adaptTextView(firstValue6Label);
		screenAdapter.adaptTextView(firstValue7Label);
		screenAdapter.adaptTextView(firstValue8Label);
		screenAdapter.adaptTextView(firstValue9Label);
		screenAdapter.adaptTextView(firstValue10Label);
		screenAdapter.adaptTextView(firstValue11Label);
		screenAdapter.adaptTextView(firstValue12Label);

		screenAdapter.adaptTextView(periodLabel);
		screenAdapter.adaptTextView(secondValue1Label);
		screenAdapter.adaptTextView(secondValue2Label);
		screenAdapter.adaptTextView(secondValue3Label);
		screenAdapter.adaptTextView(secondValue4Label);
		screenAdapter.adaptTextView(secondValue5Label);
		screenAdapter.adaptTextView(secondValue6Label);
		screenAdapter.adaptTextView(secondValue7Label);
		screenAdapter.adaptTextView(secondValue8Label);
		screenAdapter.adaptTextView(secondValue9Label);
		screenAdapter.adaptTextView(secondValue10Label);
		screenAdapter.adaptTextView(secondValue11Label);
		screenAdapter.adaptTextView(secondValue12Label);
		screenAdapter.adaptTextView(secondValue13Label);

		// ssrqView1..16 have no fields; they are looked up by id from the passed view and adapted
		// each time this runs.
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView1));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView2));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView3));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView4));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView5));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView6));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView7));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView8));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView9));

		screenAdapter.adaptView(view.findViewById(R.id.ssrqView10));
  		screenAdapter.adaptView(view.findViewById(R.id.ssrqView11));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView12));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView13));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView14));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView15));
		screenAdapter.adaptView(view.findViewById(R.id.ssrqView16));
	}
	

	/**
	 * Gives one height to every label, so the left-hand labels and both value columns line up row
	 * by row. A height of 0 returns early and keeps the layout's heights. The method needs a
	 * non-null symbolProvider and the views found by initViews.
	 */
	public void applyRowHeight(){
		int rowHeight = symbolProvider.getRowHeight();
		if (rowHeight == 0) return;
		valueLabel1.getLayoutParams().height = rowHeight;
		valueLabel2.getLayoutParams().height = rowHeight;
		valueLabel3.getLayoutParams().height = rowHeight;
		valueLabel4.getLayoutParams().height = rowHeight;
		valueLabel5.getLayoutParams().height = rowHeight;
		valueLabel6.getLayoutParams().height = rowHeight;
		valueLabel7.getLayoutParams().height = rowHeight;
		valueLabel8.getLayoutParams().height = rowHeight;
		valueLabel9.getLayoutParams().height = rowHeight;
		valueLabel10.getLayoutParams().height = rowHeight;
		valueLabel11.getLayoutParams().height = rowHeight;
		valueLabel12.getLayoutParams().height = rowHeight;
		valueLabel13.getLayoutParams().height = rowHeight;
		valueLabel14.getLayoutParams().height = rowHeight;
		valueLabel15.getLayoutParams().height = rowHeight;
		valueLabel16.getLayoutParams().height = rowHeight;
		valueLabel17.getLayoutParams().height = rowHeight;

		codeLabel.getLayoutParams().height = rowHeight;
		nameLabel.getLayoutParams().height = rowHeight;
		firstValue1Label.getLayoutParams().height = rowHeight;
		firstValue2Label.getLayoutParams().height = rowHeight;
		firstValue3Label.getLayoutParams().height = rowHeight;
		firstValue4Label.getLayoutParams().height = rowHeight;
		firstValue5Label.getLayoutParams().height = rowHeight;
		firstValue6Label.getLayoutParams().height = rowHeight;
		firstValue7Label.getLayoutParams().height = rowHeight;
		firstValue8Label.getLayoutParams().height = rowHeight;
		firstValue9Label.getLayoutParams().height = rowHeight;
		firstValue10Label.getLayoutParams().height = rowHeight;
		firstValue11Label.getLayoutParams().height = rowHeight;
		firstValue12Label.getLayoutParams().height = rowHeight;

		periodLabel.getLayoutParams().height = rowHeight;
		secondValue1Label.getLayoutParams().height = rowHeight;
		secondValue2Label.getLayoutParams().height = rowHeight;
		secondValue3Label.getLayoutParams().height = rowHeight;
		secondValue4Label.getLayoutParams().height = rowHeight;
		secondValue5Label.getLayoutParams().height = rowHeight;
		secondValue6Label.getLayoutParams().height = rowHeight;
		secondValue7Label.getLayoutParams().height = rowHeight;
		secondValue8Label.getLayoutParams().height = rowHeight;
		secondValue9Label.getLayoutParams().height = rowHeight;
		secondValue10Label.getLayoutParams().height = rowHeight;
		secondValue11Label.getLayoutParams().height = rowHeight;
		secondValue12Label.getLayoutParams().height = rowHeight;
		secondValue13Label.getLayoutParams().height = rowHeight;

	}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		
		// The parent fragment is checked first and the context second, so when both implement the
		// interface the host activity wins.
		Fragment parent = getParentFragment();
		if (parent instanceof StockSymbolProvider){
			symbolProvider = (StockSymbolProvider) parent;
		}
		
		if (context instanceof StockSymbolProvider){
			symbolProvider = (StockSymbolProvider) context;
		}
		
	}
	@Override
	public void onDetach(){
		super.onDetach();
		// With the provider cleared, onDataReady and applyTheme skip all provider work until the
		// next attach.
		symbolProvider = null;
	}


	/**
	 * All gesture callbacks decline the event, so GestureDetector.onTouchEvent reports nothing as
	 * handled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
				
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// Returns whatever the detector reports; since every callback returns false, touches pass
		// on to other handlers.
		return gestureDetector.onTouchEvent(event);
	}


	public void onRequestError() {
		// Logs the failure, puts the no-data message into errorView and shows it in place of the
		// content.
		DebugLog.error("RDLOG", "[StockSSRQFragment][onRequestStockAnalysisSSRQError]");
		errorView.setText("查無資料！");
		showContent(false);
	}


}
