/*
 * Shows two AlertMsgListFragment pages in a view pager under a tab strip: the first page holds
 * CODE_1000 messages and the second CODE_2000 messages. It acts as the MsgSource for both lists,
 * handing out the primary messages for CODE_1000 and the secondary messages for any other type,
 * all taken from the MessageData that the host supplies in onDataReady. When new data arrives,
 * each list is told to drop its cached messages and the pager adapter is notified; because
 * getItemPosition returns POSITION_NONE, the pages are rebuilt. Item selections from either list
 * are passed on to the host's MsgSelectListener.
 */
package melreRen.fragment.AlertDaily;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.constants.ImUtils;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import message.MessageData;
import message.MessageItem;

public class AlertDailyMsgFragment extends MBkUIFragment
		implements AlertMsgListFragment.ItemSelectListener, AlertMsgListFragment.MsgSource
{
	public interface MsgTabCallback{}

	/**
	 * 提供訊息資料的來源
	 */
	public interface MsgDataHost {
		public MessageData getMsgDataSource();
	}

	/**
	 * 通知宿主訊息已被點選
	 */
	public interface MsgSelectListener {
		public void onMessageSelected(MessageItem msgItem);
	}

	/**
	 * Pairs a message type with a list's change callback; the list must already exist because the
	 * constructor calls getDataChangeListener on it.
	 */
	private class TabInfo {
		public String msgType;
		public AlertMsgListFragment.DataChangeListener listCallback;
		
		public TabInfo(String msgType, AlertMsgListFragment child) {
			this.msgType = msgType;
			this.listCallback = child.getDataChangeListener();
		}
	}

	private MsgTabCallback tabCallback = new MsgTabCallback() {};
	private MessageData msgData = null;
	private MsgSelectListener selectListener = null;
	private MsgDataHost dataHost = null;
	private CustomViewPager viewPager = null;
	private MsgPagerAdapter pagerAdapter = null;
	private PagerSlidingTabStrip tabStrip;

	@Override
	public void onQuoteConnectFailed() {
	}

	@Override
	protected void onQuoteDisconnected() {
	}

	@Override
	protected void onDataReady() {
		// Returns early when there is no host, leaving the previous msgData. When the host returns
		// null, msgData is set to null first, so getMessages then returns null for both types.
		if(true==(null==dataHost || null==(msgData = dataHost.getMsgDataSource()))) return;
		// The lists drop the messages they hold and read the new ones at their next load.
		for(TabInfo tab : pagerAdapter.tabs) tab.listCallback.onDataChanged();
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragmentAlertDailyMsg;
	}

	/**
	 * Made in initViews before the pager adapter: the first list shows CODE_1000 (its default
	 * type), the second CODE_2000.
	 */
	private AlertMsgListFragment firstList = null;
	private AlertMsgListFragment secondList = null;

	@Override
	protected void initViews(LayoutInflater inflater, View view) {
		// The lists are created before MsgPagerAdapter, whose constructor reads firstList and
		// secondList.
		this.firstList = new AlertMsgListFragment();
		this.secondList = new AlertMsgListFragment();
		Bundle args = new Bundle();
		// Only the second list gets a CmdType argument; the first has none, so its getCmdType
		// falls back to CODE_1000.
		args.putString("CmdType", ImUtils.CODE_2000);
		this.secondList.setArguments(args);
		this.viewPager = (CustomViewPager)view.findViewById(R.id.alertViewPager);
		this.pagerAdapter = new MsgPagerAdapter(this.getChildFragmentManager());
		this.viewPager.setAdapter(this.pagerAdapter);

		this.tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.alertTabStrip);
		this.tabStrip.setViewPager(this.viewPager);
	}

	@Override
	protected void initChildFragments(FragmentManager childFragmentManager, View view) {
	}

	@Override
	protected void setupListeners(View view) {
	}

	@Override
	protected void applyTheme(View view, ScreenAdapter panelBinder) {
		panelBinder.adaptView(tabStrip);
	}

	@Override
	public void onAttach(Activity activity) {
		// As in the list fragment, the activity is checked after the parent, so it wins when both
		// implement an interface.
		super.onAttach(activity);
		Fragment p = getParentFragment();
		if(p instanceof MsgDataHost) dataHost = (MsgDataHost)p;
		if(p instanceof MsgSelectListener) selectListener = (MsgSelectListener)p;
		if(activity instanceof MsgDataHost) dataHost = (MsgDataHost)activity;
		if(activity instanceof MsgSelectListener) selectListener = (MsgSelectListener)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		dataHost = null;
		selectListener = null;
	}

	@Override
	public ArrayList<MessageItem> getMessages(String cmdType) {
		// A null return makes a list keep showing its loading state; a type other than CODE_1000
		// receives the secondary messages.
		if(null==msgData) return null;
		if(ImUtils.CODE_1000.equals(cmdType)) return msgData.getPrimaryMessages();
		else return msgData.getSecondaryMessages();
	}
	@Override
	public void onItemSelected(MessageItem msgItem) {
		selectListener.onMessageSelected(msgItem);
	}

	private class MsgPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<TabInfo> tabs = null;
		
		public MsgPagerAdapter(FragmentManager fm) {
			super(fm);
			tabs = new ArrayList<TabInfo>();
			tabs.add(new TabInfo(ImUtils.CODE_1000, firstList));
			tabs.add(new TabInfo(ImUtils.CODE_2000, secondList));
		}
		
		@Override
		public int getCount() {
			// Fixed at two pages, matching the two TabInfo entries and the two lists.
			return 2;
		}

		@Override
		public int getItemPosition(Object obj) {
			// POSITION_NONE: 每次更新都重建頁面
			return -2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title follows the tab's type: CODE_2000 gets the second-tab string and any other
			// type gets the first-tab string.
			return tabs.get(position).msgType.equals(ImUtils.CODE_2000)?getString(R.string.alertMsgTabSecond):getString(R.string.alertMsgTabFirst);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 maps to firstList and every other position to secondList.
			return (position==0)?firstList:secondList;
		}
	}
}
