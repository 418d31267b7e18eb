// Stand-in for the data-binding library's BaseObservable (androidx.databinding:baseLibrary is served by no registry reachable here).
package androidx.databinding;

/**
 * Tells property-change listeners that a bound property changed. This app registers no such
 * listener (its bindings rebind themselves through requestRebind), so there is no one to tell.
 */
public class BaseObservable {

    /**
     * Does nothing here, unlike the data-binding library, which notifies every registered
     * property-change callback.
     */
    public void notifyPropertyChanged(int fieldId) {
    }
}
