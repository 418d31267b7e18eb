// Stand-in for the data-binding runtime's DataBindingComponent (the data-binding runtime, androidx.databinding:databinding-runtime, is served by no registry reachable here).
package androidx.databinding;

/** Supplies binding adapters that need an instance; the app declares none. */
public interface DataBindingComponent {
}
