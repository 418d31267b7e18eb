/*
 * Fetches the night-silent setting and hands it to a listener on the main thread. The constructor
 * creates one ImGetNightSilentModel wired to the callBack field and load asks the model for the
 * setting. Every model callback is reposted through a main-looper handler shared by all instances.
 * Three kinds of failure (SDK, authorization, request) all reach the listener's single onError,
 * told apart only by their codes. cancel stops the request and leaves the listener set.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImGetNightSilentModel;
import com.midero.imessageutility.ws.presenter.listener.GetNightSilentListener;

/**
 * Wraps ImGetNightSilentModel and delivers the night-silent setting to the listener on the main thread; SDK,
 * authorization and request errors all reach onError.
 */
public class GetNightSilentPresenter {
	/**
	 * Shared by all instances: the first constructor creates it and later ones reuse it.
	 */
	private static Handler handler = null;
	private GetNightSilentListener listener = null;
	private ImGetNightSilentModel model = null;

	public GetNightSilentPresenter(GetNightSilentListener listener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// Instance field initializers run before this body, so callBack is already non-null when
		// passed to the model.
		if(model == null){
			model = new ImGetNightSilentModel(callBack);
		}
		this.listener = listener;
	}

	ImGetNightSilentModel.GetNightSilentCallBack callBack = new ImGetNightSilentModel.GetNightSilentCallBack() {

		@Override
		public void onSdkError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The listener is checked when the Runnable runs, not when it was posted.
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
		public void onGetNightSilentError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onGetNightSilentSuccess(final String resultCode, final String resultMessage, final int status, final String beginTime, final String endTime) {
			// status, beginTime and endTime reach the listener exactly as the model reported them;
			// nothing is parsed or checked here.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage, status, beginTime, endTime);
				}
			});
		}
	};

	public void load() {
		model.requestNightSilent();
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
