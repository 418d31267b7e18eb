/*
 * Uploads the user's block list to the web service and reports the outcome through a
 * SetBlockCallBack. setBlockList checks the login parameters and wraps the given list with the app
 * id, account and guid from ImLibConfig. It stores the JSON in the inherited jsonBody and calls
 * sendRequest. Replies arrive through the overridden ImWSApiBase hooks, each mapped to one
 * callback method and logged; the callback is skipped when none is set.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImBlockEntity;
import com.midero.imessageutility.ws.model.entities.ImSetBlockReq;

import java.util.ArrayList;

public class ImSetBlockModel extends ImWSApiBase {

    private SetBlockCallBack callBack;

    public interface SetBlockCallBack {
        void onSetBlockSuccess(String code, String message);
        void onSetBlockError(String code, String message);
        void onSdkError(String code, String message);
        void onAuthorizeFailed(String code, String message);

    }

    public ImSetBlockModel(SetBlockCallBack callback) {
        this.callBack = callback;
    }

    public void setCallBack(SetBlockCallBack callback) {
        this.callBack = callback;
    }


    @Override
    protected void onSuccess2(ImWSResult response, String method) {
        // Success reads nothing from the reply and always reports an empty code and message.
        if (this.callBack != null)
            this.callBack.onSetBlockSuccess("", "");
        ImLogUtil.logWS("ImSetBlockModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errStr, String value) {
        if(this.callBack != null)
            this.callBack.onSdkError(errStr, value);
        ImLogUtil.logWS("ImSetBlockModel decodeResponse_SdkError");
    }

    /**
     * Connection errors go to onAuthorizeFailed rather than onSetBlockError.
     */
    @Override
    protected void onConnectError(String errStr,String value, Exception e) {
        if(this.callBack != null)
            this.callBack.onAuthorizeFailed(errStr, value);
        ImLogUtil.logWS("ImSetBlockModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errStr, String value, Exception e) {
        if(this.callBack != null)
            this.callBack.onSetBlockError(errStr, value);
        ImLogUtil.logWS("ImSetBlockModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_SET_BLOCK;
    }

    public void setBlockList(ArrayList<ImBlockEntity> alBlockList) {
        String errorMsg = ImErrorCode.checkLoginParameter();
        if ("".equals(errorMsg)) {
            ImSetBlockReq objReq = new ImSetBlockReq();
            objReq.AppId = ImLibConfig.getInstance().getAppId();
            objReq.Account = ImLibConfig.getInstance().getUserAccount();
            objReq.Guid = ImLibConfig.getInstance().getGuid();
            // The list is put into the request as given and serialized on the next line with no
            // filtering, so an empty list is sent too.
            objReq.alBlockList = alBlockList;
            jsonBody = GsonUtil.toJson(objReq);
            sendRequest();
        } else {
            // A failed login check sends nothing and reports ERROR_CODE_LACK_PARAM with the
            // check's text.
            if (this.callBack != null) {
                this.callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }


}
