/*
 * Hosts a technical-analysis chart page on top of TaFragment, adding a task bar and a popup for
 * picking an indicator. Chart callbacks from TaView (data type, symbol, cursor) are forwarded to
 * the task bar's controller, and a chart tap opens a HorizontalScrollPopup listing chart types for
 * the tapped group. Group 0 lists the fixed chart keys, other groups a list built by buildTypeList
 * from the product type and code; the chosen title goes to indicatorCallback and the popup is
 * dismissed. While popupWindow is set, onDataReady leaves the lists alone. Visibility changes stop
 * or restart the chart and its quote subscription.
 */
package melreRen.fragment.taViewPager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.symbol.QuoteSeries;

import app.market.QuoteManager;
import app.notify.HorizontalScrollPopup;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melreRen.fragment.technical.ScrollType;
import melreRen.fragment.technical.TaChartConstants;
import melreRen.fragment.technical.TaFragment;
import melreRen.fragment.technical.TaIdctSeclectlayout;
import melreRen.fragment.technical.TaTaskBarLayout;
import melreRen.fragment.technical.TaView;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

import request.ExtendedRequest;
import request.MapRequest;

public class TaViewPagerFragment extends TaFragment {
    /**
     * Listener for TaView callbacks.
     * Forwards data type, symbol and cursor changes to the task bar and opens the indicator popup.
     */
    TaView.TaViewListener viewListener = new TaView.TaViewListener() {
        @Override
        public void setDataType(int dataType) {

            if (taskBarController != null) {
                // The chart's data type is passed on as the task bar's cursor index; every forward
                // here is skipped until setupListeners has created taskBarController.
                taskBarController.onCursorIndex(dataType);
            }

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onScrollState(ScrollType scrollType) {

        }

        @Override
        public void onSymbolChanged(QuoteSeries series) {
            if (taskBarController != null)
                taskBarController.onSymbolChanged(series);

        }

        @Override
        public void onCursorMoved(int cursorX, boolean forceUpdate) {
            if (taskBarController != null)
                taskBarController.onChartPageChanged(cursorX, forceUpdate);
        }

        @Override
        public void onChartTapped(int groupIndex, String title, Rect anchorRect) {
            // groupIndex selects which list the popup shows and title which entry starts
            // highlighted.
            showPopup(groupIndex, title, anchorRect);
        }

    };

    // ---------------------------------------------------------------------------------------------
    // taskbarProvider
    // ---------------------------------------------------------------------------------------------
    TaTaskBarLayout.TaskBarListener taskBarProvider = new TaTaskBarLayout.TaskBarListener() {

        @Override
        public int getCategoryNo(SymbolGroupItem symbol) {
            // The symbol argument is ignored; the answer is selectedIndex, the same value
            // buildTypeList tests to relabel the volume chart.
            return selectedIndex;

        }

        @Override
        public boolean isTradeEnabled() {
            // Trading is reported as enabled only while a host is attached and it allows drawing.
            if (host != null)
                return host.isDrawingEnabled();
            else
                return false;
        }
    };

    // ---------------------------------------------------------------------------------------------
    // taskbarCallbacks
    // ---------------------------------------------------------------------------------------------
    TaTaskBarLayout.TaskBarStateListener taskBarCallbacks = new TaTaskBarLayout.TaskBarStateListener() {
        @Override
        public String[] getFirstIndicatorNames() {
            // No first-indicator names are offered and setFirstIndicator ignores its arguments;
            // only selectFirstIndicator is forwarded.
            return new String[]{};
        }

        @Override
        public void selectFirstIndicator(int index) {
            if (indicatorCallback != null)
                indicatorCallback.selectFirstIndicator(index);
        }

        @Override
        public void setFirstIndicator(String mainIndicator, int subIndex) {
        }
    };

    /*****************************************************
     * LOCAL VARIABLES *
     *****************************************************/
    // Views
    private TaTaskBarLayout taskBar = null;
    /**
     * Returned by taskBar.attachListeners in setupListeners; null before that, which the chart
     * callbacks check.
     */
    private TaTaskBarLayout.TaskBarCallback taskBarController = null;
    /**
     * In portrait a non-null value blocks the popup; applyTheme sets its height when present.
     */
    private TaIdctSeclectlayout idctLayout = null;
    /**
     * Non-null while a popup is open; cleared after a selection so onDataReady may rebuild the
     * lists.
     */
    private HorizontalScrollPopup popupWindow = null;

    // Data
    private String[] primaryTitles = null;       // Title keys for group 0
    private String[] secondaryTitles = null;     // Title keys for group 1
    private String[] primaryLabels = null;       // Display labels for group 0
    private String[] secondaryLabels = null;     // Display labels for group 1

    /**
     * -1 until the first tap; 0 picks the primary lists, any other value the secondary ones.
     */
    private int selectedGroup = -1;              // Group index to display
    /**
     * Matched against the current titles to pick the initially highlighted popup item.
     */
    private String selectedItem = "";            // Last used or selected indicator title key
    private int selectedIndex = 0;               // Index reported to the task bar


    /**
     * Initializes primaryTitles and primaryLabels from the chart constants.
     */
    private void initTitles() {
        // chartTitles is read at the same indices as chartKeys, so it needs at least as many
        // entries.
        int n = TaChartConstants.chartKeys.length;
        primaryTitles = new String[n];
        primaryLabels = new String[n];
        for (int x = 0; x < n; x++) {
            primaryTitles[x] = TaChartConstants.chartKeys[x];
            primaryLabels[x] = TaChartConstants.chartTitles[x];
        }
    }

    /**
     * Builds secondaryTitles and secondaryLabels based on product type and selection.
     * Uses the AMT label for the volume chart of index symbols or when the selected index is 0.
     */
    private void buildTypeList() {

        // Rebuilds the primary lists on every call, so both groups are refreshed together.
        initTitles();

        // append some chart type if necessary
        List<Integer> typeList = new ArrayList<Integer>();
        // Indices 0 to 7 are offered for every product. For type 16 a non-index symbol gains 8 to
        // 17 (18 entries), index codes #001 and #026 gain 18 (9 entries) and other index symbols
        // stay at 8; types 1, 109, 8 and 14 gain 19; any other type keeps 8.
        typeList.add(0);
        typeList.add(1);
        typeList.add(2);
        typeList.add(3);
        typeList.add(4);
        typeList.add(5);
        typeList.add(6);
        typeList.add(7);
        if (productType == 16) {
            if (!QuoteManager.isIndexSymbol(productType, this.productCode)) {
                typeList.add(8);
                typeList.add(9);
                typeList.add(10);
                typeList.add(11);
                typeList.add(12);
                typeList.add(13);
                typeList.add(14);
                typeList.add(15);
                typeList.add(16);
                typeList.add(17);
            } else if ((this.productCode.equals("#001")) || (this.productCode.equals("#026"))) {
                typeList.add(18);
            }
        } else if ((productType == 1) || (productType == 109) || (productType
                == 8) || (productType == 14)) {
            typeList.add(19);
        }
        // setup chart type
        secondaryTitles = new String[typeList.size()];
        secondaryLabels = new String[typeList.size()];
        for (int x = 0; x < typeList.size(); x++) {
            // Each index points into both chartIdentifiers and chartLabels, so those tables need
            // at least 20 entries for index 19.
            secondaryTitles[x] = TaChartConstants.chartIdentifiers[(int) typeList.get(x)];
            // The volume chart is labelled AMT for index symbols and whenever selectedIndex is 0,
            // its initial value; otherwise the label comes from chartLabels.
            if ((QuoteManager.isIndexSymbol(productType, this.productCode)
                || (selectedIndex == 0))
                && (secondaryTitles[x].equals("TA_IDCT_VOL_CHART"))) {
                secondaryLabels[x] = "AMT";
            } else
                secondaryLabels[x] = TaChartConstants.chartLabels[(int) typeList.get(x)];
        }

    }

    HorizontalScrollPopup.DataProvider popupDataSource = new HorizontalScrollPopup.DataProvider() {

        @Override
        public String[] getLabels() {
            return selectedGroup == 0 ? primaryLabels : secondaryLabels;
        }

        @Override
        public double getItemCount() {
            int labelLength = selectedGroup == 0 ? primaryLabels.length : secondaryLabels.length;
            // At most five items are shown at once: 18 secondary labels give 5.0, a list of 3
            // gives 3.0.
            return labelLength >= 5.0 ? 5.0 : labelLength;
        }

        @Override
        public double getFontScale() {
            return 12.0;
        }

        @Override
        public int getSelectedIndex() {
            List<String> typeTitles = selectedGroup == 0 ? Arrays.asList(primaryTitles) : Arrays.asList(secondaryTitles);
            // If the tapped title is not in the list, the first item is highlighted instead.
            int position = typeTitles.indexOf(selectedItem);
            if (position == -1)
                return 0;
            else
                return position;
        }

        @Override
        public int getNormalColor() {
            return TaChartConstants.lightGrayColor;
        }

        @Override
        public int getSelectedColor() {
            return -1;
        }

        @Override
        public float getBackgroundAlpha() {
            return 0.8F;
        }

        @Override
        public int getBackgroundColor() {
            return Color.BLACK;
        }

        @Override
        public Boolean isScrollable() {
            // Only the secondary list scrolls; group 0 is shown as a fixed row.
            return (selectedGroup == 0) ? false : true;
        }
    };

    HorizontalScrollPopup.ItemSelectListener popupSelectListener = new HorizontalScrollPopup.ItemSelectListener() {

        @Override
        public void onItemSelected(int position) {
            String[] typeTitles = selectedGroup == 0 ? primaryTitles : secondaryTitles;
            // Positions outside the current list are ignored, leaving the popup open.
            if ((position < 0) || (position >= typeTitles.length))
                return;

            String indicatorTitle = typeTitles[position];

            // Sends the group and the chosen title key, not its display label.
            if (indicatorCallback != null)
                indicatorCallback.setFirstIndicator(selectedGroup, indicatorTitle);

            // Dismissing and clearing lets onDataReady rebuild the lists again next time.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    };

    /**
     * Shows the horizontal scroll popup for choosing an indicator of the given group.
     * Its height depends on the screen orientation and it is placed at the tapped item.
     */
    private void showPopup(int type, String title, Rect anchor) {
        // The decor view's root supplies the screen size used for the orientation test and popup
        // height.
        View parentView = getActivity().getWindow().getDecorView().getRootView();
        if (parentView == null)
            return;
        int popupHeight;

        // 螢幕直橫立方向不同
        if (parentView.getHeight() > parentView.getWidth()) {
            if (idctLayout != null)
                return;

            // 依照比例算適當長度
            popupHeight = parentView.getHeight() / 10;
        } else {
            popupHeight = parentView.getHeight() / 8;
        }

        // Group and title are stored before the popup is created because popupDataSource reads
        // them when queried; buildTypeList refreshes the lists for the current product.
        selectedGroup = type;
        selectedItem = title;
        buildTypeList();

        // The popup spans the anchor's width and its bottom lines up with the anchor's bottom:
        // anchor left 0, right 540, bottom 800 with height 192 gives x 0, y 608, width 540.
        int popupWidth = (anchor.right - anchor.left);
        int x = anchor.left;
        int y = anchor.bottom - popupHeight;

        popupWindow = new HorizontalScrollPopup(getContext(), popupHeight, popupWidth);
        popupWindow.bind(popupDataSource, popupSelectListener).onCancel();

        // TOP|LEFT gravity makes x and y offsets from the top-left of the parent's window.
        popupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, x, y);
    }

    /*****************************************************
     * OVERRIDE FRAGMENT METHODS *
     *****************************************************/

    @Override
    protected int getLayoutId() {
        return R.layout.ta_view_pager_fragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        // taskBar must be found before setupListeners and applyTheme run, since both dereference
        // it without a null check.
        taskBar = (TaTaskBarLayout) root.findViewById(R.id.ta_task_bar);
        super.initViews(inflater, root);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
        super.initChildFragments(fm, root);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onMapRequest(MapRequest e) {
        super.onMapRequest(e);
    }

    @Override
    public void onSymbolInfoUpdated(byte aStatus, String aStatusTxt) {
        super.onSymbolInfoUpdated(aStatus, aStatusTxt);
    }

    @Override
    public void onCodeResult(byte aIdx, String aIdxTxt, int aIdxValue) {
        super.onCodeResult(aIdx, aIdxTxt, aIdxValue);
    }

    @Override
    public void onExtendedRequest(ExtendedRequest e) {
        super.onExtendedRequest(e);
    }

    @Override
    public IndicatorCallback getIndicatorCallback() {
        return super.getIndicatorCallback();
    }

    @Override
    protected void setupListeners(View root) {
        // The controller returned here receives all chart callbacks; chartListener is assigned
        // before super.setupListeners is called.
        taskBarController = taskBar.attachListeners(taskBarProvider, taskBarCallbacks);
        chartListener = viewListener;
        super.setupListeners(root);
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter helper) {
        LinearLayout.LayoutParams p;
        p = (LinearLayout.LayoutParams) taskBar.getLayoutParams();
        // The task bar is 45 units high after scaling; idctLayout, when present, gets 40.
        p.height = helper.scaleY(45.0);
        taskBar.setLayoutParams(p);

        if (idctLayout != null) {
            p = (LinearLayout.LayoutParams) idctLayout.getLayoutParams();
            p.height = helper.scaleY(40.0);
            idctLayout.setLayoutParams(p);
        }

        super.applyTheme(root, helper);
    }

    @Override
    protected void onDataReady() {
        super.onDataReady();

        // While a popup is open its lists stay untouched, so the shown labels keep matching the
        // positions popupSelectListener indexes.
        if (popupWindow == null)
            buildTypeList();
    }

    @Override
    protected void onQuoteDisconnected() {
        super.onQuoteDisconnected();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // 背景執行歷史或及時中 停止繪圖, 前景時再繪圖
        if (chartView != null && quoteRepository != null) {
            // A hidden page stops drawing and drops the quote subscription for its product; both
            // the chart and the repository must exist for either branch.
            if (!isVisibleToUser) {
                chartView.stop();
                quoteRepository.unsubscribe(productType, productCode);
            } else {
                // 替換商品
                if (productCode != null && (productCode == null || productCode.length() > 0)) {
                    quoteRepository.subscribe(productType, productCode);
                    chartView.restart();
                }
            }
        }
    }
}
