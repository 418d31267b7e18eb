/*
 * A request carries the app id, guid and broadcast id, but no account. It is serialized into
 * jsonBody and sent with the inherited sendRequest. The base class answers through four hooks,
 * each forwarding to one callback method. onInvalidRequest goes to onSdkError, onConnectError to
 * onAuthorizeFailed, onError2 to onGetBroadcastContentError and onSuccess2 to
 * onGetBroadcastContentSuccess. A success yields one ImChatsEntity parsed from the whole response.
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
import com.midero.imessageutility.ws.model.entities.ImGetBroadcastContentReq;

/**
 * Wraps the GetBroadcastContent web-service call: one broadcast by its id, answered as a single
 * chat entity.
 */
public class ImGetBroadcastContentModel extends ImWSApiBase {
    /**
     * May be null. Each hook checks it, so a result with no callback set is dropped silently.
     * setCallBack can swap it at any time.
     */
    private GetBroadcastContentCallBack callBack;

    public ImGetBroadcastContentModel(GetBroadcastContentCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(GetBroadcastContentCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_BROADCAST_CONTENT;
    }

    /**
     * Nothing is sent when the parameter check fails; onSdkError gets "A0002" instead.
     */
    public void sendGetBroadcastContentRequest(String broadcastId) {
        // Uses the check for requests made without login, which matches the request carrying no
        // account. An empty message means the check passed.
        String errorMsg = ImErrorCode.checkUnLoginParameter();
        if ("".equals(errorMsg)) {
            ImGetBroadcastContentReq req = new ImGetBroadcastContentReq();
            req.AppId = ImLibConfig.getInstance().getAppId();
            req.Guid = ImLibConfig.getInstance().getGuid();
            // The broadcast id travels in the ChatID field of the request.
            req.ChatID = broadcastId;
            jsonBody = GsonUtil.toJson(req);
            // jsonBody is set just above, before sendRequest runs, so the request goes out with
            // this body.
            sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }

    @Override
    protected void onSuccess2(ImWSResult result, String httpState) {
        // The whole response text maps onto a single ImChatsEntity, which reaches the callback
        // with an empty code and message.
        ImChatsEntity chatsEntity = GsonUtil.toObject(result.rawResponse, ImChatsEntity.class);
        if (callBack != null) {
            callBack.onGetBroadcastContentSuccess("", "", chatsEntity);
        }
        ImLogUtil.logWS("ImGetBroadcastContentModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetBroadcastContentModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {
        if (callBack != null) {
            // Connection errors surface as authorization failures, not as
            // onGetBroadcastContentError.
            callBack.onAuthorizeFailed(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetBroadcastContentModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {
        // The exception stays here; only the code and message go on to the callback.
        if (callBack != null) {
            callBack.onGetBroadcastContentError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetBroadcastContentModel decodeResponse_Error");
    }

    public interface GetBroadcastContentCallBack {
        void onSdkError(String errCode, String errMsg);

        void onAuthorizeFailed(String errCode, String errMsg);

        void onGetBroadcastContentSuccess(String errCode, String errMsg, ImChatsEntity chats);

        void onGetBroadcastContentError(String errCode, String errMsg);
    }
}
