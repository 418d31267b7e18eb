/*
 * Requests a list of chat messages through ImDeviceGetMsgListModel and hands the resulting
 * ArrayList<ImChatsEntity> to a DeviceGetMsgListListener. getMsgList passes the query values
 * through to the model. The model answers through callBack, whose methods each post a Runnable to
 * a static main-looper Handler so the listener runs on the main thread. cancel forwards to the
 * model.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImDeviceGetMsgListModel;
import com.midero.imessageutility.ws.model.entities.ImChatsEntity;
import com.midero.imessageutility.ws.presenter.listener.DeviceGetMsgListListener;

import java.util.ArrayList;

public class DeviceGetMsgListPresenter {
	/**
	 * Static and lazily created, so every presenter of this class posts to the same main-thread
	 * Handler.
	 */
	private static Handler handler = null;
	private DeviceGetMsgListListener listener = null;
	private ImDeviceGetMsgListModel model = null;
	
	public DeviceGetMsgListPresenter(DeviceGetMsgListListener deviceGetMsgListListener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(model == null){
			// Passing callBack here works because instance field initializers have run before this
			// constructor body.
			model = new ImDeviceGetMsgListModel(callBack);
		}
		this.listener = deviceGetMsgListListener;
	}
	
	/**
	 * onSdkError, onDeviceGetMsgListError and onAuthorizeFailed all map to listener.onError, so
	 * the listener sees only the code and message.
	 */
	ImDeviceGetMsgListModel.DeviceGetMsgListCallBack callBack = new ImDeviceGetMsgListModel.DeviceGetMsgListCallBack() {
		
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
		
		// msgList is passed on by reference, not copied.
		@Override
		public void onDeviceGetMsgListSuccess(final String resultCode, final String resultMessage, final ArrayList<ImChatsEntity> msgList) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage, msgList);
				}
			});
			
		}
		
		@Override
		public void onDeviceGetMsgListError(final String errorCode, final String errorMessage) {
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
	 * All six values go to the model as given; direction, maxCount and the time strings are not
	 * validated here, so their accepted values are whatever the model allows.
	 */
	public void getMsgList(String accountOrGuestId, String messageId, int direction, int maxCount, String beginTime, String endTime) {
		model.sendGetMsgListRequest(accountOrGuestId, messageId, direction, maxCount, beginTime, endTime);
	}
	
	public void cancel(){
		if(model != null){
			model.cancelRequest();
		}
	}
}
