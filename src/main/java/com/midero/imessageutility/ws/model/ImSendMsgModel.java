/*
 * Sends one chat message to the web service and reports to a SendMsgCallBack. sendMsg records the
 * message's SeqID, checks the login parameters, puts the request JSON into the inherited jsonBody
 * and calls sendRequest. On reply, onSuccess2 turns the returned chats into message entities and
 * deletes the stored message with the echoed UniqueId. Depending on getIsNeedDB, it then either
 * inserts the chats not yet stored and returns them as read back from the database, or returns the
 * converted list as is. The failure hooks report the SeqID kept from the last sendMsg call.
 */
package com.midero.imessageutility.ws.model;

import com.midero.imessageutility.database.ImDBManager;
import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.util.GsonUtil;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.define.ImDefine;
import com.midero.imessageutility.ws.define.ImErrorCode;
import com.midero.imessageutility.ws.define.ImWSConfig;
import com.midero.imessageutility.ws.model.api.ImWSApiBase;
import com.midero.imessageutility.ws.model.api.ImWSResult;
import com.midero.imessageutility.ws.model.entities.ImChatsEntity;
import com.midero.imessageutility.ws.model.entities.ImExtraLinksEntity;
import com.midero.imessageutility.ws.model.entities.ImMsgEntity;
import com.midero.imessageutility.ws.model.entities.ImSendMsgReq;
import com.midero.imessageutility.ws.model.entities.ImSendMsgResp;

import java.util.ArrayList;

public class ImSendMsgModel extends ImWSApiBase {

    private SendMsgCallBack callBack;
    /**
     * SeqID of the message passed to the latest sendMsg call. Only the error and
     * connection-failure callbacks use it; success reports the UniqueId from the reply instead.
     */
    private int seqId;

    public interface SendMsgCallBack {
        void onSendMsgSuccess(String code, String message, int seqId, ArrayList<ImMsgEntity> msgRespList, String custPhone);
        void onSendMsgError(String code, String message, int seqId);
        void onSendMsgAuthorizeFailed(String code, String message, int seqId);
        void onSdkError(String code, String message);
    }

    public ImSendMsgModel(SendMsgCallBack callback) {
        this.callBack = callback;
    }

    public void setCallBack(SendMsgCallBack callback) {
        this.callBack = callback;
    }

    /**
     * Tells whether the database already holds a message with this ChatID for the given phone, by
     * looking it up and testing the result for null.
     */
    private boolean checkChatIdExists(String custPhone, int ChatID) {
        ImMsgEntity imMessageEntry = null;
        imMessageEntry = ImDBManager.getApi(ImLibConfig.getContext()).getMessageByChatId(custPhone, ChatID);

        if(imMessageEntry == null) {
            ImLogUtil.logWS("checkChatIdIsExist false" );
            return false;
        }
        else {
            ImLogUtil.logWS("checkChatIdIsExist true" );
            return true;
        }
    }

    @Override
    protected void onSuccess2(ImWSResult response, String method) {

        String custPhone= "";
        ArrayList<ImChatsEntity> chatsList = new ArrayList<>();
        ArrayList<ImMsgEntity> msgRespList = new ArrayList<>();
        String myAccount = ImLibConfig.getInstance().getUserAccount();
        ImSendMsgResp objResp = GsonUtil.toObject(response.rawResponse, ImSendMsgResp.class);
        custPhone = objResp.CustPhone;
        // UniqueId and ChatID arrive as strings and must be decimal integers, or Integer.valueOf
        // throws NumberFormatException before any callback runs.
        int uniqueId = Integer.valueOf(objResp.UniqueId);
        int chatId = Integer.valueOf(objResp.ChatID);

        chatsList = objResp.alChatsList;
        for (ImChatsEntity item : chatsList) {
            ImMsgEntity msgItem = new ImMsgEntity();
            msgItem.SayPhone = item.SayPhone;
            msgItem.ToPhone = item.ToPhone;
            msgItem.ChatID = Integer.valueOf(item.ChatID);
            msgItem.MessageID = Integer.valueOf(item.MessageID);
            msgItem.Content = item.Content;
            msgItem.DataTime = item.DataTime;
            msgItem.ContentType = Integer.valueOf(item.ContentType);
            msgItem.FunBody = item.FunBody;
            msgItem.Funkey = item.Funkey;
            msgItem.ReceiverCount = item.ReadCount;
            msgItem.ExtraMsg = item.ExtraMsg;
            // A message counts as the user's own when its SayPhone equals the configured user
            // account. ReadCount from the reply is carried as ReceiverCount.
            msgItem.IsMySpeaker = myAccount.equals(msgItem.SayPhone);
            // Only the chat whose ChatID matches the reply's ChatID is marked as sent. For
            // example, with reply ChatID 42 and chats 41 and 42, only 42 gets
            // MSG_SEND_STATUS_SUCCESS, and 41 keeps its default status.
            if (chatId == msgItem.ChatID)
                msgItem.SendStatus = ImDefine.MSG_SEND_STATUS_SUCCESS;

            //add extra links
            ImExtraLinksEntity imExtraLinksEntity = item.ExtraLinks;
            if(imExtraLinksEntity != null) {
                // ExtraLinks is kept on the message as a JSON string rather than as an object.
                msgItem.ExtraLinks = GsonUtil.toJson(imExtraLinksEntity).toString();
            }

            msgRespList.add(msgItem);
        }


        // The stored entry under the echoed UniqueId is deleted whether or not the database option
        // is on, and before any new chat is inserted.
        ImLogUtil.logWS("ImSendMsgModel OldSendSeqId:" + uniqueId);
        //delete old message by uniqueID
        ImDBManager.getApi(ImLibConfig.getContext()).deleteMessageBySeqID(uniqueId);

        ArrayList<ImMsgEntity> niMsgRespData = new ArrayList<>();

        // With the database enabled, chats whose ChatID is already stored for custPhone are
        // skipped and left out of the callback list. Each inserted chat is re-read so that the
        // callback gets the stored row. Without the database, the converted list is returned
        // unchanged, and an empty reply list gives an empty success list.
        if(ImLibConfig.getInstance().getIsNeedDB()) {

            if (msgRespList.size() > 0) {
                for (int i = 0; i < msgRespList.size(); i++) {
                    if(!checkChatIdExists(custPhone, msgRespList.get(i).ChatID)) {
                        ImDBManager.getApi(ImLibConfig.getContext()).insertMessage(custPhone, msgRespList.get(i));
                        ImMsgEntity item;
                        item = ImDBManager.getApi(ImLibConfig.getContext()).getMessageByChatId(custPhone, msgRespList.get(i).ChatID);
                        niMsgRespData.add(item);
                    }
                }
            }
        }
        else
        {
            niMsgRespData = msgRespList;
        }

        if (this.callBack != null)
            this.callBack.onSendMsgSuccess("", "", uniqueId, niMsgRespData, custPhone);
        ImLogUtil.logWS("ImSendMsgModel decodeResponse_Success");
    }

    @Override
    protected void onInvalidRequest(String errStr, String value) {
        if(this.callBack != null)
            this.callBack.onSdkError(errStr, value);
        ImLogUtil.logWS("ImSendMsgModel decodeResponse_SdkError");
    }

    /**
     * Connection errors are reported as authorization failures, together with the remembered
     * seqId.
     */
    @Override
    protected void onConnectError(String errStr,String value, Exception e) {
        if(this.callBack != null)
            this.callBack.onSendMsgAuthorizeFailed(errStr, value, seqId);
        ImLogUtil.logWS("ImSendMsgModel decodeResponse_Authorize_Failed");
    }


    @Override
    protected void onError2(String errStr, String value, Exception e) {
        if(this.callBack != null)
            this.callBack.onSendMsgError(errStr, value, seqId);
        ImLogUtil.logWS("ImSendMsgModel decodeResponse_Error");
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_SEND_MSG;
    }

    public void sendMsg(ImMsgEntity msgReq, ImExtraLinksEntity imExtraLinksEnitty) {
        // seqId is stored before the login check, so it changes even when the request is never
        // sent.
        seqId = msgReq.SeqID;
        String errorMsg = ImErrorCode.checkLoginParameter();
        if ("".equals(errorMsg)) {
            ImSendMsgReq objReq = new ImSendMsgReq();
            objReq.Guid = ImLibConfig.getInstance().getGuid();
            objReq.AppId = ImLibConfig.getInstance().getAppId();
            objReq.SayPhone = ImLibConfig.getInstance().getUserAccount();
            objReq.ToPhone = msgReq.ToPhone;
            // Numeric fields are sent as decimal strings. The SeqID travels as UniqueId and comes
            // back in the reply, where it selects the stored entry to delete.
            objReq.UniqueId = Integer.toString(msgReq.SeqID);
            objReq.ChatID =Integer.toString(msgReq.ChatID);
            objReq.Content = msgReq.Content;
            objReq.ContentType = Integer.toString(msgReq.ContentType);
            objReq.FunBody = msgReq.FunBody;
            objReq.Funkey = msgReq.Funkey;
            objReq.ExtraMsg = msgReq.ExtraMsg;

            // ExtraLinks is set only when given, so a null argument leaves the request's default
            // in place.
            if(imExtraLinksEnitty != null) {
                objReq.ExtraLinks = imExtraLinksEnitty;
            }

            jsonBody = GsonUtil.toJson(objReq);

            sendRequest();
        } else {
            if (this.callBack != null) {
                this.callBack.onSdkError(ImErrorCode.ERROR_CODE_LACK_PARAM, errorMsg);
            }
        }
    }
}
