/*
 * Holds one Listener, given at construction, in a private field that nothing shown here reads.
 */
package app.callback;

public class ListenerHolder {
    private Listener listener;

    public ListenerHolder(Listener listener){
        this.listener=listener;
    }

    public interface Listener{

    }
}
