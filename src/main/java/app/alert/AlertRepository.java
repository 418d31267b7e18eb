/*
 * Ties alert storage to one file, "alert.data" under the app name, through an AlertFileStore
 * limited to 100 conditions. Each request for the group reloads the file. saveConditions reloads,
 * replaces the condition list and writes the file back.
 */
package app.alert;

import java.io.File;
import java.util.ArrayList;

import app.info.BaseAppInfo;
import app.info.ModifyTimeStore;
import app.log.DebugLog;

public class AlertRepository {

    protected BaseAppInfo appInfo;
    protected AlertFileStore fileStore;

    public AlertRepository(BaseAppInfo appInfo) {
        this.appInfo = appInfo;
        this.fileStore = new AlertFileStore(100);
    }

    protected String getAlertFilePath() {
        return appInfo.getAppName() + File.separator + "alert.data";
    }

    public AlertConditionGroup getConditionGroup() {
        String alertFilepath = getAlertFilePath();
        // Reloading on every call discards unsaved changes to a group returned earlier. getGroup
        // then supplies an empty group if the load failed.
        fileStore.loadFromFile(alertFilepath);

        AlertConditionGroup fileGroup = fileStore.getGroup();
        if (fileGroup != null) {
            return fileGroup;
        }

        fileGroup = fileStore.getGroup();
        if (fileGroup == null) {
            return fileGroup;
        }

        return fileGroup;
    }

    public String readContent() {
        if (this.fileStore == null) {
            return null;
        }

        return this.fileStore.readFile(getAlertFilePath());
    }

    public String getModifiedTime() {
        if (this.fileStore == null) {
            DebugLog.error("RD", "uiGetFileModifiedTime fail: m_alertGroup is null ");
            return null;
        }

        return this.fileStore.getFileModifiedTime(getAlertFilePath());
    }

    public boolean saveConditions(ArrayList<AlertCondition> codes)
    {
        AlertConditionGroup eventGroup = getConditionGroup();
        if (eventGroup == null) {
            return false;
        }
        if (codes == null) {
            return false;
        }


        // The caller's list becomes the group's list with no capacity or duplicate checks.
        eventGroup.setConditions(codes);
        this.fileStore.saveToFile(getAlertFilePath());
        return true;
    }

    /**
     * Only records "alert.data" through ModifyTimeStore.markModified; the file itself is not
     * touched here.
     */
    public void deleteFile() {
        ModifyTimeStore store = new ModifyTimeStore(appInfo.getAppName());
        store.markModified("alert.data");
    }

    public void writeContent(String content) {
        ModifyTimeStore store = new ModifyTimeStore(appInfo.getAppName());
        // Content is stored in ModifyTimeStore under "alert.data", not written through fileStore.
        store.put("alert.data", content);
    }
}
