/*
 * Hosts one comms menu page and relays data and clicks between its menu child and the host.
 * onDataReady posts a message, and RefreshHandler then replaces the content frame with a new
 * FCommsChildMenuFragment, hides the progress bar and reports onLoaded. The child asks for items,
 * title and the year-month flag through MenuDataSource; this class answers by asking
 * CommsDataSource with its own page index. Item selections come back through ItemClickListener and
 * go on to CommsActions. Both host references are bound in onAttach and cleared in onDetach.
 */
package melreRen.fragment.symbolCategory.FComms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.base.MBkUIFragment;
import melreRen.object.CommsList.CommsItem;

import com.midero.wellaBex.R;

public class FCommsChildFragment extends MBkUIFragment implements FCommsChildMenuFragment.MenuDataSource, FCommsChildMenuFragment.ItemClickListener{
	public interface CommsCallback{

	}
	public interface CommsActions {
		public void onCommsClick(int iPageIndex, String strSymbolID, String strSymbolName, CommsItem item);
		public void onLoaded(int iPageIndex);
	}
	public interface CommsDataSource{
		public ArrayList<CommsItem> getCommsItems(int iPageIndex);
		public boolean usesYearMonth();
		String getTitle(int iPageIndex);
	}
	private CommsCallback commsCallback = new CommsCallback() {

	};

	private ProgressBar progressBar;
	private RefreshHandler refreshHandler = new RefreshHandler();
	private int pageIndex = 0;

	private CommsActions listener;
	private CommsDataSource dataSource;

	private int getPageIndex()
	{
		// Reads arguments without a null check, so the fragment must be built with newInstance.
		return getArguments().getInt("PageIndex",0);
	}

	public static FCommsChildFragment newInstance(int iPageIndex) {
		FCommsChildFragment fragment = new FCommsChildFragment();
		Bundle args = new Bundle();
		args.putInt("PageIndex", iPageIndex);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public String getTitle()
	{
		// Requires an attached data source; the title is looked up for this page.
		return dataSource.getTitle(getPageIndex());
	}
	@Override
	public void onQuoteConnectFailed() {

	}
	private boolean requestRefresh() {
		// Only queues the message; the menu is built later in handleMessage, and the method
		// reports true in every case.
		refreshHandler.obtainMessage(RefreshHandler.HANDLE_ID).sendToTarget();
		return true;
	}
	@Override
	protected void onDataReady() {
		requestRefresh();
	}

	@Override
	protected void onQuoteDisconnected() {
		// A refresh still queued when the page leaves is dropped; onDataReady posts it again.
		refreshHandler.removeMessages(RefreshHandler.HANDLE_ID);
	}


	@SuppressLint("HandlerLeak")
	private class RefreshHandler extends Handler {
		public static final int HANDLE_ID = 6005;

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what != HANDLE_ID) {
				super.handleMessage(msg);
				return;
			}
			showMenu();
		}
		private void showMenu() {
			FCommsChildMenuFragment child;
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// A new menu child is created on every refresh and tagged with its own toString, so
			// each refresh replaces the previous menu rather than reusing it.
			child = new FCommsChildMenuFragment();
			ft.replace(R.id.contentFrame, child, child.toString());
			ft.commit();
			progressBar.setVisibility(View.INVISIBLE);
			if(null != listener)
			{
				// commit only schedules the transaction, so onLoaded may arrive before the new
				// menu is attached.
				listener.onLoaded(getPageIndex());
			}
		}
	}
	@Override
	public ArrayList<CommsItem> getCommsItems() {
		// Answers the child's request, which has no arguments, with this page's index.
		return dataSource.getCommsItems(getPageIndex());
	}

	@Override
	public boolean usesYearMonth() {
		return dataSource.usesYearMonth();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.childFragment;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		progressBar = v.findViewById(R.id.progressBar);
	}

	@Override
	protected void initChildFragments(FragmentManager fm, View v) {

	}

	@Override
	protected void setupListeners(View v) {

	}

	@Override
	protected void applyTheme(View v, ScreenAdapter screen)
	{
		pageHolder = screen;
	}

	@Override
	public void onItemSelected(FCommsChildMenuFragment fragment, String strSymbolID, String strSymbolName, CommsItem item) {
		DebugLog.info("RDLog", "AA commsItem="+item+"|iGetPageIndex()="+getPageIndex());
		// The listener is not null-checked, so selections are only handled while attached.
		listener.onCommsClick(getPageIndex(), strSymbolID, strSymbolName, item);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		pageIndex = getPageIndex();
		Fragment parent = getParentFragment();
		if(parent instanceof CommsDataSource)
			dataSource = ((CommsDataSource) parent);
		if(parent instanceof CommsActions)
			listener = (CommsActions) parent;
		if (activity instanceof CommsDataSource)
			dataSource = ((CommsDataSource) activity);
		if (activity instanceof CommsActions)
			listener = (CommsActions) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		dataSource = null;
		listener = null;
	}

	/**
	 * Returns the empty callback instance created with the fragment.
	 */
	public CommsCallback getCallback() {
		return commsCallback;
	}

	private ScreenAdapter pageHolder = null;
}
