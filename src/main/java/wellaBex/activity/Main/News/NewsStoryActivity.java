/*
 * Shows a swipeable pager of daily news stories from the shared NewsCache list, opening at the
 * index given in the launching intent, and can read the visible story aloud. initViews builds the
 * pager and its adapter before loadNewsFromIntent fills the fields the adapter reads lazily. Each
 * page fragment pulls its text, time and symbol through a data source bound to its position.
 * currentIndex is the state shared by the page listener, startSpeech and the font toggle. Speech
 * runs as menu play, checkTtsData, onActivityResult with request code 1, onSpeechCheckResult, then
 * startSpeech; it is stopped on pause, on page change and from the menu.
 */
package wellaBex.activity.Main.News;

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

import app.AnalyticsTracker;
import app.AppSettings;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.report2.AlertDialogHelper;
import httpRequester.FDC.item.FDCDailyNewsItem;

import app.info.NewsCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import layout.ScreenAdapter;

import melreRen.ui.component.CustomViewPager;

import app.speech.TtsSpeaker;
import app.speech.SpokenTextQueue;

public class NewsStoryActivity extends BaseActivity
{
    private CustomViewPager         newsPager               =   null;
    private Menu                    optionsMenu             =   null;
    /**
     * Position of the story on screen. startSpeech reads this story, toggleFontSize returns to it,
     * and onPageSelected uses it to tell a real page change from a repeat selection.
     */
    private int                     currentIndex            =   0;

    /**
     * Non-null only between startSpeech and the next stopSpeech; updateSpeechMenu reads its
     * running state to pick the menu items.
     */
    private SpokenTextQueue     speechPlayer            =   null;
    /**
     * Called by the speech player on a state change. It puts the menu back to play and lets the
     * screen turn off again under the same ad setting that startSpeech used to keep it on. It then
     * passes the status to showSpeechErrorDialog, which shows nothing when TtsSpeaker has no text
     * for that status.
     */
    private TtsSpeaker.StateListener    speechPlayerCallback    =   ttsEngineStatus ->
   {
      optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
      optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
       if(!AppSettings.getInstance(NewsStoryActivity.this).isAdEnabled() && screenWakeLock != null)
       {
           screenWakeLock.allowScreenOff();
       }
      showSpeechErrorDialog( ttsEngineStatus );
   };

    /**
     * Created on first need in onOptionsItemSelected and reused after that; onControllerReset
     * dismisses and clears both dialogs, so the next tap builds new ones.
     */
    private QuickLoginBottomSheetDialog quickLoginDialog = null;
    private RequestSpeechSettingDialog  speechSettingDialog = null;
    /**
     * Confirming the speech setting request opens SpeechSettingActivity.
     */
    private RequestSpeechSettingDialog.SpeechSettingListener speechSettingDialogCallback = new RequestSpeechSettingDialog.SpeechSettingListener()
    {
        @Override
        public void onConfirm()
        {
            Intent it = new Intent(NewsStoryActivity.this, SpeechSettingActivity.class);
            startActivity(it);
        }
    };

    private NewsStoryPagerAdapter   pagerAdapter            =   null;
    private String                  categoryName            =   "";
    private int                     newsIndex               =   0;
    private String                  channelName             =   "";
    /**
     * Taken from NewsCache in loadNewsFromIntent. The adapter and the page listener read this
     * field on each call, so they see the list only once it is set.
     */
    private ArrayList<FDCDailyNewsItem>        newsItems               =   null;
    private AppSettings          appSettings             =   AppSettings.getInstance();

    /**
     * Reads the voice list returned by the TTS data check and looks for the Traditional Chinese
     * entry, written as ISO3 language, dash, ISO3 country and compared ignoring case. For
     * Locale.TRADITIONAL_CHINESE that string is "zho-TWN".
     */
    private boolean isChineseVoiceAvailable( Intent it )
    {
        boolean rtn = false;
        ArrayList<String> voices = it.getStringArrayListExtra( TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES );
        Locale chineseLocale = Locale.TRADITIONAL_CHINESE;
        // An intent without the voice list extra gives null here: no voice.
        if( voices == null )
            return false;
        for( String voice : voices )
        {
            if( voice.equalsIgnoreCase( chineseLocale.getISO3Language() + "-" + chineseLocale.getISO3Country() ) )
            {
                rtn = true;
                break;
            }
        }

        return rtn;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_activity_main_other_dailynews_story;
    }


    @Override
    protected void initViews()
    {
        super.initViews();

        newsPager = findViewById( R.id.viewPager );
        pagerAdapter = new NewsStoryPagerAdapter( getSupportFragmentManager() );
        newsPager.setAdapter( pagerAdapter );
        newsPager.addOnPageChangeListener( pageChangeListener );

        // Runs after the adapter is attached, so setCurrentItem and notifyDataSetChanged in
        // loadNewsFromIntent act on a pager that already has its adapter.
        loadNewsFromIntent();
    }

    @Override
    protected void setupContent( FragmentManager fm )
    {

    }

    @Override
    protected void bindListeners()
    {
        // Do nothing.
    }



    @Override
    protected void setupStatusBar( ScreenAdapter screenAdapter )
    {
        super.setupStatusBar( screenAdapter );
    }

    @Override
    protected boolean handleCustomMessage(Message msg)
    {
        return false;
    }

    @Override
    protected void onPostCreate()
    {
        // Do nothing.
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
        // The speech menu depends on voice and login settings that may have changed, so it is
        // rebuilt on refresh.
        updateSpeechMenu();
    }

    @Override
    protected void onControllerReset()
    {
        //Close dialogs
        if( quickLoginDialog != null )
        {
            quickLoginDialog.dismiss();
            quickLoginDialog = null;
        }
        if( speechSettingDialog != null )
        {
            speechSettingDialog.dismiss();
            speechSettingDialog = null;
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Request code 1 is the one checkTtsData passes to startActivityForResult.
        switch( requestCode )
        {
            case 1:
                //TTS 檢查回來
                onSpeechCheckResult( resultCode, data );
                break;  //1
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.mbkapp_menu_activity_news_story, menu );
        optionsMenu = menu;
        updateSpeechMenu();
        return true;
    }

    /**
     * The close item leads to quick login when login is required, otherwise to the speech setting
     * prompt. Play starts the voice data check rather than speaking directly. Every selection,
     * handled here or not, still goes to the superclass and is then reported to the analytics
     * tracker.
     */
    @Override
    @SensorsDataInstrumented //加入神策(1)
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if ( R.id.menu_SpeechClose == id )
        {
            if( true == AppSettings.getInstance(this).isLoginRequired())
            {
                if( quickLoginDialog == null )
                {
                    quickLoginDialog = new QuickLoginBottomSheetDialog(this, false, false);
                }
                quickLoginDialog.show( getSupportFragmentManager(), "Dialog");
            }
            else
            {
                if( speechSettingDialog == null )
                {
                    speechSettingDialog = new RequestSpeechSettingDialog( this, speechSettingDialogCallback );
                }
                speechSettingDialog.show();
            }
        }
        else if( R.id.menu_SpeechPlay == id )
        {
            checkTtsData();
        }
        else if( R.id.menu_SpeechStop == id )
        {
            stopSpeech();
        }
        else if( R.id.menu_FlowerAI == id )
        {
            Intent it = new Intent( this, IWowCenterActivity.class );
            startActivity( it );
        }

        boolean rtn = super.onOptionsItemSelected( item );
        //加入神策(2)
        SensorsDataAutoTrackHelper.trackMenuItem(this,item);
        return rtn;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops reading whenever the screen leaves the foreground.
        stopSpeech();
    }

    private void loadNewsFromIntent()
    {

        Bundle bundle = getIntent().getExtras();
        // Without extras the method returns before reading the cache, so newsItems stays null and
        // the pager has no pages; the screen stays open, unlike the finish below.
        if( bundle == null )
        {
            return;
        }

        categoryName = bundle.getString( "CategoryName", "新聞" );
        newsIndex = bundle.getInt( "NewsIndex", 0 );
        channelName = bundle.getString( "", "財訊");
        // The pager shows whatever list NewsCache held at launch; NewsIndex picks the starting
        // story within it.
        newsItems = NewsCache.getInstance().getItems();
        currentIndex = newsIndex;

        // An index past the end also closes the screen, so reportNewsView never reads outside the
        // list.
        if( newsItems == null || newsItems.size() <= 0 || newsIndex < 0 || newsIndex >= newsItems.size() )
        {
            finish();
            return;
        }


        // Only the starting story is reported here; swiping to other pages does not call this
        // method.
        reportNewsView( newsIndex ); 
        applyCategoryTitle();

        newsPager.setCurrentItem( newsIndex );
        if( pagerAdapter != null )
        {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects the story's fields for AnalyticsTracker.trackBrowseNews. lDatetime is multiplied by
     * 1000 before building the Date, so it is taken as seconds, and it is formatted as HH:mm in
     * UTC: 3600 becomes 3,600,000 ms and "01:00". Null symbol fields are sent as empty strings.
     */
    private void reportNewsView( int index )
    {
        String seqId = String.valueOf( newsItems.get( index ).nSeqId );
        String category = categoryName;
        String headline = newsItems.get( index ).strHeadLine;
        String source = newsItems.get( index ).strSrc;
        String date = newsItems.get( index ).strDate;
        long temp = newsItems.get( index ).lDatetime;
        temp = temp * 1000;
        Date d = new Date( temp );
        SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm" );
        sdf.setTimeZone( TimeZone.getTimeZone("UTC") );
        String time = sdf.format(d);
        String type = channelName;
        // When the channel is "大盤" the category sent becomes "金融市場"; other channels keep
        // categoryName.
        if( type.equals( "大盤" ) == true )
        {
            category = "金融市場";
        }

        AnalyticsTracker.trackBrowseNews( seqId,
                                            category,
                                            headline,
                                            source,
                                            ( newsItems.get( index ).strSymbol == null ) ? "" : newsItems.get( index ).strSymbol,
                                            ( newsItems.get( index ).strSymbolName == null ) ? "" : newsItems.get( index ).strSymbolName,
                                            date,
                                            time,
                                            type );
    }

    @SuppressLint( "DefaultLocale" )
    public void applyCategoryTitle()
    {
        String title;
        title = categoryName;
        setTitleText( title );
    }


    /**
     * Builds one DailyNewsStoryFragment per cached story. The page count follows newsItems and is
     * 0 while it is null.
     */
    private class NewsStoryPagerAdapter extends FragmentPagerAdapter
    {
        private boolean                 pagingEnabled           =   false;
        
        public NewsStoryPagerAdapter( FragmentManager fm)
        {
            super(fm);

        }

        @Override
        public int getCount()
        {
            if( newsItems != null )
            {
                return newsItems.size();
            }
            else
            {
                return 0;
            }
        }

        @Override
        public Fragment getItem( final int position )
        {
            if( newsItems == null )
            {
                return null;
            }

            // The anonymous data source captures the position and reads newsItems on each call, so
            // it returns the list contents at that index at call time.
            DailyNewsStoryFragment fragment = new DailyNewsStoryFragment();
            fragment.setDataSource( new DailyNewsStoryFragment.StoryDataSource()
            {
                @Override
                public String getStoryText()
                {
                    return newsItems.get( position ).strStory;
                }

                @Override
                public String getHeadline()
                {
                    return newsItems.get( position ).strHeadLine;
                }

                @Override
                @SuppressLint("SimpleDateFormat")
                public String getTime()
                {
                    // Same seconds-to-milliseconds step as reportNewsView, with seconds shown:
                    // 3661 gives "01:01:01" in UTC.
                    long temp = newsItems.get( position ).lDatetime;
                    temp = temp * 1000;
                    Date d = new Date( temp );
                    SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss" );
                    sdf.setTimeZone( TimeZone.getTimeZone("UTC") );
                    return sdf.format(d);
                }

                @Override
                public String getAuthor()
                {
                    return newsItems.get( position ).strSrc;
                }

                @Override
                public boolean isTextSelectable()
                {
                    return true;
                }

                @Override
                public double getFontSize()
                {
                    return AppSettings.getInstance(getApplicationContext()).getFontSize();
                }

                // After advancing the font size, a new adapter is set so every page fragment is
                // built again with the new size, and currentIndex brings the user back to the same
                // story. The page change listener is attached to the pager, not the adapter, so it
                // keeps working.
                @Override
                public void toggleFontSize()
                {
                    AppSettings.getInstance(getApplicationContext()).nextFontSize();
                    pagerAdapter = new NewsStoryPagerAdapter( getSupportFragmentManager() );
                    newsPager.setAdapter( pagerAdapter );
                    newsPager.setCurrentItem( currentIndex );

                }

                @Override
                public byte getServiceId()
                {
                    return newsItems.get( position ).byServId;
                }

                @Override
                public String getNewsType()
                {
                    return channelName;
                }

                @Override
                public String getSymbolId()
                {
                    return newsItems.get( position ).strSymbol;
                }


                @Override
                public String getSymbolName()
                {
                    return newsItems.get( position ).strSymbolName;
                }

                @Override
                public String getCategory()
                {
                    return categoryName;
                }

                @Override
                public String getSource()
                {
                    return String.valueOf( newsItems.get( position ).nSeqId );
                }

                // Returns the story date as yyyyMMdd in UTC from the same seconds value; for
                // example 86400 gives "19700102".
                @Override
                public String getUrl()
                {
                    Long ts = newsItems.get( position ).lDatetime;
                    SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd" );
                    sdf.setTimeZone( TimeZone.getTimeZone("UTC") );
                    Date time = new Date( ts * 1000 );
                    return sdf.format( time );
                }
            }, new DailyNewsStoryFragment.StoryListener()
            {
                // Paging is turned off while the keyboard is visible and turned back on when it
                // hides.
                @Override
                public void onVisibilityChanged( boolean keyboardVisible )
                {
                    newsPager.setPagingEnabled( !keyboardVisible );
                }
            });

            return fragment;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener =   new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int i)
        {
            // Positions beyond the list are skipped, and reselecting the current page neither
            // stops speech nor saves again.
            if( i < newsItems.size() )
            {
                if( currentIndex != i )
                {
                    //stop speech in playing
                    stopSpeech();
                    currentIndex = i;

                    // Speech is stopped before currentIndex moves, so a reading does not go on
                    // under a different story.
                    FDCDailyNewsItem news = newsItems.get( i );
                    // strSymbol may be null here, as reportNewsView also allows.
                    if( news.strSymbol != null && !news.strSymbol.isEmpty() )
                    {
                        // Service id, symbol and sequence id are saved only for stories tied to a
                        // non-empty symbol.
                        AppSettings.getInstance(NewsStoryActivity.this).saveStatement(NewsStoryActivity.this, news.byServId, news.strSymbol, String.valueOf( news.nSeqId ) );
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i)
        {

        }
    };

    /**
     * Only PASS with a Traditional Chinese voice starts speech. PASS without that voice, and the
     * three missing or bad data results, show error 2. Any other result code is ignored.
     */
    private void onSpeechCheckResult(int resultCode, Intent data)
    {
        switch( resultCode )
        {
            case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
            {
                if( true == isChineseVoiceAvailable( data ) )
                {
                    startSpeech();
                    return;
                }
                // No Chinese voice: fall through to the error dialog
            }
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
            {
                showSpeechErrorDialog( 2 );
                break;
            }
            default:
            {
                break;
            }
        }
    }

    private void startSpeech()
    {
        // The value from getRateSpeech is passed as the player's second argument, and the queue
        // holds one text: the current story.
        double volume = AppSettings.getInstance(this).getEnvelopeHelper().load().getRateSpeech();
        ArrayList<String> textList = new ArrayList<>();
        textList.add(newsItems.get(currentIndex).strStory );
        speechPlayer = new SpokenTextQueue( this, volume, textList, speechPlayerCallback );
        speechPlayer.start();
        // The screen is kept on only when ads are disabled; speechPlayerCallback releases it under
        // the same condition.
        if( !AppSettings.getInstance(this).isAdEnabled() )
        {
            screenWakeLock.keepScreenOn();
        }
        // Reports the speech use with the analytics id, the app name and two fixed label strings.
        AlertDialogHelper.send(this,AppSettings.getInstance(this).getAnalyticsId(),getString(R.string.mbroker_app_name),"愛講","財訊新聞內文");
        // Swaps play for stop, so the menu offers a way to end the reading.
        optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
        optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);
    }

    /**
     * Does nothing when no player exists, so onPause and page changes can call it whether or not
     * speech is running. The player is cleared so that a later start builds a new one.
     */
    public void stopSpeech()
    {
        if( speechPlayer != null )
        {
            speechPlayer.stop();
            speechPlayer = null;
        }
    }

    /**
     * Picks one of three menu states. With voice on and login not required, it shows stop alone
     * while the player runs and play otherwise. In every other case it shows the close item, whose
     * tap leads to login or the speech setting prompt. It returns early until onCreateOptionsMenu
     * has stored the menu.
     */
    private void updateSpeechMenu()
    {
        if( optionsMenu == null )
        {
            return;
        }

        if( (true == AppSettings.getInstance(this).getEnvelopeHelper().load().isVoiceOn()) && !AppSettings.getInstance(this).isLoginRequired() )
        {
            if( speechPlayer != null ? speechPlayer.isRunning() : false )
            {
                optionsMenu.findItem( R.id.menu_SpeechClose ).setVisible( false );
                optionsMenu.findItem( R.id.menu_SpeechPlay ).setVisible( false );
                optionsMenu.findItem( R.id.menu_SpeechStop ).setVisible( true );
                return;
            }
            else
            {
                optionsMenu.findItem( R.id.menu_SpeechClose ).setVisible( false );
                optionsMenu.findItem( R.id.menu_SpeechPlay ).setVisible( true );
            }
        }
        else
        {
            optionsMenu.findItem( R.id.menu_SpeechClose ).setVisible( true );
            optionsMenu.findItem( R.id.menu_SpeechPlay ).setVisible( false );
        }

        // Reached by both branches that are not running, so stop is hidden whenever the player is
        // not running.
        optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
    }

    // errorCode 1: TTS engine missing, 2: Chinese voice data missing
    private void showSpeechErrorDialog( int errorCode )
    {
        // Statuses from speechPlayerCallback also come here. An empty text from TtsSpeaker means
        // no dialog is shown.
        String errorText = TtsSpeaker.getEngineErrorText( errorCode );
        if( errorText.isEmpty() )
        {
            return;
        }

        WarnDialog dialog = new WarnDialog( this, new WarnDialog.WarnDialogListener()
        {
            @Override
            public void onConfirm()
            {
                // For codes 1 and 2, confirm opens the TTS package's store page through the market
                // URL resource. If no app handles that link, it uses the web URL resource instead.
                // For other codes, confirm only closes the dialog.
                if( 1 == errorCode ||
                        2 == errorCode )
                {
                    String googleTtsPackage = getString( R.string.mbkui_string_google_tts_package_name );
                    try
                    {
                        startActivity( new Intent( Intent.ACTION_VIEW,
                                Uri.parse( getString( R.string.mbkui_string_google_play_market_url )
                                        + googleTtsPackage ) ) );
                    }
                    catch( ActivityNotFoundException anfe )
                    {
                        startActivity( new Intent( Intent.ACTION_VIEW,
                                Uri.parse( getString( R.string.mbkui_string_google_play_http_url )
                                        + googleTtsPackage ) ) );
                    }
                }
            }

            @Override
            public void onCancel()
            {
                // Do nothing.
            }
        } );
        dialog.setContent( errorText );
        dialog.setConfirmText( getString( R.string.mbkui_string_ok ) );
        // Only codes 1 and 2, the ones whose confirm opens the store, get a cancel button.
        if( 1 == errorCode ||
                2 == errorCode )
        {
            dialog.setCancelText( getString( R.string.mbkui_string_cancel ) );
        }

        dialog.setHeadingText( getString( R.string.mbroker_app_name ) );
        dialog.show();
    }

    /**
     * Asks the TTS package named in resources to check its voice data, and the answer comes back
     * through onActivityResult with request code 1. If that package has no activity for the check,
     * error 1 is shown instead.
     */
    private void checkTtsData()
    {
        try
        {
            Intent it = new Intent();
            it.setAction( TextToSpeech.Engine.ACTION_CHECK_TTS_DATA );
            it.setPackage(getString(R.string.mbkui_string_google_tts_package_name));
            startActivityForResult( it, 1 );
        }
        catch( ActivityNotFoundException e )
        {
            showSpeechErrorDialog( 1 );
        }
    }
}
