/*
 * updateTokenY sends the token through the model, and the reply returns through the callBack
 * field. Each callback method posts a Runnable to the static Handler on the main looper, and that
 * Runnable calls the listener. The listener null check therefore runs on the main thread at
 * delivery. The first constructor to run creates the Handler, and every later instance uses the
 * same one.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImUpdateTokenYModel;
import com.midero.imessageutility.ws.presenter.listener.UpdateTokenYListener;

/**
 * Wraps ImUpdateTokenYModel and delivers the outcome of a push-token (Y) update to the listener on the main thread; SDK,
 * authorization and request errors all reach onError.
 */
public class UpdateTokenYPresenter {
	/**
	 * Static and tied to the main looper, so all instances post their results to the main thread
	 * through it.
	 */
	private static Handler handler = null;
	private UpdateTokenYListener listener = null;
	private ImUpdateTokenYModel model = null;

	public UpdateTokenYPresenter(UpdateTokenYListener listener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(model == null){
			// Field initializers precede the constructor body, so callBack is already set when the
			// model is created with it.
			model = new ImUpdateTokenYModel(callBack);
		}
		this.listener = listener;
	}

	/**
	 * Called by the model when a request ends. The final arguments are captured by the posted
	 * Runnable and read later on the main thread.
	 */
	ImUpdateTokenYModel.UpdateTokenYCallBack callBack = new ImUpdateTokenYModel.UpdateTokenYCallBack() {

		@Override
		public void onSdkError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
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
		public void onUpdateTokenYError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onUpdateTokenYSuccess(final String resultCode, final String resultMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage);
				}
			});
		}
	};

	/**
	 * Passes the token to the model unchanged. The outcome comes back through callBack.
	 */
	public void updateTokenY(String token) {
		model.requestUpdateTokenY(token);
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
