/*
 * Fetches one message's content by id through ImDeviceGetMsgContentModel and delivers it to a
 * DeviceGetMsgContentListener on the main thread. The model reports through callBack, whose four
 * methods each post a Runnable to a static Handler bound to the main looper. On success the
 * listener gets resultCode, resultMessage and a single ImChatsEntity. SDK, content and
 * authorization errors all go to listener.onError.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImDeviceGetMsgContentModel;
import com.midero.imessageutility.ws.model.entities.ImChatsEntity;
import com.midero.imessageutility.ws.presenter.listener.DeviceGetMsgContentListener;

public class DeviceGetMsgContentPresenter {
	/**
	 * Created on the first construction and then reused by every instance.
	 */
	private static Handler handler = null;
	private DeviceGetMsgContentListener listener = null;
	private ImDeviceGetMsgContentModel model = null;
	
	public DeviceGetMsgContentPresenter(DeviceGetMsgContentListener deviceGetMsgContentListener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(model == null){
			// callBack is already set at this point because instance field initializers run before
			// the constructor body.
			model = new ImDeviceGetMsgContentModel(callBack);
		}
		this.listener = deviceGetMsgContentListener;
	}
	
	/**
	 * Any result is dropped if listener is null when the posted Runnable runs.
	 */
	ImDeviceGetMsgContentModel.DeviceGetMsgContentCallBack callBack = new ImDeviceGetMsgContentModel.DeviceGetMsgContentCallBack() {
		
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
		
		// chat is forwarded as the same object the model supplied; it is not copied.
		@Override
		public void onDeviceGetMsgContentSuccess(final String resultCode, final String resultMessage, final ImChatsEntity chat) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage, chat);
				}
			});
			
		}
		
		@Override
		public void onDeviceGetMsgContentError(final String errorCode, final String errorMessage) {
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
	 * imMsgId goes to the model unchecked.
	 */
	public void getMsgContent(String imMsgId) {
		model.sendGetMsgContentRequest(imMsgId);
	}
	
	public void cancel(){
		if(model != null){
			model.cancelRequest();
		}
	}
}
