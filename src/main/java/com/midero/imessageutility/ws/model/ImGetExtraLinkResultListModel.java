/*
 * Passes the outcome of the extra link result list web-service call to a stored callback and logs
 * it. The response is never parsed. Success gives the callback only empty method and guid strings,
 * and each error hook forwards its code and message unchanged.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImLinksEntity;

import java.util.ArrayList;

public class ImGetExtraLinkResultListModel extends ImWSApiBase {
    /**
     * May be null. Each hook then only writes its log line.
     */
    private GetExtraLinkResultListCallBack callBack;
    private ArrayList<ImLinksEntity> linksList = null;

    public ImGetExtraLinkResultListModel(GetExtraLinkResultListCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_EXTRA_LINK_RESULT_LIST;
    }

    public void setCallBack(GetExtraLinkResultListCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onSuccess2(ImWSResult result, String decodedString) {
        if(callBack != null){
            // result and decodedString are ignored, so a successful reply carries no data to the
            // callback.
            callBack.onGetExtraLinkResultListSuccess("", "");
        }
        ImLogUtil.logWS("ImGetExtraLinkResultListModel decodeResponse_Success");
    }

    @Override
    protected void onError2(String errcode, String errmsg, Exception e) {
        if(callBack != null){
            callBack.onGetExtraLinkResultListError(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetExtraLinkResultListModel decodeResponse_Error");
    }

    @Override
    protected void onConnectError(String errcode, String errmsg, Exception e) {
        if (callBack != null) {
            // A connection error is reported to the callback as an authorization failure.
            callBack.onAuthorizeFailed(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetExtraLinkResultListModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onInvalidRequest(String errcode, String errmsg) {
        if (callBack != null) {
            // An invalid request goes to onSdkError with the code and message it received.
            callBack.onSdkError(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetExtraLinkResultListModel decodeResponse_SdkError");
    }

    public void setLinksList(ArrayList<ImLinksEntity> linksList) {

    }

    /**
     * Unlike the other list callbacks in this package, the success method has no payload
     * parameter.
     */
    public interface GetExtraLinkResultListCallBack{

        void onGetExtraLinkResultListSuccess(String method, String guid);
        void onGetExtraLinkResultListError(String errcode, String errmsg);
        void onAuthorizeFailed(String errcode, String errmsg);
        void onSdkError(String errcode, String errmsg);
    }
}
