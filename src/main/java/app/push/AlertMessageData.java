/*
 * Plain holder for one push message entry. Every field is public and starts as null, except
 * notifyMode, which starts as -1, so any field the message lacks keeps that start value.
 */
package app.push;

/**
 * One chat or bulletin of a push message list, as PushMessageParser reads it from the "Chats"
 * array; cmd and functionNo come from its ExtraData.
 */
public class AlertMessageData {
    public String appId = null;
    public String sayPhone = null;
    public String viaAccount = null;
    public String messageId = null;
    public String chatId = null;
    public String title = null;
    /**
     * Stays -1 until a parser sets it.
     */
    public int notifyMode = -1;
    public String extraData = null;
    public String extraMsg = null;
    public String dataTime = null;
    public String contentType = null;
    public String isRead = null;
    public String cmd = null;
    public String functionNo = null;
    public String trackingCategory = null;
    public String trackingLabel = null;
    public String trackingSource = null;
}
