/*
 * Shows an editable parameter list for one indicator type and period, and for indicator type 1
 * also two header switches tied to a Panel. loadArguments reads the key recorder from the
 * arguments, looks up the profile and Panel in the shared ProfileStore, and builds the setting
 * items, each bound to the period and the Panel. SettingItemAdapter draws those items, and
 * StepClickListener, the row listeners and the focus handler write edits back into them. The
 * header checkboxes write straight to the Panel, while update re-reads the Panel when the store
 * notifies with 3, and only while the fragment is resumed. The refresh listener resets every item
 * and unchecks both headers.
 */
package melreRen.fragment.MBkTa.MBkTaSetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import app.chart2.Panel;
import app.chart2.ProfileStore;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.fragment.MBkTa.IndicatorConfig;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingItem;

import callback.RefreshListener;

public class MBkTaSettingParamChildFragment extends MBkTaSettingBaseFragment implements Observer {

    /**
     * Puts the type, the key recorder and, unless periodType is -1, the period into the given
     * Bundle, and creates a Bundle when none is passed. A passed Bundle is filled in place and
     * becomes the fragment's arguments. With periodType -1 the key is absent, so getPeriodType
     * later returns -1.
     */
    public static MBkTaSettingParamChildFragment newInstance(int idctType, int periodType,
                                                             MBkTaSettingDataKeyRecorder kr,
                                                             Bundle bundle) {
        MBkTaSettingParamChildFragment fragment = new MBkTaSettingParamChildFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("BUNDLE_KEY_INT_IDCT_TYPE", idctType);
        if (-1 != periodType) {
            bundle.putInt("BUNDLE_KEY_INT_Period_Type", periodType);
        }
        bundle.putParcelable("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder", kr);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Set by loadArguments. When the arguments or the recorder are missing, the profile and Panel
     * are not looked up.
     */
    private MBkTaSettingDataKeyRecorder keyRecorder = null;
    private TextView titleView = null;
    private SettingItemAdapter adapter;
    private ListView listView;
    /**
     * Built by loadArguments from the indicator type. Its order fixes the row positions that the
     * adapter, StepClickListener and the row listeners all index by.
     */
    private ArrayList<MBkTaSettingItem> items;
    /**
     * The four header fields are created only for indicator type 1. For other types they stay
     * null, and each use of them is guarded by isMovingAverage.
     */
    private View firstHeaderView = null;
    private View secondHeaderView = null;
    private TextView firstHeaderTitle = null;
    private TextView secondHeaderTitle = null;
    private CheckBox firstCheckBox = null;
    private CheckBox secondCheckBox = null;

    private ScaledScreenAdapter themeHelper;
    /**
     * Looked up from the store for the key recorder. The header checkboxes read and write its
     * movable and visible flags, and each item is bound to it.
     */
    private Panel tradeSettings;

    /**
     * Unchecking a header that was checked fires checkChangeListener, so the Panel's movable and
     * visible flags are turned off as well. Each item's value becomes its default as a whole
     * number, for example a default of 20 gives "20". notifyDataSetChanged then redraws the rows
     * from the reset items.
     */
    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            if (isMovingAverage() && keyRecorder != null) {
                firstCheckBox.setChecked(false);
                secondCheckBox.setChecked(false);
            }
            for (MBkTaSettingItem item : items) {
                item.setValue(String.valueOf(item.defaultValue.intValue()));
                if (item.checked != null) item.setChecked(item.checked);
            }

            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Shared by both headers. The source view decides whether the Panel's movable flag or its
     * visible flag is set, and any other button only has its click recorded.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == firstCheckBox) {
                tradeSettings.setMovable(isChecked);
            } else if (buttonView == secondCheckBox) {
                tradeSettings.setVisible(isChecked);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    private boolean isMovingAverage() {
        return 1 == getIdctType();
    }

    /**
     * Without arguments the period is 7. With arguments but no period key, as when newInstance got
     * -1, the result is -1.
     */
    private int getPeriodType() {
        Bundle args = getArguments();
        if (null == args) return 7;
        return args.getInt("BUNDLE_KEY_INT_Period_Type", -1);
    }

    /**
     * Reads the key recorder from the arguments and builds the setting items.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        ProfileStore store = ProfileStore.getInstance();
        if (null != args) {
            keyRecorder = args.getParcelable("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder");
            if (null != keyRecorder) {
                // profile is a field of the base class. Both lookups use the same recorder as the
                // key.
                profile = store.getProfileFor(keyRecorder);
                tradeSettings = store.getPanel(keyRecorder);
            }
        }
        // Items are built whether or not a recorder was found. Without one, tradeSettings is not
        // assigned here before it is passed to bindQuoteSetting.
        items = IndicatorConfig.buildSettingItems(getIdctType());
        for (int i = 0; i < items.size(); i++) {
            items.get(i).bindQuoteSetting(getPeriodType(), tradeSettings);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.paramChildFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View contentView) {
        // Must run before the adapter is set, because getCount and getView read items. It must
        // also run before the header checkboxes read tradeSettings.
        loadArguments();
        titleView = (TextView) contentView.findViewById(R.id.paramTitle);
        titleView.setText(IndicatorConfig.getIndicatorDescription(getIdctType()));
        listView = (ListView) contentView.findViewById(R.id.paramList);
        adapter = new SettingItemAdapter();
        listView.setAdapter(adapter);

        // For type 1 the title is hidden and two non-selectable header rows are added above the
        // items. Their checkboxes start from the Panel's current flags. ListView passes positions
        // without the headers to SettingItemAdapter, so item indices stay aligned with items.
        if (isMovingAverage()) {
            titleView.setVisibility(View.GONE);
            firstHeaderView = inflater.inflate(R.layout.paramHeader, null);
            firstHeaderTitle = (TextView) firstHeaderView.findViewById(R.id.headerTitle);
            firstHeaderTitle.setText("扣抵值隨查價線移動");
            firstCheckBox = (CheckBox) firstHeaderView.findViewById(R.id.headerCheckBox);
            firstCheckBox.setChecked(tradeSettings.isMovable());

            secondHeaderView = inflater.inflate(R.layout.paramHeader, null);
            secondHeaderTitle = (TextView) secondHeaderView.findViewById(R.id.headerTitle);
            secondHeaderTitle.setText("顯示扣抵值資訊");
            secondCheckBox = (CheckBox) secondHeaderView.findViewById(R.id.headerCheckBox);
            secondCheckBox.setChecked(tradeSettings.isVisible());
            listView.addHeaderView(firstHeaderView, null, false);
            listView.addHeaderView(secondHeaderView, null, false);
        }


    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected void initChildFragments(FragmentManager manager, View contentView) {

    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected void setupListeners(View contentView) {
        // Relies on initViews having created the header views and checkboxes.
        if (!isMovingAverage()) return;
        firstCheckBox.setOnCheckedChangeListener(checkChangeListener);
        secondCheckBox.setOnCheckedChangeListener(checkChangeListener);
        // A tap anywhere on a header row goes to its checkbox through performClick. That toggles
        // the checkbox, which in turn reaches checkChangeListener and the Panel.
        firstHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                firstCheckBox.performClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        secondHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                secondCheckBox.performClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        // SettingItemAdapter.applyTheme also reads themeHelper when a row view is first built, so
        // rows depend on this assignment having been made.
        themeHelper = ScaledScreenAdapter.getScaledInstance(getActivity());
        themeHelper.adaptTextView(titleView);
        if (isMovingAverage()) {
            themeHelper.adaptView(firstHeaderView.findViewById(R.id.headerContainer));
            themeHelper.adaptTextView(firstHeaderTitle);
            themeHelper.adaptTextView(firstHeaderView.findViewById(R.id.headerSubtitle));
            themeHelper.adaptButton(firstCheckBox);

            themeHelper.adaptView(secondHeaderView.findViewById(R.id.headerContainer));
            themeHelper.adaptTextView(secondHeaderTitle);
            themeHelper.adaptTextView(secondHeaderView.findViewById(R.id.headerSubtitle));
            themeHelper.adaptButton(secondCheckBox);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ProfileStore.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is added here and removed in onPause, so update only runs while the
        // fragment is resumed.
        ProfileStore.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only notifications from ProfileStore that carry the Integer 3 resync the header
        // checkboxes from the Panel. setChecked fires checkChangeListener when the state changes,
        // which writes the same value back.
        if (o instanceof ProfileStore) {
            if (arg instanceof Integer && ((int) arg) == 3
                    && isMovingAverage()) {
                firstCheckBox.setChecked(tradeSettings.isMovable());
                secondCheckBox.setChecked(tradeSettings.isVisible());
            }
        }

    }

    public RefreshListener getRefreshListener() {
        return refreshListener;
    }

    /**
     * Created for each row in getView with that row's position. The clicked button carries the
     * row's ViewHolder as its tag, set in getView, which is how the matching EditText is found.
     */
    class StepClickListener implements View.OnClickListener {
        private int position;

        public StepClickListener(int position) {
            this.position = position;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();
            SettingItemAdapter.ViewHolder holder = (SettingItemAdapter.ViewHolder) v.getTag();
            MBkTaSettingItem item = items.get(position);
            String str = holder.valueEdit.getText().toString();
            // Empty or non-numeric text steps from the stored value, or the default if there is
            // none.
            int realValue;
            // Example: with text "abc" and stored value "12", parsing fails and realValue is 12,
            // then minus makes it 11.
            try {
                realValue = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                realValue = TextUtils.isEmpty(item.getValue()) ? item.defaultValue.intValue()
                        : Integer.parseInt(item.getValue());
            }
            // Each step is clamped only on its own side. With firstValue 1 and text "1", minus
            // gives 0, which is raised back to 1.
            if (id == holder.minusButton.getId()) {
                realValue--;
                if (realValue < item.firstValue) realValue = item.firstValue;
                holder.valueEdit.setText(String.valueOf(realValue));
            } else if (id == holder.plusButton.getId()) {
                realValue++;
                if (realValue > item.secondValue) realValue = item.secondValue;
                holder.valueEdit.setText(String.valueOf(realValue));
            }
            // The value is stored even when the clicked view is neither button. In that case it is
            // just the parsed or fallback number.
            item.setValue(String.valueOf(realValue));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }


    class SettingItemAdapter extends BaseAdapter {
        class ViewHolder {
            RelativeLayout container = null;
            CheckBox checkBox = null;
            TextView titleText = null;
            ImageView colorView = null;
            EditText valueEdit = null;
            ImageButton minusButton = null;
            ImageButton plusButton = null;
        }

        /**
         * A null enabled flag hides the checkbox. bindListeners runs first in getView, so
         * setChecked here fires the new listener when the state changes, and that writes the flag
         * to the item at this row's position.
         */
        private void bindCheckBox(CheckBox checkBox, MBkTaSettingItem item) {
            if (item.getEnabled() == null) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(item.getEnabled());
            }
        }

        /**
         * INVISIBLE keeps the swatch's space in the layout, whereas the checkbox uses GONE and
         * gives its space up.
         */
        private void bindColor(ImageView colorView, MBkTaSettingItem item) {
            if (item.getColor() == null) {
                colorView.setVisibility(View.INVISIBLE);
            } else {
                colorView.setVisibility(View.VISIBLE);
                colorView.setBackgroundColor(item.getColor());
            }
        }

        /**
         * Called on every getView, not only when a row is inflated, because the listeners capture
         * position. A recycled row would otherwise act on the item it showed before.
         */
        private void bindListeners(final ViewHolder holder, final int position,
                                   View.OnClickListener clickListener) {
            holder.minusButton.setOnClickListener(clickListener);
            holder.plusButton.setOnClickListener(clickListener);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    items.get(position).setChecked(isChecked);
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    holder.checkBox.performClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Edits apply only when the field loses focus. Text equal to the stored value is
            // ignored, a value from firstValue to secondValue inclusive is stored, and anything
            // else reverts the field. Example: with range 1 to 100, stored "20" and typed "250",
            // "20" is shown again. With no stored value the default is shown instead.
            holder.valueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText ev = (EditText) v;
                        String str = ev.getText().toString();
                        MBkTaSettingItem item = items.get(position);
                        if (str.equals(item.getValue())) {
                            return;
                        }
                        int realValue = 0;
                        try {
                            realValue = Integer.parseInt(str);
                        } catch (NumberFormatException e) {
                            // non-numeric input is treated as 0
                        }
                        String show = null;
                        if (realValue <= item.secondValue && realValue >= item.firstValue) {
                            item.setValue(String.valueOf(realValue));
                            show = item.getValue();
                        } else {
                            if (TextUtils.isEmpty(item.getValue())) {
                                show = String.valueOf(item.defaultValue.intValue());
                            } else {
                                show = item.getValue();
                            }
                        }
                        ev.setText(show);
                    }
                }
            });
        }

        /**
         * Runs once for each inflated row. Recycled rows keep their themed views, so it is not
         * repeated for them.
         */
        private void applyTheme(ViewHolder holder) {
            themeHelper.adaptView(holder.container);
            themeHelper.adaptButton(holder.checkBox);
            themeHelper.adaptTextView(holder.titleText);
            themeHelper.adaptEditText(holder.valueEdit);
            themeHelper.adaptView(holder.colorView);
            themeHelper.adaptImageButton(holder.minusButton);
            themeHelper.adaptImageButton(holder.plusButton);
        }

        @Override
        public int getCount() {
            // items is null until loadArguments runs, so the list reports zero rows before then.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Only a new row is inflated and themed. Its holder is stored as the row's tag and on
            // both step buttons, where StepClickListener reads it back.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.paramItem, null);
                holder = new ViewHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.itemContainer);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
                holder.titleText = (TextView) convertView.findViewById(R.id.itemTitle);
                holder.colorView = (ImageView) convertView.findViewById(R.id.itemColor);
                holder.valueEdit = (EditText) convertView.findViewById(R.id.itemValue);
                holder.minusButton = (ImageButton) convertView.findViewById(R.id.itemMinus);
                holder.plusButton = (ImageButton) convertView.findViewById(R.id.itemPlus);

                applyTheme(holder);
                holder.minusButton.setTag(holder);
                holder.plusButton.setTag(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindListeners(holder, position, new StepClickListener(position));
            MBkTaSettingItem item = items.get(position);
            holder.titleText.setText(item.getText());
            // An empty stored value shows the default as a whole number, while the item itself
            // stays empty until it is edited.
            holder.valueEdit.setText(!TextUtils.isEmpty(item.getValue()) ? item.getValue()
                    : String.valueOf(item.defaultValue.intValue()));

            // Visibility is set for each item type, and bindCheckBox and bindColor show the views
            // again when the item has a value, so a recycled row does not keep a previous hide.
            switch (item.getType()) {
                case Title:
                    holder.checkBox.setVisibility(View.GONE);
                    holder.colorView.setVisibility(View.INVISIBLE);
                    break;
                case TitleColor:
                    holder.checkBox.setVisibility(View.GONE);
                    bindColor(holder.colorView, item);
                    break;
                case CheckTitleColor:
                    bindCheckBox(holder.checkBox, item);
                    bindColor(holder.colorView, item);
                    break;
            }
            return convertView;
        }
    }
}
