/*
 * Builds and sends one GetBuddy request for the logged-in account and hands each outcome to the
 * callback. requestBuddy runs the login check, fills app id, account and guid from ImLibConfig,
 * serializes the request into the inherited jsonBody and calls sendRequest. The base class then
 * reports back through onSuccess2, onInvalidRequest, onConnectError or onError2. A success decodes
 * the raw response and passes its buddy list on with an empty code and message, and a connection
 * error surfaces as onAuthorizeFailed.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImGetBuddyReq;
import com.midero.imessageutility.ws.model.entities.ImGetBuddyResp;

import java.util.ArrayList;

/**
 * Wraps the GetBuddy web-service call: the buddy list of the logged-in account.
 */
public class ImGetBuddyModel extends ImWSApiBase {
    /**
     * May be null; each handler checks it, so the request still runs and only logging happens.
     */
    private GetBuddyCallBack callBack;

    public ImGetBuddyModel(GetBuddyCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(GetBuddyCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_BUDDY;
    }

    /**
     * Nothing is sent when the login check fails; onSdkError gets "A0002" instead.
     */
    public void requestBuddy() {
        // This is the login check, not the unlogged one, because the request carries the user
        // account; empty text means it passed.
        String errorMsg = ImErrorCode.checkLoginParameter();
        if ("".equals(errorMsg)) {
            ImGetBuddyReq req = new ImGetBuddyReq();
            req.AppId = ImLibConfig.getInstance().getAppId();
            // The account is read from ImLibConfig at send time, so the request carries whichever
            // account is current when requestBuddy is called.
            req.Phone = ImLibConfig.getInstance().getUserAccount();
            req.Guid = ImLibConfig.getInstance().getGuid();
            jsonBody = GsonUtil.toJson(req);
            sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }

    @Override
    protected void onSuccess2(ImWSResult result, String httpState) {
        // Only alBuddyList is forwarded; errCode and errMsg are empty strings on success.
        ImGetBuddyResp resp = GsonUtil.toObject(result.rawResponse, ImGetBuddyResp.class);
        if (callBack != null) {
            callBack.onGetBuddySuccess("", "", resp.alBuddyList);
        }
        ImLogUtil.logWS("ImGetBuddyModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetBuddyModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {
        // Connection errors are reported as authorization failures rather than through
        // onGetBuddyError.
        if (callBack != null) {
            callBack.onAuthorizeFailed(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetBuddyModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {
        if (callBack != null) {
            callBack.onGetBuddyError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetBuddyModel decodeResponse_Error");
    }

    /**
     * Four outcomes, one per base-class report plus the local check, which also uses onSdkError.
     */
    public interface GetBuddyCallBack {
        void onSdkError(String errCode, String errMsg);

        void onAuthorizeFailed(String errCode, String errMsg);

        void onGetBuddySuccess(String errCode, String errMsg, ArrayList<ImBuddyEntity> buddyList);

        void onGetBuddyError(String errCode, String errMsg);
    }
}
