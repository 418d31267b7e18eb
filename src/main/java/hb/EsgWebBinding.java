/*
 * Inflates the ESG page layout and keeps its root view and web view together, so a fragment can
 * reach the web view without looking it up again.
 */
package hb;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.midero.wellaBex.R;

/**
 * View binding of the ESG page layout (fragment_esg_webview): its root and its web view.
 */
public final class EsgWebBinding {
    private final View rootView;
    public final WebView webview;

    private EsgWebBinding(View rootView, WebView webview) {
        this.rootView = rootView;
        this.webview = webview;
    }

    /**
     * Inflated without a parent, so the caller has to attach the root itself; the cast requires
     * the view with the webview id to be a WebView.
     */
    public static EsgWebBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.fragment_esg_webview, null, false);
        return new EsgWebBinding(root, (WebView) root.findViewById(R.id.webview));
    }

    public View getRoot() {
        return rootView;
    }
}
