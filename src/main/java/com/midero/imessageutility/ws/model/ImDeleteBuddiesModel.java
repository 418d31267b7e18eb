/*
 * Sends the delete-buddies web-service request and routes its outcome to DeleteBuddiesCallBack.
 * sendDeleteBuddiesRequest copies account and guid from ImLibConfig and the caller's list into an
 * ImDeleteBuddiesReq. It stores the request's JSON in the inherited jsonBody and calls
 * sendRequest. Each of the four overridden ImWSApiBase hooks forwards to one callback method and
 * logs a line.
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
import com.midero.imessageutility.ws.model.entities.ImDeleteBuddiesReq;

import java.util.ArrayList;

public class ImDeleteBuddiesModel extends ImWSApiBase {
    private DeleteBuddiesCallBack callBack;

    public ImDeleteBuddiesModel(DeleteBuddiesCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(DeleteBuddiesCallBack callBack) {
        this.callBack = callBack;
    }

    public void sendDeleteBuddiesRequest(ArrayList<ImBuddyEntity> alBuddyList) {
        // Only an empty message lets the request go out; otherwise the text is reported through
        // onSdkError with ERROR_CODE_LACK_PARAM.
        String parameterErrorMessage = ImErrorCode.checkLoginParameter();
        if ("".equals(parameterErrorMessage)) {
            ImDeleteBuddiesReq imDeleteBuddiesReq = new ImDeleteBuddiesReq();
            // The account goes into Account here, whereas the add-buddy request puts the same
            // value into CustPhone.
            imDeleteBuddiesReq.Account = ImLibConfig.getInstance().getUserAccount();
            imDeleteBuddiesReq.Guid = ImLibConfig.getInstance().getGuid();
            imDeleteBuddiesReq.alBuddyList = alBuddyList;
            jsonBody = GsonUtil.toJson(imDeleteBuddiesReq);
            sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, parameterErrorMessage);
            }
        }
    }

    @Override
    protected void onSuccess2(ImWSResult wsResult, String responseMessage) {
        // The reply body is not parsed; success carries only empty code and message strings.
        if (callBack != null) callBack.onDeleteBuddiesSuccess("", "");
        ImLogUtil.logWS("ImDeleteBuddiesModel decodeResponse_Success");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {
        if (callBack != null) callBack.onDeleteBuddiesError(errorCode, errorMessage);
        ImLogUtil.logWS("ImDeleteBuddiesModel decodeResponse_Error");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) callBack.onSdkError(errorCode, errorMessage);
        ImLogUtil.logWS("ImDeleteBuddiesModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {
        // Connection errors map to onAuthorizeFailed rather than onDeleteBuddiesError.
        if (callBack != null) callBack.onAuthorizeFailed(errorCode, errorMessage);
        ImLogUtil.logWS("ImDeleteBuddiesModel decodeResponse_Authorize_Failed");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_DELETE_BUDDIES;
    }

    public interface DeleteBuddiesCallBack {
        void onDeleteBuddiesSuccess(String errorCode, String errorMessage);

        void onDeleteBuddiesError(String errorCode, String errorMessage);

        void onSdkError(String errorCode, String errorMessage);

        void onAuthorizeFailed(String errorCode, String errorMessage);
    }
}
