/*
 * A request is built from the library config (app id, account, guid) plus the block type. It is
 * serialized into jsonBody and sent with the inherited sendRequest. The base class reports back
 * through four hooks, each forwarding to one callback method. onInvalidRequest goes to onSdkError,
 * onConnectError to onAuthorizeFailed, onError2 to onGetBlockListError and onSuccess2 to
 * onGetBlockListSuccess.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImBlockEntity;
import com.midero.imessageutility.ws.model.entities.ImGetBlockListReq;
import com.midero.imessageutility.ws.model.entities.ImGetBlockListResp;

import java.util.ArrayList;

/**
 * Wraps the GetBlockList web-service call: the block settings of the logged-in account.
 */
public class ImGetBlockListModel extends ImWSApiBase {
    /**
     * May be null. Every hook checks it first, so with no callback set, results are dropped
     * instead of causing an exception. setCallBack can replace it at any time.
     */
    private GetBlockListCallBack callBack;

    public ImGetBlockListModel(GetBlockListCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(GetBlockListCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_BLOCK_LIST;
    }

    /**
     * Asks for the entries of the given block type. Nothing is sent when the login check fails;
     * onSdkError gets "A0002" instead.
     */
    public void sendGetBlockListRequest(int blockType) {
        // An empty message means the login parameters are all present. Any other text becomes the
        // error message passed to onSdkError.
        String errorMsg = ImErrorCode.checkLoginParameter();
        if ("".equals(errorMsg)) {
            ImGetBlockListReq req = new ImGetBlockListReq();
            req.AppId = ImLibConfig.getInstance().getAppId();
            req.Account = ImLibConfig.getInstance().getUserAccount();
            req.Guid = ImLibConfig.getInstance().getGuid();
            req.BlockType = blockType;
            // jsonBody is inherited and must be set before sendRequest is called, because this
            // method builds the request body there.
            jsonBody = GsonUtil.toJson(req);
            sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }

    @Override
    protected void onSuccess2(ImWSResult result, String httpState) {
        // The raw response text is mapped onto ImGetBlockListResp. Only its alBlockList reaches
        // the callback, with an empty code and message.
        ImGetBlockListResp resp = GsonUtil.toObject(result.rawResponse, ImGetBlockListResp.class);
        if (callBack != null) {
            callBack.onGetBlockListSuccess("", "", resp.alBlockList);
        }
        ImLogUtil.logWS("ImGetBlockListModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetBlockListModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {
        if (callBack != null) {
            // A connection error is reported as an authorization failure, so the caller sees it
            // through onAuthorizeFailed, not through onGetBlockListError.
            callBack.onAuthorizeFailed(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetBlockListModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {
        // Any other request failure lands here. The exception is not passed on; only the code and
        // message reach the callback.
        if (callBack != null) {
            callBack.onGetBlockListError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetBlockListModel decodeResponse_Error");
    }

    public interface GetBlockListCallBack {
        void onSdkError(String errCode, String errMsg);

        void onAuthorizeFailed(String errCode, String errMsg);

        void onGetBlockListSuccess(String errCode, String errMsg, ArrayList<ImBlockEntity> blockList);

        void onGetBlockListError(String errCode, String errMsg);
    }
}
