/*
 * Shows five custom stock groups as swipeable quote pages, one ModeQuoteFragment per group, and
 * serves as both the data source and the callback those pages use. A page position, the
 * E_QuoteItem ordinal and the saved group index are the same number, 0 to 4. Callbacks that arrive
 * with a position are therefore mapped back through the pager adapter to a group in
 * PortfolioSymbolGroup, which is then loaded, saved, edited or opened. The options menu switches
 * the quote layout, opens group editing and drives spoken quotes: a TTS data check launched from
 * the menu returns through onActivityResult, and only then does speech start on the current page.
 * currentPage is updated on each page change and names the page whose speech task is started,
 * stopped or queried.
 */
package wellaBex.activity.Main.Quote;

import wellaBex.activity.MBkTa.MBkTaActivity;
import wellaBex.activity.Main.Settings.SpeechSetting.SpeechSettingActivity;
import wellaBex.activity.PortfolioEdit.PortfolioEditActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask;
import wellaBex.object.MLink.MLinkCloudUtils;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.RequestSpeechSettingDialog;
import wellaBex.ui.dialog.TelOrderSettingDialog;
import wellaBex.ui.dialog.WarnDialog;

import app.report2.AlertDialogHelper;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.AppSettings;
import app.MenuListBuilder;
import app.PortfolioSymbolGroup;
import app.QuoteColumnConfig;
import app.ScreenWakeLock;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.mlink.cloud.ApiResponse;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import app.stocktab.ConfigStore;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import settings.Settings2;

import app.speech.TtsSpeaker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class OptionalQuoteFragment extends MBkUIFragment implements ModeQuoteFragment.QuoteDataSource, ModeQuoteFragment.QuoteCallback {
    /**
     * The constants map in declaration order to page positions and custom group indexes 0 to 4.
     * Each switch on E_QuoteItem in this class repeats that mapping, so a new constant needs a
     * case added to every one of them.
     */
    private enum E_QuoteItem
    {
        Portfolio_1,
        Portfolio_2,
        Portfolio_3,
        Portfolio_4,
        Portfolio_5
    }

    /**
     * Per-page record holding the group shown, a title read once at construction, and the page
     * fragment with its order listener, both filled in lazily by getItem or getQuoteFragment.
     */
    private class PortfolioItem {
        /**
         * Reads portfolioHelper, so the adapter that builds these items can only be created after
         * initViews has assigned it. The title is never refreshed afterwards; the tab text comes
         * from getPageTitle, which reads the group name again on each call.
         */
        public PortfolioItem(E_QuoteItem item) {
            this.item = item;
            switch (item) {
                case Portfolio_1:
                    // The group index here is the enum ordinal, 0 to 4, the same mapping the tab
                    // titles use.
                    title = portfolioHelper.getCustomGroupName(0);
                    break;
                case Portfolio_2:
                    title = portfolioHelper.getCustomGroupName(1);
                    break;
                case Portfolio_3:
                    title = portfolioHelper.getCustomGroupName(2);
                    break;
                case Portfolio_4:
                    title = portfolioHelper.getCustomGroupName(3);
                    break;
                case Portfolio_5:
                    title = portfolioHelper.getCustomGroupName(4);
                    break;
                default:
                    title = "未定義";
                    break;
            }
        }

        public E_QuoteItem             item;
        public String                  title;
        /**
         * Null until the pager first asks getItem for this page; wherever it is used it is cast to
         * ModeQuoteFragment.
         */
        public MBkUIFragment           fragment;
        /**
         * Cached from the page fragment. getQuoteFragment replaces it when the pager hands back a
         * fragment instance other than the one recorded here.
         */
        public ModeQuoteFragment.OrderListener orderListener = null;
    }

    /**
     * Holds a fixed list of five PortfolioItem objects in enum order and serves their fragments to
     * the ViewPager. It also reads viewPager from the enclosing fragment to find the current page.
     */
    class PortfolioPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<PortfolioItem>    portfolioItems = new ArrayList<>();

        public PortfolioPagerAdapter(FragmentManager fm) {
            super(fm);

            portfolioItems.add(new PortfolioItem(E_QuoteItem.Portfolio_1));
            portfolioItems.add(new PortfolioItem(E_QuoteItem.Portfolio_2));
            portfolioItems.add(new PortfolioItem(E_QuoteItem.Portfolio_3));
            portfolioItems.add(new PortfolioItem(E_QuoteItem.Portfolio_4));
            portfolioItems.add(new PortfolioItem(E_QuoteItem.Portfolio_5));
        }

        public PortfolioItem getPortfolioItem(int position) {
            // A position past the end returns null, which callers treat as no such page. For
            // example, position 5 returns null, while position 4 returns the Portfolio_5 item.
            if (null == portfolioItems || position >= portfolioItems.size()) {
                return null;
            }

            return portfolioItems.get(position);
        }

        /**
         * Linear search by enum identity. An item that is not in the list yields 0, the first
         * page, rather than -1.
         */
        public int indexOfItem(E_QuoteItem item) {
            for (int nPos = 0; nPos < portfolioItems.size(); ++nPos) {
                if (item == portfolioItems.get(nPos).item) {
                    return nPos;
                }
            }

            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are mapped by position, and the position is the custom group index of
            // the page (Portfolio_1 to Portfolio_5 at positions 0 to 4). Position 7 shows the
            // browse name, but the adapter holds only five pages.
            if (0 == position) {
                return portfolioHelper.getCustomGroupName(0);
            } else if (1 == position) {
                return portfolioHelper.getCustomGroupName(1);
            } else if (2 == position) {
                return portfolioHelper.getCustomGroupName(2);
            } else if (3 == position) {
                return portfolioHelper.getCustomGroupName(3);
            } else if (4 == position) {
                return portfolioHelper.getCustomGroupName(4);
            } else if (7 == position) {
                return portfolioHelper.getBrowseGroupName();
            }

            // Positions 5 and 6, and any position above 7, fall back to this fixed label.
            return "未定義名稱";
        }

        @Override
        public int getCount() {
            return portfolioItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment is created once and then reused. The new ModeQuoteFragment
            // receives the page position (0 to 4) and a type of 1. Its order listener is captured
            // at the same time, so speech calls can reach the page without looking the fragment up
            // again.
            if (null == portfolioItems.get(position).fragment) {
                ModeQuoteFragment fragment = ModeQuoteFragment.newInstanceWithType(position, 1);
                portfolioItems.get(position).orderListener   = fragment.getOrderListener();
                portfolioItems.get(position).fragment = fragment;
            }
            return portfolioItems.get(position).fragment;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no page state. After re-creation, pages are
            // rebuilt through getItem instead of being restored from a bundle.
            return null;
        }

        public Fragment getPageFragment(ViewPager container, int position) {
            // instantiateItem returns the fragment the adapter already holds for that position or,
            // when it has none, obtains one from getItem. The cast relies on the page being a
            // ModeQuoteFragment, which is the only type getItem creates.
            return (Fragment)instantiateItem(container, position);
        }

        public PortfolioItem getCurrentItem() {
            // Both current-item helpers read viewPager from the enclosing fragment, so they need
            // initViews to have run first.
            return portfolioItems.get(viewPager.getCurrentItem());
        }

        public E_QuoteItem getCurrentQuoteItem() {
            return portfolioItems.get(viewPager.getCurrentItem()).item;
        }

        /**
         * Clears the cached quotes of each page that has already been created. Pages not yet built
         * are skipped because they have no fragment.
         */
        public void refreshFragments() {
            for (PortfolioItem nextItem : portfolioItems) {
                ModeQuoteFragment fragment = (ModeQuoteFragment)nextItem.fragment;
                if (null == fragment) {
                    continue;
                }

                fragment.clearCache();
            }
        }

        /**
         * Resolves the order listener for a page and corrects the cache when the pager now holds a
         * different fragment from the one recorded, for example after the page was instantiated
         * again. An out-of-range position returns null, and startSpeech, stopSpeech and
         * updateSpeechMenuItems treat that as a page with no speech.
         */
        public ModeQuoteFragment.OrderListener getQuoteFragment(int position) {
            PortfolioItem currItem = getPortfolioItem(position);
            if (null == currItem) {
                return null;
            }

            ModeQuoteFragment.OrderListener orderListener = currItem.orderListener;
            ModeQuoteFragment fragment       = (ModeQuoteFragment)getPageFragment(viewPager, position);

            if (null == orderListener || currItem.fragment != fragment) {
                currItem.fragment = fragment;
                orderListener       = fragment.getOrderListener();
                currItem.orderListener = orderListener;
            }

            return currItem.orderListener;
        }
    }

    public void refreshPages() {
        // Does nothing before the adapter exists. Otherwise it drops the cached quotes on every
        // created page, so the pages reload their lists the next time they ask.
        if (null == pagerAdapter) {
            return;
        }

        pagerAdapter.refreshFragments();
    }

    @Override
    public boolean isPageReady(int position) {
        // Every item in the list is one of the five portfolio groups, so any position that maps to
        // an item reports ready and positions past the end report false.
        PortfolioItem selItem   = pagerAdapter.getPortfolioItem(position);
        if (null == selItem) {
            return false;
        }

        E_QuoteItem eItem = selItem.item;
        switch (eItem) {
            case Portfolio_1:
            case Portfolio_2:
            case Portfolio_3:
            case Portfolio_4:
            case Portfolio_5:
            {
                return true;
            }

            default:
            {
                return false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the current page's speech task when the fragment pauses, so spoken quotes on
        // that page do not continue past the pause.
        stopSpeech();
    }

    public interface PortfolioCallback
    {
        /**
         * 啟動個股報價
         * @param selectedIndex 選中的項目索引(0-自選股...)
         */
        void addSymbolToGroup(byte serviceId, String symbolId, String symbolName, int selectedIndex);
    }

    public interface QuoteListener
    {
    }

    protected Menu                      optionsMenu;

    /**
     * 檢查tts是否安裝的代碼
     */
    private static final int REQ_TTS_CHECK = 2;

    private PagerSlidingTabStrip        tabStrip;
    private CustomViewPager             viewPager;
    private PortfolioPagerAdapter       pagerAdapter;

    private PortfolioCallback           callback    = null;
    private QuoteListener               listener = new QuoteListener() {
    };
    /**
     * 自選商品群組
     */
    private PortfolioSymbolGroup        portfolioHelper;
    /**
     * 語音播放時的螢幕常亮控制
     */
    private ScreenWakeLock              wakeLock = null;
    /**
     * 輸入對話框
     */
    private TelOrderSettingDialog    inputDialog     = null;
    /**
     * Position of the selected page. It is also used directly as the custom group index in
     * openStockOverview and as the page whose speech task is controlled. It starts at 0, which
     * matches the first page selected in initViews.
     */
    private int                         currentPage     = 0;
    private QuickLoginBottomSheetDialog loginDialog = null;
    private RequestSpeechSettingDialog  speechSettingDialog = null;
    private ViewPager.OnPageChangeListener    pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // This listener is registered on the tab strip in setupListeners. stopSpeech runs
            // before currentPage is updated, so it cancels the speech of the page being left
            // rather than the page just selected.
            updateMenuItems();

            // 停止目前的語音
            stopSpeech();

            // 記錄目前的選項
            currentPage = position;
        }
    };
    /**
     * Created lazily by uploadToCloud when uploading is allowed.
     */
    MLinkCloudUtils cloudUtils = null;
    /**
     * Attached to the first menu item in updateMenuItems. While that item is expanded, the speech,
     * edit and layout items drop to show-if-room so the expanded view has space; collapsing the
     * item sets them back to always shown.
     */
    private MenuItem.OnActionExpandListener actionExpandListener
            = new MenuItem.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            setActionShowing(false);
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            setActionShowing(true);
            return true;
        }

        private void setActionShowing(boolean showing) {
            // The six menu IDs below must exist in the inflated menu, because the findItem results
            // are used without a null check.
            if(optionsMenu==null){
                return;
            }

            if (true == showing) {
                optionsMenu.findItem(R.id.menu_SpeechClose).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                optionsMenu.findItem(R.id.menu_SpeechPlay).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                optionsMenu.findItem(R.id.menu_SpeechStop).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                optionsMenu.findItem(R.id.menu_Edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                optionsMenu.findItem(R.id.menu_WindGrid).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                optionsMenu.findItem(R.id.menu_WindMetro).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                optionsMenu.findItem(R.id.menu_SpeechClose).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                optionsMenu.findItem(R.id.menu_SpeechPlay).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                optionsMenu.findItem(R.id.menu_SpeechStop).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                optionsMenu.findItem(R.id.menu_Edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                optionsMenu.findItem(R.id.menu_WindGrid).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                optionsMenu.findItem(R.id.menu_WindMetro).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    };

    /**
     * Used by the dialog opened from the speech-close item when no login is required. Confirming
     * the dialog opens the speech settings screen.
     */
    private RequestSpeechSettingDialog.SpeechSettingListener speechSettingListener = new RequestSpeechSettingDialog.SpeechSettingListener() {
        @Override
        public void onConfirm() {
            Intent goSpeechSet = new Intent(OptionalQuoteFragment.this.getActivity(), SpeechSettingActivity.class);
            OptionalQuoteFragment.this.startActivity(goSpeechSet);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a message with what 6005 and arg1 3 refreshes the current page. Other arg1
            // values under 6005 are consumed with no action, and every other what is passed to the
            // base Handler.
            switch (msg.what) {
                case 6005:
                    switch (msg.arg1) {
                        case 3:
                            refreshPortfolioQuotes();
                            break;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * 取得商品列表
     */
    private ArrayList<StockItem> toSymbolDataList(int group) {
        // Copies the saved group at the given index into new StockItem objects holding service ID,
        // symbol ID and name. Each call builds a fresh list, so a page can change its copy without
        // changing this list's source objects.
        ArrayList<StockItem> symbols = new ArrayList<>();
        for (SymbolObj ds : portfolioHelper.getCustomSymbols(group)) {
            symbols.add(new StockItem(ds.getServiceId(), ds.getSymbolId(), ds.getSymbolName()));
        }
        return symbols;
    }

    private ArrayList<StockItem> getSymbolDataList(E_QuoteItem eItem) {
        // The list created here is returned only by the default branch. Each enum constant returns
        // the group whose index equals its ordinal, for example Portfolio_3 loads group 2.
        ArrayList<StockItem>  symbols = new ArrayList<>();
        switch (eItem) {
            case Portfolio_1:   return toSymbolDataList(0);
            case Portfolio_2:   return toSymbolDataList(1);
            case Portfolio_3:   return toSymbolDataList(2);
            case Portfolio_4:   return toSymbolDataList(3);
            case Portfolio_5:   return toSymbolDataList(4);
            default: return symbols;
        }
    }

    /**
     * 設定使用者資料
     * @param group 群組
     * @param serviceId 市場代碼
     * @param id 商品代碼
     * @param name 商品名稱
     */
    private void notifyPortfolioSelected(E_QuoteItem group, byte serviceId, String id, String name) {
        // The callback receives the group index 0 to 4, with -1 kept for a constant that has no
        // group. If onAttach found no callback, the selection is dropped.
        int nSel;
        switch (group) {
            case Portfolio_1:
                nSel = 0;
                break;
            case Portfolio_2:
                nSel = 1;
                break;
            case Portfolio_3:
                nSel = 2;
                break;
            case Portfolio_4:
                nSel = 3;
                break;
            case Portfolio_5:
                nSel = 4;
                break;
            default:
                nSel    = -1;
                break;
        }

        if (null != callback) {
            callback.addSymbolToGroup(serviceId, id, name, nSel);
        }
    }

    /**
     * 開啟自選編輯
     */
    private void openPortfolioEdit(E_QuoteItem preItem) {
        // Starts editing with request code 1. When this fragment is nested, the parent fragment
        // starts the activity, so the result goes to the parent's onActivityResult instead of this
        // one. When this fragment starts it, the result refreshes the pages only for result code 1
        // or 2.
        Intent intent = new Intent(getActivity(), PortfolioEditActivity.class);

        //群組索引編號由0開始自選1-自選2...
        switch (preItem) {
            case Portfolio_1:   intent.putExtra("自選群組別", 0);   break;
            case Portfolio_2:   intent.putExtra("自選群組別", 1);   break;
            case Portfolio_3:   intent.putExtra("自選群組別", 2);   break;
            case Portfolio_4:   intent.putExtra("自選群組別", 3);   break;
            case Portfolio_5:   intent.putExtra("自選群組別", 4);   break;
            default:
                // An item outside the five groups returns without starting the edit screen.
                return;
        }
        if (null != this.getParentFragment()) {
            this.getParentFragment().startActivityForResult(intent, 1);
        } else {
            this.startActivityForResult(intent, 1);
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean isFiltering() {
        return false;
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        // The mode is read from AppSettings on every call, so a layout toggle from the menu takes
        // effect the next time a page asks for it.
        return getSelectedQuoteMode();
    }

    protected ModeQuoteFragment.E_QuoteMode getSelectedQuoteMode(){
        AppSettings appSettings = AppSettings.getInstance2(getActivity());

        return appSettings.getSelectedQuoteMode();
    }

    @Override
    public boolean isCompactLayout() {
        return false;
    }
    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public QuoteColumns getDisplayConfig() {
        return QuoteColumnConfig.getInstance(getActivity()).getUserLayoutQuote();
    }

    @Override
    public void setCallback(StockGridQuoteFragment.SortState callback) {
    }

    @Override
    public StockGridQuoteFragment.SortState getCallback() {
        return null;
    }

    /**
     * Hands the whole list for the group's index to saveCustomSymbols and then attempts a cloud
     * upload. This happens even when the list is empty, which saves an empty group.
     */
    private void addSymbolsToGroup(E_QuoteItem eItem, ArrayList<SymbolObj> symbols) {
        switch (eItem) {
            case Portfolio_1:   portfolioHelper.saveCustomSymbols(0, symbols);  break;
            case Portfolio_2:   portfolioHelper.saveCustomSymbols(1, symbols);  break;
            case Portfolio_3:   portfolioHelper.saveCustomSymbols(2, symbols);  break;
            case Portfolio_4:   portfolioHelper.saveCustomSymbols(3, symbols);  break;
            case Portfolio_5:   portfolioHelper.saveCustomSymbols(4, symbols);  break;
        }

        uploadToCloud();
    }

    protected void uploadToCloud(){
        // Returns at once when settings do not allow the upload. The error callback can run after
        // the fragment has lost its activity, which is why it checks getActivity before building
        // the toast text from the string resource.
        if(false==AppSettings.getInstance2(getActivity()).isCanUploadToMoneyLink()){
            return;
        }
        if (cloudUtils == null) {
            cloudUtils = new MLinkCloudUtils(getActivity());
        }

        MLinkCloudUtils uploadUtils = new MLinkCloudUtils(getActivity());
        uploadUtils.uploadPortfolioContent(new CloudUploadTask.UploadCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                DebugLog.info("RD", "上傳成功");
            }

            @Override
            public void onError(int errorCode, String error) {
                DebugLog.info("RD", "上傳失敗: " + error);
                // Error code -6 is logged without a toast. Every other error shows its code and
                // message to the user while the fragment has an activity.
                if (errorCode != -6 && getActivity() != null) {
                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail, error, Integer.toString(errorCode)),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, false);
    }
    @Override
    public ArrayList<StockItem> loadQuotes(int position) {
        // Pages ask for their symbols by position. A position past the end gets an empty list;
        // otherwise the group's saved symbols are rebuilt, for example position 2 loads custom
        // group 2.
        PortfolioItem item   = pagerAdapter.getPortfolioItem(position);
        if (null == item) {
            return new ArrayList<>();
        }

        return getSymbolDataList(item.item);
    }

    @Override
    public void notifyStockChange(String serviceId, String symbolId) {
    }

    @Override
    public void notifyDetailOrder(int position, byte serviceId, String id, String name, int tabIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType eType, String symbolNumber) {
    }

    @Override
    public void notifyItemChange(int position, StockItem item, int tabIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType eType) {
        pagerAdapter.getPortfolioItem(position);
    }

    @Override
    public void notifyOrder(int position, StockItem item, int tabIndex, int buttonIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType eType) {
        // Unknown positions are ignored. Otherwise the tapped item's service and symbol IDs open
        // the overview at the requested tabIndex.
        PortfolioItem groupItem   = pagerAdapter.getPortfolioItem(position);
        if (null == groupItem) {
            return;
        }

        openStockOverview(groupItem.item,item.serviceId, item.symbolId,tabIndex);
    }

    /**
     * Builds the overview intent with the group index of eItem and then snapshots the current
     * page's cached quote order. If a cached order exists, it is saved as a sorted list and the
     * entry-point extra changes from 1 to 5; if none exists, the saved sort group is cleared.
     * tabIndex then picks the target: 1001 opens the phone-number dialog, 1000 opens MBkTaActivity
     * with the whole group, and any other value starts the overview.
     */
    private void openStockOverview(E_QuoteItem eItem,byte serviceId,String symbolID,int tabIndex){
        //進入報價頁面
        Intent intent = new Intent(getActivity(), StockOverviewActivity.class);
        switch (eItem) {
            case Portfolio_1: {
                intent.putExtra("啟始進入點", 1);
                intent.putExtra("自選群組別", 0);
                break;
            }
            case Portfolio_2:{
                intent.putExtra("啟始進入點",1);
                intent.putExtra("自選群組別", 1);
                break;
            }
            case Portfolio_3:{
                intent.putExtra("啟始進入點",1);
                intent.putExtra("自選群組別", 2);
                break;
            }
            case Portfolio_4:{
                intent.putExtra("啟始進入點",1);
                intent.putExtra("自選群組別", 3);
                break;
            }
            case Portfolio_5:{
                intent.putExtra("啟始進入點",1);
                intent.putExtra("自選群組別",4);
                break;
            }
           default:
            break;
        }

        intent.putExtra("當前商品ServiceID",serviceId);
        intent.putExtra("當前商品SymbolID",symbolID);
        intent.putExtra("移動到指定頁籤",tabIndex);

        // Uses the page currently shown, not the page of eItem, and casts its fragment directly,
        // so the current page must already have been created.
        PortfolioItem item=this.pagerAdapter.getCurrentItem();
        ModeQuoteFragment quoteFragment= ((ModeQuoteFragment)item.fragment);
        ArrayList<StockItem> stockItems=quoteFragment.getCachedQuotes();

        if(stockItems!=null) {
            PortfolioSymbolGroup dataStore = (PortfolioSymbolGroup) AppSettings.getInstance2(getActivity()).getSymbolGroupFile();
            // The list is stored under the title of currentPage, its group's name.
            dataStore.saveSortedSymbols(stockItems, this.pagerAdapter.getPageTitle(currentPage).toString());
            intent.putExtra("啟始進入點",5);
        }else{
            //強制清除資料
            ((PortfolioSymbolGroup)AppSettings.getInstance2(getActivity()).getSymbolGroupFile()).clearSortGroup();
        }
        // Page caches are cleared only after the snapshot above has been saved, so the saved order
        // is the list as it was displayed.
        this.refreshPages();
        if(tabIndex==1001){
            showInputDialog();
        } else if (tabIndex == 1000) {
            // currentPage serves as the group index here. A null group skips the launch, and
            // nothing else is started.
            SymbolGroup symbolGroup=portfolioHelper.getCustomGroup(currentPage);
            if(symbolGroup!=null){
                ConfigStore config = ConfigStore.getInstance(getContext());
                // Resets the stored selected tab to 0 before the chart activity opens.
                config.setSelectedTab(0);

                SymbolGroupItem selectedItem = new SymbolGroupItem(serviceId,symbolID, getSymbolName(serviceId,symbolID));
                // indexOf relies on SymbolGroupItem equality, and the name comes from
                // getSymbolName, so it may be an empty string. When the symbol is not found, iIdx
                // is -1 and the chart opens at index 0, the first symbol of the group.
                int iIdx=symbolGroup.uiGetSymbolGroupItems().indexOf(selectedItem);

                int groupIndex = 0;
                if (-1 != iIdx) {
                    groupIndex = iIdx;
                }

                Intent taIntent = new Intent(getActivity(), MBkTaActivity.class);
                taIntent.putExtra("SymbolGroup",symbolGroup);
                taIntent.putExtra("SymbolGroupIdx",groupIndex);

                startActivity(taIntent);
            }
        }else{
            startActivity(intent);
        }
    }

    /**
     * 輸入對話框
     */
    private void showInputDialog() {
        // The dialog takes phone-type input of at most 10 characters and shows no hint text. A new
        // dialog is built each time and kept in inputDialog, with order mode switched on before it
        // is shown.
        TelOrderSettingDialog.InputConfig inputConfig = new TelOrderSettingDialog.InputConfig() {
            @Override
            public int getInputType()
            {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            public int getMaxLength()
            {
                return 10;
            }

            @Override
            public String getHint()
            {
                return null;
            }
        };

        TelOrderSettingDialog.TelOrderListener inputListener = new TelOrderSettingDialog.TelOrderListener()
        {
            @Override
            public void onConfirm(String number)
            {
            }

            @Override
            public void onCancel()
            {}
        };

        inputDialog = new TelOrderSettingDialog(this.getActivity(),inputConfig,inputListener);
        inputDialog.setOrderMode(true);
        inputDialog.show();
    }

    @Override
    public void notifyEvent(int position, byte serviceId, String symbolId, int tabIndex) {
        PortfolioItem item = pagerAdapter.getPortfolioItem(position);
        if (null == item) {
            return;
        }

        openStockOverview(item.item,serviceId, symbolId,tabIndex);
    }
    /**
     * 開啟目前群組的自選編輯
     * @param position 索引
     */
    @Override
    public void notifyRequest(int position) {
        // The position is ignored; the group edited is always the one on the page currently shown.
        openPortfolioEdit(this.pagerAdapter.getCurrentQuoteItem());
    }
    /**
     *當群組商品數量更動時請求保存
     * @param list 商品列表
     */
    @Override
    public void notifyQuoteList(int position, ArrayList<StockItem> list) {
        PortfolioItem item = pagerAdapter.getPortfolioItem(position);
        if (null == item) {
            return;
        }

        // Converts the page's list back into SymbolObj. Its arguments run symbol ID, name, service
        // ID, which is not StockItem's constructor order, and the result is then saved and
        // uploaded. Positions past the end are ignored before any save.
        ArrayList<SymbolObj> stockItems = new ArrayList<>();
        for (StockItem stockItem : list) {
            stockItems.add(new SymbolObj(stockItem.symbolId, stockItem.name, stockItem.serviceId));
        }
        addSymbolsToGroup(item.item, stockItems);
    }

    @Override
    public void notifyPageLoad(int position) {
    }

    @Override
    public void notifyStatus(int position, byte serviceId, String symbolId, String symbolName) {
        // Forwards the selected symbol with its page's group to the host callback.
        PortfolioItem item   = pagerAdapter.getPortfolioItem(position);
        if (null == item) {
            return;
        }
        notifyPortfolioSelected(item.item, serviceId, symbolId, symbolName);
    }

    @Override
    public boolean isAttached() {
        return true;
    }

    @Override
    public void setQuotes(ArrayList<StockItem> list) {
    }

    @Override
    public int getRequestedIndex() {
        // The value returned is a drawable resource ID.
        return R.drawable.mbkui_icon_fragment_portfolio_nodata_edit;
    }


    /**
     * 語音停止時更新選單並顯示提示
     */
    @Override
    public void notifyModeChange(int type) {
        // This assumes the options menu exists and that wakeLock was set up in initViews.
        // Either being null throws here.
        MenuItem playItem = optionsMenu.findItem(R.id.menu_SpeechPlay);
        playItem.setVisible(true);

        MenuItem stopItem = optionsMenu.findItem(R.id.menu_SpeechStop);
        stopItem.setVisible(false);

        // Releases the screen-on hold only when the screen-lock setting is off, the same condition
        // under which startSpeech took it. The type is then passed to showSpeechMessage, and a
        // type with no text shows nothing.
        if (!(AppSettings.getInstance2(getActivity()).isScreenLockEnabled()))
        {
            wakeLock.allowScreenOff();
        }

        // 顯示提示訊息
        showSpeechMessage(type);
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public boolean isServerMode() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean hasFlag(byte flag) {
        return false;
    }

    @Override
    public boolean hasPendingData(int position) {
        // True for positions 0 to 4 and false past the end, because only the existence of the item
        // is checked.
        return pagerAdapter.getPortfolioItem(position) != null;
    }

    @Override
    public boolean isPageLoadedFor(int position) {
        return false;
    }

    @Override
    public void notifyPageIndex(int position) {
    }

    @Override
    public void notifyItemChange(int position, StockItem item) {
    }

    @Override
    public void notifyQuoteUpdate(int position, int index, StockItem item) {
    }

    @Override
    public void notifyQuoteInsert(int position, int index, int page, int row, StockItem item) {
    }

    @Override
    public void notifyQuoteShift(int position, int index, int page, int row, StockItem item) {
    }

    @Override
    public void notifyQuoteReplace(int position, int index, StockItem item) {
    }

    @Override
    public void notifyQuoteChange(int position, int index, int page, StockItem item) {
    }

    @Override
    public void notifyQuoteMove(int position, int index, int row, StockItem item) {
    }

    @Override
    public void notifyFinish() {
    }

    @Override
    public void notifyRefresh() {
    }

    @Override
    public ArrayList<CategoryItem> getPriceFluctuations(byte serviceId, String symbolId, int type) {
        return MenuListBuilder.getInstance().buildMenuItems(serviceId, symbolId, type);
    }

    public void refreshTabs() {
        // Needs tabStrip, so it can only be called after initViews has run.
        tabStrip.updateTabTitles();
    }

    /**
     * 取得商品名稱
     */
    private String getSymbolName(byte serviceId, String symbolId)
    {
        // Returns an empty string for a negative service ID, a null or empty symbol ID, a missing
        // requestQueue, or a quote that is absent or not ready. Otherwise it returns the quote's
        // text for field 47. requestQueue is not declared in this class.
        if (serviceId < 0 || null == symbolId || symbolId.length() == 0)
        {
            return "";
        }

        if (null != requestQueue)
        {
            String        symbolName = "";
            SymbolQuote symbolQuote = requestQueue.getData(serviceId, symbolId);
            if (null != symbolQuote && symbolQuote.isReady())
            {
                symbolName = symbolQuote.getText(47);
            }
            return symbolName;
        }

        return "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //嘗試取得事件代理人
        Fragment parent = getParentFragment();
        if (parent instanceof PortfolioCallback) {
            callback = (PortfolioCallback)parent;
        }
        // The context is checked second, so when both the parent fragment and the host context
        // implement PortfolioCallback, the context becomes the callback. onDetach clears it again.
        if (context instanceof PortfolioCallback) {
            callback = (PortfolioCallback)context;
        }
    }
    @Override
    protected void onDataReady() {
        // Paging is turned off in WindGrid, BoxGridDouble and WindMetro modes, so swiping between
        // groups works only in the other modes. The speech items are then brought up to date.
        AppSettings appSettings = AppSettings.getInstance2(getActivity());
        ModeQuoteFragment.E_QuoteMode selectMode = appSettings.getSelectedQuoteMode();
        if (ModeQuoteFragment.E_QuoteMode.WindGrid == selectMode || ModeQuoteFragment.E_QuoteMode.BoxGridDouble == selectMode || ModeQuoteFragment.E_QuoteMode.WindMetro==selectMode)
        {
            this.viewPager.setPagingEnabled(false);
        }
        else
        {
            this.viewPager.setPagingEnabled(true);
        }

        updateSpeechMenuItems();
    }

    @Override
    protected void onQuoteDisconnected() {

        // Dismissing and dropping both dialogs means the next menu tap builds fresh ones.
        if (null != loginDialog) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        if (null != speechSettingDialog) {
            speechSettingDialog.dismiss();
            speechSettingDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_quote_portfolio;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // Order matters here. portfolioHelper must be assigned before the adapter is built,
        // because each PortfolioItem reads a group name in its constructor, and viewPager must be
        // set before any current-item lookup.
        this.wakeLock = new ScreenWakeLock(getActivity());

        setHasOptionsMenu(true);

        portfolioHelper = (PortfolioSymbolGroup)AppSettings.getInstance2(getActivity()).getSymbolGroupFile();

        this.viewPager      = (CustomViewPager)rootView.findViewById(R.id.viewPager);

        // The adapter is kept in a field and reused across view re-creation. Only when a new
        // adapter is built are the child fragments still held by the child manager removed first,
        // so the new adapter does not meet fragments added earlier.
        if (null == pagerAdapter) {
            // 移除已存在的子 fragment
            if (this.getChildFragmentManager().getFragments() != null) {
                for (Fragment f : this.getChildFragmentManager().getFragments()) {
                    if (f != null) {
                        this.getChildFragmentManager().beginTransaction().remove(f).commit();
                    }
                }
            }

            pagerAdapter = new PortfolioPagerAdapter(this.getChildFragmentManager());
        }
        this.viewPager.setAdapter(pagerAdapter);

        // indexOfItem(Portfolio_1) is 0, so the first group is selected, which matches the initial
        // currentPage.
        viewPager.setCurrentItem(this.pagerAdapter.indexOfItem(E_QuoteItem.Portfolio_1));

        this.tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.pagerSlidingTabStrip);
        this.tabStrip.setViewPager(this.viewPager);

        updateMenuItems();
    }

    @Override
    protected void initChildFragments(FragmentManager manager, View rootView) {

    }

    /**
     * 重新整理目前頁面的報價
     */
    private void refreshPortfolioQuotes() {
        // Refreshes the fragment of the page shown. Its fragment field must already be set, which
        // getItem does when the pager creates the page.
        PortfolioItem currItem  = pagerAdapter.getCurrentItem();

        switch (currItem.item) {
            case Portfolio_1:
            case Portfolio_2:
            case Portfolio_3:
            case Portfolio_4:
            case Portfolio_5:
            {
                currItem.fragment.refresh();
                break;
            }
        }
    }
    /**
     * 設定分頁切換監聽器
     */
    @Override
    protected void setupListeners(View rootView) {
        //指示標籤事件
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        // Replaces the tab strip's height with the scaled value of the height held in the same
        // layout params; the params object is changed in place.
        int height = ScaledScreenAdapter.getInstance(getContext()).scaleY(tabStrip.getLayoutParams().height);
        tabStrip.getLayoutParams().height = height;
    }

    /**
     * 建立檢查tts是否安裝的頁面
     */
    private void checkTtsData() {
        try
        {
            // Asks the TTS engine whose package name comes from resources to check its voice data.
            // The answer comes back to onActivityResult under REQ_TTS_CHECK. If no activity
            // handles the request, message type 1 is shown, which offers to install the engine.
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            intent.setPackage(getString(R.string.mbkui_string_google_tts_package_name));
            startActivityForResult(intent, REQ_TTS_CHECK);
        }
        catch (android.content.ActivityNotFoundException ex)
        {
            showSpeechMessage(1);
        }
    }


    /**
     * 檢測語音包是否有繁體中文語音包
     */
    private boolean hasTraditionalChineseVoice(Intent ttsIntent) {
        boolean isTW = false;
        // Language available for TextToSpeech
        ArrayList<String> arrayList = ttsIntent.getStringArrayListExtra("availableVoices");
        Locale locale = Locale.TRADITIONAL_CHINESE;

        // Locale.TRADITIONAL_CHINESE is zh_TW, so the key built here is zho-TWN, and it is
        // compared without regard to case against each entry of the availableVoices extra. The
        // extra must be present, because a null list throws when iterated.
        String check_locale = locale.getISO3Language() + "-" + locale.getISO3Country();
        Iterator<String> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            String av_voice = iterator.next();
            if (av_voice.equalsIgnoreCase(check_locale)) {
                isTW = true;
                break;
            }
        }

        return isTW;
    }

    /**
     * 在子表單關閉後處理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //tts語音包檢測的回應編號
        if (REQ_TTS_CHECK == requestCode) {
            // REQ_TTS_CHECK is 2, so TTS checks are routed by request code before the result-code
            // tests below are reached.
            handleTtsCheckResult(resultCode, data);
        } else if(
                3 == requestCode ||
                        2 == resultCode ||
                        1 == resultCode
                )
        {
            // Pages refresh when the request code is 3 or the result code is 1 or 2, whatever the
            // request. A result from the edit screen, request code 1, refreshes only for those
            // result codes.
            refreshPages();
        }
    }
    /**
     * 處理tts語音包檢測結果
     */
    private void handleTtsCheckResult(int resultCode, Intent data) {
        // The pass case breaks only when a Traditional Chinese voice is found. Data that passes
        // but lacks that voice falls through into the failure cases and shows message 2.
        // CHECK_VOICE_DATA_FAIL and any other code reach the default branch and show nothing.
        switch (resultCode) {
            case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
            {
                //如果語音包有繁體中文就啟動語音
                if (true == hasTraditionalChineseVoice(data)) {
                    this.startSpeech();
                    break;
                }
            }

            case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
            {
                showSpeechMessage(2);
                break;
            }

            default:
            {
                break;
            }
        }
    }

    /**
     * 顯示發聲簡訊
     */
    private void showSpeechMessage(int messageType) {
        // The text comes from TtsSpeaker for the given type, and an empty text means no dialog.
        // Types 1 and 2 get a cancel button, and their confirm opens the engine's store page,
        // trying the market scheme first and then the web address when no store app handles it.
        // Other types show only OK.
        String message = TtsSpeaker.getEngineErrorText(messageType);

        if (message.isEmpty()) {
            return;
        }

        WarnDialog dialog = new WarnDialog(getActivity(), new WarnDialog.WarnDialogListener() {

            @Override
            public void onConfirm() {
                //未安裝TTS為1, 語音包檢測失敗為2, 兩者皆引導安裝
                if (1 == messageType ||
                        2 == messageType) {
                    //開啟google tts
                    String packageName = getString(R.string.mbkui_string_google_tts_package_name);
                    try {
                        //試著使用google play 開啟
                        OptionalQuoteFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mbkui_string_google_play_market_url) + packageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        //沒安裝google play 使用http
                        OptionalQuoteFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mbkui_string_google_play_http_url) + packageName)));
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });

        dialog.setContent(message);
        dialog.setConfirmText(getString(R.string.mbkui_string_ok));

        //未安裝TTS為1, 語音包檢測失敗為2
        if (1 == messageType ||
                2 == messageType) {
            dialog.setCancelText(getString(R.string.mbkui_string_cancel));
        }
        dialog.setHeadingText(getString(R.string.mbroker_app_name));
        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.mbkui_menu_fragment_quote_optional, menu);

        // The menu is kept for later updates. onDestroyOptionsMenu clears it, and the update
        // methods return early while it is null.
        this.optionsMenu = menu;

        updateMenuItems();
    }

    @Override
    public void onDestroyOptionsMenu() {
        optionsMenu = null;
    }

    /**
     * 變更選單狀態
     */
    protected void updateMenuItems()
    {
        // Refresh-cloud, edit and both inventory items are hidden first, then edit is shown again
        // for the five groups. The early return before the adapter exists leaves all of them
        // hidden.
        if (optionsMenu == null)
        {
            return;
        }

        MenuItem refreshCloudItem = optionsMenu.findItem(R.id.menu_RefreshCloud);
        refreshCloudItem.setVisible(false);

        MenuItem editItem = optionsMenu.findItem(R.id.menu_Edit);
        editItem.setVisible(false);

        editItem = optionsMenu.findItem(R.id.menu_SInventory);
        editItem.setVisible(false);
        editItem = optionsMenu.findItem(R.id.menu_FInventory);
        editItem.setVisible(false);

        if (null == pagerAdapter) {
            return;
        }

        E_QuoteItem eItem = pagerAdapter.getCurrentQuoteItem();
        switch (eItem) {
            case Portfolio_1:
            case Portfolio_2:
            case Portfolio_3:
            case Portfolio_4:
            case Portfolio_5:
            {
                MenuItem editPortfolioItem = optionsMenu.findItem(R.id.menu_Edit);
                editPortfolioItem.setVisible(true);

                AppSettings.getInstance2(getActivity()).isPaidVersion(getActivity());
                break;
            }
            default:
            {

                break;
            }
        }

        AppSettings appSettings = AppSettings.getInstance2(getActivity());
        ModeQuoteFragment.E_QuoteMode selectMode = appSettings.getSelectedQuoteMode();
        // The layout item offered is the one to switch to: in WindGrid or BoxGridDouble mode only
        // WindMetro is shown, and otherwise only WindGrid.
        if (ModeQuoteFragment.E_QuoteMode.WindGrid == selectMode || ModeQuoteFragment.E_QuoteMode.BoxGridDouble == selectMode) {
            optionsMenu.findItem(R.id.menu_WindGrid).setVisible(false);
            optionsMenu.findItem(R.id.menu_WindMetro).setVisible(true);
        } else {
            optionsMenu.findItem(R.id.menu_WindGrid).setVisible(true);
            optionsMenu.findItem(R.id.menu_WindMetro).setVisible(false);
        }
        updateSpeechMenuItems();

        // The expand listener goes on whichever item comes first in the inflated menu.
        MenuItem menuItem = optionsMenu.getItem(0);
        menuItem.setOnActionExpandListener(actionExpandListener);
    }

    /**
     * 更新語音的選單狀態
     */
    protected void updateSpeechMenuItems() {
        // Play and stop are offered only when the isVoiceOn setting is true and no login is
        // required. Otherwise only the close item is shown, and tapping it leads to login or to
        // the speech settings.
        if(optionsMenu==null){
            return;
        }

        // 語音設定之前不應該顯示語音按鈕
        boolean isCloseVoice = AppSettings.getInstance2(getActivity()).getEnvelopeHelper().load().isVoiceOn();

        if (true == isCloseVoice && !AppSettings.getInstance2(getActivity()).isLoginRequired()) {
            MenuItem closeItem = optionsMenu.findItem(R.id.menu_SpeechClose);
            closeItem.setVisible(false);
            MenuItem playItem = optionsMenu.findItem(R.id.menu_SpeechPlay);

            // A page with no listener counts as idle and shows play; a listener with an active
            // task shows stop instead.
            ModeQuoteFragment.OrderListener listener = pagerAdapter.getQuoteFragment(currentPage);
            boolean hasTask = (null != listener) && listener.hasActiveTask();
            if (false == hasTask) {
                playItem.setVisible(true);
                MenuItem stopItem = optionsMenu.findItem(R.id.menu_SpeechStop);
                stopItem.setVisible(false);
            }
            else {
                playItem.setVisible(false);
                MenuItem stopItem = optionsMenu.findItem(R.id.menu_SpeechStop);
                stopItem.setVisible(true);
            }
        } else {
            MenuItem closeItem = optionsMenu.findItem(R.id.menu_SpeechClose);
            closeItem.setVisible(true);
            MenuItem playItem = optionsMenu.findItem(R.id.menu_SpeechPlay);
            playItem.setVisible(false);
            MenuItem stopItem = optionsMenu.findItem(R.id.menu_SpeechStop);
            stopItem.setVisible(false);
        }
    }

    /**
     * 開始語音
     */
    private void startSpeech() {
        // Does nothing when the current page has no listener, and in that case the menu is left as
        // it was.
        ModeQuoteFragment.OrderListener listener = pagerAdapter.getQuoteFragment(currentPage);
        if (null == listener) {
            return;
        }


        AppSettings appSettings = AppSettings.getInstance2(getActivity());
        Settings2 settings = appSettings.getEnvelopeHelper().load();
        double rate = settings.getRateSpeech();
        int    type = settings.getPortfolioSpeechType();

        // The page speaks with the saved rate and portfolio speech type. Play is then swapped for
        // stop, so optionsMenu must exist when this runs.
        listener.onPriceSelected(rate, type);
        MenuItem playItem = optionsMenu.findItem(R.id.menu_SpeechPlay);
        playItem.setVisible(false);

        MenuItem stopItem = optionsMenu.findItem(R.id.menu_SpeechStop);
        stopItem.setVisible(true);

        // The screen is held on unless the screen-lock setting is enabled. notifyModeChange
        // releases the hold under the same condition.
        if (!(AppSettings.getInstance2(getActivity()).isScreenLockEnabled()))
        {
            wakeLock.keepScreenOn();
        }

        // Analytics
        switch (type) {
            // One analytics event is sent for type 0, 1 or 2, and none for any other type.
            case 0: {
                // 自選報價,輪播
                AlertDialogHelper.send(getActivity(), AppSettings.getInstance2(getActivity()).getAnalyticsId(), getString(R.string.mbroker_app_name), "愛講", "自選報價,輪播");
                break;
            }
            case 1: {
                // 自選報價,成交播報
                AlertDialogHelper.send(getActivity(), AppSettings.getInstance2(getActivity()).getAnalyticsId(), getString(R.string.mbroker_app_name), "愛講", "自選報價,成交播報");
                break;
            }
            case 2: {
                // 自選報價,成交價變動
                AlertDialogHelper.send(getActivity(), AppSettings.getInstance2(getActivity()).getAnalyticsId(), getString(R.string.mbroker_app_name), "愛講", "自選報價,成交價變動");
                break;
            }
        }
        // Analytics
    }

    /**
     * 停止語音
     */
    private void stopSpeech() {
        // Cancels the task of currentPage only, and other pages are not touched. The menu items
        // are not changed here.
        ModeQuoteFragment.OrderListener listener = pagerAdapter.getQuoteFragment(currentPage);
        if (null == listener) {
            return;
        }

        listener.cancelActiveTask();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Clearing the callback means selections reported after detaching are dropped in
        // notifyPortfolioSelected.
        this.callback = null;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Layout toggle and edit return true directly. Every other item, including the three
        // speech items, is passed to the superclass and its result is returned. Each path records
        // the tap once with the analytics tracker.
        int itemId = item.getItemId();
        if (R.id.menu_WindGrid == itemId || R.id.menu_WindMetro == itemId) {
            AppSettings appSettings = AppSettings.getInstance2(getActivity());
            // Toggles the stored mode, then rebuilds the menu items and calls refresh so the pages
            // follow the new mode.
            appSettings.toggleQuoteMode();

            updateMenuItems();

            refresh();
        } else if (R.id.menu_Edit == itemId) {
            openPortfolioEdit(pagerAdapter.getCurrentQuoteItem());
        } else {
            if (R.id.menu_SpeechClose == itemId) {
                // 未登入時要求登入
                if (true == AppSettings.getInstance2(getActivity()).isLoginRequired()) {
                    // Both dialogs are created on first use and reused until onQuoteDisconnected
                    // drops them.
                    if (null == loginDialog) {
                        loginDialog = new QuickLoginBottomSheetDialog(getActivity(),false, false);
                    }
                    loginDialog.show(getFragmentManager(), "Dialog");
                }
                else {
                    if (null == speechSettingDialog) {
                        speechSettingDialog = new RequestSpeechSettingDialog(this.getActivity(), speechSettingListener);
                    }

                    speechSettingDialog.show();
                }
            } else if (R.id.menu_SpeechPlay == itemId) {
                // 再檢查一次語音包
                checkTtsData();
            } else if (R.id.menu_SpeechStop == itemId) {
                // 停止語音
                stopSpeech();
            }

            // Speech does not start in this method: the play item only launches the TTS check, and
            // onActivityResult starts speech when the check passes.
            boolean result = super.onOptionsItemSelected(item);
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return result;
        }

        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return true;
    }
}
