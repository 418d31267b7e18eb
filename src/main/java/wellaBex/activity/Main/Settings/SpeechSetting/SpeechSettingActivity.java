/*
 * Hosts the speech settings screen: it sets the title, places a new SpeechSettingFragment into the
 * frame layout and leaves most base-class hooks empty. The back key and the toolbar home button
 * both go through closeSettings. That method saves speech settings through the app settings'
 * envelope helper unless the account is a trial one, then finishes.
 */
package wellaBex.activity.Main.Settings.SpeechSetting;

import wellaBex.activity.BaseActivity;

import android.os.Message;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import app.AppSettings;

public class SpeechSettingActivity extends BaseActivity
{
	private SpeechSettingFragment fragment = null;
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.mbkapp_layout_activity_speech_setting;
	}
	
	@Override
	protected void initViews()
	{
		super.initViews();
		
		setTitleText(getString(R.string.mbkapp_string_activity_speech_setting));
		
		// The fragment is created here so that setupContent can place it, which relies on
		// initViews having run first.
		this.fragment = new SpeechSettingFragment();
	}

	@Override
	protected void bindListeners() {}
	
	@Override
	protected void setupContent(FragmentManager fm)
	{
		fm.beginTransaction().replace(R.id.frameLayout, fragment, fragment.toString()).commit();
	}

	@Override
	protected void onPostCreate() {}
	
	@Override
	protected void setupStatusBar(ScreenAdapter skinHelper)
	{
		super.setupStatusBar(skinHelper);
	}
	
	@Override
	protected boolean handleCustomMessage(Message msg) { return false; }

	@Override
	public void onSymbolsReady() {}
	
	@Override
	protected void onAppClosing() {}
	
	@Override
	protected void onRefreshRequested() {}
	
	@Override
	protected void onControllerReset() {}
	
	/**
	 * Trial accounts skip the save, matching the fragment, which loads no settings for them.
	 */
	private void closeSettings()
	{
		if(false == AppSettings.getInstance2(this).isTrialAccount())
		{
			AppSettings.getInstance2(this).getEnvelopeHelper().save();
		}
		
		finish();
	}
	
	@Override
	public void onBackPressed() { closeSettings(); }
	
	@Override
	@SensorsDataInstrumented
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home finishes the activity but falls through, so the base handler and click tracking
		// still run.
		if(android.R.id.home == item.getItemId()) closeSettings();
		
		boolean result = super.onOptionsItemSelected(item);
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		return result;
	}
}
