/*
 * Fetches the full story for a pushed news alert that arrives in the launching Intent, shows it in
 * a DailyNewsStoryFragment, and can read it aloud with text-to-speech. initViews decodes the
 * alert. onRefreshRequested, onSymbolsReady and onReconnected send a news request through
 * dataService and arm a 30-second timer. onTimePacket checks the reply's sequence number, cleans
 * the text into newsContent and posts 6005 to the handler; null replies, timeouts and exhausted
 * retries post 1122 instead. The handler swaps the loading overlay for the fragment, which pulls
 * every field through fragmentCallback. Speech starts from the options menu only after the
 * engine's voice-data check reports a Traditional Chinese voice, and it is stopped in onPause.
 */
package wellaBex.activity.Alert.AlertNews;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.Main.News.DailyNewsStoryFragment;
import wellaBex.activity.Main.Settings.SpeechSetting.SpeechSettingActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.RequestSpeechSettingDialog;
import wellaBex.ui.dialog.WarnDialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.report2.AlertDialogHelper;
import app.AppSettings;
import app.speech.SpokenTextQueue;
import app.speech.TtsSpeaker;
import com.midero.aBkManager.symbol.StockRecord;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;
import app.log.DebugLog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.NotifyItem;
import melreRen.ui.component.NotifyItemNews;

import request.TimePacket;

public class AlertNewsStoryActivity  extends BaseActivity
{
    /**
     * Decoded copy of the alert from the Intent. It stays null when there is no "NotifyItem"
     * extra, and onRefreshRequested then finishes the activity.
     */
    private NotifyItemNews          notifyItem = null;
    private String                  logTag = "RDLOG";
    /**
     * Last reply whose sequence matched; only its timestamp is read, by getTime, for the date
     * shown in the fragment.
     */
    private TimePacket              newsStory = null;
    /**
     * Story text that is shown and spoken. Sending a request resets it to null, and the timeout
     * task reads that null as "no reply accepted yet".
     */
    private String                  newsContent = null;
    /**
     * Requests sent since the last accepted reply. At 4, the next attempt posts 1122 instead of
     * sending, and a matching reply resets it to 0.
     */
    private int                     retryCount = 0;
    private RelativeLayout          loadingLayout = null;
    private int                     timeoutMillis = 30 * 1000;  //30 sec
    /**
     * At most one timer is pending, because startTimeout cancels any previous timer before
     * creating a new one.
     */
    private Timer                   timeoutTimer = null;
    private boolean                 shouldLoad = true;
    /**
     * Zero when launched without "Enter_Point". A nonzero value makes back simply finish and
     * changes the button label sent with the speech analytics event.
     */
    private int                     enterPoint = 0;
    /**
     * Uses the same logic as retryNewsRequest: it clears newsContent, builds a StockRecord from
     * the alert's sequence, date and news service, arms the timeout and then counts the attempt.
     * Because onReconnected calls it, each reconnect uses up one of the four attempts.
     */
    @Override
    public void onSymbolsReady()
    {
        if(retryCount < 4)
        {
            newsContent = null;
            StockRecord request = new StockRecord();
            request.seq = notifyItem.m_iSourceSEQ;
            request.time = notifyItem.getDate();
            if (request.time == null)
            {
                // A date that can't be converted is logged and the activity is asked to finish.
                DebugLog.error(logTag, "時間轉換失敗：" + notifyItem.m_strDate);
                finish();
            }
            request.kind = notifyItem.m_byNewsService;
            // The timer is armed before sending, so a reply that never arrives still ends in 1122
            // after timeoutMillis.
            startTimeout();
            dataService.requestNews(request);
            retryCount++;
        }
        else
        {
            // Once attempts are exhausted, the fallback is posted to the handler so the view
            // changes run on the main thread.
            Message message = new Message();
            message.what = 1122;
            handler.sendMessage(message);
        }
    }
    /**
     * Puts a new fragment bound to fragmentCallback into R.id.frameLayout in place of any earlier
     * one. The fragment reads newsContent and newsStory through the callback, so both must be set
     * before this runs.
     */
    private void showNewsFragment()
    {
        if(newsFragment != null)
        {
            newsFragment = null;
        }
        newsFragment = new DailyNewsStoryFragment();
        newsFragment.setDataSource(fragmentCallback,null);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, newsFragment, newsFragment.toString()).commit();
    }

    /**
     * Main-thread handler that receives the 6005 success and 1122 failure codes posted from
     * onTimePacket, the retry paths and the timer's background thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // There is no break here: 1122 stores the fixed failure text as newsContent and
                // then falls into 6005. A failure therefore also hides the loading overlay and
                // shows the fragment, with that text as the body.
                case 1122: {
                    newsContent = "新聞回補失敗";
                }
                case 6005: {
                    loadingLayout.setVisibility(View.GONE);
                    showNewsFragment();
                } break;

                default:
                    super.handleMessage(msg);
            }
        }
    };


    /**
     * Sends the first request from onRefreshRequested and the follow-up request after a sequence
     * mismatch. Example: with retryCount at 3 it sends the fourth request and sets the count to 4;
     * a further mismatch then posts 1122 instead of sending.
     */
    private void retryNewsRequest()
    {
        if(retryCount < 4)
        {
            newsContent = null;
            StockRecord request = new StockRecord();
            request.seq = notifyItem.m_iSourceSEQ;
            request.time = notifyItem.getDate();
            if (request.time == null)
            {
                DebugLog.error(logTag, "時間轉換失敗：" + notifyItem.m_strDate);
                finish();
            }
            request.kind = notifyItem.m_byNewsService;
            startTimeout();
            dataService.requestNews(request);
            retryCount++;
        }
        else
        {
            Message message = new Message();
            message.what = 1122;
            handler.sendMessage(message);
        }
    }

    /**
     * Schedules a one-shot TimerTask that runs on the Timer's own thread after timeoutMillis,
     * which is why it posts to the handler instead of touching views.
     */
    private void startTimeout()
    {
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // A null newsContent means no matching reply was accepted. Checking it keeps a
                // timer that fires late from replacing a story that has already arrived with the
                // failure text.
                if(newsContent == null)
                {
                    Message message = new Message();
                    message.what = 1122;
                    handler.sendMessage(message);
                }
                timeoutTimer = null;
            }
        }, timeoutMillis);
    }

    /**
     * Safe to call with no timer pending, which onTimePacket relies on because it cancels for
     * every packet.
     */
    private void cancelTimeout()
    {
        if (timeoutTimer == null)
        {
            return;
        }

        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    @Override
    public void onTimePacket(TimePacket timePacket)
    {
        super.onTimePacket(timePacket);
        // Every packet stops the timer first. A mismatched packet then re-arms it through
        // retryNewsRequest.
        cancelTimeout();
        if(timePacket != null)
        {
            // A reply for a different sequence number is discarded and a new request is sent,
            // which counts toward the limit of four.
            if (timePacket.index != notifyItem.m_iSourceSEQ)
            {
                DebugLog.error(logTag, "收到錯誤新聞，要求序號：" + notifyItem.m_iSourceSEQ + " 收到序號：" + timePacket.index);
                retryNewsRequest();
                return;
            }
            newsStory = timePacket;
            // "@@@@" marks line breaks. A leading marker is removed from the stored packet, and
            // each remaining one becomes "\n"; for example "@@@@A@@@@B" becomes "A\nB".
            if (timePacket.reference.startsWith("@@@@"))
            {
                timePacket.reference = timePacket.reference.substring(4);
            }
            newsContent = timePacket.reference.replace("@@@@","\n");

            DebugLog.debug(logTag, "回補成功 " + "新聞商品：" + timePacket.message + " 新聞序號：" + timePacket.index + " 新聞時間：" + timePacket.timestamp.year
                    + timePacket.timestamp.month + timePacket.timestamp.monthDay + " 新聞標題 :" + timePacket.reference);
            // 回補成功就不用進行重試
            retryCount = 0;
            // Success is handed to the handler, which shows the fragment on the main thread.
            Message message = new Message();
            message.what = 6005;
            handler.sendMessage(message);
        }
        else
        {
            // A null packet fails at once, without a retry.
            DebugLog.error(logTag, "商品回補失敗");
            Message message = new Message();
            message.what = 1122;
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onPostCreate()
    {
        // Removes any show or failure messages already queued on the handler.
        handler.removeMessages(6005);
        handler.removeMessages(1122);
    }

    public void onReconnected()
    {
        // A reconnect re-requests the story through the same counted path.
        onSymbolsReady();
    }

    @Override
    public void onBackPressed()
    {
        // The back key follows the same route as the toolbar home button.
        goToStockOverview();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_activity_alert_news_story;
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        // The alert must arrive as a Serializable extra. It is cloned into a NotifyItemNews and
        // decoded so that its sequence, date, news service and symbol fields are ready for
        // requests.
        NotifyItem item = (NotifyItem) this.getIntent().getSerializableExtra("NotifyItem");
        // enter point decides whether the back action moves to the chart page or not
        enterPoint = this.getIntent().getIntExtra("Enter_Point", 0);

        if (item != null)
        {
            notifyItem = new NotifyItemNews();
            notifyItem.cloneFromNotifyItem(item);
            notifyItem.vdecodeData();
        }

        // Loading overlay; onRefreshRequested shows it before a request and the handler hides it.
        loadingLayout = findViewById(R.id.relativeLayout_Loading);
        setScreenTitle("推播新聞");
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {}

    @Override
    protected void bindListeners() {}

    @Override
    protected void setupStatusBar(ScreenAdapter adapter)
    {
        super.setupStatusBar(adapter);
    }

    private DailyNewsStoryFragment newsFragment;

    /**
     * Feeds the fragment: symbol fields and headline come from notifyItem, the date from newsStory
     * and the body from newsContent. Each falls back to "" when its source is null, and the
     * service id falls back to 16. Type, author, category, URL and source always return null.
     */
    private DailyNewsStoryFragment.StoryDataSource fragmentCallback = new DailyNewsStoryFragment.StoryDataSource()
    {
        @Override
        public String getSymbolName()
        {

            if (notifyItem != null)
                return notifyItem.m_SymbolObj.getSymbolName();
            return "";
        }

        @Override
        public String getSymbolId()
        {
            if (notifyItem != null)
                return notifyItem.m_SymbolObj.getSymbolId();
            return "";
        }

        @Override
        public byte getServiceId()
        {
            if (notifyItem != null)
                return notifyItem.m_SymbolObj.getServiceId();
            return 16;
        }

        @Override
        public double getFontSize()
        {
            return AppSettings.getInstance(getApplicationContext()).getFontSize();
        }

        @Override
        public void toggleFontSize()
        {
            // Advances the font size stored in AppSettings; the fragment reads the new value back
            // through getFontSize.
            AppSettings.getInstance(getApplicationContext()).nextFontSize();
        }

        @Override
        public String getTime()
        {
            if (newsStory != null)
            {
                // Formatted with the pattern %Y/%m/%d; it stays empty until a matching reply is
                // accepted.
                return newsStory.timestamp.format("%Y/%m/%d");
            }
            return "";
        }

        @Override
        public String getHeadline()
        {
            if(notifyItem != null)
                return notifyItem.m_strContent;
            return "";
        }

        @Override
        public String getNewsType()
        {
            return null;
        }

        @Override
        public String getAuthor()
        {
            return null;
        }

        @Override
        public String getCategory()
        {
            return null;
        }

        @Override
        public String getUrl()
        {
            return null;
        }

        @Override
        public boolean isTextSelectable()
        {
            return true;
        }

        @Override
        public String getStoryText()
        {
            if (newsContent != null)
                return newsContent;
            return "";
        }

        @Override
        public String getSource()
        {
            return null;
        }

    };

    //<editor-fold desc="Speech Media Service">
    private SpokenTextQueue speechPlayer = null;

    /**
     * Called by the speaker on a state change. It puts the play icon back and hides stop, releases
     * the keep-screen-on wake lock unless the keep-screen-on setting is enabled, then passes the
     * code to showSpeechErrorDialog, which shows nothing when the engine has no text for it.
     */
    private TtsSpeaker.StateListener speechListener = new TtsSpeaker.StateListener()
    {
        @Override
        public void onStateChanged(final int error)
        {
            // 設定選單圖示
            optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
            optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);

            if (true != AppSettings.getInstance(AlertNewsStoryActivity.this).isKeepScreenOn())
            {
                if (screenWakeLock != null)
                {
                    screenWakeLock.allowScreenOff();
                }
            }

            showSpeechErrorDialog(error);
        }
    };

    /**
     * Compares each voice name from EXTRA_AVAILABLE_VOICES, ignoring case, with the ISO3 language
     * and country of Locale.TRADITIONAL_CHINESE, which is "zho-TWN". A missing list counts as no
     * match.
     */
    private boolean hasChineseVoice(Intent data)
    {
        boolean blResult = false;
        ArrayList<String> voices = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
        Locale l = Locale.TRADITIONAL_CHINESE;
        String language = l.getISO3Language() + "-" + l.getISO3Country();

        if (voices == null)
            return false;
        for (String str : voices)
        {
            if (str.equalsIgnoreCase(language))
            {
                blResult = true;
                break;
            }
        }
        return blResult;
    }

    /**
     * When the check passes but there is no Chinese voice, the missing break lets control fall
     * into the error cases and shows code 2. Result codes not listed here are ignored.
     */
    private void onSpeechCheckResult(int resultCode, Intent data)
    {
        switch (resultCode)
        {
            case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                if (true == hasChineseVoice(data))
                {
                    startSpeech();
                    break;
                }
            case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                // ACTION_CHECK_TTS_DATA error, or speech not usable.
                showSpeechErrorDialog(2);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a queue holding newsContent, or an empty queue while it is null, and passes it to the
     * player with the value from getRateSpeech. It then starts the player, keeps the screen on
     * unless the keep-screen-on setting already does, and sends a click event whose button label
     * depends on enterPoint.
     */
    private void startSpeech()
    {
        double volume = AppSettings.getInstance(this).getEnvelopeHelper().load().getRateSpeech();
        ArrayList<String> speechText = new ArrayList<String>();

        if (null != newsContent)
        {
            speechText.add(newsContent);
        }

        speechPlayer = new SpokenTextQueue(this, volume, speechText, speechListener);

        speechPlayer.start();

        if (true != AppSettings.getInstance(this).isKeepScreenOn())
        {
            if (screenWakeLock != null)
            {
                screenWakeLock.keepScreenOn();
            }
        }

        // button click analytics
        String sUserSignID;
        String sAppName;
        String sButtonName;
        if (enterPoint != 0)
        {
            sUserSignID = AppSettings.getInstance(this).getAnalyticsId();
            sAppName = getString(R.string.mbroker_app_name);
            sButtonName = "推播新聞內文";
        }
        else
        {
            sUserSignID = AppSettings.getInstance(this).getAnalyticsId();
            sAppName = getString(R.string.mbroker_app_name);
            sButtonName = "今日警示新聞內文";
        }
        AlertDialogHelper.send(this,sUserSignID,sAppName,"愛講",sButtonName);

        // 設定選單圖示
        optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
        optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);
    }

    /**
     * Does nothing when there is no player. It is called from the stop menu item and from onPause.
     */
    public void stopSpeech()
    {
        if (null != speechPlayer)
        {
            speechPlayer.stop();
            speechPlayer = null;
        }
    }

    /**
     * Chooses one of three icon states: close when voice is off in the saved settings or in guest
     * mode, stop while the player is running, and play otherwise. It returns early until the menu
     * exists, and onCreateOptionsMenu calls it again once the menu is inflated.
     */
    private void updateSpeechMenu()
    {
        if (null == optionsMenu)
        {
            return;
        }

        boolean blIsUsable = (true == AppSettings.getInstance(this).getEnvelopeHelper().load().isVoiceOn());

        // app is guest mode, speech is not usable.
        if (true == AppSettings.getInstance(this).isGuestMode())
        {
            blIsUsable = false;
        }

        if (false == blIsUsable)
        {
            optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(true);
            optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
        }
        else
        {
            boolean blIsPlaying = false;

            if (null != speechPlayer)
            {
                blIsPlaying = speechPlayer.isRunning();
            }

            if (true == blIsPlaying)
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

        // Reached only in the close and play states; both hide stop.
        optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
    }

    /**
     * An empty engine text means no dialog. Codes 1 and 2 also get a cancel button, and confirming
     * opens the store page for the TTS package.
     */
    private void showSpeechErrorDialog(int errorCode)
    {
        String sErrorMsg = TtsSpeaker.getEngineErrorText(errorCode);
        if (sErrorMsg.isEmpty())
        {
            return;
        }

        final int finalErrorCode = errorCode;
        WarnDialog warnDialog = new WarnDialog(this, new WarnDialog.WarnDialogListener()
        {
            @Override
            public void onConfirm()
            {
                // error codes 1 and 2 offer to install the TTS engine from the store
                if ((finalErrorCode == 1) || (finalErrorCode == 2))
                {
                    String pkgName = getString(R.string.mbkui_string_google_tts_package_name);

                    try
                    {
                        // The market URI is tried first; if no activity can handle it, the same
                        // package is opened through the http URL.
                        Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mbkui_string_google_play_market_url) + pkgName));
                        startActivity(intentMarket);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Intent intentHttp = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mbkui_string_google_play_http_url) + pkgName));
                        startActivity(intentHttp);
                    }
                }
            }

            @Override
            public void onCancel()
            {
            }
        });

        warnDialog.setContent(sErrorMsg);
        warnDialog.setConfirmText(getString(R.string.mbkui_string_ok));

        if ((errorCode == 1) || (errorCode == 2))
        {
            warnDialog.setCancelText(getString(R.string.mbkui_string_cancel));
        }

        warnDialog.setHeadingText(getString(R.string.mbroker_app_name));
        warnDialog.show();
    }
    //</editor-fold>

    //<editor-fold desc="處理System Event">
    private boolean suppressLoad = false;

    /**
     * Starts the engine's voice-data check with request code 1; the result reaches
     * onSpeechCheckResult through onActivityResult. If no activity handles the check intent, error
     * 1 is shown, which offers to install the engine.
     */
    private void checkTtsData()
    {
        // 確認語音檔案準備完備，但從該頁跳轉去check tts data後，再跳回來會onResume
        // 所以要在這裡讓他不要再執行load動作
        try
        {
            suppressLoad = true;
            // Ask the TTS engine to check its installed voice data.
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            intent.setPackage(getString(R.string.mbkui_string_google_tts_package_name));
            startActivityForResult(intent, 1);
        }
        catch (ActivityNotFoundException e)
        {
            showSpeechErrorDialog(1);
        }
    }
    @Override
    protected boolean handleCustomMessage(Message msg)
    {
        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Only request code 1, from checkTtsData, is handled; other results are ignored.
        if (requestCode == 1)
        {
            onSpeechCheckResult(resultCode, data);
        }
    }

    //<editor-fold desc="Dialog Object Creation">
    private QuickLoginBottomSheetDialog quickLoginDialog = null;
    private RequestSpeechSettingDialog speechSettingDialog = null;
    //</editor-fold>

    @Override
    protected void onControllerReset()
    {
        // Both dialogs are dismissed and cleared, so the next menu tap creates them again.
        if (null != quickLoginDialog)
        {
            quickLoginDialog.dismiss();
            quickLoginDialog = null;
        }

        if (null != speechSettingDialog)
        {
            speechSettingDialog.dismiss();
            speechSettingDialog = null;
        }
    }

    @Override
    protected void onRefreshRequested()
    {
        // Without an alert there is nothing to request, so the activity finishes before the menu
        // is updated. The refresh that follows the TTS check only clears suppressLoad; every other
        // refresh shows the overlay and sends a request.
        if (true == shouldLoad)
        {
            if (null == notifyItem)
            {
                finish();
                return;
            }

            if (true == suppressLoad)
            {
                suppressLoad = false;
            }
            else
            {
                // Show Loading
                loadingLayout.setVisibility(RelativeLayout.VISIBLE);
                retryNewsRequest();
            }
        }

        updateSpeechMenu();
    }

    //</editor-fold>

    //<editor-fold desc="選單">
    private Menu optionsMenu = null;

    /**
     * Confirming the request dialog opens the speech settings screen.
     */
    private RequestSpeechSettingDialog.SpeechSettingListener speechSettingListener = new RequestSpeechSettingDialog.SpeechSettingListener()
    {
        @Override
        public void onConfirm()
        {
            Intent intent = new Intent(AlertNewsStoryActivity.this, SpeechSettingActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_alert_news_story, menu);
        // The menu is kept so the speech methods can toggle its items later.
        optionsMenu = menu;
        updateSpeechMenu();
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Close opens the quick-login sheet in guest mode and the speech-setting dialog otherwise;
        // each is created once and reused. Play starts the voice-data check, and stop ends
        // playback. Every path records the item with SensorsDataAutoTrackHelper.trackMenuItem.
        int id = item.getItemId();

        if (R.id.menu_SpeechClose == id)
        {
            // app is guest mode, speech is not usable.
            if (true == AppSettings.getInstance(this).isGuestMode())
            {
                if (null == quickLoginDialog)
                {
                    quickLoginDialog = new QuickLoginBottomSheetDialog(this, false, false);
                }
                quickLoginDialog.show(getSupportFragmentManager(), "Dialog");
            }
            else
            {
                if (null == speechSettingDialog)
                {
                    speechSettingDialog = new RequestSpeechSettingDialog(this, speechSettingListener);
                }
                speechSettingDialog.show();
            }
        }
        else if (R.id.menu_SpeechPlay == id)
        {
            checkTtsData();
        }
        else if (R.id.menu_SpeechStop == id)
        {
            stopSpeech();
        }
        // Add Back action when click back icon.
        else if (android.R.id.home == id)
        {
            goToStockOverview();

            // return true to avoid "super.onOptionsItemSelected(item)"
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }

        boolean result = super.onOptionsItemSelected(item);

        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    /**
     * A nonzero enterPoint just finishes. Otherwise the alert's symbol is moved to the front of
     * the saved browse group, StockOverviewActivity is opened for that symbol with fixed entry and
     * tab extras, and this activity finishes. This needs a non-null notifyItem.
     */
    private void goToStockOverview()
    {
        if (enterPoint != 0)
        {
            finish();
        }
        else
        {
            SymbolGroup symbolGroup;

            symbolGroup = AppSettings.getInstance(this).getSymbolGroupFile().getBrowseGroup();
            symbolGroup.uiAddSymbolGroupItemToFront(
                    new SymbolGroupItem(
                            notifyItem.m_SymbolObj.getServiceId(),
                            notifyItem.m_SymbolObj.getSymbolId(),
                            notifyItem.m_SymbolObj.getSymbolName()));
            AppSettings.getInstance(this).getSymbolGroupFile().saveBrowseGroup(symbolGroup);

            /* 從新聞回到StockOverview時，沒有指定要回到哪一個頁面，所以要指定 */
            Intent intentStockOverview;
            intentStockOverview = new Intent(this, StockOverviewActivity.class);
            intentStockOverview.putExtra("啟始進入點", 7);
            intentStockOverview.putExtra("當前商品ServiceID", notifyItem.m_SymbolObj.getServiceId());
            intentStockOverview.putExtra("當前商品SymbolID", notifyItem.m_SymbolObj.getSymbolId());
            /* 從新聞回到StockOverview時，沒有指定要回到哪一個頁面，所以要指定 */
            intentStockOverview.putExtra("移動到指定頁籤", 13);
            startActivity(intentStockOverview);

            finish();
        }
    }
    //</editor-fold>

    @Override
    protected void onAppClosing()
    {
        // nothing to do.
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Speech stops whenever the activity leaves the foreground, so playback does not continue
        // behind other screens.
        stopSpeech();
    }
}
