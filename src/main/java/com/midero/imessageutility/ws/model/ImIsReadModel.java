/*
 * Web-service model for the read-status method named by ImWSConfig.IM_IS_READ, built on
 * ImWSApiBase like its sibling models. A successful response is only logged. Invalid requests,
 * connect errors and other errors are forwarded to onSdkError, onAuthorizeFailed and onIsReadError
 * of IsReadCallBack, each followed by a log line.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImIsReadEntity;

import java.util.ArrayList;

public class ImIsReadModel extends ImWSApiBase{

    /**
     * Listener for error outcomes; may be null, in which case the hooks only log.
     */
    private IsReadCallBack callBack;

    public ImIsReadModel(IsReadCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Replaces the listener; later error outcomes go to the new one.
     */
    public void setCallBack(IsReadCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onSuccess2(ImWSResult parsedData, String rawResponse) {
        // 回應尚未解析，僅記錄
        ImLogUtil.logWS("ImIsReadModel decodeResponse_Success");
    }

    public void markRead(String sessionID, int msgSid) {
        // 尚未實作
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        // Invalid-request outcomes reach onSdkError with the code and message the base class
        // passed in.
        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }

        ImLogUtil.logWS("ImIsReadModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {

        // Connection failures are reported as onAuthorizeFailed; the exception is not passed on.
        if (callBack != null) {
            callBack.onAuthorizeFailed(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImIsReadModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {

        if (callBack != null) {
            callBack.onIsReadError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImIsReadModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_IS_READ;
    }

    public interface IsReadCallBack {
        /**
         * SDK 檢查錯誤
         *
         * @param errCode - error code
         * @param errMsg  - error message
         */
        void onSdkError(String errCode, String errMsg);

        // 連接錯誤
        void onAuthorizeFailed(String errCode, String errMsg);

        /**
         * 取得已讀資訊成功
         *
         * @param errCode  - error code
         * @param errMsg   - error description
         * @param isRead - 已读未读
         * @param alIsReadList - 列表
         */
        void onIsReadSuccess(String errCode, String errMsg, int isRead, ArrayList<ImIsReadEntity> alIsReadList);

        /**
         * Called from onError2 with its code and message; the exception is dropped.
         */
        void onIsReadError(String errCode, String errMsg);
    }
}
