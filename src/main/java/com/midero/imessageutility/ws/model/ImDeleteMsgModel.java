/*
 * Sends a delete-messages request and routes its result to DeleteMsgCallBack. sendDeleteMsgRequest
 * checks the login parameters and fills an ImDeleteMsgReq with app id, account and guid from
 * ImLibConfig. It flattens the two id lists into comma-separated strings and turns the broadcast
 * flag into 0 or 1. It then serialises the request into jsonBody and calls sendRequest. The
 * overridden ImWSApiBase hooks forward each outcome to one callback method.
 */
package com.midero.imessageutility.ws.model;

import android.text.TextUtils;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImDeleteMsgReq;

import java.util.ArrayList;

public class ImDeleteMsgModel extends ImWSApiBase {
    private DeleteMsgCallBack callBack;

    public ImDeleteMsgModel(DeleteMsgCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(DeleteMsgCallBack callBack) {
        this.callBack = callBack;
    }

    public void sendDeleteMsgRequest(ArrayList<String> deleteIDList, ArrayList<String> accountList, boolean includebroadcast) {
        String parameterErrorMessage = ImErrorCode.checkLoginParameter();
        // Empty text from checkLoginParameter is the pass value; anything else ends in onSdkError
        // and no request is made.
        if ("".equals(parameterErrorMessage)) {
            ImDeleteMsgReq deleteMsgReq = new ImDeleteMsgReq();
            deleteMsgReq.AppId = ImLibConfig.getInstance().getAppId();
            deleteMsgReq.Phone = ImLibConfig.getInstance().getUserAccount();
            deleteMsgReq.Guid = ImLibConfig.getInstance().getGuid();

            // A null or empty list leaves ChatId at its default rather than joining nothing; a
            // list of a1 and b2 becomes "a1,b2".
            if (deleteIDList != null && !deleteIDList.isEmpty()) {
                deleteMsgReq.ChatId = TextUtils.join(",", deleteIDList);
            }

            // ViaAccount follows the same rule: it is skipped when the list is null or empty, and
            // otherwise joined with commas.
            if (accountList != null && !accountList.isEmpty()) {
                deleteMsgReq.ViaAccount = TextUtils.join(",", accountList);
            }

            // includebroadcast true gives DeleteSummary 1; false gives 0.
            deleteMsgReq.DeleteSummary = includebroadcast ? 1 : 0;

            jsonBody = GsonUtil.toJson(deleteMsgReq);
            sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, parameterErrorMessage);
            }
        }
    }

    @Override
    protected void onSuccess2(ImWSResult wsResult, String responseMessage) {
        // Nothing is read from the reply; success passes empty code and message.
        if (callBack != null) callBack.onDeleteMsgSuccess("", "");
        ImLogUtil.logWS("ImDeleteMsgModel decodeResponse_Success");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {
        if (callBack != null) callBack.onDeleteMsgError(errorCode, errorMessage);
        ImLogUtil.logWS("ImDeleteMsgModel decodeResponse_Error");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) callBack.onSdkError(errorCode, errorMessage);
        ImLogUtil.logWS("ImDeleteMsgModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {
        if (callBack != null) callBack.onAuthorizeFailed(errorCode, errorMessage);
        ImLogUtil.logWS("ImDeleteMsgModel decodeResponse_Authorize_Failed");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_DELETE_MSG;
    }

    public interface DeleteMsgCallBack {
        void onDeleteMsgSuccess(String errorCode, String errorMessage);

        void onDeleteMsgError(String errorCode, String errorMessage);

        void onSdkError(String errorCode, String errorMessage);

        void onAuthorizeFailed(String errorCode, String errorMessage);
    }
}
