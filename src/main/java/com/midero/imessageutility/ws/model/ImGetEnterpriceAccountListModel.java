/*
 * Sends the enterprise account list request and passes its outcome to a callback supplied by the
 * caller. requestAccountList first runs the not-logged-in parameter check. If that check fails, it
 * reports onSdkError with ERROR_CODE_LACK_PARAM and sends nothing. Otherwise it serializes the app
 * id and an image flag into the inherited jsonBody and calls sendRequest. Each of the four
 * overridden ImWSApiBase hooks forwards to the matching callback method when a callback is set,
 * then writes a log line. On success the parsed user list is passed on as it is.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImDefine;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImGetEnterpriceAccountListReq;
import com.midero.imessageutility.ws.model.entities.ImGetEnterpriceAccountListResp;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;

/**
 * 取得企業帳號名單
 */

public class ImGetEnterpriceAccountListModel extends ImWSApiBase {
    /**
     * May be null. Each hook checks it first, so with no callback the outcome is only logged.
     */
    private GetEnterpriceAccountListCallBack callBack;

    public ImGetEnterpriceAccountListModel(GetEnterpriceAccountListCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The hooks read this field at the moment they run, so a callback set here after sendRequest
     * still receives that request's outcome.
     */
    public void setCallBack(GetEnterpriceAccountListCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_ENTERPRICE_ACCOUNT_LIST;
    }

    /**
     * 取得企業帳號名單
     * @param bHaveImg 是否需要圖片
     */
    public void requestAccountList(boolean bHaveImg){
        // An empty string means the check passed. Any other text becomes the message handed to
        // onSdkError.
        String errorMsg = ImErrorCode.checkUnLoginParameter();
        if ("".equals(errorMsg)) {
            ImGetEnterpriceAccountListReq parameter = new ImGetEnterpriceAccountListReq();
            parameter.AppId = ImLibConfig.getInstance().getAppId();
            // true selects USER_INFO_HAVE_IMAGE and false selects USER_INFO_NON_HAVE_IMAGE.
            parameter.HaveImg = bHaveImg ? ImDefine.USER_INFO_HAVE_IMAGE : ImDefine.USER_INFO_NON_HAVE_IMAGE;

            // Each call replaces whatever body a previous call left in jsonBody, before
            // sendRequest runs.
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
        ImGetEnterpriceAccountListResp resp = GsonUtil.toObject(result.rawResponse,
                ImGetEnterpriceAccountListResp.class);

        ArrayList<ImUsersInfoEntity> accountList = resp.alUsersInfoList;

        if(callBack != null){
            // method and guid are passed as empty strings, so only the list carries data.
            callBack.onGetEnterpriceAccountListSuccess("", "", accountList);
        }
        ImLogUtil.logWS("ImGetEnterpriceAccountListModel decodeResponse_Success");
    }

    @Override
    protected void onError2(String errcode, String errmsg, Exception e) {
        if(callBack != null){
            callBack.onGetEnterpriceAccountListError(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetEnterpriceAccountListModel decodeResponse_Error");
    }

    @Override
    protected void onConnectError(String errcode, String errmsg, Exception e) {
        if (callBack != null) {
            // A connection error reaches the callback as an authorization failure, not through
            // onGetEnterpriceAccountListError.
            callBack.onAuthorizeFailed(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetEnterpriceAccountListModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onInvalidRequest(String errcode, String errmsg) {
        if (callBack != null) {
            // Shares onSdkError with the local parameter-check failure, which always carries
            // ERROR_CODE_LACK_PARAM. The errcode is the only way to tell the two apart.
            callBack.onSdkError(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetEnterpriceAccountListModel decodeResponse_SdkError");
    }

    /**
     * Callback with one method per outcome. Success hands over the user list parsed from the
     * response.
     */
    public interface GetEnterpriceAccountListCallBack {
        void onGetEnterpriceAccountListSuccess(String method, String guid, ArrayList<ImUsersInfoEntity> EnterpriceList);
        void onGetEnterpriceAccountListError(String errcode, String errmsg);
        void onAuthorizeFailed(String errcode, String errmsg);
        void onSdkError(String errcode, String errmsg);
    }
}
