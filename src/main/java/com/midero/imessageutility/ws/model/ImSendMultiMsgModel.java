/*
 * Sends a batch of messages to the web service in a single request and reports, through a
 * SendMultiMsgCallBack, only whether the request succeeded. sendMultiMsg checks the login
 * parameters and puts the app id, account and guid from ImLibConfig once at the top level. It
 * converts each ImMsgEntity into an ImSendMsgReq entry, stores the JSON in the inherited jsonBody
 * and calls sendRequest. The overridden ImWSApiBase hooks map success, invalid request, connection
 * error and other errors to the four callback methods, and the success path reads nothing from the
 * reply.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImExtraLinksEntity;
import com.midero.imessageutility.ws.model.entities.ImMsgEntity;
import com.midero.imessageutility.ws.model.entities.ImSendMsgReq;
import com.midero.imessageutility.ws.model.entities.ImSendMultiMsgReq;

import java.util.ArrayList;

public class ImSendMultiMsgModel extends ImWSApiBase {

    private SendMultiMsgCallBack callBack;

    public interface SendMultiMsgCallBack {
        void onSendMultiMsgSuccess(String code, String message);
        void onSendMultiMsgError(String code, String message);
        void onSdkError(String code, String message);
        void onAuthorizeFailed(String code, String message);

    }

    public ImSendMultiMsgModel(SendMultiMsgCallBack callback) {
        this.callBack = callback;
    }

    public void setCallBack(SendMultiMsgCallBack callback) {
        this.callBack = callback;
    }


    @Override
    protected void onSuccess2(ImWSResult response, String method) {
        // Success carries no data: code and message are empty strings, and the response is not
        // decoded.
        if (this.callBack != null)
            this.callBack.onSendMultiMsgSuccess("", "");
        ImLogUtil.logWS("ImSendMultiMsgModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errStr, String value) {
        if(this.callBack != null)
            this.callBack.onSdkError(errStr, value);
        ImLogUtil.logWS("ImSendMultiMsgModel decodeResponse_SdkError");
    }

    /**
     * A connection error is surfaced as onAuthorizeFailed rather than onSendMultiMsgError.
     */
    @Override
    protected void onConnectError(String errStr,String value, Exception e) {
        if(this.callBack != null)
            this.callBack.onAuthorizeFailed(errStr, value);
        ImLogUtil.logWS("ImSendMultiMsgModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onError2(String errStr, String value, Exception e) {
        if(this.callBack != null)
            this.callBack.onSendMultiMsgError(errStr, value);
        ImLogUtil.logWS("ImSendMultiMsgModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_SEND_MULTI_MSG;
    }

    public void sendMultiMsg(ArrayList<ImMsgEntity> msgList, ImExtraLinksEntity imExtraLinksEntity) {
        String errorMsg = ImErrorCode.checkLoginParameter();
        if ("".equals(errorMsg)) {
            ImSendMultiMsgReq objReq = new ImSendMultiMsgReq();
            objReq.AppId = ImLibConfig.getInstance().getAppId();
            objReq.Account = ImLibConfig.getInstance().getUserAccount();
            objReq.Guid = ImLibConfig.getInstance().getGuid();

            // The list is built fresh on each call. An empty msgList still produces a request,
            // with an empty alSendMsgList, and that request is sent.
            objReq.alSendMsgList = new ArrayList<>();
            for (ImMsgEntity imMsgEntryItem : msgList) {
                ImSendMsgReq imSendMsgReqItem = new ImSendMsgReq();
                // Per-entry SayPhone, Guid and AppId are left unset here; the sender is given
                // once, by the top-level Account.
                imSendMsgReqItem.ToPhone = imMsgEntryItem.ToPhone;
                // As in the single-send request, the SeqID is sent as the entry's UniqueId, and
                // ChatID and ContentType are sent as decimal strings.
                imSendMsgReqItem.UniqueId = Integer.toString(imMsgEntryItem.SeqID);
                imSendMsgReqItem.ChatID =Integer.toString(imMsgEntryItem.ChatID);
                imSendMsgReqItem.Content = imMsgEntryItem.Content;
                imSendMsgReqItem.ContentType = Integer.toString(imMsgEntryItem.ContentType);
                imSendMsgReqItem.FunBody = imMsgEntryItem.FunBody;
                imSendMsgReqItem.Funkey = imMsgEntryItem.Funkey;
                imSendMsgReqItem.ExtraMsg = imMsgEntryItem.ExtraMsg;

                // When ExtraLinks is given, the same object is attached to every entry; when it is
                // null, each entry keeps its default.
                if(imExtraLinksEntity != null) {
                    imSendMsgReqItem.ExtraLinks = imExtraLinksEntity;
                }
                objReq.alSendMsgList.add(imSendMsgReqItem);
            }
            jsonBody = GsonUtil.toJson(objReq);

            //sendReq
            sendRequest();
        } else {
            // When the login check fails, nothing is sent and onSdkError reports
            // ERROR_CODE_LACK_PARAM with the check's message.
            if (this.callBack != null) {
                this.callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }


}
