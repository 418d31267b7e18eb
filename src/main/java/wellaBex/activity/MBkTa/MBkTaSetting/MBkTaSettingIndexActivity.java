/*
 * Shows the indicator settings of one chart profile as a four-tab pager and sends the user on to
 * the parameter and indicator-picking screens. initViews reads the key recorder from the intent,
 * looks up its Profile in ProfileStore, builds the pager and keeps a JSON snapshot of the profile.
 * onPostCreate compares the current JSON with that snapshot and uploads the settings only when
 * they differ and cloud upload is enabled. Each page's fragment gets a clone of the key recorder
 * whose secondKey is that page's chart type. The choose button finishes this screen, and
 * MBkTaSettingIndexChooseActivity later reopens it on the same page.
 */
package wellaBex.activity.MBkTa.MBkTaSetting;

import wellaBex.activity.BaseActivity;
import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask;
import wellaBex.object.MLink.MLinkCloudUtils;
import wellaBex.ui.dialog.WarnDialog;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import popup.WebPopupDialog;

import java.util.ArrayList;

import app.AppSettings;
import app.chart2.Category;
import app.chart2.Profile;
import app.chart2.ProfileStore;
import app.mlink.cloud.ApiResponse;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.fragment.MBkTa.IndicatorConfig;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingIndexFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class MBkTaSettingIndexActivity extends BaseActivity implements
        MBkTaSettingIndexFragment.SettingListener, View.OnClickListener
{

    private WebPopupDialog tutorialPopup;

    /**
     * JSON of the profile taken at the end of initViews; onPostCreate compares against it, so
     * initViews must have run first.
     */
    private String savedSettingText; // 原始雲端設定

    /**
     * Default title; buildTitle replaces it only in the case it checks for, otherwise this text is
     * shown as is.
     */
    private String title = "指標設定";
    private PagerSlidingTabStrip tabStrip = null;
    private CustomViewPager viewPager = null;
    private IndexPagerAdapter pagerAdapter = null;
    private Button chooseIndexButton = null;

    private MBkTaSettingDataKeyRecorder keyRecorder = null;
    /**
     * Profile matched to keyRecorder; stays null when the intent carries no recorder, and then
     * getSettingAt falls back to built-in defaults.
     */
    private Profile settingGroupList = null;

    /**
     * True only when a profile was found and it is enabled; this decides whether the choose button
     * appears and is passed to every page fragment.
     */
    private boolean hasSavedSetting()
    {
        if (settingGroupList != null)
        {
            return settingGroupList.isEnabled();
        }
        return false;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_activity_stock_ta_setting_index;
    }

    @Override
    public void onKeyRecorderChosen(int idctType, MBkTaSettingDataKeyRecorder mBkTaSettingDataKeyRecorder)
    {
        // Copies all of this screen's extras first, so the parameter screen sees the same context,
        // then adds the chosen indicator type, the recorder and a bar title from IndicatorConfig.
        Intent intent = new Intent(this, MBkTaSettingParamActivity.class);
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("BUNDLE_KEY_INT_IDCT_TYPE", idctType);
        intent.putExtra("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder", mBkTaSettingDataKeyRecorder);

        String title = IndicatorConfig.getIndicatorName(idctType, null);
        intent.putExtra("BarTitle", title);

        startActivity(intent);

    }

    @Override
    protected void initViews()
    {
        super.initViews();

        if (true == ScreenAdapter.getInstance(this).isScreenChanged(this))
        {
            ScreenAdapter.getInstance(this).init(this);

            ScaledScreenAdapter.getScaledInstance(this).init(this);
        }

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        chooseIndexButton = (Button) findViewById(R.id.btn_ta_setting_choose_index);
        // The adapter is built once per activity instance; a second initViews call reuses it.
        if (pagerAdapter == null)
        {
            // remove fragments left over by the fragment manager before creating the adapter
            if (getSupportFragmentManager().getFragments() != null) {
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f != null) {
                        getSupportFragmentManager().beginTransaction().remove(f).commit();
                    }
                }
            }

            pagerAdapter = new IndexPagerAdapter(getSupportFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Without this extra, keyRecorder and settingGroupList stay null and pages get no fragment
        // from getItem.
        if (getIntent().hasExtra("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder"))
        {
            keyRecorder = getIntent().getParcelableExtra(
                    "BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder");
            if (keyRecorder != null)
            {
                settingGroupList = ProfileStore.getInstance().getProfileFor(keyRecorder);
            }
        }
        title = buildTitle();
        setTitleText(title);

        // Restores the tab the user was on; the choose screen sends back the pager position under
        // this key, and 0 (main chart) is used when absent.
        viewPager.setCurrentItem(getIntent().getIntExtra(
                "BUNDLE_KEY_INT_PAGE_POSITION", 0));

        savedSettingText = ProfileStore.getInstance().profileJson(keyRecorder.firstKey);
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager)
    {
    }

    @Override
    protected void bindListeners()
    {
        tabStrip.setOnPageChangeListener(pageChangeListener);
        // The choose button is hidden, with no click listener, when there is no enabled profile.
        if (false == hasSavedSetting())
        {
            chooseIndexButton.setVisibility(View.GONE);
        }
        else
        {
            chooseIndexButton.setOnClickListener(this);
            chooseIndexButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter)
    {
        super.setupStatusBar(screenAdapter);
        ScaledScreenAdapter scaleAdpt = ScaledScreenAdapter.getScaledInstance(this);

        scaleAdpt.adaptView(tabStrip);
        scaleAdpt.adaptButton(chooseIndexButton);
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

    /**
     * Called through SettingListener when a page rejects a change; the dialog says at least one
     * sub chart group must stay enabled.
     */
    @Override
    public void onCheckRejected()
    {
        WarnDialog warn = new WarnDialog(this, null);
        warn.setHeadingText(getString(R.string.mbroker_app_name));
        warn.setContent("至少要啟用一組副圖");
        warn.setConfirmText(getString(R.string.mbkapp_string_dialog_confirm_text));
        warn.show();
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

        // Nothing is uploaded while cloud upload is off, even if settings changed.
        if (false == AppSettings.getInstance(this).isCloudUploadEnabled())
            return;

        String newSettingText = ProfileStore.getInstance().profileJson(keyRecorder.firstKey);
        // Only a real change in the serialized profile triggers an upload; success does nothing,
        // failure shows a long toast with the HTTP code.
        if (false == savedSettingText.equals(newSettingText))
        {   // 有異動過, 則要上傳到雲端
            new MLinkCloudUtils(this).uploadSettingsFile(new CloudUploadTask.UploadCallback()
            {
                @Override
                public void onSuccess(ApiResponse response) {
                }

                @Override
                public void onError(int httpCode, String errorMsg) {
                    String message = String.format(
                            getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail),
                            getString(R.string.mbkapp_string_cloud_All),
                            String.valueOf(httpCode) );
                    Toast.makeText(MBkTaSettingIndexActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view)
    {
        if (view.getId() == R.id.btn_ta_setting_choose_index)
        {
            // The pager position is mapped to the page's chart type first, since they differ on
            // the last tab (position 3 is type 4).
            Category currentSettingGroup = getSettingAt(pagerAdapter.getPage(viewPager.getCurrentItem()).type);
            // With no group for that type, nothing opens; the click is still tracked.
            if (currentSettingGroup == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            Intent intent = new Intent(this, MBkTaSettingIndexChooseActivity.class);
            // Page titles are padded with spaces for the tab strip, so they are trimmed before
            // being used as the next screen's title.
            intent.putExtra("BarTitle", pagerAdapter.getPageTitle(viewPager.getCurrentItem()).toString().trim());
            intent.putExtra("BUNDLE_KEY_INT_PAGE_POSITION", viewPager.getCurrentItem());

            // The group's current indicator ids go to the choose screen, which reads them as an
            // integer ArrayList and pre-checks them.
            intent.putExtra("BUNDLE_Int_ArraySelect", currentSettingGroup.getFunctions());
            intent.putExtra("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder", keyRecorder);
            startActivity(intent);
            // This screen ends here; the choose screen starts a fresh instance when the user goes
            // back.
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_stock_ta_setting, menu);
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isReturn = true;
        if (R.id.menu_Tutorial == item.getItemId())
        {
            // Any tutorial popup already open is dismissed first, so only one is shown at a time.
            if (tutorialPopup != null) {
                tutorialPopup.dismiss();
                tutorialPopup = null;
            }

            String url = "https://tutorial.example/help/TA_tutorial.html ";
            tutorialPopup = new WebPopupDialog(this, R.id.llRoot, url);
            tutorialPopup.getWindow().setWindowAnimations(R.style.style_tutorial_popup_anim);
            tutorialPopup.setAutoDismissDelay(60);
            tutorialPopup.showAfterKeyboardHidden(this);
        }
        else
        {
            isReturn = super.onOptionsItemSelected(item);
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return isReturn;
    }

    /**
     * Returns the profile's group for a chart type (0, 1, 2 or 4), or a default config from
     * IndicatorConfig when no profile was loaded.
     */
    public Category getSettingAt(int type) {
        if (settingGroupList == null) {
            return IndicatorConfig.buildIndicatorConfig(type);
        }

        return settingGroupList.getGroup(type);
    }

    protected String buildTitle()
    {
        if (settingGroupList != null)
        {
            // The name-based title is only built when ProfileStore reports fewer than one profile;
            // with one or more, the default title is kept.
            if (1 > ProfileStore.getInstance().getProfileCount())
            {
                if (settingGroupList.isEnabled())
                {
                    title = settingGroupList.getName() + "指標設定";
                }
                else
                {
                    title = settingGroupList.getName() + "指標";
                }
            }
        }
        return title;
    }

    private class PageInfo
    {
        /**
         * Type 3 has no case, so such a page would keep a null title.
         */
        int type; // 0: 主圖, 1/2/4: 副圖
        String title;
        Fragment fragment;

        public PageInfo(int type)
        {
            this.type = type;
            switch (type)
            {
                case 0:
                    this.title = "   主圖   ";
                    break;
                case 1:
                    this.title = "  副圖一  ";
                    break;
                case 2:
                    this.title = "  副圖二  ";
                    break;
                case 4:
                    this.title = "  副圖三  ";
                    break;
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels)
        {
        }

        @Override
        public void onPageScrollStateChanged(int position)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
        }
    };

    /**
     * Pages are fixed at types 0, 1, 2, 4 in that order, so positions 0 to 3 map to types 0, 1, 2,
     * 4.
     */
    class IndexPagerAdapter extends FragmentStatePagerAdapter
    {
        private ArrayList<PageInfo> pages = new ArrayList<PageInfo>();

        public IndexPagerAdapter(FragmentManager fm)
        {
            super(fm);
            pages.add(new PageInfo(0));
            pages.add(new PageInfo(1));
            pages.add(new PageInfo(2));
            pages.add(new PageInfo(4));
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            if (pages.get(position) != null)
            {
                return pages.get(position).title;
            }
            else
            {
                return "？";
            }
        }


        @Override
        public Fragment getItem(int position)
        {
            // The fragment is built once and cached in its PageInfo; its key recorder is a clone,
            // so setting secondKey does not change this activity's keyRecorder.
            if (pages.get(position).fragment == null && settingGroupList != null)
            {
                // The profile's getVersion value is passed to the fragment as its size argument.
                int size = settingGroupList.getVersion();
                MBkTaSettingDataKeyRecorder key = keyRecorder.clone();
                key.secondKey = pages.get(position).type;
                pages.get(position).fragment = MBkTaSettingIndexFragment.newInstance(key, position, size, hasSavedSetting(), getIntent().getExtras());
            }
            return pages.get(position).fragment;
        }

        public PageInfo getPage(int index) {
            return pages.get(index);
        }
    }
}
