/*
 * Sends the user's notify-type setting to the web service and reports the outcome through a
 * SetNotifyTypeCallBack. setNotifyType checks the login parameters and fills a request with the
 * app id, account and guid from ImLibConfig plus the given int. It stores the request's JSON in
 * the inherited jsonBody and calls sendRequest. The overridden ImWSApiBase hooks map each outcome
 * to one callback method and log it; a null callback only suppresses the call, not the log.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImSetNotifyTypeReq;

public class ImSetNotifyTypeModel extends ImWSApiBase {

    private SetNotifyTypeCallBack callBack;

    public interface SetNotifyTypeCallBack {
        void onSetNotifyTypeSuccess(String code, String message);
        void onSetNotifyTypeError(String code, String message);
        void onSdkError(String code, String message);
        void onAuthorizeFailed(String code, String message);

    }

    public ImSetNotifyTypeModel(SetNotifyTypeCallBack callback) {
        this.callBack = callback;
    }

    public void setCallBack(SetNotifyTypeCallBack callback) {
        this.callBack = callback;
    }


    @Override
    protected void onSuccess2(ImWSResult response, String method) {
        // Success carries no data: the reply is not decoded, and code and message are empty.
        if (this.callBack != null)
            this.callBack.onSetNotifyTypeSuccess("", "");
        ImLogUtil.logWS("ImSetNotifyTypeModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errStr, String value) {
        if(this.callBack != null)
            this.callBack.onSdkError(errStr, value);
        ImLogUtil.logWS("ImSetNotifyTypeModel decodeResponse_SdkError");
    }

    /**
     * Connection errors are reported through onAuthorizeFailed.
     */
    @Override
    protected void onConnectError(String errStr,String value, Exception e) {
        if(this.callBack != null)
            this.callBack.onAuthorizeFailed(errStr, value);
        ImLogUtil.logWS("ImSetNotifyTypeModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errStr, String value, Exception e) {
        if(this.callBack != null)
            this.callBack.onSetNotifyTypeError(errStr, value);
        ImLogUtil.logWS("ImSetNotifyTypeModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_SET_NOTIFY_TYPE;
    }

    public void setNotifyType(int notifyType) {
        String errorMsg = ImErrorCode.checkLoginParameter();
        // Only an empty message from the login check allows sending. Otherwise onSdkError receives
        // ERROR_CODE_LACK_PARAM and the check's text.
        if ("".equals(errorMsg)) {
            ImSetNotifyTypeReq objReq = new ImSetNotifyTypeReq();
            objReq.AppId = ImLibConfig.getInstance().getAppId();
            objReq.Account = ImLibConfig.getInstance().getUserAccount();
            objReq.Guid = ImLibConfig.getInstance().getGuid();
            // The value is passed through unchecked, so any int, including zero or a negative
            // number, is sent.
            objReq.NotifyType = notifyType;
            jsonBody = GsonUtil.toJson(objReq);
            sendRequest();
        } else {
            if (this.callBack != null) {
                this.callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }


}
