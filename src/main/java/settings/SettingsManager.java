/*
 * Loads and saves the user's speech settings through one SettingsFile, at a path built from the
 * app name, and calls markModified on a ModifyTimeStore after each save.
 */
package settings;

import java.io.File;

import app.info.BaseAppInfo;
import app.info.ModifyTimeStore;

public class SettingsManager {

    protected BaseAppInfo context;
    protected SettingsFile store;

    public SettingsManager(BaseAppInfo context) {
        this.context = context;
        store = new SettingsFile();
    }

    protected String getFilePath() {
        return context.getAppName() + File.separator + "UserSetting.data";
    }


    public Settings2 load() {
        // The read result is ignored, so a missing or bad file yields the defaults or the
        // previously loaded values.
        store.read(getFilePath());
        return store.getSettings();
    }

    /**
     * Returns true even when the write failed, since write reports nothing back.
     */
    public boolean save() {
        if (store.getSettings() == null)
            return false;

        store.write(getFilePath());
        new ModifyTimeStore(context.getAppName()).markModified("UserSetting.data");
        return true;
    }
}
