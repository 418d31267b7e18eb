/*
 * Lets the user browse and search official accounts and add one as a buddy. The starting list
 * comes from the launching intent; filteredOfficialList is what the adapter shows through
 * officialAccountProvider, either that same list, a server search result, or null. Typing or
 * submitting a query calls STRINGUtilityManager.SearchOfficialAccount, and searchGeneration lets
 * only the newest request's reply reach searchListener. Clicking an entry opens AddBuddyDialog,
 * whose confirmation comes back to onAddBuddy and sends an add request. On success the added
 * account is removed from both lists.
 */
package wellaBex.activity.IM;

import wellaBex.activity.BaseActivity;
import wellaBex.ui.dialog.WarnDialog;
import layout.ScreenAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;
import com.midero.imessageutility.ws.manager.STRINGUtilityManager;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImOfficialAccountEntity;
import com.midero.imessageutility.ws.presenter.listener.AddBuddyListener;
import com.midero.imessageutility.ws.presenter.listener.SearchOfficialAccountListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

import melreRen.ui.dialog.UnShakableProgressDialog;

public class SearchOfficialActivity extends BaseActivity implements BackNavigationbar.BackListener,
                                                                    OfficialAccountSearchAdapter.OfficialAccountListener,
                                                                    AddBuddyDialog.OnAddBuddyListener
{
    // class members
    private BackNavigationbar navigationBar = null;
    private SearchView searchView;
    private AutoCompleteTextView searchEditText = null;
    private ImageView searchIcon = null;
    private TextView searchingText = null;

    private RecyclerView officialRecycler = null;
    private OfficialAccountSearchAdapter officialAdapter = null;
    private String keyword = "";
    /**
     * Bumped by each search and by showAllOfficialAccounts; a search reply is applied only if the
     * counter still equals the value captured when that search started.
     */
    private int searchGeneration = 0;

    private ArrayList<ImOfficialAccountEntity> officialAccountList = null;
    /**
     * Either the same list object as officialAccountList, a search result list, or null after a
     * failed search or missing extras.
     */
    private ArrayList<ImOfficialAccountEntity> filteredOfficialList = null;

    private AddBuddyDialog addBuddyDialog = null;
    private UnShakableProgressDialog progressDialog = null;
    /**
     * Holds the account being added so removeAddedBuddy can find it when the asynchronous reply
     * arrives.
     */
    private String selectedAccount = "";

    // explicit override methods
    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_activity_search_official;
    }

    @Override
    protected void initViews()
    {
        // Arguments are read before the adapter is built so that the first showAllOfficialAccounts
        // already has the list.
        readArguments();

        navigationBar = (BackNavigationbar) findViewById(R.id.navigationBar);
        navigationBar.setNavigationbarTitle(getString(R.string.mbkapp_string_activity_iwow_center_official_account));

        searchView = (SearchView) findViewById(R.id.svSearch);
        searchingText = (TextView) findViewById(R.id.tvSearching);
        officialRecycler = (RecyclerView) findViewById(R.id.rvOfficial);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        officialAdapter = new OfficialAccountSearchAdapter(this);
        officialAdapter.setDependencies(officialAccountProvider, this);
        officialRecycler.setLayoutManager(linearLayoutManager);
        officialRecycler.setAdapter(officialAdapter);

        // Starts with the full passed-in list and the searching label hidden.
        showAllOfficialAccounts();
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager)
    {

    }

    @Override
    protected void onRefreshRequested()
    {

    }

    @Override
    protected void onPostCreate()
    {

    }

    @Override
    protected void onControllerReset()
    {

    }

    @Override
    protected void onAppClosing()
    {

    }

    @Override
    protected void bindListeners()
    {
        navigationBar.setBackListener(this);
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter)
    {
        screenAdapter.adaptView(navigationBar);

        // Restyles the framework's inner SearchView children before the view itself is adapted.
        styleSearchView(screenAdapter);

        screenAdapter.adaptView(searchView);
        screenAdapter.adaptTextView(searchingText);
    }

    @Override
    protected boolean handleCustomMessage(Message message)
    {
        return false;
    }

    @Override
    public void onSymbolsReady()
    {

    }

    // implement listener methods
    @Override
    public void onBackClick()
    {
        finish();
    }

    // private methods
    private void readArguments()
    {
        Intent intent = null;
        Bundle bundle = null;

        intent = getIntent();

        // With no intent or extras, both lists stay null and the adapter is given null.
        if (null == intent)
        {
            return;
        }

        bundle = intent.getExtras();
        if (null == bundle)
        {
            return;
        }

        // The cast is unchecked; it expects the ArrayList put under this key by
        // NewMsgBuddyFragment.openSearchOfficial.
        officialAccountList = (ArrayList<ImOfficialAccountEntity>) bundle.getSerializable("OfficialAccount");
        // Both fields now point to the same list object, so a removal through one is seen through
        // the other.
        filteredOfficialList = officialAccountList;
    }

    private OfficialAccountSearchAdapter.OfficialAccountProvider officialAccountProvider = new OfficialAccountSearchAdapter.OfficialAccountProvider()
    {
        @Override
        public ArrayList<ImOfficialAccountEntity> getEntities()
        {
            // Returns the live field, so the adapter picks up whichever list was last assigned
            // when refreshData runs.
            return filteredOfficialList;
        }
    };

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String s)
        {
            // Submitting always runs a server search, whatever the length, then hides the
            // keyboard.
            keyword = s;

            // reload official account list
            searchOfficialAccounts(keyword);

            // hide soft input panel
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s)
        {
            keyword = s;

            // Ignored while finishing so no new search starts as the activity closes.
            if (false == isFinishing())
            {
                // getBytes uses the default charset (UTF-8 on Android), so byte count equals char
                // count only when every character is one byte. Short all-ASCII text like "ab" (2
                // bytes, 2 chars) or a cleared box shows the full list; "abc" searches; a single
                // "é" (2 bytes, 1 char) searches at once.
                if (s.getBytes().length == s.length() && 3 > s.length())
                {
                    showAllOfficialAccounts();
                }
                else
                {
                    searchOfficialAccounts(keyword);
                }
            }

            return true;
        }
    };

    /**
     * Removes the first entry whose Account equals selectedAccount from the full list, then from
     * the filtered one. When both fields point to the same list, the first removal already took it
     * out and the second search finds nothing. Both lists must be non-null here.
     */
    private void removeAddedBuddy()
    {
        int removedIndex = 0;
        int i = 0;

        // find select account entity
        removedIndex = -1;
        for (i = 0; i <officialAccountList.size(); i++)
        {
            if (true == officialAccountList.get(i).Account.equals(selectedAccount))
            {
                removedIndex = i;
                break;
            }
        }
        // remove it
        if (0 <= removedIndex)
        {
            officialAccountList.remove(removedIndex);
        }

        // find select account entity
        removedIndex = -1;
        for (i = 0; i < filteredOfficialList.size(); i++)
        {
            if (true == filteredOfficialList.get(i).Account.equals(selectedAccount))
            {
                removedIndex = i;
                break;
            }
        }
        // remove it
        if (0 <= removedIndex)
        {
            filteredOfficialList.remove(removedIndex);
        }
        // refresh ui
        officialAdapter.refreshData();
    }

    private void sendAddBuddy(ArrayList<ImBuddyEntity> entities)
    {
        // The progress dialog stays up until addBuddyListener dismisses it on success or error.
        showProgress(getString(R.string.mbkapp_string_activity_iwow_center_progress));
        STRINGUtilityManager.AddBuddy(entities, addBuddyListener);
    }

    private void searchOfficialAccounts(String keyword)
    {
        // The list stays hidden behind the searching label until a reply of the current generation
        // arrives.
        officialRecycler.setVisibility(View.GONE);

        searchingText.setVisibility(View.VISIBLE);

        // Example: searches for "abc" then "abcd" take generations 1 and 2; if reply 1 arrives
        // after search 2 began, 1 differs from 2 and that reply is dropped.
        final int generation = ++searchGeneration;
        STRINGUtilityManager.SearchOfficialAccount(keyword, new SearchOfficialAccountListener()
        {
            @Override
            public void onSuccess(String errorCode, String errorMessage, ArrayList<ImOfficialAccountEntity> entities)
            {
                if (generation == searchGeneration)
                {
                    searchListener.onSuccess(errorCode, errorMessage, entities);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage)
            {
                if (generation == searchGeneration)
                {
                    searchListener.onError(errorCode, errorMessage);
                }
            }
        });
    }

    private void styleSearchView(ScreenAdapter screenAdapter)
    {
        int childResId = 0;
        int searchPlateResId = 0;
        int textSizeInPixel = 0;
        Field field = null;
        double placeHolderTextSize = 13.0;
        int colorTransparent = Color.TRANSPARENT;

        // apply parameters
        // 1. adapt font size
        textSizeInPixel = screenAdapter.scaleFontSize(placeHolderTextSize);
        // Looks up the framework's internal SearchView child ids by name. The same variable is
        // reused later for the icon and the close button.
        childResId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchEditText = (AutoCompleteTextView) searchView.findViewById(childResId);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(getResources().getColor(R.color.mbkapp_color_activity_search_official_hint));
        searchEditText.setBackgroundColor(colorTransparent);
        // The 13.0 placeholder size is scaled by the screen adapter and applied in raw pixels, so
        // it is not scaled a second time.
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPixel);
        searchEditText.setIncludeFontPadding(false);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) searchEditText.getLayoutParams();
        linearLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        linearLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // 2. remove cursor drawable
        try
        {
            // Sets the private TextView field to 0, meaning no cursor drawable resource; any
            // failure is swallowed and the default cursor stays.
            field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(searchEditText, 0);
        }
        catch (Exception e)
        {
            // do nothing
        }

        // search plate
        searchPlateResId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        // The plate is the container around the text field; its background is made transparent
        // like the field's.
        searchView.findViewById(searchPlateResId).setBackgroundColor(colorTransparent);

        // 3. adapt search icon
        childResId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        searchIcon = (ImageView) searchView.findViewById(childResId);
        searchIcon.setImageResource(R.drawable.mbkapp_icon_search_official);
        searchIcon.setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) searchIcon.getLayoutParams();
        marginLayoutParams.leftMargin = 0;
        // Width and height both use scaleX, keeping the icon square at 10.5 design units.
        marginLayoutParams.width = screenAdapter.scaleX(10.5);
        marginLayoutParams.height = screenAdapter.scaleX(10.5);

        // 4. change search close icon
        childResId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView searchCloseIcon = (ImageView) searchView.findViewById(childResId);
        searchCloseIcon.setImageResource(R.drawable.mbkapp_icon_cancel_search_official);
    }

    private void showAllOfficialAccounts()
    {
        officialRecycler.setVisibility(View.VISIBLE);
        searchingText.setVisibility(View.GONE);
        // Bumping the generation discards any search still in flight, so a late reply cannot
        // overwrite the full list.
        searchGeneration++;
        filteredOfficialList = officialAccountList;
        officialAdapter.refreshData();
    }

    private void showProgress(String message)
    {
        dismissProgress();
        progressDialog = UnShakableProgressDialog.show(this, null, "", message, false, false);
    }

    private void dismissProgress()
    {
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

        warnDialog = new WarnDialog(this, new WarnDialog.WarnDialogListener()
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

    // listeners
    private SearchOfficialAccountListener searchListener = new SearchOfficialAccountListener()
    {
        @Override
        public void onSuccess(String errorCode, String errorMessage, ArrayList<ImOfficialAccountEntity> entities)
        {
            // A reply of the current generation swaps the label back for the list and shows the
            // returned entities.
            officialRecycler.setVisibility(View.VISIBLE);
            searchingText.setVisibility(View.GONE);
            filteredOfficialList = entities;
            officialAdapter.refreshData();
        }

        @Override
        public void onError(String errorCode, String errorMessage)
        {
            // On error the adapter is given null rather than the previous results.
            officialRecycler.setVisibility(View.VISIBLE);
            searchingText.setVisibility(View.GONE);
            filteredOfficialList = null;
            officialAdapter.refreshData();
        }
    };

    private AddBuddyListener addBuddyListener = new AddBuddyListener()
    {
        @Override
        public void onSuccess(String errorCode, String errorMessage, ArrayList<ImBuddyEntity> entities)
        {
            // selectedAccount still holds the value set by onAddBuddy, which removeAddedBuddy uses
            // to find the entry.
            dismissProgress();
            removeAddedBuddy();
        }

        @Override
        public void onError(String errorCode, String errorMessage)
        {
            dismissProgress();
            showErrorDialog(getString(R.string.mbkapp_string_dialog_add_buddy_error_msg));
        }
    };

    // override methods for implementation listeners
    @Override
    public void onEntityClick(ImOfficialAccountEntity entity)
    {
        // A single dialog is reused; if it is showing it is dismissed before being refilled with
        // the clicked entity.
        if (null == addBuddyDialog)
        {
            addBuddyDialog = new AddBuddyDialog(this, this);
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

    @Override
    public void onAddBuddy(String defaultAccount, String defaultNickName)
    {
        // selectedAccount is saved before sending so the success callback can remove the right
        // entry from both lists.
        ArrayList<ImBuddyEntity> entities = null;
        ImBuddyEntity entity = null;

        // call add buddy api
        selectedAccount = defaultAccount;
        entities = new ArrayList<ImBuddyEntity>();
        entity = new ImBuddyEntity();
        entity.Phone = defaultAccount;
        entity.Nickname = defaultNickName;
        entities.add(entity);

        sendAddBuddy(entities);
    }
}
