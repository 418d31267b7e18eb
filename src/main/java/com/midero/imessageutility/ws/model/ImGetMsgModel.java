/*
 * Fetches a batch of chat messages with one partner, starting at a chat id and moving in a given
 * direction, and turns each returned chat into a message entity. When the library config asks for
 * the database, only messages not already stored under the response's CustPhone are inserted and
 * returned, each one re-read after its insert. Otherwise every converted message is returned.
 * requestMessages keeps dir in a field that onSuccess2 hands back to the callback. If two requests
 * are made on one instance before the first reply, both replies report the later dir.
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
import com.midero.imessageutility.ws.model.entities.ImGetMsgReq;
import com.midero.imessageutility.ws.model.entities.ImGetMsgResp;
import com.midero.imessageutility.ws.model.entities.ImMsgEntity;

import java.util.ArrayList;

/**
 * 主要功能：讀取訊息
 */
public class ImGetMsgModel extends ImWSApiBase {

    private GetMsgCallBack callBack;
    /**
     * Written by requestMessages and read by onSuccess2. It holds one value per instance, not one
     * per request.
     */
    private int dir;

    public ImGetMsgModel(GetMsgCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public String getMethodName() {
        return ImWSConfig.IM_GET_MSG;
    }

    /**
     * 判斷資料庫中是否已有相同訊息
     * @param custPhone 訊息主人
     * @param chatId 訊息編號
     * @return false: 沒有這一筆訊息 , true: 已經有了
     */
    private boolean hasMessage(String custPhone, int chatId){
        //檢查id重複
        ImMsgEntity entity = ImDBManager.getApi(
                ImLibConfig.getContext()).getMessageByChatId(custPhone, chatId);

        // true when a stored message with this chat id already exists under custPhone.
        return entity != null;
    }

    public void setCallBack(GetMsgCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 主要功能：讀取訊息
     * @param partnerID 對話夥伴帳號
     * @param chatID 訊息編號
     * @param dir 方向
     * @param count 讀取之數量
     */
    public void requestMessages(String partnerID, int chatID, int dir, int count){
        this.dir = dir;

        // An empty string means the check passed. A failed check skips the request, but dir has
        // already been updated above.
        String errorMsg = ImErrorCode.checkLoginParameter();
        if ("".equals(errorMsg)) {
            ImGetMsgReq parameter = new ImGetMsgReq();
            parameter.Guid = ImLibConfig.getInstance().getGuid();
            parameter.AppId = ImLibConfig.getInstance().getAppId();
            parameter.ToPhone = ImLibConfig.getInstance().getUserAccount();
            parameter.SayPhone = partnerID;
            // Sent as decimal text, so chat id 42 becomes "42".
            parameter.ChatID = Integer.toString(chatID);
            parameter.Dir = this.dir;
            parameter.MaxCount = count;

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
        ArrayList<ImMsgEntity> alMsgList = new ArrayList<>();
        String userPhone = ImLibConfig.getInstance().getUserAccount();

        // CustPhone from the response, not partnerID from the request, is the key for every
        // database read and write below.
        ImGetMsgResp resp = GsonUtil.toObject(result.rawResponse, ImGetMsgResp.class);
        String custPhone = resp.CustPhone;
        for (ImChatsEntity chatEntity : resp.alChatsList) {
            ImMsgEntity msgEntity = new ImMsgEntity();

            msgEntity.SayPhone = chatEntity.SayPhone;
            msgEntity.ToPhone = chatEntity.ToPhone;
            // Integer.valueOf parses these text fields. A non-numeric ChatID, MessageID or
            // ContentType throws NumberFormatException, and the whole batch stops.
            msgEntity.ChatID = Integer.valueOf(chatEntity.ChatID);
            msgEntity.MessageID = Integer.valueOf(chatEntity.MessageID);
            msgEntity.Content = chatEntity.Content;
            msgEntity.DataTime = chatEntity.DataTime;
            msgEntity.ContentType = Integer.valueOf(chatEntity.ContentType);
            msgEntity.FunBody = chatEntity.FunBody;
            msgEntity.Funkey = chatEntity.Funkey;
            msgEntity.ReceiverCount = chatEntity.ReadCount;
            msgEntity.ExtraMsg = chatEntity.ExtraMsg;
            // true only when the sender equals the logged-in account, e.g. account "A" with
            // SayPhone "A". Any other sender, including a null one, gives false.
            msgEntity.IsMySpeaker = userPhone.equals(msgEntity.SayPhone);
            // Messages read back from the server are treated as already delivered.
            msgEntity.SendStatus = ImDefine.MSG_SEND_STATUS_SUCCESS; //加上SendStatus

            // ExtraLinks 轉為 JSON 字串
            ImExtraLinksEntity extraLinksList = chatEntity.ExtraLinks;
            // When a chat has no ExtraLinks, the entity's field keeps the default it has in
            // ImMsgEntity.
            if (extraLinksList != null) {
                msgEntity.ExtraLinks = GsonUtil.toJson(extraLinksList).toString();
            }

            alMsgList.add(msgEntity);
        }

        ArrayList<ImMsgEntity> retArray = new ArrayList<>();
        // Example: the server returns chats 10, 11 and 12, and chat 11 is already stored. With the
        // database on, 10 and 12 are inserted and the callback gets those two in that order. With
        // it off, all three are returned.
        if (ImLibConfig.getInstance().getIsNeedDB()) {
            //將資料轉存入資料庫
            if (alMsgList.size() > 0) {
                for (int i = 0;i<alMsgList.size();i++) {
                    //檢查是否收過此則訊息 : true 為有重複的訊息
                    if (!hasMessage(custPhone,alMsgList.get(i).ChatID)) {
                        ImDBManager.getApi(ImLibConfig.getContext())
                                .insertMessage(custPhone, alMsgList.get(i));

                        // Re-reading after the insert makes the returned entity the stored row
                        // rather than the object built above.
                        retArray.add(ImDBManager.getApi(ImLibConfig.getContext())
                                .getMessageByChatId(custPhone, alMsgList.get(i).ChatID));
                    }
                }
            }

            // If every message is a duplicate, or the reply is empty, this leaves an empty list
            // rather than null.
            alMsgList = retArray;
        }

        if(callBack != null){
            // The dir sent back is the one saved by the latest requestMessages call. The errcode
            // and errmsg arguments are empty strings.
            callBack.onGetMsgSuccess("", "", alMsgList, this.dir);
        }
        ImLogUtil.logWS("ImGetMsgModel decodeResponse_Success");
    }

    @Override
    protected void onError2(String errcode, String errmsg, Exception e) {
        if(callBack != null){
            callBack.onGetMsgError(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetMsgModel decodeResponse_Error");
    }

    @Override
    protected void onConnectError(String errcode, String errmsg, Exception e) {
        if (callBack != null) {
            // Connection errors are reported to the callback as authorization failures.
            callBack.onAuthorizeFailed(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetMsgModel decodeResponse_Authorize_Failed");
    }

    @Override
    protected void onInvalidRequest(String errcode, String errmsg) {
        if (callBack != null) {
            callBack.onSdkError(errcode, errmsg);
        }
        ImLogUtil.logWS("ImGetMsgModel decodeResponse_SdkError");
    }


    public interface GetMsgCallBack {
        void onGetMsgSuccess(String errcode, String errmsg, ArrayList<ImMsgEntity> alMsgList, int dir);
        void onGetMsgError(String errcode, String errmsg);
        void onAuthorizeFailed(String errcode, String errmsg);
        void onSdkError(String errcode, String errmsg);
    }
}
