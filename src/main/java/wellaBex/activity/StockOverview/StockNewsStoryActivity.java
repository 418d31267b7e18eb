/*
 * Shows one stock news story per page in a swipeable pager and can read the current story aloud.
 * The intent supplies the news list, the start index and the symbol. loadIntentData builds
 * storyHolders keyed by each item's numeric serial. trackNewsView asks newsService for a story's
 * text only when none is cached yet, and onStockNewsContent stores the reply so the page fragments
 * can read it back through getNewsContent. Speech goes through a check of the TTS engine's voice
 * data: checkTtsData, then onActivityResult, then startSpeech. The options menu switches between
 * play, stop and a settings entry to match that state.
 */
package wellaBex.activity.StockOverview;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.Main.Settings.SpeechSetting.SpeechSettingActivity;
import wellaBex.ui.dialog.AddStockDialog;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.RequestSpeechSettingDialog;
import wellaBex.ui.dialog.WarnDialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

import app.AnalyticsTracker;
import app.AppSettings;
import app.InterstitialAdManager;
import app.log.DebugLog;
import app.speech.SpokenTextQueue;
import app.speech.TtsSpeaker;
import layout.ScreenAdapter;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import melreRen.fragment.stockAnalysis.WellaBexStockNewsStoryFragment;

public class StockNewsStoryActivity extends BaseActivity implements WellaBexStockNewsStoryFragment.StoryHost,
        WellaBexStockNewsStoryFragment.MenuListener {

    /**
     * Pager holding one story fragment per entry in newsList.
     */
    private ViewPager newsPager = null;
    /**
     * Replaced by cycleFontSize so every page is built again at the new font size.
     */
    private NewsPagerAdapter pagerAdapter = null;
    private InterstitialAdManager settings = InterstitialAdManager.getInstance();

    private SymbolObj symbol = null;
    /**
     * Index of the page being shown; onPageSelected compares against it to skip repeat selections.
     */
    private int newsIndex = 0;
    private ArrayList<FDCNewsItem> newsList = null;
    /**
     * Story text cache keyed by parseIntOrZero of each item's serial, so serials that do not parse
     * all share key 0 and overwrite one another.
     */
    private HashMap<Integer, NewsItemHolder> storyHolders = null;

    private Menu optionsMenu = null;
    /**
     * Non-null only while a reading started by startSpeech has not been stopped through
     * stopSpeech.
     */
    private SpokenTextQueue speechPlayer = null;
    /**
     * Runs when the speaker reports a state change. It puts the menu back to the play state and
     * lets the screen turn off again unless the speech helper setting is off. It then hands the
     * code to showSpeechError, which shows nothing when that code has no error text.
     */
    private TtsSpeaker.StateListener speechListener = new TtsSpeaker.StateListener() {
        @Override
        public void onStateChanged(int errorCode) {
            optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
            optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
            if (screenWakeLock != null && !AppSettings.getInstance2(StockNewsStoryActivity.this).isSpeechHelperOff()) {
                screenWakeLock.allowScreenOff();
            }
            showSpeechError(errorCode);
        }
    };

    private QuickLoginBottomSheetDialog loginDialog = null;

    private RequestSpeechSettingDialog speechSettingDialog = null;
    /**
     * Confirming the speech-settings prompt opens the speech settings screen.
     */
    private RequestSpeechSettingDialog.SpeechSettingListener speechSettingDialogListener = new RequestSpeechSettingDialog.SpeechSettingListener() {
        @Override
        public void onConfirm() {
            Intent intent = new Intent(StockNewsStoryActivity.this, SpeechSettingActivity.class);
            startActivity(intent);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only a real page change stops speech and updates tracking. The setCurrentItem call
            // in loadIntentData lands on the index already stored, so it is skipped here.
            if (newsIndex != position) {
                stopSpeech();
                newsIndex = position;
                FDCNewsItem newsItem = newsList.get(newsIndex);
                trackNewsView(newsItem);
                boolean isPopularityNews = false;
                // The flag chooses which analytics event trackNewsItem sends, based on whether the
                // symbol has a name.
                if (symbol.getSymbolName().equals("")) {
                    isPopularityNews = true;
                }
                trackNewsItem(position, isPopularityNews);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_stock_news_story;
    }

    @Override
    protected void initViews() {
        super.initViews();
        newsPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter reads newsList when it counts pages, so it reports zero pages until
        // loadIntentData has filled the list.
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        newsPager.setAdapter(pagerAdapter);
        newsPager.addOnPageChangeListener(pageChangeListener);

        loadIntentData();
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void setupStatusBar(ScreenAdapter adapter) {
        super.setupStatusBar(adapter);
    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    public void onStoryReady() {
    }

    /**
     * Reads the intent extras into newsList, newsIndex and symbol. A missing list, an empty list
     * or a negative index closes the activity. With no extras at all it returns and leaves
     * storyHolders null.
     */
    private void loadIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        storyHolders = new HashMap<>();
        newsIndex = extras.getInt("NewsIndex", 0);
        newsList = (ArrayList<FDCNewsItem>) getIntent().getSerializableExtra("NewsList");
        symbol = (SymbolObj) getIntent().getSerializableExtra("Symbol");

        if (null == newsList || 0 >= newsList.size() || 0 > newsIndex) {
            finish();
            return;
        }

        updateTitle();

        // Moves to the requested page before the holders exist; the notifyDataSetChanged call
        // below makes the pager refresh once they do.
        newsPager.setCurrentItem(newsIndex);

        // Every item starts with no cached text, so trackNewsView will request its story the first
        // time it is shown.
        for (FDCNewsItem newsItem : newsList) {
            storyHolders.put(parseIntOrZero(newsItem.getSn()), new NewsItemHolder(newsItem));
        }
        if (pagerAdapter != null) {
            newsPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Stops and drops the current speaker. Calling it when nothing is playing does nothing.
     */
    public void stopSpeech() {
        if (speechPlayer != null) {
            speechPlayer.stop();
            speechPlayer = null;
        }
    }

    /**
     * Packs the serial and the story into one string for onContentLoaded.
     */
    @Override
    public void onStockNewsContent(StockNewsContentItem data) {
        onContentLoaded(data.sSn + "," + data.sStory);
    }

    /**
     * Splits at the first comma only, so "1234,abc,def" stores "abc,def" under key 1234. With no
     * comma the key stays unset, parses to 0, and the whole string is stored as the text.
     */
    public void onContentLoaded(String content) {
        // The content arrives as "<sn>,<text>"
        String key = "";
        int firstCuttingMarkPosition = content.indexOf(",");
        if (-1 != firstCuttingMarkPosition) {
            key = content.substring(0, firstCuttingMarkPosition);
            content = content.substring(firstCuttingMarkPosition + 1);
        }

        int keyNumber = parseIntOrZero(key);
        NewsItemHolder item = storyHolders.get(keyNumber);
        // A story whose serial has no holder is dropped.
        if (item != null) {
            item.translation = content;
            storyHolders.put(keyNumber, item);
        }
    }

    /**
     * Turns a serial into a map key. Integer.parseInt throws NumberFormatException on null or
     * non-numeric text, and this method logs it and returns 0.
     */
    private int parseIntOrZero(String inString) {
        int number = 0;
        try {
            number = Integer.parseInt(inString);
        } catch (NumberFormatException e) {
            DebugLog.logException("RDLog", e);
        }
        return number;
    }

    @Override
    protected void onControllerReset() {
        newsService.release();
    }

    /**
     * Requests the current story again if its text is not cached yet and refreshes the speech
     * menu. Out-of-range indexes are skipped.
     */
    @Override
    protected void onRefreshRequested() {
        FDCNewsItem newsItem = null;
        if (newsList != null && newsIndex < newsList.size()) {
            if (newsIndex >= 0) {
                newsItem = newsList.get(newsIndex);
            }
        }
        if (newsItem != null) {
            trackNewsView(newsItem);
        }
        updateSpeechMenu();
    }

    @Override
    public void onSymbolsReady() {

    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    protected void onPostCreate() {

    }

    @Override
    public double getFontSize() {
        return AppSettings.getInstance2(getApplicationContext()).getFontSize();
    }

    /**
     * Changes the stored font size, then sets a new adapter and restores the current page so the
     * shown stories are built again with the new size.
     */
    @Override
    public void cycleFontSize() {
        AppSettings settings = AppSettings.getInstance2(getApplicationContext());
        settings.cycleFontSize();

        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        newsPager.setAdapter(pagerAdapter);
        newsPager.setCurrentItem(newsIndex);
    }

    @Override
    public FDCNewsItem getNewsItem(int position) {
        // Positions past the end of the list give null; a negative position is passed to
        // ArrayList.get as is.
        if (position < newsList.size()) {
            return newsList.get(position);
        }
        return null;
    }

    /**
     * Returns null until onContentLoaded has stored text for this serial.
     */
    @Override
    public String getNewsContent(String key) {
        NewsItemHolder item = storyHolders.get(parseIntOrZero(key));
        if (item != null) {
            return item.translation;
        }
        return null;
    }

    @Override
    public SymbolObj getSymbol() {
        return symbol;
    }

    @Override
    public boolean isTextSelectable() {
        return true;
    }

    /**
     * Handles the result of the voice-data check started by checkTtsData. When the check passes
     * but no Traditional Chinese voice is listed, control falls through into the failure cases and
     * shows error 2.
     */
    private void handleTtsCheckResult(int resultCode, Intent data) {
        switch (resultCode) {
            case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS: {
                boolean hasTraditionalChineseVoice = hasTraditionalChineseVoice(data);
                if (true == hasTraditionalChineseVoice) {
                    startSpeech();
                    break;
                }
            }
            case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                showSpeechError(2);
                break;

            default:
                break;
        }
    }

    /**
     * Looks for a voice tag made from Locale.TRADITIONAL_CHINESE's three-letter codes, that is
     * "zho-TWN", ignoring case. A result without the voice list counts as no voice.
     */
    private boolean hasTraditionalChineseVoice(Intent intent) {
        boolean hasTraditionalChineseVoice = false;
        ArrayList<String> availableVoices = intent.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
        Locale traditionalChinese = Locale.TRADITIONAL_CHINESE;
        if (availableVoices == null) return false;
        for (String availableVoice : availableVoices) {
            if (availableVoice.equalsIgnoreCase(traditionalChinese.getISO3Language() + "-" + traditionalChinese.getISO3Country())) {
                hasTraditionalChineseVoice = true;
                break;
            }
        }
        return hasTraditionalChineseVoice;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the one checkTtsData passes to startActivityForResult.
            case 1:
                handleTtsCheckResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a queue with at most one text, the cached story of the current page, or an empty
     * queue if that serial has no holder. It reads it at the user's saved speech rate and keeps
     * the screen on unless the speech helper is off. It also sends the account id to the report
     * helper and swaps the play item for stop.
     */
    private void startSpeech() {
        double speed = AppSettings.getInstance2(this).getUserConfig().load().getRateSpeech();
        ArrayList<String> speechList = new ArrayList<>();

        String key = newsList.get(newsIndex).getSn();
        NewsItemHolder holder = storyHolders.get(parseIntOrZero(key));

        if (holder != null) {
            speechList.add(holder.translation);
        }

        speechPlayer = new SpokenTextQueue(this, speed, speechList, speechListener);
        speechPlayer.start();
        if (false == AppSettings.getInstance2(this).isSpeechHelperOff()) {
            screenWakeLock.keepScreenOn();
        }
        String content = AppSettings.getInstance2(this).getAccountId();
        app.report2.AlertDialogHelper.send(this, content, getString(R.string.mbroker_app_name), "", "個股新聞內文");

        optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
        optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);
    }

    /**
     * Asks the news service for a story only when the item has no holder or no cached text, and
     * logs the request first. It relies on symbol being set.
     */
    private void trackNewsView(FDCNewsItem newsItem) {
        if (newsService == null) {
            return;
        }

        NewsItemHolder newsItemHolder = storyHolders.get(parseIntOrZero(newsItem.getSn()));
        if (newsItemHolder == null || newsItemHolder.translation == null) {
            AppSettings.getInstance2(this).logNewsRequest(this, symbol.getServiceId(), symbol.getSymbolId(), newsItem.getSn());
            newsService.requestNewsStory(this, newsItem.ymd, newsItem.src, newsItem.sn);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_stock_news_story, menu);
        optionsMenu = menu;
        updateSpeechMenu();

        return true;
    }

    /**
     * Shows stop while speech runs, and shows play when voice is enabled for a signed-in user.
     * Otherwise it shows the settings entry that leads to login or speech settings. It does
     * nothing before the menu exists.
     */
    private void updateSpeechMenu() {
        if (optionsMenu == null) {
            return;
        }

        boolean canUseSpeechPlayer = AppSettings.getInstance2(this).getUserConfig().load().isVoiceOn();
        if ((true == canUseSpeechPlayer) && (false == AppSettings.getInstance2(this).isGuest())) {
            boolean isSpeaking = (speechPlayer != null) ? speechPlayer.isRunning() : false;
            if (isSpeaking) {
                optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(false);
                optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
                optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);
                return;
            } else {
                optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(false);
                optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
            }
        } else {
            optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(true);
            optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
        }
        optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
    }

    /**
     * Shows nothing when the engine gives no text for this code. For codes 1 and 2 the dialog also
     * gets a cancel button, and confirming it opens the TTS package's store page.
     */
    private void showSpeechError(int errorType) {
        String errorMessage = "";
        errorMessage = TtsSpeaker.getEngineErrorText(errorType);

        if (errorMessage.isEmpty()) {
            return;
        }

        WarnDialog dialog = new WarnDialog(this, new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                // 1 and 2 mean the TTS engine is missing or not ready; offer to open the store
                if (errorType == 1 || errorType == 2) {
                    String ttsPackageName = getString(R.string.mbkui_string_google_tts_package_name);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.mbkui_string_google_play_market_url) + ttsPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.mbkui_string_google_play_http_url) + ttsPackageName)));
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setContent(errorMessage);
        dialog.setConfirmText(getString(R.string.mbkui_string_ok));
        if (errorType == 1 || errorType == 2) {
            dialog.setCancelText(getString(R.string.mbkui_string_cancel));
        }
        dialog.setHeadingText(getString(R.string.mbroker_app_name));
        dialog.show();

    }

    /**
     * Asks the TTS package named in resources to check its voice data. The answer arrives in
     * onActivityResult with request code 1. If that package cannot handle the request, error 1 is
     * shown at once.
     */
    private void checkTtsData() {
        try {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            checkIntent.setPackage(getString(R.string.mbkui_string_google_tts_package_name));
            startActivityForResult(checkIntent, 1);
        } catch (ActivityNotFoundException e) {
            showSpeechError(1);
        }
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // For guests the settings entry opens quick login, and for others the speech settings
        // prompt. Each dialog is created once and reused.
        if (R.id.menu_SpeechClose == id) {
            if (true == AppSettings.getInstance2(this).isGuest()) {
                if (loginDialog == null) {
                    loginDialog = new QuickLoginBottomSheetDialog(this, false, false);
                }
                loginDialog.show(getSupportFragmentManager(), "Dialog");
            } else {
                if (null == speechSettingDialog) {
                    speechSettingDialog = new RequestSpeechSettingDialog(this, speechSettingDialogListener);
                }
                speechSettingDialog.show();
            }
        } else if (R.id.menu_SpeechPlay == id) {
            checkTtsData();
        } else if (R.id.menu_SpeechStop == id) {
            stopSpeech();
        }

        // The menu event is passed to the base class and then recorded by the analytics SDK.
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Speech never continues while the activity is paused.
        stopSpeech();
    }

    @Override
    public void onHomeSelected() {
        if (symbol != null) {
            new AddStockDialog(this, symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName(), new AddStockDialog.ActionListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            }).show();
        }
    }

    @SuppressLint("DefaultLocale")
    public void updateTitle() {
        String titleString = "";
        if (symbol != null) {
            titleString = String.format("", symbol.getSymbolName(), symbol.getSymbolId());
        }
        setPageTitle(titleString);
    }

    /**
     * Sends a browse event for the item at position. Its timestamp is read as seconds, so 1
     * becomes 1000 ms, and it is formatted in UTC. Null symbol id or name is replaced by an empty
     * string before sending.
     */
    private void trackNewsItem(int position, boolean isPopularityNews) {
        FDCNewsItem newsItem = newsList.get(position);
        String sn = newsItem.getSn();
        String title = newsItem.getTitle();
        String src = newsItem.src;
        String ymd = newsItem.ymd;

        long timeStamp = newsItem.getTime();
        Date date = new Date(timeStamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeString = sdf.format(date);

        String symbolId = "";
        String symbolName = "";
        if (symbol.getSymbolId() == null) {
            symbolId = "";
        } else {
            symbolId = symbol.getSymbolId();
        }

        if (symbol.getSymbolName() == null) {
            symbolName = "";
        } else {
            symbolName = symbol.getSymbolName();
        }

        if (isPopularityNews) {
            AnalyticsTracker.trackBrowsePopularityNews(sn, title, src, symbolId, ymd, timeString, "");
        } else {
            AnalyticsTracker.trackBrowseNews(sn, "", title, src, symbolId, symbolName, ymd, timeString, "");
        }
    }

    /**
     * Pairs a news item with its story text, which stays null until onContentLoaded stores it.
     */
    private class NewsItemHolder {
        FDCNewsItem newsItem;
        String translation;

        public NewsItemHolder(FDCNewsItem newsItem) {
            this.newsItem = newsItem;
            this.translation = null;
        }
    }

    private class NewsPagerAdapter extends FragmentPagerAdapter {

        private Context appContext;

        public NewsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            appContext = context;
        }

        @Override
        public int getCount() {
            if (newsList != null) {
                return newsList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Fragment getItem(int pos) {
            // Each page gets only its position and the purchase flag; the fragment gets its item
            // and text from the activity through the host methods above.
            return WellaBexStockNewsStoryFragment.newInstance(pos, (AppSettings.getInstance2(appContext)).isPurchased(""));
        }
    }
}
