/*
 * Hosts two child quote lists, one for upward and one for downward statistics, in a pager that
 * cannot be swiped and is switched with a tab strip. It also drives a text-to-speech reading
 * feature from the options menu. Tapping play calls checkTtsData, which starts the speech engine's
 * voice check. The result comes back through onActivityResult and handleTtsCheckResult, and then
 * either startSpeechReading runs or a warning dialog appears. Every speech and menu step goes
 * through pagerAdapter.getPageState(currentPage), which caches each page's SymbolSource in a
 * PageHolder. The menu helpers do nothing until onCreateOptionsMenu has stored optionsMenu.
 */
package wellaBex.activity.Main.Growth;

import wellaBex.activity.Main.Settings.SpeechSetting.SpeechSettingActivity;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.RequestSpeechSettingDialog;
import wellaBex.ui.dialog.WarnDialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.quote2.QuoteColumns;
import app.report2.AlertDialogHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import settings.Settings2;

import java.util.ArrayList;
import java.util.Locale;

import app.speech.TtsSpeaker;

import layout.ScreenAdapter;
import layout.ScaledScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.symbolCategory.Growth.GrowthSymbolCateChildFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import app.AppSettings;
import app.ScreenWakeLock;

/**
 * Supplies the quote mode and column settings to the child lists and receives their symbol
 * callbacks. Only onSymbolListOpen and onPageChanged do any work here.
 */
public class GrowthSymbolPageFragment extends MBkUIFragment
        implements GrowthSymbolCateChildFragment.QuoteModeProvider,
        GrowthSymbolCateChildFragment.SymbolActionListener {

    /**
     * Resolved in onAttach from the parent fragment or the activity. It supplies the column
     * settings for this page's mainMenuViewFlag.
     */
    public interface PageHost {
        QuoteColumns getColumnSettingsOf(int mainMenuViewFlag);
    }

    /**
     * Resolved in onAttach the same way as PageHost. It is told when a symbol list is opened and
     * when the current page's symbols are added to a portfolio.
     */
    public interface PageListener {
        void onSymbolsSelected(int mainMenuViewFlag, byte op, String market, String tabKey, String tabTitle,
                           ArrayList<SymbolObj> symbols, int startIndex);

        void onSymbolsAdded(int mainMenuViewFlag, String tabKey, ArrayList<SymbolObj> symbols);
    }

    /**
     * Read from the fragment arguments in onAttach, falling back to 0. It is passed on every host
     * and listener call.
     */
    private int mainMenuViewFlag;
    /**
     * Created anew in each initViews call; getItem returns it for mapped position 0 and
     * downFragment for position 1.
     */
    private GrowthSymbolCateChildFragment upFragment;
    private GrowthSymbolCateChildFragment downFragment;
    private CustomViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private PageHost pageHost = null;
    private PageListener pageListener = null;
    /**
     * Built only once, so it survives view recreation; later initViews calls only reattach it to
     * the new pager.
     */
    private GrowthPagerAdapter pagerAdapter;
    /**
     * Stays null until onCreateOptionsMenu runs; refreshMenuItems and updateSpeechMenuItems return
     * early while it is null.
     */
    private Menu optionsMenu = null;
    /**
     * While empty, the adapter reports 2 pages and uses positions directly. Once filled, entry i
     * picks the page shown at position i; for example, [1, 0] puts the downward page first.
     */
    private ArrayList<Integer> pageOrder = new ArrayList<>();
    /**
     * Set by onPageSelected and used to choose which page's quote host starts or stops reading and
     * drives the speech menu state.
     */
    private int currentPage = 0;
    private ScreenWakeLock wakeLock = null;
    /**
     * The two dialogs are created lazily on the first tap of the speech-close item and reused
     * after that.
     */
    private QuickLoginBottomSheetDialog quickLoginDialog = null;
    private RequestSpeechSettingDialog speechSettingDialog = null;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_quote_global;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        setHasOptionsMenu(true);
        wakeLock = new ScreenWakeLock(getActivity());
        viewPager = view.findViewById(R.id.viewPager);

        // On the first view creation, any child fragments the child manager already holds are
        // removed. This lets the new adapter serve the up/down instances created below instead of
        // leftover ones.
        if (pagerAdapter == null) {
            if (getChildFragmentManager().getFragments() != null) {
                for (Fragment fragment : getChildFragmentManager().getFragments()) {
                    if (fragment != null) {
                        getChildFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
            }
            pagerAdapter = new GrowthPagerAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        //禁止pagerTab左右滑動
        viewPager.setPagingEnabled(false);
        tabStrip = view.findViewById(R.id.pagerSlidingTabStrip);
        tabStrip.setViewPager(viewPager);
        // These are assigned after setAdapter, which is fine because getItem only reads them when
        // the pager later instantiates its pages.
        upFragment = GrowthSymbolCateChildFragment.newInstance(0);
        downFragment = GrowthSymbolCateChildFragment.newInstance(1);
        // Does nothing on the first creation, because the menu is built later and
        // onCreateOptionsMenu calls this again.
        refreshMenuItems();
    }


    @Override
    protected void initChildFragments(FragmentManager fm, View view) {

    }

    @Override
    protected void setupListeners(View view) {
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        // Rescales the height declared in the layout through the screen adapter's vertical scale
        // and writes it back into the same layout params.
        int tabHeight = ScaledScreenAdapter.getScaledInstance(getContext()).scaleY(tabStrip.getLayoutParams().height);
        tabStrip.getLayoutParams().height = tabHeight;
    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        return AppSettings.getInstance2(getContext()).getQuoteMode();
    }

    @Override
    public QuoteColumns getDisplayConfig() {
        // Returns null when no host was found in onAttach.
        return pageHost == null ? null : pageHost.getColumnSettingsOf(mainMenuViewFlag);
    }

    @Override
    public void onSymbolAction(int quoteCode, byte op, String market, String symbol) {

    }

    @Override
    public void onSymbolPopup(int quoteCode, byte op, String market, String symbol, int model, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {

    }

    @Override
    public void onSymbolListOpen(int quoteCode, byte op, String market, ArrayList<SymbolObj> symbols, int i_startIndex) {
        if (pageListener != null) {
            // quoteCode is used as the pager position, so the tab key and title come from the page
            // that raised the event.
            String tabKey = pagerAdapter.getPageTabKey(quoteCode);
            String tabTitle = pagerAdapter.getPageTitle(quoteCode).toString();
            pageListener.onSymbolsSelected(mainMenuViewFlag, op, market, tabKey, tabTitle, symbols, i_startIndex);
        }
    }

    @Override
    public void onPageRefresh() {

    }

    //播報停止時還原選單並顯示訊息
    @Override
    public void onPageChanged(int messageCode) {
        optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
        optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
        // Uses the same isEnabledFlag test as startSpeechReading, so the wake lock is released
        // only when it was taken. A message code with empty error text shows no dialog.
        if (!AppSettings.getInstance2(getActivity()).isEnabledFlag())
            wakeLock.allowScreenOff();
        showSpeechMessage(messageCode);
    }

    /**
     * Code 1 comes from checkTtsData when the speech engine cannot be launched, and code 2 means
     * no usable voice. Only these two codes get a cancel button and a confirm action that opens
     * the store page for the speech package.
     */
    private void showSpeechMessage(int messageCode) {
        final int code = messageCode;
        String errorText = TtsSpeaker.getEngineErrorText(messageCode);
        if (errorText.isEmpty())
            return;

        WarnDialog warnDialog = new WarnDialog(getActivity(), new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                if (code == 1 || code == 2) {
                    String pkg = getString(R.string.mbkui_string_google_tts_package_name);
                    try {
                        // The store URI scheme is tried first. If no activity can handle it, the
                        // same package is opened through the web URL instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mbkui_string_google_play_market_url) + pkg)));
                    } catch (ActivityNotFoundException exception) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mbkui_string_google_play_http_url) + pkg)));
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        warnDialog.setContent(errorText);
        warnDialog.setConfirmText(getString(R.string.mbkui_string_ok));
        if (code == 1 || code == 2)
            warnDialog.setCancelText(getString(R.string.mbkui_string_cancel));
        warnDialog.setHeadingText(getString(R.string.mbroker_app_name));
        warnDialog.show();
    }

    /**
     * Does nothing when the current page has no quote host. Otherwise it passes the stored rate
     * and speech type to the host and swaps the play item for the stop item.
     */
    private void startSpeechReading() {//開始朗讀
        GrowthSymbolCateChildFragment.SymbolSource state = pagerAdapter.getPageState(currentPage);
        if (state.getQuoteHost() != null) {
            ModeQuoteFragment.OrderListener quoteHost = state.getQuoteHost();
            Settings2 settings2 = AppSettings.getInstance2(getActivity()).getEnvelopeHelper().load();
            double speedValue = settings2.getRateSpeech();
            int speechType = settings2.getPortfolioSpeechType();
            quoteHost.onPriceSelected(speedValue, speechType);
            optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
            optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);
            // The screen is held on only when isEnabledFlag is false. onPageChanged releases it
            // under the same test, so the two checks must stay alike.
            if (!AppSettings.getInstance2(getActivity()).isEnabledFlag())
                wakeLock.keepScreenOn();
            // Speech types 0, 1 and 2 each send an analytics event with their own label; any other
            // value sends none.
            switch (speechType) {
                case 0:
                    AlertDialogHelper.send(getActivity(), AppSettings.getInstance2(getActivity()).getAnalyticsId(), getString(R.string.mbroker_app_name), "愛講", "自選報價,輪播");
                    break;
                case 1:
                    AlertDialogHelper.send(getActivity(), AppSettings.getInstance2(getActivity()).getAnalyticsId(), getString(R.string.mbroker_app_name), "愛講", "自選報價,成交播報");
                    break;
                case 2:
                    AlertDialogHelper.send(getActivity(), AppSettings.getInstance2(getActivity()).getAnalyticsId(), getString(R.string.mbroker_app_name), "愛講", "自選報價,成交價變動");
                    break;
            }
        }
    }

    /**
     * Cancels the active task on the page at currentPage. The menu items are restored in
     * onPageChanged, not here.
     */
    private void stopSpeechPlayback() {//停止播報
        GrowthSymbolCateChildFragment.SymbolSource state = pagerAdapter.getPageState(currentPage);
        if (state.getQuoteHost() != null)
            state.getQuoteHost().cancelActiveTask();
    }

    /**
     * Asks the speech package to check its voice data. The answer arrives in onActivityResult
     * under request code 2, and a missing activity shows message 1 right away.
     */
    private void checkTtsData() {
        try {
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            intent.setPackage(getString(R.string.mbkui_string_google_tts_package_name));
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            showSpeechMessage(1);
        }
    }

    private boolean hasTraditionalChineseVoice(Intent checkIntent) {
        // Voices are matched as ISO3 language and country joined by a dash. For
        // Locale.TRADITIONAL_CHINESE that is "zho-TWN", compared without regard to case. A missing
        // extra gives null: no voice.
        ArrayList<String> availableVoices = checkIntent.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
        Locale locale = Locale.TRADITIONAL_CHINESE;
        if (availableVoices == null) return false;
        for (String voice : availableVoices) {
            if (voice.equalsIgnoreCase(locale.getISO3Language() + "-" + locale.getISO3Country()))
                return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 語音用的TTS_DATA 的結果回應
        if (requestCode == 2) {
            handleTtsCheckResult(resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainMenuViewFlag = getMainMenuViewFlag();
        // The parent fragment is checked first and the activity second, so when both implement an
        // interface the activity's implementation wins. onDetach clears both references.
        Fragment parent = getParentFragment();
        if (parent instanceof PageHost)
            pageHost = (PageHost) parent;
        if (parent instanceof PageListener)
            pageListener = (PageListener) parent;
        if (activity instanceof PageHost)
            pageHost = (PageHost) activity;
        if (activity instanceof PageListener)
            pageListener = (PageListener) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mbkui_menu_fragment_growth_category, menu);
        // The menu is kept so that the refresh helpers can change item visibility later. It is
        // refreshed at once to match the current mode and speech state.
        this.optionsMenu = menu;
        refreshMenuItems();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageHost = null;
        pageListener = null;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.menu_Add_PortfolioQuote == item.getItemId()) {
            if (pageListener != null && viewPager != null) {
                // This local value shadows the field and reads the pager directly. The page title,
                // not getPageTabKey, is passed in the tabKey slot of onSymbolsAdded.
                int currentPage = viewPager.getCurrentItem();
                GrowthSymbolCateChildFragment.SymbolSource state = pagerAdapter.getPageState(currentPage);
                pageListener.onSymbolsAdded(mainMenuViewFlag, pagerAdapter.getPageTitle(currentPage).toString(), state.getSymbols());
            }
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        } else if (R.id.menu_WindGrid == item.getItemId() || R.id.menu_WindMetro == item.getItemId()) {
            // Both layout items reset the app settings, then rebuild the menu and reload the page.
            AppSettings.getInstance2(getActivity()).resetSettings();
            refreshMenuItems();
            refresh();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        } else if (R.id.menu_SpeechClose == item.getItemId()) {
            // Trial accounts get the quick-login sheet. Other accounts get the speech-settings
            // prompt, whose confirm action opens SpeechSettingActivity.
            if (AppSettings.getInstance2(getActivity()).isTrialAccount()) {
                if (quickLoginDialog == null)
                    quickLoginDialog = new QuickLoginBottomSheetDialog(getActivity(), false, false);
                quickLoginDialog.show(getFragmentManager(), "Dialog");
            } else {
                if (speechSettingDialog == null)
                    speechSettingDialog = new RequestSpeechSettingDialog(getActivity(), speechSettingCallback);
                speechSettingDialog.show();
            }
        } else if (R.id.menu_SpeechPlay == item.getItemId()) {//開始朗讀
            checkTtsData();
        } else if (R.id.menu_SpeechStop == item.getItemId()) {//停止播報
            stopSpeechPlayback();
        }
        // The speech branches have no early return, so they end here with the default handling and
        // tracking.
        final boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    public static GrowthSymbolPageFragment newInstance(int mainMenuViewFlag) {

        // The flag is stored under the same key that getMainMenuViewFlag reads back.
        GrowthSymbolPageFragment fragment = new GrowthSymbolPageFragment();
        Bundle args = new Bundle();
        args.putInt("MainMenuViewFlag", mainMenuViewFlag);
        fragment.setArguments(args);
        return fragment;
    }

    private int getMainMenuViewFlag() {
        Bundle b = getArguments();
        if (b == null)
            return 0;
        return b.getInt("MainMenuViewFlag", 0);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The order matters. The menu refresh and the stop both run while currentPage still
            // names the page being left, so reading stops there. Updating currentPage first would
            // cancel the new page's task instead.
            refreshMenuItems();
            stopSpeechPlayback();
            currentPage = position;
        }
    };

    /**
     * A passed check with a matching voice starts reading. A passed check without one, or the
     * bad-data and missing-data results, show message 2. Any other result code shows nothing.
     */
    private void handleTtsCheckResult(int resultCode, Intent data) {
        switch (resultCode) {
            case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                if (hasTraditionalChineseVoice(data)) {
                    //有voice，就開始朗讀
                    startSpeechReading();
                } else {
                    //沒有voice
                    showSpeechMessage(2);
                }
                break;
            case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
                //沒有voice
                showSpeechMessage(2);
                break;
        }
    }

    private void refreshMenuItems() {
        if (optionsMenu == null)
            return;

        // In the WindGrid and BoxGridDouble modes, the Metro item is shown and the Grid item
        // hidden, so the menu always offers the layout not in use.
        if (ModeQuoteFragment.E_QuoteMode.WindGrid == AppSettings.getInstance2(getActivity()).getQuoteMode() || ModeQuoteFragment.E_QuoteMode.BoxGridDouble == AppSettings.getInstance2(getActivity()).getQuoteMode()) {
            optionsMenu.findItem(R.id.menu_WindGrid).setVisible(false);
            optionsMenu.findItem(R.id.menu_WindMetro).setVisible(true);
        } else {
            optionsMenu.findItem(R.id.menu_WindGrid).setVisible(true);
            optionsMenu.findItem(R.id.menu_WindMetro).setVisible(false);
        }
        updateSpeechMenuItems();//设置爱讲item显示情况
        // Menu item 0 gets the expand listener again on every refresh.
        optionsMenu.getItem(0).setOnActionExpandListener(menuExpandListener);
    }

    //MenuItem展开或收起AccionView时会触发这个方法
    private MenuItem.OnActionExpandListener menuExpandListener = new MenuItem.OnActionExpandListener() {
        // When the item collapses, every action item is forced into the bar. When it expands, they
        // only show if there is room.
        private void updateActionButtons(boolean isShow) {
            if (optionsMenu == null)
                return;

            if (true == isShow) {
                optionsMenu.findItem(R.id.menu_SpeechClose).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                optionsMenu.findItem(R.id.menu_SpeechPlay).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                optionsMenu.findItem(R.id.menu_SpeechStop).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                optionsMenu.findItem(R.id.menu_Add_PortfolioQuote).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                optionsMenu.findItem(R.id.menu_WindGrid).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                optionsMenu.findItem(R.id.menu_WindMetro).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                optionsMenu.findItem(R.id.menu_SpeechClose).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                optionsMenu.findItem(R.id.menu_SpeechPlay).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                optionsMenu.findItem(R.id.menu_SpeechStop).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                optionsMenu.findItem(R.id.menu_Add_PortfolioQuote).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                optionsMenu.findItem(R.id.menu_WindGrid).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                optionsMenu.findItem(R.id.menu_WindMetro).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            updateActionButtons(true);
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            updateActionButtons(false);
            return true;
        }
    };

    /**
     * With voice turned on and a non-trial account, the menu shows stop while the page's host has
     * an active task and play otherwise. Otherwise only the speech-close item is shown. For
     * example, voice on with nothing playing hides close and stop and shows play.
     */
    protected void updateSpeechMenuItems() {
        if (optionsMenu == null)
            return;
        boolean isEnabledVoice = AppSettings.getInstance2(getActivity()).getEnvelopeHelper().load().isVoiceOn();//是否开启朗读功能
        if (isEnabledVoice && !AppSettings.getInstance2(getActivity()).isTrialAccount()) {
            // getPageState makes the adapter instantiate this page's fragment if it has not done
            // so already.
            ModeQuoteFragment.OrderListener orderListener = pagerAdapter.getPageState(currentPage).getQuoteHost();
            boolean isReading = orderListener != null ? orderListener.hasActiveTask() : false;
            if (isReading) {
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

    private RequestSpeechSettingDialog.SpeechSettingListener speechSettingCallback = new RequestSpeechSettingDialog.SpeechSettingListener() {
        @Override
        public void onConfirm() {
            Intent intent = new Intent(getActivity(), SpeechSettingActivity.class);//跳转SpeechSettingActivity
            startActivity(intent);
        }
    };

    /**
     * Positions go through pageOrder before a page is chosen. pageHolders, however, is indexed by
     * the raw position, so there are exactly two holders, for raw positions 0 and 1.
     */
    class GrowthPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<PageHolder> pageHolders = new ArrayList<>();

        public GrowthPagerAdapter(FragmentManager fm) {
            super(fm);
            pageHolders.add(new PageHolder(GrowthSymbolCateChildFragment.upKey));
            pageHolders.add(new PageHolder(GrowthSymbolCateChildFragment.downKey));
        }

        @Override
        public int getCount() {
            // Falls back to two pages while no order has been set.
            return pageOrder.size() != 0 ? pageOrder.size() : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            position = pageOrder.size() != 0 ? pageOrder.get(position) : position;
            if (position == 0)
                return "統計上漲機率";
            else if (1 == position)
                return "統計下跌機率";
            // A position that maps to neither page gets a placeholder title.
            return "？";
        }

        @Override
        public Fragment getItem(int position) {
            position = pageOrder.size() != 0 ? pageOrder.get(position) : position;
            if (position == 0)
                return upFragment;
            else if (1 == position)
                return downFragment;
            return null;
        }

        public Fragment getPageFragment(ViewPager container, int position) {
            // FragmentStatePagerAdapter returns the fragment it already holds at that position, or
            // creates one through getItem.
            return (Fragment) instantiateItem(container, position);
        }

        public String getPageTabKey(int position) {
            position = pageOrder.size() != 0 ? pageOrder.get(position) : position;
            if (position == 0)
                return GrowthSymbolCateChildFragment.upKey;
            else if (1 == position)
                return GrowthSymbolCateChildFragment.downKey;
            return null;
        }

        /**
         * Returns null for positions beyond the two holders. The cached state is replaced whenever
         * the pager's fragment at that position differs from the fragment stored with it, for
         * example after the fragments are recreated.
         */
        public GrowthSymbolCateChildFragment.SymbolSource getPageState(int position) {
            PageHolder holder = getPageHolder(position);
            if (holder == null)
                return null;

            GrowthSymbolCateChildFragment.SymbolSource state = holder.pageState;
            GrowthSymbolCateChildFragment currentFragment = (GrowthSymbolCateChildFragment) getPageFragment(viewPager, position);
            if (state == null || holder.fragment != currentFragment) {
                holder.fragment = currentFragment;
                holder.pageState = currentFragment.getSymbolSource();
            }
            return holder.pageState;
        }

        public PageHolder getPageHolder(int position) {
            if (pageHolders != null && position < pageHolders.size())
                return pageHolders.get(position);
            return null;
        }
    }

    /**
     * The stored fragment and pageState form a pair; getPageState replaces both together when the
     * pager's fragment changes.
     */
    private class PageHolder {
        public String tabKey;
        public MBkUIFragment fragment;
        public GrowthSymbolCateChildFragment.SymbolSource pageState = null;//保存数据状态的对象

        public PageHolder(String tabKey) {
            this.tabKey = tabKey;
        }
    }
}
