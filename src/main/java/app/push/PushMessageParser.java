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
     * Fallback message when there is no payload, titled with the server error text.
     */
    public static PushMessage createDefault(Context context, String notifyIds, int paramInt) {
        PushMessage localPushMessage = new PushMessage();
        localPushMessage.sessionId = notifyIds;
        localPushMessage.notifyMode = paramInt;
        localPushMessage.setAppId(ImUtils.APP_ID);
        localPushMessage.setTitle(ImUtils.getServerErrorText(context));
        return localPushMessage;
    }

    private static AlertMessageData parseChat(JSONObject paramJSONObject) {
        if (paramJSONObject == null)
            return null;
        AlertMessageData alertmessagedata = new AlertMessageData();
        alertmessagedata.appId = paramJSONObject.optString("AppId", null);
        alertmessagedata.sayPhone = paramJSONObject.optString("SayPhone", null);
        alertmessagedata.viaAccount = paramJSONObject.optString("ViaAccount");
        alertmessagedata.messageId = paramJSONObject.optString("MessageID", null);
        alertmessagedata.chatId = paramJSONObject.optString("ChatID", "");
        alertmessagedata.title = paramJSONObject.optString("Title", null);
        alertmessagedata.notifyMode = paramJSONObject.optInt("NotifyMode", -1);
        alertmessagedata.extraData = paramJSONObject.optString("ExtraData", null);
        alertmessagedata.extraMsg = paramJSONObject.optString("ExtraMsg", null);
        alertmessagedata.dataTime = paramJSONObject.optString("DataTime", null);
        alertmessagedata.contentType = paramJSONObject.optString("ContentType", null);
        alertmessagedata.isRead = paramJSONObject.optString("IsRead", null);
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
            JSONObject extraData = new JSONObject(alertmessagedata.extraData);
            if (extraData.has("cmd") && !extraData.isNull("cmd")) {
                // The "201" default never applies, since a non-null cmd was just checked.
                cmd = extraData.optString("cmd", "201");
                alertmessagedata.cmd = cmd;
            }
            functionNo = extraData.optString("functionNo", "0");
            alertmessagedata.functionNo = functionNo;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return alertmessagedata;
    }

    private static void parseChatList(PushMessage paramPushMessage,
                                      JSONArray paramJSONArray) {
        ArrayList<AlertMessageData> localArrayList1 = new ArrayList<AlertMessageData>();
        ArrayList<String> localArrayList2 = new ArrayList<String>();
        if (paramJSONArray != null) {
            // Walks the array from the end, so chats come out in reverse order from the payload.
            for (int i = -1 + paramJSONArray.length(); i >= 0; i--) {
                AlertMessageData localObject = parseChat(paramJSONArray
                        .optJSONObject(i));
                if (localObject != null) {
                    localArrayList1.add(localObject);
                    // viaAccounts gets only non-empty accounts, so it can be shorter than chats
                    // and is not index-aligned with it.
                    if (!TextUtils.isEmpty(((AlertMessageData) localObject).viaAccount))
                        localArrayList2.add(((AlertMessageData) localObject).viaAccount);
                }
            }
        }
        paramPushMessage.chats = localArrayList1;
        paramPushMessage.viaAccounts = localArrayList2;
    }

    public static PushMessage parse(JSONObject paramJSONObject,
                                    Context paramContext, String paramString, int paramInt) {
        if (paramJSONObject == null) {
            return createDefault(paramContext, paramString, paramInt);
        }
        String str = ImUtils.getServerErrorText(paramContext);
        PushMessage localPushMessage = new PushMessage();
        localPushMessage.sessionId = paramString;
        localPushMessage.notifyMode = paramInt;
        BaseAccountHelper.parseBase(paramJSONObject, localPushMessage);
        if (!TextUtils.isEmpty(localPushMessage.getViaAccount())) {
            Object[] arrayOfObject2 = new Object[2];
            arrayOfObject2[0] = str;
            arrayOfObject2[1] = localPushMessage.getViaAccount();
            // The title joins the error text and account with a full-width comma.
            localPushMessage.setTitle(String.format("%s，%s", arrayOfObject2));

        } else {
            localPushMessage.setTitle(str);
        }
        localPushMessage.custPhone = paramJSONObject
                .optString("CustPhone");
        parseChatList(localPushMessage, paramJSONObject.optJSONArray("Chats"));
        return localPushMessage;
    }
}
