/*
 * Runs an adapter validation request through ImValidByAdapterModel and reports the outcome to a
 * listener on the main thread. The callback turns the model's three failure callbacks into
 * listener.onError and its success callback into listener.onSuccess. Every call is posted through
 * one main-Looper Handler that all presenters share.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImValidByAdapterModel;
import com.midero.imessageutility.ws.presenter.listener.ValidByAdapterListener;

public class ValidByAdapterPresenter {
    /* 驗證Adapter */
    private ValidByAdapterListener listener = null;
    /**
     * Static, so the first presenter creates it and later ones reuse it.
     */
    private static Handler mainHandler = null;
    private ImValidByAdapterModel model = null;
    /**
     * Field initializers run before the constructor body, so this callback already exists when the
     * model is built with it.
     */
    ImValidByAdapterModel.ValidByAdapterCallBack callBack = new ImValidByAdapterModel.ValidByAdapterCallBack() {

        @Override
        public void onAuthorizeFailed(String err_code, String err_message) {
            // Posting moves delivery onto the main thread whichever thread the model calls back
            // on; the listener is checked when the Runnable runs, not when it is posted.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onError(err_code, err_message);
                    }
                }
            });
        }

        @Override
        public void onSdkError(String err_code, String err_message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onError(err_code, err_message);
                    }
                }
            });
        }

        @Override
        public void onValidByAdapterError(String err_code, String err_message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onError(err_code, err_message);
                    }
                }
            });
        }

        @Override
        public void onValidByAdapterSuccess(String token, String userName, String groupAccount) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onSuccess(token, userName, groupAccount);
                    }
                }
            });
        }
    };

    /**
     * The listener may be null; results are then still posted to the main thread but dropped
     * there.
     */
    public ValidByAdapterPresenter(ValidByAdapterListener validByAdapterListener){
        if(mainHandler == null){
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if(model == null){
            model = new ImValidByAdapterModel(callBack);
        }
        listener = validByAdapterListener;
    }

    /**
     * 驗證Adapter
     * @param phone
     * @param password
     * @param firebaseToken
     */
    public void startValidation(String phone, String password, String firebaseToken){
        model.requestValidByAdapter(phone, password, firebaseToken);
    }

    /**
     * 取消API的操作
     */
    public void cancel(){
        // Only the model's request is cancelled; results already posted to mainHandler are not
        // removed and still reach the listener.
        if(model != null){
            model.cancelRequest();
        }
    }
}
