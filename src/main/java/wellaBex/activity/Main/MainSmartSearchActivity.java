/*
 * Hooks a smart-search screen into the app: it supplies a cached hot-symbol list, keyword history
 * from the portfolio symbol group, a bottom banner ad and toolbar styling. The symbol list arrives
 * through showNewsCategory, is stored in a field, and is handed back by getSymbols; refresh
 * requests call account.openRanking only while that list is empty. Each symbol action (default
 * click, item select, add, search submit) first passes isSigned before opening a dialog or
 * launching the stock overview. Result-list clicks translate the list id and position into a
 * BUNDLE_Direct code for MainActivity.
 */
package wellaBex.activity.Main;

import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.ui.dialog.AddStockDialog;
import wellaBex.ui.dialog.stockmanage.AddStockSelfAndManageDialog;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import app.AnalyticsTracker;
import app.AppSettings;
import app.PortfolioSymbolGroup;
import app.dataset.SymbolList;
import signature.SignatureListener;
import app.signature.SignatureManager;
import search.SearchStyle;
import app.support.AdHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import popup.WebPopupDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.smartSearch.BaseSmartSearchActivity;
import melreRen.ui.component.smartSearch.result.SmartSearchResultListView;

public class MainSmartSearchActivity extends BaseSmartSearchActivity {
    private WebPopupDialog tutorialDialog;
    /**
     * Stays null until showNewsCategory receives a non-empty list, so getSymbols can return null.
     */
    private ArrayList<SymbolObj> symbols = null;

    /**
     * Once a non-empty list has been stored, later refresh requests do nothing here.
     */
    private void checkAndShowProgress() {
        if (symbols == null || symbols.isEmpty()) {
            account.openRanking();
        }
    }

    /**
     * Only the two checked service ids ever reach the settings lookups or the dialog; every other
     * symbol passes at once.
     */
    private boolean isSigned(SymbolObj oSymbolObj) {
        // 只有這兩種商品需要簽署檢查
        if (oSymbolObj.m_byServiceID == 21
                || oSymbolObj.m_byServiceID == 31) {
            // The day string uses a fixed UTC+8 zone, so it does not depend on the device's zone,
            // and its eight digits can be read as an integer for comparison.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            String todayStr = df.format(new Date());
            boolean isSigned = AppSettings.getInstance2(this.getApplicationContext()).isSignatureStatus();
            boolean isSingedTody = AppSettings.getInstance2(this.getApplicationContext()).isSawSignatureDialog(todayStr);
            // The comparison is strict, so on the day equal to the stored minimum-version date the
            // version still counts as not valid.
            boolean isVerValid = Integer.parseInt(todayStr) > AppSettings.getInstance2(this.getApplicationContext()).getMinVersionDate();
            boolean isAgreeStoredValue = AppSettings.getInstance2(this.getApplicationContext()).isAgreed();
            // Example: not signed, dialog seen today and today not past the minimum date gives
            // false || (true && true), so the user passes without a dialog.
            if (isSigned || (isSingedTody && !isVerValid)) {
                return true;
            } else {
                // A one-element array lets the anonymous listener write a result that this method
                // can read, since captured locals must be effectively final.
                final boolean[] isAgree = new boolean[1];
                SignatureManager.showSignDialog(this, isVerValid, isAgreeStoredValue, new SignatureListener() {
                    @Override
                    public void onSignatureDone() {
                        isAgree[0] = true;
                    }

                    @Override
                    public void onSignatureCancelled() {
                        isAgree[0] = false;
                    }
                });

                // Returns the element as it stands when showSignDialog returns: true only if
                // onSignatureDone has run by then, otherwise the initial false, and the caller
                // drops the action.
                return isAgree[0];
            }
        } else {
            return true;
        }
    }

    /**
     * Any earlier tutorial dialog is dismissed and replaced, so the field tracks at most one. With
     * isShowOnce, display is tied to tutorialKey through showOnce; otherwise it waits for the
     * keyboard to hide.
     */
    protected void showTutorial(boolean isShowOnce, String tutorialKey, String url) {
        if (tutorialDialog != null) {
            tutorialDialog.dismiss();
            tutorialDialog = null;
        }

        tutorialDialog = new WebPopupDialog(this, R.id.llRoot, url);
        tutorialDialog.getWindow().setWindowAnimations(R.style.style_tutorial_popup_anim);
        tutorialDialog.setAutoDismissDelay(60);

        if (isShowOnce) {
            tutorialDialog.showOnce(this, tutorialKey);
        } else {
            tutorialDialog.showAfterKeyboardHidden(this);
        }
    }

    @Override
    protected void onKeywordUpdated(String s) {
        // A null keyword is ignored. Other keywords are stored in the portfolio symbol group,
        // which getSearchHistory reads back.
        if (s == null) {
            return;
        }
        // The cast requires the settings' symbol group file to be a PortfolioSymbolGroup. Any
        // other type throws ClassCastException.
        PortfolioSymbolGroup symbolGroup = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        symbolGroup.addSearchKeyword(s);
    }

    @Override
    protected void initBottomContainer(FrameLayout parent) {
        AdView adView = new AdView(this);
        adView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // A width of -1 is the ads library's full-width value, with a height of 50 dp.
        adView.setAdSize(new com.google.android.gms.ads.AdSize(
                -1,
                50
        ));
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id_smart_search));

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Visibility is adjusted after the load request and before the view joins the parent
        // container.
        AdHelper.updateAdViewVisibility(getApplicationContext(), adView);
        parent.addView(adView);
    }

    @Override
    protected void initHeaderContainer(FrameLayout parent) {
    }

    @Override
    public void onSearchCancelled() {
        super.onSearchCancelled();
    }

    @Override
    protected void initToolbar(Toolbar mToolbar) {
        Window window = this.getWindow();
        // These flags together let the window draw beneath a transparent status bar while the
        // navigation bar and background take the primary dark colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(this.getResources().getColor(R.color.mbkui_colorPrimaryDark));
        window.setBackgroundDrawableResource(R.color.mbkui_colorPrimaryDark);

        if (mToolbar != null) {
            mToolbar.setBackgroundResource(R.drawable.mbkapp_bg_navigationbar);
            // Because content now extends under the status bar, the toolbar grows by that bar's
            // height. This edits the existing layout params in place, so each call adds the height
            // again.
            int statusBarHeight = getStatusBarHeight();
            mToolbar.getLayoutParams().height += statusBarHeight;
        }
    }

    @Override
    public void showNewsCategory(SymbolList symbolList) {
        // A null list, or one with no symbols, keeps the previous symbols and shows no tutorial.
        if (null == symbolList) {
            return;
        }

        if (symbolList.symbols != null && !symbolList.symbols.isEmpty()) {
            this.symbols = symbolList.symbols;
            // The page is refreshed with the new symbols before the one-time tutorial keyed
            // "SmartSearch" is offered.
            refreshCurrentPage();
            showTutorial(true, "SmartSearch", "https://content.example/iwow/iwowtutorial/TA_surch_tutorial.html");
        }
    }

    @Override
    protected ArrayList<String> getSearchHistory() {
        PortfolioSymbolGroup symbolGroup = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        return symbolGroup.getSearchKeywordIds();
    }

    @Override
    protected SearchStyle loadStyle() {
        return null;
    }

    @Override
    protected ArrayList<SymbolObj> getSymbols() {
        return symbols;
    }

    @Override
    protected String getRecommendedTitle() {
        return "挖友熱搜股";
    }

    @Override
    protected void onSymbolsReady() {
    }

    @Override
    public void onDefaultActionClick(SymbolObj symbol) {
        if (symbol == null) {
            return;
        }
        if (!isSigned(symbol)) {
            return;
        }
        // Uses the result list's primaryMode, where onSymbolItemSelected passes the caller's
        // addition value instead.
        new AddStockSelfAndManageDialog(
                symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName(), SmartSearchResultListView.primaryMode,
                new AddStockSelfAndManageDialog.DialogCallback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }).showDialog(getSupportFragmentManager());
    }

    @Override
    public void onSymbolItemSelected(SymbolObj symbol, int addition) {
        if (symbol == null) {
            return;
        }
        if (!isSigned(symbol)) {
            return;
        }
        new AddStockSelfAndManageDialog(
                symbol.getServiceId(),
                symbol.getSymbolId(),
                symbol.getSymbolName(),
                addition,
                new AddStockSelfAndManageDialog.DialogCallback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }
        ).showDialog(getSupportFragmentManager());
    }

    @Override
    public void onSymbolAddSelected(SymbolObj symbol) {
        if (symbol == null) {
            return;
        }
        if (!isSigned(symbol)) {
            return;
        }
        new AddStockDialog(this, symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName(),
                new AddStockDialog.ActionListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    @Override
    protected void onRefreshRequested() {
        // Delegates to checkAndShowProgress, so a refresh only requests ranking data while no
        // symbols are cached.
        checkAndShowProgress();
    }

    @Override
    protected void onResultItemSelected(int listViewId, int position) {
        // The intent is created before the switch, so unlisted list ids still open MainActivity
        // without a BUNDLE_Direct extra. Case 48 likewise adds no extra for positions other than 0
        // and 1.
        Intent intent = new Intent(this, MainActivity.class);
        switch (listViewId) {
            case 64:
            case 65:
            case 66:
                intent.putExtra("BUNDLE_Direct", 1283);

                break;
            case 50:
                intent.putExtra("BUNDLE_Direct", 1540);
                break;
            case 48:
                if (position == 0) {
                    intent.putExtra("BUNDLE_Direct", 1537);
                } else if (position == 1) {
                    intent.putExtra("BUNDLE_Direct", 1540);
                }
                break;
            case 49:
                intent.putExtra("BUNDLE_Direct", 1537);
                break;

            case 16:
            case 80:
                // Ids 16 and 80 clear the intent, which skips navigation below.
                intent = null;
                break;
            case 32:
                intent.putExtra("BUNDLE_Direct", 1105);
                break;
            case 82:
                intent.putExtra("BUNDLE_Direct", 516);
                break;
            default:
                break;
        }
        if (intent != null) {//沒有intent就不動作
            // CLEAR_TOP brings an existing MainActivity forward and removes the activities above
            // it instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onControllerReset() {

    }


    @Override
    public void onSearchSubmitted(String keyword, SymbolObj symbol) {
        if (symbol == null) {
            return;
        }

        if (!isSigned(symbol)) {
            return;
        }

        // The chosen symbol is recorded as a recent search item and reported to analytics, with
        // the service id sent as a string, before the overview screen opens.
        PortfolioSymbolGroup symbolGroup = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        symbolGroup.addSearchItem(new SymbolGroupItem(symbol.m_byServiceID, symbol.m_strSymbolID, symbol.m_strSymbolName));
        AnalyticsTracker.trackSearchResultClick(keyword, symbol.m_strSymbolID, symbol.m_strSymbolName, String.valueOf(symbol.m_byServiceID));
        Intent intent = new Intent(this, StockOverviewActivity.class);
        // Entry point 3 together with the service and symbol ids tells StockOverviewActivity which
        // product to show and how it was reached.
        intent.putExtra("啟始進入點", 3);
        intent.putExtra("當前商品ServiceID", symbol.m_byServiceID);
        intent.putExtra("當前商品SymbolID", symbol.m_strSymbolID);

        startActivity(intent);
    }
}
