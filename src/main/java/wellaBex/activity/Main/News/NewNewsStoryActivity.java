/*
 * Shows a swipeable pager of news stories and can read the current story aloud with
 * text-to-speech. initViews attaches the pager and its adapter, then loadNewsFromIntent builds
 * newsList from intent extras or from NewsDataHolder and indexes the same entries by serial number
 * in newsMap. Pages ask this activity for items, stock codes, story text and font size, and story
 * text fetched through requestController is written back into newsMap by onStockNewsContent or
 * onNewsStoryReceived. Page changes stop speech, load the new page's story and send analytics
 * chosen by toolbarTitle and visitSource. The options menu switches between its speech, share and
 * chat items according to settings, guest mode and whether speech is running.
 */
package wellaBex.activity.Main.News;

import stockapi.AccountFormatter;
import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.Main.Settings.SpeechSetting.SpeechSettingActivity;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.RequestSpeechSettingDialog;
import wellaBex.ui.dialog.WarnDialog;

import app.AnalyticsTracker;
import app.AppSettings;
import app.InterstitialAdManager;
import app.log.DebugLog;
import app.speech.SpokenTextQueue;
import app.speech.TtsSpeaker;

import app.report2.AlertDialogHelper;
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
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import httpRequester.FDC.item.FDCDailyNewsItem;
import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import layout.ScreenAdapter;

/**
 * Implements the fragment's data-provider interface, so the pager pages read their items, story
 * text, stock codes and font size from this activity's fields.
 */
public class NewNewsStoryActivity extends BaseActivity implements NewNewsStoryFragment.NewsListener, NewNewsStoryFragment.NewsDataProvider {
    private ViewPager pager = null;
    private NewsStoryPagerAdapter pagerAdapter = null;
    private InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
    
    /**
     * Filled from the "Symbol" extra and can stay null; loadNewsContent checks for null before
     * saving a statement.
     */
    private SymbolObj symbol = null;
    /**
     * Index into newsList of the page on screen; onPageSelected keeps it equal to the pager
     * position, and share, speech and refresh all read it.
     */
    private int currentIndex = 0;
    /**
     * Its order is the pager's page order; while it is null the adapter reports zero pages.
     */
    private ArrayList<NewFDCNewsData> newsList = null;
    private ArrayList<FDCDailyNewsItem> dailyNewsList = null;
    /**
     * Keys come from parseSn, so every non-numeric serial maps to key 0 and a repeated serial
     * keeps only the last item. Values are the same objects held in newsList, so story text
     * written through the map is also seen through the list.
     */
    private HashMap<Integer, NewFDCNewsData> newsMap = null;
    /**
     * Decides how the list is loaded, which menu layout is inflated and what analytics report;
     * onPageSelected can overwrite it with "個股".
     */
    private String visitSource = "";
    private String categoryName = "";
    private String toolbarTitle = "返回";
    /**
     * Null until onCreateOptionsMenu runs; updateSpeechMenu does nothing until then.
     */
    private Menu optionsMenu = null;
    /**
     * Non-null only between startSpeech and stopSpeech; updateSpeechMenu treats null as not
     * running.
     */
    private SpokenTextQueue speechPlayer = null;
    private TtsSpeaker.StateListener speechPlayerListener = new TtsSpeaker.StateListener() {
        @Override
        public void onStateChanged(int newState) {
            // On any state change it shows the play item again, releases the screen lock unless
            // keepsPlaybackDuringSpeech is true (mirroring startSpeech), then passes the state to
            // showTtsDialog, which shows nothing when that state has no engine error text.
            optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
            optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
            if (null != screenWakeLock)
                if (false == AppSettings.getInstance2(NewNewsStoryActivity.this).keepsPlaybackDuringSpeech()) {
                    screenWakeLock.allowScreenOff();
                }
            showTtsDialog(newState);
        }
    };
    private QuickLoginBottomSheetDialog quickLoginDialog = null;
    private RequestSpeechSettingDialog speechSettingDialog = null;
    private RequestSpeechSettingDialog.SpeechSettingListener speechSettingDialogListener = new RequestSpeechSettingDialog.SpeechSettingListener() {
        @Override
        public void onConfirm() {
            // Opened when a signed-in user confirms the dialog raised by the speech-close menu
            // item.
            Intent intent = new Intent(NewNewsStoryActivity.this, SpeechSettingActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Returns true only when the voice list from the TTS data check contains a traditional-Chinese
     * entry in ISO3 "language-country" form, compared without case. A missing voice list extra
     * gives false.
     */
    private boolean hasChineseVoice(Intent data) {
        ArrayList<String> availableVoices = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
        boolean hasChineseVoice = false;
        Locale locale = Locale.TRADITIONAL_CHINESE;
        if (availableVoices == null) return false;
        for (String tempLang : availableVoices) {
            String temp = locale.getISO3Language() + "-" + locale.getISO3Country();

            if (tempLang.equalsIgnoreCase(temp)) {
                hasChineseVoice = true;
                break;
            }
        }
        return hasChineseVoice;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one checkTtsData passes with ACTION_CHECK_TTS_DATA.
        if (requestCode == 1) {
            handleTtsCheckResult(resultCode, data);
        }
    }

    /**
     * Needs pager and pagerAdapter to exist, so it may only run at the end of initViews. It
     * finishes the activity when no list can be built or the start index is negative.
     */
    private void loadNewsFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if(bundle == null) return ;

        newsMap = new HashMap<Integer, NewFDCNewsData>();
        // Missing extras fall back to index 0, an empty source and the title "返回".
        currentIndex = bundle.getInt("NewsIndex", 0);
        visitSource = bundle.getString("VisitSource", "");
        categoryName = bundle.getString("CategoryName", "");
        toolbarTitle = bundle.getString("ToolBarTiTle", "返回");
        symbol = (SymbolObj)getIntent().getSerializableExtra("Symbol");

        // get news list
        if(visitSource.equals("財訊") || visitSource.equals("大盤")) {
            // For "財訊" and "大盤", each daily item is converted into an FDCNewsItem plus a
            // StockNewsContentItem that already holds the story. Because the story is present,
            // loadNewsContent finds it in newsMap and sends no request.
            ArrayList<FDCDailyNewsItem> dailyNews = NewsDataHolder.getInstance().getDailyNewsList();
            if (dailyNews == null) {
                finish();
                return;
            }
            // Every converted item gets today's date in yyyyMMdd as ymd, not the item's own date.
            String strToday = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(new Date());

            newsList = new ArrayList<>();
            for (FDCDailyNewsItem item : dailyNews) {
                NewFDCNewsData newsData = new NewFDCNewsData();
                FDCNewsItem news = new FDCNewsItem();
                news.symbol = item.strSymbol;
                news.sn = String.valueOf(item.nSeqId);
                news.src = item.strSrc;
                news.ymd = strToday;
                news.title = item.strHeadLine;
                // strDate is changed from yyyyMMdd to yyyy/MM/dd, which shareNews later strips
                // back. When parsing fails, the raw string is kept as the date.
                try {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    Date date = sdf1.parse(item.strDate);
                    if (date != null) {
                        news.date = sdf2.format(date);
                    }
                } catch (ParseException e) {
                    news.date = item.strDate;
                    e.printStackTrace();
                }
                news.time = item.lDatetime;

                StockNewsContentItem content = new StockNewsContentItem();
                content.sStory = item.strStory;
                content.sStockCode = item.strSymbol;

                newsData.fdcNewsItem = news;
                newsData.stockNewsContentItem = content;

                newsList.add(newsData);
            }
        }
        else if(visitSource.equals("個股") || visitSource.equals("人氣新聞") || visitSource.equals("大盤人氣")) {
            // These three sources read only the "NewsList" extra. If it is missing, newsList stays
            // null and the check below finishes the activity.
            ArrayList<FDCNewsItem> tempList = (ArrayList<FDCNewsItem>)getIntent().getSerializableExtra("NewsList");
            if(tempList != null) {
                newsList = new ArrayList<>();
                for (FDCNewsItem item : tempList) {
                    NewFDCNewsData newsData = new NewFDCNewsData();
                    newsData.fdcNewsItem = item;
                    newsList.add(newsData);
                }
            }
        }
        else if(visitSource.equals("自選股快訊") || visitSource.equals("發現") || visitSource.equals("瀏覽紀錄") || visitSource.equals("跑馬燈")) {
            // These four sources fall back to the list held by NewsDataHolder when the extra is
            // absent.
            ArrayList<FDCNewsItem> tempList = (ArrayList<FDCNewsItem>)getIntent().getSerializableExtra("NewsList");
            if(tempList != null) {
                newsList = new ArrayList<>();
                for (FDCNewsItem item : tempList) {
                    NewFDCNewsData newsData = new NewFDCNewsData();
                    newsData.fdcNewsItem = item;
                    newsList.add(newsData);
                }
            }
            else {
                newsList = NewsDataHolder.getInstance().getNewsList();
            }
        }

        // Any other visitSource value also reaches this point with newsList null and closes the
        // activity.
        if(newsList == null || newsList.size() == 0 || currentIndex < 0) {
            finish();
            return ;
        }

        // When the first page is set below, onPageSelected skips it because currentIndex already
        // equals the position. So the starting page is reported only here, and only for the title
        // "挖商機".
        if(toolbarTitle.equals("挖商機")) {
            trackNewsClick(currentIndex);
        }

        refreshTitle();
        pager.setCurrentItem(currentIndex);
        // Runs after the early exits, so newsMap holds an entry for each list item before any page
        // asks for story text.
        for (NewFDCNewsData item : newsList) {
            newsMap.put(parseSn(item.fdcNewsItem.getSn()), item);
        }

        // The adapter was attached in initViews while newsList was still null, so it reported zero
        // pages; this makes the pager read the new count.
        if(pagerAdapter != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    /**
     * The category is "金融市場" for "大盤", the CategoryName extra for "財訊", and "個股新聞" otherwise. The
     * symbol id and name come from the Symbol extra and fall back to the news item's own values
     * when those are empty.
     */
    private void trackNewsView(int index) {
        FDCNewsItem thisNews = newsList.get(index).fdcNewsItem;

        String newsID = thisNews.getSn();
        String symbolID = "";
        String symbolName = "";
        String newsCategory;
        String newsProduct = visitSource;
        String headLine = thisNews.getTitle();

        // get pub
        String pubDesc = thisNews.src;

        String pubDate = thisNews.ymd;

        // get category
        if(visitSource.equals("大盤")) {
            newsCategory = "金融市場";
        }
        else {
            if(visitSource.equals("財訊")) {
                newsCategory = categoryName;
            }
            else {
                newsCategory = "個股新聞";
            }
        }

        // get symbol ID
        if(symbol.getSymbolId() != null) {
            symbolID = symbol.getSymbolId();
        }
        if(symbolID.equals("") && thisNews.getSymbol() != null) {
            symbolID = thisNews.getSymbol();
        }

        // get symbol name
        if(symbol.getSymbolName() != null) {
            symbolName = symbol.getSymbolName();
        }
        if(symbolName.equals("") && thisNews.getSymbolName() != null) {
            symbolName = thisNews.getSymbolName();
        }

        // get pub time
        String pubTime = "";
        // strTime in HHmmss form becomes HH:mm, and an unparsable value leaves pubTime empty.
        if(thisNews.strTime != null) {
            SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss", Locale.getDefault());
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            try {
                Date date = sdf1.parse(thisNews.strTime);
                if (date != null) {
                    pubTime = sdf2.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else {
            // Without strTime, time is read as seconds since the epoch and shown in UTC. For
            // example, 3661 gives 3661000 ms and "01:01".
            Date date = new java.util.Date(thisNews.time * 1000L);
            SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm");
            sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            pubTime = sdf.format(date);
        }

        AnalyticsTracker.trackBrowseNews(newsID, newsCategory, headLine, pubDesc, symbolID, symbolName, pubDate, pubTime, newsProduct);
    }

    /**
     * The category comes from onPageSelected: "大盤" or "人氣".
     */
    private void trackNewsPlay(int index, String newsCategory) {
        FDCNewsItem thisNews = newsList.get(index).fdcNewsItem;

        String newsID = thisNews.getSn();
        String newsCategory2 = newsCategory;
        String headLine = thisNews.getTitle();

        // 新聞來源
        String pubDesc = thisNews.getSrc();

        // 股票代碼
        String symbol = getStockCodeWithoutSuffix(index);

        String pubDate = thisNews.getYmd();

        String pubTime = thisNews.getStringTime();

        AnalyticsTracker.trackBrowsePopularityNews(newsID, headLine, pubDesc, symbol, pubDate, pubTime, newsCategory2);
    }

    /**
     * Reports visitSource as the product and the stock code without its market suffix.
     */
    private void trackNewsClick(int index) {
        FDCNewsItem thisNews = newsList.get(index).fdcNewsItem;

        String newsID = thisNews.getSn();
        String headLine = thisNews.getTitle();

        // 新聞來源
        String pubDesc = thisNews.getSrc();

        // 股票代碼
        String symbol = getStockCodeWithoutSuffix(index);

        String pubDate = thisNews.getYmd();

        String pubTime = thisNews.getStringTime();

        String newsProduct = visitSource;
        AnalyticsTracker.trackBrowseRecommendNews(newsID, headLine, pubDesc, symbol, pubDate, pubTime, newsProduct);
    }

    /**
     * For example "1234.TWN" gives "1234"; an item with no code gives "".
     */
    private String getStockCodeWithoutSuffix(int index) {
        return getStockCode(index).replace(".TWN", "");
    }

    /**
     * Builds a link from the date, source and serial through AccountFormatter.newsContentUrl and
     * sends that link, held in sNewsTitle, as plain text through a chooser.
     */
    private void shareNews() {
        FDCNewsItem thisNews = newsList.get(currentIndex).fdcNewsItem;

        String sNewsTitle = "";
        // Removes the slashes that loadNewsFromIntent added, turning yyyy/MM/dd back into
        // yyyyMMdd.
        String sYMD = thisNews.getDate().replace("/", "").trim();
        String sSrc = thisNews.getSrc();
        String sSn = thisNews.getSn();

        sNewsTitle = AccountFormatter.newsContentUrl(sYMD, sSrc, sSn);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sNewsTitle);
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, "分享到..."));
    }

    /**
     * Turns a serial into its newsMap key. For example "00123" gives 123, while an empty,
     * non-numeric or out-of-int-range string is logged and gives 0.
     */
    private int parseSn(String sn) {
        int nId = 0;

        try {
            nId = Integer.parseInt(sn);
        } catch (NumberFormatException e) {
            DebugLog.logException("RDLog", e);
        }

        return nId;
    }

    /**
     * Passes the user's analytics id, the app name, the product name and toolbarTitle to
     * AlertDialogHelper.send, then opens IWowCenterActivity.
     */
    private void openFlowerAi() {
        String strUserId = AppSettings.getInstance2(this).getAnalyticsId();

        String productTitle = getString(R.string.mbroker_app_name);
        String productName = "寶兒智能聊天室";

        AlertDialogHelper.send(this, strUserId, productTitle, productName, toolbarTitle);

        Intent intent = new Intent(this, IWowCenterActivity.class);
        startActivity(intent);
    }

    /**
     * A passing check with a Chinese voice starts speech. A passing check without one falls
     * through and shows dialog type 2, the same as bad or missing data. Any other result code does
     * nothing.
     */
    private void handleTtsCheckResult(int resultCode, Intent data) {
        switch (resultCode) {
            case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                if (true == hasChineseVoice(data)) {
                    startSpeech();
                    break;
                }
                // no Chinese voice available: handled like missing data
            case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                showTtsDialog(2);
                break;
        }
    }

    /**
     * Reads the speech rate from settings and looks up the current story in newsMap by serial. If
     * there is no entry, the queue is empty, but the player is still created and started.
     */
    private void startSpeech() {
        double dRate = AppSettings.getInstance2(this).getEnvelopeHelper().load().getRateSpeech();
        ArrayList<String> ttsStories = new ArrayList<>();

        String sn = newsList.get(currentIndex).fdcNewsItem.getSn();
        NewFDCNewsData tempData = newsMap.get(parseSn(sn));
        NewFDCNewsData newsData = tempData;

        if(null != newsData) {
            ttsStories.add(newsData.stockNewsContentItem.sStory);
        }

        speechPlayer = new SpokenTextQueue(this, dRate, ttsStories, speechPlayerListener);
        speechPlayer.start();
        // The screen is held on unless keepsPlaybackDuringSpeech is true; the state listener
        // releases it under the same condition.
        if(false == AppSettings.getInstance2(this).keepsPlaybackDuringSpeech()) {
            screenWakeLock.keepScreenOn();
        }

        // app analytics
        String strUserId = AppSettings.getInstance2(this).getAnalyticsId();

        String productTitle = getString(R.string.mbroker_app_name);
        String productName = "愛講";
        String productDetail = "個股新聞內文";

        AlertDialogHelper.send(this, strUserId, productTitle, productName, productDetail);

        // Switches the menu to show only stop; speechPlayerListener switches play back when the
        // state changes.
        optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
        optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);
    }

    private void loadNewsContent(FDCNewsItem item) {
        // Does nothing until the base class provides a request controller.
        if(requestController == null) return ;

        NewFDCNewsData tempData = newsMap.get(parseSn(item.getSn()));
        NewFDCNewsData newsData = tempData;
        // Fetches only when the story is unknown or empty; the answer arrives in
        // onStockNewsContent, which fills the shared entry.
        if(newsData == null || newsData.stockNewsContentItem.sStory.isEmpty()) {
            if(symbol != null) {
                // The statement is saved only when a Symbol extra was given.
                AppSettings.getInstance2(this).saveStatement(this,
                        symbol.getServiceId(),
                        symbol.getSymbolId(),
                        item.getSn());
            }

            requestController.requestNewsContent(this, item.getYmd(), item.src, item.sn);
        }
    }

    /**
     * Has three outcomes. With voice on and no guest mode, only stop shows while speech runs and
     * only play shows otherwise. In every other case only the close item shows, which leads to
     * login or the speech settings.
     */
    private void updateSpeechMenu() {
        if (null == optionsMenu)
            return;

        if ((true == AppSettings.getInstance2(this).getEnvelopeHelper().load().isVoiceOn()) &&
                (false == AppSettings.getInstance2(this).isGuestMode())) {
            if (((null != speechPlayer) && (true == speechPlayer.isRunning())))
            {
                optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(false);
                optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
                optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);
                return;
            }
            else
            {
                optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(false);
                optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
            }
        }
        else
        {
            optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(true);
            optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
        }

        optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
    }

    /**
     * Type 1 comes from a missing TTS check activity and type 2 from missing Chinese voice data;
     * both offer to install the engine and show a cancel button. Other types show only OK.
     */
    private void showTtsDialog(final int type)
    {
        String content = TtsSpeaker.getEngineErrorText(type);

        if (true == content.isEmpty())
            return;

        WarnDialog warnDialog = new WarnDialog(this, new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                // offer to install the TTS engine from the store
                if (1 == type || 2 == type) {
                    String ttsPackageName = getString(R.string.mbkui_string_google_tts_package_name);
                    // Tries the store app URI first and falls back to the web URL when no activity
                    // can open it.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.mbkui_string_google_play_market_url) + ttsPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.mbkui_string_google_play_http_url) + ttsPackageName)));
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
        warnDialog.setContent(content);
        warnDialog.setConfirmText(getString(R.string.mbkui_string_ok));
        if (1 == type || 2 == type)
            warnDialog.setCancelText(getString(R.string.mbkui_string_cancel));
        warnDialog.setHeadingText(getString(R.string.mbroker_app_name));
        warnDialog.show();

    }

    /**
     * Asks the engine package named in resources to check its voice data; the result comes back
     * through onActivityResult with request code 1. If no activity handles the request, dialog
     * type 1 is shown.
     */
    private void checkTtsData() {
        try {
            final Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            intent.setPackage(getString(R.string.mbkui_string_google_tts_package_name));
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException anfe) {
            showTtsDialog(1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_new_news_story;
    }

    @Override
    protected void initViews() {
        // Order matters: the pager and adapter must exist before loadNewsFromIntent uses them.
        super.initViews();

        pager =  findViewById(R.id.viewPager);
        pagerAdapter = new NewsStoryPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        loadNewsFromIntent();
    }
    @Override
    protected void setupContent(FragmentManager fm) {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter) {
        super.setupStatusBar(screenAdapter);
    }

    @Override
    protected void onSymbolsReady() {

    }

    @Override
    protected void onRefreshRequested() {
        FDCNewsItem item = null;
        // The bounds check keeps an empty list, a null list or an out-of-range index from reaching
        // get.
        if(newsList != null && currentIndex < newsList.size() && currentIndex >= 0) {
            item = newsList.get(currentIndex).fdcNewsItem;
        }
        if(item != null) {
            loadNewsContent(item);
        }
        // Runs even when no item was found, so the speech items still match the settings.
        updateSpeechMenu();
    }

    @Override
    protected void onControllerReset() {
        requestController.reset();
    }

    @Override
    protected void onAppClosing() {
    }

    @Override
    public void onStockNewsContent(StockNewsContentItem data) {
        super.onStockNewsContent(data);
        // Matches the response by serial; a response whose serial is not in newsMap is dropped.
        int nKey = parseSn(data.sSn);
        NewFDCNewsData tempData = newsMap.get(nKey);
        NewFDCNewsData newsContent = tempData;
        if(newsContent != null) {
            newsContent.stockNewsContentItem.sStory = data.sStory;
            newsMap.put(nKey, newsContent);
        }
    }

    @Override
    public boolean isStorySelectable() {
        return true;
    }

    @Override
    public void onStoryDisplayed() {
    }

    @Override
    public void setupBannerAd() {
    }

    @Override
    public void nextFontSize() {
        // Advances the stored size, then installs a fresh adapter so the pages are built again.
        // setAdapter moves the pager back to its first page, so currentIndex is restored;
        // onPageSelected skips it because the index has not changed.
        AppSettings.getInstance2(getApplicationContext()).nextFontSize();
        pagerAdapter = new NewsStoryPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentIndex);
    }

    @Override
    public String getStoryText(String sn) {
        // Returns null when the serial has no entry; any non-numeric serial looks up key 0.
        NewFDCNewsData tempData = newsMap.get(parseSn(sn));
        NewFDCNewsData newsData = tempData;
        return newsData != null ? newsData.stockNewsContentItem.sStory : null;
    }
    public void onNewsStoryReceived(String data) {
        // data is "sn,story"; without a comma the whole text is the story
        int index = data.indexOf(",");
        String key = "";
        String sStory = data;
        if(-1 != index) {
            key = data.substring(0, index);
            sStory = data.substring(index+1);
        }

        int nKey = parseSn(key);
        NewFDCNewsData newsData = newsMap.get(nKey);
        if(newsData != null) {
            newsData.stockNewsContentItem.sStory = sStory;
            newsMap.put(nKey, newsData);
        }
    }

    @Override
    public double getFontSize() {
        return AppSettings.getInstance2(getApplicationContext()).getFontSize();
    }

    @Override
    public FDCNewsItem getNewsItem(int pos) {
        // Positions at or past the end give null.
        return pos < newsList.size() ? newsList.get(pos).fdcNewsItem : null;
    }

    @Override
    public SymbolObj getSymbolObj() {
        return symbol;
    }

    @Override
    public String getStockCode(int pos) {
        // Prefers the item's own non-empty strStockCode, then the content item's code, and
        // otherwise returns "".
        if(pos < newsList.size()) {
            if(newsList.get(pos).fdcNewsItem.strStockCode != null && !newsList.get(pos).fdcNewsItem.strStockCode.isEmpty()) {
                return newsList.get(pos).fdcNewsItem.strStockCode;
            }
            if(!newsList.get(pos).stockNewsContentItem.sStockCode.equals("")) {
                return newsList.get(pos).stockNewsContentItem.sStockCode;
            }
        }
        return "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The seven listed sources get the share layout; "財訊", "大盤" and any other value get the
        // plain news layout. Because onPageSelected can rewrite visitSource to "個股", a menu built
        // again after a swipe may use the share layout.
        if (true == visitSource.equals("個股") || true == visitSource.equals("人氣新聞") || true == visitSource.equals("大盤人氣") || true == visitSource.equals("跑馬燈")
                || true == visitSource.equals("自選股快訊") || true == visitSource.equals("發現") || true == visitSource.equals("瀏覽紀錄")) {
            getMenuInflater().inflate(R.menu.mbkui_menu_fragment_news_story_share, menu);
        } else {
            getMenuInflater().inflate(R.menu.mbkui_menu_fragment_news, menu);
        }
        // Kept so the speech items can be shown or hidden later.
        optionsMenu = menu;
        updateSpeechMenu();

        return true;
    }

    public void stopSpeech() {
        if ( null != speechPlayer )
        {
            // Clearing the reference makes updateSpeechMenu treat speech as stopped.
            speechPlayer.stop();
            speechPlayer = null;
        }
    }

    @SuppressLint("DefaultLocale")
    public void refreshTitle() {
        setTitleText(toolbarTitle);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // super and the menu-tracking call run after every item, whether or not it was handled
        // here.
        if (R.id.menu_SpeechClose == itemId)
        {
            if (true ==  AppSettings.getInstance2(this).isGuestMode())
            {
                // Both dialogs are created on first use and then reused.
                if (null == quickLoginDialog)
                    quickLoginDialog = new QuickLoginBottomSheetDialog(this, false, false);
                quickLoginDialog.show(getSupportFragmentManager(), "Dialog");
            }
            else
            {
                if (null == speechSettingDialog)
                    speechSettingDialog = new RequestSpeechSettingDialog(this, speechSettingDialogListener);
                speechSettingDialog.show();
            }
        } else if (R.id.menu_SpeechPlay == itemId) {
            checkTtsData();
        } else if (R.id.menu_SpeechStop == itemId) {
            stopSpeech();
        } else if (R.id.menu_FlowerAI == itemId) {
            openFlowerAi();
        } else if (R.id.menu_Share_Link == itemId) {
            shareNews();
        }

        boolean value = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return value;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reading stops whenever the activity leaves the foreground.
        stopSpeech();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The guard skips reselection of the same page, including the programmatic
            // setCurrentItem calls for currentIndex.
            if(currentIndex != position) {
                // Speech is stopped before the index changes, so it never keeps reading a story
                // that is no longer shown.
                stopSpeech();
                currentIndex = position;

                FDCNewsItem item = newsList.get(currentIndex).fdcNewsItem;

                loadNewsContent(item);

                // analytics
                if(toolbarTitle.equals("人氣新聞")) {
                    String newCategory;
                    if(visitSource.equals("大盤人氣")) {
                        newCategory = "大盤";
                    }
                    else {
                        newCategory = "人氣";
                    }
                    trackNewsPlay(currentIndex, newCategory);
                }
                else if (toolbarTitle.equals("挖商機") || toolbarTitle.equals("自選股")) {
                    trackNewsClick(currentIndex);
                }
                else {
                    if(visitSource.equals("財訊") || visitSource.equals("大盤")) {
                        // do nothing
                    }
                    else {
                        // This permanently rewrites visitSource, so later views, clicks and menu
                        // inflation see "個股".
                        visitSource = "個股";
                    }
                    trackNewsView(currentIndex);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Its page count follows newsList, giving zero while the list is null.
     */
    private class NewsStoryPagerAdapter extends FragmentPagerAdapter {

        public NewsStoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if(newsList != null) {
                return newsList.size();
            }
            else {
                return 0;
            }
        }

        @Override
        public Fragment getItem(int i) {
            // A page receives only its position and gets its data from this activity's provider
            // methods.
            return NewNewsStoryFragment.newInstance(i);
        }
    }

    @Override
    protected void onPostCreate() {
    }
}
