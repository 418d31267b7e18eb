// Stand-in for the Facebook SDK's GraphRequest (the real SDK needs its manifest-merged init provider, app-id resources and AARs this aapt build cannot link): the Graph API cannot be reached, every request answers with an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * A Graph API request. No Facebook session exists here, so executing a request answers it, on
 * the main thread, with a response that holds no data and an error of category OTHER.
 */
public class GraphRequest {
    private final Callback callback;
    private Bundle parameters;

    /**
     * Token, path and method are ignored, where the SDK sends them to the Graph API.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                callback == null ? null : response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        GraphResponse response = new GraphResponse(null, new FacebookRequestError(
                FacebookRequestError.Category.OTHER, "The Facebook Graph API is not available in this build"));
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
