/*
 * Callback whose single method is passed a ChangeListener instance.
 */
package app.callback2;

public interface ChangeListener {
    void onChanged(ChangeListener listener);
}
