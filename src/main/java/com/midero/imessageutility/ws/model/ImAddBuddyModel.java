/*
 * Builds and sends the add-buddy web-service request, then maps each outcome hook inherited from
 * ImWSApiBase to one AddBuddyCallBack method. sendAddBuddyRequest fills an ImAddBuddyReq from
 * ImLibConfig and the caller's list. It serialises the request with GsonUtil into the inherited
 * jsonBody and calls sendRequest. onSuccess2, onError2, onInvalidRequest and onConnectError then
 * forward results to the callback held in the one mutable field.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImAddBuddyReq;
import com.midero.imessageutility.ws.model.entities.ImAddBuddyResp;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;

import java.util.ArrayList;

public class ImAddBuddyModel extends ImWSApiBase {
    /**
     * May be null or replaced through setCallBack; every dispatch checks it, so a null callback
     * drops results while the log line is still written.
     */
    private AddBuddyCallBack callBack;

    public ImAddBuddyModel(AddBuddyCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(AddBuddyCallBack callBack) {
        this.callBack = callBack;
    }

    public void sendAddBuddyRequest(ArrayList<ImBuddyEntity> alBuddyList) {
        // An empty string from checkLoginParameter means the check passed; any other text goes to
        // onSdkError with ERROR_CODE_LACK_PARAM and no request is sent.
        String parameterErrorMessage = ImErrorCode.checkLoginParameter();
        if ("".equals(parameterErrorMessage)) {
            ImAddBuddyReq imAddBuddyReq = new ImAddBuddyReq();
            imAddBuddyReq.CustPhone = ImLibConfig.getInstance().getUserAccount();
            imAddBuddyReq.Guid = ImLibConfig.getInstance().getGuid();
            imAddBuddyReq.alBuddyList = alBuddyList;
            // jsonBody is filled before sendRequest, so that call works with this request body.
            jsonBody = GsonUtil.toJson(imAddBuddyReq);
            sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, parameterErrorMessage);
            }
        }
    }

    @Override
    protected void onSuccess2(ImWSResult wsResult, String responseMessage) {
        // rawResponse, not responseMessage, is parsed; the reply's buddy list goes to the callback
        // with empty code and message strings.
        ImAddBuddyResp imResponse = GsonUtil.toObject(wsResult.rawResponse, ImAddBuddyResp.class);
        if (callBack != null) callBack.onAddBuddySuccess("", "", imResponse.alBuddyList);
        ImLogUtil.logWS("ImAddBuddyModel decodeResponse_Success");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {
        if (callBack != null) callBack.onAddBuddyError(errorCode, errorMessage);
        ImLogUtil.logWS("ImAddBuddyModel decodeResponse_Error");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) callBack.onSdkError(errorCode, errorMessage);
        ImLogUtil.logWS("ImAddBuddyModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {
        // Connection failures are reported through onAuthorizeFailed, not onAddBuddyError.
        if (callBack != null) callBack.onAuthorizeFailed(errorCode, errorMessage);
        ImLogUtil.logWS("ImAddBuddyModel decodeResponse_Authorize_Failed");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_ADD_BUDDY;
    }

    public interface AddBuddyCallBack {
        void onAddBuddySuccess(String errorCode, String errorMessage, ArrayList<ImBuddyEntity> alBuddyList);

        void onAddBuddyError(String errorCode, String errorMessage);

        void onSdkError(String errorCode, String errorMessage);

        void onAuthorizeFailed(String errorCode, String errorMessage);
    }
}
