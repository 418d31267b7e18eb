/*
 * Fetches the notify type and delivers it to a listener on the main thread. The constructor builds
 * one ImGetNotifyTypeModel tied to the callBack field and load requests the value. Each model
 * callback is reposted through a main-looper handler shared by every instance. SDK, authorization
 * and request failures all collapse into the listener's onError, distinguished only by their
 * codes. cancel stops the request without clearing the listener.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImGetNotifyTypeModel;
import com.midero.imessageutility.ws.presenter.listener.GetNotifyTypeListener;

/**
 * Wraps ImGetNotifyTypeModel and delivers the notify type to the listener on the main thread; SDK,
 * authorization and request errors all reach onError.
 */
public class GetNotifyTypePresenter {
	/**
	 * Static, so one main-looper handler serves every instance; the first constructor creates it.
	 */
	private static Handler handler = null;
	private GetNotifyTypeListener listener = null;
	private ImGetNotifyTypeModel model = null;

	public GetNotifyTypePresenter(GetNotifyTypeListener listener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// callBack is initialized before the constructor body runs, so the model gets a non-null
		// callback here.
		if(model == null){
			model = new ImGetNotifyTypeModel(callBack);
		}
		this.listener = listener;
	}

	ImGetNotifyTypeModel.GetNotifyTypeCallBack callBack = new ImGetNotifyTypeModel.GetNotifyTypeCallBack() {

		@Override
		public void onSdkError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Read at delivery time on the main thread, not at post time.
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
		public void onGetNotifyTypeError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onGetNotifyTypeSuccess(final String resultCode, final String resultMessage, final int notifyType) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage, notifyType);
				}
			});
		}
	};

	/**
	 * Uses the model the constructor always builds; the integer result comes back through
	 * onGetNotifyTypeSuccess.
	 */
	public void load() {
		model.requestNotifyType();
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
