/*
 * A plain holder of ints whose public fields callers set directly; isDefined tells the screen
 * which of them to apply.
 */
package search;

/**
 * Colours and drawables of a search screen's tabs and search bar. A value left at 0 is not
 * defined, and the screen keeps its own look for it.
 */
public class SearchStyle {
    public int mainIndicator = 0;
    public int mainIndicatorAlt = 0;
    public int mainBackground = 0;
    public int mainTextNormal = 0;
    public int mainTextSelected = 0;
    public int mainTabItemBackground = 0;
    public int subIndicator = 0;
    public int subIndicatorColor = 0;
    public int subBackground = 0;
    public int subTextNormal = 0;
    public int subTextSelected = 0;
    public int subTabItemBackground = 0;
    public int hintTextColor = 0;
    public int textColor = 0;
    public int cancelTextColor = 0;

    public static boolean isDefined(int value) {
        // Zero means unset, so a value that really is 0, such as the fully transparent colour,
        // cannot be applied through this holder.
        return 0 != value;
    }
}
