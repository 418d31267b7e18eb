/*
 * Maps an app's name to two data files under a directory of that name: one holds ColumnGroup items
 * through ColumnStore, the other ColumnData through ColumnStore2. Change times for the files are
 * recorded in a ModifyTimeStore. Saves are read-modify-write: saveColumns and saveOrders first
 * reload the file into the store, replace the item list, then write the whole file back.
 */
package app.columns;

import java.io.File;
import java.util.ArrayList;

import app.info.BaseAppInfo;
import app.info.ModifyTimeStore;

public class ColumnStorage {
    protected BaseAppInfo storage;
    protected ColumnStore2 orderStore;
    protected ColumnStore columnStore;

    public ColumnStorage(BaseAppInfo appInfo) {
        this.storage = appInfo;
        this.orderStore = new ColumnStore2();
        this.columnStore = new ColumnStore();
    }

    /**
     * The path is app name, separator, file name with no root, so it resolves against the process
     * working directory.
     */
    protected String columnFilePath() {
        return this.storage.getAppName() + File.separator + "DoubleFieldOrderV2.data";
    }

    protected String orderFilePath() {
        return this.storage.getAppName() + File.separator + "SingleFieldOrder.data";
    }

    public String readColumnFile() {
        return this.columnStore == null ? null : this.columnStore.readFile(this.columnFilePath());
    }

    /**
     * ColumnStore.getGroup creates an empty group when loading failed, so a missing or unparsable
     * file yields an empty group rather than null.
     */
    public ColumnGroup loadColumns() {
        this.columnStore.loadFile(this.columnFilePath());
        ColumnGroup group = this.columnStore.getGroup();
        return group != null ? group : ((group = this.columnStore.getGroup()) != null ? group : null);
    }

    public String readOrderFile() {
        return this.orderStore == null ? null : this.orderStore.readFile(this.orderFilePath());
    }

    public ColumnData loadOrders() {
        this.orderStore.loadFile(this.orderFilePath());
        ColumnData data = this.orderStore.getData();
        return data != null ? data : ((data = this.orderStore.getData()) != null ? data : null);
    }

    /**
     * Leaves the file on disk and only calls markModified for its name.
     */
    public void deleteColumnFile() {
        new ModifyTimeStore(this.storage.getAppName()).markModified("DoubleFieldOrderV2.data");
    }

    public void saveColumnFile(String modifyTime) {
        new ModifyTimeStore(this.storage.getAppName()).put("DoubleFieldOrderV2.data", modifyTime);
    }

    /**
     * Loads first so the store holds a group to write; a null list returns false before anything
     * is written.
     */
    public boolean saveColumns(ArrayList<ColumnItem> list) {
        ColumnGroup group = this.loadColumns();
        if (group == null) {
            return false;
        }
        if (list == null) {
            return false;
        }
        group.replaceItems(list);
        return this.columnStore.writeFile(this.columnFilePath());
    }

    public void deleteOrderFile() {
        new ModifyTimeStore(this.storage.getAppName()).markModified("SingleFieldOrder.data");
    }

    public void saveOrderFile(String modifyTime) {
        new ModifyTimeStore(this.storage.getAppName()).put("SingleFieldOrder.data", modifyTime);
    }

    public boolean saveOrders(ArrayList<ColumnBase> list) {
        ColumnData data = this.loadOrders();
        if (data == null) {
            return false;
        }
        if (list == null) {
            return false;
        }
        data.setColItems(list);
        return this.orderStore.saveFile(this.orderFilePath());
    }
}
