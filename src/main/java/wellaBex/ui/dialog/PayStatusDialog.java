/*
 * Shows the monthly subscription status in a dialog and lets the user subscribe, restore purchases
 * or switch between a neutral view and a subscription view. onCreate binds and scales the views,
 * creates a BillingManager wired to billingCallback and starts in the reset state. The callback
 * turns purchase queries into handler messages. handleMessage then uses the purchases stored in
 * AppSettings to choose between the renewal date and the failure text. A ListPopupWindow over
 * filterOptions is rebuilt on every open and acts as the selector: position 0 resets the views,
 * and position 1 shows the expiry or unsubscribed state. The confirm, back, outside-touch and
 * subscribe paths reset the views and close the popup.
 */
package wellaBex.ui.dialog;

import wellaBex.activity.InAppPurchase.PurchaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.List;

import billing.BillingManager;
import app.report2.AlertDialogHelper;
import layout.ScaledScreenAdapter;
import app.AnalyticsTracker;
import app.AppSettings;
import melreRen.ui.dialog.UnShakableDialog;

public class PayStatusDialog extends UnShakableDialog implements View.OnClickListener, AdapterView.OnItemClickListener , AdapterView.OnItemSelectedListener , PopupWindow.OnDismissListener {

    /**
     * Positions in filterOptions that get their own handling in onItemClick and onItemSelected;
     * any other position only changes the label.
     */
    private final int firstIndex = 0;
    private final int secondIndex = 1;

    private TextView titleView = null;
    private TextView subsContentView = null;
    private TextView nextPayTitleView = null;
    private TextView nextPayContentView = null;
    private Spinner spinner = null;
    private TextView chooseTextView = null;
    private ImageView arrowImage = null;
    private RelativeLayout spinnerLayout = null;
    private ListPopupWindow popupWindow = null;
    private PaySpinnerAdapter spinnerAdapter;
    /**
     * Loaded by a field initializer, which runs after the Dialog constructor, so getContext()
     * already returns the context here. Entry 0 is the default label set in onCreate and in each
     * openSpinner call.
     */
    private String[] filterOptions = getContext().getResources().getStringArray(R.array.mbkapp_string_view_sorder_filter_stuaus_array_strings);

    private TextView confirmView = null;
    private RelativeLayout confirmLayout = null;
    private TextView subReplyView = null;
    private RelativeLayout subReplyLayout = null;
    private TextView subView = null;
    private RelativeLayout subLayout = null;

    /**
     * Kept for AppSettings lookups and cast to Activity in onCreate, so the dialog has to be
     * constructed with an Activity.
     */
    private Context context = null;
    private BillingManager billingManager = null;
    /**
     * Product details used to launch a purchase; null until onProductDetailsQueried delivers a
     * list.
     */
    private List<com.android.billingclient.api.ProductDetails> purchaseList = null;
    private ScaledScreenAdapter themeHelper; // theme adapter

    /**
     * When set, it is given the product id each time a queried purchase contains
     * month_subscription.
     */
    private PurchaseActivity.PurchaseCallback purchaseListener = null;

    /**
     * The window feature is requested here, before onCreate calls setContentView, because Android
     * refuses feature requests once content has been added.
     */
    public PayStatusDialog(Context activity) {
        super(activity, AppSettings.getInstance2(activity));
        this.context = activity;
        themeHelper = ScaledScreenAdapter.getScaledInstance(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Bridges BillingManager results to the UI: purchase queries become handler messages, product
     * details are cached, and a successful consume triggers a fresh purchase query.
     */
    private BillingManager.BillingListener billingCallback = new BillingManager.BillingListener() {

        @Override
        public void onPurchaseUpdated(String s, boolean b, String s1) {

        }

        @Override
        public void onPurchasesQueried(boolean b, String s, List<Purchase> list) {
            // A single Message is obtained up front and sent as what=1 on failure or what=0 for a
            // match. A result that holds purchases but no month_subscription id sends nothing and
            // leaves the views as they are.
            Message message = handler.obtainMessage();
            // Because of the ||, list.size() runs only when b is true.
            if (!b || list.size() == 0) {
                message.what = 1;
                handler.sendMessage(message);
                return;
            }
            for (Purchase purchase : list) {
                List<String> idList = purchase.getProducts();

                for (String id : idList) {
                    // Example: one purchase with products ["month_subscription"] sends one what=0
                    // message and reports that id to the listener.
                    if ("month_subscription".equals(id)) {
                        message.what = 0;
                        handler.sendMessage(message);
                        if (purchaseListener != null) {
                            purchaseListener.onPurchaseResult("month_subscription");
                        }
                    }
                }
            }
        }

        @Override
        public void onProductDetailsQueried(boolean b, String s, List<com.android.billingclient.api.ProductDetails> list) {
            // Stored whatever b is, so a failed query can replace an earlier list.
            purchaseList = list;
        }

        @Override
        public void onConsumed(boolean b, int i) {       // consume callback
            // A failed consume stops here. A successful one re-queries purchases, and that result
            // comes back through onPurchasesQueried.
            if (b == false) {
                return;
            }
            billingManager.queryPurchases();
        }
    };

    /**
     * Created by a field initializer with no Looper argument, so it binds to the looper of the
     * thread that builds the dialog, and handleMessage runs there, where the views are changed.
     */
    @SuppressLint("HandlerLeak")
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:                                                               //  subScribed status
                    // Case 0 ignores the callback's list and re-reads the purchases stored in
                    // AppSettings; when that list is empty, nothing on screen changes. Example:
                    // stored purchases containing month_subscription show the renewal date, while
                    // a non-empty list without it shows the failure text.
                    if (AppSettings.getInstance2(context).getPurchases().size() == 0) {
                        break;
                    }
                    boolean isSubscribed = BillingManager.hasProduct(AppSettings.getInstance2(context).getPurchases(), "month_subscription");
                    if (isSubscribed) {
                        showMonthSubscriptionRenew();
                    }
                    else {
                        showPurchaseFailed();
                    }
                    break;
                case 1:
                    // Last case, so no break is needed.
                    showPurchaseFailed();
            }
        }
    };

    /**
     * Unsubscribed layout: the subscribe and restore buttons are shown and confirm is hidden. Both
     * next-payment views are INVISIBLE, so they still take their space.
     */
    private void showUnsubscribedState() {
        subLayout.setVisibility(View.VISIBLE);
        subReplyLayout.setVisibility(View.VISIBLE);

        confirmLayout.setVisibility(View.GONE);
        subsContentView.setVisibility(View.VISIBLE);
        subsContentView.setText("尚未訂閱收費");

        nextPayTitleView.setVisibility(View.INVISIBLE);
        nextPayContentView.setVisibility(View.INVISIBLE);
    }

    // update status ui for purchase failed  ****** //
    private void showPurchaseFailed() {
        subLayout.setVisibility(View.VISIBLE);
        subReplyLayout.setVisibility(View.VISIBLE);

        confirmLayout.setVisibility(View.GONE);

        subsContentView.setText("尚未訂閱收費");

        nextPayTitleView.setVisibility(View.INVISIBLE);
        nextPayContentView.setVisibility(View.VISIBLE);
        nextPayContentView.setText("回覆購買失敗");
        nextPayContentView.setTextColor(Color.RED);
    }

    // update status ui for an active subscription of the given product ****** //
    private void showExpiredRenew(String productID) {

        subLayout.setVisibility(View.GONE);
        subReplyLayout.setVisibility(View.GONE);

        confirmLayout.setVisibility(View.VISIBLE);
        subsContentView.setVisibility(View.VISIBLE);
        subsContentView.setText("到期自動續訂");

        nextPayTitleView.setVisibility(View.VISIBLE);
        nextPayContentView.setVisibility(View.VISIBLE);

        String expireDate = AppSettings.getInstance2(context).getSubscriptionExpireDate(productID);
        nextPayContentView.setText(expireDate);
    }

    // update status ui for purchase successful or purchase recovery  *** //
    private void showMonthSubscriptionRenew() {

        subLayout.setVisibility(View.GONE);
        subReplyLayout.setVisibility(View.GONE);

        confirmLayout.setVisibility(View.VISIBLE);
        subsContentView.setText("到期自動續訂");

        nextPayTitleView.setVisibility(View.VISIBLE);
        nextPayContentView.setVisibility(View.VISIBLE);

        String expireDate = AppSettings.getInstance2(context).getSubscriptionExpireDate("month_subscription");
        nextPayContentView.setText(expireDate);
    }

    /**
     * Neutral state used on create, for option 0 and on the confirm, back, outside-touch and
     * subscribe paths. Status and next-payment content are invisible, the next-payment title and
     * confirm are shown, and subscribe and restore are hidden.
     */
    private void resetStatusViews() {           // initial status or all click back ****** //
        subsContentView.setVisibility(View.INVISIBLE);
        nextPayContentView.setVisibility(View.INVISIBLE);

        nextPayTitleView.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.VISIBLE);

        subLayout.setVisibility(View.GONE);
        subReplyLayout.setVisibility(View.GONE);
    }


    /**
     * openSpinner runs first, so popupWindow is never null at dismiss, even when the user never
     * opened it. It also sets the label back to filterOptions[0], and the rotation to 0 here
     * replaces the arrow turn that openSpinner started. dismiss then fires onDismiss, which
     * restores the arrow and background again.
     */
    private void closeSpinner() {
        openSpinner(spinnerLayout);      //   reset pop window
        arrowImage.animate().rotation(0).start();
        spinnerLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.mbkui_paystatus_spinner_background));
        popupWindow.dismiss();
    }

    /**
     * Builds a new ListPopupWindow and adapter on every call and resets the label to the first
     * option each time. The popup is anchored to view and takes its width from view.getWidth(), so
     * the anchor must already be laid out. It is modal, so outside taps close it. Item taps reach
     * onItemClick and closing reaches onDismiss.
     */
    private void openSpinner(View view) {
        popupWindow = new ListPopupWindow(getContext());
        chooseTextView.setText(filterOptions[firstIndex]);
        spinnerAdapter = new PaySpinnerAdapter(getContext(), R.layout.mbkapp_layout_edit_portfolio_item, filterOptions);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.mbkui_paystatus_list_popwindow_background));
        spinnerLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.mbkui_paystatus_spinner_open_background));  // update to spinner top
        popupWindow.setAdapter(spinnerAdapter);
        popupWindow.setOnItemClickListener(this);
        popupWindow.setOnDismissListener(this);
        popupWindow.setAnchorView(view);

        popupWindow.setWidth(view.getWidth());
        popupWindow.setModal(true);
        popupWindow.show();
        // The arrow turns to 180 degrees over 500 ms only once show() has put the popup on screen.
        if (popupWindow.isShowing()) {
            arrowImage.animate().setDuration(500).rotation(180).start();
        }
    }

    @Override
    protected void onOutsideTouch() {
        resetStatusViews();
        closeSpinner();
        AnalyticsTracker.trackClickSubscribePrePage("付費狀況", "D3K", false);
    }

    @Override
    public void onBackPressed() {
        resetStatusViews();
        closeSpinner();
        AnalyticsTracker.trackClickSubscribePrePage("付費狀況", "D3K", false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbkapp_dialog_paystatus);
        billingManager = new BillingManager((Activity) context, false, billingCallback);

        titleView = (TextView) findViewById(R.id.tv_Title);
        subsContentView = (TextView) findViewById(R.id.tv_SubsContent);

        nextPayTitleView = (TextView) findViewById(R.id.tv_NextPayTitle);
        nextPayContentView = (TextView) findViewById(R.id.tv_NextPayContent);

        spinner = (Spinner) findViewById(R.id.sp_SubScripItem);
        chooseTextView = (TextView) findViewById(R.id.tv_choose_text);
        spinnerLayout = (RelativeLayout) findViewById(R.id.rv_paystatus_spinner);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow_down);

        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmLayout = (RelativeLayout) findViewById(R.id.rl_confirm);
        subView = (TextView) findViewById(R.id.tv_sub);
        subLayout = (RelativeLayout) findViewById(R.id.rl_sub);
        subReplyView = (TextView) findViewById(R.id.tv_subreply);
        subReplyLayout = (RelativeLayout) findViewById(R.id.rl_subreply);

        themeHelper.adaptTextView(titleView);
        themeHelper.adaptTextView(subsContentView);
        themeHelper.adaptTextView(nextPayContentView);
        themeHelper.adaptTextView(nextPayTitleView);
        themeHelper.adaptTextView(confirmView);
        themeHelper.adaptTextView(subReplyView);
        themeHelper.adaptTextView(subView);
        themeHelper.adaptTextView((TextView) findViewById(R.id.tv_SubsTitle));

        themeHelper.adaptView((LinearLayout) findViewById(R.id.ll_content));
        themeHelper.adaptView((LinearLayout) findViewById(R.id.ll_dialog));
        themeHelper.adaptView(spinner);
        themeHelper.adaptView(confirmLayout);
        themeHelper.adaptView(subReplyLayout);
        themeHelper.adaptView(subLayout);
        themeHelper.adaptView(findViewById(R.id.verticalDiv1));

        themeHelper.adaptTextView(chooseTextView);
        themeHelper.adaptView(arrowImage);
        themeHelper.adaptView(spinnerLayout);

        // These four layouts route through onClick, while popup items go through onItemClick.
        confirmLayout.setOnClickListener(this);
        subReplyLayout.setOnClickListener(this);
        subLayout.setOnClickListener(this);
        spinnerLayout.setOnClickListener(this);

        resetStatusViews();
        chooseTextView.setText(filterOptions[0]);
    }

    @Override
    public void onDismiss() {
        arrowImage.animate().setDuration(500).rotation(0).start();
        spinnerLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.mbkui_paystatus_spinner_background));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == confirmLayout.getId()) {
            AnalyticsTracker.trackClickSubscribePrePage("付費狀況", "D3K", false);
            dismiss();
            resetStatusViews();
            closeSpinner();
        }
        else if (view.getId() == subLayout.getId()) {
            // The purchase only starts when the label equals this exact text. The label comes from
            // filterOptions, so that array must hold the same string. The dialog is dismissed and
            // reports true either way.
            if (chooseTextView.getText().toString().equals("風向自選")) {
                AlertDialogHelper.send(getContext(), AppSettings.getInstance2(getContext()).getAnalyticsId(), getContext().getString(R.string.mbroker_app_name), "內購", "D3K");

                // Launches a flow for each product detail whose id is month_subscription;
                // purchaseList has to be non-null by this point.
                for (int i = 0; i < purchaseList.size(); i++) {
                    if (purchaseList.get(i).getProductId().equals("month_subscription")) {
                        billingManager.launchPurchaseFlow(purchaseList.get(i));
                    }
                }
            }
            AnalyticsTracker.trackClickSubscribePrePage("付費狀況", "D3K", true);
            dismiss();
            resetStatusViews();
            closeSpinner();
        }
        else if (view.getId() == subReplyLayout.getId()) {
            // Restore keeps the dialog open and does not reset the views.
            billingManager.restorePurchases();
        }
        else if (view.getId() == spinnerLayout.getId()) {
            openSpinner(spinnerLayout);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        chooseTextView.setText(filterOptions[position]);
        popupWindow.dismiss();
        if (position == firstIndex) {
            resetStatusViews();
        } else if (position == secondIndex) {
            boolean isSubscribed = BillingManager.hasProduct(AppSettings.getInstance2(context).getPurchases(), "month_subscription");
            if (isSubscribed) {
                showExpiredRenew("month_subscription");
            } else {
                showUnsubscribedState();
            }
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    @SensorsDataInstrumented
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == firstIndex) {
            resetStatusViews();
        } else if (position == secondIndex) {
            boolean isSubscribed = BillingManager.hasProduct(AppSettings.getInstance2(context).getPurchases(), "month_subscription");
            if (isSubscribed) {
                showExpiredRenew("month_subscription");
            } else {
                showUnsubscribedState();
            }
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
