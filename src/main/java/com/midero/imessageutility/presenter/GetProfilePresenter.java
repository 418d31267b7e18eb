/*
 * Fetches one user's profile and delivers it to a listener on the main thread. The constructor
 * creates one ImGetProfileModel bound to the callBack field and loadProfile requests the profile
 * for an account. Each model callback is reposted through a main-looper handler shared across
 * instances. SDK, authorization and request failures all reach the listener's single onError and
 * differ only by their codes. cancel stops the model's request; the listener stays set.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImGetProfileModel;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;
import com.midero.imessageutility.ws.presenter.listener.GetProfileListener;

/**
 * Wraps ImGetProfileModel and delivers a user's profile to the listener on the main thread; SDK,
 * authorization and request errors all reach onError.
 */
public class GetProfilePresenter {
	/**
	 * Static, so all instances share this handler; the first constructor creates it.
	 */
	private static Handler handler = null;
	private GetProfileListener listener = null;
	private ImGetProfileModel model = null;

	public GetProfilePresenter(GetProfileListener listener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// Field initializers have already run at this point, so callBack is set before the model
		// receives it.
		if(model == null){
			model = new ImGetProfileModel(callBack);
		}
		this.listener = listener;
	}

	ImGetProfileModel.GetProfileCallBack callBack = new ImGetProfileModel.GetProfileCallBack() {

		@Override
		public void onSdkError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The listener is read when the Runnable runs on the main thread, not when it
					// was posted.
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
		public void onGetProfileError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onGetProfileSuccess(final String resultCode, final String resultMessage, final ImUsersInfoEntity user) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage, user);
				}
			});
		}
	};

	/**
	 * account is passed to the model as given; the matching user arrives through
	 * onGetProfileSuccess on the main thread.
	 */
	public void loadProfile(String account) {
		model.requestProfile(account);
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
