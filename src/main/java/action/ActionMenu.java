/*
 * Declares the callback that receives the action type a menu reports.
 */
package action;

/** The action menu shown over a quote row; the chosen action type goes to its listener. */
public class ActionMenu {

    public interface OnActionListener {
        void onAction(int iType);
    }
}
