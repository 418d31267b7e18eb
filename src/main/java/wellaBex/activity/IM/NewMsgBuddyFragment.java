/*
 * Shows the instant-messaging home list: a horizontal strip of official accounts and a vertical
 * list of recent conversations, with a built-in flower entry pinned first. On each resume,
 * loadData rereads cached user info from ImDBManager and fills the conversation list if it is
 * still null. Only when ImLibConfig holds a non-empty guid does it also request official accounts
 * and start a ten-second timer that asks for new-message buddies. Replies arrive through
 * officialChatListListener, which stores data in this fragment's list fields and tells the
 * adapters to reload; the adapters read those fields back through the two provider objects.
 * Tapping an official account opens an add-buddy dialog whose confirmation sends an add request,
 * and tapping a conversation opens either the flower screen or the chat screen.
 */
package wellaBex.activity.IM;

import wellaBex.activity.FlowerIntelligent.FlowerIntelligentActivity;
import wellaBex.activity.IM.ImMessageTalk.ImMessageTalkActivity;
import wellaBex.ui.dialog.WarnDialog;
import ui.ItemClickTouchListener;
import layout.ScreenAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;
import com.midero.imessageutility.database.ImDBManager;
import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.ws.manager.ImOfficialChatListManager;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImNewMsgBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImOfficialAccountEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import melreRen.base.MBkUIFragment;
import melreRen.ui.dialog.UnShakableProgressDialog;

public class NewMsgBuddyFragment extends MBkUIFragment implements View.OnClickListener
{
    // ui component parameters
    private LinearLayout officialAccountLayout = null;
    private TextView moreTextView = null;
    private RecyclerView officialAccountRecycler = null;
    private OfficialAccountAdapter officialAccountAdapter = null;
    private RecyclerView newMsgRecycler = null;
    private NewMsgBuddyAdapter newMsgAdapter = null;

    // variable and state parameters
    private ArrayList<ImUsersInfoEntity> userInfoList = null;
    /**
     * Replaced wholesale by each successful official-account reply and null until the first one;
     * it is handed as-is to SearchOfficialActivity.
     */
    private ArrayList<ImOfficialAccountEntity> officialAccountList = null; // data store of "ImOfficialAccountEntity"
    /**
     * Null means not yet loaded; loadData relies on that to fill it only once, while
     * loadNewMsgList later replaces it from the database.
     */
    private ArrayList<ImNewMsgBuddyEntity> newMsgList = null;
    /**
     * Non-null only while polling runs, from startRefreshTimer until stopRefreshTimer clears it.
     */
    private Timer refreshTimer = null;

    // dialog parameters
    private AddBuddyDialog addBuddyDialog = null;
    private UnShakableProgressDialog progressDialog = null;

    // listener parameters
    private ImOfficialChatListManager.OfficialChatListListener officialChatListListener = new ImOfficialChatListManager.OfficialChatListListener()
    {
        // This is the only place in this class that makes the strip's container visible, so it is
        // shown only after a list has arrived.
        @Override
        public void onGetOfficialAccountSuccess(ArrayList<ImOfficialAccountEntity> entities)
        {
            officialAccountList = entities;
            officialAccountLayout.setVisibility(View.VISIBLE);
            officialAccountAdapter.reloadData();
        }

        @Override
        public void onGetOfficialAccountError(String errorCode, String errorMessage)
        {

        }

        @Override
        public void onGetNewMsgBuddySuccess()
        {
            // This success carries no data; the conversations are read back from the local
            // database by loadNewMsgList.
            loadNewMsgList();
        }

        @Override
        public void onGetNewMsgBuddyError(String errorCode, String errorMessage)
        {

        }

        @Override
        public void onGetUserInfoSuccess(ArrayList<ImUsersInfoEntity> entities)
        {
            // Ignores the passed entities and rereads the whole user list from the database, then
            // reloads both adapters.
            userInfoList = ImDBManager.getApi(getContext()).getUserInfoList();
            officialAccountAdapter.reloadData();
            newMsgAdapter.reloadData();
        }

        @Override
        public void onAddBuddySuccess()
        {
            // The spinner is closed first, then the official-account list is requested again so
            // the strip is refreshed.
            dismissProgress();
            // refresh data

            requestOfficialAccount();
        }

        @Override
        public void onAddBuddyError(String errorCode, String errorMessage)
        {
            dismissProgress();

            showErrorDialog(getString(R.string.mbkapp_string_dialog_add_buddy_error_msg));
        }

        @Override
        public void onAuthorizeFailed(String errorCode, String errorMessage)
        {

        }
    };

    /**
     * Returns the live field rather than a copy, so the adapter sees whatever list the fragment
     * holds at reload time, possibly null.
     */
    private OfficialAccountAdapter.OfficialAccountProvider officialAccountProvider = new OfficialAccountAdapter.OfficialAccountProvider()
    {
        @Override
        public ArrayList<ImOfficialAccountEntity> getOfficialAccounts()
        {
            return officialAccountList;
        }
    };

    private NewMsgBuddyAdapter.NewMsgProvider newMsgProvider = new NewMsgBuddyAdapter.NewMsgProvider()
    {
        @Override
        public ArrayList<ImNewMsgBuddyEntity> getNewMsgs()
        {
            return newMsgList;
        }

        @Override
        public ArrayList<ImUsersInfoEntity> getUsers()
        {
            return userInfoList;
        }
    };

    /**
     * Wraps the confirmed account and nickname into a one-element list, the shape sendAddBuddy and
     * the manager take.
     */
    private AddBuddyDialog.OnAddBuddyListener addBuddyListener = new AddBuddyDialog.OnAddBuddyListener()
    {
        @Override
        public void onAddBuddy(String defaultAccount, String defaultNickName)
        {
            ArrayList<ImBuddyEntity> entities = new ArrayList<>();
            ImBuddyEntity entity = new ImBuddyEntity();

            entity.Phone = defaultAccount;
            entity.Nickname = defaultNickName;

            entities.add(entity);

            sendAddBuddy(entities);
        }
    };

    private ItemClickTouchListener.ItemClickCallback officialAccountItemListener = new ItemClickTouchListener.ItemClickCallback()
    {
        @Override
        public void onItemClick(View view, int i)
        {
            // show add buddy confirm dialog
            if (null != officialAccountList)
            {
                // Ignores a tap whose position lies past the current list, for example after the
                // list was replaced by a shorter one.
                if (i < officialAccountList.size())
                {
                    ImOfficialAccountEntity entity = officialAccountList.get(i);
                    showAddBuddyDialog(entity);
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int i)
        {

        }
    };

    private ItemClickTouchListener.ItemClickCallback newMsgItemListener = new ItemClickTouchListener.ItemClickCallback()
    {
        @Override
        public void onItemClick(View view, int i)
        {
            int entryIndex = 0;
            int headerCount = 0;

            // Adapter positions include its header rows, so they are subtracted: with one header,
            // a tap at position 3 selects newMsgList entry 2, and a tap on the header gives -1 and
            // is ignored.
            headerCount = newMsgAdapter.getHeaderCount();
            entryIndex = i - headerCount;
            if (null != newMsgList && 0 <= entryIndex && entryIndex < newMsgList.size())
            {
                ImNewMsgBuddyEntity entity = newMsgList.get(entryIndex);
                openNewMsgEntry(entity);
            }
        }

        @Override
        public void onItemLongClick(View view, int i)
        {

        }
    };

    // override methods
    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_fragment_new_msg_buddy;
    }

    @Override
    protected void initViews(LayoutInflater layoutInflater, View view)
    {
        // init official account List
        officialAccountLayout = (LinearLayout) view.findViewById(R.id.llOfficialAccount);
        moreTextView = (TextView) view.findViewById(R.id.tvMore);
        officialAccountRecycler = (RecyclerView) view.findViewById(R.id.rvOfficialAccount);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        officialAccountAdapter = new OfficialAccountAdapter(getActivity());
        officialAccountRecycler.setLayoutManager(linearLayoutManager);
        officialAccountRecycler.setAdapter(officialAccountAdapter);

        // init new message list
        newMsgRecycler = (RecyclerView) view.findViewById(R.id.rvNewMsgBuddy);
        // The variable is reused for a new vertical manager because each RecyclerView needs its
        // own layout manager.
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        newMsgAdapter = new NewMsgBuddyAdapter(getActivity());
        newMsgRecycler.setLayoutManager(linearLayoutManager);
        newMsgRecycler.setAdapter(newMsgAdapter);
    }

    protected void initData()
    {

    }

    protected void releaseData()
    {

    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view)
    {

    }

    public void refreshData()
    {

    }

    @Override
    protected void setupListeners(View view)
    {
        moreTextView.setOnClickListener(this);
        officialAccountAdapter.setProvider(officialAccountProvider);
        newMsgAdapter.setProvider(newMsgProvider);
        // official account
        officialAccountRecycler.addOnItemTouchListener(new ItemClickTouchListener(getContext(), officialAccountRecycler, officialAccountItemListener));
        // new msg buddy
        newMsgRecycler.addOnItemTouchListener(new ItemClickTouchListener(getContext(), newMsgRecycler, newMsgItemListener));
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter)
    {
        View viewTitle = null;
        TextView textView = null;

        viewTitle = view.findViewById(R.id.rlOfficialAccountTitle);
        screenAdapter.adaptView(viewTitle);

        // textview title
        textView = (TextView) view.findViewById(R.id.tvOfficialAccountTitle);
        screenAdapter.adaptTextView(textView);

        // textview more
        screenAdapter.adaptTextView(moreTextView);

        screenAdapter.adaptView(officialAccountRecycler);
    }

    @Override
    public void onClick(View view)
    {
        int clickId = view.getId();

        if (moreTextView.getId() == clickId)
        {
            openSearchOfficial();
        }
    }

    @Override
    public void onResume()
    {
        // Data is loaded on every resume rather than once, so returning here refreshes the
        // official accounts and restarts the polling that onPause stopped.
        super.onResume();

        // start load data
        loadData();
    }

    @Override
    public void onPause()
    {
        // Polling stops whenever the fragment leaves the foreground; onResume starts it again
        // through loadData.
        super.onPause();

        // stop timer
        stopRefreshTimer();
    }

    // public static methods
    public static Fragment newInstance()
    {
        return new NewMsgBuddyFragment();
    }

    // inner classes
    public class RefreshTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Runs on the Timer's background thread, not the main thread; it only sends the
            // request, and results come back through officialChatListListener.
            requestNewMsgBuddy();
        }
    }

    // private methods
    private void loadData()
    {
        Context context = getContext();
        String guid = null;
        boolean isLoggedIn = false;

        guid = ImLibConfig.getInstance().getGuid();
        // A null or empty guid counts as logged out.
        isLoggedIn = !TextUtils.isEmpty(guid) ? true : false;
        // 1. load user info
        userInfoList = ImDBManager.getApi(context).getUserInfoList();
        // 2. load new message list
        if (null == newMsgList)
        {
            // When logged out, no messages are read and the list holds only the flower entry;
            // because this branch runs only while newMsgList is null, that entry is added once,
            // not on every resume.
            if (true == isLoggedIn)
            {
                loadNewMsgList();
            }
            else
            {
                // create flower fai entity and insert into list
                insertFlowerEntry();
                newMsgAdapter.reloadData();
            }
        }
        // 3. request official account
        if (true == isLoggedIn)
        {
            // Official accounts and polling are skipped entirely when logged out, so the strip's
            // container is not made visible by this class.
            requestOfficialAccount();
            // 4. start timer to refresh new msg buddy
            startRefreshTimer();
        }
    }

    private void loadNewMsgList()
    {
        // Replaces the list rather than merging into it, so each call rebuilds it from the
        // database before the flower entry is prepended.
        newMsgList = ImDBManager.getApi(getContext()).getLastMessageList(200);

        // add flower intelligent
        insertFlowerEntry();
        newMsgAdapter.reloadData();
    }

    private ImNewMsgBuddyEntity createFlowerEntity()
    {
        ImNewMsgBuddyEntity entity = null;

        // getString needs the fragment attached; when it is not, null is returned and
        // insertFlowerEntry skips the insert.
        if (true == isAdded())
        {
            entity = new ImNewMsgBuddyEntity();

            entity.SayPhone = getString(R.string.mbkapp_string_flower_account);
            entity.SayNickname = getString(R.string.mbkapp_string_action_bar_fai);
            entity.LatestMsg = getString(R.string.mbkapp_string_flower_last_msg);
        }

        return entity;
    }

    private void insertFlowerEntry()
    {
        ImNewMsgBuddyEntity entity = null;

        if (null == newMsgList)
        {
            newMsgList = new ArrayList<>();
        }

        entity = createFlowerEntity();
        if (null != entity)
        {
            // Inserted at index 0 so the flower entry stays first, ahead of every database
            // conversation.
            newMsgList.add(0, entity);
        }
    }

    private void openNewMsgEntry(ImNewMsgBuddyEntity entity)
    {
        // redirect to specific pages
        if (entity.SayPhone.equals(getString(R.string.mbkapp_string_flower_account)))
        {
            // open flower
            Intent intent = new Intent(getActivity(), FlowerIntelligentActivity.class);
            startActivity(intent);
        }
        else
        {
            // open message talk activity
            Intent intent = new Intent(getActivity(), ImMessageTalkActivity.class);
            // The chat screen receives 0 under the escaped key and the entry's SayPhone under
            // Target.
            intent.putExtra("\u555f\u59cb\u9032\u5165\u9ede", 0);
            intent.putExtra("Target", entity.SayPhone);
            startActivity(intent);
        }
    }

    private void startRefreshTimer()
    {
        // Guards against a second timer when onResume runs again before onPause has cleared the
        // field.
        if (null == refreshTimer)
        {
            refreshTimer = new Timer();
            // A delay of 0 and a period of 10000 ms mean the first poll goes out at once, then one
            // every 10 seconds.
            refreshTimer.schedule(new RefreshTask(), 0, 10000);
        }
    }

    private void stopRefreshTimer()
    {
        if (null != refreshTimer)
        {
            // A cancelled Timer cannot be rescheduled, so the field is cleared and the next
            // startRefreshTimer builds a fresh one.
            refreshTimer.purge();
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * The manager is fetched with this fragment's listener on each call, so replies are routed
     * back into officialChatListListener.
     */
    private void requestOfficialAccount()
    {
        // request data
        ImOfficialChatListManager.getInstance(officialChatListListener).sendGetOfficialAccount();
    }

    private void requestNewMsgBuddy()
    {
        ImOfficialChatListManager.getInstance(officialChatListListener).sendGetNewMsgBuddyWithBroadcast();
    }

    private void openSearchOfficial()
    {
        // send bundle with the official account list as arraylist data
        Intent intent = new Intent(getActivity(), SearchOfficialActivity.class);
        Bundle bundle = new Bundle();

        // Passes the current list, which is still null if no official-account reply has arrived;
        // SearchOfficialActivity reads it back under the same key.
        bundle.putSerializable("OfficialAccount", officialAccountList);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    private void showAddBuddyDialog(ImOfficialAccountEntity entity)
    {
        // A single dialog is reused; if it is already showing it is dismissed first, then refilled
        // with the tapped account.
        if (null == addBuddyDialog)
        {
            addBuddyDialog = new AddBuddyDialog(getContext(), addBuddyListener);
        }
        else
        {
            if (true == addBuddyDialog.isShowing())
            {
                addBuddyDialog.dismiss();
            }
        }

        addBuddyDialog.showOfficialAccount(entity);
    }

    private void sendAddBuddy(ArrayList<ImBuddyEntity> entities)
    {
        // The progress dialog stays up until onAddBuddySuccess or onAddBuddyError dismisses it.
        showProgress(getString(R.string.mbkapp_string_activity_iwow_center_progress));
        ImOfficialChatListManager.getInstance(officialChatListListener).sendAddBuddy(entities);
    }

    private void showProgress(String message)
    {
        // Closes any earlier dialog first so the field never loses track of one that is still
        // shown.
        dismissProgress();
        progressDialog = UnShakableProgressDialog.show(getActivity(), null, "", message, false, false);
    }

    private void dismissProgress()
    {
        // With no dialog held this returns at once, so calling it twice, or with none shown, does
        // nothing.
        if (null == progressDialog)
        {
            return;
        }

        progressDialog.dismiss();
        progressDialog = null;
    }

    private void showErrorDialog(String errMsg)
    {
        WarnDialog warnDialog = null;

        // Both callbacks are empty, so the dialog only informs and nothing runs after the user
        // confirms.
        warnDialog = new WarnDialog(getContext(), new WarnDialog.WarnDialogListener()
        {
            @Override
            public void onConfirm()
            {

            }

            @Override
            public void onCancel()
            {

            }
        });

        warnDialog.setHeadingText(getString(R.string.mbroker_app_name));
        warnDialog.setContent(errMsg);
        warnDialog.setConfirmText(getString(R.string.mbkui_string_confirm));

        warnDialog.show();
    }
}
