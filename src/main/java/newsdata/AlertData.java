/*
 * Immutable record of one downloaded settings file, whose isUpdated compares the two timestamps to
 * decide whether the server copy replaced the local one.
 */
package newsdata;

/**
 * A settings file downloaded from the cloud, with the server copy's timestamp and the local
 * copy's (both "yyyyMMddHHmmss").
 */
public class AlertData {

    private final String fileName;
    private final String remoteTimestamp;
    private final String localTimestamp;

    public AlertData(String fileName, String remoteTimestamp, String localTimestamp) {
        this.fileName = fileName;
        this.remoteTimestamp = remoteTimestamp;
        this.localTimestamp = localTimestamp;
    }

    /**
     * Whether the server copy was taken over: no local time yet, or a server time not older than
     * the local one (the rule the cloud download restores by).
     */
    public boolean isUpdated() {
        if (localTimestamp == null || localTimestamp.length() == 0) {
            return true;
        }
        // A known local time with no server time keeps the local copy.
        if (remoteTimestamp == null || remoteTimestamp.length() == 0) {
            return false;
        }
        // Equal-length all-digit stamps sort as strings in time order, so a plain string compare
        // works; equal stamps count as updated.
        return remoteTimestamp.compareTo(localTimestamp) >= 0;
    }
}
