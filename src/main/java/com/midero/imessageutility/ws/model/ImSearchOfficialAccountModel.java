/*
 * Sends a keyword search for official accounts to the web service and reports the outcome through
 * a SearchOfficialAccountCallBack. searchOfficialAccount checks the login parameters and builds a
 * request from the app id, account and guid in ImLibConfig plus the keyword. It stores that
 * request's JSON in the inherited jsonBody and then calls sendRequest. The reply comes back
 * through the overridden ImWSApiBase hooks: onSuccess2 decodes the result list, and each of the
 * three failure hooks maps to one callback method. Every hook logs, and skips the callback when
 * none is set.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImOfficialAccountEntity;
import com.midero.imessageutility.ws.model.entities.ImSearchOfficialAccountReq;
import com.midero.imessageutility.ws.model.entities.ImSearchOfficialAccountResp;

import java.util.ArrayList;

public class ImSearchOfficialAccountModel extends ImWSApiBase {

    /**
     * Receiver of every outcome, which may be null; in that case results are only logged. The
     * hooks read this field when they run, so a setCallBack call made before a reply arrives
     * routes that reply to the new receiver.
     */
    private SearchOfficialAccountCallBack callBack;

    public interface SearchOfficialAccountCallBack {
        void onSearchOfficialAccountSuccess(String code, String message, ArrayList<ImOfficialAccountEntity> data);
        void onSearchOfficialAccountError(String code, String message);
        void onSdkError(String code, String message);
        void onAuthorizeFailed(String code, String message);

    }

    public ImSearchOfficialAccountModel(SearchOfficialAccountCallBack callback) {
        this.callBack = callback;
    }

    public void setCallBack(SearchOfficialAccountCallBack callback) {
        this.callBack = callback;
    }


    @Override
    protected void onSuccess2(ImWSResult response, String method) {
        // The raw reply is decoded whole into the response type and only its
        // alSearchOfficialAccountList is passed on. On success, code and message are always empty
        // strings.
        ImSearchOfficialAccountResp objResp = GsonUtil.toObject(response.rawResponse, ImSearchOfficialAccountResp.class);
        if (this.callBack != null)
            this.callBack.onSearchOfficialAccountSuccess("", "",
                    objResp.alSearchOfficialAccountList);
        ImLogUtil.logWS("ImSearchBuddyModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errStr, String value) {
        if(this.callBack != null)
            this.callBack.onSdkError(errStr, value);
        ImLogUtil.logWS("ImSearchOfficialAccountModel decodeResponse_SdkError");
    }

    /**
     * A connection error is reported as onAuthorizeFailed, not as a search error.
     */
    @Override
    protected void onConnectError(String errStr,String value, Exception e) {
        if(this.callBack != null)
            this.callBack.onAuthorizeFailed(errStr, value);
        ImLogUtil.logWS("ImSearchOfficialAccountModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errStr, String value, Exception e) {
        if(this.callBack != null)
            this.callBack.onSearchOfficialAccountError(errStr, value);
        ImLogUtil.logWS("ImSearchOfficialAccountModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_SEARCH_OFFICIAL_ACCOUNT;
    }

    public void searchOfficialAccount(String keyword) {
        String errorMsg = ImErrorCode.checkLoginParameter();
        // Only an empty result from the login check lets the request go out. Any other text is
        // handed to onSdkError with ERROR_CODE_LACK_PARAM, and nothing is sent.
        if ("".equals(errorMsg)) {
            ImSearchOfficialAccountReq objReq = new ImSearchOfficialAccountReq();
            objReq.AppId = ImLibConfig.getInstance().getAppId();
            objReq.Account = ImLibConfig.getInstance().getUserAccount();
            objReq.Guid = ImLibConfig.getInstance().getGuid();
            objReq.Keyword = keyword;
            jsonBody = GsonUtil.toJson(objReq);
            sendRequest();
        } else {
            if (this.callBack != null) {
                this.callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }
}
