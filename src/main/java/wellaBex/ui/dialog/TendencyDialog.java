/*
 * Lets the user turn three chart lines on or off and saves the choices when confirmed.
 * TendencyAdapter loads the current flags from AppSettings into an item list. Each tap flips the
 * row's check view and copies the new state into its item. Only onConfirmClicked writes the flags
 * back, by position, so closing without confirming leaves the saved settings as they were. The
 * cancel button is hidden.
 */
package wellaBex.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.AppSettings;

/**
 * 選擇趨勢線dialog
 */

public class TendencyDialog extends BaseConfirmDialog {
    private ListView listView;
    private TendencyAdapter tendencyAdapter;

    /**
     * Sets the inherited title field from a string resource.
     */
    public TendencyDialog(Activity context, ConfirmListener listener) {
        super(context, listener);
        this.title = context.getString(R.string.mbkapp_string_dialog_select_tendency_dialog_title);
    }

    @Override
    protected void onConfirmClicked() {
        super.onConfirmClicked();
        for (int i = 0; i < tendencyAdapter.getCount(); i++) {
            TendencyAdapter.TendencyItem tendencyItem = (TendencyAdapter.TendencyItem) tendencyAdapter.getItem(i);
            if (i == 0) {
                AppSettings.getInstance2(getContext()).setSelectedTendencyCdp(tendencyItem.selected);

            } else if (i == 1) {
                AppSettings.getInstance2(getContext()).setSelectedTendencyMa(tendencyItem.selected);

            } else if (i == 2) {
                AppSettings.getInstance2(getContext()).setSelectedTendencyMainForce(tendencyItem.selected);

            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_dialog_select_tendency;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hideCancelButton();
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = findViewById(R.id.listView);
        // The adapter doubles as the row click listener, so toggling and storing both stay inside
        // it.
        tendencyAdapter = new TendencyAdapter();
        listView.setAdapter(tendencyAdapter);
        listView.setOnItemClickListener(tendencyAdapter);

    }

    @Override
    protected void applyStyles() {
        // Uses listView, so it relies on initViews having run first.
        super.applyStyles();
        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getContext());
        adapter.adaptView(listView);
    }

    /**
     * Holds the unsaved selection state for this dialog instance and reads getContext() from the
     * enclosing dialog.
     */
    private class TendencyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private class RowHolder {
            TextView labelView;
            ImageView checkView;

        }

        private class TendencyItem {
            boolean selected;
            String label;

            public TendencyItem(boolean selected, String label) {
                this.selected = selected;
                this.label = label;
            }
        }

        /**
         * The order here is the order onConfirmClicked uses to pick each setting.
         */
        private ArrayList<TendencyItem> items = new ArrayList<TendencyItem>();

        public TendencyAdapter() {
            items.add(new TendencyItem(AppSettings.getInstance2(getContext()).isSelectedTendencyCdp(), "CDP線"));
            items.add(new TendencyItem(AppSettings.getInstance2(getContext()).isSelectedTendencyMa(), "即時均價線"));
            items.add(new TendencyItem(AppSettings.getInstance2(getContext()).isSelectedTendencyMainForce(), "主力成交"));
        }

        @Override
        public int getCount() {
            if (items == null)
                return 0;
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            RowHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.mbkapp_layout_dialog_select_tendency_adapter,
                        parent, false);
                holder = new RowHolder();
                holder.labelView = (TextView) view.findViewById(R.id.textView);
                holder.checkView = (ImageView) view.findViewById(R.id.checkedTextView);

                styleRow(view, holder);
                view.setTag(holder);
            } else {
                holder = (RowHolder) view.getTag();
            }

            bindRow(position, holder);

            return view;
        }

        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RowHolder holder = (RowHolder) view.getTag();
            // 8 is View.GONE: a row whose check view is gone is only tracked, not toggled, and
            // bindRow always sets it VISIBLE.
            if (8 == holder.checkView.getVisibility()) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            // The view flag is flipped first and then copied to the item, so the view and the data
            // stay in step. Example: a selected row tapped once becomes unselected, and
            // item.selected turns false.
            holder.checkView.setSelected(!holder.checkView.isSelected());

            TendencyItem item = (TendencyItem) getItem(position);
            item.selected = holder.checkView.isSelected();

            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }

        private void bindRow(int rowPosition, RowHolder holder) {
            TendencyItem item = (TendencyItem) getItem(rowPosition);

            holder.labelView.setText(item.label);
            holder.checkView.setVisibility(View.VISIBLE);

            // Copies item.selected onto the check view so a recycled row never keeps another row's
            // state.
            if (true == item.selected) {
                holder.checkView.setSelected(true);

            } else {
                holder.checkView.setSelected(false);

            }
        }

        private void styleRow(View view, RowHolder holder) {
            // Applied once per inflated row from getView.
            ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getContext());
            adapter.adaptView(view.findViewById(R.id.relativeLayout));
            adapter.adaptTextView(holder.labelView);
            adapter.adaptView(holder.checkView);

        }
    }


}
