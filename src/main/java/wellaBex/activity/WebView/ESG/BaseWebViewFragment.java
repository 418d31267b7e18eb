/*
 * Inflates the subclass's layout, hands it to the subclass once the view exists, and builds an
 * HTML shell that declares the stored settings as window globals before loading the page script.
 * applyJsSettings must be called before getHtml, because the settings map is the only state the
 * two share.
 */
package wellaBex.activity.WebView.ESG;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the pages that run a web app inside the menu's frame (the ESG page). The subclass gives
 * its layout and sets its web view up in onViewReady; the settings handed to applyJsSettings become
 * global variables of the page that getHtml builds, before the page script (under "pageUrl") loads.
 */
public abstract class BaseWebViewFragment extends Fragment {

    /**
     * LinkedHashMap keeps insertion order, so the globals are written in the order the caller's
     * map hands them over.
     */
    private final Map<String, String> jsSettings = new LinkedHashMap<>();

    protected abstract int getLayoutId();

    protected abstract void onViewReady(LayoutInflater inflater, View parent);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(getLayoutInflater(), view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for both the inline globals and the page script to run; the plain
        // WebViewClient keeps link navigation inside this view.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient());
    }

    protected void applyJsSettings(Map<String, String> settings) {
        // Each call replaces the earlier set; with a null map getHtml writes an empty inline
        // script and no page script.
        jsSettings.clear();
        if (settings != null)
            jsSettings.putAll(settings);
    }

    protected String getHtml() {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
            .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><script>");
        for (Map.Entry<String, String> entry : jsSettings.entrySet()) {
            // For key "theme" and value it's this writes window.theme='it\'s'; keys go in
            // unescaped, so they must be valid JavaScript names.
            html.append("window.").append(entry.getKey()).append("='")
                .append(escape(entry.getValue())).append("';");
        }
        html.append("</script>");
        // pageUrl has already been written as a global in the loop; here it also becomes the src
        // of a second script tag.
        String pageUrl = jsSettings.get("pageUrl");
        if (!TextUtils.isEmpty(pageUrl))
            html.append("<script src=\"").append(escape(pageUrl)).append("\"></script>");
        html.append("</head><body></body></html>");
        return html.toString();
    }

    private static String escape(String value) {
        if (value == null)
            return "";
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;").replace("<", "\\u003c");
    }
}
