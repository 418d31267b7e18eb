/*
 * Bar of eight tab buttons and a main button whose popup offers three labels. Each tab button's
 * tag, 0 to 7, maps through tabIndexMap to the index passed to OnTabChangeListener, while the main
 * button's tag holds 10, 11 or 12 for the popup choice. setCallbacks stores a symbol resolver and
 * the tab listener and returns a QuoteListener; the owner calls it to grey out the main button for
 * symbols that fail isSymbolTradable, and to mirror an externally chosen index onto the buttons.
 * The popupEnabled attribute decides whether the full or short labels are used.
 */
package melreRen.fragment.MBkTa;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.QuoteSeries;

import app.colors.SymbolColors;
import app.log.DebugLog;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIView;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

public class MBkTaTaskBar extends MBkUIView
{
	/**
	 * Each label array has three entries, indexed by main button tag minus 10.
	 */
	private final static String[] SHORT_LABELS = new String[]{"還日", "還週", "還月"};
	private final static String[] FULL_LABELS  = new String[]{"還原日", "還原週", "還原月"};
	/**
	 * Maps a tab button tag to the index it reports: tab 0 reports 7, tab 5 reports 0; the values
	 * 0 to 7 each appear once.
	 */
	private final static int[] tabIndexMap    = { 7, 4, 5, 3, 6, 0, 1, 2 };
	/**
	 * Left as the full labels when popupEnabled is true; otherwise initViews switches to the short
	 * ones.
	 */
	private String[] labels    = FULL_LABELS;
	
		// private
	private 		Button 	   tabButton0 	= null,
							   tabButton1   = null,
							   tabButton2   = null,
							   tabButton3   = null,
							   tabButton4   = null,
							   tabButton5   = null,
							   tabButton6   = null,
							   tabButton7   = null,
							   mainButton   = null;
	private 		boolean	   popupEnabled = false;
	/**
	 * Used without a null check in isSymbolTradable, so setCallbacks must run before any quote
	 * reaches the QuoteListener.
	 */
	private 		SymbolIndexResolver  symbolResolver = null;
	private 		OnTabChangeListener tabSelectListener = null;
	/**
	 * Holds the eight tab buttons in tag order and then the main button, so loops reach the main
	 * button last.
	 */
	private 		ArrayList<Button> tabButtons = new ArrayList<>();
	
	private 		PopupWindow popupWindow = null;
	
	public interface SymbolIndexResolver 
	{
		int getSymbolIndex(SymbolGroupItem symbolItem);
	}
	
	public interface OnTabChangeListener 
	{
		void onTabChanged(int iMethodIdx);
	}
	
	public interface QuoteListener 
	{
		void onQuoteChanged(QuoteSeries symbol);
		void onTabIndexChanged(int ta_index);
	}
	
	/**
	 * readAttributes runs before init, so popupEnabled is already read from XML by then.
	 */
	public MBkTaTaskBar(Context context, 
			             AttributeSet attrs) {
		super(context ,attrs);
		readAttributes(context, attrs);
		init();
	}
	
	QuoteListener quoteListener = new QuoteListener() 
	{
		@Override
		public void onQuoteChanged(QuoteSeries quote) 
		{
			// A null quote leaves the main button in whatever state it had.
			if(quote == null)
				return;
			byte category = quote.getCategory();
			String code = quote.getCode();

				// GRAY-OUT UNTRADED SYMBOL
			if (isSymbolTradable(category, code)) 
			{
				mainButton.setAlpha(1.0f);
				mainButton.setEnabled(true);
			} 
			else
			{
				mainButton.setAlpha(0.5f);
				mainButton.setEnabled(false);
			}
		}

		@Override
		public void onTabIndexChanged(int ta_index) 
		{
				
			// Example: for index 4, tab 0 (maps to 7) is skipped and tab 1 (maps to 4) is selected
			// and ends the loop. For 11 no tab matches, so the main button is reached, selected,
			// retagged 11 and given labels[1]. Any index with no tab match ends with the main
			// button selected, but only 10 to 12 change its tag and text.
			for (Button btn : tabButtons) 
			{
					
				// clearTabSelection runs on each pass, so only the button chosen in the last pass
				// stays selected.
				int btnIndex = (Integer) btn.getTag();
					
					// CLEAR SELECTION
				clearTabSelection();
					
					// NON-MAIN BUTTON
				if (btnIndex < 9) 
				{
					if (ta_index == tabIndexMap[btnIndex]) 
					{
						btn.setSelected(true);
						break;
					}
					else btn.setSelected(false);
				}
					// MAIN BUTTON
				else if (btnIndex <= 12) 
				{
					mainButton.setSelected(true);
					if (ta_index >= 10 && ta_index <= 12) mainButton.setTag(ta_index);
					switch (ta_index) 
					{
					case 10: mainButton.setText(labels[0]); break;
					case 11: mainButton.setText(labels[1]); break;
					case 12: mainButton.setText(labels[2]); break;
					default: break;
					}
				}
			}
		}
	
			
	};

	/**
	 * Returns the bar's own QuoteListener so the caller can push quote and index changes into it.
	 */
	public  QuoteListener setCallbacks(SymbolIndexResolver resolver, OnTabChangeListener listener) 
	{
		this.symbolResolver    = resolver;
		this.tabSelectListener = listener;
		return this.quoteListener;
	}
	
	/**
	 * True for categories 21 and 31 outright, or for category 16 when none of the three
	 * SymbolColors checks flag it; any other category, for example 5, gives false. The resolver is
	 * called for every category, even where its result is not used.
	 */
	public boolean isSymbolTradable(byte category, String code) 
	{
		int symbolIdx = this.symbolResolver.getSymbolIndex(new SymbolGroupItem (category, code, code));

		return ((category == 16 && SymbolColors.isFlagged(category, code) == false &&
				 									SymbolColors.isOptionType(symbolIdx) == false &&
				 							  	SymbolColors.isSpecialCategory(symbolIdx) == false) ||
						category == 21 ||category == 31);
	}
	
	@Override
	protected void onConnected() {
		
	}

	@Override
	protected void onLoggedIn() {
	}

	@Override
	protected void onLoginReset() {
	}

	@Override
	protected int getLayoutResourceId() {		
		return R.layout.ta_task_bar;
	}
	

	/**
	 * All nine buttons get the same text factor and the same adaptView call.
	 */
	@Override
	protected void setTextSizeAndLayoutParams(ScreenAdapter adapter) {
		adapter.adaptButtonText(IndicatorConfig.defaultFactorA, tabButton1);
		adapter.adaptButtonText(IndicatorConfig.defaultFactorA, tabButton2);	
		adapter.adaptButtonText(IndicatorConfig.defaultFactorA, tabButton3);
		adapter.adaptButtonText(IndicatorConfig.defaultFactorA, tabButton4);
		adapter.adaptButtonText(IndicatorConfig.defaultFactorA, tabButton0);	
		adapter.adaptButtonText(IndicatorConfig.defaultFactorA, tabButton5);
		adapter.adaptButtonText(IndicatorConfig.defaultFactorA, tabButton6);
		adapter.adaptButtonText(IndicatorConfig.defaultFactorA, tabButton7);	
		adapter.adaptButtonText(IndicatorConfig.defaultFactorA, mainButton);
		adapter.adaptView( tabButton1);
		adapter.adaptView( tabButton2);
		adapter.adaptView( tabButton3);
		adapter.adaptView( tabButton4);
		adapter.adaptView( tabButton0);
		adapter.adaptView( tabButton5);
		adapter.adaptView( tabButton6);
		adapter.adaptView( tabButton7);
		adapter.adaptView( mainButton);

	}
	
	/**
	 * The list is cleared first so a repeat call does not add the buttons twice; the main button
	 * starts with tag 10.
	 */
	@Override
	protected void initViews(LayoutInflater inflater) 
	{
		tabButtons.clear();
		
		tabButton0 = findViewById(R.id.ta_tab_button0);
		tabButton0.setOnClickListener(tabClickListener);
		tabButton0.setTag(0);
		tabButtons.add(tabButton0);
		
		tabButton1 = findViewById(R.id.ta_tab_button1);
		tabButton1.setOnClickListener(tabClickListener);
		tabButton1.setTag(1);
		tabButtons.add(tabButton1);

		tabButton2 = findViewById(R.id.ta_tab_button2);
		tabButton2.setOnClickListener(tabClickListener);
		tabButton2.setTag(2);
		tabButtons.add(tabButton2);
		
		tabButton3 = findViewById(R.id.ta_tab_button3);
		tabButton3.setOnClickListener(tabClickListener);
		tabButton3.setTag(3);
		tabButtons.add(tabButton3);
		
		tabButton4 = findViewById(R.id.ta_tab_button4);
		tabButton4.setOnClickListener(tabClickListener);
		tabButton4.setTag(4);
		tabButtons.add(tabButton4);
		
		tabButton5 = findViewById(R.id.ta_tab_button5);
		tabButton5.setOnClickListener(tabClickListener);
		tabButton5.setTag(5);
		tabButtons.add(tabButton5);
		
		tabButton6 = findViewById(R.id.ta_tab_button6);
		tabButton6.setOnClickListener(tabClickListener);
		tabButton6.setTag(6);
		tabButtons.add(tabButton6);

		tabButton7 = findViewById(R.id.ta_tab_button7);
		tabButton7.setOnClickListener(tabClickListener);
		tabButton7.setTag(7);
		tabButtons.add(tabButton7);
		
		mainButton = findViewById(R.id.ta_main_button);
		mainButton.setTag(10);
		mainButton.setOnClickListener(mainClickListener);
		mainButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ta_main_button_arrow, 0);
		mainButton.setPadding(0, 0, 3, 0);
		tabButtons.add(mainButton);
		
			// POPUP & MODIFY
		if (!this.popupEnabled) this.useShortLabels();
		
		// The tag is 10 at this point, so menuIdx is (10 - 9) - 1 = 0 and the main button shows
		// labels[0].
		int mainButtonTag = (int)this.mainButton.getTag();
		if (mainButtonTag > 9) 
		{
			int menuIdx = (mainButtonTag - 9) - 1;
			this.mainButton.setText(labels[menuIdx]);	
		}
	}

	@Override
	protected void initListeners() 
	{
	}

	@Override
	protected void initData() 
	{		
	}

	/**
	 * The clicked tab's tag picks the reported index through tabIndexMap, e.g. tab 3 reports 3 and
	 * tab 0 reports 7; selection is shown even when no listener is set.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() 
	{
		@SensorsDataInstrumented
        @Override
        public void onClick(View v) 
        {
                // CLEAR ALL SELECTION
            clearTabSelection();
                    	
                // SELECT 
            int menuIdx = (Integer)v.getTag();
            ((Button) v).setSelected(true);
                
                // CALLBACK 
            if(tabSelectListener != null) tabSelectListener.onTabChanged(tabIndexMap[menuIdx]);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    
    /**
     * A first click on an unselected main button reports its current tag (10 to 12) and selects
     * it; a click on an already selected main button opens the popup instead.
     */
    View.OnClickListener mainClickListener = new View.OnClickListener() 
    {
		@SensorsDataInstrumented
        @Override
        public void onClick(View v) 
        {
                // Pop-up Window if selected
            if(true == mainButton.isSelected()) 
            {
                // Create PopuWindow if needed
            	if(popupWindow == null) 
            		createPopup(); 
            	
                // Set up popUp Menu
                resetPopupHighlight(); 
                int menuIdxOld = (Integer)mainButton.getTag();
                if (menuIdxOld > 9) 
                {
                	// Tag 12 maps to popupItems[2]; the current choice is coloured blue after
                	// resetPopupHighlight made every item white.
                	TextView  textView = popupItems[(menuIdxOld - 9) - 1];
                    SpannableString  spanString = new SpannableString(textView.getText());
                    ForegroundColorSpan fSpan   = new ForegroundColorSpan (Color.rgb(79, 165, 213));
                    spanString.setSpan(fSpan, 0, spanString.length(), 0);
                    textView.setText(spanString);
                }
                    	
                    // Popup
                popupWindow.showAsDropDown(v, 0, 0);
            }
                    // CALL BACK if not selected
            else 
            {
                // With no listener the selection does not change on this click.
                if(tabSelectListener != null) 
                {
                	tabSelectListener.onTabChanged((Integer)mainButton.getTag());
                	clearTabSelection();
                	mainButton.setSelected(true);
                }
            }
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

	/**
	 * Filled by createPopup; a slot stays null if its item view is not found in the popup layout.
	 */
	private final TextView[] popupItems = new TextView[3];

	/**
	 * Popup item tags 0, 1 and 2 become main button indices 10, 11 and 12, and the label with the
	 * same position is shown on the main button.
	 */
	private final View.OnClickListener popupItemListener = new View.OnClickListener() {
		@SensorsDataInstrumented
		@Override
		public void onClick(View v) 
		{
			int idx = (int) v.getTag();

				// MAIN TITLE
			int ta_index = 10;
			if 		(idx == 0) {mainButton.setText(labels[0]);}
			else if (idx == 1) {mainButton.setText(labels[1]); ta_index = 11;}
			else if (idx == 2) {mainButton.setText(labels[2]); ta_index = 12;}

				// TAG
			v.setSelected(true);
			// The new tag is what a later main button click reports and what the popup highlights
			// next time.
			mainButton.setTag(ta_index);

				// COLOR
			clearTabSelection();
			// clearTabSelection also clears the main button, so it has to be selected again
			// afterwards.
			mainButton.setSelected(true);

				// CLOSE POPUP
			if (popupWindow.isShowing()) popupWindow.dismiss();

				// CALLBACK
			if (tabSelectListener != null) tabSelectListener.onTabChanged(ta_index);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};
	
	/**
	 * Does nothing before the popup exists; otherwise every item is deselected and repainted white
	 * before the current choice is highlighted.
	 */
	private void resetPopupHighlight()
	{
		if (this.popupWindow == null) return;

		for (int i = 0; i < this.popupItems.length; i++){
			TextView  textView = this.popupItems[i];
			textView.setSelected(false);
			
            SpannableString  spanString = new SpannableString(textView.getText());
            ForegroundColorSpan fSpan   = new ForegroundColorSpan (Color.WHITE);
            spanString.setSpan(fSpan, 0, spanString.length(), 0);
            textView.setText(spanString);
		}
	}
	
	private void readAttributes(Context context, AttributeSet attrs) 
	{
		// popupEnabled defaults to false when the attribute is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MBkTaTaskBar);
		this.popupEnabled = a.getBoolean(R.styleable.MBkTaTaskBar_popupEnabled, this.popupEnabled);
		a.recycle();
	}
	
	private void useShortLabels() 
	{
		this.labels = SHORT_LABELS;
	}
	
	/**
	 * Item views are found by the resource names item0, item1 and item2, one for each label; since
	 * it runs on the first popup click, after initViews, the popup text matches the labels chosen
	 * there.
	 */
	private void createPopup() 
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.ta_task_bar_popup, null);
		for (int i = 0; i < labels.length; i++) 
		{
			TextView item = (TextView) layout.findViewById(layout.getResources().
							getIdentifier("item" + i,"id",getContext().getPackageName()));
			if (item != null)
			{
				item.setText(labels[i]);
				item.setTag(i);
				item.setOnClickListener(popupItemListener);
				popupItems[i] = item;
			}
			else
			{
				DebugLog.error("RDLog", "Can't Find Popup Item View！");
			}
		}
		// Built as focusable, with both dimensions wrapping the inflated layout.
		this.popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}
	/**
	 * Deselects all nine buttons, the main button included.
	 */
	private void clearTabSelection() 
	{
		for (Button btn : tabButtons) btn.setSelected(false);
	}
}
