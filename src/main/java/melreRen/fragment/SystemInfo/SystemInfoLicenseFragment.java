/*
 * Shows a license page in a WebView. onAttach takes the URL provider from the parent fragment or
 * the hosting context, with the context winning when both qualify. When the base class calls
 * onDataReady, a non-empty URL is loaded in the view and the same view and URL are passed to the
 * analytics SDK's JS-bridge hook; nothing loads while detached or when the URL is empty.
 */
package melreRen.fragment.SystemInfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class SystemInfoLicenseFragment extends MBkUIFragment {
    /**
     * 介面層級
     * |-- SystemInfoFragment
     * |   |-- SystemInfoLicenseFragment
     * |   |   |-- WebView
     */

    private LicenseUrlProvider callback = null;
    /**
     * Found in initViews, which must run before onDataReady uses it.
     */
    private WebView webView;

    @Override
    protected void onQuoteConnectFailed() {

    }

    @Override
    protected void onDataReady() {
        if (callback != null) {
            String licenseUrl = callback.getUrl();
            // Empty and null URLs both skip loading, leaving the WebView blank.
            if (!TextUtils.isEmpty(licenseUrl)) {
                webView.loadUrl(licenseUrl);
                // Passes the same view and URL to the Sensors Data JS-bridge helper right after
                // loading.
                JSHookAop.loadUrl(webView, licenseUrl);
            }
        }
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.systemInfoLicenseFragment;
    }

    @Override
    protected void initViews(LayoutInflater layoutInflater, View view) {
        this.webView = (WebView) view.findViewById(R.id.licenseWebView);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {

    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // The context is checked second, so it overrides a parent that also implements the
        // interface.
        if (parent instanceof LicenseUrlProvider)
            this.callback = (LicenseUrlProvider) parent;
        if (context instanceof LicenseUrlProvider)
            this.callback = (LicenseUrlProvider) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    /**
     * Implemented by SystemInfoFragment, which forwards the request to its own host callback.
     */
    public interface LicenseUrlProvider {
        String getUrl();
    }
}
