/*
 * Lets the user tick which indicators belong to one chart group, browsing them under four tabs:
 * common, price/volume, chips and finance. initViews seeds the ticked ids from the intent, builds
 * and caches the indicator list of every tab, hides tabs with no entries and shows the first one.
 * Checkbox changes edit selectedIds directly. On back, or on the home button, the ids are written
 * into the profile group for this page and MBkTaSettingIndexActivity is started again on the same
 * pager position.
 */
package wellaBex.activity.MBkTa.MBkTaSetting;

import wellaBex.activity.BaseActivity;

import android.content.Intent;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import app.chart2.ChartOption;
import app.chart2.Category;
import app.chart2.ProfileStore;
import app.chart2.Profile;
import app.stocktab.ConfigStore;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.fragment.MBkTa.IndicatorConfig;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;

public class MBkTaSettingIndexChooseActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Pager position of the index screen this was opened from; it is sent back so that screen
     * reopens on the same tab.
     */
    private int pagePosition = 0;

    private String titleText = "";
    /**
     * Index of the highlighted tab button; selectTab reads it to clear the old highlight.
     */
    private int selectedTab = 0;

    private LinearLayout titleLayout = null;
    private Button commonTabButton = null;
    private Button priceVolTabButton = null;
    private Button chipsTabButton = null;
    private Button financeTabButton = null;
    /**
     * Same order as itemsByTab, so tabButtons[i] belongs to the list in itemsByTab[i].
     */
    private Button[] tabButtons;
    private ListView listView = null;
    private ChooseAdapter adapter = null;
    private ScaledScreenAdapter toolbarHelper = null;

    /**
     * Always points at one of the itemsByTab lists, the one the ListView is showing.
     */
    private ArrayList<ChartOption> visibleItems = new ArrayList<ChartOption>();
    /**
     * One cached indicator list per tab, filled lazily; a null slot means that tab is not built
     * yet.
     */
    private ArrayList<ChartOption>[] itemsByTab = (ArrayList<ChartOption>[]) new ArrayList[4];
    /**
     * Indicator ids (ChartOption widths) the user has ticked, kept without duplicates by the
     * checkbox listener.
     */
    private ArrayList<Integer> selectedIds = null;

    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_activity_stock_ta_setting_index_choose;
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        pagePosition = getIntent().getExtras().getInt("BUNDLE_KEY_INT_PAGE_POSITION", 0);
        String title = getIntent().getExtras().getString("BarTitle", "");
        titleText = title;
        // Title is the index screen's trimmed tab title with the literal suffix appended.
        titleText = String.format("%s%s", titleText, "新增指標");
        setTitleText(titleText);

        // Without a list in the intent, selection starts empty.
        if (getIntent().getIntegerArrayListExtra("BUNDLE_Int_ArraySelect") != null)
        {
            selectedIds = getIntent().getIntegerArrayListExtra("BUNDLE_Int_ArraySelect");
        }
        else
        {
            selectedIds = new ArrayList<Integer>();
        }

        titleLayout = findViewById(R.id.ll_title);
        commonTabButton = findViewById(R.id.btnCommonTitle);
        priceVolTabButton = findViewById(R.id.btnPriceVolTitle);
        chipsTabButton = findViewById(R.id.btnChipsTitle);
        financeTabButton = findViewById(R.id.btnFinanceTitle);
        tabButtons = new Button[]{commonTabButton, priceVolTabButton, chipsTabButton, financeTabButton};

        // Builds all four tab lists now so empty tabs can be hidden; the loadTabItems call that
        // follows then only reuses the cached list for tab 0.
        loadAllTabsAndHideEmpty();
        loadTabItems(0);

        listView = findViewById(R.id.listView);
        adapter = new ChooseAdapter();
        listView.setAdapter(adapter);

        // selectedTab starts at 0, so this clears and then sets the common tab's highlight.
        selectTab(0);
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager)
    {

    }

    @Override
    protected void bindListeners()
    {
        commonTabButton.setOnClickListener(this);
        priceVolTabButton.setOnClickListener(this);
        chipsTabButton.setOnClickListener(this);
        financeTabButton.setOnClickListener(this);
    }

    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter)
    {
        super.setupStatusBar(screenAdapter);
        toolbarHelper = ScaledScreenAdapter.getScaledInstance(this);
        toolbarHelper.adaptView(titleLayout);
        toolbarHelper.adaptButton(commonTabButton);
        toolbarHelper.adaptButton(priceVolTabButton);
        toolbarHelper.adaptButton(chipsTabButton);
        toolbarHelper.adaptButton(financeTabButton);
    }

    @Override
    protected boolean handleCustomMessage(Message msg)
    {
        return false;
    }

    @Override
    protected void onSymbolsReady() {

    }

    @Override
    protected void onRefreshRequested() {

    }

    @Override
    protected void onControllerReset()
    {

    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    protected void onPostCreate() {

    }

    @Override
    public void onBackPressed()
    {
        // The selection and page position are always sent back; the profile is only written when
        // the intent carries a key recorder.
        Intent intent = new Intent(this, MBkTaSettingIndexActivity.class);
        intent.putExtra("BUNDLE_KEY_INT_PAGE_POSITION", pagePosition);
        intent.putExtra("BUNDLE_Int_ArraySelect", selectedIds);

        if (getIntent().hasExtra("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder"))
        {
            MBkTaSettingDataKeyRecorder key = getIntent().getParcelableExtra("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder");
            Profile settingGroupList = ProfileStore.getInstance().getProfileFor(key);
            // The pager position is turned into the group type by IndicatorConfig before the group
            // is looked up.
            int type = IndicatorConfig.normalizePeriodType(pagePosition);
            Category group = settingGroupList.getGroup(type);
            // The ticked ids replace the group's functions, and the group is stored back under its
            // type as a string key.
            group.setFunctionsAndNotify(selectedIds);
            settingGroupList.putGroup(String.valueOf(type), group);

            intent.putExtra("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder", key);
        }
        startActivity(intent);
        finish();
        // startActivity and finish run before the default back handling.
        super.onBackPressed();
    }

    class ChooseAdapter extends BaseAdapter
    {

        class RowHolder
        {
            RelativeLayout rowRoot = null;
            TextView label = null;
            CheckBox checkBox = null;
        }

        @Override
        public int getCount()
        {
            if (visibleItems != null)
            {
                return visibleItems.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            if (visibleItems != null)
            {
                return visibleItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Uses toolbarHelper, which setupStatusBar assigns, so rows must not be inflated before
         * that.
         */
        private void bindToolbar(RowHolder holder)
        {
            toolbarHelper.adaptView(holder.rowRoot);
            toolbarHelper.adaptTextView(holder.label);
            toolbarHelper.adaptButton(holder.checkBox);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            RowHolder holder = null;
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.mbkui_layout_fragment_stock_ta_setting_index_choose_row, null);
                holder = new RowHolder();
                holder.rowRoot = convertView.findViewById(R.id.rl_ta_setting_row_root);
                holder.label = convertView.findViewById(R.id.ta_setting_index_row_textView);
                holder.checkBox = convertView.findViewById(R.id.ta_setting_index_row_checkBox);
                // scale the row views for the screen
                bindToolbar(holder);
                convertView.setTag(holder);
            }
            else
            {
                holder = (RowHolder) convertView.getTag();
            }

            // The old listener is removed before setChecked, otherwise restoring a recycled row's
            // state would fire it and add or remove ids.
            holder.checkBox.setOnCheckedChangeListener(null);

            ChartOption row = visibleItems.get(position);
            // The ChartOption width is used as the indicator id throughout, both for labels and
            // for selectedIds.
            int id = row.getWidth();
            holder.label.setText(IndicatorConfig.getIndicatorDescription(id));
            holder.checkBox.setChecked(selectedIds.contains(id));
            // The listener finds the row through this tag, since one listener serves every row.
            holder.checkBox.setTag(row);
            holder.checkBox.setOnCheckedChangeListener(checkChangeListener);

            final RowHolder captured = holder;
            holder.rowRoot.setOnClickListener(new View.OnClickListener()
            {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v)
                {
                    // A tap anywhere on the row toggles the checkbox the same way a direct tap
                    // does, going through checkChangeListener.
                    captured.checkBox.performClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            return convertView;
        }

    }

    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener()
    {

        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            ChartOption row = (ChartOption) buttonView.getTag(); // Tag 裡面存的直接就是 ChartOption
            int id = row.getWidth();
            if (true == isChecked)
            {
                // Adding checks first, so ticking an already selected id leaves the list
                // unchanged.
                if (false == selectedIds.contains(id))
                {
                    selectedIds.add(Integer.valueOf(id));
                }
            }
            else
            {
                if (true == selectedIds.contains(id))
                {
                    // Removes by position: with selectedIds [5, 12], unticking 12 gives indexOf 1
                    // and remove(1), because remove(12) would be read as an index, not as the
                    // value.
                    selectedIds.remove(selectedIds.indexOf(id));
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }

    };

    /**
     * An option shows up in a tab only if it is non-null and ConfigStore allows loading its id.
     * Tab 0 then takes every visible option, and tabs 1 to 3 take options whose period equals the
     * tab index. For example, an option with period 2 goes in the chips tab, and also in the
     * common tab if it is visible.
     */
    private boolean matchesTab(int tabIndex, ChartOption auxOption) {
        if (auxOption == null) {
            return false;
        }

        if (false == ConfigStore.getInstance(this).shouldLoad(auxOption.getWidth())) {
            return false;
        }

        if (tabIndex == 0) {
            return auxOption.isVisible();
        }

        return auxOption.getPeriod() == tabIndex;
    }

    /**
     * Builds and caches a tab's list only on first use; afterwards it just points visibleItems at
     * the cached list.
     */
    private void loadTabItems(int tabIndex) {
        ArrayList<ChartOption> tabItems = itemsByTab[tabIndex];
        if (tabItems == null) {
            ArrayList<ChartOption> snapshot = IndicatorConfig.getIndicatorList();
            tabItems = new ArrayList<ChartOption>();
            itemsByTab[tabIndex] = tabItems;
            for (int i = 0; i < snapshot.size(); ++i) {
                ChartOption auxOption = snapshot.get(i);
                if (matchesTab(tabIndex, auxOption)) {
                    tabItems.add(auxOption);
                }
            }
        }

        visibleItems = tabItems;
    }

    /**
     * The previous highlight is cleared first, so only one tab button is selected; an index
     * outside 0 to 3 clears it and sets nothing.
     */
    private void selectTab(int tabIndex) {
        deselectTab(selectedTab);
        switch (tabIndex) {
            case 0:
                commonTabButton.setSelected(true);
                selectedTab = 0;
                return;
            case 1:
                priceVolTabButton.setSelected(true);
                selectedTab = 1;
                return;
            case 2:
                chipsTabButton.setSelected(true);
                selectedTab = 2;
                return;
            case 3:
                financeTabButton.setSelected(true);
                selectedTab = 3;
                return;
        }
    }

    /**
     * Slots already built are skipped; each new one filters the full indicator list through
     * matchesTab, and a tab with no entries has its button hidden.
     */
    private void loadAllTabsAndHideEmpty() {
        for (int tabIndex = 0; tabIndex < itemsByTab.length; ++tabIndex) {
            if (itemsByTab[tabIndex] != null) {
                continue;
            }

            ArrayList<ChartOption> snapshot = IndicatorConfig.getIndicatorList();
            ArrayList<ChartOption> tabItems = new ArrayList<ChartOption>();
            itemsByTab[tabIndex] = tabItems;
            for (int i = 0; i < snapshot.size(); ++i) {
                ChartOption auxOption = snapshot.get(i);
                if (matchesTab(tabIndex, auxOption)) {
                    tabItems.add(auxOption);
                }
            }

            if (tabItems.size() == 0) {
                tabButtons[tabIndex].setVisibility(View.GONE);
            }
        }
    }

    private void deselectTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                commonTabButton.setSelected(false);
                return;
            case 1:
                priceVolTabButton.setSelected(false);
                return;
            case 2:
                chipsTabButton.setSelected(false);
                return;
            case 3:
                financeTabButton.setSelected(false);
                return;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        // For each tab button, the highlight is switched, visibleItems is pointed at that tab's
        // list and the ListView is refreshed.
        int id = v.getId();
        if (id == R.id.btnCommonTitle)
        {
            selectTab(0);
            loadTabItems(0);
            adapter.notifyDataSetChanged();
        }
        else if (id == R.id.btnPriceVolTitle)
        {
            selectTab(1);
            loadTabItems(1);
            adapter.notifyDataSetChanged();
        }
        else if (id == R.id.btnChipsTitle)
        {
            selectTab(2);
            loadTabItems(2);
            adapter.notifyDataSetChanged();
        }
        else if(id == R.id.btnFinanceTitle) {
            selectTab(3);
            loadTabItems(3);
            adapter.notifyDataSetChanged();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isReturn = true;
        // The home button goes through onBackPressed so that the selection is saved the same way
        // as with the back key.
        if (android.R.id.home == item.getItemId())
        {
            onBackPressed();
        }
        else
        {
            isReturn = super.onOptionsItemSelected(item);
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return isReturn;
    }
}
