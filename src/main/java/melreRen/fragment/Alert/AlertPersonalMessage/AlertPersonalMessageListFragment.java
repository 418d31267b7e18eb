/*
 * Shows the personal alert messages in a swipe-refresh list and passes taps on them to the host.
 * The fragment loads nothing itself: onRefresh, onLoadMore and onDataReady ask
 * MessageActions.requestPage for a page. Replies are applied through the MessageListCallback
 * exposed by getListCallback, whose onMessagesLoaded merges chats into the messages list shared
 * with AlertPersonalMessageAdapter. MessageHost and MessageActions are taken in onAttach from the
 * parent fragment or the context and cleared in onDetach, so while the fragment is detached,
 * requests, avatar lookups and toasts do nothing. The fragment serves as the adapter's UsersLookup
 * by forwarding to the host.
 */
package melreRen.fragment.Alert.AlertPersonalMessage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.constants.ImUtils;
import app.push.AlertMessageData;
import app.push.PushMessage;
import com.midero.wellaBex.R;

import callback.BaseCallback;

import melreRen.base.MBkUISwipeRefreshFragment;
import melreRen.fragment.Alert.AlertBulletin.AlertBulletinAdapter;
import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;

public class AlertPersonalMessageListFragment extends MBkUISwipeRefreshFragment implements AlertPersonalMessageAdapter.UsersLookup {
    /**
     * Supplies attachment state, user info and avatar resource ids to the list.
     */
    public interface MessageHost {
        boolean isAttached();
        LinkedHashMap<String, SingleUsersInfo> getUsersInfo();
        int getAvatarResId(String avatar);
    }

    /**
     * Receives navigation and paging requests; requestPage gets 0 from a refresh and -1 from a
     * next-page load.
     */
    public interface MessageActions {
        void openUrl(String url);
        void requestPage(int pagination);
        void openBulletin(AlertMessageData message);
    }

    public interface MessageListCallback extends BaseCallback {
        void onMessagesLoaded(PushMessage message);
    }

    private AlertPersonalMessageAdapter adapter = null;

    /**
     * Passed to the adapter by reference, so it has to be changed in place with clear and addAll
     * rather than replaced.
     */
    private ArrayList<AlertMessageData> messages = new ArrayList<AlertMessageData>();
    private MessageHost host = null;
    private MessageActions actions = null;
    /**
     * Set once the first automatic load has been sent, so onDataReady asks for data only once.
     */
    private boolean requested = false;

    private MessageListCallback listCallback = new MessageListCallback() {
        @Override
        public void refresh() {
            // Skipped without a host or while the host is not attached, so a late refresh sends no
            // request.
            if (null == host || false == host.isAttached()) { return; }
            if (null != messages && messages.size() > 0) {
                String accountNo = messages.get(0).viaAccount;
            }
            loadMessages(0);
        }

        @Override
        public void onMessagesLoaded(PushMessage result) {
            // The bottom bar is hidden for every reply, including errors.
            bottomLayout.setVisibility(View.GONE);
            ArrayList<AlertMessageData> chats = result.chats;
            // An error shows its message and is then handled as a reply with no chats.
            if (true == result.hasError()) {
                showToast(result.getErrorMessage());
                chats = null;
            }

            // The reply holds all of the user's messages, so when the list already holds rows they
            // are cleared before a result with chats is applied, and a next-page result also
            // replaces the earlier rows rather than being added after them.
            if (messages.size() > 0) {
                if( chats != null && (result.notifyMode == 0 || result.notifyMode == -1) ) { messages.clear(); }
                // 0: pull-to-refresh, -1: next page
                if( result.notifyMode == 0 ){
                    finishRefresh(false);
                    // On an error chats is null, so the rows shown are kept.
                    if( chats == null ) {return;}
                    // After the clear, the chats make up the whole list; for example, 5 shown rows
                    // and 3 new chats leave 3 rows.
                    messages.addAll(0, chats);
                }else if( result.notifyMode == -1) {
                    // The footer is removed whether or not the page carried chats.
                    listView.removeFooterView(footerView);
                    if( chats == null ) {return;}
                    messages.addAll(chats);
                }else{return;}
                // Only modes 0 and -1 reach this point; any other notifyMode returned above
                // without clearing or redrawing.
                adapter.notifyDataSetChanged();
            } else {
                // With an empty list, the reply is applied whatever its notifyMode, and
                // updateEmptyView runs even when chats is null.
                finishRefresh(true);
                if (null != chats) {
                    messages.addAll(chats);
                    adapter.notifyDataSetChanged();
                }
                updateEmptyView();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Without actions, the tap is only tracked.
            if (null == actions || null == messages) {
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
                return;
            }
            // Positions at or past the row count open nothing but are still tracked.
            if( position < messages.size() ){
                // A null command opens the bulletin, which also keeps equals from being called on
                // null.
                if( messages.get(position).cmd == null){
                    actions.openBulletin(messages.get(position));
                }else{
                    // Only CODE_200 opens extraMsg as a link; every other type, including a null type, goes
                    // to openBulletin.
                    if( messages.get(position).cmd.equals(ImUtils.CODE_201) ){
                        actions.openBulletin(messages.get(position));
                    }else if( messages.get(position).cmd.equals(ImUtils.CODE_200) ){
                        actions.openUrl(messages.get(position).extraMsg);
                    }else if( messages.get(position).cmd.equals(ImUtils.SYMBOL_GROUP_KEY) ){
                        actions.openBulletin(messages.get(position));
                    }else{
                        actions.openBulletin(messages.get(position));
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
        }
    };


    @Override
    protected void onRefresh() {
        if (null != messages && messages.size() > 0) {
            String accountNo = messages.get(0).viaAccount;
        }
        // A pull-to-refresh asks for page 0 whatever the list holds.
        loadMessages(0);
    }

    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    protected void onLoadMore() {
        // Paging needs at least one row, so an empty list never asks for a next page.
        if (null == messages || messages.size() == 0) { return; }
        loadMessages(-1);
    }

    private void loadMessages(int pagination) {
        // Without MessageActions, as before onAttach or after onDetach, the request is dropped.
        if (null != actions) {
            actions.requestPage(pagination);
        }
    }

    @Override
    protected void onDataReady() {
        // The first time data is ready and the list is empty, one next-page request (-1) is sent;
        // later calls only redraw.
        if( false == requested && true == shouldShowEmptyText()){
            requested = true;
            loadMessages(-1);
        }else{
            // Until that first request is sent, nothing is redrawn, but the bottom bar is still
            // hidden.
            if( true == requested ){
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public MessageListCallback getListCallback() { return listCallback; }

    @Override
    public int getUserIndex(String avatar) {
        if( null != host ){
            return host.getAvatarResId(avatar);
        }
        return -1;
    }

    @Override
    public LinkedHashMap<String, SingleUsersInfo> getUsersInfo() {
        // Returns null without a host, and the adapter then skips the user lookup.
        if (null != host) { return host.getUsersInfo(); }
        return null;
    }

    private void showToast(String msg) {
        if (null == host) {
            return;
        }
        // Empty messages show no toast, and neither does a host that is not attached.
        if (!TextUtils.isEmpty(msg) && true == host.isAttached()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        // The base setup runs before the item click listener is attached.
        super.setupListeners(rootView);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if (fragment instanceof MessageHost) {
            this.host = (MessageHost) fragment;
        }
        if (fragment instanceof MessageActions) {
            this.actions = (MessageActions) fragment;
        }
        // The context is checked after the parent fragment, so when both implement an interface,
        // the context wins.
        if (context instanceof MessageHost) {
            this.host = (MessageHost) context;
        }
        if (context instanceof MessageActions) {
            this.actions = (MessageActions) context;
        }
        if (context instanceof AlertBulletinAdapter.AdapterDataProvider) {
            adapter.setListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after detachment don't reach the old host.
        this.host = null;
        this.actions = null;
    }

    @Override
    protected boolean shouldShowEmptyText() {
        return null == messages || messages.size() <= 0;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Built only once, so repeated calls return the same adapter bound to messages.
        if (null == adapter) {
            adapter = new AlertPersonalMessageAdapter(messages, getActivity());
            adapter.setListener(this);
        }
        return adapter;
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.personalMessageEmpty);
    }
}
