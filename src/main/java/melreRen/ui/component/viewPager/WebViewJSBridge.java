/*
 * Receives JSON commands from page JavaScript and runs them. postData parses the text and posts it
 * to handler, whose handleMessage calls dispatchCommand. dispatchCommand maps the "cmd" field to
 * an Action and calls the matching handler. Only openURL exists; it reads a web address from the
 * nested data and passes it to the UrlOpenListener.
 */
package melreRen.ui.component.viewPager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import app.log.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/*
Bridge between the Java/Android code and the webpage JavaScript code.
 */
public class WebViewJSBridge {

    private Context context = null;
    private BridgeHost host = null;
    private UrlOpenListener urlListener = null;
    /**
     * Tags messages so that handleMessage ignores any others sent to handler.
     */
    private final int messageWhat = 6214;

    public interface BridgeHost {
    }

    public interface UrlOpenListener {
        void openUrl(final String url);
    }


    public enum Action {
        openURL("openURL");

        private final String strAction;

        Action(String strAction) {
            this.strAction = strAction;
        }

        /**
         * Unknown names, including an empty string, return null, and dispatchCommand then does
         * nothing.
         */
        public static Action getType(String action) {
            switch (action) {
                case "openURL":
                    return openURL;
                default:
                    return null;
            }
        }
    }

    public WebViewJSBridge(Context context, BridgeHost host, UrlOpenListener urlListener) {
        this.context = context;
        this.host = host;
        this.urlListener = urlListener;

    }

    /**
     * Expects a "data" field holding JSON with a "webURL" key; "data" is read as a string and
     * parsed again. A missing key yields an empty string, and if parsing fails the listener is
     * still called with webUrl unchanged.
     */
    private void handleOpenUrl(JSONObject command) {
        String webUrl="";

         try {
             JSONObject data= new JSONObject(command.optString("data"));
             webUrl = data.optString("webURL");
         } catch (JSONException e) {
             DebugLog.info("RDLog", e.getMessage());
         }
        urlListener.openUrl(webUrl);
    }

    private void dispatchCommand(JSONObject command) {
        Action action;

        // A missing "cmd" becomes an empty string, which maps to no action.
        action = Action.getType(command.optString("cmd", ""));
        if (action != null) {
            switch (action) {
                case openURL:
                    handleOpenUrl(command);
                    break;
            }
        }
    }

    private void sendToHandler(JSONObject obj) {
        Message message = this.handler.obtainMessage();
        message.what = messageWhat;
        message.obj = obj;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void postData(final String data) {
        try {
            sendToHandler(new JSONObject(data));

        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
        }
    }


    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the bridge, and commands run on that thread; that thread must have a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == messageWhat) {
                dispatchCommand((JSONObject) msg.obj);
            }
        }
    };

}
