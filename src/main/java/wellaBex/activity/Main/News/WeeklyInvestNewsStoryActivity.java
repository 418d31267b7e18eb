/*
 * Shows a swipeable series of news stories from the shared NewsCache, one
 * WeeklyInvestNewsStoryFragment per item, and answers the fragments' data, speech and playback
 * callbacks. initViews reads the intent extras, builds the pager, loads the cached list and sets
 * the title; if the cache is empty, the activity finishes instead. The data getters index newsList
 * by the position they are given, while newsPosition follows the selected page so the pager can
 * return to it after a text-size change replaces its adapter. The speech callbacks check
 * AppSettings to decide between holding the screen on, offering login, opening speech settings, or
 * showing an engine error.
 */
package wellaBex.activity.Main.News;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.Main.Settings.SpeechSetting.SpeechSettingActivity;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.RequestSpeechSettingDialog;
import wellaBex.ui.dialog.WarnDialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.report2.AlertDialogHelper;
import app.AppSettings;
import app.info.NewsCache;
import app.speech.TtsSpeaker;

import com.midero.aBkManager.symbol.SymbolItem;
import com.midero.wellaBex.R;

import httpRequester.FDC.item.FDCDailyNewsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WeeklyInvestNewsStoryActivity extends BaseActivity implements WeeklyInvestNewsStoryFragment.DataHost, WeeklyInvestNewsStoryFragment.SpeechHost, WeeklyInvestNewsStoryFragment.PlaybackControl
{
    private ViewPager viewPager = null;

    /**
     * Index of the story on screen; it starts from the intent extra, follows page swipes, and
     * switchTextSize returns the pager to it.
     */
    private int newsPosition = 0;
    /**
     * Passed to every fragment the pager adapter creates; it stays true when the intent gives no
     * value.
     */
    private boolean showAd = true;

    private byte serviceId = 0;
    /**
     * Chooses the title in updateTitle; any value other than 1 to 4 leaves the title as the empty
     * string.
     */
    private int bookmarkId = 0;
    private String title = "";

    /**
     * Filled from NewsCache in loadNews; the position getters index it directly, so they need the
     * list loaded and the position within its size.
     */
    private ArrayList<FDCDailyNewsItem> newsList = null;
    private NewsPagerAdapter pagerAdapter = null;

    /**
     * Each of these two dialogs is created the first time onSpeechClosed needs it and reused on
     * later calls.
     */
    private QuickLoginBottomSheetDialog loginDialog = null;
    private RequestSpeechSettingDialog speechDialog = null;

    /**
     * Confirming the speech-setting request opens the speech settings screen.
     */
    private final RequestSpeechSettingDialog.SpeechSettingListener speechDialogListener = new RequestSpeechSettingDialog.SpeechSettingListener() {
        @Override
        public void onConfirm()
        {
            Intent i = new Intent(WeeklyInvestNewsStoryActivity.this, SpeechSettingActivity.class);
            startActivity(i);
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageScrollStateChanged(int position)
        {
        }

        @Override
        public void onPageSelected(int state)
        {
            // The parameter named state is the newly selected page index; storing it lets
            // switchTextSize come back to this page.
            newsPosition = state;
        }
    };

    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_activity_new_news_story;
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        // Extras must be read before loadNews and updateTitle, which use newsPosition and
        // bookmarkId.
        readIntentExtras();

        // UI definition and initialization
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        // The adapter can be set before the list loads because getCount reports zero while
        // newsList is null.
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        loadNews();
        updateTitle();
    }

    private void readIntentExtras()
    {
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, every default stays: the first story, no bookmark title, and ads shown.
        if (bundle == null) return;

        serviceId = bundle.getByte("BUNDLE_NEWS_SERVICE_ID", (byte) 0);
        bookmarkId = bundle.getInt("BUNDLE_NEWS_BOOKMARK_ID", 0);
        newsPosition = bundle.getInt("BUNDLE_NEWS_POSITION", 0);

        showAd = bundle.getBoolean("BUNDLE_BOOLEAN_IS_SHOW_AD", true);
    }

    private void loadNews()
    {
// Dataset
        newsList = NewsCache.getInstance().getItems();
        // A missing or empty cache leaves nothing to page through, so the activity closes instead
        // of showing a blank pager.
        if (newsList == null || newsList.size() == 0)
        {
            finish();
            return;
        }

        // After newsList is filled, notifyDataSetChanged makes the pager read getCount again and
        // build the pages.
        viewPager.setCurrentItem(newsPosition);
        if(pagerAdapter!=null)
            pagerAdapter.notifyDataSetChanged();
    }

    private void updateTitle()
    {
        // bookmark id selects the page title
        switch (bookmarkId)
        {
            case 1:
                title = this.getString(R.string.mbkapp_string_view_main_menu_focus_topics);
                break;

            case 2:
                title = this.getString(R.string.mbkapp_string_view_main_menu_industry_pulse);
                break;

            case 3:
                title = this.getString(R.string.mbkapp_string_view_main_menu_expert_columns);
                break;

            case 4:
                title = this.getString(R.string.mbkapp_string_view_main_menu_international_focus);
                break;
        }
        this.setTitleText(title);
    }

    @Override
    protected void setupContent(FragmentManager fm)
    {

    }

    @Override
    protected void bindListeners()
    {
    }

    @Override
    protected void onControllerReset()
    {
    }

    @Override
    protected void onSymbolsReady()
    {

    }

    @Override
    protected void onAppClosing()
    {

    }

    @Override
    protected void onRefreshRequested()
    {

    }

    @Override
    protected boolean handleCustomMessage(Message message)
    {
        return false;
    }

    @Override
    protected void onPostCreate()
    {

    }

    @Override
    public double getSpeechRate()
    {
        // The rate is fetched on every call, not kept in a field, so each request gets the current
        // value.
        AppSettings settings = AppSettings.getInstance(this);
        return settings.getEnvelopeHelper().load().getRateSpeech();
    }

    @Override
    public double getTextSize()
    {
        return AppSettings.getInstance(getApplicationContext()).getFontSize();
    }

    @Override
    public WeeklyInvestNewsStoryFragment.ShowType getShowType()
    {
        return WeeklyInvestNewsStoryFragment.ShowType.DateAndAuthor;
    }

    @Override
    public boolean isTextSelectable()
    {
        return true;
    }

    @Override
    public String getChatRoomUrl()
    {
        return AppSettings.getInstance(this).getLanguage();
    }

    @Override
    public byte getServiceId(int position)
    {
        // Like the other position getters, this indexes newsList directly, so the position must be
        // within the list.
        return newsList.get(position).byServId;
    }

    @Override
    public ArrayList<SymbolItem> getRelatedSymbols(int position)
    {
        return newsList.get(position).alSymbolInfo;
    }

    @Override
    public String getAuthor(int position)
    {
        return newsList.get(position).strAuthor;
    }

    @Override
    public void switchTextSize()
    {
        AppSettings settings = AppSettings.getInstance(getApplicationContext());
        // The size is advanced before the new adapter is set, so the pages it creates can read the
        // new size through getTextSize.
        settings.nextFontSize();
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A fresh adapter resets the pager, so the stored position is restored; newsPosition is
        // set from the intent and updated on page swipes.
        viewPager.setCurrentItem(newsPosition);
    }

    @Override
    public void onSpeechStarted()
    {
        // Without speech permission, the alert is sent and the screen is kept on while speech
        // plays; onSpeechStopped releases it under the same check.
        if (!AppSettings.getInstance(this).hasSpeechPermission())
        {
            AlertDialogHelper.send(this, AppSettings.getInstance(this).getLanguage(), getString(R.string.mbroker_app_name),
                    "\u611b\u8b1b",
                    "\u5148\u63a2\u65b0\u805e\u5167\u6587");
            screenWakeLock.keepScreenOn();
        }
    }

    @Override
    public void onFlowerAiOpened()
    {
        startActivity(new Intent(this, IWowCenterActivity.class));
    }

    @Override
    public boolean isSpeechEnabled()
    {
        // Speech counts as enabled only when the voice switch is on and the user is not a guest.
        return true == AppSettings.getInstance(this).getEnvelopeHelper().load().isVoiceOn()
                && !AppSettings.getInstance(this).isGuest();
    }

    @Override
    public void onSpeechClosed()
    {
        // Guests get the quick login sheet; other users get a prompt that can lead to the speech
        // settings screen.
        if (true == AppSettings.getInstance(this).isGuest())
        {
            if (loginDialog == null)
            {
                loginDialog = new QuickLoginBottomSheetDialog(this, false, false);
            }

            loginDialog.show(getSupportFragmentManager(), "Dialog");
        }
        else
        {
            if (speechDialog == null)
            {
                speechDialog = new RequestSpeechSettingDialog(this, speechDialogListener);
            }
            speechDialog.show();
        }
    }

    @Override
    public void onSpeechStopped()
    {
        // The screen is released only under the same permission check that kept it on in
        // onSpeechStarted.
        if (!AppSettings.getInstance(this).hasSpeechPermission())
            screenWakeLock.allowScreenOff();
    }

    /**
     * Builds one fragment per cached story and gives it only the position and the ad flag; the
     * activity's position getters return that story's fields.
     */
    class NewsPagerAdapter extends FragmentPagerAdapter
    {

        public NewsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // Reports zero until loadNews has filled the list.
            if (newsList != null)
                return newsList.size();
            else
                return 0;
        }

        @Override
        public Fragment getItem(int position)
        {
            return WeeklyInvestNewsStoryFragment.newInstance(position, showAd);
        }
    }

    /**
     * Turns a stored date string in the yyyy/MM/dd HH:mm:ss pattern, read in the default locale
     * and time zone, into a Time whose fields are copied one by one from a Calendar.
     */
    private Time parseTime(String stringTime)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Starts as the current moment, so a string that fails to parse still produces a usable
        // time.
        Date d = new Date();
        try
        {
            d = sdf.parse(stringTime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        if (d == null) d = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        Time time = new Time();
        time.year = cal.get(Calendar.YEAR);
        // Calendar and Time both count months from zero, so the value is copied without
        // adjustment.
        time.month = cal.get(Calendar.MONTH);
        time.monthDay = cal.get(Calendar.DAY_OF_MONTH);
        time.hour = cal.get(Calendar.HOUR_OF_DAY);
        time.minute = cal.get(Calendar.MINUTE);
        time.second = cal.get(Calendar.SECOND);

        return time;
    }

    @Override
    public Time getPublishTime(int position)
    {
        String date = newsList.get(position).strDate;
        return parseTime(date);
    }

    @Override
    public String getDate(int position)
    {
        return newsList.get(position).strDate;
    }

    @Override
    public int getSymbolId(int position)
    {
        return newsList.get(position).nSeqId;
    }

    @Override
    public String getHeadline(int position)
    {
        return newsList.get(position).strHeadLine;
    }

    @Override
    public void onSpeechResult(int code)
    {
        // An empty message means this code needs no dialog, so nothing is shown.
        String msg = TtsSpeaker.getEngineErrorText(code);
        if (msg.isEmpty())
        {
            return;
        }

        WarnDialog warnDialog = new WarnDialog(this, new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm()
            {
                // codes 1 and 2 offer installing the TTS engine from the store
                if (code == 1 || code == 2)
                {
                    final String packageName = getString(R.string.mbkui_string_google_tts_package_name);
                    try
                    {
                        // The store's app link is tried first; if no app handles it, the same
                        // package is opened through the web store address.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.mbkui_string_google_play_market_url) + packageName)));
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.mbkui_string_google_play_http_url) + packageName)));
                    }
                }
            }

            @Override
            public void onCancel()
            {

            }
        });
        warnDialog.setContent(msg);
        warnDialog.setConfirmText(getString(R.string.mbkui_string_ok));
        // A cancel button is added only for the codes whose confirm action opens the store; every
        // other code shows just the OK button.
        if (code == 1 || code == 2)
        {
            warnDialog.setCancelText(getString(R.string.mbkui_string_cancel));
        }
        warnDialog.setHeadingText(getString(R.string.mbroker_app_name));
        warnDialog.show();
    }
}
