/*
 * Shows the user's chat buddies under a local flower-account entry and lets the user open a chat
 * or block a buddy. On each resume, the flower entry is seeded if no list exists yet. When a
 * session GUID is present, the buddy list is also fetched. A non-empty reply triggers a block-list
 * request, after which only buddies marked normal are kept, the flower entry is re-added and the
 * adapter is reloaded. The adapter reads buddyList through a provider, so that one field is the
 * state every callback replaces.
 */
package wellaBex.activity.IM;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.FlowerIntelligent.FlowerIntelligentActivity;
import wellaBex.activity.IM.ImMessageTalk.ImMessageTalkActivity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;
import com.midero.imessageutility.database.ImDBManager;
import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.ws.manager.ImMessageFunctionManager;
import com.midero.imessageutility.ws.manager.STRINGUtilityManager;
import com.midero.imessageutility.ws.define.ImDefine;
import com.midero.imessageutility.ws.model.entities.ImBlockEntity;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;
import com.midero.imessageutility.ws.presenter.listener.GetBlockListListener;
import com.midero.imessageutility.ws.presenter.listener.GetBuddyListener;

import ui.ItemClickTouchListener;
import java.util.ArrayList;

import layout.ScreenAdapter;

public class BuddyListActivity extends BaseActivity implements BackNavigationbar.BackListener,
        BuddyBlockDialog.OnBuddyActionListener
{
    // 功能物件
    private BackNavigationbar navigationBar = null;

    // 清單
    private RecyclerView buddyListView = null;

    // 清單適配器
    private BuddyListAdapter buddyAdapter = null;

    // 對話方塊
    private BuddyBlockDialog optionsDialog = null;

    // 短暫資料
    private String targetPhone;
    /**
     * Stays -1 until the first block; blockBuddy sets it together with targetPhone so that
     * onSetBlockSuccess can write the same pair to the local database.
     */
    private int blockType = -1;

    private ArrayList<ImUsersInfoEntity> userInfoList = null;
    private ArrayList<ImBuddyEntity> buddyList = null;

    // 取得好友清單監聽器
    private GetBuddyListener buddyListener = new GetBuddyListener()
    {
        @Override
        public void onSuccess(String transactionTime, String timestamp, ArrayList<ImBuddyEntity> buddyList)
        {
            // Replaces the list wholesale. A null or empty reply skips the block list request and
            // redraws at once with only the flower entry.
            BuddyListActivity.this.buddyList = buddyList;

            if(null != BuddyListActivity.this.buddyList &&
                    BuddyListActivity.this.buddyList.size() > 0)
            {
                loadBlockList();
            }
            else
            {
                setBuddyList(BuddyListActivity.this.buddyList);
            }
        }

        @Override
        public void onError(String errorMessage, String errorMsg) {}
    };

    // 取得封鎖名單監聽器
    private GetBlockListListener blockListListener = new GetBlockListListener()
    {
        @Override
        public void onSuccess(String transactionTime, String timestamp, ArrayList<ImBlockEntity> blockList)
        {
            ArrayList<ImBuddyEntity> filteredBuddyList = new ArrayList<>();

            // A null buddyList gives an empty filtered list, which setBuddyList turns into a list
            // holding only the flower entry.
            if(null != buddyList)
            {
                // 搜尋封鎖清單
                for(ImBuddyEntity buddy: buddyList)
                {
                    // A buddy is kept only when the block list has an entry for its phone with the
                    // normal type; a buddy with no entry, or with any other type, is dropped. A
                    // flower entry already in buddyList is tested the same way, and setBuddyList
                    // then puts a new one at the top.
                    if(true == isListedUnblocked(buddy, blockList))
                    {
                        filteredBuddyList.add(buddy);
                    }
                }
            }

            // 更新清單
            setBuddyList(filteredBuddyList);

            // 重新整理清單
            buddyAdapter.reloadData();
        }

        @Override
        public void onError(String transactionTime, String errorMsg) {}
    };

    // 設定封鎖名單監聽器
    private ImMessageFunctionManager.MessageFunctionListener setBlockListener =
            new ImMessageFunctionManager.MessageFunctionListener()
    {
        // The reply carries no request details, so the target and type come from the fields set in
        // blockBuddy. Refetching the block list reruns the filter, which drops a buddy whose type
        // is no longer normal.
        @Override
        public void onSetBlockSuccess()
        {
            // 更新封鎖類型
            ImDBManager.getApi(BuddyListActivity.this).
                    updateBlockType(targetPhone, blockType);

            // 更新封鎖名單
            loadBlockList();
        }

        @Override
        public void onSetBlockError(String value, String errorMessage) {}

        @Override
        public void onAuthorizeFailed(String transactionTime, String timestamp) {}
    };

    // 提供好友清單
    private BuddyListAdapter.BuddyProvider buddyListProvider = new BuddyListAdapter.BuddyProvider()
    {
        // Returns the live field rather than a copy, so each reloadData shows whatever list the
        // latest callback stored.
        @Override
        public ArrayList<ImBuddyEntity> getBuddies()
        {
            return buddyList;
        }
    };

    // 好友清單點選監聽器
    private ItemClickTouchListener.ItemClickCallback itemClickListener =
            new ItemClickTouchListener.ItemClickCallback()
    {
        @Override
        public void onItemClick(View v, int position)
        {
            // RecyclerView positions include the adapter's header rows. For example, with one
            // header, position 3 maps to buddyList index 2, while a tap on the header gives -1 and
            // is ignored.
            int adapterIndex = position - buddyAdapter.getHeaderCount();

            if(null != buddyList && adapterIndex >= 0 && adapterIndex < buddyList.size())
            {
                ImBuddyEntity buddy = buddyList.get(adapterIndex);
                onChatBuddy(buddy);
            }
        }

        @Override
        public void onItemLongClick(View v, int position)
        {
            int adapterIndex = position - buddyAdapter.getHeaderCount();

            if(null != buddyList && adapterIndex >= 0 && adapterIndex < buddyList.size())
            {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                ImBuddyEntity buddy = buddyList.get(adapterIndex);
                showBuddyDialog(buddy);
            }
        }
    };

    @Override
    protected int getLayoutId() { return R.layout.mbkapp_layout_activity_buddy_list; }

    @Override
    protected void initViews()
    {
        // 畫面物件初始化
        navigationBar = (BackNavigationbar)findViewById(R.id.navigationBar);
        navigationBar.setNavigationbarTitle(getString(R.string.mbkapp_string_activity_buddy_list_title));
        buddyListView = (RecyclerView)findViewById(R.id.rvBuddyList);

        // 設定元件
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        buddyAdapter = new BuddyListAdapter(this);
        buddyListView.setLayoutManager(layoutManager);
        buddyListView.setAdapter(buddyAdapter);
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {}

    @Override
    protected void setupStatusBar(ScreenAdapter themeHelper)
    {
        themeHelper.adaptView(navigationBar);
    }

    @Override
    protected void bindListeners()
    {
        navigationBar.setBackListener(this);

        buddyAdapter.setProvider(buddyListProvider);
        buddyListView.addOnItemTouchListener(
                new ItemClickTouchListener(this, buddyListView, itemClickListener));
    }

    @Override
    protected boolean handleCustomMessage(Message msg) { return false; }

    @Override
    protected void onPostCreate() {}

    @Override
    protected void onAppClosing() {}

    @Override
    protected void onControllerReset() {}

    @Override
    protected void onRefreshRequested() {}

    @Override
    public void onSymbolsReady() {}

    @Override
    public void onResume()
    {
        super.onResume();

        // 取得好友資料
        loadBuddies();
    }

    @Override
    public void onBackClick()
    {
        finish();
    }

    @Override
    public void onChatBuddy(ImBuddyEntity buddy)
    {
        Intent targetIntent;

        // The flower account, which is read from a string resource, opens a different screen;
        // buddy.Phone must be non-null or this comparison throws.
        if(true == buddy.Phone.equals(getString(R.string.mbkapp_string_flower_account)))
        {
            // 小魚即時資訊視窗
            targetIntent = new Intent(this, FlowerIntelligentActivity.class);
        }
        else
        {
            // Im聊天室
            targetIntent = new Intent(BuddyListActivity.this,
                    ImMessageTalkActivity.class);
            // The chat screen receives an integer 0 under this key and the buddy's phone under
            // Target; NewInfoFragment sends the same pair.
            targetIntent.putExtra("\u555f\u59cb\u9032\u5165\u9ede", 0);
            targetIntent.putExtra("Target", buddy.Phone);
        }

        startActivity(targetIntent);
    }

    @Override
    public void onBlockBuddy(ImBuddyEntity buddy)
    {
        // 封鎖好友
        blockBuddy(buddy.Phone);
    }

    // 產生小魚即時資訊選項
    private ImBuddyEntity createFlowerEntry()
    {
        // Builds a new local entry on each call from two string resources; nothing about it comes
        // from the server.
        ImBuddyEntity flowerBuddy = new ImBuddyEntity();

        // 設定帳號
        flowerBuddy.Phone =
                getString(R.string.mbkapp_string_flower_account);

        // 設定暱稱
        flowerBuddy.Nickname =
                getString(R.string.mbkapp_string_action_bar_fai);

        return flowerBuddy;
    }

    // 取得聯絡人
    private void loadBuddies()
    {
        // 是否有登入
        boolean isLogin = !TextUtils.isEmpty(ImLibConfig.getInstance().getGuid());

        // 取得使用者個資清單
        userInfoList = ImDBManager.getApi(this).getUserInfoList();

        // Both branches seed the flower entry only while buddyList is still null, so a later
        // resume keeps the existing list. Without a GUID, no server request is made, and a first
        // visit shows only the flower entry.
        if(true == isLogin)
        {
            if(null == buddyList)
            {
                // 顯示小魚選項
                insertFlowerEntry();

                // 重新整理清單
                buddyAdapter.reloadData();
            }

            // 從伺服器取得好友清單
            loadBuddyList();
        }
        else
        {
            if(null == buddyList)
            {
                // 顯示小魚選項
                insertFlowerEntry();

                // 重新整理清單
                buddyAdapter.reloadData();
            }
        }
    }

    // 取得封鎖名單
    private void loadBlockList()
    {
        // 從伺服器取得封鎖名單
        STRINGUtilityManager.GetBlockList(0, blockListListener);
    }

    // 取得好友清單
    private void loadBuddyList()
    {
        // 從伺服器取得好友清單
        STRINGUtilityManager.GetBuddy(buddyListener);
    }

    // 封鎖
    private void blockBuddy(final String targetPhone)
    {
        // Stored in fields because the success callback reads them back to update the local
        // database.
        this.targetPhone = targetPhone;
        this.blockType = ImDefine.MSG_BLOCK_TYPE_BLOCK;

        ArrayList<ImBlockEntity> blockList = new ArrayList<>();
        ImBlockEntity blockItem = new ImBlockEntity();

        // 設定封鎖項目
        blockItem.Target = this.targetPhone;
        blockItem.BlockType = this.blockType;
        // The server call takes a list, which here holds a single entry.
        blockList.add(blockItem);

        // 封鎖好友
        ImMessageFunctionManager.getInstance(setBlockListener).
                sendSetBlock(blockList);
    }

    // 顯示好友資訊
    private void showBuddyDialog(final ImBuddyEntity buddy)
    {
        // The dialog is created once and reused; if it is already open, it is dismissed before it
        // is refilled with the new buddy.
        if(null == optionsDialog)
        {
            optionsDialog = new BuddyBlockDialog(this, this);
        }
        else if(true == optionsDialog.isShowing())
        {
            optionsDialog.dismiss();
        }

        optionsDialog.showBuddy(buddy);
    }

    // 設定好友清單
    private void setBuddyList(final ArrayList<ImBuddyEntity> buddyList)
    {
        // Keeps the given list as is and mutates it by inserting the flower entry at index 0.
        this.buddyList = buddyList;

        // 顯示小魚選項
        insertFlowerEntry();

        // 重新整理清單
        buddyAdapter.reloadData();
    }

    // 插入小魚選項
    private void insertFlowerEntry()
    {
        // Creates the list when it is absent; otherwise it prepends without checking for an
        // existing flower entry. Callers therefore invoke it only when buddyList has just been
        // null or replaced.
        if(null == buddyList)
        {
            buddyList = new ArrayList<>();
        }

        // 顯示小魚選項
        buddyList.add(0, createFlowerEntry());
    }

    // 是否列為未封鎖
    private boolean isListedUnblocked(final ImBuddyEntity buddy,
                              final ArrayList<ImBlockEntity> blockList)
    {
        // Defaults to false, so an empty block list rejects every buddy. For example, the block
        // list [A normal, B blocked] keeps A and drops both B and an unlisted C. Only the first
        // entry that matches a phone counts.
        boolean isUnblocked = false;

        // 搜尋封鎖清單
        for(ImBlockEntity block: blockList)
        {
            if(true == buddy.Phone.equals(block.Target))
            {
                isUnblocked = block.BlockType == ImDefine.MSG_BLOCK_TYPE_NORMAL ? true: false;
                break;
            }
        }

        return isUnblocked;
    }
}
