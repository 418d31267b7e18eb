/*
 * Hosts a LiveWebViewFragment in the frame layout and lets that fragment show or hide the toolbar
 * through setPanelVisible. Back handling is limited to portrait orientation. A selected search
 * result opens StockOverviewActivity. A clicked result opens AddStockDialog, and confirming it
 * refreshes the portfolio list inside the fragment.
 */
package wellaBex.activity.WebView.live;

import wellaBex.activity.Main.Settings.BaseMainSearchViewActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.ui.dialog.AddStockDialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

public class LiveWebActivity extends BaseMainSearchViewActivity implements LiveWebViewFragment.OnPanelVisibilityListener {
    @Override
    public void setPanelVisible(int visibility) {
        // Called by LiveWebViewFragment on layout changes: VISIBLE in portrait, GONE in landscape.
        setToolbarVisibility(visibility);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_live_web;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setTitle(R.string.mbkapp_string_view_main_menu_stock_live);

        setTitleText(getResources().getString(R.string.mbkapp_string_view_main_menu_stock_live));
        showWebFragment();
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {

    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    protected void onPostCreate() {

    }








    @Override
    protected void bindListeners() {

    }

    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter) {
        super.setupStatusBar(screenAdapter);
    }

    @Override
    protected boolean handleCustomMessage(Message message) {
        return false;
    }

    @Override
    protected void onSymbolsReady() {

    }

    @Override
    public void onBackPressed() {
        // In landscape the back press is swallowed and the activity stays open.
        if (isPortrait())
            super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Portrait back-key presses are routed through onBackPressed and consumed. In landscape
        // they fall through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPortrait()) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Marks the existing fragment's arguments so the fragment can notice that the activity
        // received a new intent.
        Fragment fragment = findWebFragment();
        if (fragment != null) {
            fragment.getArguments().putBoolean("BUNDLE_KEY_WEBVIEW_ACTIVITY_ON_NEWINTENT", true);
        }
    }

    private void showWebFragment() {
        // An existing fragment is found by tag and reused, for example after the activity is
        // recreated, so a new one is built from the "網址" extra only when none is present.
        LiveWebViewFragment fragment = findWebFragment();
        if (fragment == null) {
            String url = getIntent().getStringExtra("網址");
            fragment = createWebFragment(url);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayout, fragment, LiveWebViewFragment.class.getSimpleName());
        ft.setTransition(4099); // fade transition
        ft.commit();
    }

    private boolean isPortrait() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // A square screen counts as landscape; for example, 1080 by 2340 is portrait.
        return displayMetrics.heightPixels > displayMetrics.widthPixels;
    }

    private LiveWebViewFragment findWebFragment() {
        return ((LiveWebViewFragment) getSupportFragmentManager().findFragmentByTag(LiveWebViewFragment.class.getSimpleName()));
    }

    private LiveWebViewFragment createWebFragment(String url) {
        LiveWebViewFragment fragment = new LiveWebViewFragment();
        Bundle args = new Bundle();
        // The URL and a reload flag are passed to the fragment as arguments, under the same keys
        // that onNewIntent uses.
        args.putString("網址", url);
        args.putBoolean("BUNDLE_KEY_WEBVIEW_RELOAD_WEB_URL", true);
        fragment.setArguments(args);
        return fragment;
    }

    private void reloadWebFragment() {
        LiveWebViewFragment fragment = findWebFragment();
        fragment.refreshPortfolio();
    }

    @Override
    protected void onSearchResultSelected(byte serviceId, String symbolID, String symbolName) {
        // Opens the stock overview with entry point 3 and the chosen symbol's service and symbol
        // IDs; the symbol name is not passed on.
        Intent intent = new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 3);
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID", symbolID);
        startActivity(intent);
    }

    @Override
    protected void onSearchResultClicked(byte serviceId, String symbolID, String symbolName) {
        new AddStockDialog(this, serviceId, symbolID, symbolName, new AddStockDialog.ActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // Only a confirmed add refreshes the embedded portfolio list.
                reloadWebFragment();
            }
        }).show();
    }
}
