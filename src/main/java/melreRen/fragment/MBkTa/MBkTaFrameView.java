/*
 * Shows one ta panel: a spinner of ta entries, a title text, an optional action button and an
 * MBkTaView. newInstance packs a view index, key recorder, parameter provider and listener into
 * the arguments, and initViews reads them back before calling loadTaList. loadTaList asks the
 * parameter provider for this view index's list, fills the spinner, binds the selected entry to
 * the view and sizes the scroll area against the action button. Spinner picks go through selectTa,
 * which rebinds the view and tells the listener; button clicks go straight to the listener. The
 * view's observers are registered in onResume and unregistered in onPause and onDestroy.
 */
package melreRen.fragment.MBkTa;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.QuoteSeries;

import app.chart.ChartState;
import app.market.QuoteManager;
import com.midero.wellaBex.R;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;
import melreRen.ui.component.CustomTitleSpinner;
import melreRen.ui.component.SpinnerItem;

public class MBkTaFrameView extends MBkUIFragment
	implements MBkTaView.MBkTaViewListener
{	
		// CLICK EVENT LISTENERS
	interface OnMBkTaFrameParameter	extends Parcelable
	{
			// instances are never rebuilt from a parcel
		Parcelable.Creator<OnMBkTaFrameListener> CREATOR = new Parcelable.Creator<OnMBkTaFrameListener>() {
			@Override
			public OnMBkTaFrameListener createFromParcel(Parcel parcel) {
				return null;
			}

			@Override
			public OnMBkTaFrameListener[] newArray(int size) {
				return new OnMBkTaFrameListener[size];
			}
		};

			// INFO
		boolean 	isTaAvailable(int iTaEnum);
		/**
		 * isTaAvailable and getTaTitle answer the view's isDisplayEnabled and getDisplayText
		 * calls; isActionEnabled decides whether the action button shows; getTaList supplies the
		 * spinner list, selected position and text-size flag for a view index.
		 */
		String		getTaTitle(int iTaEnum);
			// ACTION
		boolean		isActionEnabled(int iViewIdx); 
			// PARAMETER
		MBkTaContainer.MBkTaList	getTaList(int iViewIdx);
	}
	/**
	 * onTaSelected is called from selectTa with this frame's view index and the spinner position,
	 * and its return value is ignored; onTaClick is called from the action button with the view
	 * index.
	 */
	interface OnMBkTaFrameListener extends Parcelable
	{
			// instances are never rebuilt from a parcel
		Parcelable.Creator<OnMBkTaFrameListener> CREATOR = new Parcelable.Creator<OnMBkTaFrameListener>() {
			@Override
			public OnMBkTaFrameListener createFromParcel(Parcel parcel) {
				return null;
			}

			@Override
			public OnMBkTaFrameListener[] newArray(int size) {
				return new OnMBkTaFrameListener[size];
			}
		};

			// CALL BACK
		boolean onTaSelected(int iViewIdx, int iViewTaIdx);
			// BUTTON CLICK EVENT LISTENER
		void 	 onTaClick(int iViewIdx);
	}
	
	
		// UI
	private		ConstraintLayout		rootLayout		= null;				// root layout
	private		LinearLayout			containerLayout	= null;				// container layout
	private		CustomTitleSpinner  	titleSpinner	= null;				// ta selection spinner
	private 	HorizontalScrollView	scrollView		= null;
	private 	TextView				titleView		= null;				// ta drawing display name
	private 	ImageButton				actionButton	= null;				// action 
	private		MBkTaView				taView			= null;				// ta view
	
		// DATA
	private 	ArrayList<Integer>				taIndexes		= null;			// ta indexes of spinner (each represents a ta enum value)
	/**
	 * A position in taIndexes, not a ta enum value; a negative value from the list makes
	 * loadTaList select position 0 when the list is not empty.
	 */
	private		int								selectedIdx		= 0;			// current selected ta index
	/**
	 * Stays -1 until initViews reads the argument; index 0 also turns on the view's time line bar.
	 */
	private		int								viewIdx			= -1;			// ta frame view index
	private		MBkTaSettingDataKeyRecorder		keyRecorder		= null;			// ta key recorder
	/**
	 * Copied from the list's m_bFixTextSize on each load and passed to taView.setChartFixTextSize.
	 */
	private		boolean							fixTextSize		= false;
	
	/**
	 * Both callbacks come from the arguments and may be null; with no parameter provider,
	 * loadTaList does nothing, isDisplayEnabled gives false and getDisplayText gives "".
	 */
	private		OnMBkTaFrameListener			frameListener	    = null;
	private		OnMBkTaFrameParameter			frameParameter	    = null;
	
		// ADVANCED
	private		boolean							spinnerTitleMode = false;
	
	/**
	 * Paints the scroll area, title and action button with IndicatorConfig.backgroundColor; the
	 * view fields are used without null checks.
	 */
	@Override
	protected void applyTheme(View rootView, ScreenAdapter adapter) 
	{
		ScaledScreenAdapter.getScaledInstance(getContext());
		scrollView.setBackgroundColor(IndicatorConfig.backgroundColor);
		titleView.setBackgroundColor(IndicatorConfig.backgroundColor);
		actionButton.setBackgroundColor(IndicatorConfig.backgroundColor);
	}
	
	@Override
	protected void initChildFragments(FragmentManager childFragmentManager, View rootView) 
	{
	}
	
	/**
	 * getArguments() is used without a null check, so the fragment has to be built through
	 * newInstance; the view lookups must come before loadTaList(true), which uses every one of
	 * them.
	 */
	@Override
	protected void initViews(LayoutInflater inflater, View rootView)
	{
			// Obtain Arguments
		this.viewIdx 	 	 =	   	  getArguments().getInt("ARG_TA_VIEW_IDX");
		this.keyRecorder	 =	(MBkTaSettingDataKeyRecorder) getArguments().getParcelable("ARG_TA_KEY_RECORDER");
		this.frameParameter  =  (OnMBkTaFrameParameter) getArguments().getParcelable("ARG_TA_KEY_PARAMETER");
		this.frameListener   =   (OnMBkTaFrameListener) getArguments().getParcelable("ARG_TA_KEY_LISTENER");

			// UI
		this.rootLayout		 =	    	    (ConstraintLayout) rootView.findViewById(R.id.ta_frame_root);
		this.containerLayout =	 	   			(LinearLayout) rootView.findViewById(R.id.ta_frame_container);
		this.titleSpinner	 =	 (CustomTitleSpinner) rootView.findViewById(R.id.ta_title_spinner);				
		this.titleView		 =				 		(TextView) rootView.findViewById(R.id.ta_title_text);
		this.taView 	     = 	  		   	   (MBkTaView) rootView.findViewById(R.id.ta_view);
		this.actionButton	 =	  	  		   (ImageButton) rootView.findViewById(R.id.ta_action_button);
		this.scrollView		 =  (HorizontalScrollView) rootView.findViewById(R.id.ta_scroll_view);
		
			// UI Setup
		this.loadTaList(true); 
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.ta_frame_view;
	}
	
	@Override
	protected void setupListeners(View rootView) {
		actionButton.setOnClickListener(this.actionClickListener);
	}
	
	@Override
	protected void onDataReady() {
	}
	
	protected void onLoggedIn() {
	}
	
	/**
	 * The four argument keys here must match the keys read back in initViews.
	 */
	public static MBkTaFrameView newInstance(int iViewIdx, MBkTaSettingDataKeyRecorder keyRecorder, 
																 OnMBkTaFrameListener frameListener,
																 OnMBkTaFrameParameter frameParameter)
	{
		MBkTaFrameView fragment = new MBkTaFrameView();		
		Bundle args = new Bundle();
			// Arguments
		args.putInt	      ("ARG_TA_VIEW_IDX", 	  iViewIdx);
		args.putParcelable("ARG_TA_KEY_RECORDER",  keyRecorder);
		args.putParcelable("ARG_TA_KEY_PARAMETER", frameParameter);	 
		args.putParcelable("ARG_TA_KEY_LISTENER",  frameListener);
			// Return
		fragment.setArguments(args);
		
		return fragment;				
	}
	
		// PUBLIC
	public 	void	setTaVisible(int iVisibility)
	{
		// Only the title and the ta view are hidden or shown; the spinner keeps its visibility
		// even though it is part of the guard.
		if (this.titleSpinner == null || this.titleView == null || this.taView == null) return;
		titleView .setVisibility(iVisibility);
		taView.setVisibility(iVisibility);
	}
	/**
	 * Takes effect only on the initial loadTaList(true) call, so it has to be set before initViews
	 * runs for the narrow spinner layout to be used.
	 */
	public	void 	enableSpinnerTitle()
	{
		this.spinnerTitleMode = true;
	}
	/**
	 * Before the views exist this only stores the values; afterwards it reloads with bIsInit
	 * false, so spinner items are rebuilt at once and the existing selection listener is kept.
	 */
	public 	void  	updateViewIdx(int iViewIdx, MBkTaSettingDataKeyRecorder keyRecorder)
													 
	{
			// SAVE DATA
		this.viewIdx	 = iViewIdx;
		this.keyRecorder = keyRecorder;
		
			// RELOAD IF NECESSARY
		if (this.titleSpinner != null) this.loadTaList(false);
	}
	/**
	 * MBkTaViewListener callback; the view asks through here whether a ta enum may be shown.
	 */
	@Override
	public 	boolean isDisplayEnabled(int iTaIdx) 
	{
		if (this.frameParameter != null)
			return this.frameParameter.isTaAvailable(iTaIdx);
		else
			return false;
	}	
	@Override
	public 	String 	getDisplayText(int iTaIdx) 
	{
		if (this.frameParameter != null)
			return this.frameParameter.getTaTitle(iTaIdx);
		else
			return "";
	}
	
		// PRIVATE
	private void  	loadTaList(boolean bIsInit)
	{
			// LOAD TALIST
		if (this.frameParameter == null) return;
		
		// The returned list is used without a null check.
		MBkTaContainer.MBkTaList taList = frameParameter.getTaList(viewIdx); 
		
		this.taIndexes = taList.GetSpTaList();
		this.selectedIdx 		      		   = taList.GetSpIdx();
		this.fixTextSize						= taList.m_bFixTextSize;
		
			// SPINNER
		this.updateSpinner(bIsInit);
		
			// TA SELECTION
		if (this.selectedIdx < 0 && this.taIndexes.size() != 0) 
			selectTa(0);
		
			// BIND including Ta Selection
		if (this.selectedIdx < this.taIndexes.size() && this.taIndexes.size() != 0) 
		{
			// Example: a list of three with a stored position of -1 first goes through
			// selectTa(0), which binds entry 0 and notifies the listener, and then entry 0 is
			// bound again here along with the other settings.
			this.taView.bindParameters(this.taIndexes.get(this.selectedIdx), this.titleView, this.keyRecorder);		
			this.taView.setDrawTimeLineBar(this.viewIdx==0);
			this.taView.setChartFixTextSize(fixTextSize);
			this.taView.setParemeterAndListener(this);			
		}
		else
		{
			// An empty list, or a position past its end, binds ta enum 0 and skips the time line,
			// text-size and listener setup.
			this.taView.bindParameters(0, titleView, keyRecorder);
		}
		
			// ACTION BUTTON
		if (this.frameParameter != null && this.frameParameter.isActionEnabled(this.viewIdx) == false)
		{
			// With no action button the scroll area takes weight 34 and slim margins; with the
			// button showing it takes weight 32 and leaves room for the button.
			LinearLayout.LayoutParams scrollLayoutParam = ((LinearLayout.LayoutParams)this.scrollView.getLayoutParams());
			scrollLayoutParam.setMargins(0, 1, 1, 1);
			scrollLayoutParam.weight = 34;
			this.actionButton.setVisibility(View.GONE);
		}	
		else
		{
			LinearLayout.LayoutParams scrollLayoutParam = ((LinearLayout.LayoutParams)this.scrollView.getLayoutParams());
			scrollLayoutParam.setMargins(3, 0, 0, 1); 
			scrollLayoutParam.weight = 32;
			this.actionButton.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Three cases: the first load in spinner-title mode, the first load in normal mode, and any
	 * later reload; only the first-load cases post work until after layout and attach the
	 * selection listener.
	 */
	private void  	updateSpinner(boolean bIsInit)
	{		
		// UPDATE SPINNER LIST
		if (this.spinnerTitleMode && bIsInit == true)
		{
			this.titleSpinner.setTextGravity(Gravity.LEFT);
			this.titleSpinner.getArrowView().setVisibility(View.GONE);
			this.titleSpinner.setEnabled(false);
			this.titleSpinner.setTextColor(Color.WHITE);
			
			ViewGroup.LayoutParams parm = this.titleSpinner.getLayoutParams();
			
			// Fixes the spinner width at 120 pixels through its layout params before the posted
			// task measures it.
			parm.width = 120;

			
			// Posted so that getMeasuredWidth returns the laid-out width; for a width of 120 the
			// font is 120 / 3.5 = 34.28, so the spinner gets 34 and the title 34.28 px.
			this.titleSpinner.post(new Runnable() {
				@Override
				public void run() {
						// Spinner Setting
					final float fontSize = titleSpinner.getMeasuredWidth() / 3.5f;
					titleSpinner.setFontSize ((int) fontSize);						
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				
						// Spinner Items
					ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
					int idx = 0;
					for (int iTaEnum : taIndexes) 
					{
						// Here the name lookup gets true only when the chart has a symbol and
						// QuoteManager reports it as an index symbol, while the other branches
						// pass hasValidSymbol().
						boolean bIsIndexSymbol = ChartState.getInstance().symbol != null;
						if (bIsIndexSymbol)
						{
							QuoteSeries symbol = ChartState.getInstance().symbol;
							bIsIndexSymbol = QuoteManager.isIndexSymbol(symbol.getCategory(), symbol.getCode());
						}
						String  taName = IndicatorConfig.getIndicatorName(iTaEnum, bIsIndexSymbol);     	
						items.add(new SpinnerItem(idx++, taName));
					}                
					titleSpinner.setAdapterData(items);
					// The selection is set before the listener below is attached, so this initial
					// selection is not reported through it.
					titleSpinner.setSelectionAnimated(selectedIdx, false);
						
						// Spinner Callback
					titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
					{
						@Override
						@SensorsDataInstrumented
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
						{
							// position is a spinner position and so an index into taIndexes, which
							// selectTa turns into a ta enum.
							selectTa(position);
							SensorsDataAutoTrackHelper.trackListView(parent, view, position);
						}	
						@Override
						public void onNothingSelected(AdapterView<?> parent) {}	
					});
				}
			});
		}
		else if (bIsInit)	// INIT
		{
			this.titleSpinner.post(new Runnable() {
				@Override
				public void run() {
						// Spinner Setting
					final int fontSize = (titleSpinner.getMeasuredWidth() + 20 + IndicatorConfig.defaultLengthShort) / 8;
					titleSpinner.setFontSize (fontSize);						
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				
						// Spinner Items
					ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
					int idx = 0;
					for (int iTaEnum : taIndexes) 
					{
						String  taName = IndicatorConfig.getIndicatorName(iTaEnum, ChartState.getInstance().hasValidSymbol());     	
						items.add(new SpinnerItem(idx++, taName));
					}                
					titleSpinner.setAdapterData(items);
					titleSpinner.setSelectionAnimated(selectedIdx, false);
						
						// Spinner Callback
					titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
					{
						@Override
						@SensorsDataInstrumented
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
						{
							selectTa(position);
							SensorsDataAutoTrackHelper.trackListView(parent, view, position);
						}	
						@Override
						public void onNothingSelected(AdapterView<?> parent) {}	
					});
				}
			});
			// Runs at once, before the posted task, since it does not depend on the measured
			// width.
			this.titleSpinner.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
			this.titleSpinner.setInnerPadding(0, 0, 20, 0);
			
		}
		else 				// LATER
		{
			// A reload runs right away: taIndexes has been replaced, so the items are rebuilt, and
			// the listener attached on the first load stays in place.
			ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
			int idx = 0;
			for (int iTaEnum : taIndexes) 
			{
				String  taName = IndicatorConfig.getIndicatorName(iTaEnum, ChartState.getInstance().hasValidSymbol());     	
				items.add(new SpinnerItem(idx++, taName));
			}                
			titleSpinner.setAdapterData(items);
			titleSpinner.setSelectionAnimated(this.selectedIdx, false);
		}
	}
	/**
	 * Does not check bounds; iIdx must be a valid position in taIndexes. The frame listener may
	 * be null here, as in the click handler.
	 */
	private void 	selectTa(int iIdx)
	{
			// SELECT INDEX
		this.selectedIdx = iIdx;
		
			// UTILITIES
		this.taView.bindParameters(taIndexes.get(iIdx), this.titleView, this.keyRecorder);	
		// Notifying after the rebind means the listener sees the view already showing the new
		// entry.
		if (this.frameListener != null)
			this.frameListener.onTaSelected(this.viewIdx, iIdx);
	}
	
	
	/**
	 * Forwards clicks with this frame's view index; with no listener only the tracking call runs.
	 */
	private final View.OnClickListener actionClickListener = new View.OnClickListener() {
		@SensorsDataInstrumented
        @Override
        public void onClick(View v) {
			if (frameListener != null) 
				frameListener.onTaClick((int)MBkTaFrameView.this.viewIdx);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		 	
        }
	};


	/**
	 * Observers are detached while paused and attached again in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (taView != null) {
			taView.unregisterObservers();
		}
		
	}


	@Override
	public void onResume() {
		super.onResume();
		if (taView != null) {
			taView.registerObservers();
		}
	}


	/**
	 * Unregisters again on destroy as well as on pause, so the view is detached however the
	 * fragment ends.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (taView != null) {
			taView.unregisterObservers();
		}
	}
	

	


}
