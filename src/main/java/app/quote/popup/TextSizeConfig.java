/*
 * Plain holder for a level, five text sizes, five matching scale factors and an icon size.
 */
package app.quote.popup;

public class TextSizeConfig {
    public int level;
    public float smallTextSize;
    public float mediumTextSize;
    public float largeTextSize;
    public float xlTextSize;
    public float xxlTextSize;
    public double smallTextScale;
    public double mediumTextScale;
    public double largeTextScale;
    public double xlTextScale;
    public double xxlTextScale;
    public float iconSize;
}
