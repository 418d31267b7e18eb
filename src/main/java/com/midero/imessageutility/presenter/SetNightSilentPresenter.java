/*
 * setNightSilent forwards the request to the model, and the outcome returns through the callBack
 * field. Each callback method posts to a static main-looper Handler, which then calls the
 * listener. The listener is read and null-checked on the main thread when the post runs. Whichever
 * constructor runs first creates the Handler, and the same Handler serves every later instance.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImSetNightSilentModel;
import com.midero.imessageutility.ws.presenter.listener.SetNightSilentListener;

/**
 * Wraps ImSetNightSilentModel and delivers the outcome of a night-silent change to the listener on the main thread; SDK,
 * authorization and request errors all reach onError.
 */
public class SetNightSilentPresenter {
	/**
	 * Shared by every instance and bound to the main looper, so listener calls never run on the
	 * model's thread.
	 */
	private static Handler handler = null;
	private SetNightSilentListener listener = null;
	private ImSetNightSilentModel model = null;

	public SetNightSilentPresenter(SetNightSilentListener listener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(model == null){
			// Field initializers run before this body, so callBack is already assigned when the
			// model is built with it.
			model = new ImSetNightSilentModel(callBack);
		}
		this.listener = listener;
	}

	/**
	 * The model calls these methods when a request ends. Each one re-posts its final arguments to
	 * the main thread before the listener sees them.
	 */
	ImSetNightSilentModel.SetNightSilentCallBack callBack = new ImSetNightSilentModel.SetNightSilentCallBack() {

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
		public void onSetNightSilentError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onSetNightSilentSuccess(final String resultCode, final String resultMessage) {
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
	 * All three values reach the model unchecked; their meaning and format are whatever the model
	 * expects. The result arrives later through callBack.
	 */
	public void setNightSilent(int enable, String beginTime, String endTime) {
		model.setNightSilent(enable, beginTime, endTime);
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
