/*
 * An immutable pair of an indicator key and a layout weight; getLayoutId returns the same string
 * as getName.
 */
package melreRen.fragment.technical;

/**
 * One indicator panel of the technical chart: the indicator key (e.g. "TA_IDCT_K_CHART") and the
 * layout weight its panel takes (2 for the main chart, 1 for a sub-chart).
 */
public class TaIdctSetting {
    private final String name;
    /**
     * A relative weight: with one main chart (2) and two sub-charts (1 each), the main panel takes
     * 2 of 4 parts, half the space.
     */
    private final int weight;

    public TaIdctSetting(String name, int weight) {
        this.name = name;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    /** The panel is chosen by its indicator key, so the key is also its layout id. */
    public String getLayoutId() {
        return name;
    }

    public int getWeight() {
        return weight;
    }
}
