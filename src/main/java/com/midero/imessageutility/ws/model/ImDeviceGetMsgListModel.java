/*
 * Requests a page of messages for this device and delivers the parsed list to
 * DeviceGetMsgListCallBack. sendGetMsgListRequest runs the no-login parameter check. It copies the
 * paging and date arguments into an ImDeviceGetMsgListReq, together with app id, device identifier
 * and app version. It serialises the request into the inherited jsonBody and calls sendRequest.
 * onSuccess2 unwraps alChatsList from an ImDeviceGetMsgListResp, while the error hooks forward
 * code and message to the matching callback method.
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
import com.midero.imessageutility.ws.model.entities.ImDeviceGetMsgListReq;
import com.midero.imessageutility.ws.model.entities.ImDeviceGetMsgListResp;

import java.util.ArrayList;

public class ImDeviceGetMsgListModel extends ImWSApiBase {
    private DeviceGetMsgListCallBack callBack;

    public ImDeviceGetMsgListModel(DeviceGetMsgListCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(DeviceGetMsgListCallBack callBack) {
        this.callBack = callBack;
    }

    public void sendGetMsgListRequest(String via_account, String start_messageID, int direction, int maxCount,
                                      String startDate, String endDate) {
        // Only an empty result lets the request proceed; any message is passed to onSdkError with
        // ERROR_CODE_LACK_PARAM.
        String parameterErrorMessage = ImErrorCode.checkUnLoginParameter();
        if ("".equals(parameterErrorMessage)) {

            ImDeviceGetMsgListReq imDeviceGetMsgListReq = new ImDeviceGetMsgListReq();
            imDeviceGetMsgListReq.AppId = ImLibConfig.getInstance().getAppId();
            imDeviceGetMsgListReq.MachineNo = ImDeviceInfo.uniqueGlobalDeviceIdentifier();
            // Parameter names differ from request fields: start_messageID goes to MessageID,
            // via_account to ViaAccount, startDate and endDate to BeginTime and EndTime, and
            // direction to Dir; maxCount and direction are sent without range checks.
            imDeviceGetMsgListReq.MessageID = start_messageID;
            imDeviceGetMsgListReq.MaxCount = maxCount;
            imDeviceGetMsgListReq.ViaAccount = via_account;
            imDeviceGetMsgListReq.BeginTime = startDate;
            imDeviceGetMsgListReq.EndTime = endDate;
            imDeviceGetMsgListReq.Dir = direction;
            // AppVersion is read from ImDeviceInfo when the request is built, not supplied by the
            // caller.
            imDeviceGetMsgListReq.AppVersion = ImDeviceInfo.appVersion();

            jsonBody = GsonUtil.toJson(imDeviceGetMsgListReq);
            sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, parameterErrorMessage);
            }
        }
    }

    @Override
    protected void onSuccess2(ImWSResult wsResult, String responseMessage) {
        // The reply is parsed into a wrapper type and only its alChatsList field reaches the
        // callback; the rest of the response object is dropped.
        ImDeviceGetMsgListResp deviceGetMsgListResponse = GsonUtil.toObject(wsResult.rawResponse, ImDeviceGetMsgListResp.class);
        ArrayList<ImChatsEntity> alChatsList = deviceGetMsgListResponse.alChatsList;
        // Success reports empty code and message along with the list.
        if (callBack != null)
            callBack.onDeviceGetMsgListSuccess("", "", alChatsList);
        ImLogUtil.logWS("ImDeviceGetMsgListModel decodeResponse_Success");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {
        if (callBack != null) callBack.onDeviceGetMsgListError(errorCode, errorMessage);
        ImLogUtil.logWS("ImDeviceGetMsgListModel decodeResponse_Error");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) callBack.onSdkError(errorCode, errorMessage);
        ImLogUtil.logWS("ImDeviceGetMsgListModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {
        // Connection failures are reported through onAuthorizeFailed.
        if (callBack != null) callBack.onAuthorizeFailed(errorCode, errorMessage);
        ImLogUtil.logWS("ImDeviceGetMsgListModel decodeResponse_Authorize_Failed");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_DEVICE_GET_MSG_LIST;
    }

    public interface DeviceGetMsgListCallBack {
        void onDeviceGetMsgListSuccess(String errorCode, String errorMessage, ArrayList<ImChatsEntity> alChatsList);

        void onDeviceGetMsgListError(String errorCode, String errorMessage);

        void onSdkError(String errorCode, String errorMessage);

        void onAuthorizeFailed(String errorCode, String errorMessage);
    }
}
