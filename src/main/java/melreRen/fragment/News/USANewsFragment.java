/*
 * Shows US daily news headlines in a two-tab pager and drives reading them aloud through
 * text-to-speech. Each tab is a DailyNewsHeadlineUSAListFragment whose controller the inner
 * adapter caches, and currentPage selects which controller the speech, menu and refresh logic talk
 * to. Reading starts from the speak menu item: checkTtsData launches the engine's voice-data
 * check, onActivityResult passes its result to handleVoiceCheckResult, and a Traditional Chinese
 * voice leads to playSelectedNews. The host activity or parent fragment supplies the
 * NewsShareProvider and NewsFragmentListener in onAttach, and speech is stopped on page change and
 * on pause.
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

import app.report2.AlertDialogHelper;
import melreRen.base.MBkUIFragment;
import melreRen.fragment.DailyNewsHeadlineUSAListFragment;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class USANewsFragment extends MBkUIFragment implements DailyNewsHeadlineUSAListFragment.NewsListener {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private NewsPagerAdapter pagerAdapter;
    private DailyNewsHeadlineUSAListFragment firstListFragment;
    private DailyNewsHeadlineUSAListFragment secondListFragment;
    private DailyNewsHeadlineUSAListFragment.NewsController firstPresenter;
    private DailyNewsHeadlineUSAListFragment.NewsController secondPresenter;
    /**
     * Index of the visible tab, seeded from the MENU_POSITION argument and updated on page
     * selection; every speech and menu method passes it to getPresenterAt.
     */
    private int currentPage;
    private int mainMenuViewFlag;
    /**
     * Passed to both list fragments when the adapter creates them; newInstance also stores it in
     * the arguments so onAttach can restore it after recreation.
     */
    private boolean simpleMode;
    /**
     * Set in onCreateOptionsMenu and cleared in onDestroyOptionsMenu; updateMenuVisibility does
     * nothing while it is null.
     */
    private Menu menu;
    /**
     * Handed out by getRefreshListener so other components can make this fragment recompute its
     * menu items.
     */
    private MenuRefreshListener refreshListener;

    private NewsShareProvider shareProvider;
    private NewsFragmentListener listener;

    public interface MenuRefreshListener{
        void refreshMenu();
    }

    /**
     * Callbacks to the host. onTtsStatus receives 1 when no TTS check activity exists, 2 when
     * voice data is bad, missing or lacks a Traditional Chinese voice, and the pos value from
     * onPositionChanged.
     */
    public interface NewsFragmentListener{
        void showNewsList(byte newsType, ArrayList<FDCDailyNewsItem> newsItems, int index);
        void showSpeechDialog();
        void onSpeechStarted();
        void onSpeechStopped();
        void onTtsStatus(int code);
    }

    /**
     * Host data for speech and sharing: getTextSize is passed to the controller when reading
     * starts, and isPlaying decides which menu state updateMenuVisibility shows.
     */
    public interface NewsShareProvider {
        String getAnalyticsId();
        boolean isPlaying();
        double getTextSize();
        void onOpenWowCenter();
    }

    /**
     * Used when the system recreates the fragment; simpleMode starts false and onAttach replaces
     * it from the SIMPLE_MODE argument when present.
     */
    public USANewsFragment() {
        simpleMode = false;
        currentPage = 0;
        firstPresenter = null;
        secondPresenter = null;
        refreshListener = new MenuRefreshListener() {
            @Override
            public void refreshMenu() {
                updateMenuVisibility();
            }
        };
        listener = null;
        shareProvider = null;
    }
    public USANewsFragment(boolean simple){
        simpleMode = simple;

        currentPage = 0;
        firstPresenter = null;
        secondPresenter = null;
        refreshListener = new MenuRefreshListener() {
            @Override
            public void refreshMenu() {
                updateMenuVisibility();
            }
        };
        listener = null;
        shareProvider = null;
    }

    private int getMenuPosition(){
        Bundle bundle = getArguments();
        if(bundle==null)return 0;

        return bundle.getInt("MENU_POSITION", 0);
    }

    private int getMainMenuViewFlag(){
        Bundle bundle = getArguments();
        if(bundle==null)return 0;

        return bundle.getInt("MainMenuViewFlag", 0);
    }

    /**
     * Stores every setting in the arguments bundle, which the system keeps when it recreates the
     * fragment through the no-argument constructor.
     */
    public static USANewsFragment newInstance(int mainMenuViewFlag, int position, boolean simpleMode){
        final USANewsFragment fragment = new USANewsFragment(simpleMode);
        final Bundle bundle = new Bundle();
        bundle.putInt("MainMenuViewFlag", mainMenuViewFlag);
        bundle.putInt("MENU_POSITION", position);
        bundle.putBoolean("SIMPLE_MODE", simpleMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_tab;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // Required so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        viewPager = (ViewPager)view.findViewById(R.id.vpNewsTab);
        // The child fragment manager makes the tab fragments owned by this fragment rather than by
        // the activity.
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.slideTabNewsTitle);
        tabStrip.setViewPager(viewPager);
        // currentPage is set before the pager moves, so speech and menu methods target the
        // starting tab.
        currentPage = getMenuPosition();
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {

    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    protected void applyTheme(View view, ScreenAdapter adapter) {
        ScaledScreenAdapter.getScaledInstance(getContext()).adaptView(tabStrip);
        // The page listener is registered on the tab strip, which initViews binds to the pager.
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // Page selected: stop any running speech and notify the newly shown page.
        @Override
        public void onPageSelected(int position) {
            // Stopping comes before currentPage changes, so it reaches the controller of the page
            // being left; the new page's controller, if cached, is then refreshed.
            stopSpeech();
            currentPage = position;
            if(pagerAdapter.getPresenterAt(currentPage) != null){
                pagerAdapter.getPresenterAt(currentPage).refresh();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one checkTtsData uses for the voice-data check; results for other
        // codes are ignored.
        switch (requestCode){
            case 1:
                handleVoiceCheckResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainMenuViewFlag = getMainMenuViewFlag();
        if (getArguments() != null) {
            simpleMode = getArguments().getBoolean("SIMPLE_MODE", simpleMode);
        }

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof NewsShareProvider) {
            this.shareProvider = (NewsShareProvider)parentFragment;
        }
        if (parentFragment instanceof NewsFragmentListener) {
            this.listener = (NewsFragmentListener)parentFragment;
        }

        // Checked after the parent fragment, so an activity implementing an interface replaces the
        // parent's implementation.
        if (activity instanceof NewsShareProvider) {
            this.shareProvider = (NewsShareProvider)activity;
        }
        if (activity instanceof NewsFragmentListener) {
            this.listener = (NewsFragmentListener)activity;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items already added by others, so the menu holds only the news
        // menu's items.
        menu.clear();
        inflater.inflate(R.menu.misc_news_menu, menu);
        this.menu = menu;
        updateMenuVisibility();
    }

    @Override
    public void onDestroyOptionsMenu() {
        menu = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.shareProvider = null;
        this.listener = null;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        final int i = item.getItemId();
        if (R.id.menuNewsSettings == i) {
            if (this.listener != null) {
                this.listener.showSpeechDialog();
            }
        } else if (R.id.menuNewsSpeak == i) {
            checkTtsData();
        } else if (R.id.menuNewsStop == i) {
            stopSpeech();
        } else if (R.id.menuNewsShare == i) {
            shareNews();
        }
        // Every item, handled here or not, is passed to the superclass and then recorded by the
        // analytics helper.
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Speech on the current tab stops whenever the fragment leaves the foreground.
        stopSpeech();
    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected void onQuoteDisconnected() {

    }

    public void shareNews(){
        if(shareProvider!=null)
        {
            int selectIndex = viewPager.getCurrentItem();
            // The shared text is the selected tab's title, including its padding spaces.
            String tabTitle = pagerAdapter.getPageTitle(selectIndex).toString();
            AlertDialogHelper.send(getActivity(), shareProvider.getAnalyticsId(), getString(R.string.label_i_share_saying_prompt), "寶兒智能聊天室", tabTitle);
            shareProvider.onOpenWowCenter();
        }
    }

    @Override
    public void onNewsClicked(byte newsType, ArrayList<FDCDailyNewsItem> newsItems, int index) {
        // Forwards the click unchanged to the host listener set in onAttach.
        listener.showNewsList(newsType, newsItems, index);
    }

    public MenuRefreshListener getRefreshListener(){
        return refreshListener;
    }

    private void handleVoiceCheckResult(int resultCode, Intent data){
        // Only a pass result with a Traditional Chinese voice starts reading; the three failure
        // results report status 2, and any other code is ignored.
        switch (resultCode) {
            case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                if(true == hasTraditionalChineseVoice(data))
                {
                    playSelectedNews();
                }
                else
                {
                    if(listener!=null) listener.onTtsStatus(2);
                }
                break;
            case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                if(listener!=null) listener.onTtsStatus(2);
                break;
            default:
                break;
        }
    }

    private boolean hasTraditionalChineseVoice(Intent data){
        ArrayList<String> availableLanguages = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
        boolean needLanguageFound = false;
        Locale needLocale = Locale.TRADITIONAL_CHINESE;
        // The list is compared against the ISO3 language-country form of
        // Locale.TRADITIONAL_CHINESE, ignoring case. A check result without a voice list has no
        // voice.
        if(availableLanguages == null) return false;
        for(String lang : availableLanguages){
            // Locale.TRADITIONAL_CHINESE is zh_TW, so the target is "zho-TWN"; an entry such as
            // "ZHO-twn" also matches.
            if(lang.equalsIgnoreCase(needLocale.getISO3Language() + "-" + needLocale.getISO3Country())){
                needLanguageFound = true;
                break;
            }
        }
        return needLanguageFound;
    }

    private void playSelectedNews(){
        DailyNewsHeadlineUSAListFragment.NewsController presenter = pagerAdapter.getPresenterAt(currentPage);
        // Reading needs the current tab's controller and both host interfaces; if any is missing
        // nothing happens and the menu is left as it is.
        if(presenter != null && shareProvider!=null && listener!=null)
        {
            double fontScale = shareProvider.getTextSize();
            presenter.startLoading(fontScale);
            // Swaps the speak item for the stop item while reading.
            menu.findItem(R.id.menuNewsSpeak).setVisible(false);
            menu.findItem(R.id.menuNewsStop).setVisible(true);
            listener.onSpeechStarted();
        }
    }

    /**
     * Three states: without a provider, settings and speak are hidden; while the provider reports
     * playing, stop is shown only if the current tab's controller is loading, otherwise speak is
     * shown; when not playing, settings is shown and speak hidden. Every path but the loading one
     * falls through to hide stop.
     */
    private void updateMenuVisibility(){
        if(menu == null)return;

        if(shareProvider == null){
            menu.findItem(R.id.menuNewsSettings).setVisible(false);
            menu.findItem(R.id.menuNewsSpeak).setVisible(false);
        }
        else if(true == shareProvider.isPlaying())
        {
            DailyNewsHeadlineUSAListFragment.NewsController presenter = pagerAdapter.getPresenterAt(currentPage);
            boolean isPlaying = presenter!=null?presenter.isLoading():false;
            if(isPlaying)
            {
                menu.findItem(R.id.menuNewsSettings).setVisible(false);
                menu.findItem(R.id.menuNewsSpeak).setVisible(false);
                menu.findItem(R.id.menuNewsStop).setVisible(true);
                // Returning keeps the last line from hiding the stop item just made visible.
                return;
            }
            else
            {
                menu.findItem(R.id.menuNewsSettings).setVisible(false);
                menu.findItem(R.id.menuNewsSpeak).setVisible(true);

            }
        }
        else
        {
            menu.findItem(R.id.menuNewsSettings).setVisible(true);
            menu.findItem(R.id.menuNewsSpeak).setVisible(false);
        }
        menu.findItem(R.id.menuNewsStop).setVisible(false);
    }

    private void stopSpeech(){
        // Only the visible tab's controller is stopped; the listener is told speech stopped even
        // when no controller is cached.
        DailyNewsHeadlineUSAListFragment.NewsController presenter = pagerAdapter.getPresenterAt(currentPage);
        if(presenter != null){
            presenter.stopLoading();
        }
        if(listener!=null) listener.onSpeechStopped();
    }

    private void checkTtsData(){
        try{
            // Launches the TTS check activity.
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // Restricts the check to the engine whose package name is in this string resource; if
            // that activity is absent the catch reports status 1.
            intent.setPackage(getString(R.string.package_com_google_android_tts));
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            if(listener!=null)listener.onTtsStatus(1);
        }
    }

    /**
     * Resets the menu to the idle speak state and passes pos to the host as its status code.
     */
    @Override
    public void onPositionChanged(int pos) {
        menu.findItem(R.id.menuNewsSpeak).setVisible(true);
        menu.findItem(R.id.menuNewsStop).setVisible(false);
        if(listener!=null){
            listener.onSpeechStopped();
            listener.onTtsStatus(pos);
        }
    }

    /**
     * Creates the two list tabs and caches each one's fragment and controller in the outer fields,
     * which getPresenterAt reads.
     */
    class NewsPagerAdapter extends FragmentPagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Page title
        @Override
        public CharSequence getPageTitle(int position) {
            if(position==0){
                // Ideographic spaces (U+3000) pad the title on both sides; positions other than 0
                // and 1 get a full-width question mark.
                return "\u3000\u3000\u3000 "+getActivity().getString(R.string.label_news_type1)+" \u3000\u3000\u3000";
            }
            else if(1 == position){
                return "\u3000\u3000\u3000 "+getActivity().getString(R.string.label_news_type2_usa)+" \u3000\u3000\u3000";
            }
            return "？";
        }

        // Page count
        @Override
        public int getCount() {
            // Fixed at two, matching the positions getItem and getPresenterAt handle.
            return 2;
        }

        // Page fragment
        @Override
        public Fragment getItem(int position) {
            if(position==0){
                // The presenter is cached when the pager builds the page. If the fragment is
                // restored from saved state instead, this may not run, so instantiateItem caches it.
                firstListFragment = DailyNewsHeadlineUSAListFragment.newInstance(0, simpleMode);
                firstPresenter = firstListFragment.getController();
                return firstListFragment;
            }
            else if(1 == position){
                secondListFragment = DailyNewsHeadlineUSAListFragment.newInstance(1, simpleMode);
                secondPresenter = secondListFragment.getController();
                return secondListFragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already in the fragment manager, such as one restored
            // from saved state, or calls getItem for a new one; either way the cached controller
            // is refreshed from it.
            Object item = super.instantiateItem(container, position);
            if(position==0){
                firstListFragment = (DailyNewsHeadlineUSAListFragment)item;
                firstPresenter = firstListFragment.getController();
            }
            else if(1 == position){
                secondListFragment = (DailyNewsHeadlineUSAListFragment)item;
                secondPresenter = secondListFragment.getController();
            }
            return item;
        }

        /**
         * Returns null for positions other than 0 and 1, and before that tab has been
         * instantiated.
         */
        public DailyNewsHeadlineUSAListFragment.NewsController getPresenterAt(int position){
            if(position==0){
                return firstPresenter;
            }
            else if(1 == position){
                return secondPresenter;
            }
            return null;
        }
    }
}
