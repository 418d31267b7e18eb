/*
 * Runs a chat screen with a remote assistant service. Text from the input dialog, speech results,
 * reply buttons and the send button each become a user row in chatItems; the list is then saved,
 * redrawn and sent through tracker.sendRequest. Replies arrive in onSuccess or onFailure, where
 * addChatItems turns the TEXT, APP_DATA and MEDIA results into rows and sets the isExit and
 * hasExeAction flags that start the exit timer or open the add-to-portfolio dialog. Symbols named
 * in replies are registered with requestQueue and kept in two maps: refreshQuote uses them to
 * redraw visible rows, and clearSymbolCache releases them on disconnect. The arrow frame slides in
 * and out as the list scrolls, by an offset measured from the bottom bar.
 */
package wellaBex.activity.FlowerIntelligent;

import wellaBex.activity.BaseFragment;
import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.ui.dialog.AddStockDialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.AppSettings;
import app.PortfolioSymbolGroup;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import fai.FaiResponse;
import fai.FaiResponseItem;

import layout.ScreenAdapter;

import app.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

import melreRen.object.symbolGroupFile.SymbolGroupItem;

import app.navigation.MenuNavigator;

/**
 * 智能花朵對話 Fragment，
 */
public class FlowerIntelligentFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Shows either the user's draft or the default hint string. The hint text itself marks an
     * empty draft, because isUserInput compares against it.
     */
    private TextView inputText;

    private String getInputText() {
        return inputText.getText().toString();
    }


    //輸入判斷
    private boolean isUserInput(String hint) {
        // True when the text differs from the hint resource, so a draft that exactly equals the
        // hint counts as no input. The click and dialog paths use this test instead of checking
        // for an empty string.
        return !TextUtils.equals(getString(R.string.mbkapp_string_fragment_speech_input_hint), hint);
    }


    /**
     * Send button height after screen adaptation, read in applyTheme. onHintChanged sets the
     * button back to it whenever the text fits within it.
     */
    private int inputButtonHeight;
    private Button sendButton;

    private ImageView speechButton;
    /**
     * Moved only through translationY, between 0 (shown) and hiddenOffset (hidden), by
     * showBottomBar and hideBottomBar.
     */
    private FrameLayout arrowDown;

    private ListView chatList;

    /**
     * Made invisible while the input dialog is open and visible again on dismissal. Its measured
     * height feeds hiddenOffset.
     */
    private LinearLayout bottomBar;

    /**
     * 語音輸入完成回呼
     */
    public interface SpeechTextListener {
        void onSpeechText(String text);
    }

    /**
     * Handed out through getSpeechListener. An empty result is dropped; otherwise the text goes
     * through the same add, save-and-redraw, send order as a typed message.
     */
    private SpeechTextListener speechListener = new SpeechTextListener() {
        @Override
        public void onSpeechText(String resultText) {
            if (resultText.isEmpty())
                return;
            addChatItems(1, resultText, null, (byte) 0, null);
            refreshChatList();
            sendSpeechText(resultText);
        }
    };

    private FlowerIntelligentAdapter chatAdapter = null;
    private ProgressBar progressBar;
    private int quoteCount = 0;

    /**
     * Recomputed on every scroll callback. It is true only when the list is not empty and its last
     * row is on screen.
     */
    private boolean isAtBottom = false;
    private boolean isListBusy = false;
    private boolean isBusy = false;
    private boolean isSpeechEnabled = true;
    /**
     * Conversation rows in display order. The adapter is given this same list, refreshChatList
     * saves it, and onDataReady replaces it with the stored list when one exists.
     */
    private ArrayList<FaiListItem> chatItems = new ArrayList<>();

    private boolean isRefreshPending = false;

    /**
     * 緩存商品數據（SymbolID -> SymbolQuote）
     */
    private HashMap<String, SymbolQuote> symbolCache = null;

    /**
     * 緩存商品類型（SymbolID -> ServiceID）
     */
    private HashMap<String, Byte> symbolTypeCache = null;

    /**
     * Host hooks. onAttach takes them from the parent fragment or the activity, and onDetach
     * clears them.
     */
    public interface FlowerCallback {
        /**
         * 會話超時回呼
         */
        void onSessionTimeout();

        /**
         * Speech按鈕點擊回呼
         */
        void onSpeechRequest();
    }

    /**
     * Set in onAttach and reset to null in onDetach.
     */
    private FlowerCallback callback = null;
    private FintelligentInputDialog inputDialog = null;

    private MenuNavigator menuNavigator = null;

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * Negative distance set by measureBottomOffset. It stays 0 until the first hint change, so
     * until then hideBottomBar animates the frame to its resting position.
     */
    private float hiddenOffset;


    /**
     * Callbacks from the input dialog. A submitted text follows the same add, save, redraw and
     * send order as the send button.
     */
    private FintelligentInputDialog.SpeechInputListener inputDialogListener =
            new FintelligentInputDialog.SpeechInputListener() {
        @Override
        public void onEditorFocused() {
            bottomBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSpeechSubmitted(String converText) {
            addChatItems(1, converText, null, (byte) 0, null);
            refreshChatList();
            sendSpeechText(converText);
        }

        @Override
        public void onDismissed() {
            bottomBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHintChanged(String hintText) {
            // Copies the dialog's text into inputText, or the hint when nothing was typed. It then
            // recalculates the hide offset and resizes the send button against the measured text
            // height.
            if (isUserInput(hintText)) {
                inputText.setText(hintText);
                updateInputColors(true);
            } else { // 預設 HintText
                inputText.setText(getString(R.string.mbkapp_string_fragment_speech_input_hint));
                updateInputColors(false);
            }
            measureBottomOffset();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sendButton.getLayoutParams();
            inputText.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // For example, with inputButtonHeight 90 a text measuring 140 switches the button to
            // MATCH_PARENT, while a text measuring 60 keeps it at 90.
            if (inputText.getMeasuredHeight() > inputButtonHeight) {
                lp.height = LinearLayout.LayoutParams.MATCH_PARENT; // 向上延伸
            } else {
                lp.height = inputButtonHeight;
            }
        }

        @Override
        public void onMicClicked() {
            // Same effect as tapping the speech icon; the host decides how to collect speech.
            callback.onSpeechRequest();
        }
    };

    private void updateInputColors(boolean isUserInput) {
        // Switches between entered-text colors and hint colors, and greys the send button text
        // while there is nothing to send. Callers pass isUserInput's result, or false right after
        // a send.
        if (isUserInput) {
            inputText.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.mbkapp_color_fragment_speech_editext_text_color));
            sendButton.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.mbkui_color_White));
        } else {
            inputText.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.mbkapp_color_fragment_speech_editext_hint_text_color));
            sendButton.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.mbkapp_color_fragment_speech_button_disable_text_color));
        }
    }

    /**
     * Adapter 聊天功能點事件觸發
     */
    FlowerIntelligentAdapter.OnFaiActionListener chatActionListener =
            new FlowerIntelligentAdapter.OnFaiActionListener() {

        /**
         * 反饋文字給AH詢問
         */
        @Override
        public void onReplyText(String qMsg) {
            // Every action here except getSymbolData is ignored while isExit is set. isExit is set
            // when the latest reply carried an EXIT goto, and the next addChatItems call clears
            // it.
            if (true == isExit) {
                return;
            }
            DebugLog.info("RDLog", "AA strText=" + qMsg);
            addChatItems(1, qMsg, null, (byte) 0, null);
            refreshChatList();
            sendSpeechText(qMsg);
        }

        /**
         * 導頁功能
         */
        @Override
        public void onGoto(String strToMenuCode) {
            if (true == isExit) {
                return;
            }
            // The menu code from the reply is passed unchanged to the shared navigator.
            menuNavigator.handleMenuAction(strToMenuCode);
        }

        /**
         * 獲取商品報價
         */
        @Override
        public SymbolQuote getSymbolData(String strSymbol, byte bytService) {
            // Returns null before onDataReady creates the maps and after a quote disconnect. On a
            // cache miss the symbol is registered and the queue's current data is returned without
            // being stored in either map.
            if (FlowerIntelligentFragment.this.symbolCache != null) {
                if (false == FlowerIntelligentFragment.this.symbolCache.containsKey(strSymbol)) {
                    requestQueue.regSymbol(bytService, strSymbol);
                    return requestQueue.getData(bytService, strSymbol);
                } else {
                    return FlowerIntelligentFragment.this.symbolCache.get(strSymbol);
                }
            }
            return null;
        }

        /**
         * 加自選股
         */
        @Override
        public void onAddFavorite(byte bytService, String symbolId, String symbolName) {
            if (true == isExit) {
                return;
            }
            // Opens the same add-to-portfolio flow that an EXE action triggers from onSuccess.
            showSymbolDetail(bytService, symbolId, symbolName);
        }

        /**
         * 進入商品頁
         */
        @Override
        public void onSymbolAction(byte bytService, String symbolId, String symbolName) {
            if (true == isExit) {
                return;
            }
            // Opens the symbol overview with three extras: the constant 9, the service ID and the
            // symbol ID. The symbol name is not passed.
            Intent intent = new Intent(getActivity(), StockOverviewActivity.class);
            intent.putExtra("\u555f\u59cb\u9032\u5165\u9ede", 9);
            intent.putExtra("\u7576\u524d\u5546\u54c1ServiceID", bytService);
            intent.putExtra("\u7576\u524d\u5546\u54c1SymbolID", symbolId);
            startActivity(intent);
        }

        /**
         * 結束功能
         */
        @Override
        public void onExit() {
            if (true == isExit) {
                return;
            }
            // Ends the session at once through the host instead of waiting for exitTimer.
            callback.onSessionTimeout();
        }
    };

    /**
     * 接收花朵回應
     */
    @Override
    public void onSuccess(FaiResponse result) {
        // addChatItems first clears isExit and hasExeAction and then recomputes them from this
        // response, so the checks below see only this reply's flags. An EXIT goto starts the
        // two-second timer before the host's timeout callback, and an EXE action opens the add
        // dialog for the symbol parsed in addChatItems.
        addChatItems(0, "", null, (byte) 0, result);
        refreshChatList();
        if (true == isExit) {
            exitTimer.start();  // Success 後啟動計時.
        }
        if (true == hasExeAction) {
            showSymbolDetail(serviceId, symbolId, symbolName);
        }

        DebugLog.info("RDLog", "AA FAI SUCCESS");
    }

    /**
     * Filled from the reply's symbolData in addChatItems; read only when hasExeAction is true.
     */
    private String symbolId;
    private byte serviceId;
    private String symbolName;

    /**
     * 跳出加自選股視窗
     */
    private void showSymbolDetail(byte bytService, String symbolId, String symbolName) {
        // Records the symbol among the portfolio group file's search items, then shows the add
        // dialog for the same service, ID and name.
        PortfolioSymbolGroup symbolGroupFile = (PortfolioSymbolGroup) AppSettings.getInstance2(getActivity()).getSymbolGroupFile();
        SymbolGroupItem symbolItem = new SymbolGroupItem(bytService, symbolId, symbolName);
        symbolGroupFile.addSearchItem(symbolItem);

        AddStockDialog mAddStockDialog = new AddStockDialog(
                getActivity(), bytService, symbolId, symbolName, new AddStockDialog.ActionListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
        mAddStockDialog.show();
    }

    @Override
    public void onFailure(String errorMessage) {
        // The error text becomes an assistant TEXT row through the null-response branch of
        // addChatItems, which also clears both flags.
        addChatItems(0, errorMessage, null, (byte) 0, null);
        refreshChatList();

        DebugLog.info("RDLog", "AA FAI ERROR");
    }

    /**
     * 發觸花朵
     */
    private void sendSpeechText(String strqMsg) {
        // tracker comes from the base class. When it is null only a warning is logged, and any
        // user row already added stays without a reply.
        if (null != tracker) {
            DebugLog.info("RDLog", "AA strqMsg=" + strqMsg);
            tracker.sendRequest(getContext(), strqMsg);
        } else {
            DebugLog.warn("RDLog", "AA vSendSpeechVoiceMsg m_FAImanager = null");
        }
    }

    /**
     * Set when any action of the latest reply has goto EXIT. It blocks clicks and adapter actions
     * until the next addChatItems call clears it.
     */
    private boolean isExit = false;
    /**
     * Set when an action of the latest reply has entrance EXE and its symbol parsed; onSuccess
     * then opens the add dialog.
     */
    private boolean hasExeAction = false;

    /**
     * 花朵對話加入花朵聊天陣列
     */
    private void addChatItems(int reqCode, String txtMsg, String resType, byte resObj, FaiResponse response) {
        // Both flags are cleared before anything is appended, so a user message also lifts an exit
        // state. A reqCode of 0 appends assistant rows built from response, or a single TEXT row
        // holding txtMsg when response is null. A reqCode of 1 appends one user row.
        isExit = false;
        hasExeAction = false;

        if (reqCode == 0) {    //人工智慧對話部份
            FaiListItem data = null;
            ArrayList<FaiResponseItem> temFaiResponseItem = new ArrayList<>();
            if (response != null) {
                // Only the first TEXT item is used, and its row is added only if the message is
                // non-empty. temFaiResponseItem keeps pointing at TEXT so that the next block can
                // test the same message.
                if (response.getResults().containsKey("TEXT")) {
                    data = new FaiListItem();
                    data.vSetType(0);
                    temFaiResponseItem = response.getResults().get("TEXT");
                    data.vSetResType(temFaiResponseItem.get(0).type);
                    if (!temFaiResponseItem.get(0).message.isEmpty()) {
                        data.vSetResMsg(temFaiResponseItem.get(0).message);
                        chatItems.add(data);
                    }
                }
                if (response.getResults().containsKey("APP_DATA")) {
                    data = new FaiListItem();
                    data.vSetType(0);
                    // This row hides its avatar when a non-empty TEXT row was just added for the
                    // same reply.
                    if ((response.getResults().containsKey("TEXT")) && (!temFaiResponseItem.get(0).message.isEmpty())) {
                        data.vbIsShowAvatar(false);
                    }
                    ArrayList<FaiResponseItem> faiArrAppData = new ArrayList<>();
                    faiArrAppData = response.getResults().get("APP_DATA");
                    // From here temFaiResponseItem points at APP_DATA, so the MEDIA avatar checks
                    // below test the first APP_DATA item's message rather than the TEXT message.
                    temFaiResponseItem = faiArrAppData;
                    data.vSetResType(faiArrAppData.get(0).type);
                    // Only the first APP_DATA item and its first app-data entry are read. Without
                    // a quote, the quote area is hidden and the symbol, price and change fields
                    // stay unset.
                    if (true == faiArrAppData.get(0).getAppData().get(0).hasQuote()) { //已找到有報價的商品
                        data.vSetResSymData(faiArrAppData.get(0).getAppData().get(0).symbolData);
                        data.vSetResDate(faiArrAppData.get(0).getAppData().get(0).date);
                        data.vSetResTime(faiArrAppData.get(0).getAppData().get(0).time);
                        data.vSetResPrice(faiArrAppData.get(0).getAppData().get(0).price);
                        data.vSetResName(faiArrAppData.get(0).getAppData().get(0).name);
                        data.vSetResNet(faiArrAppData.get(0).getAppData().get(0).net);
                        data.vSetResNetPercent(faiArrAppData.get(0).getAppData().get(0).netPercent);
                    } else {
                        data.vbIsShowQuote(false);
                    }
                    ArrayList<FaiActionListItem> temlistAction = new ArrayList<>();
                    FaiActionListItem temAction = null;

                    if (faiArrAppData.get(0).getAppData().get(0).getActions().size() > 0) {
                        int nTotalCount = faiArrAppData.get(0).getAppData().get(0).getActions().size();
                        // Each action becomes one button entry, in reply order, carrying its text,
                        // move, content and goto values.
                        for (int i = 0; i < nTotalCount; i++) {
                            temAction = new FaiActionListItem();
                            temAction.vSetResText(faiArrAppData.get(0).getAppData().get(0).getActions().get(i).m_text);
                            temAction.vSetResMove(faiArrAppData.get(0).getAppData().get(0).getActions().get(i).m_move);
                            // An EXE entrance reads symbolData as a hex service ID, a colon and a
                            // symbol ID; for example "0A:XYZ" gives serviceId 10 and symbolId
                            // "XYZ". Any parse failure clears hasExeAction, so onSuccess opens no
                            // dialog.
                            if (faiArrAppData.get(0).getAppData().get(0).getActions().get(i).m_Entrance.equals("EXE")){
                                hasExeAction = true;
                                try{
                                    String qMsg = faiArrAppData.get(0).getAppData().get(0).symbolData;
                                    symbolName = faiArrAppData.get(0).getAppData().get(0).name;
                                    String[] symbolParts = qMsg.split(":");
                                    symbolId = symbolParts[1];
                                    serviceId = (byte)  Integer.parseInt(symbolParts[0], 16);
                                } catch (Exception e){
                                    hasExeAction = false;
                                    DebugLog.logException("RDLog", e);
                                }
                            }
                            temAction.vSetResContent(faiArrAppData.get(0).getAppData().get(0).getActions().get(i).m_content);
                            // A single EXIT goto among the actions is enough to set isExit for the
                            // whole reply.
                            if (faiArrAppData.get(0).getAppData().get(0).getActions().get(i).m_goto.equals("EXIT")) {
                                isExit = true;
                            }
                            temAction.vSetResGoto(faiArrAppData.get(0).getAppData().get(0).getActions().get(i).m_goto);
                            temlistAction.add(temAction);
                        }
                    }
                    data.vSetResActionListData(temlistAction);

                    chatItems.add(data);

                    //cache the symbol if exist
                    if (!faiArrAppData.get(0).getAppData().get(0).symbolData.isEmpty()) {
                        // Registers the quote and stores it in both maps, so later lookups for
                        // this symbol hit the cache and a disconnect unregisters it.
                        cacheSymbol(faiArrAppData.get(0).getAppData().get(0).symbolData);
                    }

                }
                ArrayList<FaiResponseItem> GFAiMedia = new ArrayList<>();
                // A horizontal reply becomes one row that holds every MEDIA item as a card with
                // its buttons. Otherwise only the first MEDIA item is shown, as a single row.
                if (true == response.isHorizontal()) {   //水平
                    if (response.getResults().containsKey("MEDIA")) {
                        data = new FaiListItem();
                        if ((response.getResults().containsKey("TEXT")) && (!temFaiResponseItem.get(0).message.isEmpty())) {
                            data.vbIsShowAvatar(false);
                        }

                        GFAiMedia = response.getResults().get("MEDIA");
                        int nTotalCount = GFAiMedia.size();
                        data.vSetType(0);
                        data.vSetbIsHorizontal(true);
                        data.vSetResType(GFAiMedia.get(0).type);
                        // The card count goes onto the row, so the adapter knows how many cards
                        // the horizontal row holds.
                        data.vSetResHorizontalCount(nTotalCount);

                        ArrayList<FaiListItem> temlistMedia = new ArrayList<>();
                        FaiBtnListItem tembtn = null;
                        FaiListItem temMedia = null;
                        for (int i = 0; i < nTotalCount; i++) {
                            ArrayList<FaiBtnListItem> browList = new ArrayList<>();
                            temMedia = new FaiListItem();
                            temMedia.vSetResImgurl(GFAiMedia.get(i).type);
                            temMedia.vSetResImgurl(GFAiMedia.get(i).imageUrl);
                            temMedia.vSetResTitle(GFAiMedia.get(i).title);
                            temMedia.vSetResSubtitle(GFAiMedia.get(i).subtitle);

                            if (GFAiMedia.get(i).getButtons().size() > 0) {
                                int nbtnCount = GFAiMedia.get(i).getButtons().size();
                                for (int j = 0; j < nbtnCount; j++) {
                                    tembtn = new FaiBtnListItem();
                                    tembtn.vSetResBType(GFAiMedia.get(i).getButtons().get(j).m_btype);
                                    tembtn.vSetResText(GFAiMedia.get(i).getButtons().get(j).m_text);
                                    tembtn.vSetResAppActions(GFAiMedia.get(i).getButtons().get(j).m_appactions);
                                    browList.add(tembtn);
                                }
                            }
                            temMedia.vSetResBtnData(browList);
                            temlistMedia.add(temMedia);

                        }
                        data.vSetResHorizontalData(temlistMedia);
                        chatItems.add(data);
                    }
                } else {
                    if (response.getResults().containsKey("MEDIA")) {

                        FaiListItem temMedia1 = null;
                        temMedia1 = new FaiListItem();
                        if ((response.getResults().containsKey("TEXT")) && (!temFaiResponseItem.get(0).message.isEmpty())) {
                            temMedia1.vbIsShowAvatar(false);
                        }
                        temMedia1.vSetType(0);
                        GFAiMedia = response.getResults().get("MEDIA");

                        ArrayList<FaiBtnListItem> browList = new ArrayList<>();
                        temMedia1.vSetResType(GFAiMedia.get(0).type);
                        temMedia1.vSetResImgurl(GFAiMedia.get(0).imageUrl);
                        temMedia1.vSetResTitle(GFAiMedia.get(0).title);
                        temMedia1.vSetResSubtitle(GFAiMedia.get(0).subtitle);

                        if (GFAiMedia.get(0).getButtons().size() > 0) {
                            int nbtnCount = GFAiMedia.get(0).getButtons().size();
                            for (int j = 0; j < nbtnCount; j++) {
                                FaiBtnListItem tembtn = new FaiBtnListItem();
                                tembtn.vSetResBType(GFAiMedia.get(0).getButtons().get(j).m_btype);
                                tembtn.vSetResText(GFAiMedia.get(0).getButtons().get(j).m_text);
                                tembtn.vSetResAppActions(GFAiMedia.get(0).getButtons().get(j).m_appactions);

                                browList.add(tembtn);
                            }
                        }
                        temMedia1.vSetResBtnData(browList);
                        chatItems.add(temMedia1);

                    }
                }
            } else {
                // Used by onFailure: the given text is shown as a plain assistant message.
                data = new FaiListItem();
                data.vSetType(0);
                data.vSetResType("TEXT");
                data.vSetResMsg(txtMsg);
                chatItems.add(data);
            }

        }

        if (1 == reqCode) {    //自己的對話部份
            // User row: the constructor gets the current list size as its position, a fixed label,
            // the text and type 1.
            FaiListItem tem = new FaiListItem(chatItems.size(), "自己", txtMsg, 1);
            chatItems.add(tem);
        }
    }

    /**
     * 建立聊天列表的 Adapter 並捲到底部
     */
    private void setupChatList() {
        // Called from initViews, so the adapter exists before onDataReady and refreshChatList use
        // it. It starts with whatever chatItems holds at that time.
        chatList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        chatAdapter = new FlowerIntelligentAdapter(getActivity(), chatActionListener);
        chatAdapter.setItems(chatItems);
        chatList.setAdapter(chatAdapter);
        scrollToLatest();
    }

    /**
     * 捲到聊天底部
     */
    private void scrollToLatest() {
        // Posted to the view's queue so the selection is applied after the list has laid out the
        // latest data change.
        chatList.post(new Runnable() {
            @Override
            public void run() {
                chatList.smoothScrollBy(0, 0);
                chatList.setSelection(chatAdapter.getCount());
            }
        });
    }

    private void hideBottomBar() {
        // A hide animation that is still running is left to finish rather than restarted.
        if (hideAnimator != null && hideAnimator.isRunning())
            return;
        // Slides the arrow frame by hiddenOffset over 200 ms.
        hideAnimator = ObjectAnimator.ofFloat(arrowDown, "translationY", hiddenOffset);
        hideAnimator.setDuration(200);
        hideAnimator.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Activity 有實作時會覆蓋父 Fragment 的設定
        Fragment parent = getParentFragment();
        // If neither the parent fragment nor the context implements FlowerCallback, callback stays
        // null.
        if (parent instanceof FlowerCallback) {
            callback = (FlowerCallback) parent;
        }
        if (context instanceof FlowerCallback) {
            callback = (FlowerCallback) context;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_flowerintelligent;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        bottomBar = root.findViewById(R.id.ll_bottom_fragment_fwintelligent);
        speechButton = root.findViewById(R.id.iv_fragment_speech);
        sendButton = (Button) root.findViewById(R.id.button_fragment_fwintelligent);
        arrowDown = root.findViewById(R.id.fm_arrow_down_fragment_fwintelligent);
        inputText = root.findViewById(R.id.tv_fragment_fwintelligent);
        chatList = root.findViewById(R.id.lv_fragment_fwintelligent);
        progressBar = root.findViewById(R.id.progressbar_fragment_fwintelligent);
        // The navigator comes from a shared instance for this activity, and onGoto uses it.
        menuNavigator = MenuNavigator.getInstance(getActivity());

        setupChatList();
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {

    }

    @Override
    protected void setupListeners(View root) {
        //onClick 的設定
        sendButton.setOnClickListener(this);
        speechButton.setOnClickListener(this);
        inputText.setOnClickListener(this);

        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Jumps to the newest row and brings the arrow frame back into view.
                scrollToLatest();
                showBottomBar();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //chatList 的滾動監聽
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisibleItem = -1;

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
                // 判斷是否到底
                isAtBottom = (totalItemCount != 0)
                        && ((firstVisibleItem + visibleItemCount) == totalItemCount);
                // For example, with first visible 5, visible count 4 and total 9, the list is at
                // the bottom and the frame is shown. With a total of 10 the frame is hidden
                // instead. An empty list changes neither.
                if (isAtBottom) {
                    showBottomBar();
                } else if (totalItemCount != 0) {
                    hideBottomBar();
                }
                lastFirstVisibleItem = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (lastFirstVisibleItem == 0
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isListBusy) {
                    }
                }
            }
        });

    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        adapter.adaptTree(root);
        // Read after adaptTree, so the value is the adapted height rather than the layout's raw
        // value.
        inputButtonHeight = ((LinearLayout.LayoutParams) sendButton.getLayoutParams()).height;
    }

    @Override
    protected void onDataReady() {
        // Each call starts with empty caches. It then swaps in the saved conversation when one
        // exists and registers every symbol found in it again, so quotes resume after a
        // disconnect.
        if (symbolCache == null) {
            symbolCache = new HashMap<>();
            symbolTypeCache = new HashMap<>();
        } else {
            symbolCache.clear();
            symbolTypeCache.clear();
        }

        if (AppSettings.getInstance2(getActivity()).getFlowerAiList() != null) {
            chatItems = AppSettings.getInstance2(getActivity()).getFlowerAiList();
            for (int i = 0; i < chatItems.size(); i++) {
                if (chatItems.get(i).m_strResSymData != null) {
                    cacheSymbol(chatItems.get(i).m_strResSymData);
                }
            }
        }

        // With no history, a fixed opening message is sent without adding a user row, so the first
        // row shown is the reply.
        if (chatItems.size() == 0) {
            sendSpeechText("寶兒D3K");
        } else {
            chatAdapter.setItems(chatItems);
            chatAdapter.notifyDataSetChanged();
            scrollToLatest();
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        // Releases every registered symbol and nulls both maps until the next onDataReady.
        clearSymbolCache();
    }

    /**
     * Every entry in symbolTypeCache is released with its stored service ID before both maps are
     * dropped; both are null afterwards until onDataReady runs.
     */
    private void clearSymbolCache() {
        if (symbolCache != null && symbolTypeCache != null) {
            for (Object key : symbolTypeCache.keySet()) {
                requestQueue.unRegSymbol(symbolTypeCache.get(key).byteValue(), key.toString());
            }
            symbolCache.clear();
            symbolTypeCache.clear();
        }
        symbolCache = null;
        symbolTypeCache = null;
    }

    /**
     * 刷新聊天視窗並保存聊天內容
     */
    private void refreshChatList() {
        // The whole list is saved on every refresh, so the next onDataReady replays it.
        AppSettings.getInstance2(getActivity()).saveFlowerAiContent(chatItems);
        chatList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (chatAdapter == null) {
            chatAdapter = new FlowerIntelligentAdapter(getActivity(), chatActionListener);
            chatAdapter.setItems(chatItems);
            chatList.setAdapter(chatAdapter);
        } else {
            chatAdapter.setItems(chatItems);
            chatAdapter.notifyDataSetChanged();
        }
        scrollToLatest();

    }

    public void refreshQuote(byte bServiceID, String strGID, ArrayList<Integer> updateItems) {
        // Only rows on screen are checked. Indexes from the first to the last visible position are
        // compared with strGID, and each match's view is found by subtracting the first visible
        // position. For example, with first visible 3, last 6 and a match at 5, the view is
        // getChildAt(2).
        if (strGID.length() <= 0) return;

        ArrayList<Integer> findIndexs = new ArrayList<>();
        final int firstPosition = chatList.getFirstVisiblePosition();
        // The +1 turns the inclusive last position into an exclusive loop bound.
        final int endPosition = chatList.getLastVisiblePosition() + 1;
        for (int i = firstPosition; i < endPosition; i++) {

            if (chatItems == null || (i >= chatItems.size())) {
                break;
            }
            if (chatItems.get(i) != null) {
                if (strGID.equals(chatItems.get(i).m_strResSymbolID)) {
                    findIndexs.add(i);
                }
            }
        }

        if (findIndexs.size() > 0) {
            int nFirstIndex = chatList.getFirstVisiblePosition();

            for (int i = 0; i < findIndexs.size(); i++) {
                View view = chatList.getChildAt(findIndexs.get(i) - nFirstIndex);
                if (view == null) continue;
                SymbolQuote quote;
                // Assumes symbolCache is not null; it is null after onQuoteDisconnected until
                // onDataReady runs.
                if (false == symbolCache.containsKey(strGID)) {
                    requestQueue.regSymbol(bServiceID, strGID);
                    quote = requestQueue.getData(bServiceID, strGID);
                    // Stored with its service ID so later updates skip registration and
                    // clearSymbolCache can unregister it.
                    symbolCache.put(strGID, quote);
                    symbolTypeCache.put(strGID, bServiceID);
                } else {
                    quote = symbolCache.get(strGID);
                }
                // The adapter writes the quote into the row's view directly, without a full list
                // refresh.
                chatAdapter.bindQuote(quote, bServiceID, strGID, findIndexs.get(i), view);
            }
        }
    }

    /**
     * Instance fields initialize in textual order, so both durations are set before exitTimer is
     * built: 2000 ms in total, with ticks every 1000 ms.
     */
    private int timeoutMillis = 2000;
    private int tickMillis = 1000;
    private CountDownTimer exitTimer = new CountDownTimer(timeoutMillis, tickMillis) {
        @Override
        public void onTick(long millisUntilFinished) {
            // 不需顯示剩餘時間
        }

        @Override
        public void onFinish() {
            // Fires two seconds after an EXIT reply unless onDetach cancels the timer first.
            callback.onSessionTimeout();
        }
    };
    public void cacheSymbol(String strSymData) {
        // Does nothing while the maps are null. A text without a colon, or with a non-hex prefix,
        // is logged and skipped. The byte cast wraps prefixes above FF; for example "1F4" parses
        // to 500 and becomes -12.
        if (symbolCache != null && strSymData != null) {
            String[] symbolParts = strSymData.split(":");
            String strsymbolID = "";
            byte nserviceID = 0x00;
            try {
                strsymbolID = symbolParts[1];
                nserviceID = (byte)  Integer.parseInt(symbolParts[0], 16);
                // Each symbol is registered once; one that is already known is left as it is.
                if (false == symbolCache.containsKey(strsymbolID)) {
                    requestQueue.regSymbol(nserviceID, strsymbolID);
                    SymbolQuote quote = requestQueue.getData(nserviceID, strsymbolID);
                    symbolCache.put(strsymbolID, quote);
                    symbolTypeCache.put(strsymbolID, nserviceID);
                } else {
                    SymbolQuote quote = symbolCache.get(strsymbolID);
                }
            } catch (Exception e){
                DebugLog.logException("RDLog", e);
            }
        }

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {

        // Each branch ignores the click while isExit is set, but every path still reports the
        // click to the analytics helper before returning.
        int id = v.getId();

        if (id == R.id.iv_fragment_speech) {
            if (true == isExit) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            callback.onSpeechRequest();
        } else if (id == R.id.tv_fragment_fwintelligent) {
            if (true == isExit) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Opens the dialog prefilled with the current draft, or empty when the field shows the
            // hint.
            String text = getInputText();
            if (isUserInput(text)) {
                showInputDialog(getInputText());
            } else {
                showEmptyInputDialog();
            }
        } else if (id == R.id.button_fragment_fwintelligent) {
            if (true == isExit) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            String text = getInputText();
            // Sends only when a draft exists. The hint is put back first, so the field shows as
            // empty while the message is added, saved, redrawn and sent.
            if (isUserInput(text)) {
                inputText.setText(getString(R.string.mbkapp_string_fragment_speech_input_hint));

                // The message is added to chatItems, saved, refreshed and sent here.
                addChatItems(1, text, null, (byte) 0, null);
                refreshChatList();
                sendSpeechText(text);
                updateInputColors(false);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showEmptyInputDialog() {
        showInputDialog(getString(R.string.mbkapp_string_fragment_speech_input_hint));
    }

    private void showInputDialog(String hintText) {
        // Hides the bottom bar until the dialog's onDismissed restores it, and slides the arrow
        // frame into view. A text that is not the hint opens the dialog prefilled.
        bottomBar.setVisibility(View.INVISIBLE);
        showBottomBar();
        inputDialog = isUserInput(hintText) ? FintelligentInputDialog.newInstanceWithMessage(hintText, inputDialogListener) :
                FintelligentInputDialog.newInstance(inputDialogListener);

        inputDialog.show(getChildFragmentManager(),
                FintelligentInputDialog.class.getSimpleName());

    }

    private void measureBottomOffset() {
        // 取得 FrameLayout 的 topMargin
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowDown.getLayoutParams();
        // The frame's top margin is added to the bar height so that hiding moves the frame up past
        // both.
        int topMargin = lp.topMargin;

        bottomBar.measure(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        int bottomHeight = bottomBar.getMeasuredHeight();

        // For example, a bar of 120 px and a top margin of 16 give a hiddenOffset of -136.
        hiddenOffset = -(bottomHeight + topMargin);
    }

    private void showBottomBar(){
        if (showAnimator != null && showAnimator.isRunning()) return;
        showAnimator = ObjectAnimator.ofFloat(arrowDown, "translationY", 0f);
        showAnimator.setDuration(200);
        showAnimator.start();
    }

    public SpeechTextListener getSpeechListener() {
        // The host delivers speech results through this listener, and they join the same send path
        // as typed text.
        return speechListener;
    }

    public FintelligentInputDialog.SpeechInputListener getInputDialogListener() {
        // Lets the host reach the same dialog callbacks, including hint updates and submissions.
        return inputDialogListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The timer is cancelled before callback is cleared, so onFinish does not run after
        // detachment.
        exitTimer.cancel();
        callback = null;
    }

    @Override
    public void onQuoteUpdate(byte bServiceID, String strGID, ArrayList<Integer> updateItems) {
        // Quote pushes are handled only for rows currently on screen, through refreshQuote.
        refreshQuote(bServiceID, strGID, updateItems);
    }

    public void onQuoteStop() {
    }
}
