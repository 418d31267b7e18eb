/*
 * Builds a PushMessage from a push JSON object. parse stores the caller's ids and mode, lets
 * BaseAccountHelper.parseBase fill the account fields, sets the title from the server error text
 * and the via account, then reads CustPhone and the Chats array. Each chat goes through parseChat,
 * which also unpacks ExtraData to find cmd and functionNo. A null JSON object instead gives the
 * message built by createDefault.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.constants.ImUtils;

import app.base.BaseAccountHelper;

public class PushMessageParser extends BaseAccountHelper {

    /**
     * Used when no JSON arrived: the message carries only the ids, the mode, the app id and the
     * server error text as its title.
     */
    public static PushMessage createDefault(Context context, String notifyIds, int notifyMode) {
        PushMessage message = new PushMessage();
        message.sessionId = notifyIds;
        message.notifyMode = notifyMode;
        message.setAppId(ImUtils.APP_ID);
        message.setTitle(ImUtils.getServerErrorText(context));
        return message;
    }

    private static AlertMessageData parseChat(JSONObject chatJson) {
        if (chatJson == null)
            return null;
        AlertMessageData alertmessagedata = new AlertMessageData();
        alertmessagedata.appId = chatJson.optString("AppId", null);
        alertmessagedata.sayPhone = chatJson.optString("SayPhone", null);
        // With no default, optString gives "" for a missing ViaAccount, unlike the null defaults
        // around it.
        alertmessagedata.viaAccount = chatJson.optString("ViaAccount");
        alertmessagedata.messageId = chatJson.optString("MessageID", null);
        alertmessagedata.chatId = chatJson.optString("ChatID", "");
        alertmessagedata.title = chatJson.optString("Title", null);
        // -1 marks a chat that had no NotifyMode.
        alertmessagedata.notifyMode = chatJson.optInt("NotifyMode", -1);
        alertmessagedata.extraData = chatJson.optString("ExtraData", null);
        alertmessagedata.extraMsg = chatJson.optString("ExtraMsg", null);
        alertmessagedata.dataTime = chatJson.optString("DataTime", null);
        alertmessagedata.contentType = chatJson.optString("ContentType", null);
        alertmessagedata.isRead = chatJson.optString("IsRead", null);
        // A chat without ExtraData has no command or function number.
        if (alertmessagedata.extraData == null)
            return alertmessagedata;
        // Strips quotes around embedded JSON objects so ExtraData parses as an object.
        alertmessagedata.extraData = (alertmessagedata.extraData = alertmessagedata.extraData
                .replaceAll("\"\\{", "{"))
                .replaceAll("\\}\"", "}");

        String cmd = null;
        String functionNo = null;
        try {
            // Example: ExtraData {"cmd":"7","p":"{"x":1}"} became {"cmd":"7","p":{"x":1}} above,
            // so it now parses with p as an object.
            JSONObject extraData = new JSONObject(alertmessagedata.extraData);
            if (extraData.has("cmd") && !extraData.isNull("cmd")) {
                cmd = extraData.optString("cmd", "201");
                alertmessagedata.cmd = cmd;
            }
            // Defaults to "0" when ExtraData has no functionNo.
            functionNo = extraData.optString("functionNo", "0");
            alertmessagedata.functionNo = functionNo;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return alertmessagedata;
    }

    private static void parseChatList(PushMessage message,
                                      JSONArray chatArray) {
        ArrayList<AlertMessageData> chats = new ArrayList<AlertMessageData>();
        ArrayList<String> viaAccounts = new ArrayList<String>();
        if (chatArray != null) {
            // Walks the array from the end, so chats and viaAccounts come out in reverse array
            // order.
            for (int i = -1 + chatArray.length(); i >= 0; i--) {
                AlertMessageData chat = parseChat(chatArray
                        .optJSONObject(i));
                if (chat != null) {
                    chats.add(chat);
                    // Only non-empty via accounts are collected, and the same account can appear
                    // more than once.
                    if (!TextUtils.isEmpty(chat.viaAccount))
                        viaAccounts.add(chat.viaAccount);
                }
            }
        }
        // A null array still leaves two empty lists rather than null.
        message.chats = chats;
        message.viaAccounts = viaAccounts;
    }

    public static PushMessage parse(JSONObject json,
                                    Context context, String notifyIds, int notifyMode) {
        if (json == null) {
            return createDefault(context, notifyIds, notifyMode);
        }
        String errorText = ImUtils.getServerErrorText(context);
        PushMessage message = new PushMessage();
        message.sessionId = notifyIds;
        message.notifyMode = notifyMode;
        BaseAccountHelper.parseBase(json, message);
        // Example: via account "acct" gives the title "<error text>，acct", joined by a full-width
        // comma.
        if (!TextUtils.isEmpty(message.getViaAccount())) {
            Object[] titleArgs = new Object[2];
            titleArgs[0] = errorText;
            titleArgs[1] = message.getViaAccount();
            message.setTitle(String.format("%s，%s", titleArgs));

        } else {
            message.setTitle(errorText);
        }
        // optString with no default stores "" when CustPhone is missing.
        message.custPhone = json
                .optString("CustPhone");
        parseChatList(message, json.optJSONArray("Chats"));
        return message;
    }
}
