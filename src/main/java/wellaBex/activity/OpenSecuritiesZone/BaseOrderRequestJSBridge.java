/*
 * Receives requests from a web page through the jsbridge library, parses the text as JSON and
 * posts it through an Android Handler. The command therefore runs on the Handler's thread rather
 * than on the bridge's calling thread. There, the "cmd" string picks one of four actions. Their
 * arguments come from the nested "data" object, or from the whole message when adding to
 * portfolios, and go to the BridgeCallback. JSON errors during dispatch are reported through
 * OnErrorListener and logged.
 */
package wellaBex.activity.OpenSecuritiesZone;

import wellaBex.activity.OpenSecuritiesZone.data.AddToPortfoliosData;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import app.log.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseOrderRequestJSBridge implements BridgeHandler {
    private Context context = null;
    private OnErrorListener errorListener = null;
    private BridgeCallback callback = null;

    /**
     * Tags this bridge's own messages, so handleMessage ignores any other what value arriving on
     * the same Handler.
     */
    private final int messageWhat = 0x1846;

    public BaseOrderRequestJSBridge(Context context, OnErrorListener errorListener, BridgeCallback callback) {
        this.context = context;
        this.errorListener = errorListener;
        this.callback = callback;
    }

    @Override
    public void handler(String data, CallBackFunction jscb) {
        // onRequestStart fires before parsing, so the callback hears of every request, including
        // text that is not valid JSON. Such text is only logged, without calling errorListener.
        try {
            callback.onRequestStart();
            Log.e("OpenSecuritiesZone", "handler: " + data + "callback : " + jscb.toString());
            JSONObject json = new JSONObject(data);
            postMessage(json);
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
        }
    }

    private void postMessage(JSONObject json) {
        // obtainMessage takes a pooled Message already targeted at this handler; the parsed object
        // travels in obj.
        Message message = handler.obtainMessage();
        message.what = messageWhat;
        message.obj = json;
        handler.sendMessage(message);
    }

    /**
     * Created with the no-argument constructor, so it is tied to the Looper of the thread that
     * constructs this bridge, and dispatchAction runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == messageWhat) {
                JSONObject json = (JSONObject) msg.obj;
                dispatchAction(json);
            }
        }
    };

    private void dispatchAction(JSONObject json) {
        try {
            // A missing "cmd" throws and reaches errorListener, while an unknown value makes
            // getType return null and the request is dropped without any error. For example,
            // {"cmd":"openurl","data":{"url":"…"}} maps to openURL, and handleOpenUrl passes the
            // url string to callback.openUrl.
            String cmdString = json.getString("cmd");
            Action action = Action.getType(cmdString);
            if (action != null) {
                switch (action) {
                    case callPhone:
                        handleCallPhone(json);
                        break;
                    case openURL:
                        handleOpenUrl(json);
                        break;
                    case openNavigation:
                        handleOpenNavigation(json);
                        break;
                    case addToPortfolios:
                        handleAddToPortfolios(json);
                        break;
                }
            }

        } catch (JSONException e) {
            errorListener.onError();
            DebugLog.logException("RDLog", e);
        }
    }

    private void handleAddToPortfolios(JSONObject json) {
        // The whole message, cmd included, is given to Gson, so AddToPortfoliosData's fields are
        // matched against the top level of the message. Its callback value is passed alongside the
        // object.
        String dataString = json.toString();
        Gson g = new Gson();
        AddToPortfoliosData data = g.fromJson(dataString, AddToPortfoliosData.class);
        callback.addToPortfolios2(data.getCallback(), data);

    }

    private void handleOpenNavigation(JSONObject json) {
        try {
            // Only the address key is read. A missing data object or address throws JSONException,
            // which is reported to errorListener.
            Map<Action.OpenNavigation, String> data = new HashMap<>();
            data.put(Action.OpenNavigation.Address, json.getJSONObject("data").getString(Action.OpenNavigation.Address.toString()));
            callback.openNavigation2(data.get(Action.OpenNavigation.Address));
        } catch (JSONException e) {
            errorListener.onError();
            DebugLog.logException("RDLog", e);
        }
    }

    private void handleOpenUrl(JSONObject json) {
        try {
            Map<Action.OpenURL, String> data = new HashMap<>();
            data.put(Action.OpenURL.WebURL, json.getJSONObject("data").getString(Action.OpenURL.WebURL.toString()));
            callback.openUrl(data.get(Action.OpenURL.WebURL));
        } catch (JSONException e) {
            errorListener.onError();
            DebugLog.logException("RDLog", e);
        }
    }

    private void handleCallPhone(JSONObject data) {
        try {
            Map<Action.CallPhone, String> map = new HashMap<>();
            map.put(Action.CallPhone.Number, data.getJSONObject("data").getString(Action.CallPhone.Number.toString()));
            callback.callPhone2(map.get(Action.CallPhone.Number));
        } catch (JSONException e) {
            errorListener.onError();
            DebugLog.logException("RDLog", e);
        }
    }

    public interface OnErrorListener {
        void onError();
    }

    public interface BridgeCallback {
        void callPhone2(String number);

        void openUrl(String url);

        void openNavigation2(String address);

        void addToPortfolios2(String callback, AddToPortfoliosData data);

        void onRequestStart();
    }

    /**
     * getType matches literal strings rather than strAction, so a new action needs the same
     * lowercase text both in its constructor and in a case there, plus a branch in dispatchAction.
     */
    public enum Action {
        callPhone("callphone"),
        openURL("openurl"),
        openNavigation("opennavigation"),
        addToPortfolios("addtoportfolios");

        private final String strAction;

        Action(String action) {
            strAction = action;
        }

        /**
         * The toString values of these nested enums are the JSON key names read from the data
         * object.
         */
        public enum CallPhone {
            Number("number");

            private final String strValue;

            CallPhone(String value) {
                strValue = value;
            }

            @Override
            public String toString() {
                return strValue;
            }


        }

        public enum OpenURL {
            WebURL("url");

            private final String strValue;

            OpenURL(String value) {
                strValue = value;
            }

            @Override
            public String toString() {
                return strValue;
            }

        }

        public enum OpenNavigation {
            Longitude("longitude"),
            Latitude("latitude"),
            Address("address");

            private final String strValue;

            OpenNavigation(String value) {
                strValue = value;
            }

            @Override
            public String toString() {
                return strValue;
            }
        }

        public static Action getType(String action) {
            // Matching is exact and case-sensitive, so "OpenURL" yields null and is ignored.
            switch (action) {
                case "callphone":
                    return callPhone;
                case "openurl":
                    return openURL;
                case "opennavigation":
                    return openNavigation;
                case "addtoportfolios":
                    return addToPortfolios;
                default:
                    return null;
            }
        }
    }

}
