/*
 * Turns a buddy-list request into results on the main thread. The constructor builds one
 * ImGetBuddyModel bound to the callBack field and load starts a request. Each callback the model
 * fires is reposted through a shared main-looper handler to the listener. SDK, authorization and
 * request failures all arrive as the same onError call, so only the error code tells them apart.
 * cancel stops the model's request but does not clear the listener.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImGetBuddyModel;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;
import com.midero.imessageutility.ws.presenter.listener.GetBuddyListener;

import java.util.ArrayList;

/**
 * Wraps ImGetBuddyModel and delivers the buddy list to the listener on the main thread; SDK,
 * authorization and request errors all reach onError.
 */
public class GetBuddyPresenter {
	/**
	 * Static, so every presenter of this class shares one handler; the first constructor creates
	 * it and later ones reuse it.
	 */
	private static Handler handler = null;
	private GetBuddyListener listener = null;
	private ImGetBuddyModel model = null;

	public GetBuddyPresenter(GetBuddyListener listener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// Field initializers run before the constructor body, so callBack is already set when the
		// model receives it.
		if(model == null){
			model = new ImGetBuddyModel(callBack);
		}
		this.listener = listener;
	}

	ImGetBuddyModel.GetBuddyCallBack callBack = new ImGetBuddyModel.GetBuddyCallBack() {

		@Override
		public void onSdkError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The listener is read when the Runnable runs, not when it was posted.
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onAuthorizeFailed(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onGetBuddyError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onGetBuddySuccess(final String resultCode, final String resultMessage, final ArrayList<ImBuddyEntity> buddyList) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage, buddyList);
				}
			});
		}
	};

	public void load() {
		model.requestBuddy();
	}

	/**
	 * Results already posted are still delivered after cancel.
	 */
	public void cancel(){
		if(model != null){
			model.cancelRequest();
		}
	}
}
