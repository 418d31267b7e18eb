/*
 * Lazily creates one process-wide holder of four trackers that share the application context and a
 * task runner, and hands out the same tracker instances on every call.
 */
package app.constraint;

import android.content.Context;

import tasks.TaskRunner;

public class ConstraintTrackers {
    private static ConstraintTrackers instance;
    private BatteryLowTracker batteryLowTracker;
    private BatteryTracker batteryTracker;
    private NetworkTracker networkTracker;
    private StorageTracker storageTracker;

    private ConstraintTrackers(Context context, TaskRunner taskExecutor) {
        Context appContext = context.getApplicationContext();
        this.batteryTracker = new BatteryTracker(appContext, taskExecutor);
        this.batteryLowTracker = new BatteryLowTracker(appContext, taskExecutor);
        this.networkTracker = new NetworkTracker(appContext, taskExecutor);
        this.storageTracker = new StorageTracker(appContext, taskExecutor);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; once it exists, the
     * context and executor passed by later calls are ignored.
     */
    public static synchronized ConstraintTrackers getInstance(Context context, TaskRunner taskExecutor) {
        if (instance == null) {
            instance = new ConstraintTrackers(context, taskExecutor);
        }
        return instance;
    }

    public BatteryTracker getBatteryTracker() {
        return this.batteryTracker;
    }

    public BatteryLowTracker getBatteryLowTracker() {
        return this.batteryLowTracker;
    }

    public NetworkTracker getNetworkTracker() {
        return this.networkTracker;
    }

    public StorageTracker getStorageTracker() {
        return this.storageTracker;
    }
}
