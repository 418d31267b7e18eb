/*
 * Requests a list of broadcasts through ImGetBroadcastListModel and delivers the
 * ArrayList<ImChatsEntity> result to a GetBroadcastListListener. getBroadcastList passes its six
 * query values to the model. The model answers through callBack, whose methods each post a
 * Runnable to a static main-looper Handler so the listener runs on the main thread. Every failure
 * callback maps to listener.onError. cancel forwards to the model.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImGetBroadcastListModel;
import com.midero.imessageutility.ws.model.entities.ImChatsEntity;
import com.midero.imessageutility.ws.presenter.listener.GetBroadcastListListener;

import java.util.ArrayList;

public class GetBroadcastListPresenter {
	/**
	 * Static and lazily created, so all instances share one main-thread Handler.
	 */
	private static Handler handler = null;
	private GetBroadcastListListener listener = null;
	private ImGetBroadcastListModel model = null;
	
	public GetBroadcastListPresenter(GetBroadcastListListener getBroadcastListListener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(model == null){
			// Instance field initializers, including callBack, have run before this body, so the
			// model receives a non-null callback.
			model = new ImGetBroadcastListModel(callBack);
		}
		this.listener = getBroadcastListListener;
	}
	
	/**
	 * If listener is null when a posted Runnable runs, that result or error is dropped.
	 */
	ImGetBroadcastListModel.GetBroadcastListCallBack callBack = new ImGetBroadcastListModel.GetBroadcastListCallBack() {
		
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
		
		// broadcastList is forwarded by reference; this code does not copy it.
		@Override
		public void onGetBroadcastListSuccess(final String resultCode, final String resultMessage, final ArrayList<ImChatsEntity> broadcastList) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage, broadcastList);
				}
			});
			
		}
		
		@Override
		public void onGetBroadcastListError(final String errorCode, final String errorMessage) {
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
	 * All six values reach the model unchanged; direction, maxCount and the time strings are not
	 * checked here, so their ranges and formats are set by the model.
	 */
	public void getBroadcastList(String accountOrGuestId, String messageId, int direction, int maxCount, String beginTime, String endTime) {
		model.sendGetBroadcastListRequest(accountOrGuestId, messageId, direction, maxCount, beginTime, endTime);
	}
	
	public void cancel(){
		if(model != null){
			model.cancelRequest();
		}
	}
}
