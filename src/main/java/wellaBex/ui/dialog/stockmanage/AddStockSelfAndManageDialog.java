/*
 * Shows a dialog for one stock with a stock-manage page and, in SHOW_ALL_TAB mode, a second page
 * for choosing custom groups, hosted in a ViewPager2 whose height follows the current page.
 * Confirm acts on the selected tab. The manage result is merged into, or replaces an entry of, the
 * local stock manage file and is then uploaded. The group page's GroupState choices are applied to
 * the five custom groups, the stock moves to the front of the browse history, and the portfolio is
 * uploaded. Each upload shows a progress dialog and closes this dialog when it ends or when upload
 * is not enabled; cancel notifies the callback and closes at once.
 */
package wellaBex.ui.dialog.stockmanage;

import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask;
import wellaBex.object.MLink.MLinkCloudUtils;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageFile;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageInventoryData;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import app.mlink.cloud.ApiResponse;
import app.AppSettings;
import app.PortfolioSymbolGroup;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.smartSearch.result.SmartSearchResultListView;
import melreRen.ui.dialog.UnShakableDialogFragment;

import app.tabs.TabPagerAdapter;
import app.tabs.StockDialogListener;
public class AddStockSelfAndManageDialog extends UnShakableDialogFragment implements StockDialogListener {

  public static String SHOW_ALL_TAB_MODE = "SHOW_ALL_TAB";
  public static String SHOW_ONLY_STOCK_MANAGE_MODE = "SHOW_ONLY_STOCK_MANAGE";
  /**
   * Passed as inventoryIndex when a new inventory entry is being added. Any other value is the
   * position of an existing entry to edit, which changes both the confirm label and the save path.
   */
  public static int NO_INVENTORY_INDEX = -1;

  private SymbolGroupItem symbolItem;
  private RelativeLayout confirmLayout;
  private RelativeLayout cancelLayout;
  private TextView confirmTextView;
  private TextView cancelTextView;
  private View bottomView;
  private TextView stockTitleView;

  private TabLayout tabLayout;
  private ViewPager2 viewPager;
  private TabPagerAdapter pagerAdapter;
  /**
   * Pages in tab order: the manage fragment at position 0, and the group fragment at position 1
   * only in SHOW_ALL_TAB mode.
   */
  private List<Fragment> fragments = new ArrayList<>();
  private AddDialogStockFragment stockFragment;
  private AddDialogStockManageFragment manageFragment;
  private DialogCallback listener;
  private ProgressDialog progressDialog = null;

  /**
   * Only the second constructor replaces this default, with its selectedTabIndex.
   */
  private int initialTab = SmartSearchResultListView.secondaryMode;
  private AddStockManageData stockManageData;
  private String showMode = SHOW_ALL_TAB_MODE;
  private int inventoryIndex = NO_INVENTORY_INDEX;

  public AddStockSelfAndManageDialog(
    String showMode,
    int inventoryIndex,
    AddStockManageData stockManageData,
    byte marketID,
    String stockNumber,
    String stockName,
    DialogCallback callback
  ) {
    // Non-cancelable, so back or an outside touch does not close the dialog; only the buttons and
    // the upload paths call dismiss.
    setCancelable(false);
    this.showMode = showMode;
    this.inventoryIndex = inventoryIndex;
    this.stockManageData = stockManageData;
    this.symbolItem = new SymbolGroupItem(marketID, stockNumber, stockName);
    this.listener = callback;
  }

  public AddStockSelfAndManageDialog(
    byte marketID,
    String stockNumber,
    String stockName,
    int selectedTabIndex,
    DialogCallback callback
  ) {
    setCancelable(false);
    this.initialTab = selectedTabIndex;
    this.symbolItem = new SymbolGroupItem(marketID, stockNumber, stockName);
    // Starts with an empty inventory list. showMode stays SHOW_ALL_TAB and inventoryIndex stays
    // NO_INVENTORY_INDEX, so this constructor always adds rather than edits.
    this.stockManageData = new AddStockManageData(
      symbolItem.uiGetSymbolName(),
      symbolItem.uiGetSymbolID(),
      symbolItem.uiGetServiceID(),
      new ArrayList<>()
    );
    this.listener = callback;
  }

  @Override
  protected void onDialogReady() {}

  @Override
  protected void onRefreshRequested() {}

  @Override
  protected void onControllerReset() {}

  /**
   * Returns false only for null data, and then the click handler skips both upload and onConfirm.
   * Otherwise it merges the result into the file, writes the file and then calls
   * removeSavedInventory.
   */
  private boolean saveResultToServer(AddStockManageData data) {
    if (data == null) return false;
    // only saved to local storage
    AppSettings appSettings = AppSettings.getInstance2(getContext());
    AddStockManageFile addStockManageFile = appSettings.getStockManageFile();

    addStockManageFile.mergeInventory(data);
    addStockManageFile.writeStockFile();
    addStockManageFile.removeSavedInventory();
    return true;
  }

  private boolean saveResultToServer(int index, AddStockManageData data) {
    if (data == null) return false;
    // only saved to local storage
    AppSettings appSettings = AppSettings.getInstance2(getContext());
    AddStockManageFile addStockManageFile = appSettings.getStockManageFile();

    // The entry comes from the dialog's own stockManageData, not from data, so index must be a
    // valid position in that list. The first inventory of data is copied into that entry, and
    // updateInventory then writes back the whole dialog data.
    AddStockManageInventoryData targetData =
      (AddStockManageInventoryData) this.stockManageData.getInventoryDataArrayList().get(index);
    addStockManageFile.copyFirstInventory(targetData, data);
    addStockManageFile.updateInventory(this.stockManageData);

    addStockManageFile.writeStockFile();
    addStockManageFile.removeSavedInventory();
    return true;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.mbkapp_layout_dialog_add_stock_self_and_manage;
  }

  @Override
  protected void initViews(LayoutInflater inflater, View view) {
    // 查找控件
    confirmLayout = view.findViewById(R.id.relativeLayout_Confirm);
    cancelLayout = view.findViewById(R.id.relativeLayout_Cancel);
    confirmTextView = view.findViewById(R.id.textView_Confirm);
    cancelTextView = view.findViewById(R.id.textView_Cancel);
    bottomView = view.findViewById(R.id.linearLayout_Bottom);
    stockTitleView = view.findViewById(R.id.tv_StockTitle);

    confirmLayout.setOnClickListener(clickListener);
    cancelLayout.setOnClickListener(clickListener);
    tabLayout = view.findViewById(R.id.tabLayout);
    viewPager = view.findViewById(R.id.viewPager);
    // Swiping is disabled, so pages change only through tab selection.
    viewPager.setUserInputEnabled(false);

    if (inventoryIndex == NO_INVENTORY_INDEX) confirmTextView.setText(
      getString(R.string.mbkui_string_comfirm)
    );
    else confirmTextView.setText(getString(R.string.mbkui_string_edit_check));

    createFragments();
    pagerAdapter = new TabPagerAdapter(this, this.fragments);
    viewPager.setAdapter(pagerAdapter);

    // Must follow setAdapter, because the listener reads the fragment at the pager's current item
    // on every layout pass.
    syncViewPagerHeightByFirstFragment();

    tabLayout.addOnTabSelectedListener(
      new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {}

        @Override
        @SensorsDataInstrumented
        public void onTabSelected(TabLayout.Tab tab) {
          viewPager.setCurrentItem(tab.getPosition());
          View view = fragments.get(tab.getPosition()).getView();
          // The newly shown page may not have a view yet; in that case its height is synced later
          // by the global layout listener or by onViewAction.
          if (view != null) postHeightSync(view, viewPager);
          SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}
      }
    );

    stockTitleView.setText(
      String.format(
        getString(R.string.mbkapp_string_stock_manage_dialog_title_format),
        symbolItem.uiGetSymbolName(),
        symbolItem.uiGetSymbolID()
      )
    );

    // attach creates one tab per page, so enhanceTabs has to run after it or it would find no tabs
    // to decorate.
    new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> bindTabTitle(tab, position)).attach();
    enhanceTabs();

    // select the initial tab
    selectTab(initialTab);

    // 設置螢幕適配器
    applyScreenAdapter(view);
  }

  @Override
  protected void initChildFragments(FragmentManager childFragmentManager, View view) {}

  @Override
  protected void setupListeners(View view) {}

  @Override
  protected void applyTheme(View view, ScreenAdapter screenAdapter) {}

  @Override
  public void onTitleChanged(String newSymbolName) {
    // An empty name leaves the current title unchanged.
    if (newSymbolName.length() > 0) {
      stockTitleView.setText(
        String.format(
          getString(R.string.mbkapp_string_stock_manage_dialog_title_format),
          newSymbolName,
          symbolItem.uiGetSymbolID()
        )
      );
    }
  }

  @Override
  public void onViewAction(View fragmentView) {
    // Resizes the pager to the given page view's content height, deferred to that view's message
    // queue.
    postHeightSync(fragmentView, viewPager);
  }

  public interface DialogCallback {
    void onCancel();
    void onConfirm();
  }

  private static void syncPagerHeight(View fragmentView, ViewPager2 viewPager) {
    // Fixes the width at the view's current width and leaves the height unbounded, so the result
    // is the full content height. Example: a 1080-wide page whose rows need 640 pixels measures
    // 640 even when the pager is currently shorter.
    fragmentView.measure(
      View.MeasureSpec.makeMeasureSpec(fragmentView.getWidth(), View.MeasureSpec.EXACTLY),
      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    );
    int fragmentHeight = fragmentView.getMeasuredHeight();

    // Layout params are reset only when the height changes. Setting them requests a new layout,
    // which fires the global layout listener again and would otherwise loop.
    if (viewPager.getLayoutParams().height != fragmentHeight) {
      ViewGroup.LayoutParams params = viewPager.getLayoutParams();
      params.height = fragmentHeight;
      viewPager.setLayoutParams(params);
    }
  }

  private void syncViewPagerHeightByFirstFragment() {
    viewPager
      .getViewTreeObserver()
      .addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            View view = fragments.get(viewPager.getCurrentItem()).getView();
            // the page's view may not be created yet
            if (view != null) postHeightSync(view, viewPager);
          }
        }
      );
  }

  private void createFragments() {
    manageFragment = AddDialogStockManageFragment.newInstance(
      this.stockManageData,
      this.inventoryIndex
    );
    fragments.add(manageFragment);
    // Only SHOW_ALL_TAB adds the second page and shows the tab strip; any other mode leaves a
    // single manage page.
    if (showMode.equals(SHOW_ALL_TAB_MODE)) {
      stockFragment = AddDialogStockFragment.newInstance(this.symbolItem);
      fragments.add(stockFragment);
      tabLayout.setVisibility(View.VISIBLE);
    }
  }

  private void enhanceTabs() {
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      TextView tabTextView = (TextView) LayoutInflater.from(getContext())
        .inflate(R.layout.mbkapp_tab_custom_layout, null);
      ScaledScreenAdapter.getScaledInstance(getContext()).adaptTextView(tabTextView);

      TabLayout.Tab currentTab = tabLayout.getTabAt(i);
      Objects.requireNonNull(currentTab).setCustomView(tabTextView);
      // The custom view replaces the default tab text, so the labels are set again here on the
      // scaled TextView.
      if (i == 0) tabTextView.setText(getString(R.string.mbkapp_string_add_stock_manage)); else if (
        i == 1
      ) tabTextView.setText(getString(R.string.mbkapp_string_add_self_choose));
    }
  }

  private void bindTabTitle(TabLayout.Tab tab, int position) {
    if (position == 0) tab.setText(getString(R.string.mbkapp_string_add_stock_manage)); else if (
      position == 1
    ) tab.setText(getString(R.string.mbkapp_string_add_self_choose));
  }

  private void selectTab(int tabIndex) {
    // Moves the indicator and the page together; after that the mediator keeps them in step.
    tabLayout.setScrollPosition(tabIndex, 0f, true);
    viewPager.setCurrentItem(tabIndex);
  }

  private void applyScreenAdapter(View view) {
    ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
    screenAdapter.adaptView(view.findViewById(R.id.ll_dialog));
    screenAdapter.adaptView(cancelLayout);
    screenAdapter.adaptView(confirmLayout);
    screenAdapter.adaptTextView(confirmTextView);
    screenAdapter.adaptTextView(cancelTextView);
    screenAdapter.adaptView(bottomView);
    screenAdapter.adaptTextView(stockTitleView);
    screenAdapter.adaptView(tabLayout);
  }

  private void postHeightSync(View view, ViewPager2 viewPager) {
    // Posting runs the measurement after the current layout work instead of inside it.
    view.post(() -> syncPagerHeight(view, viewPager));
  }

  /**
   * Created on the first upload and reused by both upload methods.
   */
  private MLinkCloudUtils cloudUtils = null;

  private void uploadPortfolio() {
    // When cloud upload is not enabled, the dialog closes at once without showing progress.
    if (
      !AppSettings.getInstance2(getContext()).isCanUploadToMoneyLink()
    ) { //不具備上傳雲端功能(未開通)
      dismiss();
      return;
    }

    if (cloudUtils == null) cloudUtils = new MLinkCloudUtils(getContext());
    showProgress(
      getContext()
        .getString(R.string.mbkapp_string_dialog_cloud_setting_portfolio_message_upload)
    );

    // Both callbacks end in finishUpload, so the progress dialog and this dialog close whether the
    // upload succeeds or fails.
    cloudUtils.uploadPortfolioContent(
      new CloudUploadTask.UploadCallback() {
        @Override
        public void onSuccess(ApiResponse response) {
          DebugLog.info("RD", "上傳成功");
          finishUpload();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
          DebugLog.info("RD", "上傳失敗: " + errorMsg);
          // Error code -6 is not reported to the user. As for the stock manage upload, the toast
          // is skipped when the dialog has no context.
          if (
            errorCode != -6 &&
            AddStockSelfAndManageDialog.this.getContext() != null
          ) Toast.makeText(
            AddStockSelfAndManageDialog.this.getContext(),
            AddStockSelfAndManageDialog.this.getContext()
              .getString(
                R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail,
                AddStockSelfAndManageDialog.this.getContext()
                  .getString(R.string.mbkapp_string_cloud_Portfolio),
                Integer.toString(errorCode)
              ),
            Toast.LENGTH_LONG
          ).show();

          finishUpload();
        }

        private void finishUpload() {
          dismissProgress();
          dismiss();
        }
      },
      false
    );
  }

  private void uploadStockManage() {
    if (
      !AppSettings.getInstance2(getContext()).isCanUploadToMoneyLink()
    ) { //不具備上傳雲端功能(未開通)
      dismiss();
      return;
    }

    if (cloudUtils == null) cloudUtils = new MLinkCloudUtils(getContext());
    showProgress(
      getContext()
        .getString(R.string.mbkapp_string_dialog_cloud_setting_stock_manage_message_upload)
    );

    cloudUtils.uploadStockManageContent(
      new CloudUploadTask.UploadCallback() {
        @Override
        public void onSuccess(ApiResponse response) {
          DebugLog.info("RD", "上傳成功");
          finishUpload();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
          DebugLog.info("RD", "上傳失敗: " + errorMsg);
          // Same toast rule as the portfolio upload, but the message names the stock manage
          // content.
          if (
            errorCode != -6 &&
            AddStockSelfAndManageDialog.this.getContext() != null
          ) Toast.makeText(
            AddStockSelfAndManageDialog.this.getContext(),
            AddStockSelfAndManageDialog.this.getContext()
              .getString(
                R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail,
                AddStockSelfAndManageDialog.this.getContext()
                  .getString(R.string.mbkapp_string_cloud_StockManage),
                Integer.toString(errorCode)
              ),
            Toast.LENGTH_LONG
          ).show();

          finishUpload();
        }

        private void finishUpload() {
          dismissProgress();
          dismiss();
        }
      },
      false
    );
  }

  private View.OnClickListener clickListener =
    new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View view) {
        // Without a callback, a click does nothing apart from tracking, so neither button acts.
        if (listener != null) {
          if (confirmLayout.getId() == view.getId()) {
            int currentTab = tabLayout.getSelectedTabPosition();
            // The selected tab position is compared against SmartSearchResultListView mode values.
            // The two checks are independent, so a position that matches neither saves nothing.
            if (currentTab == SmartSearchResultListView.secondaryMode) {
              if ((inventoryIndex == NO_INVENTORY_INDEX)) {
                // A new entry is merged into the file. A false return from a null result skips
                // both the upload and onConfirm.
                if (saveResultToServer(manageFragment.buildResultData())) {
                  // 實體庫存存檔管理雲端上傳
                  uploadStockManage();
                  // The upload closes the dialog: at once when it is disabled, else when it
                  // reports back.
                  listener.onConfirm();
                }
              } else {
                // Editing replaces the entry at inventoryIndex instead of merging a new one.
                if (
                  saveResultToServer(inventoryIndex, manageFragment.buildResultData())
                ) {
                  // 實體庫存更改管理雲端上傳
                  uploadStockManage();
                  listener.onConfirm();
                }
              }
            }
            if (currentTab == SmartSearchResultListView.primaryMode) {
              PortfolioSymbolGroup portfolioSymbolGroup = (
                (PortfolioSymbolGroup) AppSettings
                  .getInstance2(AddStockSelfAndManageDialog.this.getContext())
                  .getSymbolGroupManager()
              );

              // Walks the five custom groups by index, matching the adapter's five entries; a null
              // state skips that group.
              for (int i = 0; i < 5; i++) {
                AddStockAdapter.GroupState groupState =
                  (AddStockAdapter.GroupState) stockFragment.getItemAt(i);
                if (groupState != null) {
                  SymbolGroup symbolGroup = portfolioSymbolGroup.getCustomGroup(i);

                  // Reconciles each group with its tick. Present but unticked is removed, absent
                  // but ticked is appended at the end, and a group already in the wanted state is
                  // left as it is but is still saved.
                  if (
                    true == symbolGroup.uiIsItemExist(symbolItem) && !groupState.selected
                  ) {
                    symbolGroup.uiRemoveSymbolGroupItem(symbolItem);
                  } else if (
                    !symbolGroup.uiIsItemExist(symbolItem) && true == groupState.selected
                  ) {
                    symbolGroup.uiAddSymbolGroupItemToLast(symbolItem);
                  }

                  // A failed save leaves the cached portfolio data in place.
                  if (true == portfolioSymbolGroup.saveCustomGroup(i, symbolGroup)) {
                    portfolioSymbolGroup.clearPortfolioData();
                  }
                }
              }

              // This branch does not call onConfirm; uploadPortfolio closes the dialog.
              addToHistory(symbolItem);

              // 自選股雲端上傳
              uploadPortfolio();
            }
          } else if (cancelLayout.getId() == view.getId()) {
            // Cancel notifies first and then closes, and nothing is saved.
            listener.onCancel();
            dismiss();
          }
        } else {
          SensorsDataAutoTrackHelper.trackViewOnClick(view);
          return;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    };

  public void addToHistory(SymbolGroupItem item) {
    if (item == null) DebugLog.error(
      "RDLOG",
      "[StockOverViewActivity][addInToHistory]GroupItem = null"
    );

    SymbolGroup history = AppSettings.getInstance2(getContext()).getSymbolGroupManager().getBrowseGroup();
    // Updates the browse history by moving the stock to the front. An existing copy is removed
    // first so the stock is not listed twice, and a full history drops its last entry before the
    // insert. Example: [A, B, C] with B added becomes [B, A, C].
    if (true == history.uiIsItemExist(item)) history.uiRemoveSymbolGroupItem(item);
    if (true == history.uiIsItemFull()) history.uiRemoveSymbolGroupItemFromLast();
    history.uiAddSymbolGroupItemToFront(item);
    AppSettings.getInstance2(getContext()).getSymbolGroupManager().saveBrowseGroup(history);
  }

  private void showProgress(String message) {
    // Any earlier progress dialog is closed first so that at most one is shown.
    dismissProgress();

    try {
      if (progressDialog == null) {
        // Neither indeterminate nor cancelable, so it stays until dismissProgress closes it. A
        // failure to show, such as with no context, is logged rather than thrown.
        progressDialog =
          ProgressDialog.show(
            getContext(),
            getContext().getString(R.string.mbroker_app_name),
            message,
            false,
            false
          );
      }
    } catch (Exception e) {
      DebugLog.logException("RDLog", e);
    }
  }

  private void dismissProgress() {
    try {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
        // Cleared only after a dismiss, which lets the next showProgress create a new dialog.
        progressDialog = null;
      }
    } catch (Exception e) {
      DebugLog.logException("RDLog", e);
    }
  }
}
