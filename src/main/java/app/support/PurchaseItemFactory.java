/*
 * Builds PurchaseItem objects for three subscription SKUs from string resources, the purchase
 * state in AppSettings and BillingManager, and a shared payment text asset. createPurchaseItem
 * fills the summary texts and the subscribed flag for a SKU. createPurchaseItemBySelection maps a
 * display label to a SKU, then calls fillDirectionData. That call adds a drawable, further texts
 * and the asset text that readPurchaseText loads through readStream. An unknown SKU gives a
 * default-constructed PurchaseItem.
 */
package app.support;

import wellaBex.activity.PurchaseDirection.PurchaseItem;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.SpannableString;

import app.AppSettings;
import app.log.DebugLog;

import com.midero.wellaBex.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import billing.BillingManager;

public class PurchaseItemFactory {
    public PurchaseItemFactory() {

    }

    /**
     * Reads the whole purchase.txt asset as text. If the asset cannot be opened, the IOException
     * is only logged and Content stays null.
     */
    public static String readPurchaseText(Context context) {
        String Content = null;
        AssetManager assetManager = context.getAssets();
        Vector<String> files = new Vector<String>();
        String strFileName = "purchase.txt";
        InputStream istr;
        try {
            istr = assetManager.open(strFileName);
            Content = readStream(istr);
            istr.close();
        } catch (IOException e) {
            DebugLog.logException("RDLog", e);
        }
        files.add(Content);

        return files.size() > 0 ? (new SpannableString(files.get(0))).toString() : "";
    }

    public static PurchaseItem createPurchaseItem( Context context, String purchaseSKU ){
        // The flag starts true only while paid features are not restricted; otherwise each branch
        // replaces it with whether that specific SKU was purchased.
        boolean isSubscribe = !AppSettings.getInstance2(context).isRestricted();
        // Each case hands PurchaseItem the same SKU string as its label, so the item's SKU is the
        // one checked in purchases. Any other SKU returns a default PurchaseItem without reading
        // purchases.
        switch (purchaseSKU) {
            case "month_subscription":
                if(!isSubscribe){
                    //已訂閱風向自選
                    isSubscribe = BillingManager.hasPurchase(
                            AppSettings.getInstance2(context).getPurchases(),
                            "month_subscription"
                    );
                }
                return new PurchaseItem(
                        context.getString(R.string.mbkapp_string_wa_friend_wind_direction_main_action),
                        context.getString(R.string.mbkapp_string_wa_friend_wind_direction_content_description),
                        context.getString(R.string.mbkapp_string_wa_friend_wind_direction_money),
                        "month_subscription",
                        context.getString(R.string.mbkapp_string_wa_friend_wind_direction_details),
                        context.getString(R.string.mbkapp_string_wa_friend_try_out_thirty_days),
                        isSubscribe
                );
            case "original_signal_monthly_renewable":
                if(!isSubscribe){
                    //已訂閱透視主力
                    isSubscribe = BillingManager.hasPurchase(
                            AppSettings.getInstance2(context).getPurchases(),
                            "original_signal_monthly_renewable"
                    );
                }
                return new PurchaseItem(
                        context.getString(R.string.mbkapp_string_wa_friend_original_sign_direction_main_action),
                        context.getString(R.string.mbkapp_string_wa_friend_original_sign_direction_content_description),
                        context.getString(R.string.mbkapp_string_wa_friend_original_sign_direction_money),
                        "original_signal_monthly_renewable",
                        context.getString(R.string.mbkapp_string_wa_friend_original_sign_direction_details),
                        context.getString(R.string.mbkapp_string_wa_friend_wind_direction_subscribe),
                        isSubscribe
                );
            case "no_ads_monthly_renewable":
                if(!isSubscribe){
                    //已訂閱無廣告
                    isSubscribe = BillingManager.hasPurchase(
                            AppSettings.getInstance2(context).getPurchases(),
                            "no_ads_monthly_renewable"
                    );
                }
                return new PurchaseItem(
                        context.getString(R.string.mbkapp_string_wa_friend_no_ads),
                        context.getString(R.string.mbkapp_string_wa_friend_no_ads_content_description),
                        context.getString(R.string.mbkapp_string_wa_friend_no_ads_money),
                        "no_ads_monthly_renewable",
                        context.getString(R.string.mbkapp_string_wa_friend_no_ads_details),
                        context.getString(R.string.mbkapp_string_wa_friend_no_ads_subscribe),
                        isSubscribe
                );
            default:
                return new PurchaseItem();
        }
    }

    /**
     * Selection must be non-null, because equals is called on it. The three labels map to the SKUs
     * that createPurchaseItem handles. An unmatched label keeps whatever SKU the default
     * constructor set before fillDirectionData runs.
     */
    public static PurchaseItem createPurchaseItemBySelection( Context context, String Selection ){
        PurchaseItem purchaseItem = new PurchaseItem();
        if( Selection.equals("風向自選") )
            purchaseItem.setPurchaseSKU("month_subscription");
        else if( Selection.equals("透視主力") )
            purchaseItem.setPurchaseSKU("original_signal_monthly_renewable");
        else if( Selection.equals("無廣告內購") )
            purchaseItem.setPurchaseSKU("no_ads_monthly_renewable");
        fillDirectionData(context, purchaseItem);
        return purchaseItem;
    }

    /**
     * Copies the stream into memory in reads of up to 1024 bytes until read returns -1; for
     * example, a 2500-byte asset usually arrives as 1024, 1024 and 452 bytes. Both streams are
     * then closed and the bytes are decoded with the platform default charset. On an IOException
     * it logs and returns whatever was read before the failure.
     */
    protected static String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = 0;
        byte[] arrayByte = new byte[1024];
        try {
            while ((i = is.read(arrayByte)) != -1) {
                bo.write(arrayByte, 0, i);
            }
            bo.close();
            is.close();
        } catch (IOException ioe) {
            DebugLog.logException("RDLog", ioe);
        }
        return bo.toString();
    }

    // 付款說明
    public static void fillDirectionData(Context context, PurchaseItem item) {
        // An empty SKU skips filling, and a SKU missing from the switch also leaves the item
        // unchanged.
        if( !item.getPurchaseSKU().isEmpty() ){
            switch ( item.getPurchaseSKU() ) {

                case "month_subscription":
                    // Every case reads purchase.txt again through readPurchaseText, so each fill
                    // opens the asset once.
                    item.setDirectionData(
                            R.drawable.mbkapp_activity_purchase_month_subscription,
                            context.getString(R.string.mbkapp_string_wa_friend_wind_direction_subscribe_summary),
                            context.getString(R.string.mbkapp_string_wa_friend_wind_direction_subscribe_warning),
                            context.getString(R.string.mbkapp_string_wa_friend_try_out_thirty_days),
                            readPurchaseText(context)
                    );
                    break;

                case "original_signal_monthly_renewable":
                    item.setDirectionData(
                            R.drawable.mbkapp_activity_purchase_original_sign_month_subscription,
                            context.getString(R.string.mbkapp_string_wa_friend_original_sign_direction_subscribe_summary),
                            context.getString(R.string.mbkapp_string_wa_friend_original_sign_direction_subscribe_warning),
                            context.getString(R.string.mbkapp_string_wa_friend_wind_direction_subscribe),
                            readPurchaseText(context)
                    );
                    break;

                case "no_ads_monthly_renewable":
                    item.setDirectionData(
                            R.drawable.mbkapp_activity_purchase_no_ads_month_subscription,
                            context.getString(R.string.mbkapp_string_wa_friend_no_ads_subscribe_summary),
                            context.getString(R.string.mbkapp_string_wa_friend_original_no_ads_subscribe_warning),
                            context.getString(R.string.mbkapp_string_wa_friend_no_ads_subscribe),
                            readPurchaseText(context)
                    );
                    break;
            }
        }
    }
}
