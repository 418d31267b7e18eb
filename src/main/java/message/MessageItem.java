/*
 * Holds one message's title, time text and notification. Title and notification are fixed at
 * construction, while time is public and can be changed later.
 */
package message;

import melreRen.ui.component.NotifyItem;

/**
 * One pushed message in a message list: its title, its time text and the notification it came
 * from (the notification's type decides which screen the message opens).
 */
public class MessageItem {

    public String time;
    private final String title;
    private final NotifyItem notifyItem;

    public MessageItem(String title, String time, NotifyItem notifyItem) {
        this.title = title;
        this.time = time;
        this.notifyItem = notifyItem;
    }

    public String getTitle() {
        return title;
    }

    public NotifyItem getNotifyItem() {
        return notifyItem;
    }
}
