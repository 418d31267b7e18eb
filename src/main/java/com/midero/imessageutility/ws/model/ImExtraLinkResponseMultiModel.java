/*
 * Sends a link response for one message to several receivers and returns the per-receiver results
 * through ExtraLinkResponseMultiCallBack. sendExtraLinkResponseMulti checks the login parameters
 * and fills a request with the shared ImLibConfig values, the device identifier, the message id,
 * the chat id and the caller's response list. It serializes the request into jsonBody and calls
 * sendRequest. The base class then calls one of the four overridden handlers. Unlike the
 * single-response model, the success handler parses the raw response and passes its fields on to
 * the callback.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImDeviceInfo;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImExtraLinkResponseMultiReq;
import com.midero.imessageutility.ws.model.entities.ImExtraLinkResponseResp;
import com.midero.imessageutility.ws.model.entities.ImLinkResponseEntity;
import com.midero.imessageutility.ws.model.entities.ImSendResponseEntity;

import java.util.ArrayList;

public class ImExtraLinkResponseMultiModel extends ImWSApiBase {

    public interface ExtraLinkResponseMultiCallBack {
        void onExtraLinkResponseMultiSuccess(String errorCode, String errorMessage, String messageId,
                                             String chatId, ArrayList<ImLinkResponseEntity> linkResponseList,
                                             String receiverCount);

        void onExtraLinkResponseMultiError(String errorCode, String errorMsg);

        void onAuthorizeFailed(String errorCode, String errorMsg);

        void onSdkError(String errorCode, String errorMsg);

    }

    /**
     * May be null; every handler checks it before calling, so results are then only logged.
     */
    private ExtraLinkResponseMultiCallBack callBack = null;

    @Override
    public String getMethodName() {
        // Overrides the base class to name the multi-receiver service method this request targets.
        return ImWSConfig.IM_EXTRA_LINK_RESPONSE_MULTI;
    }

    //====================================
    //  Constructors
    //====================================
    public ImExtraLinkResponseMultiModel(ExtraLinkResponseMultiCallBack callBack) {
        this.callBack = callBack;
    }

    //====================================
    //  Methods
    //====================================
    public void setCallBack(ExtraLinkResponseMultiCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Only an empty verification message counts as valid. Otherwise the request is not sent, and
     * the message is passed to onSdkError with ERROR_CODE_LACK_PARAM.
     */
    public void sendExtraLinkResponseMulti(String messageId, String chatId,
                                           ArrayList<ImSendResponseEntity> alResponseList) {
        String verifyMsg = ImErrorCode.checkLoginParameter();
        if("".equals(verifyMsg)) {
            ImExtraLinkResponseMultiReq req = new ImExtraLinkResponseMultiReq();
            req.AppId = ImLibConfig.getInstance().getAppId();
            req.Account = ImLibConfig.getInstance().getUserAccount();
            req.Guid = ImLibConfig.getInstance().getGuid();
            req.MachineNo = ImDeviceInfo.uniqueGlobalDeviceIdentifier();
            req.MessageId = messageId;
            req.ChatId = chatId;
            // The list is put on the request as it is given and serialized with it, so an empty
            // list is sent as an empty list.
            req.alResponseList = alResponseList;
            jsonBody = GsonUtil.toJson(req);
            sendRequest();
        }
        else {
            if(null != callBack) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, verifyMsg);
            }
        }
    }

    //====================================
    //      	decodeResponse
    //====================================
    @Override
    protected void onSuccess2(ImWSResult wsResult, String logPath) {
        // The raw response is parsed whether or not a callback is set. The message id, chat id,
        // link response list and receiver count come from the parsed object, while the error code
        // and error message passed to the callback are always empty strings.
        ImExtraLinkResponseResp resp =
                GsonUtil.toObject(wsResult.rawResponse, ImExtraLinkResponseResp.class);
        if(null != this.callBack) {
            callBack.onExtraLinkResponseMultiSuccess("", "", resp.MessageId, resp.ChatId,
                    resp.alLinkResponseList, resp.ReceiverCount);
        }
        ImLogUtil.logWS("ImExtraLinkResponseMultiModel decodeResponse_Success");
    }
    @Override
    protected void onError2(String errorCode, String errorMsg, Exception ex) {
        if(null != this.callBack) {
            callBack.onExtraLinkResponseMultiError(errorCode, errorMsg);
        }
        ImLogUtil.logWS("ImExtraLinkResponseMultiModel decodeResponse_Error");
    }
    @Override
    protected void onInvalidRequest(String errorCode, String errorMsg) {
        if(null != this.callBack) {
            // Invalid requests reach onSdkError, the same callback used when the login parameter
            // check fails.
            callBack.onSdkError(errorCode, errorMsg);
        }
        ImLogUtil.logWS("ImExtraLinkResponseMultiModel decodeResponse_SdkError");
    }
    @Override
    protected void onConnectError(String errorCode, String errorMsg, Exception ex) {
        if(null != this.callBack) {
            // Connection errors are reported as authorization failures rather than as response
            // errors.
            callBack.onAuthorizeFailed(errorCode, errorMsg);
        }
        ImLogUtil.logWS("ImExtraLinkResponseMultiModel decodeResponse_Authorize_Failed");
    }
}
