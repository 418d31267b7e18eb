/*
 * Sending goes through setBlocks to the model, and the result comes back through the callBack
 * field. Each callback method posts a Runnable to the shared static Handler on the main looper,
 * and that Runnable calls the listener. The null check on listener runs on the main thread at
 * delivery time. The first constructor of any instance creates the Handler, and every later
 * instance reuses it.
 */
package com.midero.imessageutility.presenter;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.model.ImSetBlockModel;
import com.midero.imessageutility.ws.model.entities.ImBlockEntity;
import com.midero.imessageutility.ws.presenter.listener.SetBlockListener;

import java.util.ArrayList;

/**
 * Wraps ImSetBlockModel and delivers the outcome of a block-setting change to the listener on the main thread; SDK,
 * authorization and request errors all reach onError.
 */
public class SetBlockPresenter {
	/**
	 * One Handler for all instances, created lazily on the main looper so that delivery always
	 * happens on the main thread.
	 */
	private static Handler handler = null;
	private SetBlockListener listener = null;
	private ImSetBlockModel model = null;

	public SetBlockPresenter(SetBlockListener listener) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if(model == null){
			// callBack is a field initializer, which has already run by this point, so the model
			// receives a non-null callback.
			model = new ImSetBlockModel(callBack);
		}
		this.listener = listener;
	}

	/**
	 * Held by the model. The final arguments of each method are captured by the Runnable it posts,
	 * so they stay readable when the Runnable runs later.
	 */
	ImSetBlockModel.SetBlockCallBack callBack = new ImSetBlockModel.SetBlockCallBack() {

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
		public void onSetBlockError(final String errorCode, final String errorMessage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null)
						listener.onError(errorCode, errorMessage);
				}
			});
		}

		@Override
		public void onSetBlockSuccess(final String resultCode, final String resultMessage) {
			// Success carries only a code and a message; the block list that was sent is not
			// echoed back to the listener.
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
	 * The list is passed to the model unchanged and unchecked. The outcome comes back through
	 * callBack.
	 */
	public void setBlocks(ArrayList<ImBlockEntity> blockList) {
		model.setBlockList(blockList);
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
