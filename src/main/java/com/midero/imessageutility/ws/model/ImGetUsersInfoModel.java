/*
 * Fetches profile data for a batch of users, saves the returned list locally when a database is
 * enabled and reports it through GetUsersInfoCallBack. requestUsersInfo runs the unlogged-in
 * parameter check, then sends an ImGetUsersInfoReq carrying the caller's guid, app id and account,
 * the caller's list of users and the haveImg flag, serialized into the inherited jsonBody before
 * sendRequest. On success the parsed alUsersInfoList goes first to ImDBManager.updateUserInfo,
 * when ImLibConfig asks for a database, and then to the listener. Invalid requests, connect errors
 * and other errors are each forwarded to their own callback method and logged.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.database.ImDBManager;
import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImGetUsersInfoReq;
import com.midero.imessageutility.ws.model.entities.ImGetUsersInfoResp;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;

public class ImGetUsersInfoModel extends ImWSApiBase {

    /**
     * Listener for all outcomes; may be null, in which case the hooks only log, and the database
     * update still runs on success.
     */
    private GetUsersInfoCallBack callBack;

    public ImGetUsersInfoModel(GetUsersInfoCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Replaces the listener used by later hooks.
     */
    public void setCallBack(GetUsersInfoCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onSuccess2(ImWSResult parsedData, String rawResponse) {
        // 解析 ImGetUsersInfoResp
        ImGetUsersInfoResp resp = GsonUtil.toObject(parsedData.rawResponse,
                ImGetUsersInfoResp.class);

        // 更新数据库
        if(ImLibConfig.getInstance().getIsNeedDB()) {
            // The same parsed list instance is stored here and then handed to the listener, so a
            // listener that changes it is changing the list that was just written.
            ImDBManager.getApi(ImLibConfig.getContext()).updateUserInfo(resp.alUsersInfoList);
        }

        if (callBack != null) {
            // Success is reported with an empty code and message alongside the list from the
            // response.
            callBack.onGetUsersInfoSuccess("", "", resp.alUsersInfoList);
        }
        ImLogUtil.logWS("ImGetUsersInfoModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }

        ImLogUtil.logWS("ImGetUsersInfoModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {

        if (callBack != null) {
            // Connection failures map to onAuthorizeFailed; the exception is dropped.
            callBack.onAuthorizeFailed(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetUsersInfoModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {

        if (callBack != null) {
            callBack.onGetUsersInfoError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetUsersInfoModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_USERS_INFO;
    }

    /**
     * usersInfoList is sent as given, with haveImg copied into HaveImg; neither is checked here,
     * only the configuration parameters.
     */
    public void requestUsersInfo(ArrayList<ImUsersInfoEntity> usersInfoList, String haveImg) {
        // 检查参数并组装 json
        String errMsg = ImErrorCode.checkUnLoginParameter();
        // A non-empty message from checkUnLoginParameter means a missing parameter; it goes to
        // onSdkError with ERROR_CODE_LACK_PARAM and no request is sent.
        if ("".equals(errMsg)) {
            ImGetUsersInfoReq req = new ImGetUsersInfoReq();
            req.Guid = ImLibConfig.getInstance().getGuid();
            req.AppId = ImLibConfig.getInstance().getAppId();
            req.Account = ImLibConfig.getInstance().getUserAccount();
            req.HaveImg = haveImg;
            req.alUsersInfoList = usersInfoList;
            String strReq = GsonUtil.toJson(req);
            // jsonBody must hold the request before sendRequest is called.
            jsonBody = strReq;
            this.sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errMsg);
            }
        }
    }

    public interface GetUsersInfoCallBack {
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
         * 取得用户资料成功
         *
         * @param errCode  - error code
         * @param errMsg   - error description
         * @param alUsersInfoList - 用户资料列表
         */
        void onGetUsersInfoSuccess(String errCode, String errMsg, ArrayList<ImUsersInfoEntity> alUsersInfoList);

        /**
         * Called from onError2 with code and message only.
         */
        void onGetUsersInfoError(String errCode, String errMsg);
    }
}
