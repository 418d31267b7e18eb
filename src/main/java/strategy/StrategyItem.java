/*
 * The fields are final and set once in the constructor, and the getters only read them.
 */
package strategy;

import melreRen.fragment.OptionStrategies.OptionStrategiesDefine.EnumStrategiesOrderType;

/**
 * One entry of the option strategy picker: the strategy and the two drawables of its button
 * (normal and selected).
 */
public class StrategyItem {
    private final EnumStrategiesOrderType strategyType;
    private final int normalDrawable;
    private final int selectedDrawable;

    /**
     * No argument is checked; the drawables are stored as given, 0 included.
     */
    public StrategyItem(EnumStrategiesOrderType strategyType, int normalDrawable, int selectedDrawable) {
        this.strategyType = strategyType;
        this.normalDrawable = normalDrawable;
        this.selectedDrawable = selectedDrawable;
    }

    public EnumStrategiesOrderType getStrategyType() {
        return strategyType;
    }

    public int getNormalDrawable() {
        return normalDrawable;
    }

    public int getSelectedDrawable() {
        return selectedDrawable;
    }

    public String getTypeName() {
        // The enum constant's declared name, so it stays fixed for a given constant; a null
        // strategyType throws NullPointerException here.
        return strategyType.name();
    }
}
