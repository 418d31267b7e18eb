/*
 * Holds the three stored attributes of a profile and lets one profile take them over from another.
 */
package app.ta.chart;

/**
 * What a chart settings profile is stored as: its file path (key), the name shown when it has none
 * of its own, and its type, which is also where it is read from (0: an asset, 1: a file that the
 * profile is saved back to).
 */
public class ProfileBase {
    protected String key = "";
    protected String defaultName = "";
    protected int type = 0;

    public void copyFrom(ProfileBase profile) {
        // A null source leaves this profile unchanged.
        if (profile == null) return;
        this.key = profile.key;
        this.defaultName = profile.defaultName;
        this.type = profile.type;
    }

    /**
     * The key doubles as the file path.
     */
    public String getFilePath() {
        return key;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the same field as getType.
     */
    public int getSourceType() {
        return type;
    }
}
