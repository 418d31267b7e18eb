/*
 * Shows a menu of indicator setting types and opens the settings screen for the type the user
 * picks. initViews takes the shared ProfileStore instance and builds the menu fragment, and
 * setupContent then places that fragment in the frame. The menu fragment reads the store through
 * getSettings and reports taps through onMenuItemClicked. onMenuItemClicked puts the tapped index
 * in a key recorder and starts MBkTaSettingIndexActivity with it. When the store holds exactly one
 * profile, initViews opens index 0 at once and finishes, so the menu is never used.
 */
package wellaBex.activity.MBkTa.MBkTaSetting;

import wellaBex.activity.BaseActivity;

import android.content.Intent;
import android.os.Message;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.chart2.ProfileStore;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingMenuFragment;

public class MBkTaSettingIndexTypeActivity extends BaseActivity
        implements MBkTaSettingMenuFragment.SettingProvider,
        MBkTaSettingMenuFragment.MenuClickListener{


    /**
     * Stays null until initViews runs, so getSettings returns null if the menu fragment asks for
     * it any earlier.
     */
    private ProfileStore settings = null;
    /**
     * Built in initViews and placed by setupContent, so it must exist before setupContent runs.
     */
    private MBkTaSettingMenuFragment menuFragment = null;

    // ////////////////////////////////////////
    //   BaseActivity - Mehods to override
    // ----------------------------------------
    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_stock_ta_setting_index_type;
    }
    // ----------------------------------------
    @Override
    protected void initViews() {
        super.initViews();

        // The title is a fixed escaped string.
        setTitleText("\u6307\u6a19\u8a2d\u5b9a");

        // Properties

        settings = ProfileStore.getInstance();

        // Fragments
        menuFragment = new MBkTaSettingMenuFragment();
        // With a single profile, skip the menu and open its settings directly
        if (1 == settings.getProfileCount()) {
            // Goes through the same path as a tap on the first item, so the next screen gets
            // firstKey 0. finish then takes this screen off the back stack, so Back skips the
            // menu.
            this.onMenuItemClicked(0);
            finish();
        }
    }
    // ----------------------------------------
    @Override
    protected void setupContent(FragmentManager mFgrtMgr) {
        FragmentTransaction trns = this.getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in frameLayout. The fragment's toString value is
        // used as its tag.
        trns.replace(R.id.frameLayout, menuFragment, menuFragment.toString());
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
        // Returning false leaves every custom message unhandled by this screen.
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
    //    SettingProvider
    // ----------------------------------------
    @Override
    public ProfileStore getSettings() {
        return settings;
    }
    // ////////////////////////////////////////


    // ////////////////////////////////////////
    //    MenuClickListener
    // ----------------------------------------
    @Override
    public void onMenuItemClicked(int idcType) {
        // Each tap builds a new recorder. Only firstKey is set here, and the next screen carries
        // it further.
        MBkTaSettingDataKeyRecorder keyRecorder = new MBkTaSettingDataKeyRecorder();
        keyRecorder.firstKey = idcType;

        Intent i = new Intent(this, MBkTaSettingIndexActivity.class);
        // The receiving screens read this same extra key, so the name must stay the same in every
        // screen.
        i.putExtra("BUNDLE_KEY_OBJ_MBkTaSettingDataKeyRecorder", keyRecorder);
        startActivity(i);
    }
}
