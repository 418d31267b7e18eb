/*
 * Sends a single link response through ImExtraLinkResponseModel and reports the outcome to an
 * ExtraLinkResponseListener. The model calls back through callBack, whose four methods each post a
 * Runnable to a static main-looper Handler so the listener runs on the main thread. Success passes
 * resultCode and resultMessage to onSuccess. SDK, response and authorization failures all go to
 * onError.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImExtraLinkResponseModel;
import com.midero.imessageutility.ws.presenter.listener.ExtraLinkResponseListener;

public class ExtraLinkResponsePresenter {
	/**
	 * Static and created on first construction, so all instances post to one main-thread Handler.
	 */
	private static Handler handler = null;
	private ExtraLinkResponseListener listener = null;
	private ImExtraLinkResponseModel model = null;
	
	public ExtraLinkResponsePresenter(ExtraLinkResponseListener extraLinkResponseListener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(model == null){
			// Field initializers, including callBack, have already run here, so the model receives
			// a non-null callback.
			model = new ImExtraLinkResponseModel(callBack);
		}
		this.listener = extraLinkResponseListener;
	}
	
	/**
	 * Each method's final parameters are captured by an anonymous Runnable; if listener is null
	 * when it runs, the result is discarded.
	 */
	ImExtraLinkResponseModel.ExtraLinkResponseCallBack callBack = new ImExtraLinkResponseModel.ExtraLinkResponseCallBack() {
		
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
		public void onExtraLinkResponseSuccess(final String resultCode, final String resultMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage);
				}
			});
			
		}
		
		@Override
		public void onExtraLinkResponseError(final String errorCode, final String errorMessage) {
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
	};
	
	/**
	 * chatId, caseId and response are forwarded unchecked.
	 */
	public void extraLinkResponse(String chatId, String caseId, String response) {
		model.sendExtraLinkResponse(chatId, caseId, response);
	}
	
	/**
	 * This method does not call the listener; what happens to an in-flight request is up to the
	 * model.
	 */
	public void cancel(){
		if(model != null){
			model.cancelRequest();
		}
	}
}
