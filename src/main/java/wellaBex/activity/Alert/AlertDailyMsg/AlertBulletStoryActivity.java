/*
 * Shows one bulletin or personal-message story. It picks its title from the intent's content type,
 * installs an AlertBulletinStoryFragment and answers that fragment through the StoryHost
 * callbacks. While no reply is held, getData asks the push manager for the message. The reply
 * comes back through onAlert or onNewsAlert, which store it, parse any symbols into notifyItem and
 * refresh the fragment. share turns a function keyword into a MainActivity jump, or into a stock
 * overview for the first parsed symbol. setupContent and bindListeners both use the fragment made
 * in initViews, so they depend on initViews running first.
 */
package wellaBex.activity.Alert.AlertDailyMsg;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.Main.MainActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.PortfolioSymbolGroup;
import app.AppSettings;
import app.constants.ImUtils;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;
import app.log.DebugLog;
import melreRen.fragment.Alert.AlertBulletin.AlertBulletinStoryFragment;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;
import melreRen.ui.component.NotifyItem;
import app.accountinfo.AccountInfoResult;
import users.UsersResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertBulletStoryActivity extends BaseActivity implements AlertBulletinStoryFragment.StoryHost {
	/**
	 * Built only from the Symbols value of a reply. While it is null, share does nothing for
	 * keywords outside the table and getShareText falls back to the intent.
	 */
	private NotifyItem notifyItem = null;
	/**
	 * Last reply from onAlert or onNewsAlert. A null here makes every getData call send another
	 * fetch.
	 */
	private AccountInfoResult data = null;
	private AlertBulletinStoryFragment storyFragment = null;
	private ArrayList<SingleUsersInfo> usersInfo;
	private String messageId = null;
	private String chatId = null;
	private String contentType = null;
	/**
	 * Taken from the fragment in bindListeners. Until it is set, onMessage and onWarning do
	 * nothing because of their null checks.
	 */
	private AlertBulletinStoryFragment.StoryRefreshListener storyPresenter = null;

	@Override
	protected int getLayoutId() {
		return R.layout.mbkapp_layout_activity_alert_bulletin_story;
	}

	@Override
	protected void initViews() {
		super.initViews();
		contentType = getIntent().getStringExtra("KEY_ContentType");
		// Only the exact extra value KEY_PersonalMessage selects the personal-message title. A
		// missing or different value gives the bulletin title.
		setTitleText(getString(contentType != null && contentType.equals("KEY_PersonalMessage") ? R.string.mbkapp_string_view_main_menu_Alert_Personal_Message : R.string.mbkapp_string_view_main_menu_Alert_Bulletin));
		storyFragment = new AlertBulletinStoryFragment();
	}

	@Override
	protected void setupContent(FragmentManager fragmentManager) {
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment already sits in frameLayout before adding the story
		// fragment.
		t.replace(R.id.frameLayout, storyFragment, storyFragment.toString());
		t.commit();
	}

	@Override
	protected void bindListeners() {
		storyPresenter = storyFragment.getRefreshListener();
	}


	@Override
	public void onMessage(UsersResponse data) {
		// A user update only asks the fragment to refresh its story. The response payload is not
		// read.
		if (storyPresenter != null) {
			storyPresenter.onStoryUpdated();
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
	}

	@Override
	protected void onControllerReset() {

	}

	@Override
	protected boolean handleCustomMessage(Message msg) {
		return false;
	}

	@Override
	protected void onPostCreate() {
	}

	@Override
	protected void setupStatusBar(ScreenAdapter screenAdapter) {
		super.setupStatusBar(screenAdapter);
	}

	@Override
	public void onWarning(String code, String message) {
		// Warnings are handled like user updates: the code and message are ignored and the story
		// is refreshed.
		if (storyPresenter != null) {
			storyPresenter.onStoryUpdated();
		}
	}


	@Override
	public LinkedHashMap<String, SingleUsersInfo> getUsersInfo() {
		// Reads the user table from AppSettings on each call, so the fragment sees its current
		// contents.
		return AppSettings.getInstance2(this).getUsersInfo();
	}

	@Override
	public int getAvatarResId(String avatarCode) {
		// Maps the five known avatar codes to bulletin icon drawables. Empty, null or unknown
		// codes give -1, so callers must test for -1 before using the result as a resource id.
		// Example: IWOW_EC004 gives the news icon.
		if (true == TextUtils.isEmpty(avatarCode)) {
			return -1;
		} else if (true == avatarCode.equals("IWOW_EC001")) {
			return R.drawable.mbkui_icon_alert_bulletin_lectures_us_version;
		} else if (true == avatarCode.equals("IWOW_EC002")) {
			return R.drawable.mbkui_icon_alert_bulletin_default_us_version;
		} else if (true == avatarCode.equals("IWOW_EC003")) {
			return R.drawable.mbkui_icon_alert_bulletin_action_us_version;
		}   else if (true == avatarCode.equals("IWOW_EC004")) {
			return R.drawable.mbkui_icon_alert_bulletin_news_us_version;
		}   else if (true == avatarCode.equals("IWOW_EC005")) {
			return R.drawable.mbkui_icon_alert_bulletin_forsell_us_version;
		}else {
			return -1;
		}
	}

	@Override
	public void share(String keyword) {
		// The first nine keywords only set a BUNDLE_Direct value and then reach the common start
		// at the end of the method. F1001, F1002 and F1003 first store a selected index of 0, 1 or
		// 2 in AppSettings, then start MainActivity and return early. Example: F1002 sends 1793
		// with index 1.
		Intent intent = new Intent(AlertBulletStoryActivity.this, MainActivity.class);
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
		} else {

			// Any other keyword opens the stock overview only when a symbol item has been parsed
			// and checkSignatureRequired accepts it. It passes the first symbol's service and
			// symbol ids, plus the Tab when that is non-empty. This screen stays open on this
			// path.
			if (notifyItem != null && checkSignatureRequired(notifyItem)) {
				Intent showStockIntent = new Intent(this, StockOverviewActivity.class);
				showStockIntent.putExtra("啟始進入點", 11);
				// onAlert and onNewsAlert fill the list only with SymbolGroupItem objects, which
				// is what these casts rely on.
				showStockIntent.putExtra("當前商品ServiceID", ((SymbolGroupItem) notifyItem.getSymbolList().get(0)).uiGetServiceID());
				showStockIntent.putExtra("當前商品SymbolID", ((SymbolGroupItem) notifyItem.getSymbolList().get(0)).uiGetSymbolID());
				if (!TextUtils.isEmpty(notifyItem.getTab())) {
					showStockIntent.putExtra("推播跳轉指定頁籤", notifyItem.getTab());
				}
				startActivity(showStockIntent);
			}
			return;
		}
		// CLEAR_TOP together with finish closes this story screen along with any activities above
		// an existing MainActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onAlert(AccountInfoResult response) {
		// The reply is stored first, so getData returns it from now on and stops sending fetches.
		data = response;
		if (true == data.hasMessage()) {
			Toast.makeText(this, data.getMessage(), Toast.LENGTH_SHORT).show();
		}
		if (data.extraJson != null) {
			JSONObject jsonObject = null;
			try {
				// Malformed extraJson is logged and leaves jsonObject null. Symbol parsing is then
				// skipped, but the fragment still refreshes.
				jsonObject = new JSONObject(data.extraJson);
			} catch (JSONException e) {
				DebugLog.info("RDLog", e.getMessage());
			}

			if (jsonObject != null) {
				if (jsonObject.has("Symbols") && !jsonObject.isNull("Symbols")) {
					// A new item replaces any earlier one for each reply whose Symbols value is
					// non-null, even when no symbol parses from it.
					notifyItem = new NotifyItem();
					JSONArray symbolArray = jsonObject.optJSONArray("Symbols");
					ArrayList symbolGroupArrayList = new ArrayList();
					int count;
					JSONObject item;
					if (symbolArray != null) {
						for (count = 0; count < symbolArray.length(); count++) {
							item = symbolArray.optJSONObject(count);
							// optInt gives 0 for a missing ServiceId and the byte cast keeps only
							// its low 8 bits, so 200 becomes -56. A missing SymbolId becomes an
							// empty string.
							symbolGroupArrayList.add(new SymbolGroupItem((byte) item.optInt("ServiceId"), item.optString("SymbolId"), ""));
						}
					} else {
						// "Symbols" may also be a single object instead of an array
						item = jsonObject.optJSONObject("Symbols");
						if (item != null) {
							symbolGroupArrayList.add(new SymbolGroupItem((byte) item.optInt("ServiceId"), item.optString("SymbolId"), ""));
						}
					}

					notifyItem.setCMD(ImUtils.SYMBOL_GROUP_KEY);
					notifyItem.setSymbolList(symbolGroupArrayList);
					// optString gives an empty Tab when it is absent, and share then passes no
					// tab. The parsed list is also added to the shared portfolio symbol group as
					// push records.
					notifyItem.setTab(jsonObject.optString("Tab"));
					((PortfolioSymbolGroup) AppSettings.getInstance2(AlertBulletStoryActivity.this).getSymbolGroupFile()).addPushRecords(symbolGroupArrayList);
				}
			}
		}

		// The refresh runs for each reply, whether or not it held valid JSON or symbols.
		storyFragment.refresh();
	}

	@Override
	public void onNewsAlert(AccountInfoResult response) {
		// Handles a reply step for step like onAlert: store it, show any message as a toast,
		// rebuild notifyItem from Symbols, record the symbols and refresh.
		data = response;
		if (true == data.hasMessage()) {
			Toast.makeText(this, data.getMessage(), Toast.LENGTH_SHORT).show();
		}
		if (data.extraJson != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(data.extraJson);
			} catch (JSONException e) {
				DebugLog.info("RDLog", e.getMessage());
			}

			if (jsonObject != null) {
				if (jsonObject.has("Symbols") && !jsonObject.isNull("Symbols")) {
					notifyItem = new NotifyItem();
					JSONArray symbolArray = jsonObject.optJSONArray("Symbols");
					ArrayList symbolGroupArrayList = new ArrayList();
					int count;
					JSONObject item;
					if (symbolArray != null) {
						for (count = 0; count < symbolArray.length(); count++) {
							item = symbolArray.optJSONObject(count);
							symbolGroupArrayList.add(new SymbolGroupItem((byte) item.optInt("ServiceId"), item.optString("SymbolId"), ""));
						}
					} else {
						// "Symbols" may also be a single object instead of an array
						item = jsonObject.optJSONObject("Symbols");
						if (item != null) {
							symbolGroupArrayList.add(new SymbolGroupItem((byte) item.optInt("ServiceId"), item.optString("SymbolId"), ""));
						}
					}

					notifyItem.setCMD(ImUtils.SYMBOL_GROUP_KEY);
					notifyItem.setSymbolList(symbolGroupArrayList);
					notifyItem.setTab(jsonObject.optString("Tab"));
					((PortfolioSymbolGroup) AppSettings.getInstance2(AlertBulletStoryActivity.this).getSymbolGroupFile()).addPushRecords(symbolGroupArrayList);
				}
			}
		}

		storyFragment.refresh();
	}

	@Override
	public AccountInfoResult getData() {
		// While no reply is stored, each call rereads the intent extras and sends another fetch.
		// The answer arrives later through onAlert or onNewsAlert, so this call returns null.
		if (data == null) {
			messageId = getIntent().getStringExtra("KEY_MessageID");
			chatId = getIntent().getStringExtra("KEY_ChatID");
			contentType = getIntent().getStringExtra("KEY_ContentType");
			// Personal messages are fetched by chat id with sendData, all others by message id
			// with sendDataWithKey.
			if (contentType != null && contentType.equals("KEY_PersonalMessage")) {
				com.midero.wellaBex.PushManager.getInstance(this).sendData(AlertBulletStoryActivity.this, chatId);
			} else {
				com.midero.wellaBex.PushManager.getInstance(this).sendDataWithKey(this, messageId);
			}
		}

		return data;
	}

	@Override
	public boolean isSslCheckEnabled() {
		return AppSettings.getInstance2(this).isDevMode();
	}

	@Override
	public String getShareText() {
		// A parsed push item that carries a function number takes priority over the one passed in the intent.
		if (notifyItem != null && !TextUtils.isEmpty(notifyItem.getFunNo())) {
			return notifyItem.getFunNo();
		} else if (getIntent().getStringExtra("KEY_FunctionNo") != null) {
			return getIntent().getStringExtra("KEY_FunctionNo");
		} else {
			// Neither source has a function number, so no share text is given.
			return null;
		}
	}
}
