/*
 * Searches for buddies by keyword and returns the matches through SearchBuddyCallBack. searchBuddy
 * runs the login parameter check, builds an ImSearchBuddyReq from the app id, account and guid in
 * ImLibConfig plus the keyword, serializes it into the inherited jsonBody and calls sendRequest.
 * On success the alSearchBuddyList of the parsed ImSearchBuddyResp is handed to
 * onSearchBuddySuccess; invalid requests, connect errors and other errors go to onSdkError,
 * onAuthorizeFailed and onSearchBuddyError. Each hook logs after dispatching, and the listener may
 * be null or swapped through setCallBack.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImSearchBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImSearchBuddyReq;
import com.midero.imessageutility.ws.model.entities.ImSearchBuddyResp;

import java.util.ArrayList;

public class ImSearchBuddyModel extends ImWSApiBase{

    /**
     * Receives every outcome of a search; when null the hooks still run and only log.
     */
    private SearchBuddyCallBack callBack;

    public ImSearchBuddyModel(SearchBuddyCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Replaces the listener; results of a search already sent go to whichever listener is set when
     * they arrive.
     */
    public void setCallBack(SearchBuddyCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onSuccess2(ImWSResult parsedData, String rawResponse) {
        // 解析 ImSearchBuddyResp
        ImSearchBuddyResp resp = GsonUtil.toObject(parsedData.rawResponse,
                ImSearchBuddyResp.class);

        // The list is passed on exactly as parsed, with an empty code and message to mark success.
        if (callBack != null) {
            callBack.onSearchBuddySuccess("", "", resp.alSearchBuddyList);
        }
        ImLogUtil.logWS("ImSearchBuddyModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }

        ImLogUtil.logWS("ImSearchBuddyModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {

        // Connection failures are reported as onAuthorizeFailed; the exception is dropped.
        if (callBack != null) {
            callBack.onAuthorizeFailed(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImSearchBuddyModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {

        if (callBack != null) {
            callBack.onSearchBuddyError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImSearchBuddyModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_SEARCH_BUDDY;
    }

    public void searchBuddy(String keyword) {
        // 檢查參數並組裝 json
        String errMsg = ImErrorCode.checkLoginParameter();
        if ("".equals(errMsg)) {
            ImSearchBuddyReq req = new ImSearchBuddyReq();
            req.AppId = ImLibConfig.getInstance().getAppId();
            req.Account = ImLibConfig.getInstance().getUserAccount();
            req.Guid = ImLibConfig.getInstance().getGuid();
            // The keyword is copied as given; it is not checked or trimmed here.
            req.Keyword = keyword;
            String strReq = GsonUtil.toJson(req);
            // jsonBody is set before sendRequest is called; keep this order.
            jsonBody = strReq;
            this.sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errMsg);
            }
        }
    }

    public interface SearchBuddyCallBack {

        /**
         * SDK 检查错误
         *
         * @param errCode - error code
         * @param errMsg  - error message
         */
        void onSdkError(String errCode, String errMsg);

        // 连接错误
        void onAuthorizeFailed(String errCode, String errMsg);

        /**
         * 搜寻好友成功
         *
         * @param errCode  - error code
         * @param errMsg   - error description
         * @param simpleSearchBuddyList - 搜寻结果列表
         */
        void onSearchBuddySuccess(String errCode, String errMsg, ArrayList<ImSearchBuddyEntity> simpleSearchBuddyList);

        /**
         * Called from onError2 with code and message only.
         */
        void onSearchBuddyError(String errCode, String errMsg);
    }
}
