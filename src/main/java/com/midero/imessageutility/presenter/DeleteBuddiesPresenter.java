/*
 * Sends a delete-buddies request through ImDeleteBuddiesModel and relays the outcome to a
 * DeleteBuddiesListener on the main thread. Each of the four callBack methods wraps the listener
 * call in a Runnable posted to a static main-looper Handler. onAuthorizeFailed,
 * onDeleteBuddiesError and onSdkError all end in listener.onError, while success passes sn and
 * statusDesc to onSuccess. cancel asks the model to stop its request.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImDeleteBuddiesModel;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;
import com.midero.imessageutility.ws.presenter.listener.DeleteBuddiesListener;

import java.util.ArrayList;

public class DeleteBuddiesPresenter {
    /**
     * One Handler per class, held statically and created on the first construction; it targets the
     * main looper no matter which thread builds the presenter.
     */
    private static Handler handler = null;
    private DeleteBuddiesListener listener = null;
    private ImDeleteBuddiesModel model = null;

    public DeleteBuddiesPresenter(DeleteBuddiesListener deleteBuddiesListener) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // callBack is an instance field initialized before this body runs, so the model gets a
        // usable callback.
        if (model == null) {
            model = new ImDeleteBuddiesModel(callBack);
        }
        // Set after the model exists; listener calls happen only inside posted Runnables, which
        // read this field at the moment they run.
        this.listener = deleteBuddiesListener;
    }

    ImDeleteBuddiesModel.DeleteBuddiesCallBack callBack = new ImDeleteBuddiesModel.DeleteBuddiesCallBack() {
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
        public void onDeleteBuddiesError(final String errorCode, final String errorMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onError(errorCode, errorMessage);
                }
            });
        }

        // Success carries only sn and statusDesc; no buddy list comes back for a delete.
        @Override
        public void onDeleteBuddiesSuccess(final String sn, final String statusDesc) {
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
     * The list goes straight to the model without checks, so an empty or null list is left to the
     * model to handle.
     */
    public void deleteBuddies(ArrayList<ImBuddyEntity> buddyList) {
        model.sendDeleteBuddiesRequest(buddyList);
    }

    /**
     * This method does not call the listener itself; whether anything is reported after cancelling
     * depends on the model.
     */
    public void cancel() {
        if (model != null) {
            model.cancelRequest();
        }
    }
}
