/*
 * Shows the product page for one subscription, with a description loaded from an asset file, links
 * to terms and privacy pages, and a purchase button. initViews creates a BillingManager and shows
 * a blocking progress dialog; the listener's callbacks dismiss that dialog and store the product
 * details that the button needs. The purchase button launches billing for the matching product. A
 * successful purchase result re-queries products, and a successful consume sets the subscribed
 * flag. When purchases are refreshed, a purchased entry for that product is reported to the
 * PurchaseCallback found in onAttach, but only once the flag is set.
 */
package wellaBex.activity.InAppPurchase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import app.AnalyticsTracker;
import app.AppSettings;
import billing.BillingManager;
import app.log.DebugLog;
import melreRen.base.MBkUIFragment;
import app.support.ServerUrls;
import layout.ScreenAdapter;

// 購買商品資訊頁面
public class GoodLuckPurchaseFragment extends MBkUIFragment implements View.OnClickListener
{
    /**
     * Taken from the parent fragment or from the hosting activity in onAttach, and cleared in
     * onDetach.
     */
    private PurchaseCallback purchaseCallback = null;
    private TextView descText = null;
    private TextView termsText = null;
    private TextView privacyText = null;
    private ImageView subpicImage = null;
    private Button purchaseButton = null;

    /**
     * Holds exactly one entry after loadTerms: the whole asset text, or null if the asset could
     * not be read.
     */
    private Vector<String> contentLines = null;
    private List<ProductDetails> products = null;

    private BillingManager billingManager = null;
    private ProgressDialog progressDialog = null;

    private ScreenAdapter screenAdapter = null;

    /**
     * Set to true only by a successful onConsumeResult and never reset; onPurchasesUpdated reports
     * success only while it is true.
     */
    private boolean subscribed = false;

    /**
     *
     * @param context
     * AppCompatActivity呼叫此fragment時, 可以透過此函數取得傳入的activity.
     */
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        //透過fragment取得上層fragment裡的實作.
        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof PurchaseCallback)
        {
            purchaseCallback = (PurchaseCallback)parentFragment;
        }

        //透過activity取得上層的實作.
        if (context instanceof PurchaseCallback)
        {
            purchaseCallback = (PurchaseCallback)context;
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view)
    {
        descText = view.findViewById(R.id.tv_des);
        termsText = view.findViewById(R.id.tv_terms);
        privacyText = view.findViewById(R.id.tv_privacy_policy);
        subpicImage = (ImageView) view.findViewById(R.id.iv_subpic);
        purchaseButton = (Button) view.findViewById(R.id.btn_purchase);

        termsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        final Boolean SINGLE_PAY_ENABLE = false;
        billingManager = new BillingManager(getActivity(), SINGLE_PAY_ENABLE, billingListener);
        // Stays up until a billing callback calls dismissProgress, and the user cannot cancel it.
        showProgress("資料讀取中");
    }

    @Override
    protected void onDataReady()
    {
        loadTerms();

        if(contentLines.size() > 0) {

            SpannableString content = new SpannableString(contentLines.get(0));
            // LeadingMarginSpan.Standard(0, rest) gives a hanging indent: the first line starts at
            // the margin and later lines are indented by 12 scaled units. It relies on applyTheme
            // having stored screenAdapter before this runs.
            content.setSpan(new LeadingMarginSpan.Standard(0, screenAdapter.scaleX(12.0)), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            descText.setText(content);

        }
    }

    @Override
    protected void onQuoteDisconnected() { }

    @Override
    public void refresh() { }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View view) { }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        this.screenAdapter = screenAdapter;
        screenAdapter.adaptTextView(descText);
        screenAdapter.adaptTextView(termsText);
        screenAdapter.adaptTextView(privacyText);
        screenAdapter.adaptView(subpicImage);
    }

    @Override
    protected int getLayoutId() { return R.layout.mbkapp_layout_fragment_good_luck_purchase; }

    @Override
    public void onDetach()
    {
        super.onDetach();
        purchaseCallback = null;
    }

    @Override
    protected void setupListeners(View view) {

        purchaseButton.setOnClickListener(this);
        termsText.setOnClickListener(this);
        privacyText.setOnClickListener(this);

    }


    @Override
    public void onResume() {
        // Re-checks owned purchases each time the page returns to the foreground; results arrive
        // in onPurchasesUpdated.
        billingManager.refreshPurchases();
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        billingManager.destroy();
        super.onDestroy();

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        // The analytics event is sent on every tap. A purchase is launched only once product
        // details have arrived, and then once for every listed product whose ID matches.
        if (v.getId() == purchaseButton.getId())
        {
            app.report2.AlertDialogHelper.send(getContext(), AppSettings.getInstance2(getContext()).getAnalyticsId(), getContext().getString(R.string.mbroker_app_name),
                    "內購", "D3K");

            // 商品詳情尚未取得時不處理
            if (products != null)
            {
                for (int i = 0; i < products.size(); i++)
                {
                    if (products.get(i).getProductId().equals("good_luck_month_subscription"))
                    {
                        billingManager.launchPurchase(products.get(i));
                    }
                }
            }
        }
        else if (v.getId() == termsText.getId())
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrls.getPrivacyUrl()));
            startActivity(intent);
        }
        else if (v.getId() == privacyText.getId())
        {
            // The dev-mode setting is negated before it is passed to pick the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrls.getMemberTermsPublicUrl(!AppSettings.getInstance2(getContext()).isDevMode())));
            startActivity(intent);
        }

        // Runs for every click, whichever view was tapped.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. After
     * an IOException it returns whatever was read so far. toString decodes the bytes with the
     * platform default charset.
     */
    protected String readStream(InputStream is)
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = 0;
        byte[] buffer = new byte[1024];

        try {
            while ((i = is.read(buffer)) != -1) {
                bo.write(buffer, 0, i);
            }
            bo.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bo.toString();
    }

    private void loadTerms()
    {
        AssetManager am = getActivity().getAssets();
        contentLines = new Vector<>();


        InputStream isFilter = null;
        String content = null;

        try {
            // On failure content stays null, and that null is still added to contentLines.
            isFilter = am.open("good_luck_purchase.txt");

            content = readStream(isFilter);

            isFilter.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        contentLines.add(content);
    }

    /**
     * Any dialog already showing is dismissed first. A new one is created only when the field is
     * null. The dialog is not indeterminate and not cancelable.
     */
    private void showProgress(String message)
    {
        dismissProgress();

        try
        {
            if (progressDialog == null)
            {
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.mbroker_app_name), message, false, false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void dismissProgress()
    {
        try
        {
            // The field is cleared only when the dialog was showing; a dialog that exists but is
            // hidden keeps the field set, and showProgress then creates no new one.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * All billing results come through these callbacks. Each one except onConsumeResult dismisses
     * the loading dialog, on both success and failure.
     */
    private BillingManager.BillingListener billingListener = new BillingManager.BillingListener()
    {
        @Override
        public void onProductDetailsQueried(boolean success, String errorMessage, List<ProductDetails> products)
        {
            dismissProgress();

            if (!success)
            {
                DebugLog.error("RDLOG", String.format("[更新商品詳情錯誤] %s", errorMessage));
                return;
            }
            // On failure this assignment is skipped, so products keeps its previous value; while
            // it is null, the purchase button launches nothing.
            GoodLuckPurchaseFragment.this.products = products;
        }

        @Override
        public void onPurchasesUpdated(boolean success, String errorMessage, List<Purchase> purchases)
        {
            dismissProgress();

            if (!success)
            {
                AnalyticsTracker.trackClickSubscribeCapability("算你好運", false);
                DebugLog.error("RDLOG", String.format("[更新已購買商品錯誤] %s", errorMessage));
                return;
            }

            if (purchases.size() == 0)
            {
                return;
            }

            for(Purchase purchase : purchases)
            {
                List<String> productList = purchase.getProducts();
                for (String product : productList)
                {
                    switch (product)
                    {
                        case "good_luck_month_subscription":

                            // The first purchased match ends the whole scan, so the callback fires
                            // at most once per update, and only after a successful consume has set
                            // subscribed.
                            if (subscribed == true && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                            {
                                AnalyticsTracker.trackClickSubscribeCapability("算你好運", true);
                                purchaseCallback.onPurchaseSuccess();
                                return;
                            }
                            break;

                    }
                }
            }
        }

        @Override
        public void onPurchaseResult(boolean success, int requestCode)
        {

            if (!success)
            {
                // Request code 3 is the only failure reported to the user, as a toast saying no
                // Google account is bound; every other failure just closes the dialog.
                if (requestCode == 3)
                {
                    Toast.makeText(getActivity(), "手機未綁定google帳號", Toast.LENGTH_SHORT).show();
                }
                dismissProgress();
                return;
            }

            // After a successful purchase flow, product details are queried again.
            billingManager.queryProducts();
        }

        @Override
        public void onConsumeResult(String purchaseToken, boolean success, String errorMessage)
        {

            // A successful consume is the only thing that sets subscribed; a failure is logged and
            // the flag stays as it was.
            if (true == success)
            {
                subscribed = true;
            }
            else
            {
                DebugLog.info("RDLOG", String.format("AA [購買商品錯誤] %s", errorMessage));
            }
        }
    };

    /**
     * Implemented by the parent fragment or the hosting activity to learn that the subscription
     * purchase went through.
     */
    public interface PurchaseCallback
    {
        void onPurchaseSuccess();
    }

}
