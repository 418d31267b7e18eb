/*
 * Sends several link responses for one message and chat through ImExtraLinkResponseMultiModel and
 * relays the result to an ExtraLinkResponseMultiListener. The model answers through callBack,
 * whose four methods each post a Runnable to a static main-looper Handler, so the listener runs on
 * the main thread. Success forwards six values in order. SDK, multi-response and authorization
 * failures collapse into listener.onError.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImExtraLinkResponseMultiModel;
import com.midero.imessageutility.ws.model.entities.ImLinkResponseEntity;
import com.midero.imessageutility.ws.model.entities.ImSendResponseEntity;
import com.midero.imessageutility.ws.presenter.listener.ExtraLinkResponseMultiListener;

import java.util.ArrayList;

public class ExtraLinkResponseMultiPresenter {
	/**
	 * Shared by every instance; created by the first constructor call.
	 */
	private static Handler handler = null;
	private ExtraLinkResponseMultiListener listener = null;
	private ImExtraLinkResponseMultiModel model = null;
	
	public ExtraLinkResponseMultiPresenter(ExtraLinkResponseMultiListener extraLinkResponseMultiListener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(model == null){
			// callBack is initialized before the constructor body runs, so the model is built with
			// a non-null callback.
			model = new ImExtraLinkResponseMultiModel(callBack);
		}
		this.listener = extraLinkResponseMultiListener;
	}
	
	/**
	 * The listener null check happens inside each posted Runnable, at run time on the main thread.
	 */
	ImExtraLinkResponseMultiModel.ExtraLinkResponseMultiCallBack callBack = new ImExtraLinkResponseMultiModel.ExtraLinkResponseMultiCallBack() {
		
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
		
		// The success path carries errorDesc and errorStatus alongside linkList and drop; all six
		// are passed to onSuccess in the order received, and linkList is not copied.
		@Override
		public void onExtraLinkResponseMultiSuccess(final String resultCode, final String resultMessage,
												   final String errorDesc, final String errorStatus, final ArrayList<ImLinkResponseEntity> linkList, final String drop) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage,
								errorDesc, errorStatus, linkList, drop);
				}
			});
			
		}
		
		@Override
		public void onExtraLinkResponseMultiError(final String errorCode, final String errorMessage) {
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
	 * messageId, chatId and responseList are forwarded without checks; responseList is handed to
	 * the model as the same object.
	 */
	public void extraLinkResponseMulti(String messageId, String chatId, ArrayList<ImSendResponseEntity> responseList) {
		model.sendExtraLinkResponseMulti(messageId, chatId, responseList);
	}
	
	/**
	 * Does not notify the listener itself; any callback after this depends on the model.
	 */
	public void cancel(){
		if(model != null){
			model.cancelRequest();
		}
	}
}
