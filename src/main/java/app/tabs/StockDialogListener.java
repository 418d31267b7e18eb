/*
 * Callback for a dialog that reports a changed title string and a view action.
 */
package app.tabs;

import android.view.View;

public interface StockDialogListener {

    void onTitleChanged(String newTitle);

    void onViewAction(View actionView);

}
