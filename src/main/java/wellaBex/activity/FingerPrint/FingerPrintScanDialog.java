/*
 * Dialog that cannot be cancelled by back or outside touches; it runs a fingerprint scan while it
 * is resumed and reports one of success, failure or cancel to its ScanListener. The view setup
 * builds the FingerPrintAuthenticator around the dialog's status text and icon. onResume starts
 * listening and dismiss stops it, so the scan lives only while the dialog is on screen. The
 * authenticator calls back here through AuthListener after its display delay, and the dialog
 * dismisses itself before telling the listener. setListener and setCryptoObject must be called
 * before the dialog is shown, because the crypto object is read when the authenticator is built.
 */
package wellaBex.activity.FingerPrint;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat.CryptoObject;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

public class FingerPrintScanDialog extends DialogFragment
        implements FingerPrintAuthenticator.AuthListener {

    /**
     * Fixed width used for the layout params of both the root layout and the inflated view;
     * bottomPadding is the root's bottom padding.
     */
    private static int dialogWidth = 210;
    private static int bottomPadding = 15;

    private LayoutInflater inflater;
    private ScanListener listener = null;
    private LinearLayout rootLayout = null, contentLayout = null;
    private TextView titleView = null, statusView = null;
    private ImageView iconView = null;
    private Button cancelButton = null;

    private FingerPrintAuthenticator authenticator = null;
    private CryptoObject cryptoObject = null;

    /**
     * The cancel button is the only way out inside the dialog, since setCancelable(false) blocks
     * back presses and outside touches; the listener hears onCancel before the dialog closes.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    private int getLayoutId(){
        return R.layout.mbkapp_layout_dialog_fingerprint_scan;
    }

    /**
     * Runs from onViewCreated, after onCreateView has inflated the layout, so getDialog and the
     * view lookups are ready.
     */
    private void initViews(LayoutInflater inflater, View view) {
        setCancelable(false);
        // A transparent window background lets only the inflated layout's own background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootLayout = view.findViewById(R.id.rlfingerprint_scan_root);
        contentLayout = view.findViewById(R.id.llfingerprint_scan_content);
        titleView = view.findViewById(R.id.tvfingerprint_scan_title);
        statusView = view.findViewById(R.id.tvfingerprint_scan_status);
        iconView = view.findViewById(R.id.ivfingerprint_scan_icon);
        cancelButton = view.findViewById(R.id.btnfingerprint_scan_cancel);

        // The dialog is its own AuthListener, and the authenticator writes status and icon updates
        // straight into these views.
        authenticator = new FingerPrintAuthenticator(FingerprintManagerCompat.from(getContext()), cryptoObject, this,
                getContext(), statusView, iconView);
    }

    private void initChildFragments(FragmentManager fragmentManager, View view) {
    }

    private void setupExtras(View view) {
    }

    /**
     * Layout params are built from the raw width, and then each view goes through the screen
     * adapter; the cancel click listener is attached last.
     */
    private void applyDialogLayout(View view, ScreenAdapter screenAdapter){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setPadding(0, 0, 0, bottomPadding);
        rootLayout.setLayoutParams(layoutParams);
        view.setLayoutParams(layoutParams);

        screenAdapter.adaptView(rootLayout);
        screenAdapter.adaptView(contentLayout);
        screenAdapter.adaptView(view.findViewById(R.id.imageView_Line));
        screenAdapter.adaptTextView(titleView);
        screenAdapter.adaptTextView(statusView);
        screenAdapter.adaptView(iconView);
        screenAdapter.adaptButton(cancelButton);

        cancelButton.setOnClickListener(cancelClickListener);
    }

    public void setCryptoObject(CryptoObject object) {
        this.cryptoObject = object;
    }

    @Override
    public void dismiss() {
        // Cancels the running scan before the fragment closes. Every exit goes through here:
        // cancel click, success, error and pause.
        authenticator.stopListening();
        super.dismiss();
    }

    public void setListener(ScanListener listener){
        this.listener = listener;
    }

    @Override
    public void onAuthSucceeded(CryptoObject cryptoObject) {
        // Dismiss comes first, so the dialog is already closing when the listener reacts.
        dismiss();

        if(listener != null){
            listener.onSuccess();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // A window feature must be requested before the content is set, which is why this happens
        // in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onError() {
        // The error arrives after a delay. If the dialog is no longer visible by then, for example
        // after a cancel, nothing is reported, so the listener never gets two results.
        if(isVisible()){
            dismiss();

            if(listener != null){
                listener.onFailure();
            }
        }
    }

    /**
     * This override and the other annotated lifecycle overrides only add analytics tracking around
     * the framework call.
     */
    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the app while the dialog shows ends the scan as a cancel; a pause that follows
        // a dismiss (the dialog is no longer visible) sends no second result.
        if(isVisible() && listener != null){
            listener.onCancel();
        }
        // Dismisses on every pause, so a scan never resumes when the app comes back; the caller
        // has to show a new dialog.
        dismiss();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        // Listening begins only once the fragment is resumed, which comes after onViewCreated has
        // built the authenticator.
        authenticator.startListening();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(inflater, view);
        applyDialogLayout(view, ScreenAdapter.getInstance(getActivity()));

        setupExtras(view);
        initChildFragments(getChildFragmentManager(), view);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public interface ScanListener{

        void onFailure();

        void onSuccess();

        void onCancel();
    }
}
