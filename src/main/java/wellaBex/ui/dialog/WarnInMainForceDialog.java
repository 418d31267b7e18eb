/*
 * Builds a confirm dialog on BaseConfirmDialog with a fixed title and a caller-supplied message,
 * using its own layout. When autoDismiss is false, the cancel button is hidden after the base
 * setup, leaving only confirm.
 */
package wellaBex.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class WarnInMainForceDialog extends BaseConfirmDialog
{
    private TextView   messageView;

    protected String   message;
    protected boolean  autoDismiss;

    public WarnInMainForceDialog(Activity activity, ConfirmListener callback, boolean autoDismiss, String message)
    {
        super(activity, callback);
        // The title is set in the constructor, so it is in place before the base setup fills the
        // views.
        this.title = activity.getString(R.string.mbkapp_string_dialog_warn_in_main_force_title);
        this.autoDismiss = autoDismiss;
        this.message = message;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_dialog_warn_in_mainforce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!autoDismiss)
            hideCancelButton();
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        // The view must be looked up before updateMessage writes into it.
        messageView = findViewById(R.id.textView_message);

        updateMessage(message);
    }

    @Override
    protected void applyStyles()
    {
        super.applyStyles();

        // The message is scaled after the base styles are applied.
        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getContext());
        adapter.adaptTextView(messageView);
    }

    private void updateMessage(String message)
    {
        messageView.setText(message);
    }
}
