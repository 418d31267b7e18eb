/*
 * Supplies the ad unit id for release or non-release builds and shows or hides an ad view based on
 * the subscription state in AppSettings.
 */
package app.support;

import android.content.Context;
import android.util.Log;
import android.view.View;

import app.AppSettings;

public class AdHelper {
	public static final Integer adLevel = 3;
	public static String getAdUnitId(boolean isRelease){
		if(isRelease){
			return "YOUR_AD_UNIT_ID";
		}
		else{
			return "ca-app-pub-3940256099942544/3419835294";
		}
	}

	public static void updateAdViewVisibility(Context context,View view) {
		if (view == null) {
			return;
		}
		Log.e("setAdViewVisible", "setAdViewVisible: "+AppSettings.getInstance2(context).isSubscribed() );
		// The view is shown only when the user is subscribed and has not purchased the item keyed
		// by the label that createPurchaseItemBySelection maps to no_ads_monthly_renewable;
		// otherwise it is gone.
		if ( true == AppSettings.getInstance2(context).isSubscribed() &&
				!AppSettings.getInstance2(context).isPurchased("無廣告內購"))
		{
			view.setVisibility(View.VISIBLE);
		}
		else{
			view.setVisibility(View.GONE);
		}
	}

}
