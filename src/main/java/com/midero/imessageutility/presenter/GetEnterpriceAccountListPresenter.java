/*
 * Turns an enterprise account-list request into results on the main thread. The constructor builds
 * one ImGetEnterpriceAccountListModel bound to the callBack field and load starts a request with
 * the given haveImg flag. Each model callback is reposted through a shared main-looper handler to
 * the listener. SDK, authorization and request failures all become the same onError call, so only
 * the error code distinguishes them. cancel stops the model's request and leaves the listener in
 * place.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImGetEnterpriceAccountListModel;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;
import com.midero.imessageutility.ws.presenter.listener.GetEnterpriceAccountListListener;

import java.util.ArrayList;

/**
 * Wraps ImGetEnterpriceAccountListModel and delivers the enterprise account list to the listener on the main thread; SDK,
 * authorization and request errors all reach onError.
 */
public class GetEnterpriceAccountListPresenter {
	/**
	 * Static and created once by whichever constructor runs first; all instances post through this
	 * one main-looper handler.
	 */
	private static Handler handler = null;
	private GetEnterpriceAccountListListener listener = null;
	private ImGetEnterpriceAccountListModel model = null;

	public GetEnterpriceAccountListPresenter(GetEnterpriceAccountListListener listener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// callBack is initialized before this body runs, so the model is never handed a null
		// callback.
		if(model == null){
			model = new ImGetEnterpriceAccountListModel(callBack);
		}
		this.listener = listener;
	}

	ImGetEnterpriceAccountListModel.GetEnterpriceAccountListCallBack callBack = new ImGetEnterpriceAccountListModel.GetEnterpriceAccountListCallBack() {

		@Override
		public void onSdkError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The null check happens at delivery time on the main thread, not when the
					// model reported the result.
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
		public void onGetEnterpriceAccountListError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onGetEnterpriceAccountListSuccess(final String resultCode, final String resultMessage, final ArrayList<ImUsersInfoEntity> accountList) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage, accountList);
				}
			});
		}
	};

	/**
	 * haveImg goes to the model unchanged; the result comes back later through
	 * onGetEnterpriceAccountListSuccess or one of the error callbacks.
	 */
	public void load(boolean haveImg) {
		model.requestAccountList(haveImg);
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
