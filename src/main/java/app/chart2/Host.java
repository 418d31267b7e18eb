/*
 * Single callback the chart configuration objects call after a change, passing the source, the
 * profile index and whether data changed.
 */
package app.chart2;

/** What the profiles, categories, panels and styles report their changes to (ProfileStore). */
public interface Host {
    void persistAndNotify(int source, int profileIndex, boolean isDataChange);
}
