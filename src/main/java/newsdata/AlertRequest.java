/*
 * Immutable holder of the three strings one cloud-settings request needs, read directly through
 * its public final fields.
 */
package newsdata;

/**
 * One cloud-settings request: the settings file to send (alert.data, news.data, portfolio.data,
 * the field-order files), its category on the server and the app's data folder.
 */
public class AlertRequest {

    public final String fileName;
    public final String category;
    public final String appName;

    public AlertRequest(String fileName, String category, String appName) {
        this.fileName = fileName;
        this.category = category;
        this.appName = appName;
    }
}
