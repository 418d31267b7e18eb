/*
 * Relays an add-buddy request between a UI-side AddBuddyListener and ImAddBuddyModel. addBuddies
 * hands the list to the model, and the model answers through callBack. Each of callBack's four
 * methods posts a Runnable to a Handler on the main looper, so the listener runs on the main
 * thread whatever thread the model reports from. Authorization, SDK and add-buddy failures all go
 * to listener.onError, so the listener can tell them apart only by errorCode. cancel forwards to
 * the model.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImAddBuddyModel;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;
import com.midero.imessageutility.ws.presenter.listener.AddBuddyListener;

import java.util.ArrayList;

public class AddBuddyPresenter {

    /**
     * Static, so every instance of this class shares one Handler; the first constructor call
     * creates it and later calls reuse it.
     */
    private static Handler handler = null;
    private AddBuddyListener listener = null;
    private ImAddBuddyModel model = null;

    public AddBuddyPresenter(AddBuddyListener addBuddyListener) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Instance field initializers, including callBack declared below, run before this
        // constructor body, so the model receives a non-null callback.
        if (model == null) {
            model = new ImAddBuddyModel(callBack);
        }
        this.listener = addBuddyListener;
    }

    /**
     * The listener null check runs when the posted Runnable executes, not when the model calls
     * back; a null listener silently drops the result.
     */
    ImAddBuddyModel.AddBuddyCallBack callBack = new ImAddBuddyModel.AddBuddyCallBack() {
        // The parameters are final so the anonymous Runnable can capture them for the deferred
        // call.
        @Override
        public void onAddBuddyError(final String errorCode, final String errorMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onError(errorCode, errorMessage);
                }
            });
        }

        // buddyList reaches the listener as the same object the model passed; this code does not
        // copy it.
        @Override
        public void onAddBuddySuccess(final String sn, final String statusDesc,
                                      final ArrayList<ImBuddyEntity> buddyList) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onSuccess(sn, statusDesc, buddyList);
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
     * Uses the model the constructor created; the list is passed on without checks.
     */
    public void addBuddies(ArrayList<ImBuddyEntity> buddyList) {
        model.sendAddBuddyRequest(buddyList);
    }

    public void cancel() {
        if (model != null) {
            model.cancelRequest();
        }
    }
}
