/*
 * Hosts the parameter editor for one indicator type. It picks one of two fragments from the type
 * sent in the launching Intent. initViews reads the bar title and the type from the Intent extras.
 * It builds the period fragment when the type is 1 and the child fragment otherwise, and
 * setupContent places whichever was built. The Reset menu item tells the existing fragment to
 * refresh. The launching Intent must carry an extras bundle, because getExtras is dereferenced
 * without a check.
 */
package wellaBex.activity.MBkTa.MBkTaSetting;

import wellaBex.activity.BaseActivity;

import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingParamChildFragment;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingParamPeriodFragment;

public class MBkTaSettingParamActivity extends BaseActivity {


    /**
     * Default title, used only when the Intent has no "BarTitle" extra.
     */
    private String title = "\u6307\u6a19\u53c3\u6578\u8a2d\u5b9a";
    /**
     * Set once in initViews. It decides which fragment is built there and which one setupContent
     * places.
     */
    private boolean usePeriodFragment = false;

    /**
     * At most one of these two fields is non-null, so the menu handler can test each one for null.
     */
    private MBkTaSettingParamChildFragment childFragment = null;
    private MBkTaSettingParamPeriodFragment periodFragment = null;

    // ////////////////////////////////////////
    //   Local Methods
    // ----------------------------------------
    private int getIdctType() {
        // Gives -1 when the extra is missing, and -1 then falls through to the child fragment.
        return this.getIntent().getExtras().getInt("BUNDLE_KEY_INT_IDCT_TYPE", -1);
    }
    // ////////////////////////////////////////


    // ////////////////////////////////////////
    //   BaseActivity - Mehods to override
    // ----------------------------------------
    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_stock_ta_setting_param;
    }
    // ----------------------------------------
    @Override
    protected void initViews() {
        super.initViews();

        // Properties
        title = this.getIntent().getExtras().getString("BarTitle", title);
        int idctType = this.getIdctType();
        // Example: type 1 gives the period fragment. Type 0, type 5, or the -1 default gives the
        // child fragment.
        usePeriodFragment = 1 == idctType;

        // Fragments
        if (usePeriodFragment) {
            // Gets the type, the key recorder passed from the earlier screen, and the whole extras
            // bundle, so the fragment can read any other extras itself.
            periodFragment = MBkTaSettingParamPeriodFragment.newInstance(
                    idctType,
                    (MBkTaSettingDataKeyRecorder) this.getIntent().getParcelableExtra("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder"),
                    this.getIntent().getExtras()
            );
        } else {
            // Gets the same inputs as the period fragment, plus a fixed -1 as its second argument.
            childFragment = MBkTaSettingParamChildFragment.newInstance(
                    idctType,
                    -1,
                    (MBkTaSettingDataKeyRecorder) this.getIntent().getParcelableExtra("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder"),
                    this.getIntent().getExtras()
            );
        }

        // Runs after the extras are read, so a "BarTitle" extra replaces the default.
        setTitleText(title);
    }
    // ----------------------------------------
    @Override
    protected void setupContent(FragmentManager mFgrtMgr) {
        FragmentTransaction trns = this.getSupportFragmentManager().beginTransaction();
        // Uses the fragment built in initViews. If initViews had not run, frgt would be null and
        // the replace would fail.
        Fragment frgt = usePeriodFragment ? periodFragment : childFragment;
        trns.replace(R.id.frameLayout, frgt, frgt.toString());
        trns.commit();
    }
    // ----------------------------------------
    @Override
    protected void onPostCreate() {

    }


    // ----------------------------------------
    @Override
    protected void bindListeners() {

    }
    // ----------------------------------------
    @Override
    protected boolean handleCustomMessage(Message msgFromQuoteCore) {
        return false;
    }
    // ----------------------------------------
    @Override
    protected void setupStatusBar(ScreenAdapter sa) {
        super.setupStatusBar(sa);
    }
    // ----------------------------------------
    @Override
    protected void onRefreshRequested() {

    }
    // ----------------------------------------
    @Override
    protected void onAppClosing() {

    }
    // ----------------------------------------
    @Override
    protected void onSymbolsReady() {

    }
    // ----------------------------------------
    @Override
    protected void onControllerReset() {

    }
    // ////////////////////////////////////////


    // ////////////////////////////////////////
    //   Menu
    // ----------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu supplies the menu_Reset item handled below.
        inflater.inflate(R.menu.mbkapp_menu_activity_stock_ta_setting_param, menu);
        return true;
    }
    // ----------------------------------------
    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {

        // Tracking runs for every item, whether the item was consumed here or by super.
        boolean bConsumedEvent = false;

        if (R.id.menu_Reset == item.getItemId()) {
            if (childFragment != null) {
                // The two fragment types reset through different listeners: the child fragment
                // uses getRefreshListener, and the period fragment uses getChildListener.
                childFragment.getRefreshListener().onRefresh();
            }

            if (periodFragment != null) {
                periodFragment.getChildListener().onRefresh();
            }
            // Reset is marked consumed without calling super, so the base class never sees it.
            bConsumedEvent = true;
        } else {
            bConsumedEvent = super.onOptionsItemSelected(item);
        }

        // --------------------------------
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        // --------------------------------
        return bConsumedEvent;
    }
    // ////////////////////////////////////////
}
