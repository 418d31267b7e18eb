/*
 * Shows and edits speech preferences: a voice on/off checkbox, one choice of portfolio speech type
 * out of three icons, one choice of overview speech type out of two icons, and a speech rate
 * slider. For non-trial accounts, initViews loads a Settings2 object, onDataReady copies its
 * values into the views, and the listeners write user changes back into it, while saving is left
 * to the hosting activity. For trial accounts speechSettings stays null, so defaults are shown, a
 * quick login sheet is offered, and every write-back is skipped by its null check.
 */
package wellaBex.activity.Main.Settings.SpeechSetting;

import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import settings.Settings2;

import app.AppSettings;

import java.util.HashMap;

public class SpeechSettingFragment extends MBkUIFragment implements View.OnClickListener
{
	// UI
	private CheckBox voiceOnCheckBox = null;
	private SeekBar rateSeekBar = null;
	
	// Theme
	private ScreenAdapter skinHelper = null;

	// Content
	private HashMap<Integer, ImageView> portfolioIcons = new HashMap<>();
	/**
	 * Both icon maps are keyed by view id, so onClick can tell which group a clicked view belongs
	 * to and the selection helpers can compare keys with the chosen id.
	 */
	private HashMap<Integer, ImageView> overviewIcons = new HashMap<>();
	private QuickLoginBottomSheetDialog quickLoginDialog = null;

	// Voice Speech
	private int progress = 0;
	/**
	 * Null for trial accounts; every method that writes to it checks for null first.
	 */
	private Settings2 speechSettings = null;
	
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onCheckedChanged(CompoundButton checkButton, boolean isChecked)
		{
			if(checkButton.getId() == voiceOnCheckBox.getId())
			{
				if(speechSettings != null)
				{
					speechSettings.setVoiceOn(isChecked);
				}
			}

			SensorsDataAutoTrackHelper.trackViewOnClick(checkButton);
		}
	};
	
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		@SensorsDataInstrumented
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			if(speechSettings != null)
			{
				// Maps slider position to a rate: progress 0 gives 0.5, 25 gives 1.0 and 50 gives
				// 1.5. It reads the progress field, which onProgressChanged keeps current, and
				// writes only when a drag ends.
				double value = (double)(progress + 25)/50.0;
				speechSettings.setRateSpeech(value);
			}

			SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser)
		{
			// Records every position change, including ones set from code, so the stop handler
			// sees the latest value.
			progress = newProgress;
		}
	};

	@Override
	public void onQuoteConnectFailed() {}
	
	@Override
	protected void onDataReady()
	{
		// Trial accounts get fixed defaults: voice on, the first icon in each group, and progress
		// 25, which is a rate of 1.0 by the slider mapping.
		if(true == AppSettings.getInstance2(getActivity()).isTrialAccount())
		{
			// The dialog is built once and reused until onQuoteDisconnected clears it.
			if(null == quickLoginDialog) quickLoginDialog = new QuickLoginBottomSheetDialog(getActivity(), false, false);
			quickLoginDialog.show(getFragmentManager(), "Dialog");
			
			voiceOnCheckBox.setChecked(true);
			selectPortfolioIcon(0);
			selectOverviewIcon(0);
			rateSeekBar.setProgress(25);
		}
		else
		{
			if(null != speechSettings)
			{
				voiceOnCheckBox.setChecked(speechSettings.isVoiceOn());
				// Stored types outside the known range leave the icon selection unchanged.
				selectPortfolioIcon(speechSettings.getPortfolioSpeechType());
				selectOverviewIcon(speechSettings.getOverviewSpeechType());
				
				// Inverse of the slider mapping: a rate of 1.0 gives progress 25. The int cast
				// truncates, so 0.99 gives 24.5 and then 24.
				progress = (int)(speechSettings.getRateSpeech() * 50 - 25);
				rateSeekBar.setProgress(progress);
			}
		}
	}

	@Override
	protected void onQuoteDisconnected()
	{
		if(quickLoginDialog != null)
		{
			quickLoginDialog.dismiss();
			quickLoginDialog = null;
		}
	}
	
	@Override
	protected int getLayoutId() { return R.layout.mbkui_layout_fragment_main_speech_setting; }
	
	@Override
	protected void initViews(LayoutInflater inflater, View view)
	{
		voiceOnCheckBox = (CheckBox)view.findViewById(R.id.cbSpeechVoiceOn);
		rateSeekBar = (SeekBar)view.findViewById(R.id.sbSpeechRate);
		
		// Clearing first keeps views from an earlier inflation out of the maps.
		portfolioIcons.clear();
		portfolioIcons.put(R.id.ivPortfolio, (ImageView)view.findViewById(R.id.ivPortfolio));
		portfolioIcons.put(R.id.ivPortfolioDeal, (ImageView)view.findViewById(R.id.ivPortfolioDeal));
		portfolioIcons.put(R.id.ivPortfolioPriceChange, (ImageView)view.findViewById(R.id.ivPortfolioPriceChange));
		
		overviewIcons.clear();
        overviewIcons.put(R.id.ivOverViewSpeechDeal, (ImageView)view.findViewById(R.id.ivOverViewSpeechDeal));
		overviewIcons.put(R.id.ivOverViewSpeechPriceChange, (ImageView)view.findViewById(R.id.ivOverViewSpeechPriceChange));
		
		if(false == AppSettings.getInstance2(getActivity()).isTrialAccount())
		{
			// Loaded only for non-trial accounts; the activity saves through the same helper when
			// the screen closes.
			speechSettings = AppSettings.getInstance2(getActivity()).getEnvelopeHelper().load();
		}
	}
	
	@Override
	protected void initChildFragments(FragmentManager fm, View view) {}
	
	@Override
	protected void setupListeners(View view)
	{
		voiceOnCheckBox.setOnCheckedChangeListener(checkedListener);
		
		// Every icon shares this fragment as its click listener, and onClick sorts them by id.
		for(Object key : portfolioIcons.keySet())
		{
			portfolioIcons.get(key).setOnClickListener(this);
		}

		for(Object key : overviewIcons.keySet())
		{
			overviewIcons.get(key).setOnClickListener(this);
		}

		rateSeekBar.setOnSeekBarChangeListener(seekBarListener);
	}
	
	@Override
	protected void applyTheme(View view, ScreenAdapter skinHelper)
	{
		this.skinHelper = skinHelper;
		
		this.skinHelper.adaptTextView((TextView)view.findViewById(R.id.tvSpeechVoiceOnTitle));
		this.skinHelper.adaptView(view.findViewById(R.id.rlSpeechVoiceOn));
		this.skinHelper.adaptTextView((TextView)view.findViewById(R.id.tvSpeechVoiceOn));
		this.skinHelper.adaptView(voiceOnCheckBox);
		this.skinHelper.adaptTextView((TextView)view.findViewById(R.id.tvPortfolioSpeechType));
		this.skinHelper.adaptView(view.findViewById(R.id.rlPortfolio));
		this.skinHelper.adaptTextView((TextView)view.findViewById(R.id.tvPortfolio));
		this.skinHelper.adaptView(view.findViewById(R.id.rlPortfolioDeal));
		this.skinHelper.adaptTextView((TextView)view.findViewById(R.id.tvPortfolioDeal));
		this.skinHelper.adaptView(view.findViewById(R.id.rlPortfolioPriceChange));
		this.skinHelper.adaptTextView((TextView)view.findViewById(R.id.tvPortfolioPriceChange));
		
		for(Object key : portfolioIcons.keySet())
		{
			this.skinHelper.adaptView(portfolioIcons.get(key));
		}

        this.skinHelper.adaptTextView((TextView)view.findViewById(R.id.tvOverViewSpeechTitle));
        this.skinHelper.adaptView(view.findViewById(R.id.rlOverViewSpeechDeal));
        this.skinHelper.adaptTextView((TextView)view.findViewById(R.id.tvOverViewSpeechDeal));
        this.skinHelper.adaptView(view.findViewById(R.id.rlOverViewSpeechPriceChange));
        this.skinHelper.adaptTextView((TextView)view.findViewById(R.id.tvOverViewSpeechPriceChange));
		for(Object key : overviewIcons.keySet())
		{
			this.skinHelper.adaptView(overviewIcons.get(key));
		}

		this.skinHelper.adaptTextView((TextView)view.findViewById(R.id.tvSpeechRateTitle));
		this.skinHelper.adaptTextView((TextView)view.findViewById(R.id.tvSpeechSlow));
		this.skinHelper.adaptTextView((TextView)view.findViewById(R.id.tvSpeechQuick));
		this.skinHelper.adaptView(view.findViewById(R.id.rlSpeechRate));
		this.skinHelper.adaptView(rateSeekBar);
	}
	
	/**
	 * Turns a stored portfolio type into an icon id: 0, 1 and 2 pick the plain, deal and price
	 * change icons. Any other value returns before changing the selection.
	 */
	private void selectPortfolioIcon(int speechType)
	{
		int resId;
		switch(speechType)
		{
			case 0: resId = R.id.ivPortfolio; break;
			case 1: resId = R.id.ivPortfolioDeal; break;
			case 2: resId = R.id.ivPortfolioPriceChange; break;
			default: return;
		}
		
		updatePortfolioSelection(resId);
	}

	/**
	 * Overview types have two values: 0 picks the deal icon and 1 the price change icon, and other
	 * values are ignored.
	 */
	private void selectOverviewIcon(int speechType)
	{
		int resId;
		switch(speechType)
		{
			case 0: resId = R.id.ivOverViewSpeechDeal; break;
			case 1: resId = R.id.ivOverViewSpeechPriceChange; break;
			default: return;
		}
		
		updateOverviewSelection(resId);
	}
	
	/**
	 * Inverse of selectPortfolioIcon: converts a clicked icon id back to the stored type, so the
	 * numbers here must match those in that switch.
	 */
	private void notifyPortfolioType(int resId)
	{
		if(null != speechSettings)
		{
			int type;
			switch(resId)
			{
				case R.id.ivPortfolio: type = 0; break;
				case R.id.ivPortfolioDeal: type = 1; break;
				case R.id.ivPortfolioPriceChange: type = 2; break;
				default: return;
			}

			speechSettings.setPortfolioSpeechType(type);
		}
	}

	/**
	 * Same inverse mapping for overview types; it must stay in step with selectOverviewIcon.
	 */
	private void notifyOverviewType(int resId)
	{
		if(null != speechSettings)
		{
			int type;
			switch(resId)
			{

                case R.id.ivOverViewSpeechDeal: type = 0; break;
                case R.id.ivOverViewSpeechPriceChange: type = 1; break;
				default: return;
			}

			speechSettings.setOverviewSpeechType(type);
		}
	}
	
	/**
	 * Marks exactly the icon with this id as selected and clears the rest, so the group acts as a
	 * single choice. An id not in the map clears them all.
	 */
	private void updatePortfolioSelection(int resId)
	{
		for(Object key : this.portfolioIcons.keySet())
		{
			if((int)key == resId)
			{
				portfolioIcons.get(key).setSelected(true);
			}
			else
			{
				portfolioIcons.get(key).setSelected(false);
			}
		}
	}

	/**
	 * Overview counterpart of updatePortfolioSelection, with the same single-choice rule.
	 */
	private void updateOverviewSelection(int resId)
	{
		for(Object key : this.overviewIcons.keySet())
		{
			if((int)key == resId)
			{
				overviewIcons.get(key).setSelected(true);
			}
			else
			{
				overviewIcons.get(key).setSelected(false);
			}
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v)
	{
		int id = v.getId();
		// Both groups are checked independently: the view selection is updated first, then the
		// setting is written if one is loaded.
		if(true == portfolioIcons.containsKey(id))
		{
            updatePortfolioSelection(id);
			notifyPortfolioType(id);
		}
        if(true == overviewIcons.containsKey(id))
        {
            updateOverviewSelection(id);
            notifyOverviewType(id);
        }

		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
