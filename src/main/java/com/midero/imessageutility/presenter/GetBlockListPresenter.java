/*
 * Fetches a block list of a given type through ImGetBlockListModel and delivers it to a
 * GetBlockListListener on the main thread. getBlockList passes blockType to the model, which
 * reports through callBack. Each callBack method posts a Runnable to a static main-looper Handler.
 * Success hands over the ArrayList<ImBlockEntity>, and the three failure callbacks all go to
 * listener.onError.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImGetBlockListModel;
import com.midero.imessageutility.ws.model.entities.ImBlockEntity;
import com.midero.imessageutility.ws.presenter.listener.GetBlockListListener;

import java.util.ArrayList;

public class GetBlockListPresenter {
	/**
	 * Shared across instances; created only when the first presenter is built.
	 */
	private static Handler handler = null;
	private GetBlockListListener listener = null;
	private ImGetBlockListModel model = null;
	
	public GetBlockListPresenter(GetBlockListListener getBlockListener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(model == null){
			// callBack is usable here because instance field initializers run before the
			// constructor body.
			model = new ImGetBlockListModel(callBack);
		}
		this.listener = getBlockListener;
	}
	
	/**
	 * listener is read inside the posted Runnable, so a null listener at run time drops the
	 * result.
	 */
	ImGetBlockListModel.GetBlockListCallBack callBack = new ImGetBlockListModel.GetBlockListCallBack() {
		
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
		
		// blockList is forwarded as the same object, not copied.
		@Override
		public void onGetBlockListSuccess(final String resultCode, final String resultMessage, final ArrayList<ImBlockEntity> blockList) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onSuccess(resultCode, resultMessage, blockList);
				}
			});
			
		}
		
		@Override
		public void onGetBlockListError(final String errorCode, final String errorMessage) {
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
	 * blockType is not validated here; its accepted values are defined by the model.
	 */
	public void getBlockList(int blockType) {
		model.sendGetBlockListRequest(blockType);
	}
	
	public void cancel(){
		if(model != null){
			model.cancelRequest();
		}
	}
}
