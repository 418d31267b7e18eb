/*
 * Fetches the extended profile of a given account and delivers it through GetProfileExCallBack.
 * requestProfileEx runs the login parameter check, fills an ImGetProfileExReq with the caller's
 * app id, account and guid from ImLibConfig plus the target account, and sends its JSON via the
 * inherited jsonBody and sendRequest. On success the profileEx field of the parsed
 * ImGetProfileExResp is handed to the listener; invalid requests, connect errors and other errors
 * each go to their own callback method. Every hook finishes with a log line, whether or not a
 * listener is set.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImGetProfileExReq;
import com.midero.imessageutility.ws.model.entities.ImGetProfileExResp;
import com.midero.imessageutility.ws.model.entities.ImProfileExEntity;

public class ImGetProfileExModel extends ImWSApiBase {

    /**
     * Listener for every outcome of the request; may be null, in which case results are only
     * logged.
     */
    private GetProfileExCallBack callBack;

    public ImGetProfileExModel(GetProfileExCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Replaces the listener used by all later hooks.
     */
    public void setCallBack(GetProfileExCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onSuccess2(ImWSResult parsedData, String rawResponse) {
        // 解析 ImGetProfileExResp
        ImGetProfileExResp getProfileExResp = GsonUtil.toObject(parsedData.rawResponse,
                ImGetProfileExResp.class);

        // Only the profileEx part of the response reaches the listener, together with an empty
        // error code and message to mark success.
        if (callBack != null) {
            callBack.onGetProfileExSuccess("", "", getProfileExResp.profileEx);
        }
        ImLogUtil.logWS("ImGetProfileExModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }

        ImLogUtil.logWS("ImGetProfileExModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {

        // The exception is dropped here; the listener sees only the code and message, reported as
        // an authorization failure.
        if (callBack != null) {
            callBack.onAuthorizeFailed(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetProfileExModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {

        if (callBack != null) {
            callBack.onGetProfileExError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetProfileExModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_PROFILE_EX;
    }

    public void requestProfileEx(String account) {
        // 检查参数并组装 json
        String errMsg = ImErrorCode.checkLoginParameter();
        if ("".equals(errMsg)) {
            ImGetProfileExReq req = new ImGetProfileExReq();
            req.AppId = ImLibConfig.getInstance().getAppId();
            // Account is the logged-in user making the request, while ProfileAccount below is the
            // account whose extended profile is wanted.
            req.Account = ImLibConfig.getInstance().getUserAccount();
            req.Guid = ImLibConfig.getInstance().getGuid();
            req.ProfileAccount = account;
            String strReq = GsonUtil.toJson(req);
            // jsonBody must hold the serialized request before sendRequest is called.
            jsonBody = strReq;
            this.sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errMsg);
            }
        }
    }

    public interface GetProfileExCallBack {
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
         * 取得扩充个人资料成功
         *
         * @param errCode  - error code
         * @param errMsg   - error description
         * @param profileEx - 扩充个人资料
         */
        void onGetProfileExSuccess(String errCode, String errMsg, ImProfileExEntity profileEx);

        /**
         * Called from onError2 with its code and message; the exception is not passed on.
         */
        void onGetProfileExError(String errCode, String errMsg);
    }
}
