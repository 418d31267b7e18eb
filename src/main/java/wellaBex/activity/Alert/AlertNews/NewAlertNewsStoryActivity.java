/*
 * Shows one pushed news item, received in the launching Intent as a serialized NotifyItem, on a
 * single-page ViewPager whose page is a WeeklyInvestNewsStoryFragment. The fragment pulls its
 * content through the DataHost getters, which all read the NotifyItemNews built in initViews, and
 * it reports speech and playback events through the SpeechHost and PlaybackControl callbacks. The
 * getters read notifyItemNews directly, so they expect initViews to have run and to have found the
 * "NotifyItem" extra. Speech behaviour depends on stored voice settings, guest mode and premium
 * status, all read from AppSettings on each call.
 */
package wellaBex.activity.Alert.AlertNews;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.Main.News.WeeklyInvestNewsStoryFragment;
import wellaBex.activity.Main.Settings.SpeechSetting.SpeechSettingActivity;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.RequestSpeechSettingDialog;
import wellaBex.ui.dialog.WarnDialog;

import app.AppSettings;
import app.report2.AlertDialogHelper;
import app.speech.TtsSpeaker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.format.Time;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.aBkManager.symbol.SymbolItem;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import melreRen.ui.component.NotifyItem;
import melreRen.ui.component.NotifyItemNews;

public class NewAlertNewsStoryActivity extends BaseActivity implements WeeklyInvestNewsStoryFragment.DataHost,
        WeeklyInvestNewsStoryFragment.SpeechHost, WeeklyInvestNewsStoryFragment.PlaybackControl {
    private ViewPager viewPager = null;
    private NotifyItemNews notifyItemNews = null;
    private NewsStoryPagerAdapter pagerAdapter = null;
    /**
     * Read in initViews before the adapter exists, and passed into every fragment the adapter
     * creates.
     */
    private boolean showAds = true;
    private QuickLoginBottomSheetDialog loginDialog = null;
    private RequestSpeechSettingDialog speechSettingDialog = null;
    /**
     * Used by the speech-setting dialog shown from onSpeechClosed, so that confirming it opens
     * SpeechSettingActivity.
     */
    private final RequestSpeechSettingDialog.SpeechSettingListener speechSettingListener = new RequestSpeechSettingDialog.SpeechSettingListener() {
        @Override
        public void onConfirm() {
            Intent intent = new Intent(NewAlertNewsStoryActivity.this,
                    SpeechSettingActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public double getSpeechRate() {
        // Loads the stored settings envelope again on every call, so a rate changed in
        // SpeechSettingActivity applies the next time the fragment asks.
        return AppSettings.getInstance2(this).getEnvelopeHelper().load().getRateSpeech();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_new_news_story;
    }

    @Override
    protected void onRefreshRequested() {

    }


    @Override
    protected void onAppClosing() {

    }

    @Override
    protected void initViews() {
        super.initViews();
        // Ads are hidden only when that in-app purchase is owned; this must be set before the
        // adapter below builds its page.
        this.showAds = !AppSettings.getInstance2(this).isPurchased("無廣告內購");
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.pagerAdapter = new NewsStoryPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);

        // get item result and build notifyItemNews obj.
        Intent intent = getIntent();
        // When the extra is missing, notifyItemNews stays null.
        NotifyItem notifyItem = (NotifyItem) intent.getSerializableExtra("NotifyItem");
        if (notifyItem != null) {
            this.notifyItemNews = new NotifyItemNews();
            // Decoding runs after the clone, on the copy that every getter in this class reads.
            this.notifyItemNews.cloneFromNotifyItem(notifyItem);
            this.notifyItemNews.vdecodeData();
        }
        // The adapter was attached before the item was read, so the data-set change asks the pager
        // to rebuild its page now that notifyItemNews is set.
        this.viewPager.setCurrentItem(0);
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
        }
        setTitleText("推播新聞");
    }

    @Override
    protected void onPostCreate() {

    }

    @Override
    protected void onSymbolsReady() {

    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    protected void setupContent(FragmentManager fm) {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    @Override
    public byte getServiceId(int pos) {
        // The pos argument is ignored here and in the other getters, because the adapter has
        // exactly one page.
        return this.notifyItemNews.m_byNewsService;
    }

    @Override
    public ArrayList<SymbolItem> getRelatedSymbols(int pos) {
        // Always returns a one-element list, built from the item's SymbolObj: its service id
        // becomes marketCode and its symbol id becomes symbolName.
        ArrayList<SymbolItem> result = new ArrayList<>();
        SymbolItem symbolItem = new SymbolItem();
        symbolItem.marketCode = this.notifyItemNews.m_SymbolObj.getServiceId();
        symbolItem.symbolName = this.notifyItemNews.m_SymbolObj.getSymbolId();
        result.add(symbolItem);
        return result;
    }

    @Override
    public String getAuthor(int pos) {
        return "";
    }

    @Override
    public String getChatRoomUrl() {
        return AppSettings.getInstance2(this).getAnalyticsId();
    }

    @Override
    public int getSymbolId(int pos) {
        return this.notifyItemNews.m_iSourceSEQ;
    }

    @Override
    public String getHeadline(int pos) {
        return this.notifyItemNews.m_strContent;
    }

    @Override
    public Time getPublishTime(int pos) {
        return this.notifyItemNews.getDate();
    }

    @Override
    public String getDate(int pos) {
        // Time.format uses strftime patterns, so this gives a slash-separated date followed by
        // 24-hour time with seconds.
        return this.notifyItemNews.getDate().format("%Y/%m/%d %H:%M:%S");
    }

    @Override
    public void onSpeechStarted() {
        // Only non-premium users get the usage report and the screen kept on; onSpeechStopped
        // releases the screen under the same check, so the two conditions must stay matched.
        if (!AppSettings.getInstance2(this).isPremium()) {
            AlertDialogHelper.send(this,
                    AppSettings.getInstance2(this).getAnalyticsId(),
                    getString(R.string.mbroker_app_name),
                    "愛講",
                    "推播新聞內文"
            );
            screenWakeLock.keepScreenOn();
        }
    }

    @Override
    public void onSpeechResult(int errorCode) {
        // An empty text means the code needs no message, so no dialog is shown.
        String text = TtsSpeaker.getEngineErrorText(errorCode);
        if (text.isEmpty()) {
            return;
        }
        WarnDialog dialog = new WarnDialog(this, new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                // Error codes 1 and 2 lead to the TTS engine's store page
                if (errorCode == 1 || errorCode == 2) {
                    // The store-app URL is tried first; if no activity can handle it, the same
                    // package name is appended to the web URL instead.
                    String packageName = getString(R.string.mbkui_string_google_tts_package_name);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                getString(R.string.mbkui_string_google_play_market_url) + packageName)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                getString(R.string.mbkui_string_google_play_http_url) + packageName)));
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setContent(text);
        dialog.setConfirmText(getString(R.string.mbkui_string_ok));
        // Only codes 1 and 2, where confirming opens the store, get a cancel button; other errors
        // show OK alone.
        if (errorCode == 1 || errorCode == 2) {
            dialog.setCancelText(getString(R.string.mbkui_string_cancel));
        }
        dialog.setHeadingText(getString(R.string.mbroker_app_name));
        dialog.show();
    }

    @Override
    public boolean isSpeechEnabled() {
        // Speech needs the voice setting turned on and a signed-in (non-guest) user.
        return true == AppSettings.getInstance2(this).getEnvelopeHelper().load().isVoiceOn()
                && !AppSettings.getInstance2(this).isGuestMode();
    }

    @Override
    public boolean isTextSelectable() {
        return true;
    }

    @Override
    public WeeklyInvestNewsStoryFragment.ShowType getShowType() {
        return WeeklyInvestNewsStoryFragment.ShowType.Date;
    }

    @Override
    public void onSpeechStopped() {
        if (!AppSettings.getInstance2(this).isPremium()) {
            screenWakeLock.allowScreenOff();
        }
    }

    @Override
    public double getTextSize() {
        return AppSettings.getInstance2(getApplicationContext()).getFontSize();
    }

    @Override
    public void switchTextSize() {
        AppSettings.getInstance2(getApplicationContext()).nextFontSize();
        // After the font size advances, a new adapter is set so the pager rebuilds its page and it
        // can read the new getTextSize; the pager then returns to the only page.
        this.pagerAdapter = new NewsStoryPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(0);
    }

    @Override
    public void onFlowerAiOpened() {
        startActivity(new Intent(this, IWowCenterActivity.class));
    }

    @Override
    public void onSpeechClosed() {
        // Guests get the quick-login sheet, and other users get the speech-setting request. Each
        // dialog is created on first use and then reused.
        if (true == AppSettings.getInstance2(this).isGuestMode()) {
            if (null == loginDialog) {
                loginDialog = new QuickLoginBottomSheetDialog(this, false, false);
            }
            loginDialog.show(getSupportFragmentManager(), "Dialog");
        } else {
            if (null == speechSettingDialog) {
                speechSettingDialog = new RequestSpeechSettingDialog(this, speechSettingListener);
            }
            speechSettingDialog.show();
        }
    }

    /**
     * getItem builds a new fragment for position 0 with the current showAds value.
     */
    class NewsStoryPagerAdapter extends FragmentPagerAdapter {
        public NewsStoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return WeeklyInvestNewsStoryFragment.newInstance(position, showAds);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

}
