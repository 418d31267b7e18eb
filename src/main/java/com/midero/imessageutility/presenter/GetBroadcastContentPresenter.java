/*
 * Fetches a broadcast's content by id through ImGetBroadcastContentModel and passes it to a
 * GetBroadcastContentListener on the main thread. The model reports through callBack; each of its
 * four methods posts a Runnable to a static Handler bound to the main looper. Success delivers
 * resultCode, resultMessage and one ImChatsEntity. SDK, authorization and content failures all
 * reach listener.onError, distinguishable only by errorCode. cancel forwards to the model.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImGetBroadcastContentModel;
import com.midero.imessageutility.ws.model.entities.ImChatsEntity;
import com.midero.imessageutility.ws.presenter.listener.GetBroadcastContentListener;

public class GetBroadcastContentPresenter {

    /**
     * One Handler per class, stored statically and created on the first construction; later
     * presenters reuse it.
     */
    private static Handler handler = null;
    private GetBroadcastContentListener listener = null;
    private ImGetBroadcastContentModel model = null;

    public GetBroadcastContentPresenter(GetBroadcastContentListener getBroadcastContentListener) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // callBack is initialized before this constructor body runs, so the model is built with a
        // non-null callback.
        if (model == null) {
            model = new ImGetBroadcastContentModel(callBack);
        }
        // Assigned after the model is created; listener calls happen only inside posted Runnables,
        // which read this field when they execute.
        this.listener = getBroadcastContentListener;
    }

    /**
     * Whatever thread the model calls these from, the Runnables run on the main thread.
     */
    ImGetBroadcastContentModel.GetBroadcastContentCallBack callBack = new ImGetBroadcastContentModel.GetBroadcastContentCallBack() {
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

        // chats is a single entity, not a list, and is forwarded without copying.
        @Override
        public void onGetBroadcastContentSuccess(final String resultCode, final String resultMessage, final ImChatsEntity chats) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onSuccess(resultCode, resultMessage, chats);
                }
            });

        }

        @Override
        public void onGetBroadcastContentError(final String errorCode, final String errorMessage) {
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
     * broadcastId goes to the model unchecked.
     */
    public void getBroadcastContent(String broadcastId) {
        model.sendGetBroadcastContentRequest(broadcastId);
    }

    /**
     * Does not call the listener itself; any later callback depends on the model.
     */
    public void cancel() {
        if (model != null) {
            model.cancelRequest();
        }
    }
}
