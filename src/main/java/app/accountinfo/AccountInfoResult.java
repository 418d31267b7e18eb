/*
 * Plain holder filled by AccountInfoParser. The string fields start empty so readers need no null
 * checks, except extraJson, which stays null when the answer carried no extra data.
 */
package app.accountinfo;

/**
 * What the push server answered about an account, or a pushed alert/news/bulletin for it: the
 * account, the story fields, the raw payload and extra JSON, and a message to show the user.
 */
public class AccountInfoResult {

    public String accountId = "";
    public String accountName = "";
    public String userAccount = "";
    public String time = "";
    public String content = "";
    public String url = "";
    public String payload = "";
    public String extraJson = null;

    public String message = "";
    public boolean showMessage = false;

    public String getMessage() {
        return message;
    }

    /**
     * Tests only the text, while isShowMessage returns the flag. The parser sets that flag from
     * the same text, so the two agree for parser-built results but can differ if a caller edits
     * the public fields directly.
     */
    public boolean hasMessage() {
        return message != null && !message.isEmpty();
    }

    /** The message is meant for the user, not only for the log. */
    public boolean isShowMessage() {
        return showMessage;
    }
}
