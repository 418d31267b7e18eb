/*
 * Fetches a user's profile, maps it into an ImUsersInfoEntity, optionally stores it in the local
 * database and reports it through GetProfileCallBack. requestProfile runs the unlogged-in
 * parameter check, builds an ImGetProfileReq with the caller's app id, account (sent as Phone) and
 * guid plus the target ProfileAccount, and sends its JSON via jsonBody and sendRequest. On success
 * the response is copied field by field into the entity, written through ImDBManager when
 * ImLibConfig asks for a database, and only then passed to the listener. Error hooks forward code
 * and message to onSdkError, onAuthorizeFailed or onGetProfileError and log.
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
import com.midero.imessageutility.ws.model.entities.ImGetProfileReq;
import com.midero.imessageutility.ws.model.entities.ImUserProfileResp;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;

public class ImGetProfileModel extends ImWSApiBase {

    /**
     * Receives every outcome; a null listener means results are only logged, and on success the
     * database write still happens.
     */
    private GetProfileCallBack callBack;

    public ImGetProfileModel(GetProfileCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Replaces the listener for later outcomes.
     */
    public void setCallBack(GetProfileCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onSuccess2(ImWSResult parsedData, String rawResponse) {

        // 解析 ImUserProfile
        ImUserProfileResp profile = GsonUtil.toObject(parsedData.rawResponse,
                ImUserProfileResp.class);
        // 更新到数据库
        ImUsersInfoEntity user = new ImUsersInfoEntity();
        // The entity's Account is taken from the response's Phone field, not from ProfileAccount,
        // which is copied separately below.
        user.Account = profile.Phone;
        user.ProfileVer = profile.ProfileVer;
        user.Nickname = profile.Nickname;
        user.IconUrlEx = profile.IconUrlEx;
        // The image arrives in the response field Img and is stored as ImgBase64.
        user.ImgBase64 = profile.Img;
        user.ImgVersion = profile.ImgVersion;
        user.Emotion = profile.Emotion;
        user.CellPhone = profile.CellPhone;
        user.ProfileAccount = profile.ProfileAccount;

        // The database is touched only when getIsNeedDB is true; updateUserInfo takes a list, so
        // the single entity is wrapped in a one-element list.
        if(ImLibConfig.getInstance().getIsNeedDB()) {
            ArrayList<ImUsersInfoEntity> usersInfoList = new ArrayList<>();
            usersInfoList.add(user);
            ImDBManager.getApi(ImLibConfig.getContext()).updateUserInfo(usersInfoList);
        }

        // The listener gets the mapped entity rather than the raw response, after any database
        // update has been made.
        if (callBack != null) {
            callBack.onGetProfileSuccess("", "", user);
        }
        ImLogUtil.logWS("ImGetProfileModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errorCode, String errorMessage) {
        if (callBack != null) {
            callBack.onSdkError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetProfileModel decodeResponse_SdkError");
    }

    @Override
    protected void onConnectError(String errorCode, String errorMessage, Exception e) {

        // Connection failures are reported as onAuthorizeFailed; the exception is not forwarded.
        if (callBack != null) {
            callBack.onAuthorizeFailed(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetProfileModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errorCode, String errorMessage, Exception e) {

        if (callBack != null) {
            callBack.onGetProfileError(errorCode, errorMessage);
        }
        ImLogUtil.logWS("ImGetProfileModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_PROFILE;
    }

    public void requestProfile(String account) {
        // 检查参数并组装 json
        String errMsg = ImErrorCode.checkUnLoginParameter();
        if ("".equals(errMsg)) {
            ImGetProfileReq req = new ImGetProfileReq();
            req.AppId = ImLibConfig.getInstance().getAppId();
            // The requesting user's account is sent in the Phone field of this request type.
            req.Phone = ImLibConfig.getInstance().getUserAccount();
            req.Guid = ImLibConfig.getInstance().getGuid();
            req.ProfileAccount = account;
            String strReq = GsonUtil.toJson(req);
            // The serialized request goes into the inherited jsonBody before sendRequest is
            // called.
            jsonBody = strReq;
            this.sendRequest();
        } else {
            if (callBack != null) {
                callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errMsg);
            }
        }
    }

    public interface GetProfileCallBack {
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
         * 取得个人资料成功
         *
         * @param errCode  - error code
         * @param errMsg   - error description
         * @param user - 用户资料
         */
        void onGetProfileSuccess(String errCode, String errMsg, ImUsersInfoEntity user);

        /**
         * Called from onError2 with code and message only.
         */
        void onGetProfileError(String errCode, String errMsg);
    }
}
