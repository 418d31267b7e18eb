/*
 * Writes messages for two accounts through ImDBHelper, reads one account's list back, then clears
 * every table; the helper is built on the Robolectric application context.
 */
package com.midero.imessageutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.midero.imessageutility.database.ImDBHelper;
import com.midero.imessageutility.ws.model.entities.ImMsgEntity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local message database, kept through SQLCipher's API in Android's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImMessageDatabaseTest {

    /**
     * Fills every field the read-back checks, with MessageID derived as chatId * 10, so chat 2
     * gets 20.
     */
    private static ImMsgEntity message(int chatId, String content) {
        ImMsgEntity m = new ImMsgEntity();
        m.ChatID = chatId;
        m.MessageID = chatId * 10;
        m.SayPhone = "buddy-7";
        m.Content = content;
        m.DataTime = "2026/01/02 03:04:05";
        m.IsMySpeaker = true;
        return m;
    }

    @Test
    public void messagesAreStoredPerAccountAndReadInChatOrder() {
        Context context = RuntimeEnvironment.getApplication();
        ImDBHelper db = new ImDBHelper(context);
        assertTrue(db.isDBReady());

        // The rows are inserted out of order, yet the list comes back sorted by ChatID ascending,
        // and the other account's row is left out.
        db.insertMessage("me", message(2, "second"));
        db.insertMessage("me", message(1, "first"));
        db.insertMessage("other", message(3, "not mine"));

        ArrayList<ImMsgEntity> list = db.getMessageList("me", 10);
        assertEquals(2, list.size());
        assertEquals("first", list.get(0).Content);
        assertEquals("second", list.get(1).Content);
        assertEquals("buddy-7", list.get(1).SayPhone);
        assertTrue(list.get(1).IsMySpeaker);

        // deleteAllTable empties the store, so a fresh read for the same account returns an empty
        // list.
        db.deleteAllTable();
        assertEquals(0, db.getMessageList("me", 10).size());
    }
}
