/*
 * Shows a modal warning with a title, a message, optional confirm and cancel actions and an
 * optional remember toggle. Callers set the texts and the remember option through setters before
 * showing the dialog; onCreate reads those fields once to fill and size the views. Either action
 * first reports the toggle state to the RememberCallback, then calls the matching
 * UsVersionListener method, then dismisses.
 */
package wellaBex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.AppSettings;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.ui.dialog.UnShakableDialog;

public class UsVersionWarnDialog extends UnShakableDialog {
  // Member
  private String title = null;
  private String content = null;

  private String rememberText = null;
  private String confirmText = null;
  private String cancelText = null;
  private TextView confirmView = null;
  private TextView cancelView = null;
  private TextView titleView = null;
  private TextView contentView = null;
  private TextView rememberTextView = null;
  private ToggleButton rememberToggle = null;
  private ConstraintLayout rememberLayout = null;
  private LinearLayout titleLayout = null;
  private RelativeLayout confirmLayout;
  private RelativeLayout cancelLayout;
  private boolean linkEnabled = false;
  private boolean showRemember = false;

  private UsVersionListener callback = null;
  private RememberCallback rememberCallback = null;

  /**
   * Confirm and cancel respond to taps on both their row layout and their text view, so a tap
   * anywhere on the row counts.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @SensorsDataInstrumented
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.relativeLayout_Confirm || id == R.id.textView_Confirm) {
        // The toggle state is reported before the confirm or cancel callback, so the listener runs
        // after the remembered choice is handled.
        if (rememberCallback != null)
          rememberCallback.onResult(rememberToggle.isChecked());

        if (callback != null)
          callback.onConfirm();
        dismiss();
      } else if (id == R.id.relativeLayout_Cancel || id == R.id.textView_Cancel) {
        if (rememberCallback != null)
          rememberCallback.onResult(rememberToggle.isChecked());

        if (callback != null)
          callback.onCancel();
        dismiss();
      } else if (id == R.id.clNoShownToday) {
        rememberToggle.setChecked(!rememberToggle.isChecked());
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

  /**
   * In Android, setCanceledOnTouchOutside(true) also makes the dialog cancelable again. So when
   * needLinkType is true, a touch outside closes the dialog without calling either listener
   * method.
   */
  public UsVersionWarnDialog(Context context, UsVersionListener callback, Boolean needLinkType) {
    super(context, R.style.dialog, AppSettings.getInstance2(context));
    setCancelable(false);
    setCanceledOnTouchOutside(needLinkType);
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
    setContentView(R.layout.mbkapp_layout_dialog_warn_us_version);

    titleView = findViewById(R.id.textView_Title);
    contentView = findViewById(R.id.textView_Content);
    rememberTextView = findViewById(R.id.tv_remember_today);
    rememberToggle = findViewById(R.id.toggleButton_remember_today);
    rememberLayout = findViewById(R.id.clNoShownToday);
    titleLayout = findViewById(R.id.ll_title);
    confirmLayout = findViewById(R.id.relativeLayout_Confirm);
    cancelLayout = findViewById(R.id.relativeLayout_Cancel);
    // The row layouts stay clickable even when their text is null. A null confirm label hides only
    // the confirm text view, while a null cancel label hides the whole cancel row.
    confirmLayout.setOnClickListener(clickListener);
    cancelLayout.setOnClickListener(clickListener);

    titleView.setText(title);
    contentView.setText(content);

    // When showRemember is false, the row keeps the visibility set in the layout and gets no click
    // handler.
    if (showRemember) {
      rememberLayout.setVisibility(View.VISIBLE);
      rememberLayout.setOnClickListener(clickListener);
      if (rememberText != null) {
        rememberTextView.setText(rememberText);
      }
    }

    if (this.linkEnabled) {
      Linkify.addLinks(contentView, Linkify.WEB_URLS);
      contentView.setLinksClickable(true);
    }

    confirmView = findViewById(R.id.textView_Confirm);

    if (confirmText != null) {
      confirmView.setOnClickListener(clickListener);
      confirmView.setText(confirmText);
    } else {
      confirmView.setVisibility(View.GONE);
    }

    cancelView = findViewById(R.id.textView_Cancel);
    if (cancelText != null) {
      cancelView.setOnClickListener(clickListener);
      cancelView.setText(cancelText);
    } else {
      cancelLayout.setVisibility(View.GONE);
      cancelView.setVisibility(View.GONE);
    }

    // Scaling uses the scaled adapter and runs after all texts and visibilities are set.
    ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getContext());
    adapter.adaptView(findViewById(R.id.linearLayout_Root));
    adapter.adaptView(findViewById(R.id.llContent));
    adapter.adaptView(titleLayout);
    adapter.adaptButton(rememberToggle);

    adapter.adaptTextView(titleView);
    adapter.adaptTextView(contentView);
    adapter.adaptView(findViewById(R.id.relativeLayout_Button));

    adapter.adaptTextView(confirmView);
    adapter.adaptTextView(cancelView);

    adapter.adaptTextView((TextView) findViewById(R.id.tv_remember_today));
  }

  public void setHeadingText(String title) {
    this.title = title;
  }

  /**
   * Must be called before show. A null text keeps the label defined in the layout.
   */
  public void setRememberOption(boolean showRemember, String text, RememberCallback callback) {
    this.showRemember = showRemember;
    this.rememberText = text;
    this.rememberCallback = callback;
  }

  // Inner Class
  public interface UsVersionListener {
    void onConfirm();
    void onCancel();
  }

  public interface RememberCallback {
    void onResult(boolean remembered);
  }
}
