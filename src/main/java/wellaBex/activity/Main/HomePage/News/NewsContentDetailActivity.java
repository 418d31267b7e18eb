/*
 * Shows cached news stories as swipeable pages and can read the current story aloud through
 * text-to-speech. initViews reads the category and start index from the intent, builds a pager
 * whose fragments fetch headline, time and story text from the shared item list, and selects the
 * starting page. Speech starts from the options menu: a voice-data check activity is launched, its
 * result is matched against a Traditional Chinese voice, and only then is a SpokenTextQueue
 * started on the current page's story. Changing page, pausing or pressing stop ends playback, and
 * the menu icons are kept in step with whether speech is running.
 */
package wellaBex.activity.Main.HomePage.News;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.Main.Settings.SpeechSetting.SpeechSettingActivity;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.RequestSpeechSettingDialog;
import wellaBex.ui.dialog.WarnDialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.report2.AlertDialogHelper;

import app.AppSettings;
import app.info.NewsCache;
import app.speech.SpokenTextQueue;
import app.speech.TtsSpeaker;

import httpRequester.FDC.item.FDCDailyNewsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import layout.ScreenAdapter;

import melreRen.ui.component.CustomViewPager;

public class NewsContentDetailActivity extends BaseActivity {

    private CustomViewPager viewPager = null;
    private Menu optionsMenu = null;
    private int newsPosition = 0;
    /**
     * Category of the news list; initViews overwrites it from the intent extras, defaulting to 0
     * there, and it only selects which title string is shown.
     */
    private byte serviceId = 53;
    /**
     * Filled from NewsCache in loadNewsItems; every adapter callback and startSpeech index into
     * it, so it stays null only when the intent has no extras, leaving the pager with zero pages.
     */
    private ArrayList<FDCDailyNewsItem> newsItems = null;
    private QuickLoginBottomSheetDialog quickLoginDialog = null;
    private RequestSpeechSettingDialog speechSettingDialog = null;

    private final RequestSpeechSettingDialog.SpeechSettingListener speechSettingListener = new RequestSpeechSettingDialog.SpeechSettingListener() {
        @Override
        public void onConfirm() {
            Intent intent = new Intent(NewsContentDetailActivity.this, SpeechSettingActivity.class);
            startActivity(intent);
        }
    };
    /**
     * Non-null only while a playback queue has been created; stopSpeech stops it and sets it back
     * to null, and updateSpeechMenu treats null as not playing.
     */
    private SpokenTextQueue speechPlayer = null;
    /**
     * Resets the menu to the play icon on every state report from the speaker, lets the screen
     * turn off again unless the user keeps it always on, and passes the code to
     * showSpeechErrorDialog, which shows nothing when the code has no error text.
     */
    private TtsSpeaker.StateListener speechListener = new TtsSpeaker.StateListener() {
        @Override
        public void onStateChanged(int code) {
            //設為開始
            optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
            optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
            if (AppSettings.getInstance(NewsContentDetailActivity.this).isScreenAlwaysOn() == false && screenWakeLock != null)
                screenWakeLock.allowScreenOff();
            showSpeechErrorDialog(code);
        }
    };
    /**
     * Builds one story fragment per cached item; each fragment gets a data source that reads its
     * item by the page position captured in getItem.
     */
    private class NewsPagerAdapter extends FragmentPagerAdapter {
        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return newsItems != null ? newsItems.size() : 0;
        }

        @Override
        public Fragment getItem(final int position) {
            if (newsItems == null) {
                return null;
            }
            DailyUSANewsStoryFragment fragment = new DailyUSANewsStoryFragment();
            fragment.setDataSource(new DailyUSANewsStoryFragment.StockTableAdapter() {
                @Override
                public double getPercent() {
                    return AppSettings.getInstance(getApplicationContext()).getNewsTextPercent();
                }

                // Switches the stored text size, then replaces the adapter so every page is
                // rebuilt at the new size; setAdapter resets the pager, so the current page is
                // restored from newsPosition afterwards.
                @Override
                public void refreshData() {
                    AppSettings.getInstance(getApplicationContext()).changeNewsTextPercent();
                    pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(newsPosition);
                }

                @Override
                public String getHeadline() {
                    return newsItems.get(position).strHeadLine;
                }

                @Override
                @SuppressLint("SimpleDateFormat")
                public String getDate() {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String strDate = newsItems.get(position).strDate;
                    Date date = new Date();
                    try {
                        date = sdf.parse(strDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (date == null)
                        date = new Date();
                    SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm:ss");
                    return formatter1.format(date);
                }

                @Override
                public byte getCategory() {
                    return newsItems.get(position).byServId;
                }

                @Override
                public int getNewsId() {
                    return newsItems.get(position).nSeqId;
                }

                @Override
                public String getItemTime() {
                    return newsItems.get(position).strDate;
                }

                @Override
                public int getStoryType() {
                    // Returns the page index rather than a value taken from the item.
                    return position;
                }

                @Override
                public void setStory(String item, int k) {
                    newsItems.get(position).strStory = item;
                }
            });
            return fragment;
        }
    }

    private NewsPagerAdapter pagerAdapter = null;
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // Any speech in progress belongs to the previous page, so it is stopped before
        // newsPosition moves to the new page. Items with an empty symbol are not saved.
        @Override
        public void onPageSelected(int position) {
            if (position >= newsItems.size())
                return;
            stopSpeech();//換頁停止播音
            newsPosition = position;
            final FDCDailyNewsItem item = newsItems.get(position);
            if (!item.strSymbol.isEmpty()) {
                final NewsContentDetailActivity activity = NewsContentDetailActivity.this;
                AppSettings app = AppSettings.getInstance(activity);
                app.saveStatement(activity, item.byServId, item.strSymbol,
                        String.valueOf(item.nSeqId));
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_content_detail;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Extras must be read before loadNewsItems, which selects the page given by newsPosition.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                serviceId = extras.getByte("BUNDLE_NEWS_CONTENT_SERVICE_ID", (byte) 0);
                newsPosition = extras.getInt("BUNDLE_NEWS_CONTENT_POSITION", 0);
            }
        }
        this.viewPager = findViewById(R.id.viewPager);
        this.pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Runs after the adapter is attached so notifyDataSetChanged can update the page count; an
        // empty or missing cache closes the activity.
        loadNewsItems();

        String strTitle;
        // Only the value 53 selects the first title; any other value, including the default 0,
        // selects the second.
        if (serviceId == 53)
            strTitle = getString(R.string.mbkapp_string_view_news_category_usa_numbers_news);
        else
            strTitle = getString(R.string.mbkapp_string_view_news_category_DJI_news);
        setTitleText(strTitle);
    }

    private void loadNewsItems() {
        // Without extras the list is left null and the activity stays open with no pages.
        if (getIntent().getExtras() == null)
            return;
        newsItems = NewsCache.getInstance().getItems();
        if( this.newsItems != null && this.newsItems.size() > 0 ){
            viewPager.setCurrentItem(newsPosition);
            if( this.pagerAdapter != null )
                this.pagerAdapter.notifyDataSetChanged();
        }
        else
            finish();
    }

    @Override
    protected void setupContent(FragmentManager intent) {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void setupStatusBar( ScreenAdapter screenAdapter ){
        super.setupStatusBar(screenAdapter);
    }

    //region doing callbacks
    @Override
    protected void onPostCreate() {
    }

    @Override
    protected boolean handleCustomMessage(Message message) {
        return false;
    }

    @Override
    protected void onSymbolsReady() {
    }

    @Override
    protected void onAppClosing() {
    }

    @Override
    protected void onRefreshRequested() {
        // Refreshes which speech icon is visible, since the voice setting or login state may have
        // changed.
        updateSpeechMenu();// 撥放圖示是否show
    }

    /**
     * Dialogs are dismissed and cleared so that the next menu press creates them again.
     */
    @Override
    protected void onControllerReset() {
        if( this.quickLoginDialog != null ){
            this.quickLoginDialog.dismiss();
            this.quickLoginDialog = null;
        }
        if( this.speechSettingDialog != null ){
            this.speechSettingDialog.dismiss();
            this.speechSettingDialog = null;
        }
    }
    //endregion


    //=====================================================    MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_news_story, menu);
        // Kept so updateSpeechMenu, the speaker listener and startSpeech can toggle the three
        // speech icons later.
        this.optionsMenu = menu;
        updateSpeechMenu();
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The close icon is shown when speech cannot be used; if a login is required a quick-login
        // sheet opens, otherwise the user is asked to open the speech settings. Both dialogs are
        // created once and reused.
        if (R.id.menu_SpeechClose == id) {
            if (true == AppSettings.getInstance(this).needsLogin()) // 要登入
            {
                if (this.quickLoginDialog == null) {
                    this.quickLoginDialog = new QuickLoginBottomSheetDialog(this, false, false);
                }
                this.quickLoginDialog.show(getSupportFragmentManager(), "Dialog");
            } else  //不可播，要設定
            {
                if (speechSettingDialog == null)
                    speechSettingDialog = new RequestSpeechSettingDialog(this, speechSettingListener);
                speechSettingDialog.show();
            }
        } else if (R.id.menu_SpeechPlay == id) {
            // Playback does not start here; it begins only after the voice-data check returns in
            // onActivityResult.
            checkTtsData();
        } else if (R.id.menu_SpeechStop == id) {
            stopSpeech();
        } else if( R.id.menu_FlowerAI == id ){
            startActivity( new Intent(this, IWowCenterActivity.class));
        }

        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    public void stopSpeech() {
        if (speechPlayer != null) {
            speechPlayer.stop();
            speechPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends playback whenever the activity leaves the foreground.
        stopSpeech();
    }

    //region    speech
    private void updateSpeechMenu() {
        if (optionsMenu == null)
            return;
        if (true == AppSettings.getInstance(this).getUserSettings().load().isVoiceOn()
                && !AppSettings.getInstance(this).needsLogin()) // 開啟語音朗讀功能 , 且不用登入
        {
            boolean isPlaying = (this.speechPlayer != null) ? this.speechPlayer.isRunning() : false;
            if (isPlaying) {
                optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(false);
                optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
                optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);
                return;
            }
            optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(false);
            optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
        } else {
            optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(true);
            optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
        }
        optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
    }

    /**
     * Request code 1 ties this launch to onActivityResult. If the engine named by the string
     * resource has no check activity, error 1 is shown instead.
     */
    private void checkTtsData() {
        try {
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            String googlePkgName = getString(R.string.mbkui_string_google_tts_package_name);
            intent.setPackage(googlePkgName);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            showSpeechErrorDialog(1);
        }
    }

    /**
     * Error texts come from TtsSpeaker; codes with empty text show no dialog. Codes 1 and 2, used
     * here for a missing engine and missing or unusable voice data, add a cancel button and on
     * confirm open the engine's store page, falling back to the web address if no app handles the
     * market link.
     */
    private void showSpeechErrorDialog(int errorCode) {
        final String message = TtsSpeaker.getEngineErrorText(errorCode);
        if (message.isEmpty() )
            return;
        WarnDialog warnDialog = new WarnDialog(this,
                new WarnDialog.WarnDialogListener() {

                    @Override
                    public void onConfirm() {
                        if (errorCode == 1
                                || errorCode == 2) {
                            String googlePkgName = getString(R.string.mbkui_string_google_tts_package_name);
                            //要求user下載Google的TTS 引擎
                            try {
                                startActivity(
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(getString(R.string.mbkui_string_google_play_market_url) + googlePkgName)));
                            } catch (ActivityNotFoundException e) {
                                startActivity(
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(getString(R.string.mbkui_string_google_play_http_url) + googlePkgName)));
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        warnDialog.setContent(message);
        String OK = getString(R.string.mbkui_string_ok);
        warnDialog.setConfirmText(OK);
        if (errorCode == 1
                || errorCode == 2) {
            String Cancel = getString(R.string.mbkui_string_cancel);
            warnDialog.setCancelText(Cancel);
        }
        warnDialog.setHeadingText(getString(R.string.mbroker_app_name));
        warnDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1)
            onSpeechCheckResult(resultCode, data);
    }

    // 查詢語音資料庫的結果
    private void onSpeechCheckResult(int resultCode, Intent data) {
        // Missing or bad voice data, and a pass without a Traditional Chinese voice, both lead to
        // error 2; a failure result or an unknown code does nothing.
        switch (resultCode) {
            case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                showSpeechErrorDialog(2);
                break;
            case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                // success, create the TTS instance
                boolean isTw = hasTraditionalChineseVoice(data);
                if (true == isTw)
                    startSpeech();
                else {
                    showSpeechErrorDialog(2);
                }
                break;
            case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
            default:
                break;
        }
    }

    private boolean hasTraditionalChineseVoice(Intent data) {
        boolean hasZhTWVoice = false;
        // The engine may leave the voice list out of a CHECK_VOICE_DATA_PASS result; a null list
        // means no voice.
        ArrayList<String> voices = data.getStringArrayListExtra(
                TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
        Locale versionNeeded = Locale.TRADITIONAL_CHINESE;
        // Locale.TRADITIONAL_CHINESE is zh_TW, whose ISO3 codes give "zho-TWN"; each listed voice
        // is compared with it ignoring case.
        String strNeeded = versionNeeded.getISO3Language() + "-" + versionNeeded.getISO3Country();
        if (voices == null)
            return false;
        for (String voiceStr : voices)
            if (voiceStr.equalsIgnoreCase(strNeeded)) {
                hasZhTWVoice = true;
                break;
            }
        return hasZhTWVoice;
    }

    private void startSpeech() {
        // The rate comes from the saved user settings each time speech starts, so a changed rate
        // applies to the next playback.
        double fSpeed = AppSettings.getInstance(this).getUserSettings().load().getRateSpeech();
        ArrayList<String> strings = new ArrayList<>();
        FDCDailyNewsItem item = newsItems.get(newsPosition);
        // Only the story of the page currently shown is queued; it is the text stored by setStory
        // when that page's fragment loaded it.
        strings.add(item.strStory);
        speechPlayer = new SpokenTextQueue(this, fSpeed, strings, speechListener);
        speechPlayer.start(); // 開始播報
        // The screen is held on during playback unless it is already kept on; the speaker listener
        // releases it again.
        if (AppSettings.getInstance(this).isScreenAlwaysOn() == false)
            screenWakeLock.keepScreenOn();
        //analytics
        AlertDialogHelper.send(this, AppSettings.getInstance(this).getAccountId(), getString(R.string.mbroker_app_name),
                "\u611b\u8b1b", "\u8ca1\u8a0a\u65b0\u805e\u5167\u6587");
        // Switches the menu to the stop icon at once instead of waiting for updateSpeechMenu.
        optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
        optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);
    }


    // endregion
}
