/*
 * Asks the server which contacts have new messages for the logged-in account, limited to the given
 * group types. requestNewMsgBuddy runs the login parameter check first. If it passes, the method
 * serializes the app id, account, Guid and group type list into jsonBody and calls sendRequest. A
 * failed check goes to onSdkError with ERROR_CODE_LACK_PARAM instead. On success the parsed list
 * is written through insertNewMsgBuddyList without checking the library's database setting, and
 * then the same list object goes to the callback. The error hooks pass each failure to the
 * callback and log it.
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
import com.midero.imessageutility.ws.model.entities.ImGetNewMsgBuddyReq;
import com.midero.imessageutility.ws.model.entities.ImGetNewMsgBuddyResp;
import com.midero.imessageutility.ws.model.entities.ImNewMsgBuddyEntity;

import java.util.ArrayList;

/**
 * 取得新訮息聯絡人
 */
public class ImGetNewMsgBuddyModel extends ImWSApiBase {
    /**
     * May be null. Every hook checks it before calling, so without a callback the outcome is only
     * logged.
     */
    private GetNewMsgBuddyCallBack callBack;

    public ImGetNewMsgBuddyModel(GetNewMsgBuddyCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_NEW_MSG_BUDDY;
    }

    public void setCallBack(GetNewMsgBuddyCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 取得新訮息聯絡人
     * @param alGroupTypeList 群組類型清單
     */
    public void requestNewMsgBuddy(ArrayList<String> alGroupTypeList){
        // An empty string means every login parameter is present. Any other text is passed to
        // onSdkError.
        String errorMsg = ImErrorCode.checkLoginParameter();
        if ("".equals(errorMsg)) {
            ImGetNewMsgBuddyReq parameter = new ImGetNewMsgBuddyReq();
            parameter.AppId = ImLibConfig.getInstance().getAppId();
            parameter.Phone = ImLibConfig.getInstance().getUserAccount();
            parameter.Guid = ImLibConfig.getInstance().getGuid();
            parameter.alGroupTypeList = alGroupTypeList;

            this.jsonBody = GsonUtil.toJson(parameter);

            sendRequest();
        }
        else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }

    @Override
    protected void onSuccess2(ImWSResult result, String decodedString) {
        ImGetNewMsgBuddyResp resp = GsonUtil.toObject(result.rawResponse, ImGetNewMsgBuddyResp.class);
        // The same reference goes to both the database insert and the callback, with no copy made.
        ArrayList<ImNewMsgBuddyEntity> buddyList = resp.alNewMsgBuddyList;

        // 獲取新訮息聯繫人，將資料存入資料庫
        ImDBManager.getApi(ImLibConfig.getContext()).insertNewMsgBuddyList( buddyList );

        if(callBack != null){
            // Runs only after the insert call has returned. The method and guid arguments are
            // empty strings.
            callBack.onGetNewMsgBuddySuccess("", "", buddyList);
        }
        ImLogUtil.logWS("ImGetNewMsgBuddyModel decodeResponse_Success");
    }

    @Override
    protected void onError2(String errcode, String errmsg, Exception e) {
        if(callBack != null){
            callBack.onGetNewMsgBuddyError(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetNewMsgBuddyModel decodeResponse_Error");
    }

    @Override
    protected void onConnectError(String errcode, String errmsg, Exception e) {
        if (callBack != null) {
            // Connection errors reach the callback as authorization failures, not through
            // onGetNewMsgBuddyError.
            callBack.onAuthorizeFailed(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetNewMsgBuddyModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onInvalidRequest(String errcode, String errmsg) {
        if (callBack != null) {
            // Shares onSdkError with the local parameter check, whose reports always use
            // ERROR_CODE_LACK_PARAM.
            callBack.onSdkError(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetNewMsgBuddyModel decodeResponse_SdkError");
    }


    /**
     * Callback with one method per outcome. Success delivers the same list that was just written
     * to the database.
     */
    public interface GetNewMsgBuddyCallBack{

        void onGetNewMsgBuddySuccess(String method, String guid, ArrayList<ImNewMsgBuddyEntity> buddyList);
        void onGetNewMsgBuddyError(String errcode, String errmsg);
        void onAuthorizeFailed(String errcode, String errmsg);
        void onSdkError(String errcode, String errmsg);
    }
}
