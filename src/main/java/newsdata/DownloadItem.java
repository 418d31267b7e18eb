/*
 * Mutable holder for one cloud download; its four public fields can change after construction, and
 * nothing here checks them for null.
 */
package newsdata;

/** One cloud file to fetch: its name, a label, the folder it is written to and its path on the server. */
public class DownloadItem {
    public String fileName;
    public String label;
    public String directory;
    public String url;

    public DownloadItem(String fileName, String label, String directory, String url) {
        this.fileName = fileName;
        this.label = label;
        this.directory = directory;
        this.url = url;
    }
}
