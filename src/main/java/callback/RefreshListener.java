/*
 * Has one abstract method, so a lambda can implement it.
 */
package callback;

/**
 * Callback a settings page hands out so that its host can reset the page's values.
 */
public interface RefreshListener {
    void onRefresh();
}
