/*
 * setNotifyType hands the value to the model, and the reply returns through the callBack field.
 * Each callback method posts a Runnable to the static main-looper Handler, and that Runnable calls
 * the listener. The listener null check therefore happens on the main thread when the post runs.
 * The first constructor of any instance builds the Handler, and later instances share it.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImSetNotifyTypeModel;
import com.midero.imessageutility.ws.presenter.listener.SetNotifyTypeListener;

/**
 * Wraps ImSetNotifyTypeModel and delivers the outcome of a notify-type change to the listener on the main thread; SDK,
 * authorization and request errors all reach onError.
 */
public class SetNotifyTypePresenter {
	/**
	 * Static and bound to the main looper, so every instance delivers on the main thread through
	 * this one Handler.
	 */
	private static Handler handler = null;
	private SetNotifyTypeListener listener = null;
	private ImSetNotifyTypeModel model = null;

	public SetNotifyTypePresenter(SetNotifyTypeListener listener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(model == null){
			// The callBack field initializer has already run here, so the model gets a non-null
			// callback object.
			model = new ImSetNotifyTypeModel(callBack);
		}
		this.listener = listener;
	}

	/**
	 * Passed to the model. Each method's final arguments are captured by its posted Runnable for
	 * use on the main thread.
	 */
	ImSetNotifyTypeModel.SetNotifyTypeCallBack callBack = new ImSetNotifyTypeModel.SetNotifyTypeCallBack() {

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
		public void onSetNotifyTypeError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onSetNotifyTypeSuccess(final String resultCode, final String resultMessage) {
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
	 * The value is sent to the model unchecked, and the outcome comes back through callBack.
	 */
	public void setNotifyType(int notifyType) {
		model.setNotifyType(notifyType);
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
