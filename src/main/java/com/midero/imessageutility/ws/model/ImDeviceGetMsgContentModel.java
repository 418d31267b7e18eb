/*
 * Fetches one message's content for this device without a logged-in account and hands it to
 * DeviceGetMsgContentCallBack. The request identifies the caller by app id and the device
 * identifier from ImDeviceInfo instead of account and guid. The JSON reply is parsed straight into
 * an ImChatsEntity. As in the other models, the body is stored in the inherited jsonBody before
 * sendRequest, and each ImWSApiBase hook forwards to one callback method.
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
import com.midero.imessageutility.ws.model.entities.ImChatsEntity;
import com.midero.imessageutility.ws.model.entities.ImDeviceGetMsgContentReq;

public class ImDeviceGetMsgContentModel extends ImWSApiBase {
    private DeviceGetMsgContentCallBack callBack;

    public ImDeviceGetMsgContentModel(DeviceGetMsgContentCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(DeviceGetMsgContentCallBack callBack) {
        this.callBack = callBack;
    }

    public void sendGetMsgContentRequest(String msgID) {
        // Runs checkUnLoginParameter, matching a request that carries no account or guid; a
        // non-empty result is reported through onSdkError and nothing is sent.
        String parameterErrorMessage = ImErrorCode.checkUnLoginParameter();
        if ("".equals(parameterErrorMessage)) {
            ImDeviceGetMsgContentReq imDeviceGetMsgContentReq = new ImDeviceGetMsgContentReq();
            imDeviceGetMsgContentReq.AppId = ImLibConfig.getInstance().getAppId();
            // MachineNo comes from uniqueGlobalDeviceIdentifier, which serves as the device-level
            // key for this lookup.
            imDeviceGetMsgContentReq.MachineNo = ImDeviceInfo.uniqueGlobalDeviceIdentifier();
            // msgID is copied as given; no null or empty check happens here.
            imDeviceGetMsgContentReq.MessageID = msgID;

            jsonBody = GsonUtil.toJson(imDeviceGetMsgContentReq);
            sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, parameterErrorMessage);
            }
        }
    }

    @Override
    protected void onSuccess2(ImWSResult wsResult, String responseMessage) {
        // The whole raw reply maps to a single ImChatsEntity, with no wrapper type as the list
        // request uses.
        ImChatsEntity chatsEntity = GsonUtil.toObject(wsResult.rawResponse, ImChatsEntity.class);
        if (callBack != null)
            callBack.onDeviceGetMsgContentSuccess("", "", chatsEntity);
        ImLogUtil.logWS("ImDeviceGetMsgContentModel decodeResponse_Success");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {
        if (callBack != null) callBack.onDeviceGetMsgContentError(errorCode, errorMessage);
        ImLogUtil.logWS("ImDeviceGetMsgContentModel decodeResponse_Error");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) callBack.onSdkError(errorCode, errorMessage);
        ImLogUtil.logWS("ImDeviceGetMsgContentModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {
        // Connection failures go to onAuthorizeFailed, not to onDeviceGetMsgContentError.
        if (callBack != null) callBack.onAuthorizeFailed(errorCode, errorMessage);
        ImLogUtil.logWS("ImDeviceGetMsgContentModel decodeResponse_Authorize_Failed");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_DEVICE_GET_MSG_CONTENT;
    }

    public interface DeviceGetMsgContentCallBack {
        void onDeviceGetMsgContentSuccess(String errorCode, String errorMessage, ImChatsEntity chatsEntity);

        void onDeviceGetMsgContentError(String errorCode, String errorMessage);

        void onSdkError(String errorCode, String errorMessage);

        void onAuthorizeFailed(String errorCode, String errorMessage);
    }
}
