/*
 * Gives callers one process-wide entry point to the message database, forwarding every query,
 * insert, update and delete to a shared ImDBHelper. getApi must be called first; it builds the
 * manager and the helper once and keeps both in static fields, so every caller shares one helper.
 * Each forwarding method first asks the helper whether its database is ready. When it is not, the
 * method does nothing and returns null, -1 or nothing, so callers must handle those fallbacks.
 */
package com.midero.imessageutility.database;

import android.content.Context;

import com.midero.imessageutility.ws.model.entities.ImMsgEntity;
import com.midero.imessageutility.ws.model.entities.ImNewMsgBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;

public class ImDBManager {
    /**
     * Static so it outlives individual calls; getApi replaces it whenever either this or the
     * helper is still null.
     */
    private static ImDBManager m_dbManager = null;
    private static ImDBHelper m_dbHelper = null;

    /**
     * The context is only used while the helper is still null; later calls ignore it and return
     * the stored manager.
     */
    public static ImDBManager getApi(Context context) {
        if (m_dbManager == null || m_dbHelper == null) {
            m_dbManager = new ImDBManager();
            // If only the manager was null, this keeps the existing helper and pairs it with the
            // new manager.
            initialDataBase(context);
        }
        return m_dbManager;
    }

    private static void initialDataBase(Context context) {
        if(m_dbHelper == null){
            m_dbHelper = new ImDBHelper(context);
        }
    }

    /**
     * Null comes back both when the database is not ready and when the helper itself returns null,
     * so null alone does not say which happened.
     */
    public ImUsersInfoEntity checkUserProfileVersion(String proFileAccount, int version){
        if(m_dbHelper.isDBReady()){
            return m_dbHelper.checkUserProfileVersion(proFileAccount, version);
        }
        return null;
    }

    /**
     * Like every void method here, this silently does nothing when the database is not ready, so
     * no error reaches the caller.
     */
    public void deleteAllTable(){
        if(m_dbHelper.isDBReady()){
            m_dbHelper.deleteAllTable();
        }
    }

    public void deleteMessageBySeqID(int messageSeqID){
        if(m_dbHelper.isDBReady()){
            // Targets the Message table and its SequenceID column, passing the id as text; for
            // example 42 is passed as "42".
            m_dbHelper.deleteData("Message","SequenceID",String.valueOf(messageSeqID));
        }
    }

    public ArrayList<ImMsgEntity> getAllMessageList(String strWhere){
        if(m_dbHelper.isDBReady()){
            return m_dbHelper.getAllMessageList(strWhere);
        }
        return null;
    }

    public ArrayList<ImNewMsgBuddyEntity> getLastMessageList(int isToMessage){
        if(m_dbHelper.isDBReady()){
            // Zero sends the call to getAllLastMessageList; any other value, negative included,
            // goes unchanged to getLastMessageList.
            if(isToMessage == 0) {
                return m_dbHelper.getAllLastMessageList();
            }else {
                return m_dbHelper.getLastMessageList(isToMessage);
            }
        }
        return null;
    }

    public ImMsgEntity getMessageByChatId(String chatID,int userID){
        if(m_dbHelper.isDBReady()){
            return m_dbHelper.getMessageByChatId(chatID,userID);
        }
        return null;
    }

    public String getMessageByMaxChatId(String chatID){
        if(m_dbHelper.isDBReady()){
            return m_dbHelper.getMessageByMaxChatId(chatID);
        }
        return null;
    }

    public ImMsgEntity getMessageBySeqId(String strWhere, int messageSeqID){
        if(m_dbHelper.isDBReady()){
            return m_dbHelper.getMessageBySeqId(strWhere,messageSeqID);
        }
        return null;
    }

    public ArrayList<ImMsgEntity> getMessageList(String strWhere,int messageSeqID){
        if(m_dbHelper.isDBReady()){
            return m_dbHelper.getMessageList(strWhere,messageSeqID);
        }
        return null;
    }

    public ArrayList<ImMsgEntity> getMessageListByContentType(String buddyID, int contentType) {
        if(m_dbHelper.isDBReady()){
            return m_dbHelper.getMessageListByContentType(buddyID, contentType);
        }
        return null;
    }

    public ArrayList<ImMsgEntity> getNewMessageList(String selection, int startID
            , int userID, int pageSize){
        if(m_dbHelper.isDBReady()){
            return m_dbHelper.getNewMessageList(selection,startID,userID,pageSize);
        }
        return null;
    }

    public ArrayList<ImMsgEntity> getOldMessageList(String selection, int startID
            , int userID){
        if(m_dbHelper.isDBReady()){
            return m_dbHelper.getOldMessageList(selection,startID,userID);
        }
        return null;
    }

    public ImUsersInfoEntity getUserInfoByAccount(String account){
        if(m_dbHelper.isDBReady()){
            return m_dbHelper.getUserInfoByAccount(account);
        }
        return null;
    }

    public ArrayList<ImUsersInfoEntity> getUserInfoList(){
        if(m_dbHelper.isDBReady()){
            return m_dbHelper.getUserInfoList();
        }
        return null;
    }

    public long insertMessage(String userID, ImMsgEntity item){
        if(m_dbHelper.isDBReady()){
            // When the database is not ready the helper is never called and -1 comes back instead.
            return m_dbHelper.insertMessage(userID,item);
        }
        return -1;
    }

    public long insertMessageList(String userID,ArrayList<ImMsgEntity> msgList){
        if(m_dbHelper.isDBReady()){
            // The same -1 fallback as insertMessage applies when the database is not ready.
            return m_dbHelper.insertMessageList(userID, msgList);
        }
        return -1;
    }

    /**
     * When the database is not ready the list is not written, and the caller is not told.
     */
    public void insertNewMsgBuddyList(ArrayList<ImNewMsgBuddyEntity> newMsgBuddyList){
        if(m_dbHelper.isDBReady()){
            m_dbHelper.insertNewMsgBuddyList(newMsgBuddyList);
        }
    }

    public void updateBlockType(String buddyID, int iBlockType){
        if(m_dbHelper.isDBReady()){
            m_dbHelper.updateBlockType(buddyID,iBlockType);
        }
    }

    public void updateMessageList(String userID,ArrayList<ImMsgEntity> msgList){
        if(m_dbHelper.isDBReady()){
            m_dbHelper.updateMessageList(userID,msgList);
        }
    }

    /**
     * Takes no arguments, so the helper alone decides which messages are changed.
     */
    public void updateSendStatusFailed(){
        if(m_dbHelper.isDBReady()){
            m_dbHelper.updateSendStatusFailed();
        }
    }

    public void updateUserInfo(ArrayList<ImUsersInfoEntity> userInfoList){
        if(m_dbHelper.isDBReady()){
            m_dbHelper.updateUserInfo(userInfoList);
        }
    }
}
