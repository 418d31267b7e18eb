/*
 * Runs the main screen that every menu choice passes through. A drawer menu, a bottom menu, a news
 * ticker and a banner ad surround one FrameLayout, and changeView fills it with the fragment for a
 * numeric menu id, using that menu's title as both fragment tag and toolbar title. Taps from the
 * drawer, the bottom bar and several fragment callbacks all go through menuNavigationListener,
 * which applies signature, trial and purchase checks before calling changeView or starting an
 * activity. The many host interfaces turn fragment events into intents for detail, news, chart and
 * quote activities, plus analytics calls. handleLaunchIntent decodes launch and push intents, and
 * bindListeners relies on fields that initViews assigns.
 */
package wellaBex.activity.Main;

import wellaBex.activity.Alert.AlertDailyMsg.AlertBulletStoryActivity;
import wellaBex.activity.Alert.AlertNews.NewAlertNewsStoryActivity;
import wellaBex.activity.Category.FDCQuotePagerActivity;
import wellaBex.activity.Category.OptionActivity;
import wellaBex.activity.Category.QuotePagerActivity;
import wellaBex.activity.Category.StockRankFragment;
import wellaBex.activity.CustomizedCommodity.CustomizedFuturesMenuFragment;
import wellaBex.activity.CustomizedCommodity.CustomizedOptionMenuFragment;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.IM.ImMessageTalk.ImMessageTalkActivity;
import wellaBex.activity.InAppPurchase.PurchaseActivity;
import wellaBex.activity.Login.LoginActivity;
import wellaBex.activity.MBkTa.MBkTaActivity;
import wellaBex.activity.Main.AiFluctuation.AiFluctuationCatePageFragment;
import wellaBex.activity.Main.Growth.GrowthSymbolPageFragment;
import wellaBex.activity.Main.HomePage.HomePageFragment;
import wellaBex.activity.Main.HomePage.News.DailyNewsHeadlineListFragmentInHomePage;
import wellaBex.activity.Main.HomePage.News.NewsContentDetailActivity;
import wellaBex.activity.Main.HomePage.News.NewsFragmentInHomePage;
import wellaBex.activity.Main.HomePage.News.NewsFragmentInHomePageUSA;
import wellaBex.activity.Main.HomePage.USANotificationFragment;
import wellaBex.activity.Main.Menu.MainMenuView;
import wellaBex.activity.Main.News.NewFDCNewsData;
import wellaBex.activity.Main.News.NewNewsStoryActivity;
import wellaBex.activity.Main.News.NewsDataHolder;
import wellaBex.activity.Main.News.OldSmartNewsFragment;
import wellaBex.activity.Main.News.SmartNewsFragment;
import wellaBex.activity.Main.News.WeeklyInvestNewsFragment;
import wellaBex.activity.Main.News.WeeklyInvestNewsStoryActivity;
import wellaBex.activity.Main.Prize.PrizeQuoteAllFragment;
import wellaBex.activity.Main.Quote.OptionalQuoteFragment;
import wellaBex.activity.Main.Quote.PortfolioQuoteFragment;
import wellaBex.activity.Main.Settings.BaseMainSearchViewActivity;
import wellaBex.activity.Main.Settings.FieldOrderSetting.FieldOrderSettingActivity;
import wellaBex.activity.Main.Settings.NewsAlertEdit.NewsAlertEditActivity;
import wellaBex.activity.Main.Settings.PriceVolAlertEdit.PriceVolAlertEditActivity;
import wellaBex.activity.Main.Settings.SettingsFragment;
import wellaBex.activity.Main.Settings.SpeechSetting.SpeechSettingActivity;
import wellaBex.activity.PortfolioAdd.PortfolioAddActivity;
import wellaBex.activity.PurchaseDirection.PurchaseDirectionActivity;
import wellaBex.activity.Settings.InstructionsActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.activity.WebView.CompanyManagementFragment;
import wellaBex.activity.WebView.NewYearPromotion.NewYearPromotionActivity;
import wellaBex.activity.WebView.NewYearPromotion.NewYearPromotionLoginActivity;
import wellaBex.activity.WebView.WebViewActivity;
import wellaBex.activity.WebView.WebViewFragment;
import wellaBex.activity.stockManage.detail.StockManageDetailActivity;
import wellaBex.object.MLink.MLinkLogin.MLinkLoginController;
import wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType;
import wellaBex.ui.dialog.AddStockDialog;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.RequestSpeechSettingDialog;
import wellaBex.ui.dialog.WarnDialog;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.PushManager;
import com.midero.wellaBex.R;
import com.midero.imessageutility.ws.manager.STRINGUtilityManager;

import app.AnalyticsTracker;
import app.AppSettings;
import app.FileDeleter;
import app.InterstitialAdManager;
import app.MenuListBuilder;
import app.PortfolioSymbolGroup;
import app.QuoteColumnConfig;
import bigdata.BigDataTracker;
import billing.BillingManager;
import menu.QuoteItem;
import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.stocktab.ConfigStore;
import app.dataset.HotNewsList;
import app.deleteaccount.DeleteAccountPresenter;
import app.info.NewsCache;
import layout.ScreenAdapter;
import app.log.DebugLog;
import app.constants.ImUtils;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import signature.SignatureCallback;
import app.signature.SignatureManager;
import app.speech.TtsSpeaker;
import app.support.AdHelper;
import app.support.PurchaseItemFactory;
import app.report2.AlertDialogHelper;

import httpRequester.FDC.item.FDCDailyNewsItem;
import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.ImHttpRequest;
import httpRequester.moneyLink.item.NumbersNewsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.Category.BaseCategoryQuoteFragment;
import melreRen.fragment.Category.BasePagerCategoryFragment;
import melreRen.fragment.Category.ETFRegionCateQuoteFragment;
import melreRen.fragment.ExChangeWVFragment;
import melreRen.fragment.News.NewsFragment;
import melreRen.fragment.News.USANewsFragment;
import melreRen.fragment.SystemInfo.SystemInfoDutyFragment;
import melreRen.fragment.SystemInfo.SystemInfoVersionFragment;
import melreRen.fragment.TwCalendar.TwCalendarFragment;
import melreRen.fragment.afterMarket.AfterMarketFragment;
import melreRen.fragment.quote.GlobalQuoteFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.SymbolRecord;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;
import melreRen.ui.component.BottomMenu.BottomMenu;
import melreRen.ui.component.NewsTicker.NewsTickerView;
import melreRen.ui.component.NotifyItem;
import melreRen.ui.component.NotifyItemAlert;
import melreRen.ui.dialog.UnShakableProgressDialog;

import com.google.android.gms.ads.AdListener;

/**
 * Implements the callback and host interfaces of every fragment it can show. Several interfaces
 * ask the same question under different names, and the methods near the end answer them by
 * delegating to one shared method.
 */
public class MainActivity
        extends BaseMainSearchViewActivity
        implements PortfolioQuoteFragment.PortfolioHost, OptionalQuoteFragment.PortfolioCallback,
        AfterMarketFragment.AfterMarketListener, SystemInfoVersionFragment.VersionCallback, NewsFragment.NewsDataProvider,
        NewsFragment.NewsActionListener, BaseCategoryQuoteFragment.QuoteHost, BaseCategoryQuoteFragment.QuoteActionListener,
        BasePagerCategoryFragment.QuoteHost, BasePagerCategoryFragment.QuoteListener, ETFRegionCateQuoteFragment.SymbolSelectListener,
        GlobalQuoteFragment.GlobalQuoteListener, GlobalQuoteFragment.GlobalQuoteCallback,
        ExChangeWVFragment.HostCallback, TwCalendarFragment.TabActionListener,
        CompanyManagementFragment.CompanyManagementListener,
        PrizeQuoteAllFragment.AllCallback, PrizeQuoteAllFragment.ParentHost,
        GrowthSymbolPageFragment.PageListener, GrowthSymbolPageFragment.PageHost,
        HomePageFragment.HomePageListener, NewsFragmentInHomePage.MorePageListener,
        NewsFragmentInHomePageUSA.UsaMorePageListener, NewsFragmentInHomePage.NewsHostCallback,
        DailyNewsHeadlineListFragmentInHomePage.NewsItemListener, AiFluctuationCatePageFragment.HostCallback,
        AiFluctuationCatePageFragment.SymbolListListener, StockRankFragment.Callback2,
        USANewsFragment.NewsShareProvider,USANewsFragment.NewsFragmentListener,
        USANotificationFragment.TabSwitchListener,
        WeeklyInvestNewsFragment.SpeechProvider, WeeklyInvestNewsFragment.SpeechHost,
        CustomizedFuturesMenuFragment.RedirectListener, CustomizedOptionMenuFragment.OnRedirectListener,
        PortfolioQuoteFragment.PortfolioActionListener
{
    // Application context stored in initViews and read by the delete-account listeners and the
    // delete confirm handler, so those must not run before initViews.
    private static Context appContext;
    // Menu id of the page changeView last switched to; the reselect, refresh, ticker and shake
    // logic compare against it.
    private int currentMenuId;
    // Extras of the last intent given to handleLaunchIntent, replaced on every call and null when
    // that intent had none; urlProvider reads LazyUrl from here at call time.
    private Bundle launchExtras = null;
    // Obtained from mainMenuView in bindListeners and used for menu titles, fragments, intents and
    // enable checks, so changeView must not run before it is assigned.
    private MainMenuView.MenuEventListener menuEventListener;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private MainMenuView mainMenuView;
    private ConstraintLayout quoteLayout;
    private BottomMenu bottomMenu;
    private NavigationView navigationView;
    private FrameLayout frameLayout;
    private ConstraintLayout newsTickerLayout;
    private NewsTickerView newsTickerView;
    private RelativeLayout bottomMenuLayout;
    private AdView adView;
    // Tag of the fragment in frameLayout, equal to the title menuEventListener gave for
    // currentMenuId; empty until the first switch.
    private String currentFragmentTag = "";
    // Title put back on the toolbar when the drawer closes; changeView and showTitle set it.
    private String toolbarTitle = "";
    private ImHttpRequest httpRequest = null;
    // Menu id that onShake returns to; bindFragmentCallback treats the same id as the portfolio
    // quote fragment.
    private int defaultQuoteMenuId = 512;
    // Becomes true after the first showNewYearPromotionLogin call from onSymbolsReady and is never
    // reset in this class.
    private boolean promotionChecked = false;
    // Main-thread handler created with the activity; it carries hideMenuRunnable while the drawer
    // is open.
    private Handler handler = new Handler();
    // Guest login bottom sheet, created on first need by refreshData or showSpeechDialog and
    // reused until onPostCreate() clears it.
    private QuickLoginBottomSheetDialog quickLoginDialog = null;
    // Speech settings dialog for non-guests, created lazily by showSpeechDialog and reused until
    // onPostCreate() clears it.
    private RequestSpeechSettingDialog speechSettingDialog = null;
    // True until onSymbolsReady sends the version event for the first time.
    private boolean versionInfoPending = true;
    private long pendingTimeMillis = 0;
    private long elapsedTimeMillis = 0;
    private InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
    // The one progress dialog this activity holds; showProgress replaces it and dismissProgress
    // nulls it, so at most one is open.
    private UnShakableProgressDialog progressDialog = null;
    // Both are created in initViews. The delete flow uses the presenter for the server call and
    // the controller for the social sign-out that runs before it.
    private DeleteAccountPresenter deleteAccountPresenter = null;
    private MLinkLoginController mLinkLoginController = null;
    // Opens speech settings when the user confirms the dialog that showSpeechDialog shows.
    private RequestSpeechSettingDialog.SpeechSettingListener speechSettingCallback = new RequestSpeechSettingDialog.SpeechSettingListener()
    {
        @Override
        public void onConfirm()
        {
            Intent intent = new Intent(MainActivity.this, SpeechSettingActivity.class);
            startActivity(intent);
        }
    };
    // Handles taps on the ticker that updateNewsList builds; the more button goes to menu 1793.
    private NewsTickerView.OnNewsTickerListener newsTickerListener = new NewsTickerView.OnNewsTickerListener()
    {
        @Override
        public void onNewsSelected(ArrayList<FDCNewsItem> dataList, HotNewsList hotNews, int index)
        {
            // dataList and hotNews.items are both read at the same index, so each must hold at
            // least index + 1 entries.
            String strTime = dataList.get(index).strTime;
            // The item's date has slashes between year, month and day and is reformatted to the
            // digits-only form the analytics call takes. If parsing fails, strDate stays empty and
            // the event is still sent.
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

            String strDate = "";
            try
            {
                Date d = formatter1.parse(dataList.get(index).date);
                if (d != null)
                {
                    strDate = formatter.format(d);
                }
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
            AnalyticsTracker.trackBrowsePopularityNews(dataList.get(index).sn,
                    dataList.get(index).title,
                    dataList.get(index).src,
                    hotNews.items.get(index).strStockCode,
                    strDate,
                    strTime,
                    "跑馬燈");

            // Placeholder symbol with service id 16 and empty id and name; every news opener in
            // this class builds the same one.
            SymbolObj CurSymbol = new SymbolObj();
            CurSymbol.setServiceId((byte) 16);
            CurSymbol.setSymbolId("");
            CurSymbol.setSymbolName("");
            Intent intent = new Intent(MainActivity.this, NewNewsStoryActivity.class);
            intent.putExtra("CategoryName", "財訊新聞");
            intent.putExtra("NewsIndex", index);
            intent.putExtra("VisitSource", "跑馬燈");//訪問來源
            intent.putExtra("Symbol", CurSymbol);
            // The whole list travels in the intent here, unlike the smart-news openers, which park
            // theirs in NewsDataHolder.
            intent.putExtra("NewsList", dataList);
            intent.putExtra("ToolBarTiTle", "自選股");
            startActivity(intent);
        }

        @Override
        public void onMoreClicked()
        {
            // Goes straight to changeView, so menu 1793 opens without the signature, enable and
            // trial checks that onMenuSelected applies.
            MainActivity.this.changeView(1793);
        }
    };
    // Receives the outcome of DeleteAccountPresenter.deleteAccount, started either from the delete
    // confirm or from logoutListener.
    private DeleteAccountPresenter.Listener deleteAccountListener = new DeleteAccountPresenter.Listener()
    {
        @Override
        public void onError(int code, String message)
        {
            // The progress dialog closes first, then the presenter's message is shown in a confirm
            // dialog with no listener.
            dismissProgress();
            showConfirmDialog(message, false, null);
        }

        @Override
        public void onSuccess()
        {
            dismissProgress();
            // The whole base directory is deleted before logout, which then clears the login info
            // and finishes this activity.
            FileDeleter.deletePath(AppSettings.getInstance2(appContext)
                    .getBaseDirectory());
            logout();
        }
    };
    // Called by MLinkLoginController after revokeFacebookPermissions or logoutGoogle in the delete
    // flow.
    private MLinkLoginController.LogoutListener logoutListener = new MLinkLoginController.LogoutListener()
    {
        @Override
        public void onLogout(final MLinkLoginReqEnumType.LOGIN loginType)
        {
            // Only Iw_Facebook and Iw_Google go on to server deletion; any other type just closes
            // the progress dialog. The dialog is closed before deleteAccount runs, so no progress
            // shows during that call for these two types.
            if (loginType.equals(MLinkLoginReqEnumType.LOGIN.Iw_Facebook)
                    || loginType.equals(MLinkLoginReqEnumType.LOGIN.Iw_Google))
            {
                dismissProgress();
                deleteAccountPresenter.deleteAccount(getApplicationContext(), loginType);
            } else dismissProgress();
        }
    };
    // Filled by bindFragmentCallback when changeView first creates the matching fragment, and null
    // until then; onSymbolsReady and the add-stock dialog callbacks check them before use.
    private NewsFragment.MenuRefreshCallback menuRefreshCallback = null;
    private USANewsFragment.MenuRefreshListener usaMenuRefreshListener = null;
    private PortfolioQuoteFragment.RefreshListener refreshListener = null;
    private OptionalQuoteFragment.QuoteListener quoteListener = null;
    // Given to the fragment for menu id 4098; each callback opens one settings activity and
    // nothing else.
    private SettingsFragment.SettingsChangeListener settingsChangeListener = new SettingsFragment.SettingsChangeListener()
    {
        @Override
        public void onPushSettingChanged()
        {
            Intent intent = new Intent(MainActivity.this, NewsAlertEditActivity.class);
            startActivity(intent);
        }

        @Override
        public void onSystemSettingChanged()
        {
            Intent intent = new Intent(MainActivity.this, SpeechSettingActivity.class);
            startActivity(intent);
        }

        @Override
        public void onQuoteSettingChanged()
        {
            Intent intent = new Intent(MainActivity.this, FieldOrderSettingActivity.class);
            startActivity(intent);
        }

        @Override
        public void onPushStatusChanged()
        {
            Intent intent = new Intent(MainActivity.this, PriceVolAlertEditActivity.class);
            startActivity(intent);
        }
    };
    // Each provider names one text asset. bindFragmentCallback hands infoLicenceProvider,
    // sysLicenceProvider and tsecLicenceProvider to the pages for ids 5633, 5634 and 5635.
    private SystemInfoDutyFragment.AssetNameProvider infoLicenceProvider = new SystemInfoDutyFragment.AssetNameProvider()
    {
        @Override
        public String getAssetName()
        {
            return "InfoLicence.txt";
        }
    };
    private SystemInfoDutyFragment.AssetNameProvider sysLicenceProvider = new SystemInfoDutyFragment.AssetNameProvider()
    {
        @Override
        public String getAssetName()
        {
            return "SysLicence.txt";
        }
    };
    private SystemInfoDutyFragment.AssetNameProvider tsecLicenceProvider = new SystemInfoDutyFragment.AssetNameProvider()
    {
        @Override
        public String getAssetName()
        {
            return "TSECLicence.txt";
        }
    };
    private SystemInfoDutyFragment.AssetNameProvider aboutProvider = new SystemInfoDutyFragment.AssetNameProvider()
    {
        @Override
        public String getAssetName()
        {
            return "about.txt";
        }
    };
    // The arrow callback goes back to menu 512 through changeView, skipping onMenuSelected's
    // checks, as smartNewsListener's does.
    private OldSmartNewsFragment.NewsActionListener oldSmartNewsListener = new OldSmartNewsFragment.NewsActionListener()
    {
        @Override
        public void onArrowDownClick()
        {
            changeView(512);
        }

        @Override
        public void onNewsSelected(ArrayList<NewFDCNewsData> newsList, int index, String srcName)
        {
            SymbolObj CurSymbol = new SymbolObj();
            CurSymbol.setServiceId((byte) 16);
            CurSymbol.setSymbolId("");
            CurSymbol.setSymbolName("");

            Intent intent = new Intent(MainActivity.this, NewNewsStoryActivity.class);
            intent.putExtra("CategoryName", "財訊新聞");
            intent.putExtra("NewsIndex", index);
            intent.putExtra("VisitSource", srcName);//訪問來源
            intent.putExtra("Symbol", CurSymbol);
            intent.putExtra("ToolBarTiTle", "挖商機");
            // The list goes to the NewsDataHolder singleton instead of the intent, and it is set
            // before startActivity so it is in place when the story page starts.
            NewsDataHolder.getInstance().setNewsList(newsList);
            startActivity(intent);
        }
    };
    // Set on the page for id 1793 by bindFragmentCallback; its two callbacks behave like those of
    // oldSmartNewsListener.
    private final SmartNewsFragment.SmartNewsCallback smartNewsListener = new SmartNewsFragment.SmartNewsCallback()
    {
        @Override
        public void onArrowClick()
        {
            changeView(512);
        }

        @Override
        public void onNewsClick(ArrayList<NewFDCNewsData> newsList, int index, String srcName)
        {
            SymbolObj CurSymbol = new SymbolObj();
            CurSymbol.setServiceId((byte) 16);
            CurSymbol.setSymbolId("");
            CurSymbol.setSymbolName("");

            Intent intent = new Intent(MainActivity.this, NewNewsStoryActivity.class);
            intent.putExtra("CategoryName", "財訊新聞");
            intent.putExtra("NewsIndex", index);
            intent.putExtra("VisitSource", srcName);//訪問來源
            intent.putExtra("Symbol", CurSymbol);
            intent.putExtra("ToolBarTiTle", "挖商機");
            NewsDataHolder.getInstance().setNewsList(newsList);
            startActivity(intent);
        }
    };
    // Forwards each drawer event to drawerToggle so the toolbar icon follows the drawer. The title
    // shows the app name while the drawer is open and toolbarTitle once it closes.
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener()
    {
        @SensorsDataInstrumented
        @Override
        public void onDrawerOpened(View drawerView)
        {
            drawerToggle.onDrawerOpened(drawerView);
            MainActivity.this.setTitleText(MainActivity.this.getString(R.string.mbroker_app_name));
            // hideMenuRunnable is posted 20000 ms, that is 20 seconds, after opening and removed
            // on close, so it only runs if the drawer stays open that long.
            handler.postDelayed(hideMenuRunnable, 20000);
            SensorsDataAutoTrackHelper.trackDrawerOpened(drawerView);
        }

        @SensorsDataInstrumented
        @Override
        public void onDrawerClosed(View drawerView)
        {
            drawerToggle.onDrawerClosed(drawerView);
            MainActivity.this.setTitleText(MainActivity.this.toolbarTitle);
            if (handler != null)
            {
                handler.removeCallbacks(hideMenuRunnable);
            }
            SensorsDataAutoTrackHelper.trackDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerStateChanged(int newState)
        {
            drawerToggle.onDrawerStateChanged(newState);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset)
        {
            drawerToggle.onDrawerSlide(drawerView, slideOffset);
        }
    };
    private final Runnable hideMenuRunnable = new Runnable()
    {
        @Override
        public void run()
        {
        }
    };
    // Receives drawer menu events. bottomMenuListener, onBack, onShake, onTabSelected and the
    // more-page callbacks also call into it, so those routes share its checks.
    private MainMenuView.MenuNavigationListener menuNavigationListener = new MainMenuView.MenuNavigationListener()
    {
        @Override
        public void openUrlWithParams(String[] email, String subject, String emailext)
        {
            MainActivity.this.drawerLayout.closeDrawers();
            // ACTION_SENDTO with a bare mailto: URI limits the handlers to mail apps; the
            // addresses, subject and body go in the standard extras.
            Intent Email = new Intent(Intent.ACTION_SENDTO);
            Email.setData(Uri.parse("mailto:"));
            Email.putExtra(Intent.EXTRA_EMAIL, email);
            Email.putExtra(Intent.EXTRA_SUBJECT, subject);
            Email.putExtra(Intent.EXTRA_TEXT, emailext);
            // When the default handler resolves to the package named below, the intent is pinned
            // to that package; otherwise the system chooses. If no mail app can take it, the toast
            // appears instead of a crash.
            ResolveInfo info = getPackageManager().resolveActivity(Email, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null)
            {
                String packageName = info.activityInfo.packageName;
                if (packageName.equals("com.google.android.gm"))
                {
                    Email.setPackage(packageName);
                }
            }
            try
            {
                startActivity(Email);
            } catch (Exception ex)
            {
                Toast.makeText(MainActivity.this, "無法開啟郵件應用程式", Toast.LENGTH_SHORT).show();
            }
        }
        // This starts account deletion after a confirm dialog. MoneyLink deletes
        // directly. Facebook and Google first revoke or sign out, and logoutListener then
        // continues the deletion. No stored login type means nothing is shown.
        @Override
        public void onDeleteAccountRequested()
        {
            final MLinkLoginReqEnumType.LOGIN loginType = AppSettings.getInstance2(getApplicationContext()).getLoginType();
            if(loginType == null)
                return;
            showConfirmDialog(getString(R.string.mbkapp_string_dialog_delete_account_message), true, new WarnDialog.WarnDialogListener()
            {
                @Override
                public void onConfirm()
                {
                    // The progress dialog opened here is closed by whichever listener answers:
                    // deleteAccountListener for Iw_MoneyLink, logoutListener for the Facebook and
                    // Google types.
                    showProgress(getString(R.string.mbkapp_string_fragment_delete_progess));
                    switch (loginType)
                    {
                        case Iw_MoneyLink:
                            deleteAccountPresenter.deleteAccount(appContext, loginType);
                            break;
                        case Iw_Facebook:
                            mLinkLoginController.revokeFacebookPermissions();
                            break;
                        case Iw_Google:
                            mLinkLoginController.logoutGoogle();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onCancel()
                {

                }
            });
        }

        @Override
        public void onLogoutRequested()
        {
            // Clearing this static flag makes onResume call onLoggedOut on the menu for the next
            // non-guest session, which refreshes its profile.
            MainMenuView.bIsProfileUpdated = false;
            MainActivity.this.logout();
        }

        @Override
        public void onPageOpened(String url)
        {
            MainActivity.this.drawerLayout.closeDrawers();
            // Reselecting currentMenuId keeps the bottom bar on the page that stays shown, because
            // opening the URL leaves the fragment unchanged.
            MainActivity.this.bottomMenu.setSelectedItem(currentMenuId);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MainActivity.this.startActivity(intent);
        }

        @Override
        public void onMenuSelected(final int menuId)
        {
            MainActivity.this.drawerLayout.closeDrawers();
            // Choosing the page already shown only restores its bottom-bar highlight and does not
            // rebuild it.
            if (MainActivity.this.currentMenuId == menuId)
            {
                MainActivity.this.bottomMenu.setSelectedItem(menuId);
                return;
            }
            // Because of the else-if chain, login-required ids face only the signature check; the
            // enable and trial checks below apply to other ids.
            if (MainActivity.this.isLoginRequiredMenu(menuId))
            {
                // Today's date as yyyyMMdd in GMT+8. As an integer it orders like the calendar,
                // which the comparison with getMinVersionDate relies on.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                String date = dateFormat.format(new Date());

                boolean isConfirm = AppSettings.getInstance2(MainActivity.this.getApplicationContext()).isSignatureStatus();
                boolean isSignatureStatus = AppSettings.getInstance2(MainActivity.this.getApplicationContext()).isSawSignatureDialog(date);
                boolean isFullSignature = Integer.parseInt(date) > AppSettings.getInstance2(MainActivity.this.getApplicationContext()).getMinVersionDate();

                boolean isGuest = AppSettings.getInstance2(MainActivity.this.getApplicationContext()).isGuest();

                // The dialog shows when no signature is confirmed and either today's dialog has
                // not been seen or isFullSignature holds. Example: confirmed false, seen today
                // true and isFullSignature false give false, so the page opens directly.
                if (!isConfirm && (!isSignatureStatus || isFullSignature))
                {
                    // On confirm, changeView runs directly, so the page opens without another pass
                    // through these checks; cancel leaves the current page in place.
                    SignatureManager.showSignatureDialog(MainActivity.this, isFullSignature, isGuest, new SignatureCallback()
                    {
                        @Override
                        public void onConfirm()
                        {
                            MainActivity.this.changeView(menuId);
                        }

                        @Override
                        public void onCancel()
                        {

                        }
                    });
                    return;
                }
            } else if (!MainActivity.this.menuEventListener.isMenuEnabled(menuId))
            {
                // A disabled menu shows the trial notice and does not switch pages.
                Toast.makeText(MainActivity.this,
                        MainActivity.this.getString(R.string.mbkapp_string_fragment_login_trial),
                        Toast.LENGTH_LONG).show();
                return;
            } else if ((menuId == 5890 || menuId == 5891 || menuId == 5892) &&
                    true == AppSettings.getInstance2(MainActivity.this).isTrialUser() &&
                    !AppSettings.getInstance2(MainActivity.this).isPurchased("D3K"))
            {
                // For ids 5890 to 5892, a trial user without the D3K purchase is sent to the
                // purchase direction page instead of the menu.
                MainActivity.this.openPurchaseDirection();
                return;
            }
            MainActivity.this.changeView(menuId);
        }

        @Override
        public void onMenuExpanded(final int menuId)
        {
            MainActivity.this.drawerLayout.closeDrawers();
            // The intent is built before the checks and is used only when the menu is enabled and
            // the id is not 4113.
            Intent intent = menuEventListener.createMenuIntent(menuId);
            if (isLoginRequiredMenu(menuId))
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                String date = dateFormat.format(new Date());

                boolean isSignatureStatus = AppSettings.getInstance2(MainActivity.this.getApplicationContext()).isSawSignatureDialog(date);
                boolean isConfirm = AppSettings.getInstance2(MainActivity.this.getApplicationContext()).isSignatureStatus();
                boolean isFullSignature = Integer.parseInt(date) <= AppSettings.getInstance2(MainActivity.this.getApplicationContext()).getMinVersionDate();
                boolean isGuest = AppSettings.getInstance2(MainActivity.this.getApplicationContext()).isGuest();

                // Same rule as onMenuSelected. On confirm, the page opens through changeView, not
                // through the intent built above.
                if (!isConfirm && (!isSignatureStatus || isFullSignature))
                {
                    SignatureManager.showSignatureDialog(MainActivity.this, isFullSignature, isGuest, new SignatureCallback()
                    {
                        @Override
                        public void onConfirm()
                        {
                            MainActivity.this.changeView(menuId);
                        }

                        @Override
                        public void onCancel()
                        {

                        }
                    });
                    return;
                }
            }

            if (!menuEventListener.isMenuEnabled(menuId))
            {
                Toast.makeText(MainActivity.this,
                        MainActivity.this.getString(R.string.mbkapp_string_fragment_login_trial),
                        Toast.LENGTH_LONG).show();
            } else
            {
                // When the portfolio page is shown, that is, when currentFragmentTag is the title
                // of menu 512, its pages are refreshed before the new action runs.
                if (currentFragmentTag == menuEventListener.getMenuTitle(512))
                {
                    PortfolioQuoteFragment fragment = (PortfolioQuoteFragment) getSupportFragmentManager()
                            .findFragmentByTag(currentFragmentTag);
                    if (fragment != null)
                    {
                        fragment.refreshAllPages();
                    }
                }

                // 4113 opens PurchaseActivity for request code 0, which onActivityResult handles.
                // When there is no intent, only the bottom-bar highlight moves.
                if (menuId == 4113)
                {
                    MainActivity.this.openPurchase();
                } else if (intent != null)
                {
                    MainActivity.this.startActivity(intent);
                } else
                {
                    MainActivity.this.bottomMenu.setSelectedItem(menuId);
                }
            }
        }

        @Override
        public void onCloseMenu()
        {
            showExitDialog(getString(R.string.mbkapp_string_system_exit_app),true);
        }
    };
    // Handles bottom-bar taps. -1 gets a fixed label, 1281 and 1284 expand, 4103 logs out, 4104
    // asks to exit, and every other id goes through onMenuSelected.
    private BottomMenu.OnItemSelectedListener bottomMenuListener = new BottomMenu.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(int menuId)
        {
            // The title is looked up before the special cases; for -1 the fixed label replaces it
            // so the analytics calls still receive a name.
            String menuTitle = mainMenuView.getMenuItemTitle(menuId);
            if (menuId == -1)
            {
                menuTitle = "開啟快捷列";
            }

            if (menuId == 1281 || menuId == 1284)
            {
                menuNavigationListener.onMenuExpanded(menuId);
            } else if (menuId == 4103)
            {
                menuNavigationListener.onLogoutRequested();
            } else if (menuId == 4104)
            {
                menuNavigationListener.onCloseMenu();
            } else
            {
                if (menuId == 5890)
                {
                    // Only 5890 sends the subscribe-page event, with whether D3K is bought, before
                    // the normal selection runs.
                    AnalyticsTracker.trackClickSubscribePrePage("快捷列", menuTitle,
                            AppSettings.getInstance2(getBaseContext())
                                    .isPurchased("D3K"));
                }
                menuNavigationListener.onMenuSelected(menuId);
            }

            // Sidebar-click tracking skips the fixed label for -1, while the AlertDialogHelper
            // event below is sent for every tap.
            if (menuTitle != "開啟快捷列")
            {
                AnalyticsTracker.trackSidebarClick(menuTitle, "快捷列");
            }
            AlertDialogHelper.send(MainActivity.this,
                    AppSettings.getInstance2(MainActivity.this).getAnalyticsId(),
                    MainActivity.this.getString(R.string.mbroker_app_name),
                    "快捷列",
                    menuTitle);
        }
    };
    private AdListener adListener = new AdListener()
    {
        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened()
        {
            super.onAdOpened();
        }

        @Override
        public void onAdClosed()
        {
            super.onAdClosed();
        }
    };
    // Gives the web page for menu id 774 its URL: LazyUrl from launchExtras when that extra is
    // non-empty, otherwise the built-in default. It is read on each call, so a later launch intent
    // can change the result.
    private WebViewFragment.UrlProvider urlProvider = new WebViewFragment.UrlProvider()
    {
        @Override
        public String getUrl()
        {
            if(launchExtras==null)
                return "http://content.example/iwow/lazytest/iwow_lazy.html";
            return (TextUtils.isEmpty(launchExtras.getString("LazyUrl"))) ?"http://content.example/iwow/lazytest/iwow_lazy.html":launchExtras.getString("LazyUrl");
        }
    };

    // The eight ids that go through the signature check in onMenuSelected and onMenuExpanded; all
    // four targets of onMoreClicked are among them.
    private boolean isLoginRequiredMenu(int menuId)
    {
        return menuId == 1026 || menuId == 1027 || menuId == 1033 || menuId == 1029 || menuId == 1040
                || menuId == 1041 || menuId == 1042 || menuId == 1028;
    }

    // Switches frameLayout to the fragment for a menu id. A null title means the id is unknown,
    // and nothing changes. Otherwise the id, tag and title fields are updated first, then a new
    // fragment is created and bound, or a found one still in INITIALIZED is attached.
    private void changeView(int nNetQueueType)
    {
        String nextFragmentTag = this.menuEventListener.getMenuTitle(nNetQueueType);
        if (nextFragmentTag == null)
        {
            return;
        }

        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(this.currentFragmentTag);
        DebugLog.verbose("RDTest", "[MainActivity] changeViewByReplace() " + this.currentFragmentTag + " => " + nextFragmentTag);

        this.currentMenuId = nNetQueueType;
        this.currentFragmentTag = nextFragmentTag;
        this.toolbarTitle = nextFragmentTag;
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        fragment = this.getSupportFragmentManager().findFragmentByTag(this.currentFragmentTag);
        if (fragment == null)
        {
            // A new fragment comes from the menu listener and gets its callbacks before it is
            // added, so the bound hooks are in place once it starts.
            fragment = this.menuEventListener.createMenuFragment(this.currentMenuId);
            bindFragmentCallback(currentMenuId, fragment);
        } else if (fragment.getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED)
        {
            // commitNow attaches the fragment synchronously in its own transaction before replace
            // and commit run on the main one.
            this.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        } else
        {
            // A found fragment past INITIALIZED returns here. currentMenuId, currentFragmentTag
            // and toolbarTitle keep the new values even though nothing is replaced.
            return;
        }

        // replace swaps out whatever fragment is in frameLayout and stores this one under the menu
        // title as tag, which later findFragmentByTag calls rely on. commit is asynchronous, so
        // the fragment is not attached yet when the next lines run.
        transaction.replace(R.id.frameLayout, fragment, this.currentFragmentTag);
        transaction.commit();
        // Runs after currentMenuId has changed, so the ticker stays only if the new page qualifies
        // for it.
        this.updateNewsTicker();
        this.setTitleText(this.toolbarTitle);

        // Menu 1793 leaves the bottom highlight where it was; every other id moves it.
        if (this.currentMenuId != 1793)
        {
            this.bottomMenu.setSelectedItem(this.currentMenuId);
        }

        // getTodaysDate is a yyyyMMdd string compared as an integer with a fixed day. From that
        // day on, the instruction check runs; before it, non-guests with today's promotion flag
        // get the promotion check.
        String date = AppSettings.getInstance2(getApplicationContext()).getTodaysDate();
        if (Integer.parseInt(date) >= 20220205)
        {
            showInstructionsIfNeeded(nNetQueueType);
        } else if (!AppSettings.getInstance2(getApplicationContext()).isGuest() &&
                AppSettings.getInstance2(getApplicationContext()).getTodaysPromotion(date))
        {
            showNewYearPromotion(nNetQueueType);
        }
    }

    // True when no renew date is stored or when it differs from today's date string; the same
    // string means the renew dialog was already dealt with today.
    private boolean isNewDay(Context context)
    {
        String renewDate = AppSettings.getInstance2(context).getRenewUsSignatureDate();
        if (renewDate == null)
        {
            return true;
        }

        String nowDate = AppSettings.getInstance2(context).getTodaysDate();
        if (nowDate.equals(renewDate))
        {
            return false;
        } else
        {
            return true;
        }
    }

    // The renew-signature dialog appears only on menu 512 when all four flags agree.
    // setShowRenewUsSign(false) runs first, so the dialog is not offered again until something
    // sets that flag back.
    private void showSignatureIfNeeded(int nNetQueueType)
    {
        boolean isSigned = AppSettings.getInstance2(this).isSignatureStatus();
        boolean isPortfolioRefreshed = AppSettings.getInstance2(this).isLastSignatureStatus();
        boolean isRenewSign = AppSettings.getInstance2(this).isShowRenewUsSign();
        boolean isNewDay = isNewDay(this);

        if (nNetQueueType == 512 &&
            !isSigned && isPortfolioRefreshed && isRenewSign && isNewDay)
        {
            AppSettings.getInstance2(this).setShowRenewUsSign(false);
            SignatureManager.showRenewSignDialog(this, new SignatureCallback()
            {
                @Override
                public void onConfirm()
                {

                }

                @Override
                public void onCancel()
                {

                }
            });
        }
    }

    // Does nothing when no dialog is held. Otherwise it closes the dialog if it is showing and
    // drops the reference, so showProgress can create a fresh one.
    private void dismissProgress()
    {
        if (this.progressDialog == null)
        {
            return;
        }

        if (this.progressDialog.isShowing())
        {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    // Clears login info and auto login before leaving, closes the base-class controller if present
    // and disables the STRINGUtilityManager service. It then starts LoginActivity with the
    // USER_LOG_OUT extra and finishes this activity.
    private void logout()
    {
        AppSettings.getInstance2(this).clearLoginInfo();
        AppSettings.getInstance2(this).setAutoLogin(false);
        if (this.controller != null)
        {
            this.controller.close();
        }

        STRINGUtilityManager.disableService();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("USER_LOG_OUT", "USER_LOG_OUT");
        this.startActivity(intent);
        this.finish();
    }

    // Adds five items in this order, each holding the menu id that bottomMenuListener receives:
    // 1025, 512, 1030, 769 and 1026.
    private void initBottomMenu()
    {
        this.bottomMenu = new BottomMenu(this, R.id.ll_quotelayout,
                AppSettings.getInstance2(this).getAnalyticsId());
        bottomMenu.addItem(new QuoteItem(
                R.drawable.mbkui_icon_sidemenu_global,
                getString(R.string.mbkapp_string_view_main_bottom_menu_global),1025));
        bottomMenu.addItem(new QuoteItem(
                R.drawable.mbkui_icon_sidemenu_portfolio,
                getString(R.string.mbkapp_string_view_main_bottom_menu_portfolio),512));
        bottomMenu.addItem(new QuoteItem(
                R.drawable.icon_point,
                getString(R.string.mbkapp_string_view_main_bottom_menu_market),1030));
        bottomMenu.addItem(new QuoteItem(
                R.drawable.mbkui_icon_sidemenu_news,
                getString(R.string.mbkapp_string_view_main_bottom_menu_news),769));
        bottomMenu.addItem(new QuoteItem(
                R.drawable.mbkui_icon_sidemenu_usstock_area,
                getString(R.string.mbkapp_string_view_main_bottom_menu_us_stock),1026));
        // After the bar is added, the bottom layout, frame and quote layout are asked to lay out
        // again so their sizes account for it.
        this.bottomMenuLayout.addView(bottomMenu);
        this.bottomMenuLayout.requestLayout();
        this.frameLayout.requestLayout();
        this.quoteLayout.requestLayout();
    }

    // Refreshes the shown fragment only when it belongs to the given id. The fragment found is
    // cast to MBkUIFragment, so the page for that id must be one and must be present.
    private void refreshCurrentPage(int nNetQueueType)
    {
        if (nNetQueueType != this.currentMenuId)
        {
            return;
        }
        ((MBkUIFragment) this.getSupportFragmentManager().findFragmentByTag(this.currentFragmentTag)).refresh();
    }

    // Hides the ticker area and drops the ticker view, so updateNewsList builds a new one the next
    // time it qualifies.
    private void hideNewsTicker()
    {
        this.newsTickerLayout.setVisibility(View.GONE);
        if (this.newsTickerView != null)
        {
            this.newsTickerLayout.removeView(newsTickerView);
            this.newsTickerView = null;
        }
    }

    // Hooks this activity's callbacks into a newly created fragment, chosen by menu id. Each cast
    // requires the id to map to the fragment type named in its case; other ids need no binding.
    private void bindFragmentCallback(int nNetQueueType, Fragment fragment)
    {
        switch (nNetQueueType)
        {
            case 512:
                refreshListener = ((PortfolioQuoteFragment) fragment).getRefreshListener();
                return;
            case 769:
                menuRefreshCallback = ((NewsFragment) fragment).getMenuRefreshCallback();
                return;
            case 774:
                ((WebViewFragment) fragment).setUrlProvider(urlProvider);
                return;
            case 1031://美股新聞
                usaMenuRefreshListener = ((USANewsFragment) fragment).getRefreshListener();
                return;
            case 1793:
                ((SmartNewsFragment) fragment).setCallback(smartNewsListener);
                return;
            case 4098:
                ((SettingsFragment) fragment).setChangeListener(settingsChangeListener);
                return;
            case 5633:
                ((SystemInfoDutyFragment) fragment).setTextSource(infoLicenceProvider);
                return;
            case 5634:
                ((SystemInfoDutyFragment) fragment).setTextSource(sysLicenceProvider);
                return;
            case 5635:
                ((SystemInfoDutyFragment) fragment).setTextSource(tsecLicenceProvider);
                return;
            default:
                return;
        }
    }

    // Loads a banner with a default request when the layout contains the ad view.
    private void loadAd()
    {
        if (this.adView == null)
        {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
    }

    // Keeps the ticker only on menu 512 for a recommend user of the current portfolio code; in
    // every other case it is hidden and removed.
    private void updateNewsTicker()
    {
        if (this.currentMenuId == 512)
        {
            String portfolioCode = AppSettings.getInstance2(this).getPortfolioCode();
            if (AppSettings.getInstance2(this).isRecommendUser(portfolioCode))
            {
                return;
            }
        }
        this.hideNewsTicker();
    }

    // Closes any earlier dialog first so only one exists, and shows nothing while the activity is
    // finishing.
    private void showProgress(String message)
    {
        this.dismissProgress();
        if (!this.isFinishing())
        {
            this.progressDialog = UnShakableProgressDialog.show(this, null, "", message, false, false);
        }

    }

    // Request code 0 is handled in onActivityResult by collapsing the menu and updating ad
    // visibility.
    private void openPurchase()
    {
        Intent intent = new Intent(this, PurchaseActivity.class);
        this.startActivityForResult(intent, 0);
    }

    // Opens the purchase direction page with a purchase item that PurchaseItemFactory builds for a
    // fixed selection label.
    private void openPurchaseDirection()
    {
        Intent intent = new Intent(this, PurchaseDirectionActivity.class);
        intent.putExtra("BUNDLE_STING_PURCHASE_TITLE", PurchaseItemFactory.createPurchaseItemBySelection(this, "風向自選"));
        this.startActivity(intent);
    }

    // Only menu 512 acts here. It opens the instruction page for request code 1, whose result
    // leads to the tutorial step for 1030, or runs the smart-news tutorial directly.
    private void showInstructionsIfNeeded(int nNetQueueType)
    {
        menuEventListener.getMenuTitle(nNetQueueType);
        if (nNetQueueType == 512)
        {
            if (true == AppSettings.getInstance2(this).isShowUsStockInstruction())
            {
                Intent intent = new Intent(MainActivity.this, InstructionsActivity.class);
                startActivityForResult(intent, 1);
            } else
            {
                showSmartNewsTutorial(nNetQueueType);
            }
        }
    }

    // Opens the promotion page for request code 2, but only on menu 770 on one fixed day;
    // onActivityResult has no case for code 2.
    private void showNewYearPromotion(int menuNetQueueType)
    {
        final String date = AppSettings.getInstance2(getApplicationContext()).getTodaysDate();
        if (date != null && !date.equals("") && menuNetQueueType == 770 && date.equals("20220202"))
        {
            Intent intent = new Intent(MainActivity.this, NewYearPromotionActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    // Decodes a launch or push intent and returns true only when it switched pages through
    // changeView; on false, bindListeners opens a default page. launchExtras is replaced on each
    // call, even with null.
    private boolean handleLaunchIntent(Intent intent)
    {
        Bundle bundle = launchExtras = intent.getExtras();
        int menuId = 0;
        if (bundle == null)
        {
            return false;
        }

        // A NotifyItem extra takes precedence over the plain extras. Each notify type starts an
        // activity, routes a push or switches the page.
        NotifyItem notifyItem = (NotifyItem) intent.getSerializableExtra("NotifyItem");
        if (notifyItem != null)
        {
            Intent targetIntent = null;
            switch (notifyItem.m_nNotifyType)
            {
                case 7:
                {
                    // Type 7 opens the stock overview at entry point 7 with the alert count, and
                    // only when the alert's symbol is valid; otherwise false is returned.
                    NotifyItemAlert alert = new NotifyItemAlert(notifyItem);
                    if (!alert.bIsSymbolObjVaild())
                    {
                        return false;
                    }
                    targetIntent = new Intent(this, StockOverviewActivity.class);
                    targetIntent.putExtra("啟始進入點", 7);
                    targetIntent.putExtra("當前商品ServiceID", alert.m_SymbolObj.getServiceId());
                    targetIntent.putExtra("當前商品SymbolID", alert.m_SymbolObj.getSymbolId());
                    targetIntent.putExtra("價量警示次數", alert.m_iAlertCount);
                    break;
                }
                case 8:
                {
                    targetIntent = new Intent(this, NewAlertNewsStoryActivity.class);
                    targetIntent.putExtra("NotifyItem", notifyItem);
                    break;
                }
                case 9:
                {
                    // Type 9 normally opens the bullet story. A symbol-group command that is not a
                    // content route goes to PushManager instead, by chat id when present, and its
                    // break leaves targetIntent null so no activity starts.
                    Intent bulletIntent = new Intent(this, AlertBulletStoryActivity.class);
                    if (!TextUtils.isEmpty(notifyItem.m_strExt))
                    {
                        bulletIntent.putExtra("KEY_MessageID", notifyItem.m_strExt);
                    }
                    if (notifyItem.getCMD().equals(ImUtils.CODE_201))
                    {
                        bulletIntent.putExtra("KEY_FunctionNo", notifyItem.getFunNo());
                    } else if (notifyItem.getCMD().equals(ImUtils.SYMBOL_GROUP_KEY) && !notifyItem.getIsContentRoute())
                    {
                        // content pushes are routed directly, no story page is opened
                        if (!TextUtils.isEmpty(notifyItem.getCI()))
                        {
                            PushManager.getInstance(getApplicationContext())
                                    .sendDataWithKey(getApplicationContext(), notifyItem.getCI());
                            break;
                        }
                        PushManager.getInstance(getApplicationContext())
                                .sendData(getApplicationContext(), notifyItem.m_strExt);
                        break;
                    }
                    // With a chat id, the story opens as a personal message for that chat.
                    if (!TextUtils.isEmpty(notifyItem.getCI()))
                    {
                        bulletIntent.putExtra("KEY_ContentType", "KEY_PersonalMessage");
                        bulletIntent.putExtra("KEY_ChatID", notifyItem.getCI());
                    }
                    targetIntent = bulletIntent;
                    break;
                }
                case 10:
                {
                    // Type 10 opens the chat screen for the item's id with
                    // FLAG_ACTIVITY_CLEAR_TOP, so if that activity is already in the task, the
                    // activities above it are closed.
                    targetIntent = new Intent(this, ImMessageTalkActivity.class);
                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    targetIntent.putExtra("啟始進入點", 1);
                    targetIntent.putExtra("Target", notifyItem.getID());
                    break;
                }
                case 11:
                {
                    // Type 11 maps a function number to a menu id and returns true after
                    // changeView, even when no branch matched and menuId is still 0. Example:
                    // FUNC_F201 gives 5890 when D3K is bought; a trial user without D3K instead
                    // gets the purchase direction page and false, so on first launch the default
                    // page opens too.
                    String funNo = notifyItem.getFunNo();
                    if (funNo.equals(ImUtils.FUNC_F000))
                    {
                        menuId = 1030;
                    } else if (funNo.equals(ImUtils.FUNC_F100))
                    {
                        menuId = 1025;
                    } else if (funNo.equals(ImUtils.FUNC_F200)
                            || funNo.equals(ImUtils.FUNC_F201)
                            || funNo.equals(ImUtils.FUNC_F202))
                    {
                        if (true == AppSettings.getInstance2(this).isTrialUser()
                                && !AppSettings.getInstance2(this).isPurchased("D3K"))
                        {
                            openPurchaseDirection();
                            return false;
                        }
                        if (funNo.equals(ImUtils.FUNC_F200))
                        {
                            menuId = 5892;
                        } else if (funNo.equals(ImUtils.FUNC_F201))
                        {
                            menuId = 5890;
                        } else if (funNo.equals(ImUtils.FUNC_F202))
                        {
                            menuId = 5891;
                        }
                    } else if (funNo.equals(ImUtils.FUNC_F300))
                    {
                        menuId = 5123;
                    } else if (funNo.equals(ImUtils.FUNC_F700))
                    {
                        menuId = 773;
                    } else if (funNo.equals(ImUtils.FUNC_F800))
                    {
                        menuId = 768;
                    } else if (funNo.equals(ImUtils.FUNC_F900))
                    {
                        menuId = 8193;
                    } else if (funNo.equals(ImUtils.FUNC_F1001))
                    {
                        // The three F100x numbers all open menu 1793 and differ only in the
                        // smart-news tab stored before the switch.
                        AppSettings.getInstance2(this).setSmartNewsTab(0);
                        menuId = 1793;
                    } else if (funNo.equals(ImUtils.FUNC_F1002))
                    {
                        AppSettings.getInstance2(this).setSmartNewsTab(1);
                        menuId = 1793;
                    } else if (funNo.equals(ImUtils.FUNC_F1003))
                    {
                        AppSettings.getInstance2(this).setSmartNewsTab(2);
                        menuId = 1793;
                    }
                    changeView(menuId);
                    return true;
                }
                default:
                    break;
            }
            if (targetIntent != null)
            {
                startActivity(targetIntent);
            }
        } else if (launchExtras.getInt("serviceid") != 0 && launchExtras.getString("symbolid") != null)
        {
            // Without a NotifyItem, a non-zero serviceid together with a symbolid opens that
            // symbol at entry point 8; Bundle.getInt returns 0 for a missing key.
            Intent symbolIntent = new Intent(this, StockOverviewActivity.class);
            symbolIntent.putExtra("啟始進入點", 8);
            symbolIntent.putExtra("當前商品ServiceID", launchExtras.getInt("serviceid"));
            symbolIntent.putExtra("當前商品SymbolID", launchExtras.getString("symbolid"));
            startActivity(symbolIntent);
        } else if (launchExtras.getInt("BUNDLE_Direct") != 0)
        {
            // BUNDLE_Direct names a menu id to open. 5890 to 5892 get the same trial and D3K gate
            // as onMenuSelected, while other ids go to changeView without the signature or enable
            // checks.
            if ((launchExtras.getInt("BUNDLE_Direct") == 5892 || launchExtras.getInt("BUNDLE_Direct") == 5890
                    || launchExtras.getInt("BUNDLE_Direct") == 5891)
                    && true == AppSettings.getInstance2(this).isTrialUser()
                    && !AppSettings.getInstance2(this).isPurchased("D3K"))
            {
                openPurchaseDirection();
                return false;
            }
            changeView(launchExtras.getInt("BUNDLE_Direct"));
            return true;
        }
        return false;
    }

    // Called from onSymbolsReady with 512. When today's promotion flag is set and the day falls in
    // the code's fixed range, the login promotion opens for request code 2; when the flag is
    // clear, the smart-news tutorial runs instead.
    private void showNewYearPromotionLogin(int menuNetQueueType)
    {
        if (menuNetQueueType == 512)
        {
            String date = AppSettings.getInstance2(getApplicationContext()).getTodaysDate();
            boolean isShowPromotion = AppSettings.getInstance2(this).getTodaysPromotion(date);
            if (isShowPromotion)
            {
                int currentDate = Integer.parseInt(date);
                if (currentDate >= 20220130 && currentDate <= 20220204)
                {
                    Intent intent = new Intent(MainActivity.this, NewYearPromotionLoginActivity.class);
                    startActivityForResult(intent, 2);
                }
            } else
            {
                showSmartNewsTutorial(menuNetQueueType);
            }
        }
    }

    // Joins the product and build names with no separator and sends them as the version event
    // through the base-class controller.
    private void showVersionInfo()
    {
        String productName = getString(R.string.mbroker_app_version_name);
        String versionName = getString(R.string.mbroker_app_develop_name);
        String version = String.format("%s%s", productName, versionName);
        this.controller.sendBigDataLogin(4, 22, version);
    }

    // 512 shows the smart-news tutorial under its pop key; 6161 and 1030 switch pages.
    // changeView(1030) reaches showInstructionsIfNeeded, which acts only on 512, so the chain
    // stops there.
    private void showSmartNewsTutorial(final int nNetQueueType)
    {
        menuEventListener.getMenuTitle(nNetQueueType);
        if (nNetQueueType == 512)
        {
            showMainTutorial(true, "POP_KEY_SMART_NEWS",
                    getString(R.string.mbkapp_string_view_smart_news_pop_tutorial_url));
        } else if (nNetQueueType == 6161 || nNetQueueType == 1030)
        {
            changeView(nNetQueueType);
        }
    }

    // Sends the login event with the product name, portfolio code, broker string and version;
    // onLoginStateChanged calls it when a refresh is reported.
    private void trackBigDataLogin()
    {
        final String strFirmName = getString(R.string.mbkapp_string_big_data_product_name);
        final String strUserId = AppSettings.getInstance2(this).getPortfolioCode();
        final String strPwd = getString(R.string.mbroker_app_big_data_broker);
        final String strOs = String.format("%s%s", getString(R.string.mbroker_app_version_name),
                getString(R.string.mbroker_app_develop_name));
        BigDataTracker.getInstance(this).trackLogin(strFirmName, strUserId, strPwd, strOs);
    }

    @Override
    public double getTextSize()
    {
        // Returns the speech rate from the envelope settings, loaded anew on each call.
        return AppSettings.getInstance2(this).getEnvelopeHelper().load().getRateSpeech();
    }

    @Override
    public boolean canEditQuote(int nStyle)
    {
        return true;
    }

    @Override
    public void showNewsList(int nNetQueueType, String topTitle, int position, ArrayList<FDCDailyNewsItem> newsList)
    {
        SymbolObj CurSymbol = new SymbolObj();
        CurSymbol.setServiceId((byte) 16);
        CurSymbol.setSymbolId("");
        CurSymbol.setSymbolName("");

        // The story page starts before the emptiness check, so an empty list still opens it and
        // only the analytics are skipped. When the list is non-empty, position must be a valid
        // index in it.
        Intent intent = new Intent(this, NewNewsStoryActivity.class);
        intent.putExtra("CategoryName", topTitle);
        intent.putExtra("NewsIndex", position);
        intent.putExtra("Symbol", CurSymbol);
        intent.putExtra("VisitSource", "財訊");//訪問來源
        intent.putExtra("ToolBarTiTle", topTitle);
        NewsDataHolder.getInstance().setDailyNewsList(newsList);
        this.startActivity(intent);
        if (newsList.isEmpty())
        {
            return;
        }

        FDCDailyNewsItem data = newsList.get(position);
        String nSeqId = String.valueOf(data.nSeqId);
        String strHeadLine = data.strHeadLine;
        String strSrc = data.strSrc;
        String strSymbol = data.strSymbol;
        String strDate = data.strDate;
        long ldatetime = data.lDatetime;
        // lDatetime is in seconds, so it is scaled to milliseconds and shown as HH:mm in UTC.
        // Example: 3600 becomes 3,600,000 ms and formats as 01:00.
        Date date = new Date(ldatetime * 1000L);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String ntime_utc = formatter.format(date);
        AnalyticsTracker.trackBrowseNews(nSeqId,
                topTitle,
                strHeadLine,
                strSrc,
                strSymbol,
                "",
                strDate,
                ntime_utc,
                "財訊");
    }

    @Override
    public void requestRefresh()
    {
        // Shows the stock-management tutorial under its own pop key.
        this.showMainTutorial(true, "STOCK_MANAGEMENT_POP_KEY",
                "https://content.example/iwow/iwowtutorial/IM_tutorial.html");
    }

    @Override
    public void onDetailRequest(int nNetQueueType, byte serviceID, String symbolID, String symbolName)
    {
        this.showSymbolDetail(serviceID, symbolID, symbolName);
    }

    // Opens the stock overview on one symbol; entry point 9 adds it to the browse history.
    private void showSymbolDetail(byte serviceID, String symbolID, String symbolName)
    {
        Intent intent = new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 9);
        intent.putExtra("當前商品ServiceID", serviceID);
        intent.putExtra("當前商品SymbolID", symbolID);
        this.startActivity(intent);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_activity_main;
    }

    // Option quotes are not tracked. The path label is category name plus next id, the tab
    // position is 1-based, and quote mode maps Grid or IWOWGrid, GridDouble or IWOWGridDouble, or
    // anything else to three labels.
    @Override
    public void onCategoryChanged(boolean isSelected, int index, String categoryName, String categoryId, String nextCategoryId)
    {

        if (!categoryName.equals("選擇權報價"))
        {
            String categoryId1 = categoryName + "-" + nextCategoryId;

            String sQuoteNow;
            String mode = AppSettings.getInstance2(this).getCurrentQuoteMode().toString();
            if (mode.equals("Grid") || mode.equals("IWOWGrid"))
            {
                sQuoteNow = "條列式單欄";
            } else if (mode.equals("GridDouble") || mode.equals("IWOWGridDouble"))
            {
                sQuoteNow = "條列式雙欄";
            } else
            {
                sQuoteNow = "方塊牆";
            }
            // Only selections are tracked. Example: categoryName "A", nextCategoryId "B" and index
            // 0 send the path "A-B", the tab "B" and position "1".
            if (isSelected)
            {
                AnalyticsTracker.trackClickQuotePage(categoryId1,
                        "頁籤",
                        nextCategoryId,
                        String.valueOf((index + 1)),
                        sQuoteNow,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        false);
            }
        }
    }

    @Override
    protected void initViews()
    {
        // Finds the views, builds the drawer toggle on the base toolbar, adds the bottom menu and
        // loads the ad. appContext, the login controller and the delete presenter are also set
        // here for the logout and delete listeners.
        super.initViews();
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawerLayout_MainMenu);
        this.drawerLayout.setFocusableInTouchMode(false);

        this.mainMenuView = (MainMenuView) this.findViewById(R.id.mainMenuView);
        this.navigationView = (NavigationView) this.findViewById(R.id.navigation_view);

        this.quoteLayout = (ConstraintLayout) this.findViewById(R.id.ll_quotelayout);
        this.bottomMenuLayout = (RelativeLayout) this.findViewById(R.id.rl_bottom_menu);
        this.newsTickerLayout = (ConstraintLayout) this.findViewById(R.id.clNewsTicker);
        this.frameLayout = (FrameLayout) this.findViewById(R.id.frameLayout);
        drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout,
                toolbar, R.string.mbroker_app_name, R.string.mbroker_app_name);
        this.adView = (AdView) this.findViewById(R.id.publisherAdView);

        this.setupActionBarTitleClick();
        this.initBottomMenu();
        this.loadAd();
        appContext = getApplicationContext();

        AppSettings.getInstance2(this);
        if (AppSettings.enabledFlag)
        {
            // A billing manager is constructed only when the enabled flag is set, and no reference
            // to it is kept.
            new BillingManager(this, true, true);
        }
        this.mLinkLoginController = new MLinkLoginController(this, logoutListener);
        this.deleteAccountPresenter = new DeleteAccountPresenter(this, deleteAccountListener);
    }

    @Override
    protected void setupContent(FragmentManager fm)
    {
        this.attachView(mainMenuView);
    }

    @Override
    public void onItemsLoaded(ArrayList<SymbolRecord> records)
    {
        // Adds the loaded records to the symbol group file as foreign indices; null records are
        // ignored.
        if (records != null)
        {
            ((PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile()).addForeignIndices(records);
        }
    }

    @Override
    protected void bindListeners()
    {
        // Registers the drawer, menu, bottom-bar and ad listeners, then opens the launch target
        // or, failing that, menu 1030 when the instruction flag is set and 512 otherwise.
        this.drawerLayout.addDrawerListener(this.drawerListener);

        this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
        {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view)
            {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // menuEventListener is assigned here, before the changeView calls below, because
        // changeView reads it.
        this.menuEventListener = this.mainMenuView.attachNavigationListener(menuNavigationListener);
        this.bottomMenu.setItemSelectListener(bottomMenuListener);
        this.adView.setAdListener(adListener);

        if (!this.handleLaunchIntent(this.getIntent()))
        {
            this.changeView(true == AppSettings.getInstance2(this).isShowInstruction() ?
                    1030 :
                    512);
        }
    }

    @Override
    public ArrayList<Integer> getVisibleTabs(int menuId)
    {
        // Returns tabs 0 through 6 whatever the menu id.
        ArrayList<Integer> visibleTabs = new ArrayList<Integer>();
        visibleTabs.add(0);
        visibleTabs.add(1);
        visibleTabs.add(2);
        visibleTabs.add(3);
        visibleTabs.add(4);
        visibleTabs.add(5);
        visibleTabs.add(6);
        return visibleTabs;
    }

    @Override
    protected void setupStatusBar(ScreenAdapter adapter)
    {
        super.setupStatusBar(adapter);
        adapter.adaptSize(this.navigationView);
        // The bottom menu sits in a RelativeLayout, so its params are RelativeLayout params. It is
        // pinned to the bottom at full width before the adapter resizes the containers.
        RelativeLayout.LayoutParams bottomMenuParams = (RelativeLayout.LayoutParams) this.bottomMenu.getLayoutParams();
        bottomMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomMenuParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        adapter.adaptView(frameLayout);
        adapter.adaptView(newsTickerLayout);
        adapter.adaptView(bottomMenuLayout);
        adapter.adaptView(quoteLayout);
        adapter.adaptView(adView);
    }

    @Override
    public void onReset(int nNetQueueType)
    {
        // Resets all stored settings whatever the page id.
        AppSettings.getInstance2(this).resetSettings();
    }

    @Override
    public void onSymbolListChanged(int nNetQueueType, String groupName, int index, byte serviceId, String symbolId,
                                  ArrayList<SymbolObj> symbolList, int tabIndex)
    {
        // Saves the list as the classified group, then branches on tabIndex: 1001 only shows the
        // phone-order settings dialog, 1000 opens the chart activity on the classified group, and
        // any other value opens the stock overview on that tab.
        SymbolGroupRepository groupFile = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        groupFile.saveClassifiedSymbols(groupName, symbolList);
        Intent intent = new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 2);
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID", symbolId);
        intent.putExtra("移動到指定頁籤", tabIndex);
        if (tabIndex == 1001)
        {
            showTelOrderSettingDialog();
        } else
        {
            if (tabIndex == 1000)
            {
                // Without a classified group nothing opens. The chart starts at the symbol's
                // position in the group, found by equality with a new item; a missing symbol gives
                // -1, which falls back to 0.
                SymbolGroup group = groupFile.getClassifiedGroup();
                if (group == null)
                {
                    return;
                }
                ConfigStore.getInstance(this).setSelectedTab(0);
                SymbolGroupItem item = new SymbolGroupItem(serviceId, symbolId, getSymbolDisplayText(serviceId, symbolId));
                int groupIndex = group.uiGetSymbolGroupItems().indexOf(item);
                groupIndex = (-1 != groupIndex) ? groupIndex : 0;
                intent = new Intent(this, MBkTaActivity.class);
                intent.putExtra("SymbolGroup", group);
                intent.putExtra("SymbolGroupIdx", groupIndex);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onSymbolsSelected(int nNetQueueType, byte serviceId, String symbolId, String symbolName, String groupName,
                                  ArrayList<SymbolObj> symbolList, int tabIndex)
    {
        // Same branches as onSymbolListChanged; when the group is missing for 1000 that branch is
        // skipped and nothing opens.
        SymbolGroupRepository groupFile = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        groupFile.saveClassifiedSymbols(groupName, symbolList);
        Intent intent = new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 2);
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID", symbolId);
        intent.putExtra("移動到指定頁籤", tabIndex);
        if (tabIndex == 1001)
        {
            showTelOrderSettingDialog();
        } else if (tabIndex == 1000)
        {
            SymbolGroup group = groupFile.getClassifiedGroup();
            if (group != null)
            {
                ConfigStore.getInstance(this).setSelectedTab(0);
                SymbolGroupItem item = new SymbolGroupItem(serviceId, symbolId, getSymbolDisplayText(serviceId, symbolId));
                int groupIndex = group.uiGetSymbolGroupItems().indexOf(item);
                groupIndex = (-1 != groupIndex) ? groupIndex : 0;
                Intent taIntent = new Intent(this, MBkTaActivity.class);
                taIntent.putExtra("SymbolGroup", group);
                taIntent.putExtra("SymbolGroupIdx", groupIndex);
                startActivity(taIntent);
            }
        } else
        {
            startActivity(intent);
        }
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteModeOf(int nStyle)
    {
        return AppSettings.getInstance2(this).getCurrentQuoteMode();
    }

    @Override
    public void onRedirect()
    {
        // Switches to menu 1538 directly, without onMenuSelected's checks.
        changeView(1538);
    }

    @Override
    public void onFragmentReady()
    {
        // Tracks the first view with position 1 and the last argument true; the other quote-page
        // events pass false.
        AnalyticsTracker.trackClickQuotePage("國際金融",
                "頁籤",
                "國際指數",
                "1",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                true);
    }

    @Override
    public void onRequestCode(int netQueueCode)
    {
        if (this.menuEventListener != null)
        {
            this.menuEventListener.onRefreshRequested();
        }
    }

    @Override
    public boolean isSortableQuote(int nStyle)
    {
        return true;
    }

    @Override
    public void addSymbolToGroup(byte serviceId, String strSymbolID, String strSymbolName, int
            situationID)
    {
        // Only cancel does work. On page 512, an existing refresh listener refreshes the list, and
        // refreshCurrentPage(512) then refreshes the page only when 512 is shown.
        showAddStockDialog(serviceId, strSymbolID, strSymbolName, situationID, new AddStockDialog.ActionListener()
        {
            @Override
            public void onConfirm()
            {
            }

            @Override
            public void onCancel()
            {
                if (currentMenuId == 512 && refreshListener != null)
                {
                    refreshListener.onRefresh();
                }
                refreshCurrentPage(512);
            }
        });
    }

    @Override
    public void onBack()
    {
        // Goes back through onMenuSelected, so 1030 passes the same checks as a menu tap.
        this.menuNavigationListener.onMenuSelected(1030);
    }

    // The ticker is only added on the portfolio page, 512, for recommend users. updateNewsTicker
    // removes it on any other page. Each call here replaces the previous ticker view while the
    // page stays eligible.
    @Override
    public void updateNewsList(ArrayList<FDCNewsItem> newsList, HotNewsList hotNews)
    {
        if (this.currentMenuId == 512)
        {
            String portfolioCode = AppSettings.getInstance2(this).getPortfolioCode();
            if (AppSettings.getInstance2(this).isRecommendUser(portfolioCode))
            {
                // The area becomes visible and any old ticker is removed before the new one is
                // added at full size, so the layout holds one ticker view.
                this.newsTickerLayout.setVisibility(View.VISIBLE);
                if (this.newsTickerView != null)
                {
                    this.newsTickerLayout.removeView(this.newsTickerView);
                }
                this.newsTickerView = new NewsTickerView(this, newsTickerListener, newsList, hotNews);
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                this.newsTickerLayout.addView(this.newsTickerView, params);
            }
        }
    }

    @Override
    public void onMenuItemClicked(int pageIndex, String selectedSymbol, MenuItem menuItem)
    {
        // One menu label is replaced by another before tracking; any other label is tracked as it
        // is, with the page index sent 1-based.
        String strCategory = menuItem.toString();
        if (strCategory.equals("小花智能"))
        {
            strCategory = "商圈";
        } else
        {
            strCategory = menuItem.toString();
        }

        AnalyticsTracker.trackClickQuotePage("國際金融",
                "導覽列",
                selectedSymbol,
                String.valueOf((pageIndex + 1)),
                "",
                strCategory,
                "",
                "",
                "",
                "",
                "",
                "",
                false);
    }

    @Override
    public void onTtsStatus(final int engineCode)
    {
        String strMessage = TtsSpeaker.getEngineErrorText(engineCode);

        // An empty message means the engine code needs no notice, and no dialog is shown.
        if (strMessage.isEmpty())
        {
            return;
        }

        WarnDialog warnDialog = new WarnDialog(this, new WarnDialog.WarnDialogListener()
        {
            @Override
            public void onConfirm()
            {
                // Codes 1 and 2 offer to get the TTS package: the store URI is tried first, and
                // the web URL is used when no app can handle it.
                if (engineCode == 1 || engineCode == 2)
                {
                    final String packageName = getString(R.string.mbkui_string_google_tts_package_name);

                    try
                    {
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.mbkui_string_google_play_market_url) + packageName)));
                    } catch (ActivityNotFoundException anfe)
                    {
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.mbkui_string_google_play_http_url) + packageName)));
                    }
                }
            }

            @Override
            public void onCancel()
            {

            }
        });
        warnDialog.setContent(strMessage);
        warnDialog.setConfirmText(getString(R.string.mbkui_string_ok));
        // Only these codes get a cancel button; other codes show a notice with confirm only.
        if (engineCode == 1 || engineCode == 2)
        {
            warnDialog.setCancelText(getString(R.string.mbkui_string_cancel));
        }
        warnDialog.setHeadingText(getString(R.string.mbroker_app_name));
        warnDialog.show();
    }

    @Override
    public void onSymbolSelected(int pageIndex, SymbolObj symbolObj, ArrayList<SymbolObj> symbolObjs)
    {
        // Opens the quote pager at entry point 1 with the chosen symbol id as key and the whole
        // list.
        Intent intent = new Intent(this, FDCQuotePagerActivity.class);
        intent.putExtra("啟始進入點", 1);
        intent.putExtra("進入點關鍵字", symbolObj.getSymbolId());
        intent.putExtra("進入點清單", symbolObjs);
        intent.putExtra("標題名稱", "追蹤地區");
        this.startActivity(intent);
    }

    @Override
    protected boolean handleCustomMessage(Message msg)
    {
        return false;
    }

    @Override
    public boolean isPlaybackAllowed()
    {
        return true;
    }

    @Override
    public void onSymbolListUpdated(final String groupName, byte serviceID, final String sortColumn, final String value,
                                    final String sortOrder, String direction, final ArrayList<SymbolObj> items, final boolean isAscending)
    {
        // Opens the category quote pager with the parameters in its category extras in the order
        // given; items and isAscending are not passed.
        Intent intent = new Intent(this, QuotePagerActivity.class);
        intent.putExtra("側選欄名稱", groupName);
        intent.putExtra("類股根分類盤別", serviceID);
        intent.putExtra("類股根分類代碼", sortColumn);
        intent.putExtra("類股根分類名稱", value);
        intent.putExtra("類股分類代碼", sortOrder);
        intent.putExtra("類股分類名稱", direction);
        this.startActivity(intent);
    }

    @Override
    public void showTitle(String title)
    {
        // Keeps the title in toolbarTitle as well, so closing the drawer restores it.
        this.toolbarTitle = title;
        this.setTitleText(title);
    }

    @Override
    public void onSymbolsAdded(int nNetQueueType, String groupName, ArrayList<SymbolObj> symbolList)
    {
        // Saves the symbols as the classified group and opens the portfolio add page at entry
        // point 1; onSaveSymbols and onPortfolioAdd end here too.
        AppSettings.getInstance2(this).getSymbolGroupFile().saveClassifiedSymbols(groupName, symbolList);
        Intent intent = new Intent(this, PortfolioAddActivity.class);
        intent.putExtra("啟始進入點", 1);
        startActivity(intent);
    }

    @Override
    public void onPlaybackStarted()
    {
        // Keeps the screen on during playback; onSpeechStopped undoes it under the same
        // isPromotionShown check.
        if (!AppSettings.getInstance2(this).isPromotionShown())
        {
            AlertDialogHelper.send(this,
                    AppSettings.getInstance2(this).getAnalyticsId(),
                    getString(R.string.mbroker_app_name),
                    "愛講",
                    "財訊新聞列表");
            screenWakeLock.keepScreenOn();
        }
    }

    @Override
    public void onMoreClick(int menuId)
    {
        // 0, 1 and 2 go to 771, 769 and 772 through onMenuSelected; other values do nothing.
        if (menuId == 0)
        {
            menuNavigationListener.onMenuSelected(771);
        } else if (menuId == 1)
        {
            menuNavigationListener.onMenuSelected(769);
        } else if (menuId == 2)
        {
            menuNavigationListener.onMenuSelected(772);
        }
    }

    @Override
    public void onShake()
    {
        // Does nothing on the default page. Elsewhere it shows a notice and goes back through
        // onMenuSelected.
        if (currentMenuId != defaultQuoteMenuId)
        {
            Toast.makeText(this, "切換至「自選報價」畫面", Toast.LENGTH_SHORT).show();
            menuNavigationListener.onMenuSelected(defaultQuoteMenuId);
        }
    }

    @Override
    public void onColumnSelected(int nNetQueueType, StockItem column, int symbol, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType token)
    {
    }

    @Override
    public void onOrderSubmitted(int nNetQueueType, byte serviceID, String strSymbolID, String name, int lPrice, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, String pin)
    {
    }

    @Override
    public void onPageSelected(int index, String categoryName, String categoryId, String nextCategoryId)
    {

        // Same tracking as onCategoryChanged, but always sent, with no isSelected test.
        if (!categoryName.equals("選擇權報價"))
        {

            //路徑名稱
            String categoryId1 = categoryName + "-" + nextCategoryId;

            //頁籤名稱
            String nextCategoryId1 = nextCategoryId;

            String sQuoteNow;
            String mode = AppSettings.getInstance2(this).getCurrentQuoteMode().toString();
            if (mode.equals("Grid") || mode.equals("IWOWGrid"))
            {
                sQuoteNow = "條列式單欄";
            } else if (mode.equals("GridDouble") || mode.equals("IWOWGridDouble"))
            {
                sQuoteNow = "條列式雙欄";
            } else
            {
                sQuoteNow = "方塊牆";
            }

            AnalyticsTracker.trackClickQuotePage(categoryId1,
                    "頁籤",
                    nextCategoryId1,
                    String.valueOf((index + 1)),
                    sQuoteNow,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    false);
        }
    }

    @Override
    public void onLoginStateChanged(boolean isRefresh)
    {
        if (true == isRefresh)
        {

            // Only a refresh sends the login event.
            this.trackBigDataLogin();

        }
    }

    @Override
    public void onNumbersItemClick(NumbersNewsItem data, boolean isNumbers)
    {
        // Opens the item's URL in the web view with the banner shown, then tracks it.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("Enter_Point", "數報新聞");
        intent.putExtra("網址", data.strUrl);
        intent.putExtra("isShowAdsBanner", true);
        this.startActivity(intent);

        String tabName = "";
        if (isNumbers)
        {
            tabName = "數報";
        } else
        {
            tabName = "大盤";
        }

        // strInfo must have at least five characters for sNumber, and at least nine after the
        // marker and slashes are removed, or substring throws after the page has started. Example:
        // a 20-character info gives sNumber from characters 15 to 19.
        String sNumber = data.strInfo.substring(data.strInfo.length() - 5, data.strInfo.length());
        String strippedInfo = data.strInfo.replace("數報", "").replace("/", "");
        AnalyticsTracker.trackBrowseNumberNews(data.strSn,
                data.strTitle,
                "0011",
                data.strSymbolID.replace(".TWN", ""),
                strippedInfo.substring(1, 9),
                sNumber,
                tabName);
    }

    @Override
    public void onPageChanged(int index, String categoryName)
    {

        // The page index is sent 1-based under a fixed category.
        AnalyticsTracker.trackClickQuotePage("國際金融",
                "頁籤",
                categoryName,
                String.valueOf((index + 1)),
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                false);
    }

    @Override
    public void refreshData()
    {
        // Guests get the quick login sheet instead of a refresh; other users get nothing here.
        if(true==AppSettings.getInstance2(this).isGuest()){
            if (quickLoginDialog == null)
            {
                quickLoginDialog = new QuickLoginBottomSheetDialog(this,false,false);
            }
            quickLoginDialog.show(getSupportFragmentManager(),"Dialog");
        }
    }

    @Override
    public void loadNews(byte serviceID, ArrayList<FDCDailyNewsItem> itemList, int sn, int
            groupIndex, boolean isAdShow)
    {
        Intent intent = new Intent(this, WeeklyInvestNewsStoryActivity.class);
        intent.putExtra("BUNDLE_NEWS_SERVICE_ID", serviceID);
        intent.putExtra("BUNDLE_NEWS_BOOKMARK_ID", sn);
        intent.putExtra("BUNDLE_NEWS_POSITION", groupIndex);
        intent.putExtra("BUNDLE_BOOLEAN_IS_SHOW_AD", isAdShow);
        // The items go to the NewsCache singleton before the weekly story page starts; service id,
        // sn, groupIndex and isAdShow go in the intent.
        NewsCache.getInstance().setItems(itemList);
        this.startActivity(intent);
    }

    @Override
    public boolean isPlaying()
    {
        // True only when voice is on and the user is not a guest.
        return true == AppSettings.getInstance2(this).getEnvelopeHelper().load().isVoiceOn() &&
                !AppSettings.getInstance2(this).isGuest();
    }

    @Override
    protected void onControllerReset()
    {

    }

    @Override
    public void onNewsItemClick(byte serviceID, ArrayList<FDCDailyNewsItem> itemList, int newsId)
    {
        Intent intent = new Intent(this, NewsContentDetailActivity.class);
        intent.putExtra("BUNDLE_NEWS_CONTENT_SERVICE_ID", serviceID);
        intent.putExtra("BUNDLE_NEWS_CONTENT_POSITION", newsId);
        // Same hand-off as showNewsList with a service id: the list goes in NewsCache, and newsId
        // is sent as the position.
        NewsCache.getInstance().setItems(itemList);
        this.startActivity(intent);
    }

    @Override
    public void onGroupSymbolsUpdated(int nNetQueueType, byte serviceID, String rootCode, String rootName,
                                  String categoryCode, String categoryName, ArrayList<SymbolObj> items, boolean isAscending)
    {
        Intent intent = new Intent(this, QuotePagerActivity.class);
        // Uses currentFragmentTag, the title of the shown menu, as the pager's side label.
        intent.putExtra("側選欄名稱", currentFragmentTag);
        intent.putExtra("類股根分類盤別", serviceID);
        intent.putExtra("類股根分類代碼", rootCode);
        intent.putExtra("類股根分類名稱", rootName);
        intent.putExtra("類股分類代碼", categoryCode);
        intent.putExtra("類股分類名稱", categoryName);
        this.startActivity(intent);
    }

    @Override
    public String getAnalyticsId()
    {
        return AppSettings.getInstance2(this).getAnalyticsId();
    }

    @Override
    public boolean isFrozenQuote(int nStyle)
    {
        return true;
    }

    @Override
    public void onRefreshRequested()
    {
        AppSettings.getInstance2(this).updateCurrentTime();
    }

    @Override
    public void reloadPortfolio()
    {
        AppSettings.getInstance2(this)
                .getStockManageFile()
                .getStockList();
        // Opens the smart search page.
        Intent intent = new Intent(MainActivity.this, MainSmartSearchActivity.class);
        MainActivity.this.startActivity(intent);
    }

    @Override
    public void onDailyItemClick(int id, ArrayList<FDCDailyNewsItem> items, int newsIndex)
    {
        SymbolObj CurSymbol = new SymbolObj();
        CurSymbol.setServiceId((byte) 16);
        CurSymbol.setSymbolId("");
        CurSymbol.setSymbolName("");

        Intent intent = new Intent(this, NewNewsStoryActivity.class);
        intent.putExtra("CategoryName", "財訊新聞");
        intent.putExtra("NewsIndex", newsIndex);
        intent.putExtra("VisitSource", "大盤");//訪問來源
        intent.putExtra("Symbol", CurSymbol);
        intent.putExtra("ToolBarTiTle", "財訊新聞");
        NewsDataHolder.getInstance().setDailyNewsList(items);
        this.startActivity(intent);

        // Unlike showNewsList, there is no empty check: newsIndex must be valid in items, or get
        // throws after the page has started. The time goes through the same seconds-to-UTC HH:mm
        // conversion.
        FDCDailyNewsItem data = items.get(newsIndex);
        String nSeqId = String.valueOf(data.nSeqId);
        String strHeadLine = data.strHeadLine;
        String strSrc = data.strSrc;
        String strSymbol = data.strSymbol;
        String strDate = data.strDate;
        long ldatetime = data.lDatetime;
        Date date = new Date(ldatetime * 1000L);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String ntime_utc = formatter.format(date);
        AnalyticsTracker.trackBrowseNews(nSeqId,
                "財訊新聞",
                strHeadLine,
                strSrc,
                strSymbol,
                "",
                strDate,
                ntime_utc,
                "大盤");
    }

    @Override
    public void onChartRequested(int menuId, byte serviceId, String symbolId, String symbolName, String classRoot, String classCode)
    {
        // Builds a one-symbol AfterMarket group and opens the chart on it with the two indicator
        // layout ids.
        ArrayList<SymbolObj> symbolObjs = new ArrayList<>();
        symbolObjs.add(new SymbolObj(symbolId, symbolName, serviceId));
        SymbolGroupRepository groupFile = (PortfolioSymbolGroup) AppSettings.getInstance2(MainActivity.this).getSymbolGroupFile();
        groupFile.saveClassifiedSymbols("AfterMarket", symbolObjs);
        SymbolGroup group = groupFile.getClassifiedGroup();
        if (group == null)
        {
            return;
        }
        ConfigStore.getInstance(MainActivity.this)
                .setSelectedTab(0);
        SymbolGroupItem symbolGroupItem = new SymbolGroupItem(serviceId, symbolId, symbolName);

        ArrayList<SymbolGroupItem> afterMarketSelectionList = new ArrayList<>();
        afterMarketSelectionList.add(symbolGroupItem);
        // The group's items are replaced by a list holding only this item, so indexOf gives 0, and
        // the -1 fallback also gives 0.
        group.uiSetSymbolGroupItems(afterMarketSelectionList);
        int groupIndex = group.uiGetSymbolGroupItems().indexOf(symbolGroupItem);
        groupIndex = (-1 != groupIndex) ? groupIndex : 0;
        Intent intent = new Intent(MainActivity.this, MBkTaActivity.class);
        intent.putExtra("SymbolGroup", group);
        intent.putExtra("SymbolGroupIdx", groupIndex);
        intent.putExtra("FirstIdctLayoutId", classRoot);
        intent.putExtra("SecondIdctLayoutId", classCode);
        MainActivity.this.startActivity(intent);
    }

    @Override
    public void onTabRequested(int position)
    {
    }

    @Override
    public void onMorePageSelected(int id)
    {
        // 0 picks 1031; any other id picks 1032.
        if (id == 0)
        {
            menuNavigationListener.onMenuSelected(1031);
        } else
        {
            menuNavigationListener.onMenuSelected(1032);
        }
    }

    @Override
    public int getDefaultPage()
    {
        // Always page 3.
        return 3;
    }

    @Override
    public void addStockManageData(AddStockManageData data)
    {

        AppSettings.getInstance2(this).getStockManageFile().
                getStockList();

        // Opens the stock manage detail page for request code 3, which onActivityResult does not
        // handle.
        Intent intent = new Intent(this, StockManageDetailActivity.class);
        intent.putExtra("BUNDLE_EXTRAS_STOCK_MANAGEMENT", data);
        this.startActivityForResult(intent, 3);
    }

    @Override
    public void onSymbolChosen(byte serviceId, String symbolId, String symbolName, String
            groupName,
                               ArrayList<SymbolObj> symbolList)
    {

        ((PortfolioSymbolGroup) AppSettings.getInstance2(MainActivity.this).getSymbolGroupFile())
                .saveClassifiedSymbols(groupName, symbolList);

        Intent intent;
        // The list is saved as the classified group first, then the overview opens at entry point
        // 2.
        intent = new Intent(MainActivity.this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 2);
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID", symbolId);
        MainActivity.this.startActivity(intent);
    }

    public void updateAdVisibility()
    {
        View adContainer = this.findViewById(R.id.publisherAdView);
        // Lets AdHelper show or hide the banner; onActivityResult calls this after the purchase
        // page returns.
        AdHelper.updateAdViewVisibility(this.getApplicationContext(), adContainer);
    }

    @Override
    public void onSpeechStopped()
    {
        if (!AppSettings.getInstance2(this).isPromotionShown())
        {
            screenWakeLock.allowScreenOff();
        }
    }

    @Override
    public void onSymbolListSorted(final String groupName, byte serviceID, final String sortColumn, final String value,
                                   final String sortOrder, final String direction, final ArrayList<SymbolObj> items)
    {
        Intent intent;
        // A sort order that starts with 6D opens the option activity with the service, code and
        // name; anything else opens the quote pager. sortOrder needs at least two characters.
        if (sortOrder.substring(0, 2).equals("6D"))
        {
            intent = new Intent(this, OptionActivity.class);
            intent.putExtra("類股分類盤別", serviceID);
            intent.putExtra("類股分類代碼", sortOrder);
            intent.putExtra("類股分類名稱", direction);
        } else
        {
            intent = new Intent(this, QuotePagerActivity.class);
            intent.putExtra("側選欄名稱", groupName);
            intent.putExtra("類股根分類盤別", serviceID);
            intent.putExtra("類股根分類代碼", sortColumn);
            intent.putExtra("類股根分類名稱", value);
            intent.putExtra("類股分類代碼", sortOrder);
            intent.putExtra("類股分類名稱", direction);
        }
        this.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0, the purchase page, collapses the menu and updates the ad; 1, the instruction
        // page, continues to the tutorial step for 1030; 9355 refreshes the portfolio pages when
        // they are shown. Codes 2 and 3 have no case.
        switch (requestCode)
        {
            case 0:
                menuEventListener.onCollapseRequested();
                updateAdVisibility();
                break;
            case 1:
                showSmartNewsTutorial(1030);
                break;
            case 9355://refresh our quotes
                if (currentFragmentTag == menuEventListener.getMenuTitle(512))
                {
                    PortfolioQuoteFragment fragment = (PortfolioQuoteFragment) getSupportFragmentManager()
                            .findFragmentByTag(this.currentFragmentTag);
                    if (fragment != null)
                    {
                        fragment.refreshAllPages();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The toggle must be told about configuration changes so its icon keeps matching the
        // drawer.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        DebugLog.verbose("MainActivity", "[MainActivity] onNewIntent");
        super.onNewIntent(intent);
        // The shake flag Y switches to the default page first. Then the intent is decoded like a
        // launch; the return value is ignored here, so no default page follows.
        String result = intent.getStringExtra("MShakeWork");
        if (result != null)
        {
            if (result.equals("Y"))
            {
                onShake();
            }
        }

        this.handleLaunchIntent(intent);
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        // The drawer toggle gets the item first. Otherwise item id 0 reads the stock list and the
        // base class handles the item. The item is tracked either way.
        if (this.drawerToggle.onOptionsItemSelected(item))
        {
            result = true;
        } else
        {
            if (item.getItemId() == 0)
            {
                AppSettings.getInstance2(this).getStockManageFile().
                        getStockList();
            }

            result = super.onOptionsItemSelected(item);
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer state restored during creation.
        this.drawerToggle.syncState();
    }

    // After resume, the menu collapses when either purchase exists and the portfolio is not
    // hidden. For logged-in users whose profile the menu has not shown yet, onLoggedOut refreshes its header.
    @Override
    protected void onResume()
    {
        super.onResume();
        DebugLog.info("RDLog", "AA onResume");

        if (menuEventListener != null)
        {
            // && binds tighter than ||, so this reads (D3K and not hidden) or (the other purchase
            // and not hidden).
            if (AppSettings.getInstance2(this).isPurchased("D3K") && !menuEventListener.isPortfolioHidden() ||
                    AppSettings.getInstance2(this).isPurchased("算你好運") && !menuEventListener.isPortfolioHidden())
            {
                menuEventListener.onCollapseRequested();
            }

            if (!AppSettings.getInstance2(this).isGuest() && !MainMenuView.bIsProfileUpdated)
            {
                menuEventListener.onLoggedOut();
            }
        }
    }

    @Override
    public void onTabSelected(int index)
    {
        // Maps tab indexes to menu ids through onMenuSelected; indexes that are already menu ids
        // pass through unchanged. 4113 selects 4113 and then 8193, so when both switch pages, 8193
        // is the one left shown.
        switch (index)
        {
            case 518:
            case 789:
            case 1027:
            case 1028:
            case 8194:
            case 8195:
                menuNavigationListener.onMenuSelected(index);
                break;
            case 4113:
                menuNavigationListener.onMenuSelected(4113);
                menuNavigationListener.onMenuSelected(8193);
                break;
            case 1:
                menuNavigationListener.onMenuSelected(768);
                break;
            case 2:
                menuNavigationListener.onMenuSelected(515);
                break;
            case 3:
                menuNavigationListener.onMenuSelected(5890);
                break;
            case 4:
                menuNavigationListener.onMenuSelected(8193);
                break;
            case 5:
                menuNavigationListener.onMenuSelected(1540);
                break;
            case 6:
                menuNavigationListener.onMenuSelected(514);
                break;
            case 7:
                menuNavigationListener.onMenuSelected(4610);
                break;
            case 8:
                menuNavigationListener.onMenuSelected(770);
                break;
            case 9:
                menuNavigationListener.onMenuSelected(1538);
                break;
            case 10:
                menuNavigationListener.onMenuSelected(1537);
                break;
            case 11:
                menuNavigationListener.onMenuSelected(518);
                break;
            case 12:
                menuNavigationListener.onMenuSelected(516);
                break;
            case 13:
                menuNavigationListener.onMenuSelected(1106);
                break;
            case 14:
                menuNavigationListener.onMenuSelected(517);
                break;
            case 15:
                menuNavigationListener.onMenuSelected(1283);
                break;
            default:
                break;
        }
    }

    @Override
    public int getQuoteCountOf()
    {
        // Reports 0; getHostMode returns the same value.
        return 0;
    }

    @Override
    public void onDeveloperModeUnlocked()
    {
        // Turns on developer mode, then collapses the menu.
        AppSettings.getInstance2(this).setDeveloperMode(true);
        this.menuEventListener.onCollapseRequested();
    }

    @Override
    public void showNewsList(byte serviceID, ArrayList<FDCDailyNewsItem> newsList, int position)
    {
        // Hands the list to NewsCache and opens the content page at the given position.
        Intent intent = new Intent(this, NewsContentDetailActivity.class);
        intent.putExtra("BUNDLE_NEWS_CONTENT_SERVICE_ID", serviceID);
        intent.putExtra("BUNDLE_NEWS_CONTENT_POSITION", position);
        NewsCache.getInstance().setItems(newsList);
        this.startActivity(intent);
    }

    @Override
    public void onRedirectClicked()
    {
        // Switches to menu 1540 directly, without onMenuSelected's checks.
        this.changeView(1540);
    }

    @Override
    public boolean isLoading()
    {
        // Returns false only for the Trial login type. The stored type must not be null, since
        // toString is called on it directly.
        String type = AppSettings.getInstance2(this).getLoginType().toString();
        switch (type)
        {
            case "Trial":
                return false;
            default:
                return true;
        }
    }

    @Override
    public void onSymbolsSelected(List<SymbolObj> symbolObjs, int index)
    {
        // The list is copied into an ArrayList so it can go in the intent; index must be valid in
        // it.
        ArrayList<SymbolObj> mBrokerSymbols = new ArrayList<>(symbolObjs);
        Intent intent = new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 17);
        intent.putExtra("當前商品ServiceID", symbolObjs.get(index).getServiceId());
        intent.putExtra("當前商品SymbolID", symbolObjs.get(index).getSymbolId());
        intent.putExtra("BUNDLE_Current_Position", index);
        intent.putExtra("BUNDLE_Current_List", mBrokerSymbols);
        startActivity(intent);
    }

    @Override
    protected void onSearchResultClicked(byte serviceId, String strSymbolId, String strSymbolName)
    {
        // Shows the add-stock dialog for a search hit. On cancel on page 512, a missing refresh
        // listener is fetched from the shown portfolio fragment and then used, so that fragment
        // must be present.
        new AddStockDialog(this, serviceId, strSymbolId, strSymbolName,
                new AddStockDialog.ActionListener()
                {
                    @Override
                    public void onConfirm()
                    {
                    }

                    @Override
                    public void onCancel()
                    {
                        if (currentMenuId == 512)
                        {
                            if (refreshListener == null)
                            {
                                PortfolioQuoteFragment fragment = (PortfolioQuoteFragment) getSupportFragmentManager().
                                        findFragmentByTag(currentFragmentTag);
                                refreshListener = fragment.getRefreshListener();
                            }
                            refreshListener.onRefresh();
                            //更新畫面
                            refreshCurrentPage(512);
                        }
                    }
                }).show();
    }

    @Override
    public void onHotItemClick(int menuId, ArrayList<FDCNewsItem> newsList, boolean isHotNews)
    {
        SymbolObj CurSymbol = new SymbolObj();
        CurSymbol.setServiceId((byte) 16);
        CurSymbol.setSymbolId("");
        CurSymbol.setSymbolName("");

        Intent intent = new Intent(this, NewNewsStoryActivity.class);
        // menuId is used as the index into newsList for both the story page and the analytics; the
        // visit source depends on isHotNews.
        intent.putExtra("NewsIndex", menuId);
        intent.putExtra("NewsList", newsList);
        intent.putExtra("Symbol", CurSymbol);
        if (isHotNews)
        {
            intent.putExtra("VisitSource", "人氣新聞");//訪問來源
        } else
        {
            intent.putExtra("VisitSource", "大盤人氣");//訪問來源
        }
        intent.putExtra("ToolBarTiTle", "人氣新聞");
        startActivity(intent);

        String newsKind = isHotNews ? "人氣" : "大盤";
        String ymd = newsList.get(menuId).ymd;
        String strTime = newsList.get(menuId).strTime;
        AnalyticsTracker.trackBrowsePopularityNews(newsList.get(menuId).sn,
                newsList.get(menuId).title,
                "001",
                newsList.get(menuId).strStockCode,
                ymd,
                strTime,
                newsKind);
    }

    @Override
    protected void onSearchResultSelected(byte serviceId, String strSymbolId, String symbolName)
    {
        // Refreshes the portfolio pages when they are shown, then opens the overview at entry
        // point 3.
        if (currentFragmentTag == menuEventListener.getMenuTitle(512))
        {
            PortfolioQuoteFragment fragment = (PortfolioQuoteFragment) getSupportFragmentManager()
                    .findFragmentByTag(this.currentFragmentTag);
            if (fragment != null)
            {
                fragment.refreshAllPages();
            }
        }

        Intent intent = new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 3);
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID", strSymbolId);
        this.startActivity(intent);
    }

    @Override
    public String getVersionLabel(int nNetQueueType)
    {
        return AppSettings.getInstance2(this).getFullVersion();
    }

    @Override
    public void onSpeechStarted()
    {

    }

    @Override
    protected void onAppClosing()
    {

    }

    @Override
    public void onOpenWowCenter()
    {
        Intent intent = new Intent(this, IWowCenterActivity.class);
        startActivity(intent);
    }

    @Override
    public void showSpeechDialog()
    {
        // Guests get the quick login sheet and others the speech settings dialog; each is created
        // once and reused.
        if(true==AppSettings.getInstance2(this).isGuest()){
            if (quickLoginDialog == null)
            {
                quickLoginDialog = new QuickLoginBottomSheetDialog(this,false,false);
            }
            quickLoginDialog.show(getSupportFragmentManager(),"Dialog");
        }else{
            if (speechSettingDialog == null)
            {
                speechSettingDialog = new RequestSpeechSettingDialog(this, speechSettingCallback);
            }
            speechSettingDialog.show();
        }

    }

    // Runs when the quote connection is ready. The version login event is sent once per activity instance,
    // guarded by versionInfoPending. The login promotion is checked at most once, guarded by
    // promotionChecked. Both only run for non-guest users.
    @Override
    protected void onSymbolsReady()
    {
        // The news pages' refresh hooks run only when set, which happens once changeView has
        // created those pages.
        if (menuRefreshCallback != null)
        {
            menuRefreshCallback.onRefresh();
        }

        if(usaMenuRefreshListener != null)
            usaMenuRefreshListener.refreshMenu();

        if (true == versionInfoPending)
        {
            // Cleared before the event is sent, so later calls skip it.
            versionInfoPending = false;

            showVersionInfo();
        }

        if (!AppSettings.getInstance2(getApplicationContext()).isGuest())
        {
            final String date = AppSettings.getInstance2(getApplicationContext()).getTodaysDate();
            boolean statusChange = AppSettings.getInstance2(getApplicationContext()).getTodaysPromotionLogin(date);

            if (statusChange)
            {
                Integer.parseInt(date);
                if (!promotionChecked)
                {
                    showNewYearPromotionLogin(512);
                    promotionChecked = true;
                }
            }
            // Runs for every non-guest call with the current page, whether or not the promotion
            // check ran.
            showSignatureIfNeeded(currentMenuId);
        }
    }

    @Override
    public QuoteColumns getColumnSettingsOf(int menuId)
    {
        switch (menuId)
        {
            case 1537:
            case 1538:
            case 1540:
                // 1537, 1538 and 1540 get the compact layout, 1027 and 1028 the simple one, 1282
                // and 1283 the detailed one, 514 the standard compact one, and any other id the
                // standard one; queryHostData returns the same.
                return QuoteColumnConfig.getInstance(this).getLayoutCompact();
            case 1027:
            case 1028:
                return QuoteColumnConfig.getInstance(this).getLayoutSimple();
            case 1282:
            case 1283:
                return QuoteColumnConfig.getInstance(this).getLayoutDetailed();
            case 514:
                return QuoteColumnConfig.getInstance(this).getLayoutStandardCompact();
            default:
                return QuoteColumnConfig.getInstance(this).getLayoutStandard();
        }
    }

    @Override
    public ArrayList<CategoryItem> getQuoteListOf(final int nNetQueueType, byte serviceID, String symbSortCode, int sortField2)
    {
        // The list comes from MenuListBuilder, built from the service id, sort code and second
        // sort field.
        return MenuListBuilder.getInstance().buildMenuItems(serviceID, symbSortCode, sortField2);
    }

    @Override
    public void onSymbolListUpdated(int nNetQueueType, byte serviceId, String rootCode, String rootName,
                                   String categoryCode, String categoryName, ArrayList<SymbolObj> items)
    {
        DebugLog.debug("RDLOG", "symbolListAtLastLevel");
        Intent intent;
        // A category code that starts with 6D opens the option page with only the service and the
        // category code and name. Otherwise the quote pager also gets the shown menu title and the
        // root. categoryCode needs at least two characters.
        if (categoryCode.substring(0, 2).equals("6D"))
        {
            intent = new Intent(this, OptionActivity.class);
            intent.putExtra("類股分類盤別", serviceId);
        } else
        {
            intent = new Intent(this, QuotePagerActivity.class);
            intent.putExtra("側選欄名稱", currentFragmentTag);
            intent.putExtra("類股根分類盤別", serviceId);
            intent.putExtra("類股根分類代碼", rootCode);
            intent.putExtra("類股根分類名稱", rootName);
        }
        intent.putExtra("類股分類代碼", categoryCode);
        intent.putExtra("類股分類名稱", categoryName);
        this.startActivity(intent);
    }

    // Runs on pause. References are cleared so the next request builds new dialogs.
    @Override
    protected void onPostCreate()
    {
        if (quickLoginDialog != null)
        {
            quickLoginDialog.dismiss();
            quickLoginDialog = null;
        }
        if (speechSettingDialog != null)
        {
            speechSettingDialog.dismiss();
            speechSettingDialog = null;
        }
    }

    public void setupActionBarTitleClick()
    {
        // For releases that pass this check, the platform's action bar title is looked up by
        // resource name, and if found, a tap on it opens or closes the start drawer.
        if (Build.VERSION.RELEASE.compareTo("4.2") > 0)
            return;
        final View decor = getWindow().getDecorView();
        final int titleId = getResources().getIdentifier("action_bar_title", "id", "android"); // for ActionBar
        final View titleView = decor.findViewById(titleId);
        if (titleView != null)
        {

            titleView.setOnClickListener(new View.OnClickListener()
            {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v)
                {
                    if (v.getId() == titleId && MainActivity.this.drawerLayout != null)
                    {
                        if (MainActivity.this.drawerLayout.isDrawerOpen(Gravity.START))
                        {
                            MainActivity.this.drawerLayout.closeDrawers();
                        } else
                        {
                            MainActivity.this.drawerLayout.openDrawer(Gravity.START);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode()
    {
        // The global quote page reads its own mode setting, separate from the one getQuoteModeOf
        // returns.
        return AppSettings.getInstance2(this).getGlobalQuoteMode();
    }

    @Override
    public void onEvent(int nNetQueueType, byte serviceId, String symbolId, int index)
    {
        // Opens the overview at entry point 10.
        Intent intent = new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 10);
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID", symbolId);
        this.startActivity(intent);
    }

    @Override
    public void onMoreClicked(int index)
    {
        // All four targets are login-required ids, so onMenuSelected applies the signature check
        // to them; other indexes do nothing.
        if (index == 0)
        {
            menuNavigationListener.onMenuSelected(1033);
        } else if (index == 1)
        {
            menuNavigationListener.onMenuSelected(1040);
        } else if (index == 2)
        {
            menuNavigationListener.onMenuSelected(1041);
        } else if (index == 3)
        {
            menuNavigationListener.onMenuSelected(1042);
        }
    }

    // The pager-category fragments, the global quote page, the rank page and the prize page ask
    // the host the same things as the category quote fragments, under their own names.
    @Override
    public int getHostMode()
    {
        return getQuoteCountOf();
    }

    @Override
    public QuoteColumns queryHostData(int menuViewFlag)
    {
        return getColumnSettingsOf(menuViewFlag);
    }

    @Override
    public boolean isFirstEnabled(int menuViewFlag)
    {
        return canEditQuote(menuViewFlag);
    }

    @Override
    public boolean isSecondEnabled(int menuViewFlag)
    {
        return isFrozenQuote(menuViewFlag);
    }

    @Override
    public boolean isThirdEnabled(int menuViewFlag)
    {
        return isSortableQuote(menuViewFlag);
    }

    @Override
    public ArrayList<CategoryItem> queryQuoteItems(int menuViewFlag, byte groupCode, String symbol, int limit)
    {
        return getQuoteListOf(menuViewFlag, groupCode, symbol, limit);
    }

    @Override
    public void notifyItemUpdate(int menuViewFlag, byte categoryCode, String symbol, String name)
    {
        // Opens the symbol detail the same way as onDetailRequest.
        onDetailRequest(menuViewFlag, categoryCode, symbol, name);
    }

    @Override
    public void onOrderRequest(int menuViewFlag, StockItem item, int orderType, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType orderKind)
    {
        onColumnSelected(menuViewFlag, item, orderType, orderKind);
    }

    @Override
    public void onSaveSymbols(int menuId, String groupName, ArrayList<SymbolObj> symbols)
    {
        onSymbolsAdded(menuId, groupName, symbols);
    }

    @Override
    public void onPortfolioAdd(int menuId, String groupName, ArrayList<SymbolObj> symbols)
    {
        onSymbolsAdded(menuId, groupName, symbols);
    }

    @Override
    public void onSymbolsChanged(int pageId, byte serviceId, String rootCode, String rootName, String groupName, ArrayList<SymbolObj> symbols, int index)
    {
        // rootCode and rootName land in the symbolId and symbolName slots of onSymbolsSelected.
        onSymbolsSelected(pageId, serviceId, rootCode, rootName, groupName, symbols, index);
    }

    @Override
    public void onQuoteRequested(int menuId, byte serviceId, String rootCode, String rootName, String groupName, ArrayList<SymbolObj> symbols, int index)
    {
        onSymbolsSelected(menuId, serviceId, rootCode, rootName, groupName, symbols, index);
    }

    @Override
    public void onCategoryPageChanged(int pageId, byte serviceId, String rootCode, String name)
    {
        onDetailRequest(pageId, serviceId, rootCode, name);
    }

    // The menu view hears of no quote events itself; the login reply is handed on to it here.
    @Override
    public void onLoginAuthInfo(request.LoginAuthInfo loginAuthInfo)
    {
        if (mainMenuView != null) mainMenuView.onAuthInfoChanged(loginAuthInfo);
    }

    // A settings change that alters the menu (the subscription switch): the menu entries are rebuilt.
    public void refreshMain()
    {
        // The menu listener rebuilds its entries for the new session state.
        menuEventListener.onSessionChanged();
    }
}
