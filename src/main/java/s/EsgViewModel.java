/*
 * Builds the ESG page's start settings. loadSettings reads the product name and portfolio code,
 * stores them with the device id in EsgHelper, then reads them back into an ordered map.
 */
package s;

import android.app.Activity;

import androidx.lifecycle.ViewModel;

import com.midero.wellaBex.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.AppSettings;

/**
 * Holds the ESG page's device id and builds the settings the page starts with: the page script's
 * address (string resource esg_page_url) and the product, device and user codes.
 */
public class EsgViewModel extends ViewModel {
    /**
     * Set through setDeviceUuid before loadSettings; otherwise the empty string is sent as uuid.
     */
    private String deviceUuid = "";

    public void setDeviceUuid(String uuid) {
        deviceUuid = uuid == null ? "" : uuid;
    }

    public Map<String, String> loadSettings(Activity activity) {
        String product = activity.getString(R.string.mbkapp_string_big_data_product_name);
        String code = AppSettings.getInstance(activity).getPortfolioCode();
        // The map is filled from EsgHelper's getters rather than from the local values, so a null
        // portfolio code arrives as "" like the other fields.
        EsgHelper.set(product, deviceUuid, code);

        // LinkedHashMap keeps the keys in insertion order.
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("pageUrl", activity.getString(R.string.esg_page_url));
        settings.put("product", EsgHelper.getProduct());
        settings.put("uuid", EsgHelper.getUuid());
        settings.put("code", EsgHelper.getCode());
        settings.put("platform", "ANDROID");
        return settings;
    }
}
