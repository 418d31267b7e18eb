/*
 * Lets the user edit one of five custom symbol groups: add symbols from a search, delete one or
 * all of them, reorder them in a drag-sort fragment, and rename the group. The fragment reads the
 * working list through getSymbols and reports edits through its drag callback, whose getSymbolList
 * is copied back into symbols before each save. saveChanges writes the group to the symbol group
 * file and records an analytics event when the group changed. When cloud upload is enabled it also
 * shows a progress dialog and starts an upload, and the upload callbacks close that dialog. Back
 * and home set exitOnFinish, so the screen finishes only at the end of that save path.
 */
package wellaBex.activity.PortfolioEdit;

import wellaBex.activity.Alert.AlertAdd.AlertAddActivity;
import wellaBex.activity.BaseActivity;
import wellaBex.activity.Main.MainSmartSearchActivity;
import wellaBex.object.MLink.MLinkCloudUpload.MLinkCloudUpReqEnumType;
import wellaBex.ui.dialog.InputNameDialog;
import wellaBex.ui.dialog.WarnDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsHelper;
import app.AppSettings;
import app.PortfolioSymbolGroup;
import app.alert.AlertCondition;
import app.log.DebugLog;
import androidx.activity.result.contract.ActivityResultContracts;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import popup.ImagePopupDialog;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import melreRen.fragment.SymbolDragSortFragment;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.TextItemAdapter;
import melreRen.ui.component.TitleSpinner;

public class PortfolioEditActivity extends BaseActivity implements SymbolDragSortFragment.SymbolDataProvider, SymbolDragSortFragment.SymbolActionListener
{
	/**
	 * Index of the custom group being edited, 0 to 4 as the spinner offers. It comes from the
	 * intent extras, the saved instance state or the spinner, and every load and save of the group
	 * file uses it.
	 */
	private int groupIndex;
	private TextView totalText;
	private SymbolDragSortFragment dragFragment;
	private PortfolioEditSearchView.SearchHandle searchHandle;
	private SymbolDragSortFragment.SymbolDragCallback dragHandler;
	private PortfolioEditSearchView searchView;
	private Button deleteButton;
	private Button newButton;
	private Button editButton;
	/**
	 * Working list the fragment shows through getSymbols. It is replaced rather than filled
	 * whenever the drag callback or the group file supplies a list.
	 */
	private ArrayList<SymbolObj> symbols = new ArrayList<>();
	/**
	 * List assigned when a group is loaded; saveChanges passes it to addToHistory as the group's
	 * earlier contents.
	 */
	private ArrayList<SymbolObj> originalSymbols = new ArrayList<>();
	private Menu menu = null;
	private TitleSpinner groupSpinner = null;
	private InputNameDialog groupSelectDialog = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Set only by requestExit. finishIfExitPending finishes the screen only while this is true, so
	 * saves made on a spinner switch, a search or an alert detail leave the screen open.
	 */
	private boolean exitOnFinish = false;
	//==============================================================================================
	private InputNameDialog.ResultListener groupSelectListener = new InputNameDialog.ResultListener()
	{
		@Override
		public void onConfirm(String name)
		{
			// A confirmed name saves the current list under that name and rebuilds the spinner so
			// the new name appears.
			saveNamedGroup(name);
		}

		@Override
		public void onCancel()
		{
		}
	};
	//================================< selected Listener>===========================================
	private PortfolioEditSearchView.SymbolSelectListener searchResultListener = new PortfolioEditSearchView.SymbolSelectListener()
	{
		@Override
		public void onSymbolSelected(byte serviceID, String symbolId, String symbolName)
		{
			String sMsg = "";
			// Take the fragment's list first so reorders and removals made there are kept before a
			// new symbol is appended.
			symbols = dragHandler.getSymbolList();
			boolean isFound = false;
			for (SymbolObj symbol : symbols)
			{
				// Service ID must match exactly and symbol ID is compared ignoring case. For
				// example, "abc" and "ABC" on the same service count as one symbol, while the same
				// ID on another service may be added.
				if (symbol.getServiceId() == serviceID && symbol.getSymbolId().equalsIgnoreCase(symbolId))
				{
					sMsg = "此商品["+symbolId+"，"+symbolName+"]已在列表中！";
					isFound = true;
					break;
				}
			}
			if (isFound == false)
			{
				final SymbolGroup item = AppSettings.getInstance2(PortfolioEditActivity.this).getSymbolGroupFile().getCustomGroup(groupIndex);
				if (null != item)
				{
					// The group's own maximum sets the limit: with a maximum of 20 and 20 symbols
					// listed, nothing is added. A null group shows a limit message as well.
					if (item.uiGetMaxItemSize() <= symbols.size())
					{
						sMsg = "已達該群組可新增之商品數量上限！";
					}
					else
					{
						symbols.add(new SymbolObj(symbolId, symbolName, serviceID));
						// Refreshing makes the fragment read the list again through getSymbols,
						// which also updates the total count.
						dragFragment.refresh();
						sMsg = "新增成功！";
					}
				}
				else
				{
					sMsg = "已達該群組可新增之商品數量上限!!";
				}
			}
			Toast.makeText(PortfolioEditActivity.this, sMsg, Toast.LENGTH_SHORT).show();
		}
	};
	//================================< click Listener>==============================================
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(View v)
		{
			// One listener serves all three buttons, so they are told apart by view ID.
			if (deleteButton.getId() == v.getId())
			{
				clearAll();
			}
			else if (newButton.getId() == v.getId())
			{
				search();
			}
			else if (editButton.getId() == v.getId())
			{
				showGroupDialog();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}

		private void clearAll()
		{
			// An empty list shows no dialog. Confirming clears only the in-memory list; the group
			// file changes at the next saveChanges.
			if (0 != symbols.size())
			{
				final WarnDialog dialog = new WarnDialog(PortfolioEditActivity.this, new WarnDialog.WarnDialogListener()
				{
					@Override
					public void onConfirm()
					{
						symbols.clear();
						dragFragment.refresh();
					}

					@Override
					public void onCancel()
					{
					}
				});
				dialog.setContent("是否刪除"+ AppSettings.getInstance2(PortfolioEditActivity.this).getSymbolGroupFile().getCustomGroupName(groupIndex)+"全部商品？");
				dialog.setConfirmText("全刪");
				dialog.setCancelText("取消");
				dialog.setHeadingText("注意");
				dialog.show();
			}
		}

		private void showGroupDialog()
		{
			// The dialog is built in initViews; the null check covers clicks that come before
			// that.
			if (groupSelectDialog != null)
			{
				groupSelectDialog.show();
			}
		}

		private void search()
		{
			openSearch();
		}
	};
	//==============================================================================================
	ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>()
			{
				@Override
				public void onActivityResult(ActivityResult result)
				{
					// After the search screen returns, the group is reloaded from the file.
					// openSearch saved before launching, so the file already holds the edits made
					// before leaving.
					symbols = AppSettings.getInstance2(PortfolioEditActivity.this).getSymbolGroupFile().getCustomSymbols(groupIndex);
					originalSymbols = symbols;
				}
			});
	//==============================================================================================
	@Override
	protected int getLayoutId()
	{
		return R.layout.mbkapp_layout_activity_portfolio_edit;
	}

	// =============================================================================================
	@Override
	protected void initViews()
	{
		// loadGroupFromIntent must run before setupGroupSpinner and the rename dialog, because
		// both read groupIndex to select and name the passed group.
		super.initViews();
		totalText = findViewById(R.id.textView_Total);
		deleteButton = findViewById(R.id.button_Delete);
		newButton = findViewById(R.id.button_New);
		editButton = findViewById(R.id.button_Edit);
		setTitleText(getString(R.string.mbkapp_string_actionbar_title));
		loadGroupFromIntent();
		setupGroupSpinner();
		searchView = new PortfolioEditSearchView(this);
		dragFragment = new SymbolDragSortFragment();
		showTutorial(true, "portfolio_edit", R.drawable.mbkapp_tutorial_portfolio_edit);
		groupSelectDialog = new InputNameDialog(this, groupSelectListener, groupIndex);
		// When the rename dialog opens, the soft keyboard is requested for its text field so the
		// user can type at once.
		groupSelectDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(groupSelectDialog.editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	// =============================================================================================
	@Override
	protected void setupContent(FragmentManager fragmentManager)
	{
		// The search view is attached, and the drag-sort fragment is placed in the frame layout
		// under a tag built from its toString.
		attachView(searchView);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.frameLayout, dragFragment, dragFragment.toString()).commit();
	}

	// =============================================================================================
	@Override
	protected void bindListeners()
	{
		deleteButton.setOnClickListener(clickListener);
		newButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		// The drag callback comes from the fragment here. saveChanges, hasPortfolioChanged and the
		// search listener all read it, so they depend on this binding having run.
		searchHandle = searchView.bindSelectListener(null, searchResultListener);
		dragHandler = dragFragment.getDragCallback();
	}

	// =============================================================================================
	@Override
	protected void setupStatusBar(ScreenAdapter adapter)
	{
		super.setupStatusBar(adapter);
		// The passed adapter is used only by the base class. The views below are scaled with the
		// scaled instance instead.
		adapter = ScaledScreenAdapter.getScaledInstance(this);
		adapter.adaptView(findViewById(R.id.relativeLayout_Title));
		adapter.adaptView(findViewById(R.id.relativeLayout_up));
		adapter.adaptView(findViewById(R.id.linearLayout_dn));
		adapter.adaptView(findViewById(R.id.layout));
		adapter.adaptSize(groupSpinner);
		adapter.adaptSize(findViewById(R.id.list_title));
		adapter.adaptTextView((TextView) findViewById(R.id.textView_Title));
		adapter.adaptTextView((TextView) findViewById(R.id.tv_del));
		adapter.adaptTextView((TextView) findViewById(R.id.tv_stockname));
		adapter.adaptTextView((TextView) findViewById(R.id.tv_sort));
		adapter.adaptTextView((TextView) findViewById(R.id.tv_alert));
		adapter.adaptView(findViewById(R.id.div_arrow));
		adapter.adaptTextView(totalText);
		adapter.adaptButton(deleteButton);
		adapter.adaptButton(newButton);
		adapter.adaptButton(editButton);
	}

	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			if (parent == groupSpinner)
			{
				// Reselecting the current group only records tracking and returns, so nothing is
				// saved or reloaded.
				if (groupIndex == position)
				{
					SensorsDataAutoTrackHelper.trackListView(parent,view,position);
					return;
				}
				// The old group is saved while groupIndex still points at it. Changing the index
				// first would write these edits into the newly chosen group.
				saveChanges();
				// Positions 0 to 4 become groupIndex directly; any other position leaves
				// groupIndex as it was.
				switch (position)
				{
					case 0:
						groupIndex = 0;
						break;
					case 1:
						groupIndex = 1;
						break;
					case 2:
						groupIndex = 2;
						break;
					case 3:
						groupIndex = 3;
						break;
					case 4:
						groupIndex = 4;
						break;
					default:
						break;
				}
				groupSelectDialog.setGroupIndex(position);
				// The newly selected group's list is loaded from the file and the fragment redraws
				// it.
				symbols = AppSettings.getInstance2(PortfolioEditActivity.this).getSymbolGroupFile().getCustomSymbols(groupIndex);
				dragFragment.refresh();
			}
			SensorsDataAutoTrackHelper.trackListView(parent,view,position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	private void finishIfExitPending()
	{
		if (exitOnFinish)
		{
			// Result code 1 is returned to the caller before finishing.
			setResult(1);
			finish();
		}
	}

	// =============================================================================================
	private boolean hasPortfolioChanged()
	{
		// Compares the group file with the fragment's list. Different sizes count as changed. With
		// equal sizes the lists are compared as sets of service_symbol keys, so a pure reorder
		// counts as unchanged: [A,B] against [B,A] returns false. It must run before saveChanges
		// writes the file, because afterwards both sides match.
		ArrayList<SymbolObj> original = AppSettings.getInstance2(this).getSymbolGroupFile().getCustomSymbols(groupIndex);
		ArrayList<SymbolObj> changed = dragHandler.getSymbolList();
		String sMsg;
		if (original.size() != changed.size())
		{
			sMsg = "大小不同，有更新：舊的大小為：" + original.size() + " 新的大小為：" + changed.size();
		}
		else
		{
			ArrayList<String> originalKeys = new ArrayList<>();
			for (SymbolObj symbol : original)
			{
				originalKeys.add(symbolKey(symbol));
			}
			for (SymbolObj item : changed)
			{
				String key = symbolKey(item);
				if (!originalKeys.contains(key))
				{
					sMsg = "找不到:" + key;
					DebugLog.debug("RDLog",sMsg);
					return true;
				}
			}
			DebugLog.debug("RDLog","無變更");
			return false;
		}
		DebugLog.debug("RDLog",sMsg);
		return true;
	}

	// =============================================================================================
	private void dismissProgress()
	{
		try
		{
			// The dialog is dismissed and cleared only while it is showing; any exception is
			// logged instead of thrown.
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		catch (Exception e)
		{
			DebugLog.logException("RDLog", e);
		}
	}
	// =============================================================================================
	private String symbolKey(SymbolObj symbol)
	{
		// Key joins service ID and symbol ID; for example, service 1 and symbol "2330" give
		// "1_2330".
		return String.format("%s_%s", symbol.getServiceId(), symbol.getSymbolId());
	}
	// =============================================================================================
	private void setupGroupSpinner()
	{
		groupSpinner = findViewById(R.id.spinner_groups);
		TextItemAdapter adapter = new TextItemAdapter(this);
		ArrayList<String> items = new ArrayList<>();
		String name;
		// Exactly five group names are read, indices 0 to 4, matching the spinner positions the
		// listener handles.
		for (int i = 0; i < 5; i++)
		{
			name = AppSettings.getInstance2(this).getSymbolGroupFile().getCustomGroupName(i);
			items.add(name);
		}
		adapter.setItems(items);
		adapter.setItemLayout(R.layout.mbkapp_layout_edit_portfolio_spinner);
		adapter.setDropDownLayout(R.layout.mbkapp_layout_edit_portfolio_item);
		groupSpinner.setAdapter(adapter);
		groupSpinner.setOnItemSelectedListener(spinnerListener);
		// The listener is set before the selection, so selecting groupIndex goes through
		// spinnerListener, which returns early when the index is unchanged.
		groupSpinner.setSelection(groupIndex);
		groupSpinner.setBackgroundRes(R.drawable.mbkui_quote_multi_view_tab_color);
	}

	// =============================================================================================
	private void loadGroupFromIntent()
	{
		Bundle extras = getIntent().getExtras();
		if (extras == null)
		{
			return;
		}
		// A missing key gives group 0. With no extras at all, groupIndex keeps its default of 0
		// and symbols stays the empty list it was created as.
		groupIndex = extras.getInt("自選群組別", 0);
		symbols = AppSettings.getInstance2(this).getSymbolGroupFile().getCustomSymbols(groupIndex);
		originalSymbols = symbols;
	}

	// =============================================================================================
	// Shows the tutorial popup; with useKey it is shown through the given key, otherwise directly
	protected void showTutorial(boolean useKey, String key, int imageResId)
	{
		// Any earlier popup is dismissed and dropped first, so only one tutorial popup exists at a
		// time.
		ImagePopupDialog popup = imagePopup;
		if (popup != null)
		{
			popup.dismiss();
			imagePopup = null;
		}
		imagePopup = new ImagePopupDialog(this, R.id.layout_root, imageResId, R.layout.mbkapp_layout_popup_close_buttom);
		imagePopup.getWindow().setWindowAnimations(R.style.style_tutorial_popup_anim);
		imagePopup.setAutoDismissDelay(20);
		if (useKey)
		{
			imagePopup.showOnce(this, key);
		}
		else
		{
			imagePopup.showAfterKeyboardHidden(this);
		}
	}

	// =============================================================================================

	@Override
	public boolean isDataReady()
	{
		return false;
	}

	// =============================================================================================
	@Override
	public void onBackPressed()
	{
		// Back does not finish directly; it goes through the save path, which finishes once saving
		// or uploading is done.
		requestExit();
	}

	// =============================================================================================
	private void requestExit()
	{
		// The flag must be set before saveChanges, because without cloud upload saveChanges calls
		// finishIfExitPending straight away.
		exitOnFinish = true;
		saveChanges();
	}

	// =============================================================================================
	@Override
	protected void onPostCreate()
	{
	}

	// =============================================================================================
	@Override
	protected void onRefreshRequested()
	{
	}

	@Override
	protected boolean handleCustomMessage(Message msg)
	{
		return false;
	}

	// =============================================================================================
	private void showProgress(String message)
	{
		// Any open dialog is dismissed first, so at most one is shown. The dialog is created as
		// not indeterminate and not cancelable.
		dismissProgress();
		try
		{
			if (null == progressDialog)
			{
				progressDialog = ProgressDialog.show(this, getString(R.string.mbkapp_string_activity_order_request_waring_dialog_message_text), message,
						false, false);
			}
		}
		catch (Exception e)
		{
			DebugLog.logException("RDLog", e);
		}
	}

	// =============================================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.mbkapp_menu_activity_portfolio_edit, menu);
		this.menu = menu;
		return true;
	}

	// =============================================================================================
	@SensorsDataInstrumented
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean isHandled = false;
		if (android.R.id.home == item.getItemId())
		{
			requestExit();
			isHandled = true;
		}
		else
		{
			// The search item opens the search screen and is still passed to the base class, whose
			// answer is returned.
			if (item.getItemId() == R.id.menu_Search)
			{
				openSearch();
			}
			isHandled = super.onOptionsItemSelected(item);
		}
		SensorsDataAutoTrackHelper.trackMenuItem(this,item);
		return isHandled;
	}

	// =============================================================================================
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return true;
	}

	// =============================================================================================
	@Override
	protected void onAppClosing()
	{
	}

	// =============================================================================================
	@Override
	protected void onControllerReset()
	{
	}

	// =============================================================================================
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState == null)
		{
			return;
		}
		// Restores the index saved under the same key in onSaveInstanceState and reloads that
		// group's list from the file.
		groupIndex = savedInstanceState.getInt("自選群組別");
		symbols = AppSettings.getInstance2(this).getSymbolGroupFile().getCustomSymbols(groupIndex);
	}

	// =============================================================================================
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("自選群組別", groupIndex);
	}

	// =============================================================================================
	private void openSearch()
	{
		Intent intent = new Intent(this, MainSmartSearchActivity.class);
		// Saving before launching lets the reload in onActivityResult see the current edits.
		saveChanges();
		activityLauncher.launch(intent);
	}

	// =============================================================================================
	private void saveChanges()
	{
		// The change check must come before the save below, since after the save the file and the
		// list match.
		boolean isChanged = hasPortfolioChanged();
		symbols = dragHandler.getSymbolList();
		PortfolioSymbolGroup portfolio = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
		// Cached portfolio data is cleared only when the save reports success.
		if (true == portfolio.saveCustomSymbols(groupIndex, symbols))
			portfolio.clearPortfolioData();
		if (true == isChanged)
			trackEditEvent();
		// With cloud upload on, a pending exit finishes when the upload answers (onUploadError or
		// onUploadSuccess). Without upload, the exit finishes immediately.
		if (true == AppSettings.getInstance2(this).isCanUploadToMoneyLink())
		{
			showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_portfolio_message_upload));
			startCloudUpload(MLinkCloudUpReqEnumType.UPLOAD.PORTFOLIO, null);
			// Symbols added since the group was loaded are pushed into the browse history.
			addToHistory(originalSymbols, symbols);
		}
		else
		{
			finishIfExitPending();
		}
	}

	// =============================================================================================
	private void saveNamedGroup(String name)
	{
		// Saves the latest list under the given name without the change check, analytics or upload
		// done in saveChanges.
		symbols = dragHandler.getSymbolList();
		PortfolioSymbolGroup portfolio = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
		if (true == portfolio.saveCustomGroupWithName(groupIndex, symbols, name))
			portfolio.clearPortfolioData();
		setupGroupSpinner();
	}

	// =============================================================================================
	private void trackEditEvent()
	{
		AnalyticsHelper.getInstance(PortfolioEditActivity.this).recordEvent("編輯", AppSettings.getInstance2(PortfolioEditActivity.this).getSymbolGroupFile().getPortfolioData());
	}

	// =============================================================================================
	public void addToHistory(final ArrayList<SymbolObj> oldGroup, final ArrayList<SymbolObj> newGroup)
	{
		// Only symbol IDs are compared. Each symbol in the new group whose ID is not in the old
		// group moves to the front of the browse group. An existing entry is removed first to
		// avoid a duplicate, and the last entry is dropped when the group is full. For example,
		// old [A] and new [A,B] put B at the front. If anything throws, the error is logged and
		// the browse group is not saved.
		ArrayList<String> oldSymbols = new ArrayList<>();
		for (int i = 0; i < oldGroup.size(); i++)
		{
			SymbolObj oldItem = oldGroup.get(i);
			oldSymbols.add(oldItem.getSymbolId());
		}
		try
		{
			SymbolGroup browseGroup = AppSettings.getInstance2(this).getSymbolGroupFile().getBrowseGroup();
			for (SymbolObj item : newGroup)
			{
				if (item != null && !oldSymbols.contains(item.getSymbolId()))
				{
					SymbolGroupItem symItem = new SymbolGroupItem(item);
					if (browseGroup.uiIsItemExist(symItem))
					{
						browseGroup.uiRemoveSymbolGroupItem(symItem);
					}
					if (browseGroup.uiIsItemFull())
					{
						browseGroup.uiRemoveSymbolGroupItemFromLast();
					}
					browseGroup.uiAddSymbolGroupItemToFront(symItem);
				}
			}
			AppSettings.getInstance2(this).getSymbolGroupFile().saveBrowseGroup(browseGroup);
		}
		catch (Exception e)
		{
			DebugLog.error("RDLOG", "[PortfolioEditActivity][addInToHistory]listSymbol = " + e);
		}
	}

	@Override
	public ArrayList<SymbolObj> getSymbols()
	{
		// Every read by the fragment also refreshes the total count text.
		totalText.setText("" + symbols.size());
		return symbols;
	}

	@Override
	public boolean canRemove(byte serviceID, String stockID)
	{
		// Every listed symbol may be removed.
		return true;
	}

	@Override
	public boolean isFavorite(byte serviceID, String stockID)
	{
		// True when the symbol has alert conditions or the news symbols contain a SymbolObj built
		// with stockID as both ID and name. Whether that matches depends on SymbolObj equality.
		ArrayList<AlertCondition> alertItems = AppSettings.getInstance2(this).getQuoteServer().getConditionGroup().findConditions(serviceID,stockID);
		ArrayList<SymbolObj> favoriteItems = AppSettings.getInstance2(this).getSymbolGroupFile().getNewsSymbols();
		return (true != alertItems.isEmpty() ||  favoriteItems.contains(new SymbolObj(stockID, stockID, serviceID)));
	}

	@Override
	public void onItemDetail(byte serviceID, String stockID, String stockName)
	{
		// Saves first so the group file is current before the alert screen opens with request code
		// 2.
		saveChanges();
		Intent intent = new Intent(this, AlertAddActivity.class);
		intent.putExtra("ServiceID", serviceID);
		intent.putExtra("SymbolID", stockID);
		intent.putExtra("SymbolName", stockName);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onItemHandle(final String stockName, final byte serviceID, final String stockID, final int position)
	{
		// Nothing happens until the drag callback is bound.
		if (dragHandler != null)
		{
			final WarnDialog dialog = new WarnDialog(this, new WarnDialog.WarnDialogListener()
			{
				@Override
				public void onConfirm()
				{
					// Removal goes through the drag callback, and only after confirmation.
					dragHandler.removeItem(position);
				}

				@Override
				public void onCancel()
				{
				}
			});
			// The default prompt shows name and ID; for example, name X, ID 123 on service 5 keeps
			// both. Services 16, 122 and 21 drop the ID only when it starts with "#", while
			// services 1, 109, 8 and 14 always drop it.
			String sMsg = String.format("是否刪除%s(%s)？", stockName, stockID);
			if (16 == serviceID || 122 == serviceID)
			{
				if (stockID.startsWith("#"))
					sMsg = String.format("是否刪除%s？", stockName);
			}
			else if (1 == serviceID || 109 == serviceID
					|| 8 == serviceID || 14 == serviceID)
			{
				sMsg = String.format("是否刪除%s？", stockName);
			}
			else if (21 == serviceID)
			{
				if (stockID.startsWith("#"))
					sMsg = String.format("是否刪除%s？", stockName);
			}
			dialog.setContent(sMsg);
			dialog.setConfirmText("刪除");
			dialog.setCancelText("取消");
			dialog.setHeadingText("注意");
			dialog.show();
		}
	}

	@Override
	protected void onUploadError(int code, String message)
	{
		dismissProgress();
		// Code -6 skips the toast, but the dialog is still closed and a pending exit still
		// finishes.
		if (code != -6)
		{
			Toast.makeText(this,
					getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail,
							getString(R.string.mbkapp_string_cloud_Portfolio), Integer.toString(code)),
					Toast.LENGTH_LONG).show();
		}
		finishIfExitPending();
	}

	@Override
	protected void onUploadSuccess()
	{
		dismissProgress();
		finishIfExitPending();
	}

	@Override
	public void remove()
	{
		// After the fragment removes an item, the list is taken back from it and the count is
		// updated.
		symbols = dragHandler.getSymbolList();
		totalText.setText(""+symbols.size());
	}

	@Override
	public void onSymbolsReady()
	{
	}
}
