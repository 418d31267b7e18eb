/*
 * Hosts a technical chart page on top of TaFragment and adds a task bar plus a popup for switching
 * the indicator shown in a chart area. Chart events reach the task bar through viewListener, which
 * forwards to the handle returned when setupListeners attaches taskBarListener and
 * taskBarPageListener. Tapping a chart stores the tapped group and key, rebuilds the candidate
 * lists and opens a HorizontalScrollPopup. That popup reads the lists through popupDataSource, and
 * a pick goes through popupSelectListener to indicatorCallback. Visibility changes start or stop
 * the chart and quote subscription together.
 */
package melreRen.fragment.StockOverview.Function;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.midero.wellaBex.R;

import com.midero.aBkManager.symbol.QuoteSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.notify.HorizontalScrollPopup;

import layout.ScreenAdapter;

import melreRen.fragment.technical.ScrollType;
import melreRen.fragment.technical.TaChartConstants;
import melreRen.fragment.technical.TaFragment;
import melreRen.fragment.technical.TaIdctSeclectlayout;
import melreRen.fragment.technical.TaTaskBarLayout;
import melreRen.fragment.technical.TaView;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

import app.market.QuoteManager;

import request.ExtendedRequest;
import request.MapRequest;

public class TaViewPagerFragment extends TaFragment {
    private TaTaskBarLayout taskBar = null;
    private TaTaskBarLayout.TaskBarCallback taskBarHandle = null;
    private TaIdctSeclectlayout idctSelectLayout = null;
    private HorizontalScrollPopup popupWindow = null;

    /**
     * Parallel arrays: a key and its label share an index, so getSelectedIndex and onItemSelected
     * can map between popup positions and keys.
     */
    private String[] primaryKeys = null;
    private String[] secondaryKeys = null;
    private String[] primaryLabels = null;
    private String[] secondaryLabels = null;

    /**
     * Group 0 selects the primary arrays, and any other value selects the secondary arrays; -1
     * means no chart has been tapped yet.
     */
    private int selectedGroup = -1;
    private String selectedKey = "";

    /**
     * Chart callbacks, installed as chartListener by loadChart; those that reach the task bar do
     * nothing until setupListeners has stored taskBarHandle.
     */
    TaView.TaViewListener viewListener = new TaView.TaViewListener() {
        @Override
        public void onSymbolChanged(QuoteSeries series) {
            if (taskBarHandle != null) taskBarHandle.onSymbolChanged(series);
        }

        @Override
        public void onScrollState(ScrollType state) {
        }

        @Override
        public void onCursorMoved(int row, boolean hasMore) {
            if (taskBarHandle != null) taskBarHandle.onChartPageChanged(row, hasMore);
        }

        @Override
        public void onChartTapped(int group, String identifier, Rect bounds) {
            showPopup(group, identifier, bounds);
        }

        @Override
        public void setDataType(int type) {
            if (taskBarHandle != null) taskBarHandle.onCursorIndex(type);
        }

        @Override
        public void onRefresh() {
        }
    };

    TaTaskBarLayout.TaskBarListener taskBarListener = new TaTaskBarLayout.TaskBarListener() {
        @Override
        public boolean isTradeEnabled() {
            // With no host, trading is reported as disabled.
            if (host != null) return host.isDrawingEnabled();
            return false;
        }

        @Override
        public int getCategoryNo(SymbolGroupItem item) {
            // The item is ignored; every item maps to the current session index.
            return sessionIndex;
        }
    };

    /**
     * Only selectFirstIndicator does anything; the name list is always empty and setFirstIndicator
     * ignores its arguments.
     */
    TaTaskBarLayout.TaskBarStateListener taskBarPageListener = new TaTaskBarLayout.TaskBarStateListener() {
        @Override
        public void selectFirstIndicator(int idx) {
            if (indicatorCallback != null) indicatorCallback.selectFirstIndicator(idx);
        }

        @Override
        public String[] getFirstIndicatorNames() {
            return new String[0];
        }

        @Override
        public void setFirstIndicator(String title, int type) {
        }
    };

    /**
     * Copies chartKeys and the matching chartTitles by index, so chartTitles must be at least as
     * long as chartKeys.
     */
    private void initTitleArrays() {
        int count = TaChartConstants.chartKeys.length;
        this.primaryKeys = new String[count];
        this.primaryLabels = new String[count];
        for (int i = 0; i < count; i++) {
            this.primaryKeys[i] = TaChartConstants.chartKeys[i];
            this.primaryLabels[i] = TaChartConstants.chartTitles[i];
        }
    }

    /**
     * The secondary list always starts with identifier indices 0 to 7, then adds extras by product
     * type. For example, type 16 with a non-index symbol adds 8 to 17 for 18 entries. Type 16 with
     * index code "#001" or "#026" adds 18 for 9 entries. Types 1, 109, 8 or 14 add 19. Any other
     * type keeps 8.
     */
    private void initItemLists() {
        initTitleArrays();
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            list.add(i);
        }
        byte type = this.productType;
        if (type == 16) {
            if (!QuoteManager.isIndexSymbol(type, this.productCode)) {
                for (int i = 8; i < 18; i++) {
                    list.add(i);
                }
            } else if (this.productCode.equals("#001") || this.productCode.equals("#026")) {
                list.add(18);
            }
        } else if (type == 1 || type == 109 || type == 8 || type == 14) {
            list.add(19);
        }
        int count = list.size();
        this.secondaryKeys = new String[count];
        this.secondaryLabels = new String[count];
        for (int i = 0; i < count; i++) {
            this.secondaryKeys[i] = TaChartConstants.chartIdentifiers[list.get(i)];
            // For index symbols or session 0, the volume chart entry is labelled "AMT" instead of
            // its usual label; every other entry keeps chartLabels.
            if (QuoteManager.isIndexSymbol(this.productType, this.productCode) || this.sessionIndex == 0) {
                if (this.secondaryKeys[i].equals("TA_IDCT_VOL_CHART")) {
                    this.secondaryLabels[i] = "AMT";
                } else {
                    this.secondaryLabels[i] = TaChartConstants.chartLabels[list.get(i)];
                }
            } else {
                this.secondaryLabels[i] = TaChartConstants.chartLabels[list.get(i)];
            }
        }
    }

    /**
     * Uses the root view's size to choose the popup height: a tenth of the height when taller than
     * wide, an eighth otherwise.
     */
    private void showPopup(int groupIndex, String identifier, Rect anchorRect) {
        Window window = getActivity().getWindow();
        View decorView = window.getDecorView();
        View contentView = decorView.getRootView();
        if (contentView == null) return;
        int popupHeight;
        if (contentView.getHeight() > contentView.getWidth()) {
            // In portrait, the popup is not shown while idctSelectLayout exists.
            if (this.idctSelectLayout != null) return;
            popupHeight = contentView.getHeight() / 10;
        } else {
            popupHeight = contentView.getHeight() / 8;
        }
        // The selection must be stored before initItemLists and before the popup binds, because
        // the data provider reads selectedGroup and selectedKey on demand.
        this.selectedGroup = groupIndex;
        this.selectedKey = identifier;
        initItemLists();
        // The popup spans the anchor from its left to its right edge and sits so that its bottom
        // lines up with the anchor's bottom. For example, left 0, right 300 and bottom 500 with
        // height 80 give width 300 at position (0, 420).
        int xOffset = anchorRect.right;
        int yOffset = anchorRect.left;
        int yPosition = anchorRect.bottom - popupHeight;
        int popupWidth = xOffset - yOffset;
        this.popupWindow = new HorizontalScrollPopup(getContext(), popupHeight, popupWidth);
        this.popupWindow.bind(this.popupDataSource, this.popupSelectListener).onCancel();
        this.popupWindow.showAtLocation(contentView, 51, yOffset, yPosition);
    }

    @Override
    public void onMapRequest(MapRequest mapRequest) {
        super.onMapRequest(mapRequest);
    }

    @Override
    public void onSymbolInfoUpdated(byte productType, String productCode) {
        super.onSymbolInfoUpdated(productType, productCode);
    }

    @Override
    public void onCodeResult(byte productType, String productCode, int period) {
        super.onCodeResult(productType, productCode, period);
    }

    @Override
    public void onExtendedRequest(ExtendedRequest extendedRequest) {
        super.onExtendedRequest(extendedRequest);
    }

    @Override
    protected void onDataReady() {
        super.onDataReady();
        // Lists are rebuilt only while no popup is open, so an open popup keeps the arrays it was
        // bound to.
        if (this.popupWindow == null) {
            initItemLists();
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        super.onQuoteDisconnected();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.taViewPagerFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        // taskBar must be found here because setupListeners and applyTheme dereference it.
        this.taskBar = (TaTaskBarLayout) root.findViewById(R.id.ta_task_bar);
        super.initViews(inflater, root);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
        super.initChildFragments(fm, root);
    }

    @Override
    protected void setupListeners(View root) {
        // Keeps the handle that the chart listener callbacks forward to.
        this.taskBarHandle = this.taskBar.attachListeners(this.taskBarListener, this.taskBarPageListener);
        super.setupListeners(root);
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        // Sets the task bar to a scaled height of 30 and the optional selector to 40 before the
        // base theming runs.
        LinearLayout.LayoutParams taskBarParams = (LinearLayout.LayoutParams) this.taskBar.getLayoutParams();
        taskBarParams.height = adapter.scaleY(30.0);
        this.taskBar.setLayoutParams(taskBarParams);
        if (this.idctSelectLayout != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.idctSelectLayout.getLayoutParams();
            params.height = adapter.scaleY(40.0);
            this.idctSelectLayout.setLayoutParams(params);
        }
        super.applyTheme(root, adapter);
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
    protected void loadChart() {
        // Assigned before the base load so the chart is created with this fragment's listener.
        this.chartListener = this.viewListener;
        super.loadChart();
    }

    @Override
    public TaFragment.IndicatorCallback getIndicatorCallback() {
        return super.getIndicatorCallback();
    }

    HorizontalScrollPopup.DataProvider popupDataSource = new HorizontalScrollPopup.DataProvider() {
        @Override
        public double getFontScale() {
            return 12;
        }

        @Override
        public double getItemCount() {
            // Reports at most 5; for example, 18 secondary labels give 5.
            return Math.min(TaViewPagerFragment.this.selectedGroup == 0 ? TaViewPagerFragment.this.primaryLabels.length : TaViewPagerFragment.this.secondaryLabels.length, 5);
        }

        @Override
        public float getBackgroundAlpha() {
            return 0.8f;
        }

        @Override
        public String[] getLabels() {
            return TaViewPagerFragment.this.selectedGroup == 0 ? TaViewPagerFragment.this.primaryLabels : TaViewPagerFragment.this.secondaryLabels;
        }

        @Override
        public Boolean isScrollable() {
            // Only the primary list scrolls off; the secondary list can scroll.
            return TaViewPagerFragment.this.selectedGroup == 0 ? Boolean.valueOf(false) : Boolean.valueOf(true);
        }

        @Override
        public int getSelectedIndex() {
            List<String> keys = TaViewPagerFragment.this.selectedGroup == 0 ? Arrays.asList(TaViewPagerFragment.this.primaryKeys) : Arrays.asList(TaViewPagerFragment.this.secondaryKeys);
            int idx = keys.indexOf(TaViewPagerFragment.this.selectedKey);
            // An unknown or empty selectedKey falls back to the first item.
            return idx == -1 ? 0 : idx;
        }

        @Override
        public int getNormalColor() {
            return -16777216;
        }

        @Override
        public int getBackgroundColor() {
            return -1;
        }

        @Override
        public int getSelectedColor() {
            return TaChartConstants.lightGrayColor;
        }
    };

    HorizontalScrollPopup.ItemSelectListener popupSelectListener = new HorizontalScrollPopup.ItemSelectListener() {
        @Override
        public void onItemSelected(int index) {
            // Uses the same group rule as the data provider, so the index maps to the key that was
            // shown at that position; out-of-range indices are ignored.
            List<String> keys = TaViewPagerFragment.this.selectedGroup == 0 ? Arrays.asList(TaViewPagerFragment.this.primaryKeys) : Arrays.asList(TaViewPagerFragment.this.secondaryKeys);
            if (index < 0 || index >= keys.size()) return;
            String key = keys.get(index);
            if (TaViewPagerFragment.this.indicatorCallback != null) {
                TaViewPagerFragment.this.indicatorCallback.setFirstIndicator(TaViewPagerFragment.this.selectedGroup, key);
            }
            // Clearing the reference lets onDataReady rebuild the item lists again.
            if (TaViewPagerFragment.this.popupWindow != null) {
                TaViewPagerFragment.this.popupWindow.dismiss();
                TaViewPagerFragment.this.popupWindow = null;
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Nothing happens before the chart view and quote controller exist. Becoming visible
        // subscribes and restarts only when a product code is set. Becoming hidden always stops
        // the chart and unsubscribes.
        if (chartView != null && quoteController != null) {
            if (visible) {
                if (productCode != null && productCode.length() > 0) {
                    quoteController.subscribe(this.productType, this.productCode);
                    chartView.restart();
                }
            } else {
                chartView.stop();
                quoteController.unsubscribe(this.productType, this.productCode);
            }
        }
    }
}
