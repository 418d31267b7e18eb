/*
 * Callback that receives the integer index of a selection.
 */
package app.ui;

public interface IndexCallback {
    void onIndexSelected(int idx);
}
