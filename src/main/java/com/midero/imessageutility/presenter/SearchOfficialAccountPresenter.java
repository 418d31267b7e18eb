/*
 * A search goes from search to the model, and its result comes back through the callBack field.
 * Each callback method there posts a Runnable to the static main-looper Handler, and the listener
 * is called from inside that Runnable. The listener field is therefore read and null-checked on
 * the main thread when the Runnable runs, not when the model reports. The Handler is built by
 * whichever constructor of this class runs first, and later instances reuse it.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImSearchOfficialAccountModel;
import com.midero.imessageutility.ws.model.entities.ImOfficialAccountEntity;
import com.midero.imessageutility.ws.presenter.listener.SearchOfficialAccountListener;

import java.util.ArrayList;

/**
 * Wraps ImSearchOfficialAccountModel and delivers official-account search results to the listener on the main thread; SDK,
 * authorization and request errors all reach onError.
 */
public class SearchOfficialAccountPresenter {
	/**
	 * Static, so every instance shares one Handler. It is bound to the main looper, so each post
	 * runs on the main thread whatever thread the model calls back from.
	 */
	private static Handler handler = null;
	private SearchOfficialAccountListener listener = null;
	private ImSearchOfficialAccountModel model = null;

	public SearchOfficialAccountPresenter(SearchOfficialAccountListener listener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(model == null){
			// Instance field initializers run before the constructor body, so callBack already
			// holds the anonymous object when it is handed to the model here.
			model = new ImSearchOfficialAccountModel(callBack);
		}
		this.listener = listener;
	}

	/**
	 * The model keeps this object and calls it when a request ends. The final parameters are
	 * captured by each posted Runnable, which reads them later on the main thread.
	 */
	ImSearchOfficialAccountModel.SearchOfficialAccountCallBack callBack = new ImSearchOfficialAccountModel.SearchOfficialAccountCallBack() {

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
		public void onSearchOfficialAccountError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onSearchOfficialAccountSuccess(final String resultCode, final String resultMessage, final ArrayList<ImOfficialAccountEntity> accounts) {
			// The accounts list is passed on as the model produced it. The listener receives the
			// same list object, with no copy made here.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage, accounts);
				}
			});
		}
	};

	/**
	 * Delegates with no checks, so the keyword reaches the model as given. The outcome arrives
	 * later through callBack, never as a return value.
	 */
	public void search(String keyword) {
		model.searchOfficialAccount(keyword);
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
