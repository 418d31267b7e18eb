/*
 * Shows one IM conversation with a target account. Cached messages come from the local database,
 * missing history is fetched from the server, and a timer asks every five seconds for records
 * newer than the latest known chat id. Server replies arrive through the talk-manager listener,
 * are saved to the database, merged into messageList and shown by the RecyclerView adapter, which
 * reads the list through adapterCallback. The target's block type decides which of the tool panel,
 * bottom bar and "more services" WebView menu are shown, with separate portrait and landscape
 * rules. Polling runs only between onResume and onPause, and waits while the first server fetch is
 * still outstanding.
 */
package wellaBex.activity.IM.ImMessageTalk;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.BackNavigationbar;
import wellaBex.activity.IM.IWowCenterActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import com.midero.imessageutility.database.ImDBManager;
import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.ws.define.ImDefine;
import com.midero.imessageutility.ws.manager.ImMessageFunctionManager;
import com.midero.imessageutility.ws.manager.ImMessageTalkManager;
import com.midero.imessageutility.ws.model.entities.ImBlockEntity;
import com.midero.imessageutility.ws.model.entities.ImMsgEntity;
import com.midero.imessageutility.ws.model.entities.ImProfileExEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import ui.ImageLoader;
import layout.ScreenAdapter;
import app.log.DebugLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import melreRen.ui.component.NotifyItem;

public class ImMessageTalkActivity extends BaseActivity implements BackNavigationbar.BackListener, View.OnTouchListener, View.OnClickListener
{
    /***************************/
    /*    Instance Variable
    /***************************/
    private BackNavigationbar navigationBar                             = null;
    private ImageButton toolToggleButton                                = null;
    private LinearLayout toolLayout                                     = null;
    private Button blockButton                                          = null;
    private ProgressBar chatProgressBar                                 = null;
    private RecyclerView chatList                                       = null;
    private LinearLayoutManager chatLayoutManager                       = null;
    private ImMessageTalkAdapter chatAdapter                            = null;
    private LinearLayout bottomLayout                                   = null;
    private TextView blockedText                                        = null;
    private LinearLayout moreServingLayout                              = null;
    private ImageButton changeToSendButton                              = null;
    private View divider                                                = null;
    private LinearLayout moreLayout                                     = null;
    private TextView moreServingText                                    = null;
    private ImageView arrowImage                                        = null;
    private FrameLayout webViewBackground                               = null;
    private WebView moreWebView                                         = null;
    private ProgressBar webProgressBar                                  = null;

    /**
     * Non-null only while polling, so startPolling and stopPolling use null as the "not running"
     * flag.
     */
    private Timer pollTimer                                             = null;

    /**
     * Read from the intent, 0 when absent; a value of 1 makes onBackClick also bring up the center
     * activity.
     */
    private int entryPoint                                              = 0;
    /**
     * Kept oldest first, with new messages appended and older ones inserted at index 0; the
     * adapter gets it through adapterCallback.getMessages, and every change is followed by
     * refreshAdapter.
     */
    private ArrayList<ImMsgEntity> messageList                          = new ArrayList<ImMsgEntity>();

    /**
     * Chat id of the newest message that has a real id (not -1); MessagePollTask requests records
     * newer than this.
     */
    private int latestChatId                                            = 0;
    /**
     * -1 means the target's block state is not known yet; the apply methods then make the tool
     * button and bottom bar INVISIBLE.
     */
    private int blockType                                               = -1;
    /**
     * Block type sent by setBlockType, copied into blockType only when onSetBlockSuccess confirms
     * it.
     */
    private int pendingBlockType                                        = -1;

    private ImUsersInfoEntity targetUserInfo   = null;
    private ImProfileExEntity profileEx = null;
    /**
     * Set by webViewClient when the menu page finishes; from then on showMenuIfNeeded does
     * nothing.
     */
    public boolean pageLoaded = false;

    /**
     * True while the first server fetch for an empty conversation is outstanding; onResume then
     * skips startPolling, and the fetch's success or error callback starts polling instead.
     */
    private boolean initialLoading = false;
    /**
     * True between onResume and onPause; reply callbacks check it so that a late reply does not
     * start polling on a paused screen.
     */
    private boolean isActive = false;
    /**
     * Recomputed only on downward scrolls; mergeReceivedMessages reads it to decide whether newly
     * polled messages should scroll the list.
     */
    private boolean atBottom = true;
    /**
     * True until the first successful message reply, so the first batch always scrolls to the
     * bottom.
     */
    private boolean firstLoad = true;

    private String myAccount;
    private String targetAccount;

    // 代表目前裝置的螢幕方向是否是直立
    private boolean isPortraitMode()
    {
        // Compares the display's current pixel size; a square screen counts as portrait, and 1080
        // wide by 1920 high returns true.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        if (screenHeight >= screenWidth)
            return true;

        return false;
    }

    /***************************/
    /*    Override Function
    /***************************/
    /*** BaseActivity 需實作的方法 ***/
    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_activity_im_message_talk;
    }

    @Override
    protected void initViews()
    {
        this.navigationBar          = (BackNavigationbar)findViewById(R.id.navigationBar);
        this.toolToggleButton       = (ImageButton)findViewById(R.id.ibTool);
        this.toolLayout             = (LinearLayout)findViewById(R.id.llTool);
        this.blockButton            = (Button)findViewById(R.id.btnBlock);
        this.chatProgressBar        = (ProgressBar)findViewById(R.id.pbChatProgressBar);
        this.chatList               = (RecyclerView)findViewById(R.id.rvChatList);
        // Vertical and not reversed, so index 0 is the oldest message at the top.
        this.chatLayoutManager      = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.chatList.setLayoutManager(this.chatLayoutManager);
        this.chatAdapter            = new ImMessageTalkAdapter(this);
        this.chatList.setAdapter(this.chatAdapter);
        ImageLoader.setBigBackground(this, this.chatList, R.drawable.mbkapp_activity_im_message_talk_bg);
        this.bottomLayout           = (LinearLayout)findViewById(R.id.llButtom);
        this.blockedText            = (TextView)findViewById(R.id.tvBlocked);
        this.moreServingLayout      = (LinearLayout)findViewById(R.id.llMoreServing);
        this.changeToSendButton     = (ImageButton)findViewById(R.id.ibChangeToSendMsg);
        this.divider                = findViewById(R.id.vDiv);
        this.moreLayout             = (LinearLayout)findViewById(R.id.llMore);
        this.moreServingText        = (TextView)findViewById(R.id.tvMoreServing);
        this.arrowImage             = (ImageView)findViewById(R.id.ivArrow);
        this.webViewBackground      = (FrameLayout)findViewById(R.id.flWebViewBg);
        this.moreWebView            = (WebView)findViewById(R.id.wvMore);
        this.webProgressBar         = (ProgressBar)findViewById(R.id.progressBar);

        // Runs after every view is looked up, because it sets the title and calls
        // refreshBlockState, which changes the visibility of those views.
        loadIntentExtras();

        myAccount = ImLibConfig.getInstance().getUserAccount();

        // Settings for the more-services menu WebView; images are not loaded automatically until
        // webViewClient.onPageFinished turns them back on.
        WebSettings settings = moreWebView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        // 避免畫面跑版
        settings.setLoadsImagesAutomatically(false);
        // 將網頁內的縮放按鈕隱藏
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(false);
        // 會自動調整網頁大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // webViewClient hands link clicks to outside apps and drives the page progress bar and
        // pageLoaded.
        moreWebView.setWebViewClient(webViewClient);
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager)
    {
        // Do nothing
    }

    @Override
    protected void bindListeners()
    {
        this.navigationBar.setBackListener(this);
        // The adapter reads the target user and the message list through this callback, which
        // always returns the current fields.
        this.chatAdapter.setDataSource(this.adapterCallback);
        // Any touch on the list hides the soft keyboard; onTouch returns false, so scrolling still
        // works.
        this.chatList.setOnTouchListener(this);
        this.chatList.addOnScrollListener(this.scrollListener);
        this.toolToggleButton.setOnClickListener(this);
        this.blockButton.setOnClickListener(this);
        this.moreLayout.setOnClickListener(this);
    }

    @Override
    protected void setupStatusBar(ScreenAdapter Adapter)
    {
        // 狀態欄
        Adapter.adaptView(this.findViewById(R.id.rlNavigationBar));
        // 工具區
        Adapter.adaptView(this.toolToggleButton);
        Adapter.adaptButton(this.blockButton);
        // 按鈕區
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        // The menu background height is 270/400 of the shorter screen side; for 1080x1920 that is
        // 1080 * 270 / 400 = 729 px, multiplied before dividing so integer division loses little.
        if (outMetrics.heightPixels < outMetrics.widthPixels)
        {
            this.webViewBackground.getLayoutParams().height = outMetrics.heightPixels * 270 / 400;
        }
        else
        {
            this.webViewBackground.getLayoutParams().height = outMetrics.widthPixels * 270 / 400;
        }

        Adapter.adaptTextView(this.blockedText);
        Adapter.adaptView(this.moreServingLayout);
        Adapter.adaptView(this.changeToSendButton);
        Adapter.adaptSize(this.divider);
        Adapter.adaptTextView(this.moreServingText);
        Adapter.adaptView(this.arrowImage);
    }

    @Override
    protected boolean handleCustomMessage(Message msg)
    {
        return false;
    }

    @Override
    protected void onPostCreate()
    {
        // Do nothing
    }

    @Override
    protected void onRefreshRequested()
    {
        // Do nothing
    }

    @Override
    protected void onControllerReset()
    {
        // Do nothing
    }

    @Override
    protected void onAppClosing()
    {
        // Do nothing
    }

    @Override
    public void onSymbolsReady()
    {
        // Do nothing
    }

    /*** 其他 override ***/
    // try to hide the keyboard
    public void hideInputKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onNotifyClick(Bundle b, NotifyItem item)
    {
        // A notification of type 10 whose id equals the open conversation's target is ignored;
        // every other case goes to the base handler.
        if(this.targetAccount != null && item != null)
        {
            // 當在IM對話頁面時，點下通知訊息，若為IM訊息且為點選當前的對話則不彈出詢問窗，反之則彈出詢問窗
            if(item.m_nNotifyType == 10 &&
                item.getID().equals(this.targetAccount) == true)
            {
                return;
            }
        }

        super.onNotifyClick(b, item);
    }

    @Override
    public void onBackPressed()
    {
        this.onBackClick();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.isActive = false;
        // Stops the timer so no requests are sent while the screen is hidden.
        this.stopPolling();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.isActive = true;
        // An empty list means nothing has been loaded yet; loadInitialMessages may set
        // initialLoading, which is why the polling check comes after it.
        if (this.messageList.size() <= 0)
            this.loadInitialMessages();

        // If the initial server fetch is pending, its callback starts polling instead, so polling
        // does not run beside that fetch.
        if (!this.initialLoading)
            this.startPolling();
    }

    /*** BackNavigationbar.BackListener 需實作的方法 ***/
    @Override
    public void onBackClick()
    {
        // CLEAR_TOP with SINGLE_TOP reuses an existing center activity and removes anything above
        // it; finish runs for every entry point.
        if (1 == this.entryPoint)
        {
            final Intent centerIntent = new Intent(this, IWowCenterActivity.class);
            centerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(centerIntent);
        }

        this.finish();
    }

    /***********************/
    /*  View.OnTouchListener  */
    /***********************/
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        this.hideInputKeyboard(v);

        return false;
    }

    /***********************/
    /*  View.OnClickListener  */
    /***********************/
    @Override
    @SensorsDataInstrumented
    public void onClick(View view)
    {
        final int id = view.getId();
        if (id == this.toolToggleButton.getId())
        {
            this.toggleToolPanel();
        }
        else if (id == this.blockButton.getId())
        {
            // NORMAL switches to BLOCK, and any other value, including -1, switches to NORMAL; the
            // screen changes only after the server confirms the change in onSetBlockSuccess.
            this.setBlockType((ImDefine.MSG_BLOCK_TYPE_NORMAL == this.blockType) ? ImDefine.MSG_BLOCK_TYPE_BLOCK : ImDefine.MSG_BLOCK_TYPE_NORMAL);
        }
        else if (id == this.moreLayout.getId())
        {
            this.toggleMoreMenu();
        }
        // Analytics click tracking runs after every click, whichever view was clicked.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /*********************************/
    /*  Override Configuration change  */
    /*********************************/
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Orientation is taken from the measured display, not from newConfig; the layout variants
        // leave the block button label and the tool panel as they are.
        if (true == this.isPortraitMode())
            this.applyPortraitBlockLayout();
        else
            this.applyLandscapeBlockLayout();
    }

    /**************************/
    /* 其他 class function
    /**************************/
    // 刷新pollTimer，設定IM輪詢的時間
    private void startPolling()
    {
        if (this.pollTimer == null)
        {
            this.pollTimer = new Timer();
            final MessagePollTask pollTimerTask = new MessagePollTask();
            // Delay 0 sends the first request at once, then one every 5000 ms; TimerTask.run
            // executes on the Timer's own background thread.
            this.pollTimer.schedule(pollTimerTask, 0, 5000);
        }
    }

    // 停止IM輪詢的時間
    private void stopPolling()
    {
        if (this.pollTimer != null)
        {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and
            // startPolling builds a new one.
            this.pollTimer.purge();
            this.pollTimer.cancel();
            this.pollTimer = null;
        }
    }

    // 加載第一次IM對話的訊息
    private void loadInitialMessages()
    {
        // Reads cached messages for the target from the local database, with 200 as the count
        // argument, and replaces the list reference.
        this.messageList = ImDBManager.getApi(this).getMessageList(this.targetAccount, 200);

        this.refreshAdapter();

        // With no cache, the spinner shows and history is requested from chat id 0 in the
        // old-record direction; initialLoading holds back polling until the reply.
        if (0 == this.messageList.size())
        {
            this.latestChatId = 0;
            this.initialLoading = true;

            this.chatProgressBar.setVisibility(View.VISIBLE);
            this.requestMessages(this.latestChatId, ImDefine.MSG_DIR_OLD_RECORD);
        }
        else
        {
            // With a cache, the newest real chat id is recorded so polling continues from it.
            this.updateLatestChatId();

            this.scrollListToBottom();
        }
    }

    // 加載上一次IM對話的資訊
    private void loadOlderMessages()
    {
        // Called when a scroll settles on the first row; stays 0 when the list is empty.
        int topChatId = 0;

        if (null != this.messageList && this.messageList.size() >= 1)
            topChatId = this.messageList.get(0).ChatID;

        // Asks the database for messages older than the current top; a top ChatID of 500 queries
        // from 499.
        ArrayList<ImMsgEntity> result = ImDBManager.getApi(this).getOldMessageList(this.targetAccount, (topChatId - 1), 200);
        int itemCount = result.size();

        if (itemCount > 0)
        {
            if (null == this.messageList)
                this.messageList = result;
            else
                this.messageList.addAll(0, result);

            this.refreshAdapter();

            // Prepending N rows moves the former top message to index N; scrolling there keeps it
            // in view, so 30 loaded rows put it at 30.
            this.chatList.scrollToPosition(itemCount);
        }
        else
        {
            // With nothing cached, the same range is requested from the server, and
            // onGetMsgSuccess handles the reply.
            this.requestMessages(topChatId - 1, ImDefine.MSG_DIR_OLD_RECORD);
        }
    }

    // 加載當前正在進行IM對話的使用者
    private void loadIntentExtras()
    {
        Intent intent = this.getIntent();
        if (null == intent)
            return;

        // The entry-point extra key is used exactly as written.
        this.entryPoint = intent.getIntExtra("\u555f\u59cb\u9032\u5165\u9ede", 0);
        this.targetAccount = intent.getStringExtra("Target");
        // With no target, only the generic title is set; no profile or block state is fetched, and
        // blockType stays -1.
        if (TextUtils.isEmpty(this.targetAccount))
        {
            this.navigationBar.setNavigationbarTitle(this.getString(R.string.mbkapp_string_activity_iwow_center_title));
        }
        else
        {
            this.targetUserInfo = ImDBManager.getApi(this).getUserInfoByAccount(this.targetAccount);
            // A cached user with no nickname counts as unknown: the title stays generic, the user
            // is requested from the server, and blockType remains -1 until onGetUserInfoSuccess.
            if (TextUtils.isEmpty(this.targetUserInfo.Nickname))
            {
                this.navigationBar.setNavigationbarTitle(this.getString(R.string.mbkapp_string_activity_iwow_center_title));
                ImMessageTalkManager.getInstance(this.messageTalkListener).sendGetUsersInfo(this.targetAccount);
            }
            else
            {
                this.navigationBar.setNavigationbarTitle(this.targetUserInfo.Nickname);
                this.blockType = this.targetUserInfo.BlockType;
            }

            // Requested for every target; the reply supplies the menu HTML and title through
            // onGetProfileExSuccess.
            ImMessageTalkManager.getInstance(this.messageTalkListener).sendGetProfileEx(this.targetAccount);
            // Applies the state for the current blockType, which may still be -1 and so hide the
            // tool button and bottom bar.
            this.refreshBlockState();
        }
    }

    // 刷新IM對話訊息
    // @param lReqId : SeqID
    // @param arrNewMsgs : 傳送訊息的內容
    // @param iReqType : 要求的資料類型
    private void mergeReceivedMessages(int lReqId, ArrayList<ImMsgEntity> arrNewMsgs, int iReqType)
    {
        // Removes only the first message whose SeqID equals lReqId, if one exists; onGetMsgSuccess
        // passes -1, so the first entry with SeqID -1 is dropped.
        for (int i = 0; i < this.messageList.size(); ++i)
        {
            if (lReqId == this.messageList.get(i).SeqID)
            {
                this.messageList.remove(i);
                break;
            }
        }

        // New records are appended after everything in the list, and latestChatId is then moved
        // forward from them.
        this.messageList.addAll(arrNewMsgs);

        this.updateLatestChatId();
        this.refreshAdapter();

        // If the user has scrolled up to read history, atBottom is false, so two polled messages
        // are appended without moving the view; the first load always scrolls.
        if (true == this.firstLoad || (0 == iReqType && true == this.atBottom))
        {
            this.scrollListToBottom();
        }
    }

    // 將較舊的訊息加到列表最前面
    private void prependMessages(ArrayList<ImMsgEntity> arrNewMsgs)
    {
        // Unlike loadOlderMessages, this does not adjust the scroll position and does not touch
        // latestChatId.
        this.messageList.addAll(0, arrNewMsgs);
        this.refreshAdapter();
    }

    // 更新目前最新一筆的資料的id
    private void updateLatestChatId()
    {
        // Scans from the newest entry and skips -1 ids; ids [10, 11, -1] give 11, and an empty or
        // all -1 list leaves latestChatId unchanged.
        for (int i = this.messageList.size() - 1; i >= 0; --i)
        {
            int iChatId = this.messageList.get(i).ChatID;
            if (-1 == iChatId)
                continue;

            this.latestChatId = iChatId;
            break;
        }
    }

    // 向Server發出取得資訊訊息的request
    private void requestMessages(int lChatId, int iDir)
    {
        // Called on the UI thread and also from MessagePollTask on the timer thread; replies
        // arrive in messageTalkListener.
        ImMessageTalkManager.getInstance(this.messageTalkListener).sendGetMsg(this.targetAccount, lChatId, iDir, 60);
    }

    // 設定block的類型
    private void setBlockType(int blockType)
    {
        // blockType itself changes only when the server confirms; after an error the pending value
        // just stays until the next call overwrites it.
        this.pendingBlockType = blockType;

        ArrayList<ImBlockEntity> list = new ArrayList<ImBlockEntity>();
        ImBlockEntity blockEntity = new ImBlockEntity();
        blockEntity.Target = this.targetAccount;
        blockEntity.BlockType = blockType;
        list.add(blockEntity);

        // A one-element list carrying the target and the requested type; the reply comes back
        // through messageFunctionListener.
        ImMessageFunctionManager.getInstance(this.messageFunctionListener).sendSetBlock(list);
    }

    // 設定工具面板
    private void setToolPanelVisible(int iVisibility)
    {
        // Any value other than VISIBLE, INVISIBLE included, hides the panel with GONE, and the
        // icon is switched to match.
        if (View.VISIBLE == iVisibility)
        {
            this.toolLayout.setVisibility(View.VISIBLE);
            this.toolToggleButton.setImageResource(R.drawable.mbkapp_icon_tool_up);
        }
        else
        {
            this.toolLayout.setVisibility(View.GONE);
            this.toolToggleButton.setImageResource(R.drawable.mbkapp_icon_tool_down);
        }
    }

    private void toggleToolPanel()
    {
        this.setToolPanelVisible((View.VISIBLE == this.toolLayout.getVisibility()) ? View.GONE : View.VISIBLE);
    }

    private void refreshAdapter()
    {
        this.chatAdapter.reload();
    }

    // 显示/隐藏 更多服務視窗
    private void toggleMoreMenu()
    {
        // The new state is the opposite of the menu background's current visibility.
        int iNewVisibility = (View.VISIBLE == this.webViewBackground.getVisibility()) ? View.GONE : View.VISIBLE;

        // When the menu opens while the newest message is visible, the list is scrolled again so
        // that message stays in view.
        if (View.VISIBLE == iNewVisibility && this.isListAtBottom())
            this.scrollListToBottom();

        // showMenuIfNeeded loads and shows the menu only while the page is not loaded; after that,
        // the two lines below show or hide the existing page.
        if (View.VISIBLE == iNewVisibility)
            this.showMenuIfNeeded();

        this.arrowImage.setVisibility(iNewVisibility);
        this.webViewBackground.setVisibility(iNewVisibility);
    }

    private void applyPortraitBlockLayout()
    {
        // Used on rotation; unlike applyPortraitBlockState it leaves the block button label, tool
        // button and tool panel alone, and it shows the arrow when a menu exists.
        if (this.blockType == -1)
        {
            this.bottomLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.bottomLayout.setVisibility(View.VISIBLE);
            if (this.blockType != ImDefine.MSG_BLOCK_TYPE_BLOCK)
            {
                this.blockedText.setVisibility(View.GONE);
                if (null != this.profileEx && false == TextUtils.isEmpty(this.profileEx.MenuHtml))
                {
                    this.arrowImage.setVisibility(View.VISIBLE);
                    this.moreServingLayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                this.blockedText.setVisibility(View.VISIBLE);
                this.moreServingLayout.setVisibility(View.GONE);
                this.webViewBackground.setVisibility(View.GONE);
            }
        }
    }

    private void applyLandscapeBlockLayout()
    {
        if (this.blockType == -1)
        {
            this.bottomLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.bottomLayout.setVisibility(View.VISIBLE);

            if (this.blockType != ImDefine.MSG_BLOCK_TYPE_BLOCK)
                this.blockedText.setVisibility(View.GONE);
            else
                this.blockedText.setVisibility(View.VISIBLE);

            // In landscape the more-services row and menu are always hidden, blocked or not.
            this.moreServingLayout.setVisibility(View.GONE);
            this.webViewBackground.setVisibility(View.GONE);
        }
    }

    private void refreshBlockState()
    {
        // Called after every change to blockType or profileEx, picking the variant for the current
        // orientation.
        if (this.isPortraitMode() == true)
            this.applyPortraitBlockState();
        else
            this.applyLandscapeBlockState();
    }

    private void applyPortraitBlockState()
    {
        if (this.blockType == -1)
        {
            this.toolToggleButton.setVisibility(View.INVISIBLE);
            this.bottomLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.toolToggleButton.setVisibility(View.VISIBLE);
            this.bottomLayout.setVisibility(View.VISIBLE);

            // Any known type other than BLOCK gets the first label and a closed tool panel; BLOCK
            // gets the other label and an open panel, so the button is in reach.
            if (this.blockType != ImDefine.MSG_BLOCK_TYPE_BLOCK)
            {
                this.blockButton.setText("\u5c01\u9396");
                this.setToolPanelVisible(View.GONE);
                this.blockedText.setVisibility(View.GONE);

                // The row is shown with the arrow GONE; the arrow appears when toggleMoreMenu or
                // showMenuIfNeeded opens the menu.
                if (null != this.profileEx && false == TextUtils.isEmpty(this.profileEx.MenuHtml))
                {
                    this.arrowImage.setVisibility(View.GONE);
                    this.moreServingLayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                this.blockButton.setText("\u89e3\u9664\u5c01\u9396");
                this.setToolPanelVisible(View.VISIBLE);
                this.blockedText.setVisibility(View.VISIBLE);
                this.moreServingLayout.setVisibility(View.GONE);
                this.webViewBackground.setVisibility(View.GONE);
            }
        }
    }

    private void applyLandscapeBlockState()
    {
        if (this.blockType == -1)
        {
            this.toolToggleButton.setVisibility(View.INVISIBLE);
            this.bottomLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.toolToggleButton.setVisibility(View.VISIBLE);
            this.bottomLayout.setVisibility(View.VISIBLE);

            if (this.blockType != ImDefine.MSG_BLOCK_TYPE_BLOCK)
            {
                this.blockButton.setText("\u5c01\u9396");
                this.setToolPanelVisible(View.GONE);
                this.blockedText.setVisibility(View.GONE);
            }
            else
            {
                this.blockButton.setText("\u89e3\u9664\u5c01\u9396");
                this.setToolPanelVisible(View.VISIBLE);
                this.blockedText.setVisibility(View.VISIBLE);
            }

            this.moreServingLayout.setVisibility(View.GONE);
            this.webViewBackground.setVisibility(View.GONE);
        }
    }

    // 顯示更多視窗
    private void showMenuIfNeeded() {
        boolean isPortraitMode = this.isPortraitMode();

        // The menu loads only when the page has not loaded, the type is exactly NORMAL, menu HTML
        // exists and the screen is portrait; it runs after both the user-info and profile replies,
        // so whichever arrives second finds all of the data.
        if (!pageLoaded && blockType == ImDefine.MSG_BLOCK_TYPE_NORMAL) {
            if (null != profileEx && false == TextUtils.isEmpty(profileEx.MenuHtml)) {
                if (true == isPortraitMode) {
                    if (!TextUtils.isEmpty(profileEx.MenuTitle)) {
                        moreServingText.setText(profileEx.MenuTitle);
                    }

                    // The list is at the bottom before the menu takes space, so it is scrolled
                    // again to keep the newest message visible.
                    if (this.isListAtBottom())
                        this.scrollListToBottom();

                    webViewBackground.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.VISIBLE);

                    loadMenuHtml(moreWebView, profileEx.MenuHtml);
                }
            }
        }
    }

    private boolean isListAtBottom()
    {
        int iLastItem = 0;
        // Adds the attached child count, which may include partly visible rows, to the first
        // visible index; 50 items with first visible 42 and 8 children give 50, so the list is at
        // the bottom.
        iLastItem = this.chatLayoutManager.findFirstVisibleItemPosition() + this.chatLayoutManager.getChildCount();
        if (iLastItem == this.chatLayoutManager.getItemCount())
        {
            return true;
        }
        return false;
    }

    // 調整List到最底部
    private void scrollListToBottom() {
        // With an empty list there is nothing to scroll to.
        if (this.messageList.size() == 0)
            return;

        // Posting defers the scroll to a later pass of the UI message queue, after the adapter
        // reload made just before.
        this.chatList.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Targets the last adapter position, itemCount - 1.
                final int position = chatList.getAdapter().getItemCount() < 0 ? 0 : chatList.getAdapter().getItemCount() - 1;
                chatList.scrollToPosition(position);
            }
        });
    }

    // 加載第一次IM更多視窗功能資訊
    private void loadMenuHtml(WebView wv, String html)
    {
        if (true == TextUtils.isEmpty(html) || null == wv)
            return;

        // Wraps the HTML fragment in a page and adds a style that clears borders, margins and
        // padding on common elements.
        html = "<html><body>" + html + "</body></html>" + "<style>*,body,html,div,p,img{border:0;margin:0;padding:0;} </style>";
        try
        {
            // The asset base URL makes relative references in the fragment resolve against the
            // app's assets; the encoding is stated as UTF-8.
            wv.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            // Passes the same arguments to the analytics library's WebView hook.
            com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop.loadDataWithBaseURL(wv, "file:///android_asset/", html, "text/html", "utf-8", null);
            wv.requestFocus();
        }
        catch(Exception e)
        {
            DebugLog.logException("RDLog", e);
        }
    }

    /******************/
    /*    Callback
    /******************/
    /*************/
    /*  Network
    /*************/
    private class MessagePollTask extends TimerTask
    {
        public MessagePollTask()
        {
            super();
        }

        @Override
        public void run()
        {
            // Reads latestChatId on each tick, so messages merged since the last tick move the
            // next request forward.
            requestMessages(latestChatId, ImDefine.MSG_DIR_NEW_RECORD);
        }
    }

    /**
     * Built in the field initializer at construction, before initViews, so it exists when
     * loadIntentExtras sends requests with it.
     */
    private ImMessageTalkManager.MessageTalkListener messageTalkListener = new ImMessageTalkManager.MessageTalkListener()
    {
        @Override
        public void onGetUserInfoSuccess(ArrayList<ImUsersInfoEntity> data)
        {
            // The user is read back from the local database rather than from data, then the title,
            // block state, menu and list are refreshed.
            targetUserInfo = ImDBManager.getApi(ImMessageTalkActivity.this).getUserInfoByAccount(targetAccount);

            navigationBar.setNavigationbarTitle(targetUserInfo.Nickname);
            blockType = targetUserInfo.BlockType;

            refreshBlockState();
            showMenuIfNeeded();
            refreshAdapter();
        }

        @Override
        public void onGetUserInfoError(String errorcode, String msg)
        {
            // Do nothing
        }

        @Override
        public void onGetProfileExSuccess(ImProfileExEntity data)
        {
            profileEx = data;
            refreshBlockState();
            showMenuIfNeeded();
        }

        @Override
        public void onGetProfileExError(String errorcode, String msg)
        {
            // Do nothing
        }

        @Override
        public void onGetMsgSuccess(ArrayList<ImMsgEntity> data, int iReqType)
        {
            if (data.size() > 0)
            {
                // Every incoming message whose ChatID is below the newest read id in memory is
                // marked read; with a last read id of 120, 118 is marked and 121 is not.
                int iLastRead = getLastReadChatId();
                for (int i = 0; i < data.size(); ++i)
                {
                    if (data.get(i).ChatID < iLastRead)
                        data.get(i).IsRead = true;
                }
                // The batch is saved before it is shown, so the read flags set above are stored
                // too.
                ImDBManager.getApi(ImMessageTalkActivity.this).updateMessageList(targetAccount, data);

                // Type 0 appends new messages, -1 prepends older ones; any other type is saved but
                // not shown.
                if (0 == iReqType)
                {
                    mergeReceivedMessages(-1, data, 0);
                }
                else if (-1 == iReqType)
                {
                    prependMessages(data);
                }
            }

            // Ends the initial fetch whether or not data came back; updateLatestChatId is needed
            // because prependMessages does not move latestChatId.
            if (true == initialLoading)
            {
                chatProgressBar.setVisibility(View.GONE);
                initialLoading = false;

                scrollListToBottom();
                updateLatestChatId();
                if (isActive)
                    startPolling();
            }
            // Cleared after any successful reply, empty ones included.
            firstLoad = false;
        }

        @Override
        public void onGetMsgError(String errorcode, String msg)
        {
            // A failed initial fetch still hides the spinner and starts polling; other errors are
            // ignored.
            if (true == initialLoading)
            {
                chatProgressBar.setVisibility(View.GONE);
                initialLoading = false;

                if (isActive)
                    startPolling();
            }
        }

        @Override
        public void onAuthorizeFailed(String message, String tmp)
        {
            // Do nothing
        }
    };

    private int getLastReadChatId()
    {
        // Scans from the newest entry, skipping -1 ids, and returns the first ChatID marked read.
        for (int i = this.messageList.size() - 1; i >= 0; --i)
        {
            int iChatId = this.messageList.get(i).ChatID;
            if (-1 != iChatId)
            {
                if (true == this.messageList.get(i).IsRead)
                {
                    return iChatId;
                }
            }
        }
        // 0 when the list is empty or nothing is read.
        return 0;
    }

    private ImMessageFunctionManager.MessageFunctionListener messageFunctionListener = new ImMessageFunctionManager.MessageFunctionListener()
    {
        @Override
        public void onSetBlockSuccess()
        {
            // Saves and applies the type stored by setBlockType; on error, blockType and the
            // screen stay as they were.
            ImDBManager.getApi(ImMessageTalkActivity.this).updateBlockType(targetAccount, pendingBlockType);
            blockType = pendingBlockType;

            refreshBlockState();
        }

        @Override
        public void onSetBlockError(String errorcode, String msg)
        {
            // Do nothing
        }

        @Override
        public void onAuthorizeFailed(String message, String tmp)
        {
            // Do nothing
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        // The first visible position seen in the latest onScrolled, read once scrolling stops.
        int firstVisible = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            firstVisible = chatLayoutManager.findFirstVisibleItemPosition();

            // atBottom is recomputed only on downward movement, and scrolling up leaves it as it
            // was.
            if (dy > 0)
            {
                int visibleCount = chatLayoutManager.getChildCount();
                int totalCount = chatLayoutManager.getItemCount();

                if (firstVisible + visibleCount == totalCount)
                    atBottom = true;
                else
                    atBottom = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);

            // When a scroll settles with row 0 first, older messages are loaded from the database
            // or the server.
            if (RecyclerView.SCROLL_STATE_IDLE == newState && 0 == firstVisible)
                loadOlderMessages();
        }
    };

    /**
     * Returns the current fields on every call, so the adapter sees later changes after
     * refreshAdapter.
     */
    private ImMessageTalkAdapter.DataSource adapterCallback = new ImMessageTalkAdapter.DataSource()
    {
        @Override
        public ImUsersInfoEntity getUsersInfo()
        {
            return targetUserInfo;
        }

        @Override
        public ArrayList<ImMsgEntity> getMessages()
        {
            return messageList;
        }
    };

    private WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Turns images on once the page has finished, since initViews turned them off.
            if (!moreWebView.getSettings().getLoadsImagesAutomatically())
                moreWebView.getSettings().setLoadsImagesAutomatically(true);

            // From now on showMenuIfNeeded skips loading, and toggleMoreMenu only shows or hides
            // the page.
            pageLoaded = true;

            webProgressBar.setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            webProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Each link opens in an outside app through ACTION_VIEW, and true keeps the WebView
            // from loading it; if starting the activity throws, false lets the WebView load the
            // link itself.
            String url = request.getUrl().toString();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } catch (Exception e) { /* do nothing */ }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The String overload behaves the same for platform versions that call it instead of
            // the request-based one.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } catch (Exception e) { /* do nothing */ }
            return false;
        }
    };
}
