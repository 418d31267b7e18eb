/*
 * Presents a bottom sheet with three login icons, a register link and a close button, and marks
 * the login type last stored in AppSettings. Tapping a login icon starts LoginActivity with an
 * extra naming the chosen icon and the quickLogin flag, then dismisses the sheet. The register
 * link opens the registration URL in WebViewActivity. Closing or cancelling either finishes the
 * host activity or only dismisses the sheet, as the constructor flag decides. The lifecycle
 * overrides call the superclass first and then report to the analytics fragment helper.
 */
package wellaBex.ui.dialog;

import wellaBex.activity.Login.LoginActivity;
import wellaBex.activity.WebView.WebViewActivity;
import wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import app.AppSettings;
import app.support.ServerUrls;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;

// 登入對話框
public class QuickLoginBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener
{
    private ImageView closeButton;
    private ImageView facebookLoginIcon;
    private ImageView googleLoginIcon;
    private ImageView iwowLoginIcon;
    private ImageView facebookLastLoginIcon;
    private ImageView googleLastLoginIcon;
    private ImageView iwowLastLoginIcon;
    private TextView notLoginWarnText;

    /**
     * When true, close and cancel finish the host activity instead of just dismissing the sheet.
     */
    private boolean finishActivityOnCancel;
    /**
     * Cast to Activity whenever finishActivityOnCancel is true, so the constructor must receive an
     * Activity in that case.
     */
    private Context context;
    private ScreenAdapter layoutHelper;
    /**
     * Forwarded unchanged to LoginActivity as the USER_QUICK_LOGIN extra.
     */
    private boolean quickLogin;

    /**
     * The framework re-creates fragments through a public no-argument constructor. Here the
     * context stays null and both flags stay false, so close and cancel only dismiss.
     */
    public QuickLoginBottomSheetDialog()
    {
        super();
    }

    public QuickLoginBottomSheetDialog(Context context,
                                       boolean closeParentActivity,
                                       boolean quickLogin)
    {
        super();

        this.context = context;
        this.finishActivityOnCancel = closeParentActivity;
        this.quickLogin = quickLogin;
    }

    // 開啟內部網頁
    private void openWebView(String title, String url)
    {
        // Takes its context from the fragment, not from the stored field, so this also works after
        // the no-argument constructor. It passes the title and URL as extras and dismisses the
        // sheet once the activity is started.
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("Enter_Point", title);
        intent.putExtra("網址", url);

        startActivity(intent);

        dismiss();
    }

    /**
     * Shows at most one marker, the one matching the stored login type. A null type or any other
     * value leaves every marker as the layout declares it. This must run after bindViews, because
     * it uses the icon fields.
     */
    private void showLastLoginIcon()
    {
        if (AppSettings.getInstance2(this.getActivity()).getLoginType() == null)
            return;

        if (AppSettings.getInstance2(this.getActivity()).getLoginType() == MLinkLoginReqEnumType.LOGIN.Iw_MoneyLink)
            this.iwowLastLoginIcon.setVisibility(View.VISIBLE);
        else if (AppSettings.getInstance2(this.getActivity()).getLoginType() == MLinkLoginReqEnumType.LOGIN.Iw_Facebook)
            this.facebookLastLoginIcon.setVisibility(View.VISIBLE);
        else if (AppSettings.getInstance2(this.getActivity()).getLoginType() == MLinkLoginReqEnumType.LOGIN.Iw_Google)
            this.googleLastLoginIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The last-login markers are scaled but given no click listener, so only the close button, the
     * three login icons and the warning text reach onClick. layoutHelper must already be set,
     * which onCreateView does before calling this.
     */
    private void bindViews(View view)
    {
        this.closeButton = ((ImageView) view.findViewById(R.id.close_dialog));
        this.facebookLoginIcon = ((ImageView) view.findViewById(R.id.facebook_login));
        this.googleLoginIcon = ((ImageView) view.findViewById(R.id.google_login));
        this.iwowLoginIcon = ((ImageView) view.findViewById(R.id.iwow_login));
        this.facebookLastLoginIcon = ((ImageView) view.findViewById(R.id.facebook_lastlogin));
        this.googleLastLoginIcon = ((ImageView) view.findViewById(R.id.google_lastlogin));
        this.iwowLastLoginIcon = ((ImageView) view.findViewById(R.id.iwow_lastlogin));
        this.notLoginWarnText = ((TextView) view.findViewById(R.id.text_notLoginWarn));

        this.closeButton.setOnClickListener(this);
        this.facebookLoginIcon.setOnClickListener(this);
        this.googleLoginIcon.setOnClickListener(this);
        this.iwowLoginIcon.setOnClickListener(this);
        this.notLoginWarnText.setOnClickListener(this);

        this.layoutHelper.adaptView(closeButton);
        this.layoutHelper.adaptView(facebookLoginIcon);
        this.layoutHelper.adaptView(googleLoginIcon);
        this.layoutHelper.adaptView(iwowLoginIcon);
        this.layoutHelper.adaptView(facebookLastLoginIcon);
        this.layoutHelper.adaptView(googleLastLoginIcon);
        this.layoutHelper.adaptView(iwowLastLoginIcon);
        this.layoutHelper.adaptView(view.findViewById(R.id.bottom_sheet));
        this.layoutHelper.adaptView(view.findViewById(R.id.rlRoot));
        this.layoutHelper.adaptView(view.findViewById(R.id.horizontal_line));

        this.layoutHelper.adaptTextView((TextView) view.findViewById(R.id.text_notLoginWarn));
        this.layoutHelper.adaptTextView((TextView) view.findViewById(R.id.textview_login));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The parent of the fragment's view is the bottom sheet's container, and clearing its
        // colour lets the layout's own shape show through.
        super.onActivityCreated(savedInstanceState);
        // make dialog window background transparent
        ((View) getView().getParent()).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Runs when the sheet is cancelled, for example by back or an outside tap, and follows the
        // same finish-or-dismiss rule as the close button.
        super.onCancel(dialog);

        if (this.finishActivityOnCancel)
            ((Activity) this.context).finish();
        else
            dismiss();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        Intent intent = new Intent(getContext(), LoginActivity.class);

        // The close button repeats the cancel rule and then returns early. The intent built above
        // goes unused on this path.
        if (id == R.id.close_dialog)
        {
            if (this.finishActivityOnCancel)
                ((Activity) this.context).finish();
            else
                dismiss();

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        // ServerUrls receives true when dev mode is off and false when it is on.
        if (id == R.id.text_notLoginWarn)
            openWebView(getResources().getString(R.string.mbkapp_string_view_main_menu_register), ServerUrls.getRegisterUrl(!AppSettings.getInstance2(getContext()).isDevMode()));
        else
        {
            // Only the three login icons can reach this branch, because bindViews gives this
            // listener to no other views. So exactly one of these extras is always set.
            if (id == R.id.facebook_login)
                intent.putExtra("USER_LOG_OUT", "USER_LOG_FB");
            else if (id == R.id.google_login)
                intent.putExtra("USER_LOG_OUT", "USER_LOG_GOOGLE");
            else if (id == R.id.iwow_login)
                intent.putExtra("USER_LOG_OUT", "USER_LOG_IWOW");

            intent.putExtra("USER_QUICK_LOGIN", quickLogin);
            // If a LoginActivity is already in the task, the activities above it are cleared and
            // that instance receives the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);

            dismiss();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must come before bindViews, which scales every view through this helper.
        this.layoutHelper = ScreenAdapter.getInstance(getContext());

        View view = inflater.inflate(R.layout.mbkapp_dialog_register, container, false);

        bindViews(view);

        showLastLoginIcon();

        // Opens the sheet fully expanded when it appears, rather than at its collapsed peek
        // height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;

                View bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

                // Throws if design_bottom_sheet is missing from the dialog, because a behavior cannot be
                // found for a null view.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return view;
    }

    /**
     * This override and the four after it call the superclass and then forward the same event to
     * the analytics fragment helper.
     */
    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void onPause()
    {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume()
    {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Sets the register layout as the dialog's content view and makes that view's container
     * transparent.
     */
    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.mbkapp_dialog_register, null);

        dialog.setContentView(contentView);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();

        ((View) contentView.getParent()).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        // The removal and the add made by DialogFragment.show go into one transaction. An instance
        // that is already added is therefore removed and re-added, not added twice.
        super.show(manager.beginTransaction().remove(this), tag);
    }
}
