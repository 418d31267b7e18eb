/*
 * Fetches the current user's notification type from the web service and reports it through
 * GetNotifyTypeCallBack. requestNotifyType checks the login parameters, builds an
 * ImGetNotifyTypeReq from ImLibConfig, serializes it into the inherited jsonBody and calls
 * sendRequest. The four overridden hooks then route the outcome: success to
 * onGetNotifyTypeSuccess, invalid request to onSdkError, connect error to onAuthorizeFailed and
 * any other error to onGetNotifyTypeError, each followed by a log line. The single listener lives
 * in a mutable field that may be null.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImGetNotifyTypeReq;
import com.midero.imessageutility.ws.model.entities.ImGetNotifyTypeResp;

public class ImGetNotifyTypeModel extends ImWSApiBase {

    /**
     * Listener for every outcome; each hook checks it for null, so a model without a listener
     * still sends requests and logs results.
     */
    private GetNotifyTypeCallBack callBack;

    public ImGetNotifyTypeModel(GetNotifyTypeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Swaps the listener; any outcome dispatched after this call reaches the new one instead of
     * the one given to the constructor.
     */
    public void setCallBack(GetNotifyTypeCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onSuccess2(ImWSResult parsedData, String rawResponse) {
        // 解析 ImGetNotifyTypeResp
        ImGetNotifyTypeResp notifyTypeResp = GsonUtil.toObject(parsedData.rawResponse,
                ImGetNotifyTypeResp.class);
        // Success is reported with an empty error code and message, and only the NotifyType
        // integer of the parsed body is handed on.
        if (callBack != null) {
            callBack.onGetNotifyTypeSuccess("", "", notifyTypeResp.NotifyType);
        }

        ImLogUtil.logWS("ImGetNotifyTypeModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }

        ImLogUtil.logWS("ImGetNotifyTypeModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {

        // The exception passed to this hook is dropped; the listener gets only the code and
        // message.
        if (callBack != null) {
            callBack.onAuthorizeFailed(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetNotifyTypeModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {

        if (callBack != null) {
            callBack.onGetNotifyTypeError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetNotifyTypeModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_NOTIFY_TYPE;
    }

    public void requestNotifyType() {
        // 检查参数并组装 json
        String errMsg = ImErrorCode.checkLoginParameter();
        // The request is built only when checkLoginParameter returns an empty message; any other
        // text goes to onSdkError under ERROR_CODE_LACK_PARAM and nothing is sent.
        if ("".equals(errMsg)) {
            ImGetNotifyTypeReq req = new ImGetNotifyTypeReq();
            req.AppId = ImLibConfig.getInstance().getAppId();
            req.Account = ImLibConfig.getInstance().getUserAccount();
            req.Guid = ImLibConfig.getInstance().getGuid();
            String strReq = GsonUtil.toJson(req);
            // jsonBody is set here before sendRequest is called; keep that order, since this is
            // the only place in the class that assigns the body.
            jsonBody = strReq;
            this.sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errMsg);
            }
        }
    }

    public interface GetNotifyTypeCallBack {
        /**
         * SDK 检查错误
         *
         * @param errCode - error code
         * @param errMsg  - error message
         */
        void onSdkError(String errCode, String errMsg);

        // 连接错误
        void onAuthorizeFailed(String errCode, String errMsg);

        /**
         * 取得通知类型成功
         *
         * @param errCode  - error code
         * @param errMsg   - error description
         * @param notifyType - 通知类型
         */
        void onGetNotifyTypeSuccess(String errCode, String errMsg, int notifyType);

        /**
         * Called from onError2 with its code and message; the exception is not passed on.
         */
        void onGetNotifyTypeError(String errCode, String errMsg);
    }
}
