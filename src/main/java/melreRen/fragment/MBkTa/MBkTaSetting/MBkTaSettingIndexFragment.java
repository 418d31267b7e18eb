/*
 * Shows the indicator keys for one page of a chart setting group, lets the user pick a key, and
 * lets the user turn the page on or off. loadData reads the key recorder from the arguments and
 * looks up its group in the ProfileStore singleton. When the group or its key list is absent, it
 * falls back to the IndicatorConfig defaults for the page type. setupListeners and applyTheme both
 * use the header views that initViews creates for non-default pages, so they depend on initViews
 * having run first. Key choices and refused unchecks go to a SettingListener found on the parent
 * fragment or the host context.
 */
package melreRen.fragment.MBkTa.MBkTaSetting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;
import layout.ScaledScreenAdapter;

import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;

import app.chart2.Category;
import app.chart2.ProfileStore;

import melreRen.fragment.MBkTa.IndicatorConfig;

public class MBkTaSettingIndexFragment extends MBkTaSettingBaseFragment implements AdapterView.OnItemClickListener {

    private View headerView = null;
    private TextView headerTitle = null;
    private CheckBox headerCheckBox = null;
    private ListView listView = null;
    private KeyAdapter adapter = null;

    private ScaledScreenAdapter scaledScreenAdapter = null;
    private ArrayList<Integer> keyList = null;
    private SettingListener settingListener = null;
    private Category settingData = null;

    private MBkTaSettingDataKeyRecorder keyRecorder = null;

    /**
     * True only when the arguments set the editable flag. Without it, tapping a row does nothing
     * and setupListeners removes the header.
     */
    private boolean isPictureEditable() {
        Bundle args = getArguments();
        return args == null ? false : args.getBoolean("BUNDLE_KEY_BOOLEAN_MBkTaSetting_Picture_Editable");
    }

    /**
     * 判斷是否選中當前頁
     */
    private boolean isPageFlagSet() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        // The profile version works as a bit mask of enabled pages. With page type 4 and version
        // 6, 6 & 4 is 4, so the page counts as selected; page type 0 always passes because x & 0
        // is 0.
        int profileType = ProfileStore.getInstance().getProfileFor(keyRecorder).getVersion();
        return getPageType() == (profileType & getPageType());
    }

    /**
     * Page type 0 is the default page, which has no enable header and so no offset between list
     * positions and keys.
     */
    private boolean isDefaultPage() {
        return getPageType() == 0;
    }

    /**
     * keyList is a new list holding the group's keys, so the adapter does not hold the stored list
     * itself.
     */
    private void loadData() {
        if (getArguments() != null) {
            // Without arguments, keyRecorder stays null and settingData comes only from the
            // fallback below.
            keyRecorder = getArguments().getParcelable("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder");
            settingData = ProfileStore.getInstance().getGroupFor(keyRecorder);
        }

        // A group the store does not have is replaced by the built-in configuration for this page
        // type.
        if (settingData == null) {
            settingData = IndicatorConfig.buildIndicatorConfig(getPageType());
        }

        keyList = new ArrayList<>();
        ArrayList<Integer> keys = settingData.getFunctions();
        // A group with no key list gets the default keys written into it through
        // setFunctionsAndNotify, and the same keys fill this list.
        if (keys == null) {
            Category groupKeyList = IndicatorConfig.buildIndicatorConfig(getPageType());
            settingData.setFunctionsAndNotify(groupKeyList.getFunctions());
            keys = groupKeyList.getFunctions();
        }
        keyList.addAll(keys);
    }

    /**
     * When extras are given, that bundle is reused, so the entries written here overwrite any
     * entries in it with the same names.
     */
    public static MBkTaSettingIndexFragment newInstance(MBkTaSettingDataKeyRecorder mBkTaSettingDataKeyRecorder, int pageType, int idctType, boolean isEditable, Bundle extras) {
        MBkTaSettingIndexFragment fragment = new MBkTaSettingIndexFragment();

        Bundle args = extras == null ? new Bundle() : extras;
        args.putParcelable("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder", mBkTaSettingDataKeyRecorder);
        args.putInt("BUNDLE_KEY_INT_PAGE_POSITION", pageType);
        args.putInt("BUNDLE_KEY_BOOLEAN_MBkTaSetting_Picture_VisibleType", idctType);
        args.putBoolean("BUNDLE_KEY_BOOLEAN_MBkTaSetting_Picture_Editable", isEditable);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.ta_setting_index;
    }

    /**
     * Data is loaded first because the header's check state and the adapter both read keyRecorder
     * and keyList.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        //载入保存信息
        loadData();

        listView = (ListView) rootView.findViewById(R.id.list_view);
        // Only non-default pages get the enable header. It is added as non-selectable, so taps on
        // it reach its own click listener instead of onItemClick.
        if (isDefaultPage() == false) {
            headerView = inflater.inflate(R.layout.ta_setting_header, null);
            RelativeLayout layout = (RelativeLayout) headerView.findViewById(R.id.item_layout);
            layout.setBackgroundColor(Color.rgb(6, 13, 19));
            headerTitle = (TextView) headerView.findViewById(R.id.item_title);
            headerTitle.setText("啟用");
            headerCheckBox = (CheckBox) headerView.findViewById(R.id.item_check);
            // 修改界面复选框初始状态
            headerCheckBox.setChecked(isPageFlagSet());
            listView.addHeaderView(headerView, null, false);
        }
        adapter = new KeyAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        // Read-only pages take no item clicks and drop the enable header from the list.
        if (true == isPictureEditable()) {
            listView.setOnItemClickListener(this);
        } else {
            listView.removeHeaderView(headerView);
        }

        if (isDefaultPage() == false) {
            headerCheckBox.setOnCheckedChangeListener(checkedChangeListener);
            // Tapping anywhere on the header row toggles its check box, which then runs
            // checkedChangeListener.
            headerView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    headerCheckBox.performClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

    }

    /**
     * Saves the page's enabled flag through setFlag. The exception is a profile whose version is
     * exactly 1, 2 or 4: unchecking it is refused, the listener is told, and the box is checked
     * again.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @SensorsDataInstrumented
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (keyRecorder != null) {
                ProfileStore profileStore = ProfileStore.getInstance();
                int type = profileStore.getProfileFor(keyRecorder).getVersion();
                // A version such as 6 is not in this set, so unchecking it goes on to setFlag.
                boolean isDefaultLevel = type == 1
                        || type == 2
                        || type == 4;

                if (isDefaultLevel && !isChecked) {
                    // With no listener attached, a refused uncheck is neither stored nor undone,
                    // so the box stays unchecked.
                    if (settingListener != null) {
                        settingListener.onCheckRejected();
                        // Checking the box again runs this listener a second time with isChecked
                        // true, which takes the else branch and stores the flag as set.
                        headerCheckBox.setChecked(true);
                    }
                } else {
                    profileStore.setFlag(keyRecorder, isChecked);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        // This creates the scaler that KeyAdapter.bindViews uses, so list rows built before this
        // runs would have no scaler.
        scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
        if (isDefaultPage() == false) {
            scaledScreenAdapter.adaptView(headerView.findViewById(R.id.item_layout));
            scaledScreenAdapter.adaptTextView(headerTitle);
            scaledScreenAdapter.adaptButton(headerCheckBox);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        // The context is checked after the parent fragment, so the context wins when both
        // implement SettingListener.
        if (fragment instanceof SettingListener) {
            settingListener = (SettingListener) fragment;
        }
        if (context instanceof SettingListener) {
            settingListener = (SettingListener) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so callbacks stop reaching a host this fragment has left.
        settingListener = null;
    }

    /**
     * Maps keyList to list rows; its positions do not count the header row.
     */
    class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return keyList != null ? keyList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return keyList != null ? keyList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are scaled once when inflated; recycled rows keep that scaling and only get
            // new text and icon state.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ta_setting_item, null);
                viewHolder = new ViewHolder();
                viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
                viewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_arrow);
                bindViews(viewHolder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The arrow shows only on editable pages and only for keys that IndicatorConfig
            // reports as enabled, which are the rows onItemClick acts on.
            Integer thirdKey = keyList.get(position);
            if (true == isPictureEditable()) {
                if (true == IndicatorConfig.isEnabledIndicator(thirdKey)) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.icon.setVisibility(View.GONE);
                }
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }
            viewHolder.title.setText(IndicatorConfig.getIndicatorDescription(thirdKey));
            return convertView;
        }

        private void bindViews(ViewHolder viewHolder) {
            ScaledScreenAdapter adapter = scaledScreenAdapter;
            adapter.adaptView(viewHolder.layout);
            adapter.adaptTextView(viewHolder.title);
            adapter.adaptView(viewHolder.icon);
        }

        class ViewHolder {
            RelativeLayout layout = null;
            TextView title = null;
            ImageView icon = null;
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        int keyIndex = index;
        // For example, on a page with a header, tapping the third key row gives index 3 and
        // keyIndex 2.
        if (isDefaultPage() == false) {
            // 因为包含了HeaderView, 在这整个页面中显示出来
            keyIndex -= 1;
        }
        // Taps on keys that are not enabled are only tracked and never reported to the listener.
        if (false == IndicatorConfig.isEnabledIndicator(keyList.get(keyIndex))) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, index);
            return;
        }
        if (settingListener != null) {
            // The chosen key is set as thirdKey on a clone of keyRecorder, not on keyRecorder
            // itself, and passed along with the key value.
            MBkTaSettingDataKeyRecorder mBkTaSettingDataKeyRecorder = keyRecorder.clone();
            mBkTaSettingDataKeyRecorder.thirdKey = keyList.get(keyIndex);
            settingListener.onKeyRecorderChosen(keyList.get(keyIndex), mBkTaSettingDataKeyRecorder);
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, index);
    }
    /**
     * Implemented by the parent fragment or the host. onKeyRecorderChosen receives the key and a
     * recorder carrying it as thirdKey. onCheckRejected is called when unchecking a protected page
     * is refused.
     */
    public interface SettingListener {

        void onKeyRecorderChosen(int type, MBkTaSettingDataKeyRecorder mBkTaSettingDataKeyRecorder);

        void onCheckRejected();
    }


}
