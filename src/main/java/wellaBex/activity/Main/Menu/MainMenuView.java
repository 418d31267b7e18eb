/*
 * Builds and hosts the side navigation menu. It fills a map of menu entries keyed by integer id
 * and hands that map to a RecyclerView adapter and to an ExpandableListView adapter, which share
 * the recycler adapter's group list. It also shows a header with a user name, an account state and
 * a circle-cropped photo. The host calls attachNavigationListener to get the MenuEventListener,
 * and through it turns an id into a Fragment or an Intent, reads titles and enabled state, and
 * asks the view to refresh, collapse or rebuild. Login state comes from AppSettings and header
 * content from ImageLoader; each auth-data fetch is followed by onSessionChanged, which rebuilds
 * the map and the menu groups. attachNavigationListener and the adapter-touching callbacks need
 * initViews to have run first, because the adapters are created there.
 */
package wellaBex.activity.Main.Menu;

import wellaBex.activity.Alert.AlertDailyMsg.AlertDailyMsgActivity;
import wellaBex.activity.Category.StockRankFragment;
import wellaBex.activity.CustomizedCommodity.CustomizedFuturesMenuFragment;
import wellaBex.activity.CustomizedCommodity.CustomizedOptionMenuFragment;
import wellaBex.activity.FingerPrint.FingerPrintSwitchFragment;
import wellaBex.activity.InvestmentVideoChannel.InvestmentChannelWVFragment;
import wellaBex.activity.Main.AiFluctuation.AiFluctuationCatePageFragment;
import wellaBex.activity.Main.Growth.GrowthSymbolPageFragment;
import wellaBex.activity.Main.HomePage.HomePageFragment;
import wellaBex.activity.Main.HomePage.News.DailyNewsHeadlineListFragmentInHomePage;
import wellaBex.activity.Main.HomePage.TopHotIndustry.TopHotIndustryFragment;
import wellaBex.activity.Main.HomePage.USStockCategory.USAStockCategoryFragment;
import wellaBex.activity.Main.News.SmartNewsFragment;
import wellaBex.activity.Main.News.WeeklyInvestNewsFragment;
import wellaBex.activity.Main.Prize.PrizeQuoteAllFragment;
import wellaBex.activity.Main.Quote.OptionalQuoteFragment;
import wellaBex.activity.Main.Quote.PortfolioQuoteFragment;
import wellaBex.activity.Main.Settings.RDSettingsFragment;
import wellaBex.activity.Main.Settings.SettingsFragment;
import wellaBex.activity.OpenSecuritiesZone.OpenSecuritiesZoneFragment;
import wellaBex.activity.StockFocusIngredient.StockFocusIngredientPagerFragment;
import wellaBex.activity.VideoChannel.YouTubeChannelWebViewFragment;
import wellaBex.activity.Warrant.MerchandiseQuote.WarrantMerchandiseQuoteActivity;
import wellaBex.activity.WebView.CMEWebViewActivity;
import wellaBex.activity.WebView.CompanyManagementFragment;
import wellaBex.activity.WebView.ESG.ESGWebViewFragment;
import wellaBex.activity.WebView.GoodLuck.GoodLuckWVFragment;
import wellaBex.activity.WebView.NewYearPromotion.NewYearPromotionLoginActivity;
import wellaBex.activity.WebView.WebViewActivity;
import wellaBex.activity.WebView.WebViewFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import stockapi.AccountFormatter;
import app.AppSettings;
import app.ImageLoader;
import app.support.ServerUrls;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.request.LoginAuth.LoginInfoAuthData;
import com.midero.wellaBex.R;
import util.TextUtil;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.base.MBkUIView;
import melreRen.fragment.Category.ETFRegionCateQuoteFragment;
import melreRen.fragment.Category.FuturesCategoryFragment;
import melreRen.fragment.Category.FuturesNearQuoteFragment;
import melreRen.fragment.Category.IndexQuoteFragment;
import melreRen.fragment.Category.OptionCategoryFragment;
import melreRen.fragment.Category.StockCategoryFragment;
import melreRen.fragment.Category.SystexCategoryFragment;
import melreRen.fragment.Category.TopRankFragment;
import melreRen.fragment.Category.WarrantBrokerFragment;
import melreRen.fragment.Category.WarrantRankFragment;
import melreRen.fragment.ExChangeWVFragment;
import melreRen.fragment.News.NewsFragment;
import melreRen.fragment.News.USANewsFragment;
import melreRen.fragment.SystemInfo.SystemInfoDutyFragment;
import melreRen.fragment.SystemInfo.SystemInfoVersionFragment;
import melreRen.fragment.TwCalendar.TwCalendarFragment;
import melreRen.fragment.afterMarket.AfterMarketFragment;
import melreRen.fragment.quote.GlobalQuoteFragment;
import melreRen.fragment.quote.GlobalQuoteWebViewAllFragment;
import request.LoginAuthInfo;

import java.util.HashMap;

/**
 * Acts as the menu item click listener for its own MenuRecyclerAdapter (onItemClick) and as the
 * click listener for the back-to-login button (onClick). The base class drives the view lifecycle
 * through getLayoutResourceId, initViews, initData and setTextSizeAndLayoutParams.
 */
public class MainMenuView
        extends MBkUIView
        implements MenuRecyclerAdapter.OnMenuItemClickListener
        , View.OnClickListener
{
    /*--------------------------------------------------------------------------------------------*]
    [ Fields and interfaces ]
    [*--------------------------------------------------------------------------------------------*/

    public static boolean bIsProfileUpdated = false;
    /**
     * Single source of truth for every entry's title and icons, keyed by the same integer ids the
     * switch statements below use. Both adapters receive this same map instance. buildMenuItems
     * only puts into it and never clears it, so a rebuild overwrites entries with the same id and
     * never removes any.
     */
    private HashMap<Integer, MenuEntry> menuItems = new HashMap<>();
    /**
     * Cached auth data from getLoginInfoAuthData. It stays null until a fetch succeeds, and while
     * it is null onConnected fetches again and rebuilds on every connection.
     */
    private LoginInfoAuthData loginInfo = null;
    /**
     * Outward callbacks implemented by the host. The instance passed to attachNavigationListener
     * goes to the expandable adapter, and onClick in this class calls onLogoutRequested on it.
     */
    public interface MenuNavigationListener
    {
        void onCloseMenu();
        void onLogoutRequested();
        void onPageOpened(String url);
        void onMenuExpanded(int nEnterPoint);
        void onMenuSelected(int nEnterPoint);
        void onDeleteAccountRequested();
        void openUrlWithParams(String[] email, String subject, String emailext);
    }

    /**
     * Inward API that the host calls on this view. The only implementation here is menuCallbacks,
     * and attachNavigationListener returns it.
     */
    public interface MenuEventListener
    {
        void onRefreshRequested();
        void onCollapseRequested();
        void onSessionChanged();
        /**
         * Answered from the expandable adapter's hasSubMenu flag, so it needs the adapter to
         * exist.
         */
        boolean isPortfolioHidden();
        /**
         * Implementations return null for ids they don't map, so callers must check the result
         * before adding a fragment.
         */
        Fragment createMenuFragment(int menuEntry);
        boolean isMenuEnabled(int menuEntry);
        String getMenuTitle(int menuEntry);
        Intent createMenuIntent(int menuEntry);
        void onLoggedOut();
    }
    /*--------------------------------------------------------------------------------------------*]
    [ Data members ]
    [*--------------------------------------------------------------------------------------------*/
    // UI resources...
    private ImageView   userPhotoView;
    private TextView    userNameView;
    private TextView    accountStateView;
    private Button      backToLoginButton;
    // Data...
    private MenuNavigationListener navigationListener;
    // UI components...
    private RecyclerView  recyclerView;
    private ExpandableListView expandableListView;
    /**
     * The recycler adapter owns menuGroups, and initViews passes that same list into the
     * expandable adapter. Because of this, a buildMenuGroups call here followed by
     * notifyDataSetChanged on the expandable adapter updates both lists.
     */
    private MenuRecyclerAdapter     recyclerAdapter;
    private MenuExpandableAdapter   expandableAdapter;

    /**
     * Ids map to pages in two separate switches below. An id may appear only in createMenuIntent
     * (4870, 4114), only in createMenuFragment (512, 1025), in both (5633-5635), or in neither
     * (4869, 4128), and the method without a case returns null.
     */
    private MenuEventListener menuCallbacks = new MenuEventListener()
    {
        @Override
        public Intent createMenuIntent(int menuEntry)
        {
            // Stays null for any id without a case, and that null is the result for unknown ids.
            Intent intent = null;
            String strURL;
            String strTitle;

            switch (menuEntry)
            {
                // 左側選單
                case 4870:
                    strTitle = getContext().getString(R.string.mbkapp_string_view_main_menu_editmemberdata);
                    // Each ServerUrls getter in this switch receives the negation of AppSettings
                    // dev mode, so it gets true when dev mode is off. Only this edit-member page
                    // also passes the stored user auth to the URL builder.
                    strURL = ServerUrls.getEditMemberUrl(!AppSettings.getInstance2(getContext()).isDevMode(), AppSettings.getInstance2(getContext()).getUserAuth());
                    intent = buildWebViewIntent(strTitle, strURL);
                    break;

                case 4865:
                    strTitle = getResources().getString(R.string.mbkapp_string_view_main_menu_register);
                    strURL = ServerUrls.getRegisterUrl(!AppSettings.getInstance2(getContext()).isDevMode());
                    intent = buildWebViewIntent(strTitle, strURL);
                    break;

                case 4867:
                    strTitle = getContext().getString(R.string.mbkapp_string_view_main_menu_forgetpassword);
                    strURL = ServerUrls.getForgotPasswordUrl(!AppSettings.getInstance2(getContext()).isDevMode());
                    intent = buildWebViewIntent(strTitle, strURL);
                    break;

                case 4866:
                    strTitle = getContext().getString(R.string.mbkapp_string_view_main_menu_changepassword);
                    strURL = ServerUrls.getChangePasswordUrl(!AppSettings.getInstance2(getContext()).isDevMode());
                    intent = buildWebViewIntent(strTitle, strURL);
                    break;

                case 4868:
                    strTitle = getContext().getString(R.string.mbkapp_string_view_main_menu_resendvalidationemail);
                    strURL = ServerUrls.getResendValidationUrl(!AppSettings.getInstance2(getContext()).isDevMode());
                    intent = buildWebViewIntent(strTitle, strURL);
                    break;

                case 128516:
                    strTitle = MainMenuView.this.getContext().getString(R.string.mbkapp_string_view_main_menu_Privacy);
                    strURL = ServerUrls.getMemberTermsPublicUrl(!AppSettings.getInstance2(getContext()).isDevMode());
                    intent = buildWebViewIntent(strTitle, strURL);
                    break;

                // Only this id opens the page with a generic ACTION_VIEW intent, so the system
                // picks an external handler instead of WebViewActivity, and no title extra is
                // sent.
                case 4114:
                    strURL = ServerUrls.getPrivacyUrl();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
                    break;

                case 5637:
                    strTitle = MainMenuView.this.getContext().getString(R.string.mbkapp_string_view_main_menu_SystemInfoDuty);
                    strURL = ServerUrls.getDeclarationUrl(!AppSettings.getInstance2(getContext()).isDevMode());
                    intent = buildWebViewIntent(strTitle, strURL);
                    break;

                case 5633:
                    strTitle = MainMenuView.this.getContext().getString(R.string.mbkapp_string_view_main_menu_PersonalInfoLicence);
                    strURL = ServerUrls.getHomeUrl(!AppSettings.getInstance2(getContext()).isDevMode());
                    intent = buildWebViewIntent(strTitle, strURL);
                    break;

                case 5634:
                    strTitle = MainMenuView.this.getContext().getString(R.string.mbkapp_string_view_main_menu_SoftPolicy);
                    strURL = ServerUrls.getSiteUrl(!AppSettings.getInstance2(getContext()).isDevMode());
                    intent = buildWebViewIntent(strTitle, strURL);
                    break;

                case 5635:
                    strTitle = MainMenuView.this.getContext().getString(R.string.mbkapp_string_view_main_menu_UseRules);
                    strURL = ServerUrls.getTwHomeUrl(!AppSettings.getInstance2(getContext()).isDevMode());
                    intent = buildWebViewIntent(strTitle, strURL);
                    break;

                case 5638:
                    strTitle = MainMenuView.this.getContext().getString(R.string.mbkapp_string_view_main_menu_SystemLicense);
                    // The license list URL takes no dev-mode flag, unlike the other ServerUrls
                    // calls in this switch.
                    strURL = ServerUrls.getLicenseListUrl();
                    intent = buildWebViewIntent(strTitle, strURL);
                    break;

                case 4354:
                    // Activity-only entries such as this one and 4617 carry no extras, so the
                    // target activity opens in its default state.
                    intent = new Intent(getContext(), CMEWebViewActivity.class);
                    break;

                case 4617:
                    intent = new Intent(getContext(), AlertDailyMsgActivity.class);
                    break;
                case 1281:
                    intent = new Intent(getContext(), WarrantMerchandiseQuoteActivity.class);
                    // 1281 and 1284 open the same warrant activity and differ only in this integer
                    // extra: 0 here and 1 for 1284. Any new tab index must match what the activity
                    // reads under the same key.
                    intent.putExtra("啟始進入點", 0);
                    break;
                case 1284:
                    intent = new Intent(getContext(), WarrantMerchandiseQuoteActivity.class);
                    intent.putExtra("啟始進入點", 1);
                    break;
                case 8197:
                    intent = new Intent(getContext(), NewYearPromotionLoginActivity.class);
                    // 8197 and 8196 open the same activity with bIsNoShowAgain set to true in
                    // both. Only bIsInstruction differs: true for 8197 and false for 8196.
                    intent.putExtra("bIsNoShowAgain", true);
                    intent.putExtra("bIsInstruction", true);
                    break;
                case 8196:
                    intent = new Intent(getContext(), NewYearPromotionLoginActivity.class);
                    intent.putExtra("bIsNoShowAgain", true);
                    intent.putExtra("bIsInstruction", false);
                    break;
            }

            return intent;
        }

        // Returns a new fragment each call, so two calls for the same id give two separate
        // instances. Many factories receive menuEntry itself so the fragment knows which menu id
        // created it. Example: id 1040 gives StockFocusIngredientPagerFragment.newInstance(1040,
        // 1).
        @Override
        public Fragment createMenuFragment(int menuEntry) {
            switch (menuEntry) {
                case 512:
                    return new PortfolioQuoteFragment();
                case 514:
                    return IndexQuoteFragment.newInstance(menuEntry);
                case 515:
                    return StockCategoryFragment.newInstanceWithMenuFlag(menuEntry);
                case 516:
                    return SystexCategoryFragment.newInstanceWithMenuFlag(menuEntry);
                case 517:
                    return TwCalendarFragment.newInstance(menuEntry);
                case 518:
                    return AfterMarketFragment.newInstance(menuEntry);
                case 519:
                    return new CompanyManagementFragment();
                case 768:
                    return TopRankFragment.newInstanceWithMenuFlag(menuEntry);
                case 769:
                    // The ad-free purchase flag is passed unchanged here and for 1031 and 1032,
                    // while the weekly-invest cases 5377-5380 pass its negation. A change to
                    // either group must keep track of which sense each fragment expects.
                    return NewsFragment.newInstance(menuEntry,
                            AppSettings.getInstance2(getContext()).isPurchased("無廣告內購"));
                case 770:
                    return ExChangeWVFragment.newInstance();
                case 771:
                    return DailyNewsHeadlineListFragmentInHomePage.newInstance(0, true);
                case 772:
                    return DailyNewsHeadlineListFragmentInHomePage.newInstance(2, true);
                case 773:
                    // The page address is a fixed string literal here, while the other
                    // buildWebViewFragment calls get their URLs from AccountFormatter.
                    return buildWebViewFragment("https://portal.example/pass/pass_index.html");
                case 774:
                    // Unlike buildWebViewFragment, this fragment gets no arguments Bundle, so it
                    // has no "網址" argument.
                    return new WebViewFragment();
                case 789:
                    return OpenSecuritiesZoneFragment.newInstance();
                case 1025:
                    return GlobalQuoteFragment.newInstance(menuEntry);
                case 1026:
                case 1033:
                    // Fall-through: ids 1026 and 1033 build the same pager at index 0, and the
                    // index stays 0 for both. Ids 1040, 1041 and 1042 select indices 1, 2 and 3.
                    return StockFocusIngredientPagerFragment.newInstance(menuEntry, 0);
                case 1027:
                case 1028:
                    // 1027 and 1028 share one factory, which receives the id and is the only thing
                    // that can tell the two apart.
                    return USAStockCategoryFragment.newInstance(menuEntry);
                case 1029: {
                    Fragment fragment = new StockRankFragment();
                    Bundle bundle = new Bundle();
                    // StockRankFragment is configured by Bundle keys instead of a factory. The
                    // root category code is fixed, the root name comes from a string resource, and
                    // the sub-category code and name are empty strings.
                    bundle.putString("類股根分類代碼", "Systex_USStockRank_1F");
                    bundle.putString("類股根分類名稱",
                            MainMenuView.this.getResources().getString(R.string.mbkapp_string_view_main_menu_top_rank_us));
                    bundle.putString("類股分類代碼", "");
                    bundle.putString("類股分類名稱", "");
                    fragment.setArguments(bundle);
                    return fragment;
                }
                case 1030:
                    return new HomePageFragment();
                case 1031:
                    return USANewsFragment.newInstance(menuEntry, 0,
                            AppSettings.getInstance2(getContext()).isPurchased("無廣告內購"));
                case 1032:
                    return USANewsFragment.newInstance(menuEntry, 1,
                            AppSettings.getInstance2(getContext()).isPurchased("無廣告內購"));
                case 1040:
                    return StockFocusIngredientPagerFragment.newInstance(menuEntry, 1);
                case 1041:
                    return StockFocusIngredientPagerFragment.newInstance(menuEntry, 2);
                case 1042:
                    return StockFocusIngredientPagerFragment.newInstance(menuEntry, 3);
                case 1105:
                    return ETFRegionCateQuoteFragment.newInstance(menuEntry);
                case 1106:
                    // The same WebViewFragment builder used for the report pages 4610-4616; only
                    // the URL source differs.
                    return buildWebViewFragment(AccountFormatter.etfUrl());
                case 1282:
                    return WarrantBrokerFragment.newInstanceWithMenuFlag(menuEntry);
                case 1283:
                    return WarrantRankFragment.newInstance(menuEntry);
                case 1537:
                    return FuturesNearQuoteFragment.newInstance(menuEntry);
                case 1538:
                    return FuturesCategoryFragment.newInstance(menuEntry);
                case 1539:
                    return new CustomizedFuturesMenuFragment();
                case 1540:
                    return OptionCategoryFragment.newInstance(menuEntry);
                case 1541:
                    return new CustomizedOptionMenuFragment();
                case 1793:
                    return new SmartNewsFragment();
                case 4098:
                    return new SettingsFragment();
                case 4099:
                    return new RDSettingsFragment();
                case 4101:
                    return new SystemInfoVersionFragment();
                case 4105:
                    return new FingerPrintSwitchFragment();
                case 4355:
                    // Unlike most factories here, this one receives the constant 3 instead of
                    // menuEntry.
                    return GlobalQuoteWebViewAllFragment.newInstance(3);
                case 4356:
                    return new ESGWebViewFragment();
                case 4610:
                    // The seven report ids 4610-4616 all build web view fragments from
                    // AccountFormatter URLs. isMenuEnabled reports these same ids as disabled
                    // while logged in, so callers that check it first won't reach these cases
                    // then.
                    return buildWebViewFragment(AccountFormatter.fileIdUrl());
                case 4611:
                    return buildWebViewFragment(AccountFormatter.sPageUrl());
                case 4612:
                    return buildWebViewFragment(AccountFormatter.mlPageUrl());
                case 4613:
                    return buildWebViewFragment(AccountFormatter.wsPageUrl());
                case 4614:
                    return buildWebViewFragment(AccountFormatter.wmlPageUrl());
                case 4615:
                    return buildWebViewFragment(AccountFormatter.epsPageUrl());
                case 4616:
                    return buildWebViewFragment(AccountFormatter.perPageUrl());
                case 5122: {
                    Fragment fragment = new YouTubeChannelWebViewFragment();
                    Bundle bundle = new Bundle();
                    // The video channel fragment reads its URL from the "網址" key, the same key
                    // buildWebViewFragment and buildWebViewIntent use.
                    bundle.putString("網址", AccountFormatter.getVideoChannelUrl());
                    fragment.setArguments(bundle);
                    return fragment;
                }
                case 5123:
                    return InvestmentChannelWVFragment.newInstance();
                case 5377:
                    return WeeklyInvestNewsFragment.newInstance(0,
                            !AppSettings.getInstance2(getContext()).isPurchased("無廣告內購"));
                case 5378:
                    return WeeklyInvestNewsFragment.newInstance(1,
                            !AppSettings.getInstance2(getContext()).isPurchased("無廣告內購"));
                case 5379:
                    return WeeklyInvestNewsFragment.newInstance(2,
                            !AppSettings.getInstance2(getContext()).isPurchased("無廣告內購"));
                case 5380:
                    return WeeklyInvestNewsFragment.newInstance(3,
                            !AppSettings.getInstance2(getContext()).isPurchased("無廣告內購"));
                // These three ids also have a web view intent in createMenuIntent, so which page opens
                // depends on which method the caller uses.
                case 5633:
                case 5634:
                case 5635:
                    return new SystemInfoDutyFragment();
                case 5890:
                    return GrowthSymbolPageFragment.newInstance(menuEntry);
                case 5891:
                    return PrizeQuoteAllFragment.newInstance(menuEntry);
                case 5892:
                    return new OptionalQuoteFragment();
                case 6161:
                    return GoodLuckWVFragment.newInstance();
                case 8193:
                    return AiFluctuationCatePageFragment.newInstance(menuEntry);
                case 8194:
                    return TopHotIndustryFragment.newInstance(menuEntry);
                case 8195:
                    // 8194 and 8195 build the same fragment type. They differ only by the id
                    // passed in.
                    return TopHotIndustryFragment.newInstance(menuEntry);
                default:
                    // Unknown ids, including group-header ids such as 6145 or 6150 that have
                    // entries in menuItems, produce no fragment.
                    return null;
            }
        }

        @Override
        public void onRefreshRequested() {
            // Only redraws the expandable list when the badge count is positive, and never
            // rebuilds the map.
            refreshMenuIfNeeded();
        }

        @Override
        public void onCollapseRequested() {
            // Scans all groups because the group id 5889 isn't tied to a fixed position.
            // getGroupId returns a long, hence the 5889L literal. If no group has that id, nothing
            // is collapsed, but the selection is still cleared below.
            for (int nIndex = 0; nIndex < expandableAdapter.getGroupCount(); nIndex++) {
                if (5889L == expandableAdapter.getGroupId(nIndex)) {
                    expandableListView.collapseGroup(nIndex);
                }
            }

            // Clears the selection before buildMenuGroups so the regenerated groups carry no
            // selection. The expandable adapter is notified last because it reads the shared
            // menuGroups list the rebuild just filled. Unlike onSessionChanged, this has no null
            // check, so calling it before initViews throws.
            recyclerAdapter.clearSelection();
            recyclerAdapter.buildMenuGroups();
            expandableAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSessionChanged() {
            // The null check lets this run before initViews, for example from onAuthInfoChanged.
            // In that case nothing happens, and initViews later builds the items itself.
            if(expandableAdapter != null) {
                // Re-puts every entry, so titles are re-read from resources and section checks are
                // re-evaluated. Entries from a previous build stay in the map because it is never
                // cleared.
                buildMenuItems();

                recyclerAdapter.clearSelection();
                recyclerAdapter.buildMenuGroups();
                expandableAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean isPortfolioHidden() {
            // Returns the adapter's hasSubMenu field, so the answer changes only when the
            // expandable adapter updates that flag.
            return expandableAdapter.hasSubMenu;
        }

        @Override
        public boolean isMenuEnabled(int menuEntry) {
            // Logged out means every id is enabled. Logged in means the switch below decides.
            // Example: while logged in, isMenuEnabled(4612) is false and isMenuEnabled(4609) is
            // true.
            boolean bIsLoggedIn = AppSettings.getInstance2(getContext()).isLoggedIn();
            if (!bIsLoggedIn) {
                return true;
            }
            // The stock report pages (4610-4616) are switched off in this state.
            switch (menuEntry) {
                case 4610:
                case 4611:
                case 4612:
                case 4613:
                case 4614:
                case 4615:
                case 4616:
                    return false;
                default:
                    return true;
            }
        }

        @Override
        public String getMenuTitle(int menuEntry) {
            // Looks up the live map, so the result is whatever the most recent buildMenuItems
            // stored. An id never put into the map, such as 1284 when its section is skipped,
            // returns null.
            MenuEntry selectedMenuEntry = menuItems.get(menuEntry);
            if (selectedMenuEntry == null)
                return null;

            return selectedMenuEntry.title;
        }

        // Every web page intent in createMenuIntent except 4114 goes through here. The title
        // travels under "Enter_Point" and the address under "網址", so WebViewActivity must read
        // both keys.
        private Intent buildWebViewIntent(String strTitle, String strURL) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("Enter_Point", strTitle);
            intent.putExtra("網址", strURL);
            return intent;
        }

        // Builds a WebViewFragment whose only argument is the URL under "網址". The URL is passed as
        // given with no null check, so a null from an AccountFormatter getter ends up stored in
        // the Bundle.
        private WebViewFragment buildWebViewFragment(String strURL) {
            WebViewFragment fragment = new WebViewFragment();

            Bundle bundle = new Bundle();
            bundle.putString("網址", strURL);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onLoggedOut() { // 處理左側選單的頭像
            // Sets the public static flag so other code can see that the header was updated. It
            // stays true because nothing in this class resets it. The header is then redrawn at
            // once.
            bIsProfileUpdated = true;
            refreshHeader();
        }
    };
    /*--------------------------------------------------------------------------------------------*]
    [ Constructors ]
    [*--------------------------------------------------------------------------------------------*/
    public MainMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Runs whenever the view is inflated from XML, the only constructor offered, so this view
        // must be declared in a layout.
        init();
    }
    /*--------------------------------------------------------------------------------------------*]
    [ Bitmap helpers ]
    [*--------------------------------------------------------------------------------------------*/
    private Bitmap toCircleBitmap(Bitmap bitmap)
    {
        // Returns null for a null input. refreshHeader never passes null, because it checks for a
        // missing photo first.
        if (bitmap != null) {
            // Uses the shorter side so the square output fits inside the source. Example: a
            // 200x120 photo gives min 120, a 120x120 canvas and a circle centered at (60, 60) with
            // radius 59.
            int min =Math.min(bitmap.getWidth(), bitmap.getHeight());
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay
            // transparent.
            Bitmap canvasBitmap = Bitmap.createBitmap(min, min,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            // With no shader matrix, the source's top-left corner aligns with the canvas origin.
            // The circle therefore takes the top-left min x min region of a non-square photo, not
            // its center. CLAMP would stretch edge pixels only if the circle went past the source,
            // and it can't.
            BitmapShader bitmapShader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP,
                    BitmapShader.TileMode.CLAMP);
            paint.setShader(bitmapShader);
            // Integer division, so for an odd size such as 121 the center is 60 and the radius 59.
            // Subtracting 1 keeps the anti-aliased edge inside the canvas.
            canvas.drawCircle(min / 2, min / 2, min / 2 - 1, paint);
            return canvasBitmap;
        }
        return null;
    }
    /*--------------------------------------------------------------------------------------------*]
    [ Private methods ]
    [*--------------------------------------------------------------------------------------------*/
    private void bindViews() {
        // Must run before refreshHeader and setTextSizeAndLayoutParams_HeaderView, which both use
        // these four views.
        userPhotoView      = findViewById(R.id.photo);
        userNameView       = findViewById(R.id.TextView_UserName);
        backToLoginButton  = findViewById(R.id.btn_Back_To_Login);
        accountStateView   = findViewById(R.id.TextView_AccountState);
        // Placeholder greeting until refreshHeader writes a name; the logged-in branch of
        // refreshHeader never replaces it.
        TextUtil.setText(userNameView, "Hi, ");
    }

    /**
     * Fills menuItems block by block, one block per menu section. The recycler adapter turns the
     * map into groups, so each id here must match a case in createMenuFragment or createMenuIntent
     * to lead anywhere. Ids with neither, such as 4869, 4128 or 5639, are left to the adapters and
     * listeners.
     */
    private void buildMenuItems() {
        {
            // Section-style entries such as 6145 pass a second drawable in the last argument,
            // while the child entries pass MenuEntry.DEFAULT_ICON. The same pattern recurs at
            // 6146, 6147, 6148, 6149, 6150, 6151, 6152, 6153, 6160 and 6165.
            menuItems.put(6145,
                    new MenuEntry(6145,
                            "熱門關注",
                            R.drawable.mbkui_icon_sidemenu_my_foucs,
                            R.drawable.mbkui_icon_sidemenu_onclick_my_foucs));
            menuItems.put(512,
                    new MenuEntry(512,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_portfolio),
                            R.drawable.mbkui_icon_sidemenu_portfolio,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1025,
                    new MenuEntry(1025,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_global),
                            R.drawable.mbkui_icon_sidemenu_global,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(769,
                    new MenuEntry(769,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_news),
                            R.drawable.mbkui_icon_sidemenu_news,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(771,
                    new MenuEntry(771,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_numbers_news),
                            R.drawable.mbkui_icon_sidemenu_news,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(772,
                    new MenuEntry(772,
                            getContext().getString(R.string.mbkapp_string_view_news_category_hot_news),
                            R.drawable.mbkui_icon_sidemenu_news,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(768,
                    new MenuEntry(768,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_top_rank),
                            R.drawable.mbkui_icon_sidemenu_hot_rank,
                            MenuEntry.DEFAULT_ICON));
            // Shares the hot-rank icon with 768; only the title resource differs.
            menuItems.put(789,
                    new MenuEntry(789,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_open_securities_zone),
                            R.drawable.mbkui_icon_sidemenu_hot_rank,
                            MenuEntry.DEFAULT_ICON));
            // Some titles, like this one, are string literals instead of resources, so they don't
            // change with the device locale.
            menuItems.put(4609, new MenuEntry(4609, "看懂選股", R.drawable.mbkui_icon_sidemenu_ipo, MenuEntry.DEFAULT_ICON));
            menuItems.put(4610, new MenuEntry(4610, getContext().getString(R.string.mbkapp_string_view_main_menu_quick_report), R.drawable.mbkui_icon_sidemenu_quick_report, MenuEntry.DEFAULT_ICON));
            menuItems.put(4611, new MenuEntry(4611, getContext().getString(R.string.mbkapp_string_view_main_menu_short_call), R.drawable.mbkui_icon_sidemenu_short_call, MenuEntry.DEFAULT_ICON));
            menuItems.put(4612, new MenuEntry(4612, getContext().getString(R.string.mbkapp_string_view_main_menu_long_call), R.drawable.mbkui_icon_sidemenu_long_call, MenuEntry.DEFAULT_ICON));
            menuItems.put(4613, new MenuEntry(4613, getContext().getString(R.string.mbkapp_string_view_main_menu_short_sell), R.drawable.mbkui_icon_sidemenu_short_sell, MenuEntry.DEFAULT_ICON));
            menuItems.put(4614, new MenuEntry(4614, getContext().getString(R.string.mbkapp_string_view_main_menu_long_sell), R.drawable.mbkui_icon_sidemenu_long_sell, MenuEntry.DEFAULT_ICON));
            menuItems.put(4615, new MenuEntry(4615, getContext().getString(R.string.mbkapp_string_view_main_menu_profit), R.drawable.mbkui_icon_sidemenu_profit, MenuEntry.DEFAULT_ICON));
            menuItems.put(4616, new MenuEntry(4616, getContext().getString(R.string.mbkapp_string_view_main_menu_per), R.drawable.mbkui_icon_sidemenu_per, MenuEntry.DEFAULT_ICON));
            menuItems.put(4617, new MenuEntry(4617, "推播訊息", R.drawable.mbkui_icon_sidemenu_ipo, MenuEntry.DEFAULT_ICON));
            menuItems.put(4353,
                    new MenuEntry(4353,
                            "CME專區",
                            R.drawable.mbkui_icon_sidemenu_ipo,
                            MenuEntry.DEFAULT_ICON));
            // 4355 shares the cme icon with 4354 and 1030, but it maps to a fragment while 4354
            // maps to an activity intent.
            menuItems.put( 4355,
                    new MenuEntry( 4355,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_cme),
                            R.drawable.mbkui_icon_sidemenu_cme,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(4354,
                    new MenuEntry(4354,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_expert_reviews),
                            R.drawable.mbkui_icon_sidemenu_cme,
                            MenuEntry.DEFAULT_ICON));
            // The only entry in this block with DEFAULT_ICON as its first icon argument as well.
            menuItems.put(4356,
                    new MenuEntry(4356,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_esg),
                            MenuEntry.DEFAULT_ICON,
                            MenuEntry.DEFAULT_ICON));
            // 8196 and 8197 open the same activity through createMenuIntent and share an icon;
            // only their titles differ.
            menuItems.put(8196, new MenuEntry(8196, getContext().getString(R.string.mbkapp_string_view_main_menu_daily_mission), R.drawable.mbkui_icon_sidemenu_per, MenuEntry.DEFAULT_ICON));
            menuItems.put(8197, new MenuEntry(8197, getContext().getString(R.string.mbkapp_string_view_main_menu_instruction), R.drawable.mbkui_icon_sidemenu_per, MenuEntry.DEFAULT_ICON));
            menuItems.put(6146,
                    new MenuEntry(6146,
                            "證券專區",
                            R.drawable.mbkui_icon_sidemenu_certificate_area,
                            R.drawable.mbkui_icon_sidemenu_onclick_certificate_area));
            menuItems.put(1030,
                    new MenuEntry(1030,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_homepage),
                            R.drawable.mbkui_icon_sidemenu_cme,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(514,
                    new MenuEntry(514,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_index),
                            R.drawable.mbkui_icon_sidemenu_index,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(515,
                    new MenuEntry(515,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_stock_category),
                            R.drawable.mbkui_icon_sidemenu_stock_category,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(516,
                    new MenuEntry(516,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_systex_category),
                            R.drawable.mbkui_icon_sidemenu_systex_category,
                            MenuEntry.DEFAULT_ICON));


            menuItems.put(517,
                    new MenuEntry(517,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_TWCanendar),
                            R.drawable.mbkui_icon_sidemenu_ipo,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(518,
                    new MenuEntry(518,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_after_market),
                            R.drawable.mbkui_icon_sidemenu_after_market,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(519,
                    new MenuEntry(519,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_company_management),
                            R.drawable.mbkui_icon_sidemenu_company_management,
                            MenuEntry.DEFAULT_ICON));
        }
        // isSectionEnabled currently returns true for every id, so this block always runs. The
        // check is still the single place where this section's entries could be left out of the
        // map.
        if (true == isSectionEnabled(6149)) {
            menuItems.put(6149,
                    new MenuEntry(6149,
                            "權證ETF",
                            R.drawable.mbkui_icon_sidemenu_etf_warrant,
                            R.drawable.mbkui_icon_sidemenu_onclick_etf_warrant));
            menuItems.put(1281,
                    new MenuEntry(1281,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_merchandise),
                            R.drawable.mbkui_icon_sidemenu_warrant_merchandise,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1282,
                    new MenuEntry(1282,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_broker),
                            R.drawable.mbkui_icon_sidemenu_warrant_broker,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1283,
                    new MenuEntry(1283,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_rank),
                            R.drawable.mbkui_icon_sidemenu_warrant_rank,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1284,
                    new MenuEntry(1284,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_filterwarrant),
                            R.drawable.mbkui_icon_sidemenu_warrant_filter,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1106,
                    new MenuEntry(1106,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_ETFGroup),
                            R.drawable.mbkui_icon_sidemenu_etfyuanta,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1105,
                    new MenuEntry(1105,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_EtfRegion),
                            R.drawable.mbkui_icon_sidemenu_etfregion,
                            MenuEntry.DEFAULT_ICON));
        }
        {
            menuItems.put(6148,
                    new MenuEntry(6148,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_usstock),
                            R.drawable.mbkui_icon_sidemenu_usstock_area,
                            R.drawable.mbkui_icon_sidemenu_onclick_usstock_area));
            // Ids 1033, 1040, 1041 and 1042 all use the same focus_us title resource and icon.
            // They differ only in the pager index that createMenuFragment gives each, so a title
            // lookup can't tell them apart.
            menuItems.put(1026,
                    new MenuEntry(1026,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_ingredient_us),
                            R.drawable.mbkui_icon_sidemenu_usstock_area,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1033,
                    new MenuEntry(1033,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_focus_us),
                            R.drawable.mbkui_icon_sidemenu_usstock_area,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1040,
                    new MenuEntry(1040,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_focus_us),
                            R.drawable.mbkui_icon_sidemenu_usstock_area,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1041,
                    new MenuEntry(1041,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_focus_us),
                            R.drawable.mbkui_icon_sidemenu_usstock_area,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1042,
                    new MenuEntry(1042,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_focus_us),
                            R.drawable.mbkui_icon_sidemenu_usstock_area,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1027,
                    new MenuEntry(1027,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_cate_us),
                            R.drawable.mbkui_icon_sidemenu_usstock_area,
                            MenuEntry.DEFAULT_ICON));
            // 1027 and 1028 also share one title; getMenuTitle returns the same text for either.
            menuItems.put(1028,
                    new MenuEntry(1028,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_cate_us),
                            R.drawable.mbkui_icon_sidemenu_usstock_area,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1029,
                    new MenuEntry(1029,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_rank_us),
                            R.drawable.mbkui_icon_sidemenu_usstock_area,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(1031,
                    new MenuEntry(1031 ,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_news_us),
                            R.drawable.mbkui_icon_sidemenu_usstock_area,
                            MenuEntry.DEFAULT_ICON));
            // 1031 and 1032 share a title while createMenuFragment gives them different news
            // indices, 0 and 1.
            menuItems.put(1032,
                    new MenuEntry(1032 ,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_news_us),
                            R.drawable.mbkui_icon_sidemenu_usstock_area,
                            MenuEntry.DEFAULT_ICON));
        }

        {

            menuItems.put(6165,
                    new MenuEntry(6165,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_weekly_invest),
                            R.drawable.mbkui_icon_sidemenu_weekly_invest,
                            R.drawable.mbkui_icon_sidemenu_onclick_weekly_invest));
            menuItems.put(5377,
                    new MenuEntry(5377,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_focus_topics),
                            R.drawable.mbkui_icon_sidemenu_weekly_invest,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(5378,
                    new MenuEntry(5378,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_industry_pulse),
                            R.drawable.mbkui_icon_sidemenu_weekly_invest,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(5379,
                    new MenuEntry(5379,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_expert_columns),
                            R.drawable.mbkui_icon_sidemenu_weekly_invest,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(5380,
                    new MenuEntry(5380,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_international_focus),
                            R.drawable.mbkui_icon_sidemenu_weekly_invest,
                            MenuEntry.DEFAULT_ICON));
        }

        // The second section checked by isSectionEnabled, with the same always-true result as
        // 6149.
        if (true == isSectionEnabled(6147)) {
            // 1539 is put before 1538 and 1541 before 1540, but order in a HashMap isn't kept. Any
            // ordering must come from the adapters.
            menuItems.put(6147, new MenuEntry(6147, "期權專區", R.drawable.mbkui_icon_sidemenu_option_area, R.drawable.mbkui_icon_sidemenu_onclick_option_area));
            menuItems.put(1537, new MenuEntry(1537, getContext().getString(R.string.mbkapp_string_view_main_menu_futures), R.drawable.mbkui_icon_sidemenu_near_fut, MenuEntry.DEFAULT_ICON));
            menuItems.put(1539, new MenuEntry(1539, getContext().getString(R.string.mbkapp_string_view_main_menu_customized_futures), R.drawable.mbkui_icon_sidemenu_futures_category, MenuEntry.DEFAULT_ICON));
            menuItems.put(1538, new MenuEntry(1538, getContext().getString(R.string.mbkapp_string_view_main_menu_futures_category), R.drawable.mbkui_icon_sidemenu_futures_category, MenuEntry.DEFAULT_ICON));
            menuItems.put(1541, new MenuEntry(1541, getContext().getString(R.string.mbkapp_string_view_main_menu_customized_option), R.drawable.mbkui_icon_sidemenu_futures_category, MenuEntry.DEFAULT_ICON));
            menuItems.put(1540, new MenuEntry(1540, getContext().getString(R.string.mbkapp_string_view_main_menu_option_category), R.drawable.mbkui_icon_sidemenu_futures_category, MenuEntry.DEFAULT_ICON));
        }
        {
            menuItems.put(6150, new MenuEntry(6150, "訂閱專區", R.drawable.mbkui_icon_sidemenu_subscript_area, R.drawable.mbkui_icon_sidemenu_onclick_subscript_area));
            menuItems.put(5889, new MenuEntry(5889, "個股風向", R.drawable.mbkui_icon_sidemenu_ipo, MenuEntry.DEFAULT_ICON));
            menuItems.put(5892, new MenuEntry(5892, getContext().getString(R.string.mbkapp_string_view_main_menu_Optional), R.drawable.mbkui_icon_sidemenu_optional, MenuEntry.DEFAULT_ICON));
            menuItems.put(5890, new MenuEntry(5890, getContext().getString(R.string.mbkapp_string_view_main_menu_Growth), R.drawable.mbkui_icon_sidemenu_growth, MenuEntry.DEFAULT_ICON));
            menuItems.put(5891,
                    new MenuEntry(5891,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_Prize),
                            R.drawable.mbkui_icon_sidemenu_prize,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(4113,
                    new MenuEntry(4113,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_WaFriendSub),
                            R.drawable.mbkui_icon_sidemenu_paystatus,
                            MenuEntry.DEFAULT_ICON));
        }

        {
            menuItems.put(6151, new MenuEntry(6151, "財經影音", R.drawable.mbkui_icon_sidemenu_financial_video, R.drawable.mbkui_icon_sidemenu_onclick_financial_video));
            menuItems.put(5123, new MenuEntry(5123, getContext().getString(R.string.mbkapp_string_view_main_menu_investment), R.drawable.mbkui_icon_sidemenu_video_channel, MenuEntry.DEFAULT_ICON));
            menuItems.put(5122, new MenuEntry(5122, getContext().getString(R.string.mbkapp_string_view_main_menu_video_channel), R.drawable.mbkui_icon_sidemenu_video_channel, MenuEntry.DEFAULT_ICON));
        }
        {
            menuItems.put(6152, new MenuEntry(6152, "金融工具", R.drawable.mbkui_icon_sidemenu_financial_tool, R.drawable.mbkui_icon_sidemenu_onclick_financial_tool));
            menuItems.put(770,
                    new MenuEntry(770,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_exchange),
                            R.drawable.mbkui_icon_sidemenu_exchange,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(773,
                    new MenuEntry(773,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_lazy_packet),
                            R.drawable.mbkui_icon_sidemenu_per,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(774,
                    new MenuEntry(774,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_lazy_packet),
                            R.drawable.mbkui_icon_sidemenu_per,
                            MenuEntry.DEFAULT_ICON));

            // 775 and 776 pass 0 as their icon, like 5632 and 5639-5641 below. 5638 passes -1
            // instead. The adapters decide how either value is drawn.
            menuItems.put(775,
                    new MenuEntry(775,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_facebook),
                            0,
                            MenuEntry.DEFAULT_ICON));


            menuItems.put(776,
                    new MenuEntry(776,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_instagram),
                            0,
                            MenuEntry.DEFAULT_ICON));

        }

        {
            // Account entries use titles matching their createMenuIntent web pages. 4869 and 4128
            // have no case in either switch, so they resolve to null.
            menuItems.put(6153, new MenuEntry(6153, "會員專區", R.drawable.mbkui_icon_sidemenu_user_only, R.drawable.mbkui_icon_sidemenu_onclick_user_only));
            menuItems.put(4865,
                    new MenuEntry(4865,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_register),
                            R.drawable.mbkui_icon_sidemenu_register,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(4867,
                    new MenuEntry(4867,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_forgetpassword),
                            R.drawable.mbkui_icon_sidemenu_forgotpassword,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(4868,
                    new MenuEntry(4868,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_resendvalidationemail),
                            R.drawable.mbkui_icon_sidemenu_resendvaildationemail,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(4869,
                    new MenuEntry(4869,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_userlogout),
                            R.drawable.mbkui_icon_sidemenu_home
                            , MenuEntry.DEFAULT_ICON));
            menuItems.put(4870,
                    new MenuEntry(4870,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_editmemberdata),
                            R.drawable.mbkui_icon_sidemenu_editmemberdata,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(4866,
                    new MenuEntry(4866,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_changepassword),
                            R.drawable.mbkui_icon_sidemenu_changepassword,
                            MenuEntry.DEFAULT_ICON));

            menuItems.put(4098,
                    new MenuEntry(4098,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_personal_settings),
                            R.drawable.mbkui_icon_sidemenu_settings,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(4105,
                    new MenuEntry(4105,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_FingerPrint),
                            R.drawable.mbkui_icon_sidemenu_fingerprint,
                            MenuEntry.DEFAULT_ICON));
            // Literal title, and it shares the edit-member icon with 4870.
            menuItems.put(4128, new MenuEntry(4128, "刪除帳號", R.drawable.mbkui_icon_sidemenu_editmemberdata, MenuEntry.DEFAULT_ICON));
        }

        {
            // About-section header, followed by the term, policy and contact entries of that
            // section.
            menuItems.put(6160,
                    new MenuEntry(6160,
                            "關於樂投",
                            R.drawable.mbkui_icon_sidemenu_about_iwow,
                            R.drawable.mbkui_icon_sidemenu_onclick_about_iwow));
            menuItems.put(5632, new MenuEntry(5632, getContext().getString(R.string.mbkapp_string_view_main_menu_TermPolicy), 0, MenuEntry.DEFAULT_ICON));

            // 5633, 5634 and 5635 each build a web view intent in createMenuIntent and the same
            // SystemInfoDutyFragment in createMenuFragment.
            menuItems.put(5633, new MenuEntry(5633, getContext().getString(R.string.mbkapp_string_view_main_menu_PersonalInfoLicence), R.drawable.mbkui_icon_sidemenu_personalinfolicence, MenuEntry.DEFAULT_ICON));
            menuItems.put(5634, new MenuEntry(5634, getContext().getString(R.string.mbkapp_string_view_main_menu_SoftPolicy), R.drawable.mbkui_icon_sidemenu_softpolicy, MenuEntry.DEFAULT_ICON));
            menuItems.put(5635, new MenuEntry(5635, getContext().getString(R.string.mbkapp_string_view_main_menu_UseRules), R.drawable.mbkui_icon_sidemenu_userules, MenuEntry.DEFAULT_ICON));
            menuItems.put(5637, new MenuEntry(5637, getContext().getString(R.string.mbkapp_string_view_main_menu_SystemInfoDuty), R.drawable.mbkui_icon_sidemenu_duty, MenuEntry.DEFAULT_ICON));
            menuItems.put(5638, new MenuEntry(5638, getContext().getString(R.string.mbkapp_string_view_main_menu_SystemLicense), -1, MenuEntry.DEFAULT_ICON));
            // This id is much larger than the others; it is still just a map key matched by its
            // case in createMenuIntent.
            menuItems.put(128516, new MenuEntry(128516, getContext().getString(R.string.mbkapp_string_view_main_menu_Privacy), R.drawable.mbkui_icon_sidemenu_privacy, MenuEntry.DEFAULT_ICON));
            menuItems.put(4114,
                    new MenuEntry(4114,
                            getContext().getString(R.string.mbkapp_string_view_main_menu_PurchaseTerms),
                            R.drawable.mbkui_icon_sidemenu_purchaseterms,
                            MenuEntry.DEFAULT_ICON));
            menuItems.put(5639, new MenuEntry(5639, getContext().getString(R.string.mbkapp_string_view_main_menu_ContactUs), 0, MenuEntry.DEFAULT_ICON));
            menuItems.put(5640, new MenuEntry(5640, getContext().getString(R.string.mbkapp_string_view_main_menu_CustomerServiceEmail), 0, MenuEntry.DEFAULT_ICON));
            menuItems.put(5641, new MenuEntry(5641, getContext().getString(R.string.mbkapp_string_view_main_menu_CustomerServiceMessenger), 0, MenuEntry.DEFAULT_ICON));
            menuItems.put(4099, new MenuEntry(4099, getContext().getString(R.string.mbkapp_string_view_main_menu_RDSettings), R.drawable.mbkui_icon_sidemenu_settings, MenuEntry.DEFAULT_ICON));
            menuItems.put(4101, new MenuEntry(4101, getContext().getString(R.string.mbkapp_string_view_main_menu_SystemInfoVersion), R.drawable.mbkui_icon_sidemenu_version, MenuEntry.DEFAULT_ICON));
            // 4103 and 4104 have literal titles and no case in either switch.
            menuItems.put(4103, new MenuEntry(4103, "系統登出", R.drawable.mbkui_icon_sidemenu_home, MenuEntry.DEFAULT_ICON));
            menuItems.put(4104, new MenuEntry(4104, "離開", R.drawable.mbkui_icon_sidemenu_exit, MenuEntry.DEFAULT_ICON));
        }
        {
            // 8194 and 8195 below share one literal title as well as one fragment type, so nothing
            // in the map tells them apart.
            menuItems.put(8193,
                    new MenuEntry(8193, "AI反轉訊號", 0, MenuEntry.DEFAULT_ICON));
            menuItems.put(8194,
                    new MenuEntry(8194, "50大熱門產業", 0, MenuEntry.DEFAULT_ICON));
            menuItems.put(8195,
                    new MenuEntry(8195, "50大熱門產業", 0, MenuEntry.DEFAULT_ICON));
            menuItems.put(1793,
                    new MenuEntry(1793, "挖商機", 0, MenuEntry.DEFAULT_ICON));
        }
    }

    /**
     * Chooses between two header states from AppSettings.isLoggedIn(). When it returns anything
     * but true, the profile from ImageLoader is shown. When it returns true, a placeholder photo
     * and the back-to-login button are shown. Called at startup from initViews and again from
     * onLoggedOut.
     */
    private void refreshHeader() {
        AppSettings settings = AppSettings.getInstance2(getContext());
        // The settings local is fetched above but the singleton is fetched again here; both calls
        // pass the same context.
        if( AppSettings.getInstance2(getContext()).isLoggedIn() != true)
        {
            // Rewrites the greeting set by bindViews, appending the ImageLoader name to "Hi, ".
            TextUtil.setText(userNameView, "Hi, " + ImageLoader.getInstance(settings).getName());
            // The label is shown when the status flag is on or when there is no symbol. The symbol
            // is shown only when the status is off and the symbol is non-empty. Example: status
            // off with symbol "A1" shows "A1", while status off with an empty symbol shows the
            // label.
            if( ImageLoader.getInstance(settings).isStatusOn() || ImageLoader.getInstance(settings).getSymbol().isEmpty() ){
                TextUtil.setText(accountStateView, ImageLoader.getInstance(settings).getLabel());
            }
            else{
                TextUtil.setText(accountStateView, ImageLoader.getInstance(settings).getSymbol());
            }
            // A missing photo falls back to the bundled placeholder, so the view never keeps an
            // old image from a previous session.
            if(ImageLoader.getInstance(settings).getBitmap() == null) {
                userPhotoView.setImageResource(R.drawable.mbkapp_fragment_user_head_paste);
            }
            else{
                // Crops the stored photo into a circle each time the header refreshes, producing a
                // new bitmap per call.
                Bitmap bitmap = toCircleBitmap(ImageLoader.getInstance(settings).getBitmap());
                userPhotoView.setImageBitmap(bitmap);
                // Raises the photo above its sibling views, likely including the photo_background
                // view that setTextSizeAndLayoutParams_HeaderView scales.
                userPhotoView.bringToFront();
            }

            // The state text and the login button are toggled as a pair so exactly one of them is
            // visible in each branch.
            accountStateView.setVisibility(View.VISIBLE);
            backToLoginButton.setVisibility(View.GONE);
        }
        else
        {
            // This branch doesn't touch the name text, so it keeps whatever greeting was last
            // written.
            userPhotoView.setImageResource(R.drawable.mbkapp_fragment_user_head_paste);
            accountStateView.setVisibility(View.GONE);
            backToLoginButton.setVisibility(View.VISIBLE);
        }
    }
    private void refreshMenuIfNeeded()
    {
        // Only a positive badge count triggers a redraw; 0 or a negative count leaves the list
        // unchanged. Example: badge 3 redraws the list, badge 0 skips it.
        boolean bHasUnreadMessages = AppSettings.getInstance2(getContext()).getBadge() > 0;
        if (bHasUnreadMessages)
        {
            expandableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads auth data through the inherited searcher in two steps, and returns null if either
     * searcher or its config is missing. Callers store the result in loginInfo.
     */
    private LoginInfoAuthData getLoginInfoAuthData() {
        if (searcher == null)
            return null;
        // --------------------------------------------------------------------
        LoginAuthInfo authInfo =searcher.getConfig();
        if (authInfo == null)
            return null;
        return authInfo.getAuthData();
    }

    /**
     * Scales each header view with the given adapter. The view ids here, apart from the four bound
     * fields, are looked up again on each call.
     */
    private void setTextSizeAndLayoutParams_HeaderView(ScreenAdapter scaledScreenAdapter) {
        scaledScreenAdapter.adaptView(findViewById(R.id.relativeLayout_UserProfile));
        scaledScreenAdapter.adaptTextView((TextView)findViewById(R.id.TextView_UserBank));
        scaledScreenAdapter.adaptView(findViewById(R.id.photo_background));
        scaledScreenAdapter.adaptView(userPhotoView);
        scaledScreenAdapter.adaptTextView(userNameView);
        scaledScreenAdapter.adaptTextView(accountStateView);
        scaledScreenAdapter.adaptButton(backToLoginButton);
    }

    /**
     * The authInfo argument is ignored; fresh data is read back through searcher instead. The menu
     * is then always rebuilt, whether or not the data changed.
     */
    public void onAuthInfoChanged(LoginAuthInfo authInfo) {
        loginInfo = getLoginInfoAuthData();
        menuCallbacks.onSessionChanged();
    }

    @Override protected void onConnected() {
        // Rebuilds only while nothing is cached, so after the first successful fetch a reconnect
        // just refreshes the badge. If the fetch returns null, the next connection tries again.
        if (loginInfo == null) {
            loginInfo = getLoginInfoAuthData();
            menuCallbacks.onSessionChanged();
        }
        // Runs on every connection, cached or not, so a positive badge is reflected even when no
        // rebuild happened.
        refreshMenuIfNeeded();
    }

    /**
     * Login is reflected through onAuthInfoChanged and onSessionChanged instead of this hook, so
     * it is left empty.
     */
    @Override public void onLoggedIn() {
    }

    @Override
    protected void onLoginReset() {
    }

    /**
     * Bridges the two lists: a tap in the recycler adapter selects the matching group in the
     * expandable adapter, keyed by group id and not by position.
     */
    @Override public void onItemClick(int nGroupID) {
        expandableAdapter.setSelectedGroup(nGroupID);
    }

    @Override protected int getLayoutResourceId() {
        return R.layout.mbkapp_layout_activity_main_menu;
    }

    /**
     * Order matters here. bindViews must precede refreshHeader, which writes into those views.
     * buildMenuItems must precede both adapters, which receive the filled map. The recycler
     * adapter must exist before the expandable adapter, which takes its menuGroups list.
     */
    @Override protected void initViews(LayoutInflater layoutInflater) {
        bindViews();
        buildMenuItems();
        refreshHeader();
        {
            {
                recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
                // Both adapters get the same menuItems instance, so later buildMenuItems calls are
                // visible to them without re-passing the map.
                recyclerAdapter = new MenuRecyclerAdapter(getContext(), menuItems);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(recyclerAdapter);
                // Registers this view so recycler taps reach onItemClick.
                recyclerAdapter.setOnMenuItemClickListener(this);
            }
            {
                expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
                // Shares the recycler adapter's menuGroups list instead of a copy, which is what
                // lets buildMenuGroups in the callbacks feed this adapter.
                expandableAdapter = new MenuExpandableAdapter(getContext(), menuItems, recyclerAdapter.menuGroups);
                expandableListView.setAdapter(expandableAdapter);
            }
        }
    }

    @Override protected void initListeners() {
    }


    /**
     * Uses expandableListView, expandableAdapter and backToLoginButton, so it needs initViews and
     * bindViews to have run. The expandable adapter itself handles both child and group clicks.
     */
    @Override protected void initData() {
        backToLoginButton.setOnClickListener(this);
        expandableListView.setOnChildClickListener(expandableAdapter);
        expandableListView.setOnGroupClickListener(expandableAdapter);
    }

    @Override protected void setTextSizeAndLayoutParams(ScreenAdapter scaledScreenAdapter) {
        // Ignores the adapter passed in and uses the scaled instance for the current context, so
        // every view here is scaled the same way whatever the caller supplies.
        ScreenAdapter scaledScreenAdapterTemp = ScaledScreenAdapter.getScaledInstance(getContext());
        setTextSizeAndLayoutParams_HeaderView(scaledScreenAdapterTemp);
        // Scales the two list containers only; their rows are left to the adapters.
        scaledScreenAdapterTemp.adaptView(recyclerView);
        scaledScreenAdapterTemp.adaptView(expandableListView);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the back-to-login button is handled. It forwards to the host, so
        // attachNavigationListener must have set navigationListener before the button is tapped.
        if ( v.getId() == R.id.btn_Back_To_Login) {
            navigationListener.onLogoutRequested();
        }
        // Runs after the handling above and for every clicked view, handled or not.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns true for every id, so both gated blocks in buildMenuItems always run.
     */
    public boolean isSectionEnabled(int nSectionID) {
        return true;
    }

    /**
     * Public version of getMenuTitle with an extra null check on the map. It returns null for an
     * id with no entry.
     */
    public String getMenuItemTitle(int nMenuID) {
        if(menuItems == null || menuItems.get(nMenuID) == null)
            return null;
        return menuItems.get(nMenuID).title;
    }

    /**
     * Must be called after initViews, since it uses expandableAdapter. The same listener goes to
     * the expandable adapter and is kept for onClick. The returned menuCallbacks is the host's
     * only handle for building fragments and intents.
     */
    public MenuEventListener attachNavigationListener(MenuNavigationListener menuInteractionListener) {
        navigationListener = menuInteractionListener;
        // Passing the host listener here lets list taps reach the host directly, without going
        // through this view.
        expandableAdapter.setActionListener(menuInteractionListener);
        return menuCallbacks;
    }

}
