/*
 * Wraps a JSON-over-HTTP messaging service: each public request method builds a body with the
 * shared RequestBuilder, posts it to a URL built from the shared domain, and turns the reply into
 * a result object. Every outcome is handed to sHandler as a numeric code, and sHandler calls the
 * matching ImListener method on the main looper. Codes in the 1xxx range carry success results and
 * 2xxx carry errors, though a few requests report failures under their 1xxx code with a default
 * result. init must run before any request, because it is the only place that sets sConfig and
 * sDomain. Successful account and message replies also trigger updateUserInfo, which merges fresh
 * user profiles into the cache held by mPolicy.
 */
package app.constants;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import httpRequester.ImHttpRequest;

import app.accountinfo.AccountInfoParser;
import app.accountinfo.AccountInfoResult;
import app.base.BaseAccount;
import app.base.BaseAccountHelper;
import account.AccountBase;
import account.AccountHelper;
import account.AccountInfo;
import app.info.BaseAppInfo;
import app.log.DebugLog;
import message.MessageData;
import app.messages.MessagesParser;
import app.push.PushMessage;
import app.push.PushMessageParser;
import app.request.RequestBuilder;
import app.send.SendMessageParser;
import app.send.SendMessageResult;
import users.UsersInfoParser;
import users.UsersResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ImClient {

    private Context mContext = null;
    /**
     * Static and replaced by every constructor call, so sHandler always reports to the listener of
     * the most recently built client.
     */
    private static ImListener sListener = null;
    private static ImClient sInstance = null;
    /**
     * Set only by init; every request method calls it without a null check, so init must be called
     * first.
     */
    private static RequestBuilder sConfig = null;
    /**
     * Also set only by init; if it is null or empty, ImUrls returns an empty URL.
     */
    private static String sDomain = null;
    private BaseAppInfo mPolicy = null;
    /**
     * Starts at 2, is overwritten by the constructor, and is passed only to buildSendMessage.
     */
    private static int sRetryCount = 2;
    private ImHttpRequest mHttpRequest = null;
    /**
     * Static, so isInited reports true for any instance once init has run on one of them.
     */
    private static boolean sInited = false;

    /**
     * Singleton Lock
     */
    private static byte[] sLock = new byte[1];

    /**
     * Builds the client only on the first call; later calls return the same instance and ignore
     * all of their arguments.
     */
    public static ImClient getInstance(Context context, ImListener listener, BaseAppInfo policy, int retryCount) {
        synchronized (sLock) {
            if (null == sInstance) {
                sInstance = new ImClient(context, listener, policy, retryCount);
            }//-- if : "sInstance is null"

            return sInstance;
        }//-- syn : "sLock"
    }//-- getInstance

    /**
     * 建立HTTP Request
     */
    private void postRequest(String url, JSONObject postContent, Callback callback) {
        // The response callbacks call mHttpRequest.parseResponse, so an instance must exist before
        // posting; this creates one with (15000, 15000) if init has not run.
        if (mHttpRequest == null) {
            mHttpRequest = new ImHttpRequest(15000, 15000);
        }
        // The post goes through the static postJson, and the body is the JSON text of postContent;
        // the instance is used only to parse replies.
        ImHttpRequest.postJson(url, ImHttpRequest.ConnectType.TLS_DEFAULT, null, postContent.toString(), callback);
    }

    public boolean isInited() {
        return sInited;
    }

    /**
     * Bound to the main looper, so listener methods run on the main thread whatever thread the
     * HTTP callbacks use; codes with no case here are dropped, and nothing is delivered while
     * sListener is null.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each case casts msg.obj to the type its sender posted under that code; posting a
            // different type under a code would fail the cast here.
            int iMsg = msg.what;
            switch (iMsg) {
                case 2000: // login error
                    // Code 2000 carries the AccountBase built in requestLogin, read here only
                    // through its error code and message.
                    BaseAccount loginError = (AccountBase) msg.obj;
                    if (sListener != null) {
                        sListener.onLoginError(loginError.getErrorCode(), loginError.getErrorMessage());
                    }
                    break;

                case 1000: // login result
                    AccountBase loginAccount = (AccountBase) msg.obj;
                    if (sListener != null) {
                        sListener.onLoginResult(loginAccount);
                    }
                    break;

                case 2003: // logout error
                    BaseAccount logoutError = (BaseAccount) msg.obj;
                    if (sListener != null) {
                        sListener.onLogoutError(logoutError.getErrorCode(), logoutError.getErrorMessage());
                    }
                    break;

                // Code 1003 carries no object; only the event itself is reported.
                case 1003: // logout success
                    if (sListener != null) {
                        sListener.onLogoutSuccess();
                    }
                    break;

                case 2004: // validate error
                    AccountInfo validateError = (AccountInfo) msg.obj;
                    if (sListener != null) {
                        sListener.onValidateError(validateError.getErrorCode(), validateError.getErrorMessage());
                    }
                    break;

                case 1004: // validate result
                    AccountInfo validate = (AccountInfo) msg.obj;
                    if (sListener != null) {
                        sListener.onValidateResult(validate);
                    }
                    break;

                case 2002: // send message error
                    SendMessageResult sendError = (SendMessageResult) msg.obj;
                    if (sListener != null) {
                        sListener.onSendMessageError(sendError);
                    }
                    break;

                case 1002: // send message result
                    SendMessageResult send = (SendMessageResult) msg.obj;
                    if (sListener != null) {
                        sListener.onSendMessageResult(send);
                    }
                    break;

                case 2005: // get messages error
                    MessageData historyError = (MessageData) msg.obj;
                    if (sListener != null) {
                        sListener.onGetMessagesError(historyError.getErrorCode(), historyError.getErrorMessage(), historyError.getNextToken());
                    }
                    break;

                case 1005: // get messages result
                    MessageData history = (MessageData) msg.obj;
                    if (sListener != null) {
                        sListener.onGetMessagesResult(history);
                    }
                    break;

                case 1007: { // users info result
                    UsersResponse usersInfoList = (UsersResponse) msg.obj;
                    if (sListener != null) {
                        sListener.onUserInfoUpdated(usersInfoList);
                    }
                    break;
                }
                case 2007: { // users info error
                    UsersResponse usersResponse = (UsersResponse) msg.obj;
                    if (sListener != null) {
                        sListener.onUserInfoError(usersResponse.getErrorCode(), usersResponse.getErrorMessage());
                    }
                    break;
                }

                case 1008: { // account info result
                    AccountInfoResult result = (AccountInfoResult) msg.obj;
                    if (sListener != null) {
                        sListener.onGetAccountInfoResult(result);
                    }
                    break;
                }

                // Codes 1009 and 1006 both carry a PushMessage, from requestGroupInfo and
                // requestMessagesPaged respectively, for both success and failure.
                case 1009: { // group info result
                    PushMessage pushMessage = (PushMessage) msg.obj;
                    if (sListener != null) {
                        sListener.onGetGroupInfoResult(pushMessage);
                    }
                    break;
                }
                case 1006: { // push message result
                    PushMessage pushMessage = (PushMessage) msg.obj;
                    if (sListener != null) {
                        sListener.onGetGroupResult(pushMessage);
                    }
                    break;
                }

                case 1010: { // session info result
                    AccountInfoResult result = (AccountInfoResult) msg.obj;
                    if (sListener != null) {
                        sListener.onSetSessionResult(result);
                    }
                    break;
                }


            }//-- switch : "msg.what"
        }//-- handleMessage
    };//-- "sHandler"

    /**
     * Keeps the application context, so the client does not hold an Activity; the listener and
     * retry count go into statics shared by all instances.
     */
    public ImClient(Context context, ImListener listener, BaseAppInfo policy, int retryCount) {
        mContext = context.getApplicationContext();
        sListener = listener;
        mPolicy = policy;
        sRetryCount = retryCount;
    }

    /**
     * （一）取得會員資訊
     *
     * @param context
     * @param loginID
     */
    public synchronized void requestUserInfo(final Context context, final String loginID) {
        // A null body from the builder is treated like a network failure and reported as a default
        // result under the same 1008 code.
        final JSONObject reqJSON = sConfig.buildBaseJson(context, mPolicy, loginID);
        if (reqJSON != null) {
            DebugLog.debug("RDLog", reqJSON.toString());
            // API
            String postURL = ImUrls.buildContentUrl(sDomain);

            // 建立HTTP Request
            postRequest(postURL, reqJSON, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.logException("RDLog", e);
                    // 網路錯誤
                    sHandler.obtainMessage(1008, AccountInfoParser.createDefault(mContext)).sendToTarget();
                }//-- "onFailure"

                @Override
                public void onResponse(Call call, Response response) {
                    // 回應
                    AccountInfoResult accountInfoResult = AccountInfoParser.parse(mHttpRequest.parseResponse(response), mContext);
                    // A reply that names an account also starts a profile fetch for that one
                    // account, whose outcome arrives separately as 1007 or 2007.
                    if(!TextUtils.isEmpty(accountInfoResult.accountId)){
                        ArrayList<SingleUsersInfo> users = new ArrayList<>();
                        users.add(new SingleUsersInfo(accountInfoResult.accountId));
                        updateUserInfo(users);
                    }
                    // Code 1008 has no separate error code, so the listener must inspect the
                    // result itself to tell a parsed reply from a failure.
                    sHandler.obtainMessage(1008, accountInfoResult).sendToTarget();
                }//-- onResponse
            });
        } else {
            // Same default as the network-failure path, so callers see one shape for both kinds of
            // failure.
            sHandler.obtainMessage(1008, AccountInfoParser.createDefault(mContext)).sendToTarget();
        }//-- else
    }//-- requestUserInfo


    /**
     * （三）取得歷史訊息
     *
     * @param loginID
     * @param pushId
     * @param index
     */
    public synchronized void requestMessages(final String loginID, final String pushId, final int index) {
        // Fixed page size of 20; callers that need another size use requestMessagesPaged directly.
        requestMessagesPaged(loginID, pushId, index, 20);
    }//-- requestMessages

    public synchronized void requestMessagesPaged(final String loginID, final String pushId, final int index, final int size) {
        // index is also passed to the default and parsed results, so the listener can match a
        // reply to the page it asked for.
        final JSONObject reqJSON = sConfig.buildMessageQuery(mContext, mPolicy, loginID, pushId, index, size);
        if (reqJSON != null) {
            DebugLog.debug("RDLog", reqJSON.toString());
            // API
            String postURL = ImUrls.buildListUrl(sDomain);
            // 建立HTTP Request
            postRequest(postURL, reqJSON, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.logException("RDLog", e);
                    // 網路錯誤
                    sHandler.obtainMessage(1006, PushMessageParser.createDefault(mContext, loginID, index)).sendToTarget();
                }//-- "onFailure"

                @Override
                public void onResponse(Call call, Response response) {
                    // 回應
                    PushMessage pushMessage = PushMessageParser.parse(mHttpRequest.parseResponse(response), mContext, loginID, index);

                    //確認所有資料
                    if(!pushMessage.hasError()){
                        // Looks up each account id listed in viaAccounts in the cached profiles;
                        // cached entries are reused and unknown ids get a bare entry, and the
                        // whole list is refreshed.
                        ArrayList<SingleUsersInfo> usersInfoList = ImUtils.buildUserInfoList(pushMessage.viaAccounts, mPolicy.getUsersInfo());
                        updateUserInfo(usersInfoList);
                    }
                    // Posted whether parsing failed or not; the error state travels inside the
                    // PushMessage.
                    sHandler.obtainMessage(1006, pushMessage).sendToTarget();
                }//-- onResponse
            });
        } else {
            sHandler.obtainMessage(1006, PushMessageParser.createDefault(mContext, loginID, index)).sendToTarget();
        }//-- else
    }//-- requestMessagesPaged

    public synchronized void requestSessionInfo(final Context context, final String loginID, final String guid) {
        final JSONObject reqJSON = sConfig.buildUniqueRequest(context, mPolicy, loginID, guid);
        if (reqJSON != null) {
            DebugLog.debug("RDLog", reqJSON.toString());
            // API
            String postURL = ImUrls.buildBroadcastContentUrl(sDomain);
            // 建立HTTP Request
            postRequest(postURL, reqJSON, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.logException("RDLog", e);
                    // 網路錯誤
                    sHandler.obtainMessage(1010, AccountInfoParser.createDefault(mContext)).sendToTarget();
                }//-- "onFailure"

                @Override
                public void onResponse(Call call, Response response) {
                    // 回應
                    AccountInfoResult accountInfoResult = AccountInfoParser.parse(mHttpRequest.parseResponse(response), mContext);
                    // Same follow-up as requestUserInfo: a named account starts a single-user
                    // profile fetch before 1010 is posted.
                    if(!TextUtils.isEmpty(accountInfoResult.accountId)){
                        ArrayList<SingleUsersInfo> users = new ArrayList<>();
                        users.add(new SingleUsersInfo(accountInfoResult.accountId));
                        updateUserInfo(users);
                    }
                    sHandler.obtainMessage(1010, accountInfoResult).sendToTarget();
                }//-- onResponse
            });
        } else {
            sHandler.obtainMessage(1010, AccountInfoParser.createDefault(mContext)).sendToTarget();
        }//-- else
    }//-- requestSessionInfo

    /**
     * （四）取得推播訊息
     *
     * @param groupId
     * @param index
     */
    public synchronized void requestGroupInfo(final String groupId, final int index) {
        // Only groupId goes into the body; index is used just to tag the result.
        final JSONObject reqJSON = sConfig.buildAppUpdate(mContext, mPolicy, groupId);
        if (reqJSON != null) {
            DebugLog.debug("RDLog", reqJSON.toString());
            // API
            String postURL = ImUrls.buildBroadcastListUrl(sDomain);

            // 建立HTTP Request
            postRequest(postURL, reqJSON, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.logException("RDLog", e);
                    // 網路錯誤
                    sHandler.obtainMessage(1009, PushMessageParser.createDefault(mContext, "0", index)).sendToTarget();
                }//-- "onFailure"

                @Override
                public void onResponse(Call call, Response response) {
                    // 回應
                    PushMessage pushMessage = PushMessageParser.parse(mHttpRequest.parseResponse(response), mContext, "0", index);
                    //確認所有資料
                    if(!pushMessage.hasError()){
                        // Refreshes the profiles of every account listed in viaAccounts, as in
                        // requestMessagesPaged.
                        ArrayList<SingleUsersInfo> usersInfoList = ImUtils.buildUserInfoList(pushMessage.viaAccounts, mPolicy.getUsersInfo());
                        updateUserInfo(usersInfoList);
                    }
                    sHandler.obtainMessage(1009, pushMessage).sendToTarget();
                }//-- onResponse
            });
        } else {
            sHandler.obtainMessage(1009, PushMessageParser.createDefault(mContext, "0", index)).sendToTarget();
        }//-- else
    }//-- requestGroupInfo

    /**
     * 取得新訊息，有更多訊息時以回傳的 Token 再 Request 一次
     *
     * @param loginID
     * @param guid
     * @param token
     */
    public synchronized void requestNewMessages(final String loginID, final String guid, final String token) {
        // token is empty or absent for the first page; later pages pass the token returned by the
        // previous reply.
        final JSONObject reqJSON = sConfig.buildStockQuery(loginID, guid, token);
        if (reqJSON != null) {
            DebugLog.debug("RDLog", "[ReqGetMsg] Request :" + reqJSON.toString());
            // API
            String postURL = ImUrls.buildGetMessageUrl(sDomain);

            // 建立HTTP Request
            postRequest(postURL, reqJSON, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.logException("RDLog", e);
                    // 網路錯誤
                    sHandler.obtainMessage(2005, MessagesParser.createDefault(mContext, token)).sendToTarget();
                }//-- "onFailure"

                @Override
                public void onResponse(Call call, Response response) {
                    // 回應
                    MessageData history = MessagesParser.parse(mHttpRequest.parseResponse(response), mContext, token);
                    Message message;
                    if (!history.hasError()) {
                        // When more messages remain, the next page is requested before this page
                        // is delivered, so pages keep coming as separate 1005 messages until a
                        // reply says there is no more.
                        if (true == history.hasMore()) {
                            requestNewMessages(loginID, guid, history.getNextToken());
                        }//-- if : "true == history.hasMore()"

                        // A failed page stops the chain: it is reported as 2005 and no further
                        // request is made.
                        message = sHandler.obtainMessage(1005, history);
                    } else {
                        message = sHandler.obtainMessage(2005, history);
                    }//-- else
                    message.sendToTarget();
                }//-- onResponse
            });
        } else {
            // The default carries the token that was asked for, so the listener can retry from the
            // same point.
            sHandler.obtainMessage(2005, MessagesParser.createDefault(mContext, token)).sendToTarget();
            DebugLog.debug("RDLog", "get reqobj failed. loginID is " + loginID + " guid is " + guid + " token is " + loginID);
        }//-- else
    }//-- requestNewMessages

    /**
     * （七）取得用戶資訊
     *
     * @param users 帳號清單
     */
    public synchronized void updateUserInfo(final ArrayList<SingleUsersInfo> users) {
        // Null and empty lists return without posting anything, so no 1007 or 2007 is sent for
        // them.
        if(null == users) {
            return;
        }//-- if : "null == users"

        if(users.size() <= 0){
            return;
        }

        // Request failures come back as a default UsersResponse under 2007.
        final JSONObject reqJSON = sConfig.buildUsersJson(users);
        if (reqJSON != null) {
            DebugLog.debug("RDLog", reqJSON.toString());
            // API
            String postURL = ImUrls.buildUsersInfoUrl(sDomain);

            // 建立HTTP Request
            postRequest(postURL, reqJSON, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.logException("RDLog", e);
                    // 網路錯誤
                    sHandler.obtainMessage(2007, UsersInfoParser.createDefault(mContext)).sendToTarget();

                }//-- "onFailure"

                @Override
                public void onResponse(Call call, Response response) {
                    // 回應
                    UsersResponse usersResponse = UsersInfoParser.fromJson(mHttpRequest.parseResponse(response), mContext);
                    Message message;
                    if (!usersResponse.hasError()) {
                        // 解析成功
                        LinkedHashMap<String, SingleUsersInfo> users = mPolicy.getUsersInfo();
                        // Each returned user replaces the cached entry keyed by its account.
                        for(SingleUsersInfo user : usersResponse.users) {
                            // Removing before put moves an updated user to the end of the
                            // LinkedHashMap's insertion order, since put alone keeps the old
                            // position; for example, cache A, B, C with A returned becomes B, C,
                            // A.
                            if(true == users.containsKey(user.m_strAccount)) {
                                users.remove(user.m_strAccount);
                            }//--  if : "containsKey"

                            users.put(user.m_strAccount, user);
                            DebugLog.info("RDLog", "[更新]" + user.m_strNickname + "[版本]" + user.m_iProfileVer);
                        }//-- for

                        // Writes the merged map back so later lookups through mPolicy.getUsersInfo
                        // see the new profiles.
                        mPolicy.setUsersInfo(users);

                        message = sHandler.obtainMessage(1007,usersResponse);
                    } else {
                        message = sHandler.obtainMessage(2007, usersResponse);
                    }//-- else
                    message.sendToTarget();
                }//-- onResponse
            });
        } else {
            sHandler.obtainMessage(2007, UsersInfoParser.createDefault(mContext)).sendToTarget();
        }//-- else
    }



    /**
     * 執行商業端登出動作
     *
     * @param guid
     * @param userId
     * @param securityCode
     */
    public synchronized void requestLogout(final String guid, final String userId, final String securityCode) {
        final JSONObject reqJSON = sConfig.buildLoginJson(guid, userId, securityCode);
        if (reqJSON != null) {
            DebugLog.debug("RDLog", "[ReqLogout] Request :" + reqJSON.toString());
            // 建立 HTTP Request
            String postURL = ImUrls.buildLogoutUrl(sDomain);
            postRequest(postURL, reqJSON, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.logException("RDLog", e);
                    // 網路錯誤
                    sHandler.obtainMessage(2003, new BaseAccount()).sendToTarget();
                }//-- "onFailure"

                @Override
                public void onResponse(Call call, Response response) {
                    // 回應
                    JSONObject jsResult = mHttpRequest.parseResponse(response);
                    DebugLog.debug("RDLog", "[ReqLogout][onResponse] jsResult:" + jsResult);
                    // A reply that cannot be parsed is reported as 2003 with an empty BaseAccount.
                    if (jsResult != null) {
                        Message msg = null;
                        BaseAccount baseAccount = new BaseAccount();
                        BaseAccountHelper.parseInto(jsResult, baseAccount);
                        // Success sends 1003 with no object; only a failure carries the parsed
                        // account and its error.
                        if (!baseAccount.hasError()) {
                            // 解析成功
                            msg = sHandler.obtainMessage(1003);
                        } else {
                            DebugLog.debug("RDLog", "[ReqLogout] requestData fail. errorcode is:" + baseAccount.getErrorCode() + " errormsg is" + baseAccount.getErrorMessage());

                            // 解析失敗
                            msg = sHandler.obtainMessage(2003, baseAccount);
                        }//-- else
                        msg.sendToTarget();
                    } else {
                        // 解析失敗
                        sHandler.obtainMessage(2003, new BaseAccount()).sendToTarget();
                    }//-- else
                }//-- onResponse
            });
        } else {
            DebugLog.debug("RDLog", "[ReqLogout] Request failed. loginID is " + userId + " guid is " + guid + " token is " + userId);

            // 解析失敗
            sHandler.obtainMessage(2003, new BaseAccount()).sendToTarget();
        }//-- else
    }//-- requestLogout

    /**
     * 以推播 Token 向商業端登入：成功時以 1000 回傳含 Guid 的帳號，失敗時以 2000 回傳錯誤。
     *
     * @param guid
     * @param userId
     * @param token
     */
    public synchronized void requestLogin(final String guid, final String userId, final String token) {
        // The reply's Guid is copied into the account on success, so the listener gets the id the
        // server returned.
        final JSONObject reqJSON = sConfig.buildLoginJson(guid, userId, token);
        if (reqJSON != null) {
            DebugLog.debug("RDLog", "[ReqLogin] Request :" + reqJSON.toString());
            String postURL = ImUrls.buildUpdateTokenUrl(sDomain);
            postRequest(postURL, reqJSON, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.logException("RDLog", e);
                    // 網路錯誤
                    AccountBase account = new AccountBase();
                    // Failures made on the client use error code "-1", with network-error text
                    // here and server-error text when the reply cannot be parsed.
                    account.setErrorCode("-1");
                    account.setMessage(ImUtils.getNetworkErrorText(mContext));
                    sHandler.obtainMessage(2000, account).sendToTarget();
                }//-- "onFailure"

                @Override
                public void onResponse(Call call, Response response) {
                    // 回應
                    JSONObject jsResult = mHttpRequest.parseResponse(response);
                    DebugLog.debug("RDLog", "[ReqLogin][onResponse] jsResult:" + jsResult);
                    AccountBase account = new AccountBase();
                    if (jsResult != null) {
                        BaseAccountHelper.parseInto(jsResult, account);
                        // A reply without a Guid field leaves guid null instead of an empty
                        // string.
                        account.guid = jsResult.optString("Guid", null);
                    } else {
                        account.setErrorCode("-1");
                        account.setMessage(ImUtils.getServerErrorText(mContext));
                    }//-- else
                    // The code depends only on hasError, so a reply with no error is reported as a
                    // login success even if it has no Guid.
                    sHandler.obtainMessage(account.hasError() ? 2000 : 1000, account).sendToTarget();
                }//-- onResponse
            });
        } else {
            DebugLog.debug("RDLog", "[ReqLogin] Request failed. loginID is " + userId + " guid is " + guid);
            AccountBase account = new AccountBase();
            // This path sets no message text, so the listener gets code "-1" with whatever message
            // a new AccountBase holds.
            account.setErrorCode("-1");
            sHandler.obtainMessage(2000, account).sendToTarget();
        }//-- else
    }//-- requestLogin

    /**
     * （二）傳送訊息
     *
     * @param reqType
     * @param loginID
     */
    public synchronized void sendMessageOnly(final int reqType, final String loginID) {
        // reqType is also passed to the parser and to the default result, so the listener can tell
        // which kind of send a reply belongs to.
        final JSONObject reqJSON = sConfig.buildSendMessage(reqType, mContext, mPolicy, loginID, sRetryCount);
        if (reqJSON != null) {
            // API
            String postURL = ImUrls.buildSendMsgOnlyUrl(sDomain);
            DebugLog.debug("RDLog", "[ReqSendMsgOnly] Request :" + reqJSON.toString());

            // 建立HTTP Request
            postRequest(postURL, reqJSON, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.logException("RDLog", e);
                    // 網路錯誤
                    sHandler.obtainMessage(2002, SendMessageParser.createDefault(reqType, mContext)).sendToTarget();
                }//-- "onFailure"

                @Override
                public void onResponse(Call call, Response response) {
                    // 回應
                    JSONObject jsResult = mHttpRequest.parseResponse(response);
                    DebugLog.debug("RDLog", "[ReqSendMsgOnly][onResponse] jsResult:" + jsResult);
                    SendMessageResult sendMessageResult = SendMessageParser.parse(jsResult, reqType, mContext);
                    // Success goes out as 1002 and a parsed error as 2002; both carry the
                    // SendMessageResult.
                    if (!sendMessageResult.hasError()) {
                        sHandler.obtainMessage(1002, sendMessageResult).sendToTarget();
                    } else {
                        // 解析失敗
                        sHandler.obtainMessage(2002, sendMessageResult).sendToTarget();
                        DebugLog.debug("RDLog", "requestData fail. errorcode is:" + sendMessageResult.getErrorCode() + " errormsg is" + sendMessageResult.getErrorMessage());
                    }//-- else
                }//-- onResponse
            });

        } else {
            DebugLog.debug("RDLog", "[ReqSendMsgOnly] Request failed. loginID is " + loginID + " reqtype is " + reqType);

            // 解析失敗
            sHandler.obtainMessage(2002, SendMessageParser.createDefault(reqType, mContext)).sendToTarget();
        }//-- else
    }//-- "sendMessageOnly(final int reqType, final String loginID)"


    /**
     * (九)ValidByAdapter 驗證
     *
     * @param loginID
     * @param token
     */
    public synchronized void validateByAdapter(final String loginID, final String token) {
        // Failures in building the body, sending it or parsing the reply all end as 2004 carrying
        // an AccountInfo.
        final JSONObject reqJSON = sConfig.buildRegisterJson(mContext, mPolicy, loginID, token);
        // API
        if (reqJSON != null) {
            DebugLog.debug("RDLog", "[ReqValidByAdapter] Request :" + reqJSON.toString());
            // 建立 HTTP Request
            String postURL = ImUrls.buildValidByAdapterUrl(sDomain);
            postRequest(postURL, reqJSON, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.logException("RDLog", e);
                    // 網路錯誤
                    sHandler.obtainMessage(2004, AccountHelper.createDefault(mContext)).sendToTarget();
                }//-- "onFailure"

                @Override
                public void onResponse(Call call, Response response) {
                    // 回應
                    JSONObject jsResult = mHttpRequest.parseResponse(response);
                    DebugLog.debug("RDLog", "[ReqValidByAdapter][onResponse] jsResult:" + jsResult);
                    AccountInfo accountInfo = AccountHelper.parseAccount(jsResult, mContext);
                    Message msg = null;
                    if (!accountInfo.hasError()) {
                        // 成功
                        msg = sHandler.obtainMessage(1004);
                    } else {
                        DebugLog.debug("RDLog", "[ReqValidByAdapter] requestData fail. errorcode is:" + accountInfo.getErrorCode() + " errormsg is" + accountInfo.getErrorMessage());
                        msg = sHandler.obtainMessage(2004);
                    }//-- else
                    // The parsed account is attached for both outcomes, because the 2004 case
                    // reads its error code and message.
                    msg.obj = accountInfo;
                    msg.sendToTarget();
                }//-- onResponse
            });
        } else {
            DebugLog.debug("RDLog", "[ReqValidByAdapter] Requext failed. loginID is " + loginID + " token is " + token);
            // 解析失敗
            sHandler.obtainMessage(2004, AccountHelper.createDefault(mContext)).sendToTarget();
        }//-- else
    }//-- validateByAdapter

    /**
     * Must run before any request method: it sets the shared builder and domain and replaces
     * mHttpRequest with one built using the no-argument constructor.
     */
    public void init(String domain, String appId, String instanceId) {
        sConfig = RequestBuilder.getInstance(appId, instanceId);
        sDomain = domain;
        mHttpRequest = new ImHttpRequest();
        // Marks the client ready for isInited; the flag is never cleared in this class.
        sInited = true;
        DebugLog.debug("RDLog", "[URL Domain] :" + sDomain);
    }
}
