/*
 * Scroll states a chart view reports, forwarded to the chart listener.
 */
package melreRen.fragment.technical;

public enum ScrollType {
    SCROLL_START,
    SCROLL_END,
    SCROLL_LEFT_EDGE,
    SCROLL_RIGHT_EDGE
}
