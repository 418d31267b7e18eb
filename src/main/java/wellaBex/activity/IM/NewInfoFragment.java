/*
 * Shows a web page whose URL comes from a string resource, and turns a JavaScript alert carrying
 * an AddBuddy command into a buddy flow. The phone from the alert becomes the current account, and
 * a buddy-list request starts. An existing buddy opens the chat screen; otherwise the profile is
 * fetched. A matching profile shows an add-buddy dialog whose confirmation sends the add request.
 * Each server call opens a progress dialog that its callbacks close.
 */
package wellaBex.activity.IM;

import wellaBex.activity.IM.ImMessageTalk.ImMessageTalkActivity;
import wellaBex.ui.dialog.WarnDialog;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.wellaBex.R;
import com.midero.imessageutility.ws.manager.STRINGUtilityManager;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;
import com.midero.imessageutility.ws.presenter.listener.AddBuddyListener;
import com.midero.imessageutility.ws.presenter.listener.GetBuddyListener;
import com.midero.imessageutility.ws.presenter.listener.GetProfileListener;

import app.log.DebugLog;

import java.util.ArrayList;

import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;
import melreRen.ui.dialog.UnShakableProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class NewInfoFragment extends MBkUIFragment
{
    // 功能物件
    private CustomWebView webView = null;

    // 帳號
    private String account = "";

    // 對話方塊
    private AddBuddyDialog profileDialog = null;

    // 進度對話方塊
    private UnShakableProgressDialog progressDialog = null;

    // 網頁事件處理器
    private WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error)
        {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Every link the page follows is handed to an ACTION_VIEW intent and kept out of the
            // WebView. If starting the intent throws, for example when no app matches or the
            // fragment is detached, returning false lets the WebView load the URL itself.
            String url = request.getUrl().toString();

            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;
            }
            catch(Exception exception)
            {
                return false;
            }
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient()
    {
        @Override
        public boolean onJsAlert(WebView view, String url,
                                 String message, JsResult result)
        {
            // A handled command suppresses the native alert box, and cancel completes the JsResult
            // so the page script is not left waiting; any other message gets the default alert.
            if(true == handleJsAlert(view, url, message, result))
            {
                // 取消對話方塊
                result.cancel();

                return true;
            }

            return super.onJsAlert(view, url, message, result);
        }
    };

    // 加入好友對話方塊監聽器
    private AddBuddyDialog.OnAddBuddyListener dialogListener =
            new AddBuddyDialog.OnAddBuddyListener()
    {
        @Override
        public void onAddBuddy(final String phone, final String nickname)
        {
            // The add request takes a list, which here holds the single phone and nickname
            // returned by the dialog.
            ArrayList<ImBuddyEntity> addBuddyList = new ArrayList<>();
            ImBuddyEntity buddy = new ImBuddyEntity();
            buddy.Phone = phone;
            buddy.Nickname = nickname;

            // 設定清單
            addBuddyList.add(buddy);

            // 加入好友
            addBuddy(addBuddyList);
        }
    };

    // 取得使用者資料監聽器
    private GetProfileListener profileListener = new GetProfileListener()
    {
        @Override
        public void onSuccess(String value, String timestamp, ImUsersInfoEntity userProfile)
        {
            // 解除進度對話方塊
            dismissProgress();

            // Progress is closed before this check, so a null profile ends the flow silently.
            if(null == userProfile) return;

            // 確認帳號
            if(true == userProfile.ProfileAccount.equals(account))
            {
                // 顯示設定對話方塊
                showProfileDialog(userProfile);
            }
        }

        @Override
        public void onError(String errorMessage, String errorMsg)
        {
            // 解除進度對話方塊
            dismissProgress();
        }
    };

    // 取得好友狀態監聽器
    private GetBuddyListener buddyListener = new GetBuddyListener()
    {
        @Override
        public void onSuccess(String value, String timestamp, ArrayList<ImBuddyEntity> buddyList)
        {
            // 確認對方是否為好友
            if(true == containsAccount(buddyList))
            {
                // 解除進度對話方塊
                dismissProgress();

                // 進入聊天室
                Intent intent = new Intent(getActivity(),
                        ImMessageTalkActivity.class);
                // Sends the same extras that the buddy list uses to open a chat: integer 0 under
                // this key and the phone under Target.
                intent.putExtra("\u555f\u59cb\u9032\u5165\u9ede", 0);
                intent.putExtra("Target", account);
                startActivity(intent);
            }
            else
            {
                // 載入使用者資料
                loadProfile();
            }
        }

        @Override
        public void onError(String errorMessage, String errorMsg)
        {
            // 解除進度對話方塊
            dismissProgress();
        }
    };

    // 加入好友監聽器
    private AddBuddyListener addBuddyListener = new AddBuddyListener()
    {
        @Override
        public void onSuccess(String value, String timestamp, ArrayList<ImBuddyEntity> buddyList)
        {
            // 解除進度對話方塊
            dismissProgress();
        }

        @Override
        public void onError(String errorMessage, String errorMsg)
        {
            // 解除進度對話方塊
            dismissProgress();

            // 顯示錯誤對話方塊
            showErrorDialog(getString(R.string.mbkapp_string_dialog_add_buddy_error_msg));
        }
    };

    protected void onPreInit() {}

    @Override
    protected int getLayoutId() { return R.layout.mbkapp_layout_fragment_new_info; }

    @Override
    protected void initChildFragments(FragmentManager parentFragmentManager,
                                      View fragmentView)
    {

    }

    @Override
    protected void initViews(LayoutInflater inflater, View fragmentView)
    {
        // 畫面物件初始化
        webView = (CustomWebView)fragmentView.findViewById(R.id.wvCustomWebView);

        // 載入網頁
        loadWebPage();
    }

    @Override
    protected void applyTheme(View fragmentView, ScreenAdapter themeHelper) {}

    @Override
    protected void setupListeners(View fragmentView) {}

    protected void onPostInit() {}

    public void onLazyLoad() {}

    // 建立實例
    public static Fragment newInstance()
    {
        return new NewInfoFragment();
    }

    // 載入使用者資料
    private void loadProfile()
    {
        // 載入使用者資料
        STRINGUtilityManager.GetProfile(account, profileListener);
    }

    // 顯示個人資料
    private void showProfileDialog(final ImUsersInfoEntity userProfile)
    {
        if(null == profileDialog)
        {
            // Created once with the shared listener and reused; an open dialog is dismissed before
            // being refilled.
            profileDialog = new AddBuddyDialog(getContext(), dialogListener);
        }
        else if(true == profileDialog.isShowing())
        {
            profileDialog.dismiss();
        }

        profileDialog.showUserInfo(userProfile);
    }

    // 顯示進度
    private void showProgress(final String progressMessage)
    {
        // 關閉進度對話方塊
        dismissProgress();

        // 顯示進度對話方塊
        progressDialog = UnShakableProgressDialog.show(getContext(),
                null, "", progressMessage, false, false);
    }

    // 顯示錯誤對話方塊
    private void showErrorDialog(final String errorMessage)
    {
        // Both button callbacks are empty, so the dialog only informs the user; its heading is the
        // app name resource.
        WarnDialog warnDialog = new WarnDialog(getContext(), new WarnDialog.WarnDialogListener()
        {
            @Override
            public void onConfirm() {}

            @Override
            public void onCancel() {}
        });

        warnDialog.setHeadingText(getString(R.string.mbroker_app_name));
        warnDialog.setContent(errorMessage);
        warnDialog.setConfirmText(getString(R.string.mbkui_string_confirm));
        warnDialog.show();
    }

    // 載入網頁
    private void loadWebPage()
    {
        if(null != webView)
        {
            // setupWebView runs before these clients are attached, so they replace any it may set,
            // and they are in place for the first load.
            webView.setupWebView();
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            String url = getString(R.string.mbkapp_string_activity_iwow_center_NewInfo_url);
            webView.loadUrl(url);
            // The same URL is also passed to the analytics SDK's JS hook.
            JSHookAop.loadUrl(webView, url);
        }
    }

    // 設定帳號
    private void setAccount(final String phone)
    {
        // Each alert replaces the account and starts a new query, so replies are judged against
        // the latest phone.
        this.account = phone;

        // 取得好友清單
        queryBuddyStatus();
    }

    // 是否包含指定帳號
    private boolean containsAccount(final ArrayList<ImBuddyEntity> buddyList)
    {
        boolean contains = false;

        // A null list counts as not containing the account; each buddy's Phone must be non-null.
        if(null != buddyList)
        {
            // 檢查
            for(ImBuddyEntity buddy: buddyList)
            {
                if(true == buddy.Phone.equals(account))
                {
                    contains = true;
                    break;
                }
            }
        }

        return contains;
    }

    // 處理 Javascript 警告
    private boolean handleJsAlert(WebView view, final String url,
                                  final String message, JsResult result)
    {
        boolean isHandled = false;

        try
        {
            // 解析訊息
            JSONObject jsonObject = new JSONObject(message);
            // A missing or null cmd becomes an empty string and fails the AddBuddy match. Example:
            // {"cmd":"AddBuddy","phone":"123"} sets the account to 123 and starts the buddy query.
            String command = jsonObject.has("cmd") &&
                    !jsonObject.isNull("cmd")?
                    jsonObject.getString("cmd"): "";

            if(true == command.equals("AddBuddy"))
            {
                if(jsonObject.has("phone") && !jsonObject.isNull("phone"))
                {
                    setAccount(jsonObject.getString("phone"));
                }

                // Marked handled even without a phone, so the alert is still suppressed but no
                // request starts.
                isHandled = true;
            }
        }
        catch(JSONException exception)
        {
            // Alert text that is not JSON ends here; it is logged, and the default alert is shown.
            DebugLog.logException("RDLog", exception);
        }

        return isHandled;
    }

    // 加入好友
    private void addBuddy(final ArrayList<ImBuddyEntity> addBuddyList)
    {
        // Progress opens before the request, and both outcomes of addBuddyListener close it.
        showProgress(getString(R.string.mbkapp_string_activity_iwow_center_progress));
        STRINGUtilityManager.AddBuddy(addBuddyList, addBuddyListener);
    }

    // 取得好友狀態
    private void queryBuddyStatus()
    {
        showProgress(getString(R.string.mbkapp_string_activity_iwow_center_progress));
        STRINGUtilityManager.GetBuddy(buddyListener);
    }

    // 解除進度對話方塊
    private void dismissProgress()
    {
        // Safe to call with no dialog open, and it clears the field, so repeated calls after the
        // first do nothing.
        if(null == progressDialog) return;

        progressDialog.dismiss();
        progressDialog = null;
    }
}
