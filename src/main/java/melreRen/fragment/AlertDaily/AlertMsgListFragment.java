/*
 * Shows the alert messages of one type, read from the "CmdType" argument (CODE_1000 when absent),
 * as a list with a progress bar and an empty-state text. The messages come from the MsgSource once
 * in onDataReady and are cached in messages. A disconnect or a data-change callback sets the cache
 * to null, which shows the loading state until the next onDataReady fetches the messages again.
 * refreshView chooses among three states: loading, empty, and the filled list. A row click passes
 * the message to the ItemSelectListener.
 */
package melreRen.fragment.AlertDaily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.constants.ImUtils;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;

import java.util.ArrayList;

import callback.BaseCallback;

import melreRen.base.MBkUIFragment;

import message.MessageItem;

public class AlertMsgListFragment extends MBkUIFragment
{
	/**
	 * 提供訊息清單的來源
	 */
	public interface MsgSource {
		public ArrayList<MessageItem> getMessages(String cmdType);
	}

	/***
	 * 實作當前選項被觸發時的行為
	 */
	public interface ItemSelectListener {
		public void onItemSelected(MessageItem msgItem);
	}

	/**
	 * 接受資料更換通知，並且反應在顯示頁面
	 */
	public interface DataChangeListener extends BaseCallback {}
	/**
	 * A parent calls this when its data changes. Clearing the cache makes refreshView show the
	 * loading state, and the next onDataReady reads fresh messages.
	 */
	private DataChangeListener dataChangeListener = new DataChangeListener() {
		@Override
		public void onDataChanged() {
			messages = null;
			refreshView();
		}
	};
	private ListView listView = null;
	private MsgListAdapter adapter = null;
	private ProgressBar progressBar = null;
	private TextView emptyText = null;
	private MsgSource msgSource = null;
	private ItemSelectListener itemSelectListener = null;
	private ArrayList<MessageItem> messages = null;
	private String cmdType = null;
	private ScreenAdapter panelBinder = null;

	private String getCmdType() {
		// With no arguments, or no "CmdType" key, the type defaults to CODE_1000.
		if(null==this.getArguments()) return ImUtils.CODE_1000;
		return this.getArguments().getString("CmdType",ImUtils.CODE_1000);
	}

	@Override
	public void onQuoteConnectFailed() {
	}
	
	@Override
	protected void onDataReady() {
		if(null==msgSource) return;
		// Messages are fetched only when the cache is null, so later calls reuse the same list
		// until it is cleared; a null result keeps the loading state.
		if(null==messages) messages = msgSource.getMessages(cmdType);
		// The adapter is created once and then reused across later calls.
		if(null==adapter) adapter = new MsgListAdapter();
		listView.setAdapter(adapter);
		refreshView();
	}

	@Override
	protected void onQuoteDisconnected() {
		// Skips the reset while the activity is finishing or this fragment is no longer added,
		// since showLoading touches views.
		if(this.getActivity().isFinishing()) return;
		if(!isAdded()) return;

		messages = null;
		showLoading();
	}

	private void showLoading() {
		if(!isAdded()) return;
		progressBar.setVisibility(View.VISIBLE);
		emptyText.setText(getString(R.string.alertMsgLoading));
		emptyText.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	public void refreshView() {
		if(!isAdded()) return;
		// null messages shows the loading state. An empty list, or no adapter yet, shows the empty
		// text, using the second-tab wording for CODE_2000. Otherwise the list is shown and
		// redrawn. The empty branch does nothing while progressBar is still null.
		if(null==messages) showLoading();
		else if(messages.size()==0 || adapter==null) {
			if(null!=progressBar)
			{
				progressBar.setVisibility(View.GONE);
				String emptyStr = getString(R.string.alertMsgEmpty);

				if(cmdType!=null && true==cmdType.equals(ImUtils.CODE_2000)) emptyStr = getString(R.string.alertMsgEmptySecond);

				emptyText.setText(emptyStr);
				emptyText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		else {
			progressBar.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragmentAlertMsgList;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View view) {
		this.listView = (ListView)view.findViewById(R.id.alertListView);
		this.progressBar = (ProgressBar)view.findViewById(R.id.alertProgressBar);
		this.emptyText = (TextView)view.findViewById(R.id.alertEmptyText);
	}

	@Override
	protected void initChildFragments(FragmentManager childFragmentManager, View view) {
	}

	@Override
	protected void setupListeners(View view) {
		this.listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void applyTheme(View view, ScreenAdapter panelBinder) {
		// Kept for getView, which scales each row with it, so this must run before any row is
		// drawn.
		this.panelBinder = panelBinder;
		this.panelBinder.adaptView(progressBar);
		this.panelBinder.adaptTextView(emptyText);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(null==itemSelectListener) return;
			// The position maps straight to the cached messages through the adapter.
			itemSelectListener.onItemSelected(adapter.getItem(position));
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The type is read at attach, so arguments must be set before the fragment is attached;
		// AlertDailyMsgFragment sets them right after creating the list.
		this.cmdType = this.getCmdType();

		Fragment p = getParentFragment();
		if(p instanceof MsgSource) msgSource = (MsgSource)p;
		if(p instanceof ItemSelectListener) itemSelectListener = (ItemSelectListener)p;
		// The context is checked after the parent, so it wins when both implement an interface.
		if(context instanceof MsgSource) msgSource = (MsgSource)context;
		if(context instanceof ItemSelectListener) itemSelectListener = (ItemSelectListener)context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		msgSource = null;
		itemSelectListener = null;
	}

	public DataChangeListener getDataChangeListener() { return dataChangeListener; }

	private class MsgViewHolder {
		ViewGroup container;
		TextView titleText;
		TextView timeText;
	}

	private class MsgListAdapter extends BaseAdapter
	{
		/**
		 * A single holder field is reused and reassigned on every getView call.
		 */
		public MsgViewHolder holder = null;

		@Override
		public MessageItem getItem(int position) {
			if(null!=messages) return messages.get(position);
			return null;
		}
		
		@Override
		public int getCount() {
			if(null!=messages) return messages.size();
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			if(null==view) {
				holder = new MsgViewHolder();
				view = inflater.inflate(R.layout.itemAlertMsg, null);
				holder.container = (ViewGroup)view.findViewById(R.id.itemContainer);
				holder.titleText = (TextView)view.findViewById(R.id.itemTitle);
				holder.timeText = (TextView)view.findViewById(R.id.itemTime);
				panelBinder.adaptTextView(holder.timeText);

				// Row padding is 7 scaled units left and right and 10 scaled units top and bottom.
				holder.container.setPadding(panelBinder.scaleX(7.0),panelBinder.scaleY(10.0),panelBinder.scaleX(7.0),panelBinder.scaleY(10.0));
				panelBinder.adaptTextView(holder.titleText);
				view.setTag(holder);
			}
			else holder = (MsgViewHolder)view.getTag();
			// A position beyond the cached list, or a null list, shows "-" in both the title and
			// the time.
			MessageItem item = (messages!=null && position<messages.size())?messages.get(position):null;
			if(null != item)
			{
				holder.titleText.setText(item.getTitle());
				holder.timeText.setText(item.time);
			}
			else
			{
				holder.titleText.setText("-");
				holder.timeText.setText("-");
			}
			return view;
		}
	}
}
