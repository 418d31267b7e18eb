/*
 * Exposes the messaging library as static calls. The setup calls write into the ImLibConfig
 * singleton. Every request call builds a fresh presenter around the caller's listener and calls
 * one method on it, passing the arguments through unchanged. No presenter is kept between calls,
 * so each call starts its own operation. The request models read app id, account and guid back
 * from the same ImLibConfig instance when they build request bodies, so the setup calls affect
 * later requests.
 */
package com.midero.imessageutility.ws.manager;

import android.content.Context;

import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.presenter.AddBuddyPresenter;
import com.midero.imessageutility.presenter.DeleteMsgPresenter;
import com.midero.imessageutility.presenter.DeviceGetMsgContentPresenter;
import com.midero.imessageutility.presenter.DeviceGetMsgListPresenter;
import com.midero.imessageutility.presenter.ExtraLinkResponseMultiPresenter;
import com.midero.imessageutility.presenter.GetBlockListPresenter;
import com.midero.imessageutility.presenter.GetBroadcastContentPresenter;
import com.midero.imessageutility.presenter.GetBroadcastListPresenter;
import com.midero.imessageutility.presenter.GetBuddyPresenter;
import com.midero.imessageutility.presenter.GetEnterpriceAccountListPresenter;
import com.midero.imessageutility.presenter.GetNightSilentPresenter;
import com.midero.imessageutility.presenter.GetNotifyTypePresenter;
import com.midero.imessageutility.presenter.GetProfilePresenter;
import com.midero.imessageutility.presenter.SearchOfficialAccountPresenter;
import com.midero.imessageutility.presenter.SetBlockPresenter;
import com.midero.imessageutility.presenter.SetNightSilentPresenter;
import com.midero.imessageutility.presenter.SetNotifyTypePresenter;
import com.midero.imessageutility.presenter.UpdateTokenPresenter;
import com.midero.imessageutility.presenter.UpdateTokenYPresenter;
import com.midero.imessageutility.presenter.ValidByAdapterPresenter;
import com.midero.imessageutility.ws.define.ImDeviceInfo;
import com.midero.imessageutility.ws.model.entities.ImBlockEntity;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImSendResponseEntity;
import com.midero.imessageutility.ws.presenter.listener.AddBuddyListener;
import com.midero.imessageutility.ws.presenter.listener.DeleteMsgListener;
import com.midero.imessageutility.ws.presenter.listener.DeviceGetMsgContentListener;
import com.midero.imessageutility.ws.presenter.listener.DeviceGetMsgListListener;
import com.midero.imessageutility.ws.presenter.listener.ExtraLinkResponseMultiListener;
import com.midero.imessageutility.ws.presenter.listener.GetBlockListListener;
import com.midero.imessageutility.ws.presenter.listener.GetBroadcastContentListener;
import com.midero.imessageutility.ws.presenter.listener.GetBroadcastListListener;
import com.midero.imessageutility.ws.presenter.listener.GetBuddyListener;
import com.midero.imessageutility.ws.presenter.listener.GetEnterpriceAccountListListener;
import com.midero.imessageutility.ws.presenter.listener.GetNightSilentListener;
import com.midero.imessageutility.ws.presenter.listener.GetNotifyTypeListener;
import com.midero.imessageutility.ws.presenter.listener.GetProfileListener;
import com.midero.imessageutility.ws.presenter.listener.SearchOfficialAccountListener;
import com.midero.imessageutility.ws.presenter.listener.SetBlockListener;
import com.midero.imessageutility.ws.presenter.listener.SetNightSilentListener;
import com.midero.imessageutility.ws.presenter.listener.SetNotifyTypeListener;
import com.midero.imessageutility.ws.presenter.listener.UpdateTokenListener;
import com.midero.imessageutility.ws.presenter.listener.UpdateTokenYListener;
import com.midero.imessageutility.ws.presenter.listener.ValidByAdapterListener;

import java.util.ArrayList;

public class STRINGUtilityManager {
    /**
     * Passes every argument straight to initImLib on the shared ImLibConfig instance; nothing is
     * validated here, so null or empty ids reach the config as given.
     */
    public static void initial(Context context, String appId, String appKey, String appSecond, boolean is_debug, String serverAddress) {
        ImLibConfig.getInstance().initImLib(context, appId, appKey, appSecond, is_debug, serverAddress);
    }

    // The last flag is accepted but not used.
    public static void initial(Context context, String appId, String appKey, String appSecond, boolean is_debug,
                               String serverAddress, boolean useHttps) {
        // Makes the same initImLib call as the six-argument overload, so both overloads produce
        // the same configuration.
        ImLibConfig.getInstance().initImLib(context, appId, appKey, appSecond, is_debug, serverAddress);
    }

    public static String getDeviceId(Context context) {
        // Stores the context on ImLibConfig before asking ImDeviceInfo for the id, so the lookup
        // runs after the context is in place.
        ImLibConfig.setContext(context);
        return ImDeviceInfo.defaultDeviceId();
    }

    public static void SearchOfficialAccount(String keyword, SearchOfficialAccountListener listener) {
        // A new presenter per call means two searches never share presenter state; the keyword is
        // forwarded unchanged.
        new SearchOfficialAccountPresenter(listener).search(keyword);
    }

    public static void setLoginData(String account, String guid) {
        // Hands account and guid to setImLoginData on the shared config; the login-scoped models
        // read getUserAccount and getGuid from that same instance when they build a request.
        ImLibConfig.getInstance().setImLoginData(account, guid);
    }

    public static void AddBuddy(ArrayList<ImBuddyEntity> buddies, AddBuddyListener listener) {
        // The buddy list and listener go to a fresh AddBuddyPresenter; this method passes the list
        // itself and makes no copy.
        new AddBuddyPresenter(listener).addBuddies(buddies);
    }

    public static void ExtraLinkResponseMulti(String activeMessageID, String chatId, ArrayList<ImSendResponseEntity> responseList, ExtraLinkResponseMultiListener listener) {
        // activeMessageID, chatId and responseList are forwarded in that order to
        // extraLinkResponseMulti.
        new ExtraLinkResponseMultiPresenter(listener).extraLinkResponseMulti(activeMessageID, chatId, responseList);
    }

    public static void GetBlockList(int blockType, GetBlockListListener listener) {
        // blockType is forwarded as an int with no range check here.
        new GetBlockListPresenter(listener).getBlockList(blockType);
    }

    public static void GetBuddy(GetBuddyListener listener) {
        new GetBuddyPresenter(listener).load();
    }

    public static void GetProfile(String phone, GetProfileListener listener) {
        // phone is passed unchanged to loadProfile; no null or format check happens at this level.
        new GetProfilePresenter(listener).loadProfile(phone);
    }

    /**
     * The flag is handed to load, so the list request is started by that call.
     */
    public static void getEnterpriceAccountList(boolean haveImg, GetEnterpriceAccountListListener listener) {
        new GetEnterpriceAccountListPresenter(listener).load(haveImg);
    }

    public static void deviceGetMsgList(String accountOrGuestId, String messageId, int direction, int maxCount,
                                        String beginTime, String endTime, DeviceGetMsgListListener listener) {
        // Arguments keep their order: accountOrGuestId, messageId, direction, maxCount, beginTime,
        // endTime; maxCount and the time strings are not checked here.
        new DeviceGetMsgListPresenter(listener).getMsgList(accountOrGuestId, messageId, direction, maxCount,
                beginTime, endTime);
    }

    public static void deviceGetMsgContent(String msgId, DeviceGetMsgContentListener listener) {
        new DeviceGetMsgContentPresenter(listener).getMsgContent(msgId);
    }

    public static void DeleteMsg(ArrayList<String> deleteIDList, ArrayList<String> accountList,
                                 DeleteMsgListener listener) {
        // Delegates to the four-argument overload with includebroadcast set to false, so both
        // overloads share one code path.
        DeleteMsg(deleteIDList, accountList, false, listener);
    }

    public static void DeleteMsg(ArrayList<String> deleteIDList, ArrayList<String> accountList,
                                 boolean includebroadcast, DeleteMsgListener listener) {
        // Either list may be null; it is forwarded as is to deleteMsgs together with the flag.
        new DeleteMsgPresenter(listener).deleteMsgs(deleteIDList, accountList, includebroadcast);
    }

    public static void validByAdapter(String phone, String password, String firebaseToken, ValidByAdapterListener listener) {
        // Starts validation with phone, password and the push token; this class stores none of
        // them.
        new ValidByAdapterPresenter(listener).startValidation(phone, password, firebaseToken);
    }

    public static void updateToken(String token, UpdateTokenListener listener) {
        // updateToken and updateTokenY each use their own presenter and listener type, although
        // both take a single token string.
        new UpdateTokenPresenter(listener).updateToken(token);
    }

    public static void updateTokenY(String token, UpdateTokenYListener listener) {
        new UpdateTokenYPresenter(listener).updateTokenY(token);
    }

    public static void getBroadcastContent(String broadcastId, GetBroadcastContentListener listener) {
        new GetBroadcastContentPresenter(listener).getBroadcastContent(broadcastId);
    }

    public static void getBroadcastList(String accountOrGuestId, String messageId, int direction, int maxCount,
                                        String beginTime, String endTime, GetBroadcastListListener listener) {
        // Takes the same argument order as deviceGetMsgList but hands it to
        // GetBroadcastListPresenter.
        new GetBroadcastListPresenter(listener).getBroadcastList(accountOrGuestId, messageId, direction, maxCount,
                beginTime, endTime);
    }

    public static void GetNotifyType(GetNotifyTypeListener listener) {
        new GetNotifyTypePresenter(listener).load();
    }

    public static void SetNotifyType(int notifyType, SetNotifyTypeListener listener) {
        // notifyType is an int passed through with no range check here.
        new SetNotifyTypePresenter(listener).setNotifyType(notifyType);
    }

    public static void GetNightSilent(GetNightSilentListener listener) {
        new GetNightSilentPresenter(listener).load();
    }

    public static void SetNightSilent(int enable, String beginTime, String endTime, SetNightSilentListener listener) {
        // enable is an int, not a boolean; it and the two time strings are forwarded unchanged.
        new SetNightSilentPresenter(listener).setNightSilent(enable, beginTime, endTime);
    }

    public static void SetBlock(ArrayList<ImBlockEntity> alBlockList, SetBlockListener listener) {
        // The whole alBlockList goes to setBlocks as one batch.
        new SetBlockPresenter(listener).setBlocks(alBlockList);
    }

    public static void disableService() {
        // Clears only the guid, by writing an empty string; the rest of the config stays in place,
        // and later requests read whatever getGuid then returns.
        ImLibConfig.getInstance().setGuid("");
    }
}
