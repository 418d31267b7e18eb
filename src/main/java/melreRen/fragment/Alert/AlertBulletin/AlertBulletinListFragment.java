/*
 * Shows bulletins in a swipe-refresh list and owns the bulletins list that the adapter also
 * renders. Loads are requests: loadBulletins asks the BulletinListHost for bulletins relative to a
 * message id, with notify mode 0 for newer or -1 for older. The results come back through
 * BulletinListCallback.onDataLoaded, which merges them at the top or the bottom. The host and the
 * data provider are taken in onAttach from the parent fragment, or from the activity, which
 * overrides it. Both are cleared in onDetach, so requests, toasts and lookups first check that
 * they are present.
 */
package melreRen.fragment.Alert.AlertBulletin;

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
import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;

public class AlertBulletinListFragment extends MBkUISwipeRefreshFragment implements AlertBulletinAdapter.AdapterDataProvider
{
    private AlertBulletinAdapter adapter = null;
    private ArrayList<AlertMessageData> bulletins = new ArrayList<>();
    private BulletinListDataProvider dataProvider = null;
    private BulletinListHost listHost = null;
    /**
     * Set once the initial load has been requested, so onDataReady does not request it again while
     * the list is still empty.
     */
    private boolean loaded = false;

    public interface BulletinListCallback extends BaseCallback
    {
        void onDataLoaded(PushMessage bulletins);
        void onDataChanged();
    }

    /**
     * The host uses this callback to deliver loaded pages, to ask for a redraw after outside
     * changes, and to trigger a refresh.
     */
    private BulletinListCallback callback = new BulletinListCallback() {

        @Override
        public void onDataLoaded(PushMessage data)
        {
            bottomLayout.setVisibility(View.GONE);
            ArrayList<AlertMessageData> loadedData = data.chats;
            // An error response shows its message and is then treated as carrying no data, but the
            // session matching below still runs, so the refresh indicator or the footer is still
            // cleared.
            if (true == data.hasError())
            {
                showToast(data.getErrorMessage());
                loadedData = null;
            }

            // With bulletins already shown, a reply is merged only if its sessionId equals the
            // current first id (mode 0) or last id (mode -1), so a stale reply is dropped. For
            // example, with first id "42", a mode-0 reply with sessionId "42" is prepended and one
            // with "40" is ignored.
            if (bulletins.size() > 0)
            {
                int notifyMode = data.notifyMode;
                String sessionId = data.sessionId;

                // mode 0 puts newer bulletins on top, mode -1 appends older ones at the bottom
                if (0 != notifyMode)
                {
                    // Any mode other than 0 or -1 is ignored.
                    if (-1 != notifyMode) return;
                    String lastId = bulletins.get(bulletins.size()-1).messageId;
                    if (false == sessionId.equals(lastId)) return;
                    // The footer is removed before the null-data check, so a failed load-more
                    // still clears it.
                    listView.removeFooterView(footerView);
                    if (null == loadedData) return;
                    bulletins.addAll(loadedData);
                }
                else
                {
                    String firstId = bulletins.get(0).messageId;
                    if (false == sessionId.equals(firstId)) return;
                    // Called before the null-data check, so a failed refresh still ends the
                    // refresh indicator.
                    finishRefresh(false);
                    if (null == loadedData) return;
                    // Inserting at index 0 keeps the order of loadedData above the existing rows.
                    bulletins.addAll(0, loadedData);
                }

                adapter.notifyDataSetChanged();

            }
            else
            {
                // An empty list accepts the reply as the first page with no session check,
                // whatever its mode, and then updates the empty-text view.
                finishRefresh(true);
                if (null != loadedData)
                {
                    bulletins.addAll(loadedData);
                    adapter.notifyDataSetChanged();
                }
                updateEmptyView();
            }
        }

        @Override
        public void onDataChanged()
        {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void refresh()
        {
            // Runs only while the data provider reports it is attached; with no bulletins it asks
            // for newer items from "-1".
            if (null == dataProvider) return;
            if (false == dataProvider.isAttached()) return;

            String lastId;
            if (null == bulletins || bulletins.size() <= 0)
            {
                lastId = "-1";
            }
            else
            {
                lastId = bulletins.get(0).messageId;
            }

            loadBulletins(lastId, 0);
        }
    };

    public BulletinListCallback getCallback()
    {
        return this.callback;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Only CODE_200 opens the bulletin's extraMsg as a URL; every other cmd, including
            // null, opens the bulletin itself. The click is reported for tracking either way.
            if (listHost != null && bulletins != null && position < bulletins.size())
            {
                if (bulletins.get(position).cmd==null){
                    listHost.openBulletin(bulletins.get(position));
                }else if (bulletins.get(position).cmd.equals(ImUtils.CODE_201)){
                    listHost.openBulletin(bulletins.get(position));
                }else if (bulletins.get(position).cmd.equals(ImUtils.CODE_200)){
                    listHost.openUrl(bulletins.get(position).extraMsg);
                }else if (bulletins.get(position).cmd.equals(ImUtils.SYMBOL_GROUP_KEY)){
                    listHost.openBulletin(bulletins.get(position));
                }else{
                    listHost.openBulletin(bulletins.get(position));
                }
            }
            SensorsDataAutoTrackHelper.trackListView(parent, v, position);
        }
    };

    private void loadBulletins(String lastId, int notifyMode)
    {
        // A null id is sent as "0"; without a host the request is dropped silently.
        if (null == lastId) lastId = "0";
        if (null == listHost) return;
        listHost.requestBulletins(lastId, notifyMode);
    }

    private void showToast(String message)
    {
        // Empty messages and toasts while the provider is detached are skipped, because
        // getActivity is needed to show the toast.
        if (TextUtils.isEmpty(message)) return;
        if (null == dataProvider) return;
        if (false == dataProvider.isAttached()) return;
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public LinkedHashMap<String, SingleUsersInfo> getUsersInfo()
    {
        // Forwards to the data provider, and returns null when there is none, so the adapter skips
        // the user lookup.
        if (null != dataProvider)
            return dataProvider.getUsersInfo();
        else
            return null;
    }

    @Override
    public int getAvatarResId(String account)
    {
        // -1 without a provider makes the adapter show the default avatar.
        if (null != dataProvider)
            return dataProvider.getAvatarResId(account);
        else
            return -1;
    }

    /**
     * Does the navigation and the fetching; the fragment only passes an id and a notify mode and
     * waits for onDataLoaded.
     */
    public interface BulletinListHost
    {
        void openBulletin(AlertMessageData bulletin);
        void openUrl(String url);
        void requestBulletins(String bulletinId, int notifyMode);
    }

    public interface BulletinListDataProvider
    {
        boolean isAttached();
        LinkedHashMap<String, SingleUsersInfo> getUsersInfo();
        int getAvatarResId(String account);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentMgr, View parentView)
    {

    }

    @Override
    protected void setupListeners(View parentView)
    {
        super.setupListeners(parentView);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The parent fragment is checked first and the context second, so an activity that
        // implements these interfaces replaces the parent.
        Fragment fragment = getParentFragment();
        if (fragment instanceof BulletinListDataProvider)
        {
            dataProvider = (BulletinListDataProvider) fragment;
        }

        if (fragment instanceof BulletinListHost)
        {
            listHost = (BulletinListHost) fragment;
        }

        if (context instanceof BulletinListDataProvider)
        {
            dataProvider = (BulletinListDataProvider) context;
        }

        if (context instanceof BulletinListHost)
        {
            listHost = (BulletinListHost) context;
        }

        if (context instanceof  AlertBulletinAdapter.AdapterDataProvider)
        {
            adapter.setListener(this);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Cleared so that later refreshes, requests and toasts become no-ops through their null
        // checks.
        dataProvider = null;
        listHost = null;
    }

    @Override
    protected boolean shouldShowEmptyText()
    {
        // Also decides in onDataReady whether the initial load is still needed.
        return (bulletins == null || bulletins.size() <= 0);
    }

    @Override
    protected BaseAdapter createAdapter()
    {
        // Created once and reused, bound to this fragment's bulletins list and with this fragment
        // as its avatar source.
        if (adapter == null)
        {
            adapter = new AlertBulletinAdapter(bulletins, getActivity());
            adapter.setListener(this);
        }
        return adapter;
    }

    @Override
    protected String getEmptyMessage()
    {
        return getString(R.string.bulletinEmptyMessage);
    }

    @Override
    protected void onLoadMore()
    {
        // Load-more is anchored to the last bulletin's id with mode -1; nothing is requested while
        // the list is empty.
        if (bulletins == null || bulletins.size() == 0) return;
        String lastId = bulletins.get(bulletins.size()-1).messageId;
        loadBulletins(lastId, -1);
    }

    @Override
    protected void onDataReady()
    {
        // On the first ready call with an empty list, the oldest-direction load starts from "0".
        // Later calls only refresh the empty view and the rows, and the bottom layout is hidden in
        // every case except the initial load.
        if (false == loaded && true == shouldShowEmptyText())
        {
            loaded = true;
            loadBulletins("0", -1);
        }
        else
        {
            if (true == loaded)
            {
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }

            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshView()
    {

    }

    @Override
    protected void onRefresh()
    {
        // Same request as the callback's refresh, with "-1" for an empty list, but without the
        // attachment check.
        String firstId = ((null != bulletins && bulletins.size() > 0) ? bulletins.get(0).messageId : "-1");
        loadBulletins(firstId, 0);
    }
}
