/*
 * Sends a search key to the viki endpoint and reports the parsed answer to every registered
 * listener. getInstance lazily creates one shared requester along with its HTTP helper and URL
 * builder. sendRequest issues an asynchronous GET, parses the reply on the HTTP callback thread
 * and posts either a success or a failure message to a static Handler, which then calls each
 * listener. The listener list, the instance and testMode are all static and shared by every user
 * of the class.
 */
package viki;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.midero.wellaBex.R;

import httpRequester.ImHttpRequest;

import java.io.IOException;
import java.util.ArrayList;

import app.device.DeviceInfo;
import app.log.DebugLog;
import layout.DeviceTokenProvider;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import fai.FaiResponse;
import fai.FaiResponseParser;

public class VikiRequester {

    private static ArrayList<ResponseListener> responseListeners = new ArrayList<>();

    private static VikiRequester instance = null;
    private static boolean testMode = false;
    private static ImHttpRequest httpRequest = null;
    private static VikiUrls vikiUrls;
    private static byte[] lock = new byte[1];

    private static DeviceTokenProvider pendingResult = null;

    /**
     * Only the first call creates the shared state, so its _testMode value sticks; later calls
     * return the same instance and ignore their flag.
     */
    public static VikiRequester getInstance(boolean _testMode){
        synchronized (lock){
            if(instance == null){
                pendingResult = new DeviceTokenProvider();
                instance = new VikiRequester();
                httpRequest = new ImHttpRequest();

                vikiUrls = new VikiUrls();
                testMode = _testMode;
            }
            return instance;
        }
    }

    // 處理回覆
    private static Handler handler = new Handler() {
        // This runs on the Looper that the no-argument Handler takes from the thread initializing
        // this class, so that thread needs a Looper and receives all callbacks.
        @Override
        public void handleMessage(Message msg) {

            FaiResponse faiRspJson = null;
            switch (msg.what) {
                case 1000: // 回覆封包已下載完成
                    faiRspJson = (FaiResponse) msg.obj;

                    // Iterating over a copy lets a listener add or remove listeners during the
                    // callback without a ConcurrentModificationException.
                    for(ResponseListener listener : new ArrayList<>(responseListeners)){
                        if(listener != null)
                            listener.onSuccess(faiRspJson);
                    }
                    break;
                case 1001: // 回覆封包下載失敗
                    for(ResponseListener listener : new ArrayList<>(responseListeners)){
                        if(listener != null)
                            listener.onFailure ((String) msg.obj);
                    }
                    break;
            }
        }
    };

    public synchronized void sendRequest(final Context context, String key) {

        // A null or empty key fails at once with the timeout message, and nothing is sent over the
        // network.
        if (key == null || key.isEmpty()){
            handler
                    .obtainMessage(
                            1001,
                            context
                                    .getString(R.string.fai_string_error_msg_timeout))
                    .sendToTarget();
            return;
        }

        String strHost = VikiUrls.buildSearchUrl(key, DeviceInfo.getAndroidId(context), testMode);

        DebugLog.info("RDLog", "[Request]strHost=" + strHost);

        ImHttpRequest.getAsync(strHost, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler
                        .obtainMessage(
                                1001,
                                context.getString(R.string.fai_string_error_msg_timeout))
                        .sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Without the parsing helper, the response is dropped and no listener is told
                // about it.
                if (httpRequest == null) {
                    DebugLog.info("RDLog", "[response]m_HttpRequest == null");
                    return;
                }

                final JSONObject faiRequest = httpRequest.parseResponse(response);
                if (faiRequest != null)
                    DebugLog.info("RDLog", "[response]" + faiRequest.toString());

                FaiResponse faiRspsJson = FaiResponseParser.parse(faiRequest);

                // A missing parse result and a response flagged with an error both report the same
                // timeout message as a network failure.
                if (faiRspsJson == null || faiRspsJson.hasError())
                    handler
                            .obtainMessage(
                                    1001,
                                    context.getString(R.string.fai_string_error_msg_timeout))
                            .sendToTarget();
                else
                    handler
                            .obtainMessage(1000,
                                    faiRspsJson).sendToTarget();
            }
        });
    }

    /**
     * Duplicates are ignored, and each listener stays in the static list until removeListener is
     * called.
     */
    public void addListener (ResponseListener listener){
        if(responseListeners.contains(listener))
            return;
        responseListeners.add(listener);
    }

    public void removeListener (ResponseListener listener){
        if(responseListeners.contains(listener)){
            responseListeners.remove(listener);
        }
    }
}
