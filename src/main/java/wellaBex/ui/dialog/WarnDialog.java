/*
 * Shows a non-cancelable warning with a title, a message and up to two buttons. Callers set the
 * texts through setters before showing; onCreate reads them once and hides any button whose label
 * is null. Confirm, cancel and the back key each call the matching WarnDialogListener method, when
 * one is given, and then dismiss. After the first layout pass the message is centred if it fits on
 * one line and left-aligned otherwise.
 */
package wellaBex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.AppSettings;
import ui.TextSizer;
import layout.ScreenAdapter;
import melreRen.ui.dialog.UnShakableDialog;

public class WarnDialog extends UnShakableDialog {
    // Member
    private String                 title          = null;
    private String                 content        = null;
    private String                 confirmText    = null;
    private String                 cancelText     = null;
    private boolean                linkEnabled    = false;
    private WarnDialogListener callback = null;

    /**
     * Each button dismisses after its callback, so the callback runs while the dialog is still
     * showing.
     */
    private View.OnClickListener   clickListener  = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_Yes) {
                if (callback != null)
                    callback.onConfirm();
                dismiss();
            } else if (id == R.id.button_No) {
                if (callback != null)
                    callback.onCancel();
                dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    
    public void setCancelText(String cancelText) {
      this.cancelText = cancelText;
    }
    
    public void setConfirmText(String confirmText) {
      this.confirmText = confirmText;
    }
    
    public void setContent(String content) {
      this.content = content;
    }
    
    public WarnDialog(Context context, WarnDialogListener callback) {
        super(context, R.style.dialog, AppSettings.getInstance2(context));
        // Touches outside the dialog do not cancel it, and the back key is routed through
        // onBackPressed instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.callback = callback;
    }
    // Override
    @Override
    public void onBackPressed() {
        if (callback != null)
            callback.onCancel();
        dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbkapp_layout_dialog_warn);
        
        ScreenAdapter adapter = ScreenAdapter.getInstance(getContext());
        adapter.adaptView(findViewById(R.id.linearLayout_Root));
        
        TextView titleView = (TextView)findViewById(R.id.textView_Title);
        titleView.setText(title);
        adapter.adaptTextView(titleView);

        adapter.adaptView(findViewById(R.id.imageView_Line));

        final TextView contentView = (TextView)findViewById(R.id.textView_Content);
        contentView.setText(content);
        // Links are added before the adapter scales the text.
        if(this.linkEnabled)
        {
            Linkify.addLinks(contentView,Linkify.WEB_URLS);
            contentView.setLinksClickable(true);
        }

        adapter.adaptTextView(contentView);
        // The line count is known only after layout. The listener waits for a nonzero count, sets
        // the gravity (one line centred, two or more left-aligned), then removes itself so the
        // change is applied once.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                if (contentView.getLineCount()!=0) {
                    contentView.setGravity((1 >= contentView.getLineCount()) ? Gravity.CENTER : Gravity.LEFT);
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        View layoutButton = findViewById(R.id.relativeLayout_Button);
        adapter.adaptView(layoutButton);
        
        Button confirm = (Button)findViewById(R.id.button_Yes);
        adapter.adaptButton(confirm);
        
        if (confirmText!=null) {
            confirm.setOnClickListener(clickListener);
            confirm.setText(confirmText);
        } else {
            confirm.setVisibility(View.GONE);
        }
        // Fits the label into the button's layout width with 15 and 10 passed to TextSizer. This
        // runs even when the button is hidden.
        TextSizer.fitButtonTextSize(adapter, confirm, confirm.getLayoutParams().width, 15, 10);
        
        Button cancel = (Button)findViewById(R.id.button_No);
        adapter.adaptButton(cancel);
        
        if (cancelText!=null) {
          cancel.setOnClickListener(clickListener);
          cancel.setText(cancelText);
        } else {
            cancel.setVisibility(View.GONE);
        }
        TextSizer.fitButtonTextSize(adapter, cancel, cancel.getLayoutParams().width, 15, 10);
    }

    public void setHeadingText(String title) {
        this.title = title;
    }

    // Inner Class
    public interface WarnDialogListener {
        void onConfirm();
        void onCancel();
    }
}
