/*
 * Hosts seven news list pages in a swipeable pager with a tab strip, and reads the current page
 * aloud from the options menu. The pager adapter creates each page fragment and records its
 * AdController for that position. Playback, stopping and menu state use the controller at
 * currentPage. Tapping play launches a check of the speech engine's voice data, and the answer
 * arrives in onActivityResult; a passing check that lists the required voice calls startAd on the
 * current controller and swaps the play item for stop. The host interfaces are picked up from the
 * parent fragment or the activity in onAttach and dropped in onDetach.
 */
package melreRen.fragment.News;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import httpRequester.FDC.item.FDCDailyNewsItem;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Locale;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.DailyNewsHeadlineListFragment;
import melreRen.fragment.DailyNewsHeadlineListFragment.AdController;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class NewsFragment extends MBkUIFragment implements DailyNewsHeadlineListFragment.SettingsProvider, DailyNewsHeadlineListFragment.NewsListener
{
    /**
     * Handed out through getMenuRefreshCallback so another object can make this fragment recompute
     * which menu items are visible.
     */
    public static interface MenuRefreshCallback
    {
        void onRefresh();
    }

    /**
     * Host-side values read here: getTextSize goes to startAd, isPlaying picks the menu state,
     * isPlaybackAllowed answers shouldShowAds, getDefaultPage answers getAdInterval, and sharing
     * uses getAnalyticsId and then onOpenWowCenter.
     */
    public static interface NewsDataProvider
    {
        double getTextSize();

        boolean isPlaying();

        boolean isPlaybackAllowed();

        String getAnalyticsId();

        int getDefaultPage();

        void onOpenWowCenter();
    }

    /**
     * Host callbacks for speech events. onTtsStatus receives 2 when voice data is missing, bad, or
     * lacks the needed voice, 1 when no activity can run the voice-data check, or whatever code
     * onRefreshRequested is given.
     */
    public static interface NewsActionListener
    {
        void showSpeechDialog();

        void onPlaybackStarted();

        void onSpeechStopped();

        void onTtsStatus(int status);

        void showNewsList(int menuViewFlag, String currentMarket, int currentOrg, ArrayList<FDCDailyNewsItem> items);
    }

    /**
     * Maps pager positions 0 to 6 to page fragments and keeps the pageFragment and pageController
     * fields for each position in step with them.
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
            // Must match the seven branches in getPageTitle, getItem and getPageController; any
            // other position gets the "？" title, a null fragment and a null controller.
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            if(0==position)
            {
                return getActivity().getString(R.string.newsTabTitle0);
            }
            else if(1==position)
            {
                return getActivity().getString(R.string.newsTabTitle1);
            }
            else if(2==position)
            {
                return getActivity().getString(R.string.newsTabTitle2);
            }
            else if(3==position)
            {
                return getActivity().getString(R.string.newsTabTitle3);
            }
            else if(4==position)
            {
                return getActivity().getString(R.string.newsTabTitle4);
            }
            else if(5==position)
            {
                return getActivity().getString(R.string.newsTabTitle5);
            }
            else if(6==position)
            {
                return getActivity().getString(R.string.newsTabTitle6);
            }

            return "？";
        }

        /**
         * FragmentPagerAdapter calls this only when the child FragmentManager has no fragment for
         * the position yet. The type given to newInstance is not the position: position 0 loads
         * type 4, positions 1 to 3 load types 1 to 3, and positions 4 to 6 load types 5 to 7.
         * Every page gets the same showAds value.
         */
        @Override
        public Fragment getItem(int position)
        {
            if(0==position)
            {
                pageFragment0 = DailyNewsHeadlineListFragment.newInstance(4, showAds);
                pageController0 = pageFragment0.getRefreshController();
                return pageFragment0;
            }
            else if(1==position)
            {
                pageFragment1 = DailyNewsHeadlineListFragment.newInstance(1, showAds);
                pageController1 = pageFragment1.getRefreshController();
                return pageFragment1;
            }
            else if(2==position)
            {
                pageFragment2 = DailyNewsHeadlineListFragment.newInstance(2, showAds);
                pageController2 = pageFragment2.getRefreshController();
                return pageFragment2;
            }
            else if(3==position)
            {
                pageFragment3 = DailyNewsHeadlineListFragment.newInstance(3, showAds);
                pageController3 = pageFragment3.getRefreshController();
                return pageFragment3;
            }
            else if(4==position)
            {
                pageFragment4 = DailyNewsHeadlineListFragment.newInstance(5, showAds);
                pageController4 = pageFragment4.getRefreshController();
                return pageFragment4;
            }
            else if(5==position)
            {
                pageFragment5 = DailyNewsHeadlineListFragment.newInstance(6, showAds);
                pageController5 = pageFragment5.getRefreshController();
                return pageFragment5;
            }
            else if(6==position)
            {
                pageFragment6 = DailyNewsHeadlineListFragment.newInstance(7, showAds);
                pageController6 = pageFragment6.getRefreshController();
                return pageFragment6;
            }

            return null;
        }

        /**
         * When the FragmentManager restores pages after recreation it returns them without calling
         * getItem, so the controller fields are refreshed here from whatever super returns.
         * Without this step they would stay null, and play and stop would find no controller for
         * the page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object item = super.instantiateItem(container, position);
            if (item instanceof DailyNewsHeadlineListFragment)
            {
                AdController controller = ((DailyNewsHeadlineListFragment) item).getRefreshController();
                if(0==position) { pageController0 = controller; }
                else if(1==position) { pageController1 = controller; }
                else if(2==position) { pageController2 = controller; }
                else if(3==position) { pageController3 = controller; }
                else if(4==position) { pageController4 = controller; }
                else if(5==position) { pageController5 = controller; }
                else if(6==position) { pageController6 = controller; }
            }
            return item;
        }

        /**
         * Returns the controller last recorded for the position. It returns null if that page was
         * never instantiated or the position is outside 0 to 6, and every caller checks for null.
         */
        public AdController getPageController(int position)
        {
            if(0==position)
            {
                return pageController0;
            }
            else if(1==position)
            {
                return pageController1;
            }
            else if(2==position)
            {
                return pageController2;
            }
            else if(3==position)
            {
                return pageController3;
            }
            else if(4==position)
            {
                return pageController4;
            }
            else if(5==position)
            {
                return pageController5;
            }
            else if(6==position)
            {
                return pageController6;
            }

            return null;
        }
    }

    /**
     * Request code that routes the voice-data check result back through onActivityResult.
     */
    private static final int TEXT_TO_SPEECH_REQUEST_CODE = 1;
    /**
     * Status sent to onTtsStatus when voice data is missing, bad, or lacks the required voice.
     */
    private static final int STATUS_FOR_NO_TTS_DATA = 2;

    private ViewPager			   viewPager;
    private NewsPagerAdapter	   pagerAdapter;
    private PagerSlidingTabStrip   tabStrip;
    private DailyNewsHeadlineListFragment pageFragment1;
    private DailyNewsHeadlineListFragment pageFragment2;
    private DailyNewsHeadlineListFragment pageFragment3;
    private DailyNewsHeadlineListFragment pageFragment0;
    private DailyNewsHeadlineListFragment pageFragment4;
    private DailyNewsHeadlineListFragment pageFragment5;
    private DailyNewsHeadlineListFragment pageFragment6;
    /**
     * Changed only by pageChangeListener and starts at page 0. It selects whose controller
     * playback, stopping and menu state use.
     */
    private int 				   currentPage 			  = 0;
    private AdController		   pageController1 		  = null;
    private AdController		   pageController2 		  = null;
    private AdController		   pageController3 		  = null;
    private AdController		   pageController4 		  = null;
    private AdController		   pageController5 		  = null;
    private AdController		   pageController6 		  = null;
    private AdController		   pageController0 		  = null;
    /**
     * Passed to every page that getItem creates. Only the boolean constructor sets it, so a
     * fragment rebuilt through the no-argument constructor has it false.
     */
    private boolean                showAds                 = false;
    /**
     * Loaded from the arguments in onAttach and passed on to showNewsList.
     */
    private int 				   menuViewFlag;
    /**
     * Set in onCreateOptionsMenu and cleared in onDestroyOptionsMenu; updateMenuVisibility and
     * onRefreshRequested skip their menu work while it is null.
     */
    private Menu					menu;

    private MenuRefreshCallback menuRefreshCallback = new MenuRefreshCallback()
    {
        @Override
        public void onRefresh()
        {
            updateMenuVisibility();
        }
    };

    /**
     * Looks in the availableVoices extra for an entry equal, ignoring case, to the ISO3 language
     * and country of Locale.TRADITIONAL_CHINESE joined by a hyphen, which gives "zho-TWN". It
     * stops at the first match.
     */
    private boolean hasTraditionalChineseVoice(Intent data)
    {
        ArrayList<String> availableVoiceList = data.getStringArrayListExtra("availableVoices");
        Locale locale = Locale.TRADITIONAL_CHINESE;

        boolean hasTif = false;
        for (String voice : availableVoiceList)
        {
            if (voice.equalsIgnoreCase(locale.getISO3Language() + "-" + locale.getISO3Country()))
            {
                hasTif = true;
                break;
            }
        }

        return hasTif;

    }

    /**
     * Falls back to 0 when the fragment has no arguments or the key is absent.
     */
    private int getMenuViewFlag()
    {
        Bundle previousData = getArguments();
        if(previousData==null){
            return 0;
        }

        return previousData.getInt("MainMenuViewFlag", 0);
    }

    /**
     * menuViewFlag goes into the arguments bundle, so it survives recreation; showAds is kept only
     * in the field.
     */
    public static NewsFragment	newInstance(int menuViewFlag, boolean showAds)
    {
        NewsFragment fragment	   = new NewsFragment(showAds);
        Bundle			previousData = new Bundle();
        previousData.putInt("MainMenuViewFlag", menuViewFlag);
        fragment.setArguments(previousData);
        return fragment;
    }

    private NewsDataProvider dataProvider = null;
    private NewsActionListener actionListener = null;

    /**
     * The pages' ad setting follows the provider's playback permission; with no provider attached,
     * ads are off.
     */
    @Override
    public boolean shouldShowAds()
    {
        if(dataProvider!= null)
        {
            return dataProvider.isPlaybackAllowed();
        }
        return false;
    }
    
    /**
     * Passes the analytics id, the share title, a fixed name and the selected tab's title to the
     * dialog helper, then tells the provider. Does nothing while no provider is attached.
     */
    public void shareContent()
    {
        if(dataProvider!= null){
            int currentOrg = viewPager.getCurrentItem();
            String currentMarket = pagerAdapter.getPageTitle(currentOrg).toString();
            app.report2.AlertDialogHelper.send(getActivity(),
                    dataProvider.getAnalyticsId(),
                    getString(R.string.shareTitle),
                    "寶兒智能聊天室",
                    currentMarket
                    );
            dataProvider.onOpenWowCenter();
        }
    }

    public MenuRefreshCallback getMenuRefreshCallback()
    {
        return menuRefreshCallback;
    }

    /**
     * Forwards the tapped list to the host together with the current tab's title and the menu
     * flag. The pager index is used only to look up that title, while selectedOrg from the page is
     * passed through unchanged.
     */
    @Override
    public void onNewsItemClicked(int newsType, ArrayList<FDCDailyNewsItem> items, int selectedOrg)
    {
        int currentOrg = viewPager.getCurrentItem();
        String currentMarket = pagerAdapter.getPageTitle(currentOrg).toString();
        actionListener.showNewsList(menuViewFlag, currentMarket, selectedOrg, items);
    }

    public NewsFragment()
    {
        super();
    }

    public NewsFragment(boolean showAds)
    {
        super();
        this.showAds = showAds;
    }

    @Override
    public void onPageRefresh()
    {

    }

    @Override
    public int getProviderId()
    {
        return 1;
    }

    @Override
    protected void onDataReady()
    {

    }

    @Override
    protected void onQuoteDisconnected()
    {

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.newsPager;
    }

    /**
     * Turning on the options menu lets onCreateOptionsMenu run. The child fragment manager makes
     * the page fragments owned by this fragment and restored with it.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView)
    {
        setHasOptionsMenu(true);
        viewPager = (ViewPager)rootView.findViewById(R.id.newsViewPager);
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.newsTabStrip);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView)
    {

    }

    @Override
    protected void setupListeners(View rootView)
    {

    }

    /**
     * Stops reading before currentPage moves. pauseReading still sees the old index, so stopAd
     * reaches the controller that was playing, not the newly selected one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            pauseReading();
            currentPage  = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };

    /**
     * Returns the provider's getDefaultPage value as the ad interval, or 3 while no provider is
     * attached.
     */
    @Override
    public int getAdInterval()
    {
        if(dataProvider!= null){
            return dataProvider.getDefaultPage();
        }
        return 3;
    }

    /**
     * Registers pageChangeListener on the tab strip, which initViews bound to the pager, so page
     * switches come through the strip.
     */
    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter)
    {
        ScaledScreenAdapter.getScaledInstance(getContext()).adaptView(tabStrip);
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public String getSourceCode()
    {
        return "2";
    }
    
    /**
     * Missing volume, missing data and bad data all report status 2. A passing check plays only if
     * the required voice is listed and otherwise also reports 2. Other result codes are ignored.
     * Every status report is skipped while no listener is attached.
     */
    private void handleTtsCheckResult(int resultCode, Intent data)
    {
        switch (resultCode)
        {
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
                if(actionListener==null){return;}
                actionListener.onTtsStatus(STATUS_FOR_NO_TTS_DATA);
                break;
            case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                boolean hasRequiredVoice = hasTraditionalChineseVoice(data);
                if (true == hasRequiredVoice)
                {
                    playAudio();
                }
                else
                {
                    if(actionListener==null){return;}
                    actionListener.onTtsStatus(STATUS_FOR_NO_TTS_DATA);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Starts reading on the current page at the provider's text size, shows stop in place of play,
     * and tells the host. Returns quietly if the page controller, the provider or the listener is
     * missing.
     */
    private void playAudio()
    {
        AdController pageController = pagerAdapter.getPageController(currentPage);
        if (pageController == null) { return; }
        if (dataProvider== null) { return; }
        if (actionListener== null) { return; }
        pageController.startAd(dataProvider.getTextSize());

        menu.findItem(R.id.menuPlay).setVisible(false);
        menu.findItem(R.id.menuStop).setVisible(true);
        actionListener.onPlaybackStarted();
    }

    /**
     * Only the voice-data check request is handled; results for other request codes are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case TEXT_TO_SPEECH_REQUEST_CODE:
                handleTtsCheckResult(resultCode, data);
                break;
        }
    }

    /**
     * The parent fragment is checked first and the activity second, so when both implement an
     * interface the activity is the one kept. The menu flag is loaded here as well.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        menuViewFlag = getMenuViewFlag();
        Fragment currentParent = getParentFragment();
        if (currentParent instanceof NewsDataProvider)
        {
            dataProvider = (NewsDataProvider) currentParent;
        }
        if (currentParent instanceof NewsActionListener)
        {
            actionListener = (NewsActionListener) currentParent;
        }

        if (activity instanceof NewsDataProvider)
        {
            dataProvider = (NewsDataProvider) activity;
        }

        if (activity instanceof NewsActionListener)
        {
            actionListener = (NewsActionListener) activity;
        }
    }

    /**
     * Removes items others added before inflating this fragment's menu, keeps the reference for
     * later visibility changes, and applies the current state at once.
     */
    @Override
    public void onCreateOptionsMenu(Menu inMenu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(inMenu, menuInflater);
        inMenu.clear();
        menuInflater.inflate(R.menu.newsMenu, inMenu);
        menu = inMenu;
        updateMenuVisibility();
    }

    /**
     * Covers four cases. With no provider, settings and play are hidden. When the provider is
     * playing and the current page's ad is loaded, only stop shows and the method returns early.
     * When it is playing but nothing is loaded, play shows. When it is not playing, settings shows
     * and play is hidden.
     */
    private void updateMenuVisibility()
    {
        if (null == menu) { return; }

        if (dataProvider == null)
        {
            menu.findItem(R.id.menuSettings).setVisible(false);
            menu.findItem(R.id.menuPlay).setVisible(false);
        }
        else if (true == dataProvider.isPlaying())
        {
            AdController pageController = pagerAdapter.getPageController(currentPage);
            boolean isReady = false;
            if (pageController != null)
            {
                isReady = pageController.isAdLoaded();
            }

            if (isReady)
            {
                menu.findItem(R.id.menuSettings).setVisible(false);
                menu.findItem(R.id.menuPlay).setVisible(false);
                menu.findItem(R.id.menuStop).setVisible(true);
                return;
            }
            else
            {
                menu.findItem(R.id.menuSettings).setVisible(false);
                menu.findItem(R.id.menuPlay).setVisible(true);
            }
        }
        else
        {
            menu.findItem(R.id.menuSettings).setVisible(true);
            menu.findItem(R.id.menuPlay).setVisible(false);
        }

        // Every branch reaches this line except the loaded case, which returned early, so stop is
        // visible only while a loaded page is being read.
        menu.findItem(R.id.menuStop).setVisible(false);


    }

    /**
     * Once the reference is dropped, later visibility updates do nothing until a new menu is
     * created.
     */
    @Override
    public void onDestroyOptionsMenu()
    {
        menu = null;
    }

    /**
     * Drops the host references so that the null checks elsewhere skip callbacks while the
     * fragment is detached.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        dataProvider = null;
        actionListener = null;
    }

    /**
     * Dispatches settings, play, stop and share by item id. It then calls super and the analytics
     * tracker for every item, whether or not it matched, and returns super's result.
     */
    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int nId = item.getItemId();

        if (R.id.menuSettings == nId)
        {
            if(actionListener!=null){ actionListener.showSpeechDialog(); }
        }
        else if (R.id.menuPlay == nId)
        {
            // Only starts the voice-data check; the menu does not change until playAudio runs from
            // the check result.
            checkTtsData();
        }
        else if (R.id.menuStop == nId)
        {
            pauseReading();
        }
        else if(R.id.menuShare==nId)
        {
            shareContent();
        }

        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this,item);
        return handled;
    }

    /**
     * Stops reading whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        pauseReading();
    }

    /**
     * Stops the current page's controller if one exists and tells the host that speech stopped. It
     * leaves the menu items as they are.
     */
    private void pauseReading()
    {
        AdController pageController = pagerAdapter.getPageController(currentPage);
        if (pageController != null)
        {
            pageController.stopAd();
        }
        if(actionListener!=null){ actionListener.onSpeechStopped(); }
    }

    @Override
    public void onRefreshRequested(int code)
    {
        // Resets to the play state when the menu exists.
        if (null != menu)
        {
            menu.findItem(R.id.menuPlay).setVisible(true);
            menu.findItem(R.id.menuStop).setVisible(false);
        }
        // The host gets the stop notice first, then the status code from the page unchanged.
        if(actionListener!=null)
        {
            actionListener.onSpeechStopped();
            actionListener.onTtsStatus(code);
        }
    }

    /**
     * Aims the check at the engine package named in resources. If no activity can handle it,
     * status 1 is reported and nothing plays.
     */
    private void checkTtsData()
    {
        try
        {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            checkIntent.setPackage(getString(R.string.ttsEnginePackage));
            startActivityForResult(checkIntent, TEXT_TO_SPEECH_REQUEST_CODE);
        }
        catch (ActivityNotFoundException ex)
        {
            if(actionListener!=null){ actionListener.onTtsStatus(1); }
        }
    }
}
