/*
 * Runs the screen for editing which symbols get news alerts. initViews builds the views and a
 * CloudSyncManager, and bindListeners registers syncCallback to get the session, so initViews must
 * run first. onRefreshRequested either shows a login sheet or posts pollRunnable, which waits for
 * the options menu, hides the controls and requests the news file. syncCallback.onResult then
 * loads the list from AppSettings and snapshots it. Search picks and delete dialogs edit the list
 * that the drag-sort fragment reads through getSymbols. Back or home goes through
 * saveSymbolsAndExit, which saves the list, updates the browse history and asks PushManager to
 * sync.
 */
package wellaBex.activity.Main.Settings.NewsAlertEdit;

import wellaBex.activity.BaseActivity;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.WarnDialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.PushManager;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.AppSettings;
import app.CloudSyncManager;
import app.PortfolioSymbolGroup;

import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.fragment.SymbolDragSortFragment;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;

import newsdata.AlertData;
import newsdata.AlertRequest;

public class NewsAlertEditActivity extends BaseActivity implements
SymbolDragSortFragment.SymbolDataProvider, SymbolDragSortFragment.SymbolActionListener {
	/**
	 * Working list shared with the drag-sort fragment through getSymbols. Several methods replace
	 * it with symbolListHandler.getSymbolList() before they read it, so edits made in the fragment
	 * are seen.
	 */
	private ArrayList<SymbolObj> symbols = new ArrayList<SymbolObj>();
	/**
	 * Snapshot taken when loading finishes; addToHistory compares against it so only symbols added
	 * in this session reach the browse history.
	 */
	private ArrayList<SymbolObj> previousSymbols = new ArrayList<SymbolObj>();
	
	private NewsAlertEditSearchView searchView;
	private NewsAlertEditSearchView.IntentHandler searchIntentHandler;
	private SymbolDragSortFragment symbolFragment;
	private SymbolDragSortFragment.SymbolDragCallback symbolListHandler;
	
	private TextView totalText;
	private Button deleteButton;
	private Button newButton;
	private RelativeLayout loadingLayout;
	/**
	 * Stays null until onCreateOptionsMenu runs; pollRunnable keeps retrying until it is set.
	 */
	private Menu optionsMenu = null;
	/**
	 * Set true only in syncCallback.onResult; isDataReady reports it, and onRefreshRequested stops
	 * starting polls once it is true.
	 */
	private boolean symbolsLoaded = false;
	private ProgressDialog progressDialog = null;
	private QuickLoginBottomSheetDialog loginDialog = null;
	
	private Handler handler = new Handler();

	private CloudSyncManager.SyncCallback syncCallback = new CloudSyncManager.SyncCallback() {
		@Override
		public void onResult(int errorCode, String errorMessage, boolean firstTime, HashMap<String, AlertData> responseFiles) {
			// A toast shows only when there is a message and the code is not -5. For example, code
			// 3 with a message shows a toast, while code -5 or an empty message does not. Loading
			// continues in every case.
			boolean fromHostedService = (true != TextUtils.isEmpty(errorMessage) &&
					-5 != errorCode);
			if (fromHostedService)
				Toast.makeText(NewsAlertEditActivity.this, getString(R.string.mbkapp_string_dialog_cloud_setting_message_download_fail,
						getString(R.string.mbkapp_string_cloud_news), Integer.toString(errorCode)), Toast.LENGTH_SHORT).show();

			// The list is read back from the settings' symbol group file, not from responseFiles.
			symbols = AppSettings.getInstance2(NewsAlertEditActivity.this).
					getSymbolGroupFile().getNewsSymbols();
			// previousSymbols keeps its own copy, so in-place changes to symbols do not show in
			// it.
			previousSymbols = new ArrayList<SymbolObj>(symbols);
			newButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			if (null != optionsMenu)
				optionsMenu.findItem(R.id.menu_Search).setVisible(true);
			loadingLayout.setVisibility(View.GONE);

			// An empty list makes menuHandler expand the search field, so the user can add a first
			// symbol right away.
			if (symbols.size() == 0)
				menuHandler.sendMessage(menuHandler.obtainMessage());
			symbolFragment.refresh();
			symbolsLoaded = true;
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			// Same toast rule as onResult, with -6 as the silent code; the screen closes in every
			// case.
			dismissProgressDialog();

			boolean fromHostedService = (true != TextUtils.isEmpty(errorMessage) &&
					-6 != errorCode);
			if (fromHostedService)
				Toast.makeText(NewsAlertEditActivity.this, getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail,
						getString(R.string.mbkapp_string_cloud_news), Integer.toString(errorCode)), Toast.LENGTH_SHORT).show();
			finish();
		}
	};
	
	private Handler menuHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			optionsMenu.findItem(R.id.menu_Search).expandActionView();
		}
	};

	private NewsAlertEditSearchView.SymbolSelectListener searchListener =
			new NewsAlertEditSearchView.SymbolSelectListener() {
		@Override
		public void onSymbolSelected(byte serviceId, String symbolId, String symbolName) {
			Toast toast = null;
			// Only service ids 16 and 122 with symbol ids not starting with "#" are accepted; any
			// other pick gets the rejection toast.
			if ((16 == serviceId || 122 == serviceId) && !symbolId.startsWith("#")) {
				symbols = symbolListHandler.getSymbolList();
				String toastMessage = "";
				boolean fit = true;
				// Duplicates match on service id plus a case-insensitive symbol id, so "abc" and
				// "ABC" under the same service count as one.
				for (SymbolObj symbol : symbols)
					if (symbol.getServiceId() == serviceId && symbol.getSymbolId().equalsIgnoreCase(symbolId)) {
						fit = false;
						toastMessage = "此商品["  + symbolId + "，" + symbolName + "]已在列表中！";
						break;
					}
				if (fit) {
					SymbolGroup newsGroup = AppSettings.getInstance2(NewsAlertEditActivity.this).
							getSymbolGroupFile().getNewsGroup();
					// With a group maximum of 20 and 20 symbols listed, the pick is refused; only
					// below the maximum is it appended and the fragment refreshed.
					if (newsGroup.uiGetMaxItemSize() <= symbols.size())
						toastMessage = "已達該群組可新增之商品數量上限！";
					else {
						toastMessage = "新增成功！";
						symbols.add(new SymbolObj(symbolId, symbolName, serviceId));
						symbolFragment.refresh();
					}
				}
				toast = Toast.makeText(NewsAlertEditActivity.this, toastMessage, Toast.LENGTH_SHORT);
			}
			else
				toast = Toast.makeText(NewsAlertEditActivity.this, "此商品不開放新聞推播", Toast.LENGTH_SHORT);
			toast.show();
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View view) {
			// One listener serves both buttons and tells them apart by view id.
			if (deleteButton.getId() == view.getId())
				confirmDeleteAll();
			else if (newButton.getId() == view.getId())
				openSearch();
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}

		private void confirmDeleteAll() {
			// With nothing listed, no confirmation dialog appears.
			if (symbols.size() == 0)
				return;

			WarnDialog dialog = new WarnDialog(NewsAlertEditActivity.this, new WarnDialog.WarnDialogListener() {
				@Override
				public void onConfirm() {
					// Clears the shared list in place, so the fragment sees the change on refresh.
					symbols.clear();
					symbolFragment.refresh();
				}

				@Override
				public void onCancel() {
					// DoNothing
				}
			});
			dialog.setContent("是否刪除全部商品的新聞訂閱？");
			dialog.setConfirmText("全刪");
			dialog.setCancelText("取消");
			dialog.setHeadingText("注意");
			dialog.show();
		}

		private void openSearch() {
			optionsMenu.findItem(R.id.menu_Search).expandActionView();
		}
	};

	 /**
	  * Created in initViews; the session comes from registerCallback in bindListeners, and both
	  * users of it skip their work while it is null.
	  */
	 private CloudSyncManager newsSettingManager;
	 private CloudSyncManager.SyncRequestListener newsSettingSession;

	private Runnable pollRunnable = new Runnable() {
		// Retry interval in milliseconds while waiting for the options menu.
		int delayMillis = 5;

		@Override
		public void run() {
			if (null != optionsMenu) {
				// Drops pending reposts so only one file request is sent.
				handler.removeCallbacks(this);
				if (null != newsSettingSession) {
					// Controls stay hidden until syncCallback.onResult shows them again.
					newButton.setVisibility(View.INVISIBLE);
					deleteButton.setVisibility(View.INVISIBLE);
					loadingLayout.setVisibility(View.VISIBLE);
					optionsMenu.findItem(R.id.menu_Search).setVisible(false);
					// The result comes back in syncCallback.onResult. The buttons and
					// search stay hidden until then.
					newsSettingSession.onFileRequest("news.data", "UserSetting");
				}
			}
			else
				// Wait for onCreateOptionsMenu().
				handler.postDelayed(this, delayMillis);
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.mbkapp_layout_activity_push_news_edit;
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		totalText = (TextView) findViewById(R.id.textView_Total);
		deleteButton = (Button) findViewById(R.id.button_Delete);
		newButton = (Button) findViewById(R.id.button_New);
		setTitleText(getString(R.string.mbkapp_string_activity_news_alert_edit));
		loadingLayout = (RelativeLayout) findViewById(R.id.relativeLayout_Loading);
		// The search view is created here; onPrepareOptionsMenu later sets it as the search item's
		// action view.
		searchView = new NewsAlertEditSearchView(this);
		symbolFragment = new SymbolDragSortFragment();
		
		AppSettings settings = AppSettings.getInstance2(this);
		// Must exist before bindListeners registers syncCallback on it.
		newsSettingManager = new CloudSyncManager(this, settings);
	}
	
	@Override
	protected void setupContent(FragmentManager fragmentManager) {
		attachView(searchView);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Puts the drag-sort fragment into the frame, tagged with its toString value.
		transaction.replace(R.id.frameLayout, symbolFragment, symbolFragment.toString());
		transaction.commit();
	}
	
	@Override
	protected void bindListeners() {
		deleteButton.setOnClickListener(clickListener);
		newButton.setOnClickListener(clickListener);
		
		// The returned handler is what onNewIntent passes search intents to.
		searchIntentHandler = searchView.registerSelectListener(null, searchListener);
		symbolListHandler = symbolFragment.getDragCallback();
		newsSettingSession = newsSettingManager.registerCallback(syncCallback);
	}

	@Override
	protected void setupStatusBar(ScreenAdapter screenAdapter) {
		super.setupStatusBar(screenAdapter);
		screenAdapter.adaptView(findViewById(R.id.relativeLayout_Title));
		screenAdapter.adaptTextView((TextView) findViewById(R.id.textView_Title));
		screenAdapter.adaptTextView(totalText);
		screenAdapter.adaptButton(deleteButton);
		screenAdapter.adaptButton(newButton);
	}

	/**
	 * Moves every symbol that is newly selected, compared by symbol id only, to the front of the
	 * browse group. Any earlier entry is removed first, and the last entry is dropped when the
	 * group is full. Example: previous [A,B] and selected [B,C,D] add C and then D, so D ends up
	 * first.
	 */
	public void addToHistory(ArrayList<SymbolObj> previousList, ArrayList<SymbolObj> selectedList) {
		ArrayList<String> previousIds = new ArrayList<String>();
		for (int i = 0; i < previousList.size(); i++)
			previousIds.add(previousList.get(i).getSymbolId());
		try {
			SymbolGroup browseGroup = AppSettings.getInstance2(this).
					getSymbolGroupFile().getBrowseGroup();
			for (SymbolObj symbol : selectedList) if (null != symbol)
				if (true != previousIds.contains(symbol.getSymbolId())) {
					SymbolGroupItem item = new SymbolGroupItem(symbol);
					if (browseGroup.uiIsItemExist(item))
						browseGroup.uiRemoveSymbolGroupItem(item);
					if (browseGroup.uiIsItemFull())
						// 到達上限則移除最後一支
						browseGroup.uiRemoveSymbolGroupItemFromLast();
					browseGroup.uiAddSymbolGroupItemToFront(item);
				}
			AppSettings.getInstance2(this).getSymbolGroupFile().
			saveBrowseGroup(browseGroup);
		} catch (Exception e) {
			DebugLog.error("RDLOG", "[PortfolioEditActivity][addInToHistory]listSymbol = " + e);
		}
	}

	private void dismissProgressDialog() {
		// The null check lets this be called any number of times.
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void saveSymbolsAndExit() {
		// Outside sort mode the screen closes without saving.
		if (false == symbolListHandler.isSortMode()) {
			finish();
			return;
		}
		
		if (false == AppSettings.getInstance2(this).canUploadToCloud())
			finish();
		
		showProgressDialog(getString(R.string.mbkapp_string_dialog_cloud_setting_news_message_Update));
		symbols = symbolListHandler.getSymbolList();
		SymbolGroupRepository symbolGroups = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
		// A true result from saveNewsSymbols also deletes the news file.
		if (true == symbolGroups.saveNewsSymbols(symbols))
			symbolGroups.deleteNewsFile();
		addToHistory(previousSymbols, symbols);
		// The progress dialog stays up; onRequestCode, onSyncError or syncCallback.onError later
		// dismiss it and close the screen.
		notifyNewsSettingsChanged();
	}

	private void notifyNewsSettingsChanged() {
		PushManager.getInstance(this).requestNewsSync(this);
	}

	private void uploadNewsSettings() {
		if (null != newsSettingSession) {
			// Uses the same file name and category that pollRunnable downloads, plus the app name.
			AlertRequest request = new AlertRequest(
					"news.data", "UserSetting"
					, AppSettings.getInstance2(this).getAppName());
			newsSettingSession.onRequest(request);
		}
	}
	private void showProgressDialog(String message) {
		dismissProgressDialog();
		// Any earlier dialog is dismissed first; the final false makes this one non-cancelable.
		progressDialog = ProgressDialog.show(this,
				getString(R.string.mbroker_app_name),
				message,
				false, false);
	}
	
	@Override
	protected boolean handleCustomMessage(Message message) {
		return false;
	}
	
	@Override
	public ArrayList<SymbolObj> getSymbols() {
		// Each time the fragment fetches the list, the total label is refreshed too.
		totalText.setText("" + symbols.size());
		return symbols;
	}

	@Override
	public void onItemDetail(byte serviceId, String symbolId, String symbolName) {
		// empty
	}

	@Override
	public void onRequestCode(int respCode) {
		// 5002 starts the upload; any other code closes the dialog and the screen.
		if (5002 == respCode)
			uploadNewsSettings();
		else {
			dismissProgressDialog();
			DebugLog.debug("RDLog", "收到不應在此收到的類別代碼：" + respCode);
			finish();
		}
	}

	// Overrides

	@Override
	protected void onPostCreate() {
		// empty
	}

	@Override
	public void onSyncError(int errorCode, String title, String message) {
		dismissProgressDialog();
		showMessageDialog(title, message);
		finish();
	}

	@Override
	public boolean canRemove(byte serviceId, String symbolId) {
		// Both fragment queries answer false for every symbol.
		return false;
	}

	@Override
	public boolean isFavorite(byte serviceId, String symbolId) {
		return false;
	}

	@Override
	protected void onAppClosing() {
		// empty
	}
	
	@Override
	public void onItemHandle(String symbolName, byte serviceId, final String symbolId, final int position) {
		if (null != symbolListHandler) {
			WarnDialog dialog = new WarnDialog(NewsAlertEditActivity.this, new WarnDialog.WarnDialogListener() {
				@Override
				public void onConfirm() {
					symbolListHandler.removeItem(position);
				}

				@Override
				public void onCancel() {
					// DoNothing
				}
			});
			dialog.setContent(String.format("是否刪除%s(%s)的新聞訂閱？", symbolName, symbolId));
			dialog.setConfirmText("刪除");
			dialog.setCancelText("取消");
			dialog.setHeadingText("注意");
			dialog.show();
		}
	}
	
	@Override
	public void onSymbolsReady() {
		// empty
	}
	
	@Override
	public boolean isDataReady() {
		return symbolsLoaded;
	}
	
	@Override
	public void onBackPressed() {
		// Back saves through the same path as the home button.
		saveSymbolsAndExit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mbkapp_menu_activity_portfolio_edit, menu);
		// Storing the menu lets pollRunnable continue.
		optionsMenu = menu;
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Refreshes the list before a search intent can add to it.
		symbols = symbolListHandler.getSymbolList();
		if (Intent.ACTION_SEARCH.equals(intent.getAction()))
			searchIntentHandler.onIntent(intent);
	}

	@Override
	@SensorsDataInstrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (android.R.id.home == item.getItemId()) {
			saveSymbolsAndExit();
			result = true;
		}
		else
			result = super.onOptionsItemSelected(item);
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		return result;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs whenever the menu is prepared and binds the search view to the item so the view can
		// collapse it.
		MenuItem searchItem = menu.findItem(R.id.menu_Search);
		searchItem = searchItem.setActionView(searchView);
		searchView.setMenuItem(searchItem);
		return true;
	}
	
	@Override
	public void remove() {
		// Called after the fragment removes an item; re-reads the list and updates the count.
		symbols = symbolListHandler.getSymbolList();
		totalText.setText("" + symbols.size());
	}
	
	// Events Overrided
	
	@Override
	protected void onControllerReset() {
		// Stops a pending poll and dismisses any login sheet.
		handler.removeCallbacks(pollRunnable);
		if (null != loginDialog) {
			loginDialog.dismiss();
			loginDialog = null;
		}
	}

	@Override
	protected void onRefreshRequested() {
		// One login sheet instance is reused; without a login requirement, polling starts only
		// while nothing has loaded.
		if (AppSettings.getInstance2(this).isLoginRequired()) {
			if (null == loginDialog)
				loginDialog = new QuickLoginBottomSheetDialog(this, false, false);
			loginDialog.show(getSupportFragmentManager(), "Dialog");
		}
		else {
			if (!symbolsLoaded)
				handler.post(pollRunnable);
		}
	}
}
