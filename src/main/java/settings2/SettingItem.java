/*
 * Plain title and value row for the settings list, read by SettingsAdapter.
 */
package settings2;

public class SettingItem {
    private String title;
    private String value;
    private boolean visible = true;

    /**
     * visible must not be null, because the Boolean argument is unboxed into a primitive field.
     */
    public SettingItem(String title, String value, Boolean visible) {
        this.title = title;
        this.value = value;
        this.visible = visible;
    }

    public String getValue() {
        return this.value;
    }

    public String getTitle() {
        return this.title;
    }
}
