/*
 * Sends a delete-messages request through ImDeleteMsgModel and reports the outcome to a
 * DeleteMsgListener. The model answers through callBack, and each of callBack's four methods posts
 * to a static Handler bound to the main looper, so the listener runs on the main thread.
 * Authorization, SDK and delete failures all reach listener.onError with the model's code and
 * message. Success reaches onSuccess with sn and statusDesc, and cancel only forwards to the
 * model.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImDeleteMsgModel;
import com.midero.imessageutility.ws.presenter.listener.DeleteMsgListener;

import java.util.ArrayList;

public class DeleteMsgPresenter {
    /**
     * Shared across instances; because of the null check in the constructor, only the first
     * construction creates it.
     */
    private static Handler handler = null;
    private DeleteMsgListener listener = null;
    private ImDeleteMsgModel model = null;

    /**
     * Each presenter builds its own model, so cancel acts on this presenter's model and request.
     */
    public DeleteMsgPresenter(DeleteMsgListener deleteMsgListener) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (model == null) {
            model = new ImDeleteMsgModel(callBack);
        }
        this.listener = deleteMsgListener;
    }

    /**
     * Each method captures its final arguments in an anonymous Runnable; the deferred run reads
     * listener at that time, so with no listener the result is dropped.
     */
    ImDeleteMsgModel.DeleteMsgCallBack callBack = new ImDeleteMsgModel.DeleteMsgCallBack() {
        @Override
        public void onAuthorizeFailed(final String errorCode, final String errorMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onError(errorCode, errorMessage);
                }
            });
        }

        @Override
        public void onDeleteMsgError(final String errorCode, final String errorMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onError(errorCode, errorMessage);
                }
            });
        }

        // sn and statusDesc are handed over unchanged; this code does not interpret them.
        @Override
        public void onDeleteMsgSuccess(final String sn, final String statusDesc) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onSuccess(sn, statusDesc);
                }
            });
        }

        @Override
        public void onSdkError(final String errorCode, final String errorMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onError(errorCode, errorMessage);
                }
            });
        }
    };

    /**
     * deleteIDList, accountList and includebroadcast are passed straight to the model without
     * checks, so empty or null lists are left to the model to handle.
     */
    public void deleteMsgs(ArrayList<String> deleteIDList, ArrayList<String> accountList, boolean includebroadcast) {
        model.sendDeleteMsgRequest(deleteIDList, accountList, includebroadcast);
    }

    /**
     * This method does not call the listener; any callback after cancelling depends on the model.
     */
    public void cancel() {
        if (model != null) {
            model.cancelRequest();
        }
    }
}
