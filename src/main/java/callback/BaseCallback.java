/*
 * Declares two no-argument hooks whose default bodies do nothing, so calling one that is not
 * overridden has no effect.
 */
package callback;

/**
 * What a message-list page's controller answers to: the pager asks it to refresh after a data
 * change. Pages that need only one of the two leave the other as it is.
 */
public interface BaseCallback {

    default void refresh() {
    }

    default void onDataChanged() {
    }
}
