/*
 * Builds and sends one GetBroadcastList request and hands each outcome reported by ImWSApiBase to
 * the matching method of the callback. sendGetBroadcastListRequest runs the unlogged parameter
 * check through ImErrorCode, fills the request from ImLibConfig plus the caller's paging
 * arguments, serializes it into the inherited jsonBody and calls sendRequest. The base class then
 * reports back through onSuccess2, onInvalidRequest, onConnectError or onError2, and each of them
 * logs the outcome. The callback can be swapped with setCallBack and may be null, in which case
 * outcomes are only logged.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImChatsEntity;
import com.midero.imessageutility.ws.model.entities.ImGetBroadcastListReq;
import com.midero.imessageutility.ws.model.entities.ImGetBroadcastListResp;

import java.util.ArrayList;

/**
 * Wraps the GetBroadcastList web-service call: a page of the broadcasts sent to an account, with
 * the same paging arguments as DeviceGetMsgList.
 */
public class ImGetBroadcastListModel extends ImWSApiBase {
    /**
     * May be null; every handler checks it before calling, so a model without a callback still
     * sends requests and logs results.
     */
    private GetBroadcastListCallBack callBack;

    public ImGetBroadcastListModel(GetBroadcastListCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(GetBroadcastListCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_BROADCAST_LIST;
    }

    /**
     * The arguments go into the request unchanged. Nothing is sent when the parameter check fails;
     * onSdkError gets "A0002" instead.
     */
    public void sendGetBroadcastListRequest(String accountOrGuestId, String messageId, int direction, int maxCount,
                                            String beginTime, String endTime) {
        // An empty string means the check passed; any other text is the message handed to
        // onSdkError.
        String errorMsg = ImErrorCode.checkUnLoginParameter();
        if ("".equals(errorMsg)) {
            ImGetBroadcastListReq req = new ImGetBroadcastListReq();
            req.AppId = ImLibConfig.getInstance().getAppId();
            req.AppVersion = ImLibConfig.getInstance().getAppVersion();
            req.Guid = ImLibConfig.getInstance().getGuid();
            // The paging arguments are copied as given; no empty or range check is made on them
            // here.
            req.ToPhone = accountOrGuestId;
            req.ChatID = messageId;
            req.Dir = direction;
            req.MaxCount = maxCount;
            req.BeginTime = beginTime;
            req.EndTime = endTime;
            // sendRequest takes no arguments, so the serialized body has to be in the inherited
            // jsonBody field before it is called.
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
        // The whole raw response text is decoded, but only alChatsList is forwarded, and on
        // success the errCode and errMsg arguments are always empty strings.
        ImGetBroadcastListResp resp = GsonUtil.toObject(result.rawResponse, ImGetBroadcastListResp.class);
        if (callBack != null) {
            callBack.onGetBroadcastListSuccess("", "", resp.alChatsList);
        }
        ImLogUtil.logWS("ImGetBroadcastListModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetBroadcastListModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {
        // A connection error reaches the caller as an authorization failure, not through
        // onGetBroadcastListError.
        if (callBack != null) {
            callBack.onAuthorizeFailed(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetBroadcastListModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {
        // Every other error goes to onGetBroadcastListError with the base class's code and
        // message; the exception is not passed on.
        if (callBack != null) {
            callBack.onGetBroadcastListError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetBroadcastListModel decodeResponse_Error");
    }

    /**
     * onSdkError covers both the local parameter check and invalid requests reported by the base
     * class.
     */
    public interface GetBroadcastListCallBack {
        void onSdkError(String errCode, String errMsg);

        void onAuthorizeFailed(String errCode, String errMsg);

        void onGetBroadcastListSuccess(String errCode, String errMsg, ArrayList<ImChatsEntity> broadcastList);

        void onGetBroadcastListError(String errCode, String errMsg);
    }
}
