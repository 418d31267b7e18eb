/*
 * Requests the list of official accounts and hands it to a GetOfficialAccountCallBack.
 * requestOfficialAccount runs the unlogged-in parameter check, fills an ImGetOfficialAccountReq
 * with the app id, user account and guid from ImLibConfig, stores its JSON in the inherited
 * jsonBody and calls sendRequest. Each overridden hook forwards one kind of outcome to a matching
 * callback method and then logs it: the parsed list on success, onSdkError for an invalid request,
 * onAuthorizeFailed for a connect error and onGetOfficialAccountError otherwise. The listener may
 * be null or replaced at any time through setCallBack.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImGetOfficialAccountReq;
import com.midero.imessageutility.ws.model.entities.ImGetOfficialAccountResp;
import com.midero.imessageutility.ws.model.entities.ImOfficialAccountEntity;

import java.util.ArrayList;

public class ImGetOfficialAccountModel extends ImWSApiBase{

    /**
     * Receives all outcomes of this request; it may be null, in which case the hooks only log.
     */
    private GetOfficialAccountCallBack callBack;

    public ImGetOfficialAccountModel(GetOfficialAccountCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Replaces the listener; later outcomes go to the new one.
     */
    public void setCallBack(GetOfficialAccountCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onSuccess2(ImWSResult parsedData, String rawResponse) {
        // 解析 ImGetOfficialAccountResp
        ImGetOfficialAccountResp officialAccountResp = GsonUtil.toObject(parsedData.rawResponse,
                ImGetOfficialAccountResp.class);

        // The list is passed exactly as Gson parsed it from the raw response, with an empty code
        // and message to mark success.
        if (callBack != null) {
            callBack.onGetOfficialAccountSuccess("", "", officialAccountResp.alOfficialAccountList);
        }
        ImLogUtil.logWS("ImGetOfficialAccountModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }

        ImLogUtil.logWS("ImGetOfficialAccountModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {

        // Connection failures arrive here and are reported as onAuthorizeFailed; the exception
        // itself is not forwarded.
        if (callBack != null) {
            callBack.onAuthorizeFailed(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetOfficialAccountModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {

        if (callBack != null) {
            callBack.onGetOfficialAccountError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetOfficialAccountModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_OFFICIAL_ACCOUNT;
    }

    public void requestOfficialAccount() {
        // 检查参数并组装 json
        String errMsg = ImErrorCode.checkUnLoginParameter();
        if ("".equals(errMsg)) {
            ImGetOfficialAccountReq req = new ImGetOfficialAccountReq();
            req.AppId = ImLibConfig.getInstance().getAppId();
            req.Account = ImLibConfig.getInstance().getUserAccount();
            req.Guid = ImLibConfig.getInstance().getGuid();
            String strReq = GsonUtil.toJson(req);
            // The serialized request is placed in the inherited jsonBody before sendRequest;
            // reversing these two lines would send without this body being set.
            jsonBody = strReq;
            this.sendRequest();
        } else {
            // Parameter-check failures are reported with ERROR_CODE_LACK_PARAM and the checker's
            // message, and no request is sent.
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errMsg);
            }
        }
    }

    public interface GetOfficialAccountCallBack {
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
         * 取得官方帐号成功
         *
         * @param errCode  - error code
         * @param errMsg   - error description
         * @param alOfficialAccountList - 官方帐号列表
         */
        void onGetOfficialAccountSuccess(String errCode, String errMsg, ArrayList<ImOfficialAccountEntity> alOfficialAccountList);

        /**
         * Called from onError2 with the code and message only.
         */
        void onGetOfficialAccountError(String errCode, String errMsg);
    }
}
