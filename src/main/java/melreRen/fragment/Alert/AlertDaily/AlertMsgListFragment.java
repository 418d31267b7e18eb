/*
 * Shows one message list, chosen by a cmdType argument, switching between loading, empty and list
 * states. newInstance stores cmdType in the arguments, and onAttach reads it back and finds a
 * MessageSource and a MessageSelectionListener on the parent fragment or context. onDataReady
 * fetches messages from the source, binds MessageAdapter, and calls updateView, where a null list
 * means loading. The host reloads or resets the list through the MessageListActions from
 * getActions, and row clicks go to the listener.
 */
package melreRen.fragment.Alert.AlertDaily;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import callback.BaseCallback;
import app.constants.ImUtils;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import message.MessageItem;

public class AlertMsgListFragment extends MBkUIFragment {

    private ListView listView = null;
    private MessageAdapter adapter = null;
    private ProgressBar progressBar = null;
    private TextView emptyText = null;

    /**
     * Both hosts are set in onAttach and cleared in onDetach.
     */
    private MessageSource source = null;
    private MessageSelectionListener listener = null;
    /**
     * Null means not yet loaded and shows the loading state. An empty list shows the empty text.
     */
    private ArrayList<MessageItem> messages = null;
    /**
     * Read from the arguments in onAttach and passed to the source on every fetch.
     */
    private String cmdType = null;
    private ScaledScreenAdapter scaledScreenAdapter = null;


    public interface MessageSource {
        ArrayList<MessageItem> getMessages(final String cmdType);
    }

    public interface MessageSelectionListener {
        void onItemSelected(MessageItem msgListIndex);
    }

    public static AlertMsgListFragment newInstance(String cmdType) {
        AlertMsgListFragment fragment = new AlertMsgListFragment();
        Bundle args = new Bundle();
        // The "CmdType" key must match the one readCmdType reads back.
        args.putString("CmdType", cmdType);
        fragment.setArguments(args);
        return fragment;
    }

    private String readCmdType() {
        if (getArguments() == null)
            return ImUtils.CODE_1000;
        else {
            return getArguments().getString("CmdType", ImUtils.CODE_1000);
        }
    }

    public interface MessageListActions extends BaseCallback {
        void reload();
    }

    private MessageListActions listActions = new MessageListActions() {

        @Override
        public void refresh() {
            // refresh drops the data and shows loading without fetching again.
            messages = null;
            updateView();
        }

        @Override
        public void reload() {
            // reload fetches again. With no source it uses an empty list, so the empty text shows
            // instead of loading.
            messages = source != null ? source.getMessages(cmdType) : new ArrayList<MessageItem>();
            updateView();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentAlertMsgList;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        this.listView = rootView.findViewById(R.id.alertListView);
        this.progressBar = rootView.findViewById(R.id.alertProgressBar);
        this.emptyText = rootView.findViewById(R.id.alertEmptyText);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        this.scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        this.scaledScreenAdapter.adaptView(this.progressBar);
        this.scaledScreenAdapter.adaptTextView(this.emptyText);
    }

    @Override
    public void onQuoteConnectFailed()
    {

    }

    @Override
    protected void onDataReady() {
        // Without a source nothing is bound, and the adapter stays unset.
        if (this.source == null)
            return;
        // A list that is already loaded is kept rather than fetched again.
        if (this.messages == null)
            this.messages = this.source.getMessages(this.cmdType);
        // The adapter is created once and reused on later calls.
        if (this.adapter == null)
            this.adapter = new MessageAdapter();
        listView.setAdapter(this.adapter);
        updateView();
    }


    @Override
    protected void onQuoteDisconnected()
    {
        // Nothing is reset while the activity is finishing.
        if (getActivity().isFinishing())
            return;

        if (isAdded())
        {
            // Dropping the data makes a later updateView show loading until new data arrives.
            messages = null;
            showLoading();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // cmdType is read before the host lookup, so it is already set whenever a host asks for
        // messages.
        this.cmdType = readCmdType();

        Fragment parent = getParentFragment();
        if (parent instanceof MessageSource)
            source = (MessageSource)parent;
        if (parent instanceof MessageSelectionListener)
            listener = (MessageSelectionListener)parent;

        // Checked after the parent, so an activity implementing these interfaces takes precedence.
        if (context instanceof MessageSource)
            source = (MessageSource)context;
        if (context instanceof MessageSelectionListener)
            listener = (MessageSelectionListener)context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.source = null;
        this.listener = null;
    }


    private void showLoading() {
        if (!isAdded())
            return;
        this.progressBar.setVisibility(ProgressBar.VISIBLE);
        this.emptyText.setText(getString(R.string.loadingText));
        this.emptyText.setVisibility(TextView.VISIBLE);
        this.listView.setVisibility(ListView.GONE);
    }

    private void updateView() {
        if (!isAdded())
            return;
        // The checks run in order: null data shows loading; an empty list or a missing adapter
        // shows the empty text; otherwise the list is shown.
        if (this.messages == null) {
            showLoading();
            return;
        }
        if (this.messages.size() == 0 || this.adapter == null) {
            // Skipped when the views are not bound.
            if (progressBar != null) {
                this.progressBar.setVisibility(ProgressBar.GONE);
                String message = null;
                // Only the CODE_2000 list uses the secondary empty text. Every other cmdType,
                // including a null one, gets the default text.
                if (null != cmdType && cmdType.equals(ImUtils.CODE_2000))
                {
                    message = getString(R.string.secondaryEmptyText);
                }
                else
                {
                    message = getString(R.string.emptyText);
                }
                this.emptyText.setText(message);
                this.emptyText.setVisibility(TextView.VISIBLE);
                this.listView.setVisibility(ListView.GONE);
            }
        } else {

            this.progressBar.setVisibility(ProgressBar.GONE);
            this.emptyText.setVisibility(TextView.GONE);
            this.listView.setVisibility(ListView.VISIBLE);
            this.adapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's item goes to the listener. The analytics call below runs even when
            // no listener is attached.
            if (listener != null) {
                listener.onItemSelected(adapter.getItem(position));
            }

            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    public MessageListActions getActions() {
        return this.listActions;
    }

    /**
     * Reads the fragment's messages field each time it is asked, so replacing the list and calling
     * notifyDataSetChanged is enough to show new data.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages != null ? messages.size() : 0;
        }

        @Override
        public MessageItem getItem(int index) {
            return messages != null ? messages.get(index) : null;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Holds whichever row holder was bound most recently.
         */
        public MessageViewHolder currentHolder = null;

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // A new row is inflated, scaled once and tagged with its holder. Recycled rows reuse
            // the holder from the tag.
            if (convertView == null) {
                currentHolder = new MessageViewHolder();
                convertView = inflater.inflate(R.layout.itemAlertMsg, null);

                currentHolder.container = convertView.findViewById(R.id.itemContainer);
                currentHolder.titleView = convertView.findViewById(R.id.itemTitle);
                currentHolder.timeView = convertView.findViewById(R.id.itemTime);

                scaledScreenAdapter.adaptView(currentHolder.container);
                scaledScreenAdapter.adaptTextView(currentHolder.timeView);
                scaledScreenAdapter.adaptTextView(currentHolder.titleView);
                convertView.setTag(currentHolder);
            } else {
                currentHolder = (MessageViewHolder)convertView.getTag();
            }

            // A missing list or an index past its end shows "-" in both fields.
            MessageItem item = messages != null && index < messages.size() ? messages.get(index) : null;
            currentHolder.titleView.setText(item != null ? item.getTitle() : "-");
            currentHolder.timeView.setText(item != null ? item.time : "-");
            return convertView;
        }
    }


    private class MessageViewHolder {
        ConstraintLayout container;
        TextView titleView;
        TextView timeView;
    }
}
