/*
 * Hosts the subscription screen: it creates a BillingManager in initViews and reacts to its
 * callbacks to build and update the product list. Once billing setup succeeds, product details are
 * queried, three PurchaseItems are built in a fixed order, and the list is posted through the
 * handler to the adapter. Each onResume re-queries owned purchases. A PURCHASED product is marked
 * subscribed in purchaseItems, and only its row is refreshed through handler message 1. Purchase
 * clicks, whether from a row or the main button, look up the matching ProductDetails and launch
 * the billing flow. Detail clicks open PurchaseDirectionActivity with the filled item.
 */
package wellaBex.activity.InAppPurchase;

import wellaBex.activity.PurchaseDirection.PurchaseDirectionActivity;
import wellaBex.activity.PurchaseDirection.PurchaseItem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.AnalyticsTracker;
import app.AppSettings;
import billing.BillingManager;
import app.report2.AlertDialogHelper;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.log.DebugLog;
import melreRen.base.MBkUIFragment;
import app.support.PurchaseItemFactory;
import app.support.ServerUrls;

/**
 * Implements the adapter's listener, so rows report their purchase and detail clicks back here by
 * SKU.
 */
public class PurchaseFragment extends MBkUIFragment implements View.OnClickListener, PurchaseAdapter.PurchaseActionListener {

    public interface PurchaseHost {
    }

    private final int MODE_IDLE = 0;
    private final int MODE_BUSY = 1;


    /**
     * Set in onAttach and cleared in onDetach. A host activity takes priority over a host parent
     * fragment.
     */
    private PurchaseHost callback = null;

    private TextView descTitleView = null;
    private TextView descView = null;
    private TextView termsView = null;
    private TextView privacyView = null;
    private ImageView subImageView = null;
    private Button purchaseButton = null;
    private LinearLayout rootLayout = null;
    private RecyclerView purchaseList = null;
    private View underlineView = null;

    private PurchaseAdapter adapter = null;
    private Vector<String> purchaseText = null;
    /**
     * Null until onProductDetailsQueried succeeds; purchase clicks search this list for the
     * product to launch.
     */
    private List<ProductDetails> productDetails = null;
    /**
     * Replaced by a new list on each successful product query. The adapter receives a copy, but
     * both share the same PurchaseItem objects, so setSubscribed on one is visible through the
     * other.
     */
    private List<PurchaseItem> purchaseItems = new ArrayList<>();

    private BillingManager billingManager = null;

    private ProgressDialog progressDialog = null;
    private ScaledScreenAdapter textSizer = null;

    /**
     * Set after a successful purchase result but not read anywhere in this class.
     */
    private boolean subscribed = false;


    public PurchaseFragment() {
        super();
    }

    /**
     * Message 0 pushes the whole product list to the adapter. Message 1 refreshes the single row
     * at index arg1 after its item was changed in place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //更新商品後，可以顯示商品詳情。
                    adapter.submitList(new ArrayList<>(purchaseItems));
                    break;
                case 1:
                    adapter.notifyItemChanged(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Any visible dialog is dismissed first, so at most one progress dialog exists at a time.
     * Failures while showing it are logged rather than thrown.
     */
    private void showProgress(String message) {
        hideProgress();
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.mbroker_app_name), message, false, false);
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        }
    }

    public void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // The reference is cleared only when the dialog was showing. A dialog that is
                // already dismissed stays referenced, and showProgress then will not create a new
                // one.
                progressDialog = null;
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        }
    }

    /**
     * Billing callbacks run in this order: onSetupFinished, then onProductDetailsQueried after
     * queryProducts, with onPurchasesQueried after each refreshPurchases call and onPurchaseResult
     * after a launched purchase.
     */
    private BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {
        @Override
        public void onPurchaseResult(String skuPurchased, boolean success, String error) {
            // Only analytics and the subscribed flag change here; the list is not updated from
            // this callback.
            if (true == success) {
                recordPurchaseResult(skuPurchased, true);
                subscribed = true;
            } else {
                recordPurchaseResult(skuPurchased, false);
                DebugLog.info("RDLOG", String.format("AA [購買商品錯誤] %s", error));
            }
        }

        @Override
        public void onPurchasesQueried(boolean success, String message, List<Purchase> purchases) {
            hideProgress();
            if (false == success) {
                AnalyticsTracker.trackClickSubscribeCapability("D3K", false);
                DebugLog.error("RDLOG", String.format("[更新已購買商品錯誤] %s", message));
            } else {
                // No purchases at all ends handling with a short toast.
                if (purchases.size() == 0) {
                    Toast.makeText(getActivity(), "尚未訂閱任何項目", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each owned product is checked against the three known SKUs. The first PURCHASED
                // match ends the whole method, whether or not a row with that SKU was found, so
                // later purchases are not examined. A non-PURCHASED state breaks out to the next
                // product.
                for (Purchase purchase : purchases) {
                    List<String> skuds = purchase.getProducts();
                    for (String sku : skuds) {
                        switch (sku) {
                            case "month_subscription":
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    AnalyticsTracker.trackClickSubscribeCapability("D3K", true);
                                    // If product details have not arrived yet, purchaseItems is
                                    // empty, so nothing is marked. The method still returns.
                                    for (int i = 0; i < purchaseItems.size(); i++) {
                                        if (purchaseItems.get(i).getPurchaseSKU().equals("month_subscription")) {
                                            purchaseItems.get(i).setSubscribed(true);
                                            // The index i is valid for the adapter as well,
                                            // because the submitted copy keeps the order of
                                            // purchaseItems.
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1;
                                            msg.arg1 = i;
                                            handler.sendMessage(msg);
                                            return;
                                        }
                                    }
                                    return;
                                }
                                break;
                            case "no_ads_monthly_renewable":
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    for (int i = 0; i < purchaseItems.size(); i++) {
                                        if (purchaseItems.get(i).getPurchaseSKU().equals("no_ads_monthly_renewable")) {
                                            purchaseItems.get(i).setSubscribed(true);
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1;
                                            msg.arg1 = i;
                                            handler.sendMessage(msg);
                                            return;
                                        }
                                    }
                                    return;
                                }
                                break;
                            case "original_signal_monthly_renewable":
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    for (int i = 0; i < purchaseItems.size(); i++) {
                                        if (purchaseItems.get(i).getPurchaseSKU().equals("original_signal_monthly_renewable")) {
                                            purchaseItems.get(i).setSubscribed(true);
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1;
                                            msg.arg1 = i;
                                            handler.sendMessage(msg);
                                            return;
                                        }
                                    }
                                    return;
                                }
                                break;
                        }
                    }
                }
            }
        }

        @Override
        public void onProductDetailsQueried(boolean success, String message, List<ProductDetails> productDetailsList) {
            hideProgress();
            if (false == success) {
                DebugLog.error("RDLOG", String.format("[更新商品詳情錯誤] %s", message));
            } else {
                // The product list built here does not depend on productDetailsList. The three
                // items come from PurchaseItemFactory by SKU in this fixed order, and the returned
                // details are kept only for launching purchases.
                productDetails = productDetailsList;
                purchaseItems = new ArrayList<>();
                purchaseItems.add(PurchaseItemFactory.createPurchaseItem(getContext(), "original_signal_monthly_renewable"));
                purchaseItems.add(PurchaseItemFactory.createPurchaseItem(getContext(), "month_subscription"));
                purchaseItems.add(PurchaseItemFactory.createPurchaseItem(getContext(), "no_ads_monthly_renewable"));

                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onSetupFinished(boolean success, int errorCode) {
            if (false == success) {
                // For error code 3 a short toast is shown. Every other failure only dismisses the
                // progress dialog.
                if (errorCode == 3)
                    Toast.makeText(getActivity(), "手機未綁定google帳號", Toast.LENGTH_SHORT).show();
                hideProgress();
            } else {
                // Product details are queried only after setup succeeds; the results arrive in
                // onProductDetailsQueried.
                billingManager.queryProducts();
            }
        }
    };

    /**
     * Reads the bundled purchase.txt asset into purchaseText. One entry is always added, and it is
     * null if opening the asset failed.
     */
    private void loadPurchaseText() {
        AssetManager am = getActivity().getAssets();
        purchaseText = new Vector<>();

        String str = null;
        try {
            InputStream is = am.open("purchase.txt");
            str = readStream(is);
            is.close();
        } catch (IOException exc) {
            DebugLog.logException("RDLog", exc);
        }
        purchaseText.add(str);
    }

    /**
     * Maps each of the three known SKUs to an analytics label. Any other SKU leaves type
     * unchanged, so no event is sent.
     */
    private void recordPurchaseResult(String sku, boolean subscribed) {
        String type = "";

        switch (sku) {
            case "no_ads_monthly_renewable":
                type = "無廣告內購";
                break;
            case "original_signal_monthly_renewable":
                type = "透視主力";
                break;
            case "month_subscription":
                type = "風向自選";
                break;
        }

        if (!type.equals("")){
            AnalyticsTracker.trackClickToSubscribe("挖友訂閱專區", type, subscribed);
        }
    }

    @Override
    public void onPurchaseClick(String sku) {
        // Every ProductDetails whose id equals sku gets its own launch, not just the first one
        // found.
        for (int i = 0; i < productDetails.size(); i++) {
            if (productDetails.get(i).getProductId().equals(sku)) {
                billingManager.launchPurchase(productDetails.get(i));
            }
        }
    }

    @Override
    public void onDetailClick(String sku) {
        //確認是否已有商品介紹的資訊填充。
        PurchaseItem purchaseItem = findItemBySku(sku);
        PurchaseItemFactory.fillDirectionData(getContext(), purchaseItem);

        Intent intent = new Intent(getContext(), PurchaseDirectionActivity.class);
        // The item goes into the Intent as an extra, which requires PurchaseItem to be
        // Serializable or Parcelable.
        intent.putExtra("BUNDLE_STING_PURCHASE_TITLE", purchaseItem);
        startActivity(intent);
    }

    public PurchaseItem findItemBySku(String sku) {
        if (purchaseItems != null) {
            for (PurchaseItem purchaseItem : purchaseItems) {
                if (purchaseItem.getPurchaseSKU().equals(sku)) {
                    return purchaseItem;
                }
            }
        }
        return new PurchaseItem();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_purchase;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        descTitleView = root.findViewById(R.id.tv_des_title);
        descView = root.findViewById(R.id.tv_des);
        termsView = root.findViewById(R.id.tv_terms);
        privacyView = root.findViewById(R.id.tv_privacy_policy);
        subImageView = root.findViewById(R.id.iv_subpic);
        purchaseButton = root.findViewById(R.id.btn_purchase);
        purchaseList = root.findViewById(R.id.recyclerview_purchase);
        rootLayout = root.findViewById(R.id.linearlayout_root);
        termsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        underlineView = root.findViewById(R.id.view_purchase_underline);

        // Creating the manager starts the billing callback chain, and the progress dialog stays up
        // until a setup failure or a query result hides it.
        billingManager = new BillingManager(getActivity(), false, billingListener);
        showProgress("資料讀取中");

        purchaseItems = new ArrayList<>();


        // This layout manager reports that it cannot scroll vertically, so the list does not
        // scroll by itself.
        LinearLayoutManager layout = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                //禁止RecyclerView滑動
                return false;
            }
        };
        purchaseList.setLayoutManager(layout);

        // The adapter starts empty; rows appear only after message 0 submits the product list.
        adapter = new PurchaseAdapter(getActivity());
        purchaseList.setAdapter(adapter);
    }

    @Override
    protected void onQuoteDisconnected() {
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {

    }

    @Override
    protected void setupListeners(View root) {
        purchaseButton.setOnClickListener(this);
        termsView.setOnClickListener(this);
        privacyView.setOnClickListener(this);

        adapter.setListener(this);
    }

    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        // The passed-in adapter is ignored in favour of the scaled instance. That instance is kept
        // in textSizer because onDataReady needs scaleX, so applyTheme must run before
        // onDataReady.
        ScaledScreenAdapter textSizer = ScaledScreenAdapter.getScaledInstance(this.getContext());

        textSizer.adaptTextView(descTitleView);
        textSizer.adaptTextView(descView);
        textSizer.adaptTextView(termsView);
        textSizer.adaptTextView(privacyView);
        textSizer.adaptView(subImageView);
        textSizer.adaptView(rootLayout);
        textSizer.adaptView(purchaseList);
        textSizer.adaptView(underlineView);
        this.textSizer = textSizer;
    }

    @Override
    protected void onDataReady() {
        loadPurchaseText();
        if (purchaseText.size() > 0) {
            SpannableString ss = new SpannableString(purchaseText.get(0));
            // LeadingMarginSpan.Standard(first, rest) leaves the first line of each paragraph
            // flush and indents the following lines by 12 units, scaled by textSizer.scaleX.
            LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(0, this.textSizer.scaleX(12.0));
            ss.setSpan(span, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            descView.setText(ss);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof PurchaseFragment.PurchaseHost) {
            callback = (PurchaseFragment.PurchaseHost) parent;
        }
        // Checked second, so a host activity overrides a host parent fragment when both implement
        // PurchaseHost.
        if (context instanceof PurchaseFragment.PurchaseHost) {
            callback = (PurchaseFragment.PurchaseHost) context;
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == purchaseButton.getId()) {
            String analyticsId = AppSettings.getInstance(getContext()).getAnalyticsId();
            String appName = getContext().getString(R.string.mbroker_app_name);

            // The event is sent before the purchase launches, so it is recorded even when
            // productDetails is still null and nothing launches.
            AlertDialogHelper.send(
                    getContext()
                    , analyticsId
                    , appName
                    , "內購"
                    , "D3K"
            );

            if (productDetails != null) {
                for (int i = 0; i < productDetails.size(); i++) {
                    // The main button always buys month_subscription, regardless of which rows are
                    // shown.
                    if (productDetails.get(i).getProductId().equals("month_subscription")) {
                        billingManager.launchPurchase(productDetails.get(i));
                    }
                }
            }
        } else if (v.getId() == termsView.getId()) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(ServerUrls.getPrivacyUrl()));
            startActivity(intent);
        } else if (v.getId() == privacyView.getId()) {
            // The URL getter receives true when the app is not in dev mode.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(ServerUrls.getMemberTermsPublicUrl(!AppSettings.getInstance(getContext()).isDevMode())));
            startActivity(intent);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the fragment itself is torn down.
        billingManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onResume() {

        // Runs on every resume, including the return from the billing flow, so subscription state
        // is re-queried and rows updated through onPurchasesQueried.
        billingManager.refreshPurchases();
        super.onResume();
    }


    //讀取txt內容
    protected String readStream(InputStream is) {

        // Copies the stream one byte at a time until read returns -1, then closes both streams. On
        // IOException it returns whatever bytes were read so far. toString decodes the bytes with
        // the platform default charset.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i;

        try {
            i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            bo.close();
            is.close();

        } catch (IOException exc) {
            DebugLog.logException("RDLog", exc);
        }

        return bo.toString();
    }

    /**
     * Marks every row whose SKU equals productId by editing the adapter's current items in place,
     * then posts a row refresh for each one. Matching does not stop at the first hit.
     */
    public void markSubscribed(String productId) {
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i).getPurchaseSKU().equals(productId)) {
                adapter.getItems().get(i).setSubscribed(true);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = i;
                handler.sendMessage(msg);
            }
        }

    }
}
