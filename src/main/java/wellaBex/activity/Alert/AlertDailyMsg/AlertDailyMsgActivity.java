/*
 * Hosts the alert message list. It installs an AlertDailyMsgFragment and serves it both as page
 * source and as callback receiver. Message pages arrive through onNotification and are merged into
 * notifyGroup. getMessageData hands that group to the fragment and runs the login check while
 * nothing is held. Taps lead to the stock overview, the news story, the bulletin story or
 * MainActivity. A quick-login bottom sheet opens when the user is logged in and the current page
 * type is not 0. initViews must run before setupContent and bindListeners, since both use the
 * fragment it creates.
 */
package wellaBex.activity.Alert.AlertDailyMsg;

import wellaBex.activity.Alert.AlertNews.NewAlertNewsStoryActivity;
import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.Main.MainActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.LinkedHashMap;

import app.AnalyticsTracker;
import app.AppSettings;
import app.constants.ImUtils;
import app.push.AlertMessageData;
import app.push.PushMessage;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;
import melreRen.fragment.Alert.AlertDaily.AlertDailyMsgFragment;
import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;
import melreRen.ui.component.NotifyItem;
import melreRen.ui.component.NotifyItemAlert;
import message.MessageData;
import message.MessageItem;
import users.UsersResponse;

public class AlertDailyMsgActivity extends BaseActivity implements AlertDailyMsgFragment.PageSource, AlertDailyMsgFragment.AlertCallbacks {
	/**
	 * Message group built up page by page. Null means nothing is loaded, and getMessageData then
	 * runs checkLogin.
	 */
	private MessageData notifyGroup = null;
	/**
	 * Taken from the fragment in bindListeners. Every use is null-checked, so calls made before
	 * binding do nothing.
	 */
	private AlertDailyMsgFragment.AlertActionListener pageActions = null;
	private AlertDailyMsgFragment fragment = null;
	/**
	 * Created once by showQuickLogin and reused. onControllerReset dismisses and clears it.
	 */
	private QuickLoginBottomSheetDialog loginDialog = null;


	@Override
	protected int getLayoutId() {
		return R.layout.mbkapp_layout_activity_alert_daily_msg;
	}


	@Override
	public void onMessage(UsersResponse data) {
		if (pageActions != null) {
			pageActions.refreshBulletins();
		}
	}

	@Override
	public void onDataUpdate(String resultCode, String message, String szNotifyGroupID) {
		// A group is created only when none is held, and only then is the notify group id used.
		// Otherwise the held group is reset in place and keeps its identity.
		if (this.notifyGroup == null) {
			this.notifyGroup = new MessageData(szNotifyGroupID);
		} else {
			this.notifyGroup.reset();
		}
		// The result code and message go through the base error handling before the fragment
		// redraws.
		handleErrorMessage(resultCode, message);
		fragment.refresh();
	}

	@Override
	public void onWarning(String resultCode, String message) {
		if (pageActions != null) {
			pageActions.refreshBulletins();
		}
	}

	@Override
	public void onSymbolsReady() {
	}

	@Override
	protected void onAppClosing() {
	}

	@Override
	protected void onRefreshRequested() {
		// A refresh request shows the quick login only when the user is logged in and the current
		// page type is not 0. Otherwise nothing happens.
		if (pageActions != null && pageActions.getCurrentPageType() != 0) {
			if (true == AppSettings.getInstance2(this).isLoggedIn()) {
				showQuickLogin();
			}
		}
	}

	@Override
	protected void onControllerReset() {
		// The group is dropped only while the activity is not finishing. Any open login dialog is
		// dismissed and released, so the next showQuickLogin builds a new one.
		if (false == isFinishing()) {
			notifyGroup = null;
		}
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
	}

	@Override
	protected boolean handleCustomMessage(Message msg) {
		return false;
	}

	protected void onResumeHook() {
	}

	@Override
	protected void onPostCreate() {
	}

	@Override
	protected void setupStatusBar(ScreenAdapter screenAdapter) {
		super.setupStatusBar(screenAdapter);
	}


	@Override
	public void onClearRequested() {
		Intent intent = new Intent(this, IWowCenterActivity.class);
		startActivity(intent);
	}

	@Override
	public void onKeywordChanged(String keyword) {
		// Uses the same keyword table as the story screen: the first nine keywords set
		// BUNDLE_Direct, and F1001 to F1003 also store index 0, 1 or 2 and return early. Unlike
		// the story screen, an unknown keyword still opens MainActivity, with no BUNDLE_Direct
		// extra, and closes this screen.
		Intent intent = new Intent(AlertDailyMsgActivity.this, MainActivity.class);
		if (keyword.equals(ImUtils.FUNC_F000)) {
			intent.putExtra("BUNDLE_Direct", 1030);
		} else if (keyword.equals(ImUtils.FUNC_F100)) {
			intent.putExtra("BUNDLE_Direct", 1025);
		} else if (keyword.equals(ImUtils.FUNC_F200)) {
			intent.putExtra("BUNDLE_Direct", 5892);
		} else if (keyword.equals(ImUtils.FUNC_F201)) {
			intent.putExtra("BUNDLE_Direct", 5890);
		} else if (keyword.equals(ImUtils.FUNC_F202)) {
			intent.putExtra("BUNDLE_Direct", 5891);
		} else if (keyword.equals(ImUtils.FUNC_F300)) {
			intent.putExtra("BUNDLE_Direct", 5123);
		} else if (keyword.equals(ImUtils.FUNC_F700)) {
			intent.putExtra("BUNDLE_Direct", 773);
		} else if (keyword.equals(ImUtils.FUNC_F800)) {
			intent.putExtra("BUNDLE_Direct", 768);
		} else if (keyword.equals(ImUtils.FUNC_F900)) {
			intent.putExtra("BUNDLE_Direct", 8193);
		} else if (keyword.equals(ImUtils.FUNC_F1001)) {
			intent.putExtra("BUNDLE_Direct", 1793);
			AppSettings.getInstance2(this).setSelectedIndex(0);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		} else if (keyword.equals(ImUtils.FUNC_F1002)) {
			intent.putExtra("BUNDLE_Direct", 1793);
			AppSettings.getInstance2(this).setSelectedIndex(1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		} else if (keyword.equals(ImUtils.FUNC_F1003)) {
			intent.putExtra("BUNDLE_Direct", 1793);
			AppSettings.getInstance2(this).setSelectedIndex(2);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public LinkedHashMap<String, SingleUsersInfo> getUsersInfo() {
		return AppSettings.getInstance2(this).getUsersInfo();
	}

	@Override
	public int getSelectedPage() {
		return 0;
	}

	@Override
	public int indexOfPage(String pageCode) {
		// Returns a drawable resource id, not a position: one for each of the five known codes and
		// -1 for empty or unknown codes. Example: IWOW_EC001 gives the lectures icon.
		if (true == TextUtils.isEmpty(pageCode)) {
			return -1;
		} else if (true == pageCode.equals("IWOW_EC001")) {
			return R.drawable.mbkui_icon_alert_bulletin_lectures_us_version;
		} else if (true == pageCode.equals("IWOW_EC002")) {
			return R.drawable.mbkui_icon_alert_bulletin_default_us_version;
		} else if (true == pageCode.equals("IWOW_EC003")) {
			return R.drawable.mbkui_icon_alert_bulletin_action_us_version;
		}else if (true == pageCode.equals("IWOW_EC004")) {
			return R.drawable.mbkui_icon_alert_bulletin_news_us_version;
		}else if (true == pageCode.equals("IWOW_EC005")) {
			return R.drawable.mbkui_icon_alert_bulletin_forsell_us_version;
		}

		return -1;
	}

	@Override
	public boolean hasPage(int index) {
		// Reports every index as present, whatever its value.
		return true;
	}

	@Override
	protected void initViews() {
		super.initViews();
		fragment = new AlertDailyMsgFragment();
		setTitleText(getString(R.string.mbkapp_string_view_main_menu_AlertMsg));
	}

	@Override
	protected void setupContent(FragmentManager fragmentManager) {
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.frameLayout, fragment, fragment.toString());
		t.commit();
	}

	@Override
	protected void bindListeners() {
		pageActions = fragment.getPageActions();
	}

	@Override
	public void onRequestCode(int action) {
		if (pageActions != null) {
			String currentTab = pageActions.getCurrentCmdType();
			// Action 8 on the CODE_2000 tab, or action 7 on the CODE_1000 tab, drops the held
			// group, reloads all pages and rechecks login. Action 9 only reloads. Any other
			// combination, such as action 7 on CODE_2000, does nothing.
			if ((8 == action && currentTab.equals(ImUtils.CODE_2000)) || (7 == action && currentTab.equals(ImUtils.CODE_1000))) {
				this.notifyGroup = null;
			    pageActions.refreshAll();
				checkLogin();
			} else if (9 == action) {
				pageActions.refreshAll();
			}
		}
	}


	@Override
	public void onNotification(MessageData notifyGroup) {
		if (notifyGroup == null) {
			return;
		}

		// "0" starts a new group; any other key appends to the group already held
		String notifyGroupID = notifyGroup.getPageKey();
		// A page whose key is not the next token of the group held is ignored, though the view is
		// still refreshed.
		if (notifyGroupID.equals("0")) {
			this.notifyGroup = notifyGroup;
		} else if (this.notifyGroup != null && notifyGroupID.equals(this.notifyGroup.getNextToken())) {
			// Items from the new page are appended in order and the held next token moves forward.
			// The following page must therefore carry this new token as its key.
			for (MessageItem item2 : notifyGroup.getItems()) {
				this.notifyGroup.addItem(item2);
			}
			this.notifyGroup.nextToken = notifyGroup.getNextToken();
		}
		fragment.refresh();
	}

	@Override
	public void onItemSelected(MessageItem item) {
		if (item == null) {
			return;
		}
		Intent intent = null;

		NotifyItem notifyItem = item.getNotifyItem();

		// Type 7 opens the stock overview only when NotifyItemAlert finds a valid symbol, and type
		// 8 passes the whole item to the news story. Any other type opens nothing.
		if (7 == notifyItem.m_nNotifyType) {
			NotifyItemAlert notifyItemAlert = new NotifyItemAlert(notifyItem);
			if (notifyItemAlert.bIsSymbolObjVaild() == false) {
				return;
			} else {
				intent = new Intent(this, StockOverviewActivity.class);
				intent.putExtra("啟始進入點", 7);
				intent.putExtra("當前商品ServiceID", notifyItemAlert.m_SymbolObj.getServiceId());
				intent.putExtra("當前商品SymbolID", notifyItemAlert.m_SymbolObj.getSymbolId());
			}
		}
		else if (8 == notifyItem.m_nNotifyType) {
			intent = new Intent(this, NewAlertNewsStoryActivity.class);
			intent.putExtra("NotifyItem", notifyItem);
		}
		if (null != intent) {
			startActivity(intent);
		}
	}


	@Override
	public void onGroupResult(PushMessage pushMessage) {
		if (this.pageActions != null) {
			this.pageActions.notifyBulletin(pushMessage);
		}
	}

	@Override
	public void onGroupInfoResult(PushMessage pushMessage) {
		if (this.pageActions != null) {
			this.pageActions.notifyPersonal(pushMessage);
		}
	}

	private void checkLogin() {
		// When logged in, the quick login appears only on a page type other than 0. When logged
		// out, the push manager's push state is reset instead.
		if (true == AppSettings.getInstance2(this).isLoggedIn()) {
			if (pageActions != null && pageActions.getCurrentPageType() != 0) {
				showQuickLogin();
			}
		} else {
			com.midero.wellaBex.PushManager.getInstance(this);
			com.midero.wellaBex.PushManager.resetPush(this);
		}
	}

	private void showQuickLogin() {
		if (loginDialog == null) {
			// Built once with fixed flags and kept in loginDialog. Later calls reuse it and only
			// call show again.
			loginDialog = new QuickLoginBottomSheetDialog(AlertDailyMsgActivity.this, true, false);
		}
		loginDialog.show(getSupportFragmentManager(), "Dialog");
	}

	@Override
	public MessageData getMessageData() {
		// Each call made with no group loaded repeats the login check and returns null.
		if (this.notifyGroup == null) {
			checkLogin();
		}
		return this.notifyGroup;
	}

	@Override
	public void onUnreadChanged(String items, int unreadCount) {
		// Passes the unread item list and count straight to the push manager.
		com.midero.wellaBex.PushManager.getInstance(this).checkMessage(this, items, unreadCount);
	}

	@Override
	public void onPageChanged(int id) {
		// Each page change asks the push manager to subscribe using that page id.
		com.midero.wellaBex.PushManager.getInstance(this).requestSubscribe(this, id);
	}


	@Override
	public void onPersonalSelected(AlertMessageData messageData) {
		// The tap is tracked with the message's analytics fields before the story screen opens.
		AnalyticsTracker.trackPushContentClick(messageData.trackingCategory, messageData.messageId, messageData.trackingLabel, messageData.trackingSource);
		Intent intent = new Intent(AlertDailyMsgActivity.this, AlertBulletStoryActivity.class);
		intent.putExtra("KEY_MessageID", messageData.messageId);
		intent.putExtra("KEY_FunctionNo", messageData.functionNo);
		// A non-empty chat id marks the story as a personal message. AlertBulletStoryActivity then
		// uses the personal title and fetches by chat id; otherwise it fetches by message id.
		if (!TextUtils.isEmpty(messageData.chatId)) {
			intent.putExtra("KEY_ContentType", "KEY_PersonalMessage");
			intent.putExtra("KEY_ChatID", messageData.chatId);
		}
		startActivity(intent);
	}
}
