/*
 * Logs a user in with a phone and password and records the resulting session.
 * requestValidByAdapter checks the unlogged parameters, packs the credentials, push token and
 * device details into an ImValidByAdapterReq, stores its JSON in jsonBody and calls sendRequest.
 * On success, onSuccess2 decodes the raw response, saves its phone and guid through
 * ImLibConfig.setImLoginData and passes the guid to the listener; the other hooks forward error
 * codes and log. The login-checked models, such as ImUpdateTokenModel, build their requests from
 * ImLibConfig's account and guid.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImDeviceInfo;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImValidByAdapterReq;
import com.midero.imessageutility.ws.model.entities.ImValidByAdapterResp;

public class ImValidByAdapterModel extends ImWSApiBase {
    /**
     * Optional listener; every hook checks it for null before calling it.
     */
    private ValidByAdapterCallBack callBack = null;

    public interface ValidByAdapterCallBack {
        void onValidByAdapterSuccess(String errorCode, String errorMessage, String guid);
        void onValidByAdapterError(String errorCode, String errorMessage);
        void onAuthorizeFailed(String errorCode, String errorMessage);
        void onSdkError(String errorCode, String errorMessage);
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_VALID_BY_ADAPTER;
    }

    public ImValidByAdapterModel(ValidByAdapterCallBack _callBack) {
        callBack = _callBack;
    }

    public void setCallBack(ValidByAdapterCallBack _callBack) {
        callBack = _callBack;
    }

    @Override
    protected void onSuccess2(ImWSResult result, String responseData) {
        // Phone and Guid are read from the decoded raw response. The session is stored before the
        // listener runs, so it is already in place when onValidByAdapterSuccess receives the guid.
        ImValidByAdapterResp imValidByAdapterResp = GsonUtil.toObject(result.rawResponse, ImValidByAdapterResp.class);

        ImLibConfig.getInstance().setImLoginData(
                imValidByAdapterResp.Phone,
                imValidByAdapterResp.Guid
        );

        if (callBack != null) {
            callBack.onValidByAdapterSuccess("", "", imValidByAdapterResp.Guid);
        }

        ImLogUtil.logWS("ImValidByAdapterModel decodeResponse_Success");
    }

    @Override
    protected void onError2(String errorCode, String responseData, Exception e) {
        if (callBack != null) {
            callBack.onValidByAdapterError(errorCode, responseData);
        }
        ImLogUtil.logWS("ImValidByAdapterModel decodeResponse_Error");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImValidByAdapterModel decodeResponse_SdkError");
    }


    /**
     * Only checkUnLoginParameter gates the request. The phone, password and firebaseToken are
     * copied into the body as given, with firebaseToken carried in the Token field.
     */
    public void requestValidByAdapter(String phone, String password, String firebaseToken ) {
        String errorMsg;
        errorMsg = ImErrorCode.checkUnLoginParameter();

        if ("".equals(errorMsg)) {
            ImValidByAdapterReq imValidByAdapterReq = new ImValidByAdapterReq();
            imValidByAdapterReq.AppId = ImLibConfig.getInstance().getAppId();
            imValidByAdapterReq.Password = password;
            imValidByAdapterReq.Phone = phone;
            imValidByAdapterReq.AppVersion = ImDeviceInfo.appVersion();
            imValidByAdapterReq.Token = firebaseToken;
            imValidByAdapterReq.MachineNo = ImDeviceInfo.uniqueGlobalDeviceIdentifier();
            imValidByAdapterReq.DeviceVersion = ImDeviceInfo.systemVersion();
            imValidByAdapterReq.Model = ImDeviceInfo.deviceModel();
            imValidByAdapterReq.CodeName = ImDeviceInfo.deviceCodeName();
            imValidByAdapterReq.TradeMark = ImDeviceInfo.deviceTradeMark();

            jsonBody = GsonUtil.toJson(imValidByAdapterReq);

            sendRequest();
        } else if (callBack != null) {
            // A failed check reports ERROR_CODE_LACK_PARAM with the checker's message and sends
            // nothing.
            callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
        }
    }

    @Override
    protected void onConnectError(String errorCode, String responseData, Exception e) {
        if (callBack != null) {
            callBack.onAuthorizeFailed(errorCode, responseData);
        }
        ImLogUtil.logWS("ImValidByAdapterModel decodeResponse_Authorize_Failed");
    }
}
