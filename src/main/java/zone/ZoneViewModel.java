/*
 * Supplies the open-securities page address from configuration and builds the JSON parameters sent
 * to the page once it loads; it keeps no state of its own.
 */
package zone;

import androidx.lifecycle.ViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppSettings;

/**
 * Holds what the open-securities web page needs: its address and the parameters handed to it
 * once it has loaded. The address is a setting ("KEY_OpenSecuritiesZoneUrl") so that a run can
 * point the page at its own machine.
 */
public class ZoneViewModel extends ViewModel {

    public String buildUrl(AppSettings settings) {
        return settings.getConfigSource().getString("KEY_OpenSecuritiesZoneUrl", "http://127.0.0.1/");
    }

    public String buildInitParams(AppSettings settings) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", settings.getUserId());
            params.put("deviceId", settings.getDeviceId());
            params.put("appVersion", settings.getAppVersion());
        } catch (JSONException e) {
            // Any JSON failure yields "{}", so the page is always handed a valid JSON object, even
            // if it is empty.
            return "{}";
        }
        return params.toString();
    }
}
