// Stand-in for MPAndroidChart's components.Description (MPAndroidChart is served by no registry reachable here).
package com.github.mikephil.charting.components;

/** A chart's description text, drawn in a corner when enabled. */
public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
