/*
 * Shows the list of existing price and volume alerts, one row per AlertCondition with the symbol
 * name, code and a description built from its item and operator, and reports taps to a host.
 * onAttach takes the host and listener from the parent fragment or, preferring it, the context.
 * onDataReady pulls the alerts, value index and editable flag from the host and creates the
 * adapter before the base class runs. loadSymbolList turns each alert into a SymbolObj for the
 * base class, and onSymbolEvent refreshes the rows so names are read again through getQuoteField.
 * Tapping a row reports the alert's service and symbol ids; tapping a row icon unregisters its
 * symbol and reports the position with a title.
 */
package melreRen.fragment.alertAdd;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.alert.AlertCondition;

import app.colors.SymbolColors;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBKRegMemUIFragment;

public class PriceVolAlertEditFragment extends MBKRegMemUIFragment {
    // ── 提供給父 Activity 的讀取介面 ──────────────────────────
    public interface AlertEditHost {
        /**
         * May return null; getCount then reports no rows and loadSymbolList returns an empty list.
         */
        ArrayList<AlertCondition> getAlerts();
        /**
         * Passed to formatNumber for every row's number and for the removal title.
         */
        int getValueIndex();
        /**
         * Only a true result changes the editable field; a later false never resets it.
         */
        boolean isEditable();
    }

    // ── 向父 Activity 回報事件的監聽介面 ─────────────────────
    public interface AlertEditListener {
        /**
         * Receives the service id, the symbol id and whatever getQuoteField returned for them,
         * possibly empty.
         */
        void onAlertEdited(byte serviceType, String symbolCode, String quoteLabel);
        /**
         * Receives the adapter position and a title built as name(code) followed by the
         * description.
         */
        void onAlertSelected(int position, String label);
    }

    public interface AlertEditMarker {
    }

    /**
     * Set in onAttach and cleared in onDetach; while null, applyHostData does nothing, so no
     * adapter is set.
     */
    private AlertEditHost host;
    private AlertEditListener listener;

    private final AlertEditMarker emptyMarker = new AlertEditMarker() {
    };

    // ── 資料 ─────────────────────────────────────────────────
    private ArrayList<AlertCondition> alerts;
    private boolean editable = false;
    private int valueIndex = 2;

    // ── UI 元件 ───────────────────────────────────────────────
    private ListView listView;
    private AlertListAdapter adapter;

    /**
     * Creates a fresh adapter on every call, so each load shows the list the host returns at that
     * time.
     */
    private void applyHostData() {
        if (null == host) return;
        alerts = host.getAlerts();
        valueIndex = host.getValueIndex();
        adapter = new AlertListAdapter();
        // Needs initViews to have run, since listView is looked up there.
        listView.setAdapter(adapter);

        if (true == host.isEditable()) editable = true;
    } // end applyHostData

    @Override
    public void onQuoteConnectFailed() {
        // 不需要
    } // end onRefresh

    @Override
    protected void onDataReady() {
        // Alerts and the adapter are set before the base class's onDataReady runs.
        applyHostData();
        super.onDataReady();
    } // end onLoadData

    @Override
    protected void onQuoteDisconnected() {

        super.onQuoteDisconnected();
    } // end onStopUpdates

    @Override
    protected int getLayoutId() {
        return R.layout.priceVolAlertEditLayoutId;
    } // end getLayoutId

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        listView = (ListView) view.findViewById(R.id.listViewId);
    } // end initViews

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View view) {
        // 此頁面不需要子 Fragment
    } // end initChildFragments

    @Override
    protected void setupListeners(View view) {
        listView.setOnItemClickListener(itemClickListener);
    } // end setupListeners

    @Override
    protected void applyTheme(View view, ScreenAdapter adapter) {
        // 此頁面目前無需額外主題調整
    } // end applyTheme

    @Override
    protected ArrayList<SymbolObj> loadSymbolList() {
        ArrayList<SymbolObj> list = new ArrayList<>();

        if (null != alerts) {
            for (AlertCondition alert : alerts) {
                // One SymbolObj per alert, in list order; two alerts on the same symbol give two
                // entries.
                list.add(alert.toSymbolObj());
            }
        }

        return list;
    } // end loadSymbolList

    @Override
    protected void onSymbolEvent(byte serviceType, String symbolCode) {
        // Skips events that arrive before initViews found the list or before onDataReady created
        // the adapter.
        if (null != listView && null != adapter) {
            adapter.notifyDataSetChanged();
        }
    } // end onSymbolEvent

// ────────────────────────────────────────────────────────────────
// 將裝置轉型
// ────────────────────────────────────────────────────────────────

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent instanceof AlertEditHost) {
            host = (AlertEditHost) parent;
        }
        if (parent instanceof AlertEditListener) {
            listener = (AlertEditListener) parent;
        }
        // The context is checked after the parent, so a context that implements an interface
        // overrides the parent fragment.
        if (context instanceof AlertEditHost) {
            host = (AlertEditHost) context;
        }
        if (context instanceof AlertEditListener) {
            listener = (AlertEditListener) context;
        }
    } // end onAttach

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
        listener = null;
    } // end onDetach

// ────────────────────────────────────────────────────────────────
// ListView 點擊監聽
// ────────────────────────────────────────────────────────────────

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes alerts directly, the same way getItem and getItemId do.
            AlertCondition alert = alerts.get(position);
            if (null != listener) {
                // The quote field is passed unchanged even when empty; only bindRow falls back to
                // the stored name.
                String field = getQuoteField(alert.getServiceId(), alert.getSymbolId());
                listener.onAlertEdited(alert.getServiceId(), alert.getSymbolId(), field);
            }

            // Tracking runs whether or not a listener is attached.
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
        }
    }; // end itemClickListener

// ────────────────────────────────────────────────────────────────
// 自定義 ListView 列表配接器
// ────────────────────────────────────────────────────────────────

    public class AlertListAdapter extends BaseAdapter {

        /**
         * Stored in each row view's tag so the lookups run only when a row is first inflated.
         */
        private class ViewHolder {
            RelativeLayout rootLayout;
            ImageView iconView;

            RelativeLayout itemLayout;
            LinearLayout bottomLayout;
            TextView nameView;
            TextView codeView;
            TextView detailView;

            ImageView removeIcon;
        }

        private void styleHolder(ViewHolder holder) {
            // Called only for newly inflated rows, so recycled rows keep the scaling they got
            // once.
            ScreenAdapter adapter = ScreenAdapter.getInstance(getActivity());

            adapter.adaptView(holder.rootLayout);
            adapter.adaptView(holder.iconView);

            adapter.adaptView(holder.bottomLayout);
            adapter.adaptTextView(holder.nameView);
            adapter.adaptTextView(holder.codeView);
            adapter.adaptTextView(holder.detailView);
            adapter.adaptView(holder.removeIcon);
        }

        /**
         * 將警示條件資料填入列表
         */
        private void bindRow(ViewHolder holder, AlertCondition alert) {
            // 設定第一行 股票名稱
            String nameField = getQuoteField(alert.getServiceId(), alert.getSymbolId());
            // With no quote name yet, the row uses the name stored in the alert and logs the
            // symbol id.
            if (true == TextUtils.isEmpty(nameField)) {
                nameField = alert.getSymbolName();
                String logMessage = alert.getSymbolId() + " 尚未回補到股名, 使用檔案內的：" + nameField;
                DebugLog.debug("RDLog", logMessage);
            }

            holder.nameView.setText(nameField);

            // 設定第一行第一列 股票代號
            holder.codeView.setText(String.format("(%s)", alert.getSymbolId()));

            // 設定警示內容
            String items = alert.getItems();
            int operatorType = alert.getOperator();

            // valueIndex sets the number formatting for every row.
            String number = alert.formatNumber(valueIndex);
            // An item and operator pair without a match gives an empty detail line.
            String description = buildDescription(items, operatorType, number);
            holder.detailView.setText(description);

            // Colors are reset on every bind because a recycled row may still carry the highlight
            // from a different alert.
            holder.codeView.setTextColor(SymbolColors.colorLightGray);
            holder.nameView.setTextColor(SymbolColors.colorLightGray);

            // Rows whose service id is 122 get the cyan highlight on both name and code.
            if (122 == alert.getServiceId()) {
                holder.codeView.setTextColor(SymbolColors.colorCyan);
                holder.nameView.setTextColor(SymbolColors.colorCyan);
            }
        } // end bindRow

        /**
         * 自動引進對應的字串
         */
        private String buildDescription(String items, int operatorType, String number) {
            // Matching is by item code, then operator: the two limit items ignore the operator,
            // PRICE uses 1 for greater-than and 2 for less-than, the rise/fall items use it to
            // pick the rise or fall wording with greater-than, and the four volume items match
            // only operator 1. E.g. PRICE with operator 2 and "25.5" gives the price label, the
            // less-than label and "25.5".
            if (items.equals("UPLIMIT")) {
                return getResources().getString(R.string.alertUpLimit);
            } else if (items.equals("DOWNLIMIT")) {
                return getResources().getString(R.string.alertDownLimit);
            } else if (items.equals("PRICE") && operatorType == 1) {
                return getResources().getString(R.string.alertPrice)
                        + getResources().getString(R.string.alertGreaterThan) + number;
            } else if (items.equals("PRICE") && operatorType == 2) {
                return getResources().getString(R.string.alertPrice)
                        + getResources().getString(R.string.alertLessThan) + number;
            } else if (items.equals("UPDOWNPRICE") && operatorType == 1) {
                return getResources().getString(R.string.alertRiseAmount)
                        + getResources().getString(R.string.alertGreaterThan) + number;
            } else if (items.equals("UPDOWNPRICE") && operatorType == 2) {
                return getResources().getString(R.string.alertFallAmount)
                        + getResources().getString(R.string.alertGreaterThan) + number;
            } else if (items.equals("UPDOWNRATIO") && operatorType == 1) {
                return getResources().getString(R.string.alertRiseRatio)
                        + getResources().getString(R.string.alertGreaterThan) + number;
            } else if (items.equals("UPDOWNRATIO") && operatorType == 2) {
                return getResources().getString(R.string.alertFallRatio)
                        + getResources().getString(R.string.alertGreaterThan) + number;
            } else if (items.equals("SVOL") && operatorType == 1) {
                return getResources().getString(R.string.alertSingleVolume)
                        + getResources().getString(R.string.alertGreaterThan) + number;
            } else if (items.equals("TVOL") && operatorType == 1) {
                return getResources().getString(R.string.alertTotalVolume)
                        + getResources().getString(R.string.alertGreaterThan) + number;
            } else if (items.equals("BIDVOL") && operatorType == 1) {
                return getResources().getString(R.string.alertBidVolume)
                        + getResources().getString(R.string.alertGreaterThan) + number;
            } else if (items.equals("ASKVOL") && operatorType == 1) {
                return getResources().getString(R.string.alertAskVolume)
                        + getResources().getString(R.string.alertGreaterThan) + number;
            } else {
                // Any other pair, e.g. SVOL with operator 2, yields an empty string.
                return "";
            } // end if else
        } // end buildDescription

        @Override
        public int getCount() {
            // A null list shows as an empty ListView instead of failing.
            return (null == alerts) ? 0 : alerts.size();
        } // end getCount

        @Override
        public Object getItem(int position) {
            return alerts.get(position);
        } // end getItem

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow list positions rather than the alerts
            // themselves.
            return position;
        } // end getItemId

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;

            if (null == convertView) {
                // Inflated against the parent for layout params but not attached; ListView
                // attaches the returned view itself.
                view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.priceVolAlertItemLayoutId, parent, false);
                holder = new ViewHolder();

                holder.rootLayout = (RelativeLayout) view.findViewById(R.id.rowRootId);
                holder.iconView = (ImageView) view.findViewById(R.id.rowIconId);

                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rowItemId);
                holder.bottomLayout = (LinearLayout) view.findViewById(R.id.rowBottomId);
                holder.nameView = (TextView) view.findViewById(R.id.rowNameId);
                holder.codeView = (TextView) view.findViewById(R.id.rowCodeId);
                holder.detailView = (TextView) view.findViewById(R.id.rowDetailId);

                holder.removeIcon = (ImageView) view.findViewById(R.id.rowRemoveId);

                // Scaling and tagging happen once per inflated row.
                styleHolder(holder);
                view.setTag(holder);
            } else {
                view = convertView;
                // Recycled rows reuse the holder saved in their tag.
                holder = (ViewHolder) view.getTag();
            }

            AlertCondition alert = (AlertCondition) getItem(position);
            bindRow(holder, alert);
            // A new listener per bind, so the icon reports the row's current position rather than
            // the one it had before recycling.
            holder.iconView.setOnClickListener(new IconClickListener(position));

            return view;
        } // end getView

        class IconClickListener implements View.OnClickListener {

            private final int position;

            IconClickListener(int position) {
                this.position = position;
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Acts only for the row icon and only when a listener is attached; otherwise the
                // tap is just tracked.
                int viewId = v.getId();

                // 點擊刪除圖示
                if (R.id.rowIconId == viewId && null != listener) {
                    AlertCondition alert = alerts.get(position);
                    // E.g. name "ABC", code "1234" and description "D" give "ABC(1234) D".
                    String title = String.format(
                            "%s(%s) %s", alert.getSymbolName(), alert.getSymbolId(),
                            buildDescription(alert.getItems(), alert.getOperator(), alert.formatNumber(valueIndex))
                    );

                    // The SymbolObj is built with the symbol id as both its first and second
                    // arguments, and unregistering happens before the listener is told.
                    PriceVolAlertEditFragment.this.unregisterSymbol(
                            new SymbolObj(alert.getSymbolId(), alert.getSymbolId(), alert.getServiceId()));

                    // Only reports the tap; this method does not remove the alert from alerts or
                    // refresh the list.
                    listener.onAlertSelected(position, title);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            } // end onClick
        } // end class IconClickListener

    } // end class AlertListAdapter

} // end class PriceVolAlertEditFragment
