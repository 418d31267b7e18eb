/*
 * Sends a set-profile request for the logged-in account and turns each outcome into a listener
 * call. requestSetProfile checks the login parameters, serializes an ImSetProfileReq into the
 * inherited jsonBody and calls sendRequest; the ImWSApiBase hooks below then report the result. On
 * success the server's copy of the profile is turned into an ImUsersInfoEntity, written to the
 * local database when ImLibConfig enables it, and handed to the listener. The callBack field is
 * shared by every hook and may be null, in which case no listener is told anything.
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
import com.midero.imessageutility.ws.model.entities.ImSetProfileReq;
import com.midero.imessageutility.ws.model.entities.ImUserProfileResp;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;

public class ImSetProfileModel extends ImWSApiBase {
    /**
     * Listener for every outcome; it can be swapped through setCallBack, and each hook checks it
     * for null before use.
     */
    private SetProfileCallBack callBack = null;

    /**
     * Each hook below calls exactly one of these methods, and on success the code and message
     * strings are empty.
     */
    public interface SetProfileCallBack {
        void onSetProfileSuccess(String errorCode, String errorMessage, ImUsersInfoEntity imUsersInfoEntity);
        void onSetProfileError(String errorCode, String errorMessage);
        void onAuthorizeFailed(String errorCode, String errorMessage);
        void onSdkError(String errorCode, String errorMessage);
    }

    public ImSetProfileModel(SetProfileCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(SetProfileCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_SET_PROFILE;
    }

    @Override
    protected void onSuccess2(ImWSResult result, String responseData) {
        // The profile is decoded from the raw response rather than from responseData. The server's
        // Phone becomes the entity's Account and its Img becomes ImgBase64, while ProfileVer,
        // IconUrlEx and ImgVersion exist only on the server's side and are taken from it here.
        ImUserProfileResp imSetProfileResp = GsonUtil.toObject(result.rawResponse, ImUserProfileResp.class);
        //Update DB
        ImUsersInfoEntity imSetProfile = new ImUsersInfoEntity();
        imSetProfile.Account = imSetProfileResp.Phone;
        imSetProfile.ProfileVer = imSetProfileResp.ProfileVer;
        imSetProfile.Nickname = imSetProfileResp.Nickname;
        imSetProfile.IconUrlEx = imSetProfileResp.IconUrlEx;
        imSetProfile.ImgBase64 = imSetProfileResp.Img;
        imSetProfile.ImgVersion = imSetProfileResp.ImgVersion;
        imSetProfile.Emotion = imSetProfileResp.Emotion;
        imSetProfile.CellPhone = imSetProfileResp.CellPhone;

        // The database is updated before the listener is called, so a listener that reads the
        // database sees the new profile. updateUserInfo takes a list, which is why the single
        // entity is wrapped in one.
        if (ImLibConfig.getInstance().getIsNeedDB()) {
            ArrayList<ImUsersInfoEntity> imUsersInfoEntities = new ArrayList<ImUsersInfoEntity>();
            imUsersInfoEntities.add(imSetProfile);
            ImDBManager.getApi(ImLibConfig.getContext()).updateUserInfo(imUsersInfoEntities);
        }

        if (callBack != null) {
            callBack.onSetProfileSuccess("", "", imSetProfile);
        }
        ImLogUtil.logWS("ImGetProfileModel decodeResponse_Success");

    }

    @Override
    protected void onError2(String errorCode, String responseData, Exception e) {
        if (callBack != null) {
            callBack.onSetProfileError(errorCode, responseData);
        }
        ImLogUtil.logWS("ImGetProfileModel decodeResponse_Error");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {

        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetProfileModel decodeResponse_SdkError");
    }


    @Override
    protected void onConnectError(String errorCode, String responseData, Exception e) {
        if (callBack != null) {
            callBack.onAuthorizeFailed(errorCode, responseData);
        }
        ImLogUtil.logWS("ImGetProfileModel decodeResponse_Authorize_Failed");
    }

    /**
     * Pairs the caller's identity from ImLibConfig (AppId, the user account sent as Phone, and
     * Guid) with the target ProfileAccount and the editable fields from entity. StateEx is sent
     * but is not read back on success.
     */
    public void requestSetProfile(ImUsersInfoEntity entity)  {
        String errorMsg;
        errorMsg = ImErrorCode.checkLoginParameter();

        // checkLoginParameter signals success with an empty string. Any other value, null
        // included, skips the request and goes to onSdkError with ERROR_CODE_LACK_PARAM and that
        // text.
        if ("".equals(errorMsg)) {
            ImSetProfileReq imSetProfileReq = new ImSetProfileReq();
            imSetProfileReq.AppId = ImLibConfig.getInstance().getAppId();
            imSetProfileReq.Phone = ImLibConfig.getInstance().getUserAccount();
            imSetProfileReq.Guid = ImLibConfig.getInstance().getGuid();
            imSetProfileReq.ProfileAccount = entity.Account;
            imSetProfileReq.Nickname = entity.Nickname;
            imSetProfileReq.Img = entity.ImgBase64;
            imSetProfileReq.StateEx = entity.StateEx;
            imSetProfileReq.Emotion = entity.Emotion;

            jsonBody = GsonUtil.toJson(imSetProfileReq);

            sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }

}
