/*
 * Collects the messages of one page and the status of the request that fetched them. Items are
 * added one at a time and read back whole, split by notification command, or filtered by symbol.
 * The filters build a new list on each call, while getItems returns the live list. errorCode,
 * errorMessage and nextToken are public and written directly by the caller; reset clears them and
 * the items so the object can be reused.
 */
package message;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

import app.constants.ImUtils;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.NotifyItem;

/**
 * One page of pushed messages, kept under the id of the group (or request) it belongs to, with
 * the paging token and the error, if any, that the message history request answered.
 */
public class MessageData {

    private final String id;
    private final ArrayList<MessageItem> items = new ArrayList<MessageItem>();

    /**
     * An empty string means no error or no further page; hasError and hasMore test exactly that.
     */
    public String errorCode = "";
    public String errorMessage = "";
    public String nextToken = "";

    public MessageData(String id) {
        this.id = id;
    }

    //region id
    public String getId() {
        return id;
    }

    public String getKey() {
        return id;
    }

    public String getGroupId() {
        return id;
    }

    public String getPageKey() {
        return id;
    }
    //endregion

    //region items
    public void addItem(MessageItem item) {
        // Null items are dropped silently.
        if (item != null)
            items.add(item);
    }

    public ArrayList<MessageItem> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
    }

    public void reset() {
        clear();
        errorCode = "";
        errorMessage = "";
        nextToken = "";
    }

    private ArrayList<MessageItem> itemsOfType(boolean primary) {
        ArrayList<MessageItem> result = new ArrayList<MessageItem>();
        for (MessageItem item : items) {
            NotifyItem notify = item.getNotifyItem();
            // A message without a notification counts as secondary.
            boolean isPrimary = notify != null && ImUtils.CODE_1000.equals(notify.getCMD());
            if (isPrimary == primary)
                result.add(item);
        }
        return result;
    }

    /** The messages of command CODE_1000. */
    public ArrayList<MessageItem> getPrimaryMessages() {
        return itemsOfType(true);
    }

    /** The messages of every other command. */
    public ArrayList<MessageItem> getSecondaryMessages() {
        return itemsOfType(false);
    }

    /** The messages whose notification names the symbol. */
    public ArrayList<MessageItem> getItemsFor(SymbolObj symbol) {
        ArrayList<MessageItem> result = new ArrayList<MessageItem>();
        for (MessageItem item : items) {
            NotifyItem notify = item.getNotifyItem();
            if (notify == null || notify.getSymbolList() == null)
                continue;
            for (SymbolGroupItem groupItem : notify.getSymbolList()) {
                SymbolObj obj = groupItem.uiGetSymbolObj();
                // A null symbol matches nothing. The break adds each message at most once, even
                // when its notification names the symbol twice.
                if (obj != null && symbol != null && symbol.equals(obj)) {
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }
    //endregion

    //region request state
    public boolean hasError() {
        return errorCode != null && !errorCode.isEmpty();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getNextToken() {
        return nextToken;
    }

    /** A further page can be asked for with the next token. */
    public boolean hasMore() {
        return nextToken != null && !nextToken.isEmpty();
    }
    //endregion
}
