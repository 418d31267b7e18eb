/*
 * Turns a GetMsg JSON answer into one MessageData page for the token it was asked with.
 * createDefault covers a missing answer and parse covers the server's answer. Errors keep the old
 * token so the same page can be asked for again. A good answer wraps each chat in a NotifyItem
 * inside a MessageItem, then sets the next token from the page size and the returned ChatID.
 */
package app.messages;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.constants.ImUtils;
import message.MessageData;
import message.MessageItem;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.NotifyItem;

/**
 * Reads the answer to a GetMsg request (the stock robot's messages of the day) into one page of
 * MessageData, kept under the chat id (token) the page was asked for.
 */
public class MessagesParser {

    /**
     * The page of a request that got no answer: an error, with the network error text, that keeps
     * the token it was asked for.
     */
    public static MessageData createDefault(Context context, String token) {
        MessageData data = new MessageData(token);
        data.errorCode = "-1";
        data.errorMessage = ImUtils.getNetworkErrorText(context);
        // Keeping the asked token as nextToken means a retry asks for this same page again.
        data.nextToken = token;
        return data;
    }

    /**
     * Null JSON gives the default page. Each chat of "Chats" becomes a message item; its ExtraData
     * "cmd" becomes the item's command (CODE_1000 alerts, others), its ServiceId and SymbolId the
     * item's symbol. When the page is full and the server answers with a chat id other than the one
     * asked for, that id is the next token.
     */
    public static MessageData parse(JSONObject object, Context context, String token) {
        if (object == null) {
            return createDefault(context, token);
        }
        MessageData data = new MessageData(token);
        // A missing errCode becomes "", which hasError then judges.
        data.errorCode = object.optString("errCode", "");
        if (data.hasError()) {
            // errMsg is preferred whenever the key exists, even if empty; only without it does
            // Result give the detail.
            String detail = object.has("errMsg") ? object.optString("errMsg", "") : object.optString("Result", "");
            String text = ImUtils.getServerErrorText(context);
            data.errorMessage = TextUtils.isEmpty(detail) ? text : String.format("%s，%s", text, detail);
            // Server errors also keep the asked token, and no items are read.
            data.nextToken = token;
            return data;
        }
        JSONArray chats = object.optJSONArray("Chats");
        if (chats != null) {
            for (int i = 0; i < chats.length(); i++) {
                JSONObject chat = chats.optJSONObject(i);
                // Non-object entries are skipped, so the item count can be lower than the array
                // length.
                if (chat == null) {
                    continue;
                }
                NotifyItem notifyItem = new NotifyItem();
                notifyItem.m_strTitle = chat.optString("Title");
                notifyItem.m_strContent = chat.optString("Content");
                notifyItem.setID(chat.optString("SayPhone"));
                notifyItem.setCI(chat.optString("ChatID"));
                notifyItem.setMI(chat.optString("MessageID"));
                // Unquotes nested objects sent as strings, e.g. {"a":"{"b":1}"} becomes
                // {"a":{"b":1}}, so the whole ExtraData parses as one object.
                String extraData = chat.optString("ExtraData").replaceAll("\"\\{", "{").replaceAll("\\}\"", "}");
                if (!TextUtils.isEmpty(extraData)) {
                    JSONObject extra = null;
                    try {
                        extra = new JSONObject(extraData);
                    } catch (Exception e) {
                        extra = null;
                    }
                    // A null cmd counts as absent, so no command or function number is set;
                    // functionNo defaults to "0".
                    if (extra != null && extra.has("cmd") && !extra.isNull("cmd")) {
                        notifyItem.setCMD(extra.optString("cmd"));
                        notifyItem.setFunNo(extra.optString("functionNo", "0"));
                    }
                    // An alert names its symbol as the alert push's UD does (NotifyItemAlert): the
                    // symbol's alert page lists it (MessageData.getItemsFor).
                    if (extra != null && !TextUtils.isEmpty(extra.optString("SymbolId"))) {
                        ArrayList<SymbolGroupItem> symbols = new ArrayList<SymbolGroupItem>();
                        // A missing ServiceId reads as 0, and the byte cast keeps only its low 8
                        // bits.
                        symbols.add(new SymbolGroupItem((byte) extra.optInt("ServiceId"), extra.optString("SymbolId"), ""));
                        notifyItem.setSymbolList(symbols);
                    }
                }
                // The item's title is the chat Title and its time is the raw DataTime text.
                data.addItem(new MessageItem(notifyItem.m_strTitle, chat.optString("DataTime"), notifyItem));
            }
        }
        String lastChatId = object.optString("ChatID", "");
        // Only a full page (the 1000 chats RequestBuilder.buildStockQuery asks for) can have more after it.
        if (data.getItems().size() >= 1000 && !TextUtils.isEmpty(lastChatId) && !lastChatId.equals(token)) {
            data.nextToken = lastChatId;
        }
        return data;
    }
}
