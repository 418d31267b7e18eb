/*
 * updateToken passes the token to the model, and the outcome comes back through the callBack
 * field. Each callback method posts a Runnable to a static main-looper Handler, and that Runnable
 * calls the listener. The listener is read and null-checked on the main thread when the Runnable
 * runs. The Handler is made by whichever constructor runs first and is shared from then on.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImUpdateTokenModel;
import com.midero.imessageutility.ws.presenter.listener.UpdateTokenListener;

/**
 * Wraps ImUpdateTokenModel and delivers the outcome of a push-token update to the listener on the main thread; SDK,
 * authorization and request errors all reach onError.
 */
public class UpdateTokenPresenter {
	/**
	 * One Handler for all instances, on the main looper, so every listener call runs on the main
	 * thread.
	 */
	private static Handler handler = null;
	private UpdateTokenListener listener = null;
	private ImUpdateTokenModel model = null;

	public UpdateTokenPresenter(UpdateTokenListener listener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(model == null){
			// callBack is assigned by its field initializer before this body runs, so the model
			// receives it non-null.
			model = new ImUpdateTokenModel(callBack);
		}
		this.listener = listener;
	}

	/**
	 * The model reports through these methods. Each one captures its final arguments in a Runnable
	 * that runs later on the main thread.
	 */
	ImUpdateTokenModel.UpdateTokenCallBack callBack = new ImUpdateTokenModel.UpdateTokenCallBack() {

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
		public void onUpdateTokenError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onUpdateTokenSuccess(final String resultCode, final String resultMessage) {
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
	 * The token goes to the model as given, with no checks. The result arrives through callBack.
	 */
	public void updateToken(String token) {
		model.requestUpdateToken(token);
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
