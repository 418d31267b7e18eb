/*
 * Asks the server for official accounts that have new messages for the logged-in account.
 * requestNewMsgOfficial runs the login parameter check. If it passes, the method serializes the
 * app id, account and Guid into jsonBody and calls sendRequest. If it fails, it reports onSdkError
 * with ERROR_CODE_LACK_PARAM and sends nothing. The reply reuses ImNewMsgBuddyEntity and is stored
 * through the same insertNewMsgBuddyList call as the regular buddy list, with no database setting
 * check. The callback then receives that same list.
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
import com.midero.imessageutility.ws.model.entities.ImGetNewMsgOfficialReq;
import com.midero.imessageutility.ws.model.entities.ImGetNewMsgOfficialResp;
import com.midero.imessageutility.ws.model.entities.ImNewMsgBuddyEntity;

import java.util.ArrayList;

/**
 * 取得官方帳號的新訊息聯絡人
 */

public class ImGetNewMsgOfficialModel extends ImWSApiBase {
    /**
     * May be null. Each hook then only writes its log line.
     */
    private GetNewMsgOfficialCallBack callBack;

    public ImGetNewMsgOfficialModel(GetNewMsgOfficialCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(GetNewMsgOfficialCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onSuccess2(ImWSResult result, String decodedString) {
        ImGetNewMsgOfficialResp resp = GsonUtil.toObject(result.rawResponse,
                ImGetNewMsgOfficialResp.class);
        // This one reference feeds both the database insert and the callback.
        ArrayList<ImNewMsgBuddyEntity> officialList = resp.alNewMsgBuddyList;

        // 獲取新訮息聯繫人，將資料存入資料庫
        ImDBManager.getApi(ImLibConfig.getContext()).insertNewMsgBuddyList( officialList );

        // Called after the insert has returned. The method and guid arguments are empty strings.
        if(callBack != null){
            callBack.onGetNewMsgOfficialSuccess("", "", officialList);
        }
        ImLogUtil.logWS("ImGetNewMsgOfficialModel decodeResponse_Success");
    }

    @Override
    protected void onError2(String errcode, String errmsg, Exception e) {
        if(callBack != null){
            callBack.onGetNewMsgOfficialError(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetNewMsgOfficialModel decodeResponse_Error");
    }

    @Override
    protected void onConnectError(String errcode, String errmsg, Exception e) {
        if (callBack != null) {
            // Connection errors arrive at the callback as authorization failures.
            callBack.onAuthorizeFailed(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetNewMsgOfficialModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onInvalidRequest(String errcode, String errmsg) {
        if (callBack != null) {
            // Uses the same onSdkError as the local check, whose reports always carry
            // ERROR_CODE_LACK_PARAM.
            callBack.onSdkError(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetNewMsgOfficialModel decodeResponse_SdkError");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_NEW_MSG_OFFICIAL;
    }

    /**
     * 取得官方帳號的新訊息聯絡人
     */
    public void requestNewMsgOfficial(){
        // An empty string means the check passed. Any other text is sent to onSdkError below.
        String errorMsg = ImErrorCode.checkLoginParameter();

        if ("".equals(errorMsg)) {
            ImGetNewMsgOfficialReq parameter = new ImGetNewMsgOfficialReq();
            parameter.AppId = ImLibConfig.getInstance().getAppId();
            parameter.Phone = ImLibConfig.getInstance().getUserAccount();
            // Unlike the buddy request, this request sends no group type filter.
            parameter.Guid = ImLibConfig.getInstance().getGuid();

            this.jsonBody = GsonUtil.toJson(parameter);

            sendRequest();
        }
        else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg );
            }
        }
    }


    /**
     * Success delivers the list that was just passed to insertNewMsgBuddyList.
     */
    public interface GetNewMsgOfficialCallBack{
        void onGetNewMsgOfficialSuccess(String method, String guid, ArrayList<ImNewMsgBuddyEntity> officialList);
        void onGetNewMsgOfficialError(String errcode, String errmsg);
        void onAuthorizeFailed(String errcode, String errmsg);
        void onSdkError(String errcode, String errmsg);
    }
}
