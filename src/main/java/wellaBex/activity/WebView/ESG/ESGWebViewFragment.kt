/*
 * Hosts a page in a WebView and exchanges JSON messages with it through a JavaScript bridge.
 * onCreateView inflates the binding and gets the view model. setupWebView then wires the WebView,
 * applies the stored settings and loads the HTML from getHtml. A tokenExpired message sent to
 * getMessage makes refreshToken build a payload from EsgHelper and send it back through
 * dispatchMessage.
 */
package wellaBex.activity.WebView.ESG

import wellaBex.activity.WebView.ESG.JSBridge.JSActionData
import wellaBex.activity.WebView.ESG.JSBridge.model.PostRefreshTokenJs
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import androidx.lifecycle.ViewModelProviders
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import com.midero.wellaBex.R
import hb.EsgWebBinding
import s.EsgHelper
import s.EsgViewModel
import app.AppSettings
import app.JsonUtil

/**
 * ESG WebView Fragment
 */
class ESGWebViewFragment : BaseWebViewFragment() {

    private lateinit var mBinding: EsgWebBinding
    private lateinit var mVModel: EsgViewModel

    override fun getLayoutId() = R.layout.fragment_esg_webview

    override fun onViewReady(inflater: LayoutInflater, parent: View) {
        setupWebView()
    }

    /**
     * Reads mBinding and mVModel, which are lateinit and set only in onCreateView; using them
     * earlier throws UninitializedPropertyAccessException.
     */
    private fun setupWebView() {
        configureWebView(mBinding.webview)
        // Pages call this fragment as JSBridge.getMessage(...); only methods marked
        // @JavascriptInterface can be reached.
        mBinding.webview.addJavascriptInterface(this, "JSBridge")

        mVModel.setDeviceUuid(AppSettings.getInstance(context).uiGetDeviceUUID())
        applyJsSettings(mVModel.loadSettings(requireActivity()))

        val html = getHtml()
        mBinding.webview.loadData(html, "text/html; charset=utf-8;", "UTF-8")
        JSHookAop.loadData(mBinding.webview, html, "text/html; charset=utf-8;", "UTF-8")
    }

    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?
    ): View {
        mBinding = EsgWebBinding.inflate(layoutInflater)
        mVModel = ViewModelProviders.of(this)[EsgViewModel::class.java]
        return mBinding.root
    }

    @JavascriptInterface
    fun getMessage(msg: String) {
        // Runs on a WebView background thread. A message that parses to null is dropped, and only
        // tokenExpired triggers any work.
        val json = JsonUtil.fromJson(msg, JSActionData::class.java) ?: return
        when (json.act) {
            "isReady" -> {}
            "tokenExpired" -> refreshToken()
            "doSearch" -> {}
            "doOrder" -> {}
        }
    }

    private fun refreshToken() {
        val uuid = AppSettings.getInstance(context).uiGetDeviceUUID()
        mVModel.setDeviceUuid(uuid)
        val actionData = JSActionData(
            act = "refreshToken",
            data = PostRefreshTokenJs(
                auth = "1",
                product = EsgHelper.getProduct(),
                uuid = EsgHelper.getUuid(),
                platform = "ANDROID",
                code = EsgHelper.getCode()
            )
        )
        val json = JsonUtil.toJson(actionData) ?: return
        dispatchMessage(json)
    }

    private fun dispatchMessage(message: String) {
        // Posting moves the call onto the UI thread, because getMessage runs off it and WebView
        // methods must run there.
        mBinding.webview.post {
            val activity = requireActivity()
            // The message goes in as a raw object literal, e.g.
            // receiveMessage({"Act":"refreshToken",...}, '<session>');
            val codeStr = "javascript:receiveMessage($message, '${EsgHelper.getSessionInfo(activity)}');"
            mBinding.webview.evaluateJavascript(codeStr, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EsgHelper.clear()
    }
}
