/*
 * Push payload that adds the customer phone, parsed chats, their via accounts, the notify mode and
 * the session id to the base account fields.
 */
package app.push;

import java.util.ArrayList;

import app.base.BaseAccount;

public class PushMessage extends BaseAccount {
    public String custPhone = null;
    public ArrayList<AlertMessageData> chats = null;
    public ArrayList<String> viaAccounts = null;
    public int notifyMode = 0;
    public String sessionId = null;
}
