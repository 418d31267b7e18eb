/*
 * Shows a swipeable list of symbols taken from one symbol group, and for the selected one a
 * summary page at the top, a quote chart page in the middle and a bottom pager of function tabs.
 * onRefreshRequested builds the bottom adapter and calls setupFromIntent, which picks the group by
 * the intent's entry point and selects the first page. pageChangeListener reacts to that selection
 * by rebuilding the top pages through InfoPagerAdapter.refreshPages. Only the selected index gets
 * a real info fragment; the others get progress placeholders. A placeholder that reports a timeout
 * or data ready posts message 1001 or 1002, which handleCustomMessage turns into a timeout view or
 * a rebuild. symbolGroup, currentItemIndex, currentItem, isContentShown and optionsMenu are shared
 * by all of these, and most of the many fragment-host methods answer from the item at
 * currentItemIndex.
 */
package wellaBex.activity.StockOverview;

import wellaBex.activity.Alert.AlertAdd.AlertAddActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.MBkTa.MBkTaActivity;
import wellaBex.activity.Main.News.NewNewsStoryActivity;
import wellaBex.activity.Main.Settings.SpeechSetting.SpeechSettingActivity;
import wellaBex.activity.MainForceStockOverview.MFStockOverviewActivity;
import wellaBex.activity.OddLots.OddLotOverviewActivity;
import wellaBex.activity.PurchaseDirection.PurchaseDirectionActivity;
import wellaBex.activity.WebView.NewYearPromotion.NewYearPromotionActivity;
import wellaBex.activity.WebView.WebViewActivity;
import wellaBex.activity.WebView.WebViewForTabFragment;
import wellaBex.ui.dialog.AddStockDialog;
import wellaBex.ui.dialog.BaseConfirmDialog;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.RequestSpeechSettingDialog;
import wellaBex.ui.dialog.TendencyDialog;
import wellaBex.ui.dialog.WarnDialog;
import wellaBex.ui.dialog.WarnInMainForceDialog;
import wellaBex.ui.dialog.stockmanage.AddStockSelfAndManageDialog;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.PushManager;
import com.midero.wellaBex.R;
import com.midero.aBkManager.dataobj.SymbolObj;

import httpRequester.FDC.item.FDCNewsItem;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stockapi.AccountFormatter;
import app.alert.AlertCondition;
import app.AnalyticsTracker;
import app.AppSettings;
import app.CloudSyncManager;
import app.ScreenWakeLock;
import app.PortfolioSymbolGroup;
import billing.BillingManager;
import app.report2.AlertDialogHelper;
import app.colors.SymbolColors;
import app.stocktab.ConfigStore;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.log.DebugLog;
import mainforce.DailyLimitChecker;
import newsdata.AlertData;
import newsdata.AlertRequest;
import app.config.parser.SymbolManager;
import popup.ImagePopupDialog;
import quote.FragmentPagerBase;
import quote.StockTabs;
import quote.TabViewModel;
import ui.ShareImageHelper;
import signature.SignatureCallback;
import app.signature.SignatureManager;
import app.speech.TtsSpeaker;
import app.support.PurchaseItemFactory;
import app.support.SymbolRegistry;

import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.MBkTa.MBkTaContainer;
import melreRen.fragment.QuotePageViewFragment;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyChart;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyFragment;
import melreRen.fragment.StockOverview.Function.BidAsk.BidAskFragment;
import melreRen.fragment.StockOverview.Function.BidAsk.BidAskFullFragment;
import melreRen.fragment.StockOverview.Function.DividendFragment;
import melreRen.fragment.StockOverview.Function.LastTick.IndexLastTickFragment;
import melreRen.fragment.StockOverview.Function.OddLotsFragment;
import melreRen.fragment.StockOverview.Function.OriginalSignal.OnOriginalSignalListener;
import melreRen.fragment.StockOverview.Function.StockWarrantFragment;
import melreRen.fragment.StockOverview.Function.Table.FuturesTableFragment;
import melreRen.fragment.StockOverview.Function.Table.FuturesTableFragment_v2;
import melreRen.fragment.StockOverview.Function.Table.IndexTableFragment;
import melreRen.fragment.StockOverview.Function.Table.StockTableFragment;
import melreRen.fragment.StockOverview.Function.Table.StockTableFragment_v2;
import melreRen.fragment.StockOverview.Function.Table.TWSETableFragment;
import melreRen.fragment.StockOverview.Function.TableFuturesFragment;
import melreRen.fragment.StockOverview.Function.TableIndexFragment;
import melreRen.fragment.StockOverview.Function.TableOptionFragment;
import melreRen.fragment.StockOverview.Function.TickPriceVolumeFragment;
import melreRen.fragment.StockOverview.Info.WellaBexIndexInfoFragment;
import melreRen.fragment.StockOverview.Info.WellaBexOTCInfoFragment;
import melreRen.fragment.StockOverview.Info.WellaBexStockInfoFragment;
import melreRen.fragment.StockOverview.Info.WellaBexTWSEInfoFragment;
import melreRen.fragment.StockOverview.Info.BaseInfoFragment;
import melreRen.fragment.StockOverview.Info.IndexInfoFragment;
import melreRen.fragment.StockOverview.Info.ProgressBarFragment;
import melreRen.fragment.StockOverview.Info.TWSEInfoFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.stockAnalysis.WellaBexStockNewsFragment;
import melreRen.fragment.stockAnalysis.StockBasicFragment;
import melreRen.fragment.stockAnalysis.StockBrokerOverBSFragment;
import melreRen.fragment.stockAnalysis.StockBulletinInfoFragment;
import melreRen.fragment.stockAnalysis.StockCBFragment;
import melreRen.fragment.stockAnalysis.StockCalendarFragment;
import melreRen.fragment.stockAnalysis.StockETFDRFragment;
import melreRen.fragment.stockAnalysis.StockETFInfoFragment;
import melreRen.fragment.stockAnalysis.StockFinancialFragment;
import melreRen.fragment.stockAnalysis.StockLegalPersonStateFragment;
import melreRen.fragment.stockAnalysis.StockRelatedWarrantFragment;
import melreRen.fragment.stockAnalysis.StockRelationFragment;
import melreRen.fragment.stockAnalysis.StockSBNewsFragment;
import melreRen.fragment.stockAnalysis.StockSBSSRQFragment_v2;
import melreRen.fragment.stockAnalysis.StockSSRQFragment;
import melreRen.fragment.stockAnalysis.StockUSNewsFragment;
import melreRen.fragment.technical.ScrollType;
import melreRen.fragment.technical.TaIdctSetting;
import melreRen.fragment.tendencyview.TendencyViewSearch;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.smartSearch.result.SmartSearchResultListView;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

/**
 * A single activity object hosts every embedded fragment. Its symbol-provider methods
 * (getSymbolObj, getSelectedSymbol, getCurrentSymbol and the rest) all end in getSymbol, so every
 * fragment sees the new symbol as soon as currentItemIndex moves. The style and flag methods
 * return fixed values or read AppSettings on each call.
 */
public class StockOverviewActivity extends BaseStockOverviewActivity implements QuotePageViewFragment.PageDataSource, QuotePageViewFragment.ActionListener, StockTableFragment.OrderListener, StockTableFragment_v2.SymbolProvider, StockTableFragment_v2.TableHost, FuturesTableFragment.QuoteHost, FuturesTableFragment.OrderCallback, FuturesTableFragment_v2.SymbolSource, FuturesTableFragment_v2.TableCallback, IndexTableFragment.IndexSymbolSource, TWSETableFragment.HeightProvider, BidAskFragment.BidAskHost, BidAskFragment.QuoteColumnListener, BidAskFullFragment.SymbolProvider, BidAskFullFragment.BidAskListener, OddLotsFragment.OddLotsHost, IndexLastTickFragment.SymbolHost, StockCalendarFragment.SymbolProvider, StockRelationFragment.SymbolProvider, StockRelationFragment.RelationListener, WellaBexStockNewsFragment.NewsHost, WellaBexStockNewsFragment.NewsClickListener, StockSBNewsFragment.NewsHost, StockFinancialFragment.FinancialSymbolProvider, StockCBFragment.CbHost, StockBasicFragment.SymbolProvider, StockSSRQFragment.StockSymbolProvider, StockSBSSRQFragment_v2.SymbolProvider, StockLegalPersonStateFragment.StockSymbolProvider, TableIndexFragment.HeightProvider, TableFuturesFragment.RowHeightProvider, TableOptionFragment.SymbolProvider, DividendFragment.DividendHost, StockBrokerOverBSFragment.RankHost, StockWarrantFragment.SymbolHost, StockWarrantFragment.SymbolClickListener, StockRelatedWarrantFragment.SymbolProvider, StockRelatedWarrantFragment.WarrantSelectListener, TickPriceVolumeFragment.SymbolProvider, StockBulletinInfoFragment.SymbolHost, StockETFInfoFragment.SymbolProvider, StockETFDRFragment.SymbolProvider, StockBasicAnalysisFragment.SymbolProvider, StockBasicAnalysisFragment.PageListener, WebViewForTabFragment.SymbolDataSource, WebViewForTabFragment.FunctionResultListener, StockUSNewsFragment.SymbolHost, StockUSNewsFragment.NewsClickListener {

	// Keeps one BaseInfoFragment per symbol in the group. getItemPosition returns POSITION_NONE
	// and saveState returns null, so each notifyDataSetChanged makes the pager drop and re-fetch
	// every page from pageFragments, and no page state is carried over a re-creation.
	private class InfoPagerAdapter extends FragmentPagerBase {
		/**
		 * Indexed like symbolGroup's items. It is only ever rebuilt as a whole, by refreshPages or
		 * loadAllPages, so its size matches the group's size after either call.
		 */
		private ArrayList<BaseInfoFragment> pageFragments = new ArrayList<>();

		public InfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Each call goes through load() on the envelope helper. An info fragment therefore sees
		 * the current speech-rate setting on every query without being rebuilt.
		 */
		private double getQuoteRatio() {
			return AppSettings.getInstance2(StockOverviewActivity.this).getEnvelopeHelper().load().getRateSpeech();
		}

		/**
		 * The speech type. announceTrade records an event only for types 0 and 1.
		 */
		private int getQuoteMode() {
			return AppSettings.getInstance2(StockOverviewActivity.this).getEnvelopeHelper().load().getOverviewSpeechType();
		}

		/**
		 * Builds the page for index-like symbols. The handle that bindListeners returns replaces
		 * currentInfoFragment, which stopSpeech and updateSpeechMenu use. The captured position
		 * means getSymbolObj always answers with the item at that index, whatever the pager shows
		 * later.
		 */
		private WellaBexIndexInfoFragment createIndexInfoFragment(final int position) {
			WellaBexIndexInfoFragment fragment = new WellaBexIndexInfoFragment();
			currentInfoFragment = fragment.bindListeners(new IndexInfoFragment.IndexDataSource() {

				@Override
				public double getReferencePrice() {
					return getQuoteRatio();
				}

				@Override
				public int getSpeechMode() {
					return getQuoteMode();
				}

				@Override
				public boolean isSpeechEnabled() {
					return speechAvailable;
				}

				@Override
				public SymbolObj getSymbolObj() {
					if (symbolGroup == null) {
						return null;
					}
					SymbolGroupItem item = symbolGroup.uiGetSymbolGroupItems().get(position);
					return new SymbolObj(item.uiGetSymbolID(), item.uiGetSymbolName(), item.uiGetServiceID());
				}
			}, new IndexInfoFragment.IndexListener() {

				@Override
				public void onActionClicked() {
					openTechnicalAnalysis();
				}

				@Override
				public void onStarted() {
					announceTrade();
				}

				@Override
				public void onStateChanged(int code) {
					// Routes engine errors to onVoiceFailed. That method turns speech off,
					// restores the play item and may show a dialog for the code.
					InfoPagerAdapter.this.onVoiceFailed(code);
				}
			});
			return fragment;
		}

		/**
		 * Builds the page for service 16 symbol "#026". It uses the same provider and callback
		 * shapes as the "#001" page but takes no position, because these providers never ask for a
		 * symbol.
		 */
		private WellaBexOTCInfoFragment createOtcInfoFragment() {
			WellaBexOTCInfoFragment fragment = new WellaBexOTCInfoFragment();
			currentInfoFragment = fragment.attachIndexProvider(new TWSEInfoFragment.IndexProvider() {

				@Override
				public double getBaseValue() {
					return getQuoteRatio();
				}

				@Override
				public int getMode() {
					return getQuoteMode();
				}

				@Override
				public boolean isEnabled() {
					return speechAvailable;
				}
			}, new TWSEInfoFragment.IndexCallback() {

				@Override
				public void onDetailClick() {
					openTechnicalAnalysis();
				}

				@Override
				public void onStart() {
					announceTrade();
				}

				@Override
				public void onStateChanged(int code) {
					InfoPagerAdapter.this.onVoiceFailed(code);
				}
			});
			return fragment;
		}

		/**
		 * Builds the placeholder used for every non-selected page and for a selected page still
		 * loading. getSymbol gives a symbol only while this position is currentItemIndex; every
		 * other placeholder gets null. getMarketId answers with the position itself.
		 */
		private ProgressBarFragment createProgressFragment(final int position) {
			ProgressBarFragment fragment = new ProgressBarFragment();
			fragment.setUseSpinner(true);
			fragment.setCallbacks(new ProgressBarFragment.SymbolSource() {

				@Override
				public SymbolObj getSymbol() {
					if (position == currentItemIndex) {
						if (symbolGroup == null) {
							return null;
						}
						SymbolGroupItem item = symbolGroup.uiGetSymbolGroupItems().get(position);
						return new SymbolObj(item.uiGetSymbolID(), item.uiGetSymbolName(), item.uiGetServiceID());
					}
					return null;
				}

				@Override
				public int getMarketId() {
					return position;
				}
			}, new ProgressBarFragment.ProgressListener() {

				@Override
				public void onTimeout(int row) {
					// The currentItemIndex check drops timeouts from pages the user has already
					// swiped away from. Message 1001 shows the timeout texts and hides the dynamic
					// menu group.
					if (row == currentItemIndex) {
						Message msg = new Message();
						msg.what = 1001;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onDataReady(int row) {
					// Message 1002 makes handleCustomMessage rebuild the top pages at
					// currentItemIndex and subscribe the symbol. This is how a page that started
					// in the -2 loading state later becomes a real info page.
					if (row == currentItemIndex) {
						Message msg = new Message();
						msg.what = 1002;
						handler.sendMessage(msg);
					}
				}
			});
			return fragment;
		}

		/**
		 * Builds the page for ordinary symbols. It is the only info page whose callbacks reach
		 * bottom pager pages, the purchase screen, the main-force overview and the odd-lot
		 * overview.
		 */
		private WellaBexStockInfoFragment createStockInfoFragment(final int position) {
			WellaBexStockInfoFragment fragment = new WellaBexStockInfoFragment();
			currentInfoFragment = fragment.bind(new WellaBexStockInfoFragment.StockInfoProvider() {

				@Override
				public double getTotalAmount() {
					return getQuoteRatio();
				}

				// Unlike getSymbolObj, this reads currentItemIndex rather than the captured
				// position, so it answers for whichever symbol is selected. The check is the same
				// one as isNewsRead.
				@Override
				public boolean isNewsFiltered(String newsId) {
					if (symbolGroup != null) {
						ArrayList<SymbolGroupItem> symbolGroupItems = symbolGroup.uiGetSymbolGroupItems();
						if (symbolGroupItems != null) {
							SymbolObj symbolObj = symbolGroupItems.get(currentItemIndex).uiGetSymbolObj();
							return AppSettings.getInstance2(StockOverviewActivity.this).checkStatement(
									symbolObj.getServiceId(),
									symbolObj.getSymbolId(),
									newsId);
						}
					}
					return false;
				}

				@Override
				public int getOrderMode() {
					return getQuoteMode();
				}

				@Override
				public boolean canOrder() {
					return speechAvailable;
				}

				@Override
				public boolean isFlagOn() {
					// A non-premium user always gets true. A premium user gets the result of the
					// purchase check.
					if (true != AppSettings.getInstance2(StockOverviewActivity.this).isPremiumUser()) {
						return true;
					}
					return AppSettings.getInstance2(StockOverviewActivity.this).isPurchased("");
				}

				@Override
				public boolean hasPermission() {
					return true;
				}

				@Override
				public SymbolObj getSymbolObj() {
					if (symbolGroup == null) {
						return null;
					}
					SymbolGroupItem item = symbolGroup.uiGetSymbolGroupItems().get(position);
					return new SymbolObj(item.uiGetSymbolID(), item.uiGetSymbolName(), item.uiGetServiceID());
				}
			}, new WellaBexStockInfoFragment.StockInfoCallback() {
				@Override
				public void onHeaderClick() {
					openTechnicalAnalysis();
				}

				@Override
				public void onRefreshRequest() {
					announceTrade();
				}

				@Override
				public void onServiceClick(byte nServiceID) {
					// Service 21 selects bottom page 14 and every other service selects 13. For
					// example, a service 16 symbol lands on page 13.
					if (overviewListener != null) {
						overviewListener.onPageSelected(nServiceID == 21 ? 14 : 13);
					}
				}

				@Override
				public void onBuyClick() {
					if (overviewListener != null) {
						overviewListener.onPageSelected(34);
					}
				}

				@Override
				public void onDetailClick() {
					// Opens the main-force overview tagged with the stock-overview visit source.
					// onOriginalSignalVisit may show a daily-limit warning instead.
					if (overviewListener != null) {
						onOriginalSignalVisit(OnOriginalSignalListener.VisitSource.STOCK_OVERVIEW);
					}
				}

				@Override
				public void onSubscribeClick() {
					// The visit is recorded with the current purchase state before the purchase
					// screen opens.
					AnalyticsTracker.trackVisitSubscriptionArea(
							"個股檢視的旗子",
							"個股風向說明",
							AppSettings.getInstance2(getBaseContext()).isPurchased(""));
					Intent intent = new Intent(StockOverviewActivity.this, PurchaseDirectionActivity.class);
					intent.putExtra("BUNDLE_STING_PURCHASE_TITLE", PurchaseItemFactory.createPurchaseItemBySelection(
							StockOverviewActivity.this,
							""));
					startActivity(intent);
				}

				@Override
				public void onNewsClick() {
					openOddLots();
				}

				@Override
				public void onFlagChanged(int result) {
					onVoiceFailed(result);
				}
			});
			return fragment;
		}

		/**
		 * Builds the page for service 16 symbol "#001", with the same providers as the "#026"
		 * page.
		 */
		private WellaBexTWSEInfoFragment createTwseInfoFragment() {
			WellaBexTWSEInfoFragment fragment = new WellaBexTWSEInfoFragment();
			currentInfoFragment = fragment.attachIndexProvider(new TWSEInfoFragment.IndexProvider() {

				@Override
				public double getBaseValue() {
					return getQuoteRatio();
				}

				@Override
				public int getMode() {
					return getQuoteMode();
				}

				@Override
				public boolean isEnabled() {
					return speechAvailable;
				}
			}, new TWSEInfoFragment.IndexCallback() {

				@Override
				public void onDetailClick() {
					openTechnicalAnalysis();
				}

				@Override
				public void onStart() {
					announceTrade();
				}

				@Override
				public void onStateChanged(int code) {
					InfoPagerAdapter.this.onVoiceFailed(code);
				}
			});
			return fragment;
		}

		/**
		 * Runs when an info page starts speaking. It swaps the play item for the stop item and
		 * keeps the screen on unless quotes are allowed. It records an event for speech types 0
		 * and 1; other types record nothing. It uses optionsMenu, which onCreateOptionsMenu
		 * assigns.
		 */
		private void announceTrade() {
			optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
			optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);
			if (!AppSettings.getInstance2(StockOverviewActivity.this).isQuoteAllowed()) {
				screenWakeLock.keepScreenOn();
			}

			switch (getQuoteMode()) {
				case 0:
					AlertDialogHelper.send(StockOverviewActivity.this, AppSettings.getInstance2(StockOverviewActivity.this).getUserId(), getString(R.string.mbroker_app_name), "", "個股檢視,成交播報");
					break;
				case 1:
					AlertDialogHelper.send(StockOverviewActivity.this, AppSettings.getInstance2(StockOverviewActivity.this).getUserId(), getString(R.string.mbroker_app_name), "", "個股檢視,成交價變動");
					break;
			}
		}

		/**
		 * Undoes announceTrade. Clearing speechAvailable makes every info page's enabled query
		 * return false until a later TTS data check sets it again. showTtsDialog shows nothing for
		 * codes that have no error text.
		 */
		private void onVoiceFailed(int code) {
			speechAvailable = false;
			optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
			optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
			if (!AppSettings.getInstance2(StockOverviewActivity.this).isQuoteAllowed()) {
				screenWakeLock.allowScreenOff();
			}
			showTtsDialog(code);
		}

		@Override
		public int getCount() {
			return pageFragments == null ? 0 : pageFragments.size();
		}

		/**
		 * Reads the name from the fragment at the pager's current item, not from the group. The
		 * add-stock dialogs and the alert and odd-lot intents use this name.
		 */
		public String getCurrentPageTitle() {
			if (pageFragments == null) {
				return null;
			}
			return pageFragments.get(stockInfoPager.getCurrentItem()).getSymbolName();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns no fragment until a group is loaded. getCount still reports pageFragments'
			// size.
			if (symbolGroup == null) {
				return null;
			}
			if (pageFragments == null) {
				return null;
			}
			return pageFragments.get(position);

		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (symbolGroup == null) {
				return "";
			}
			return symbolGroup.uiGetSymbolGroupItems().get(position).uiGetSymbolName();
		}

		/**
		 * POSITION_NONE makes the pager treat every page as changed. This is required because
		 * refreshPages swaps the fragment objects at each index.
		 */
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		/**
		 * Rebuilds every top page around pageIndex. pageIndex is unboxed in the i == pageIndex
		 * comparison, so callers pass a non-null value. Only that index gets a real fragment, and
		 * the outcome sets isContentShown, which decides whether the quote and bottom pagers and
		 * the menu are revealed.
		 */
		public void refreshPages(final Integer pageIndex) {
			// Each old fragment is removed in its own transaction before the list is cleared, so
			// pages the pager held from the last build do not stay in the fragment manager.
			for (BaseInfoFragment old : pageFragments) {
				FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
				trans.remove(old);
				trans.commit();
			}
			pageFragments.clear();
			if (symbolGroup == null) {
				return;
			}
			// Both stay null unless a real page is built. setSymbol and setTabs then receive null.
			ArrayList<Integer> pageIds = null, tabIds = null;
			int marketId = 0;
			for (int i = 0; i < symbolGroup.uiGetSymbolGroupItems().size(); i++) {
				if (i == pageIndex) {
					final SymbolGroupItem item = symbolGroup.uiGetSymbolGroupItems().get(i);
					marketId = getItemFieldValue(item);
					BaseInfoFragment newInfoFragment;
					// The page type is chosen in this order: service 16 "#001" gets the TWSE page
					// and "#026" the OTC page. A symbol that is not flagged, and either not
					// service 16 or with a market id other than 0, gets the stock page (or the
					// loading state when the id is -2). Everything else gets the index page. For
					// example, an unflagged service 16 item with market id 0 gets the index page.
					if (16 == item.uiGetServiceID() && item.uiGetSymbolID().equals("#001")) {
						isContentShown = true;
						newInfoFragment = createTwseInfoFragment();
					} else if (16 == item.uiGetServiceID() && item.uiGetSymbolID().equals("#026")) {
						isContentShown = true;
						newInfoFragment = createOtcInfoFragment();
					} else if (!SymbolColors.isFlagged(item.uiGetServiceID(), item.uiGetSymbolID())
							&& (16 != item.uiGetServiceID() || marketId != 0)) {
						// A market id of -2 puts the selected page in its loading state. Progress
						// bars show, the quote and bottom pagers hide, and even the selected index
						// gets a progress fragment, whose onDataReady later posts 1002 for a
						// rebuild.
						if (-2 == marketId) {
							middleProgressBar.setVisibility(View.VISIBLE);
							middleTimeoutText.setVisibility(View.GONE);
							// The timeout texts get the symbol id now but stay hidden. Message
							// 1001 then only has to change their visibility.
							middleTimeoutText.setText("" + item.uiGetSymbolID() + "");
							quotePageFragment.getView().setVisibility(View.GONE);

							bottomViewPager.setVisibility(View.INVISIBLE);
							bottomTabStrip.setVisibility(View.INVISIBLE);
							bottomProgressBar.setVisibility(View.VISIBLE);
							bottomTimeoutText.setVisibility(View.GONE);
							bottomTimeoutText.setText("" + item.uiGetSymbolID() + "");

							// The menu is hidden while loading, and isContentShown stays false so
							// the reveal block below is skipped.
							updateOptionsMenu(false);
							isContentShown = false;
							newInfoFragment = createProgressFragment(i);
						} else {
							isContentShown = true;
							newInfoFragment = createStockInfoFragment(i);
						}
					} else {
						isContentShown = true;
						newInfoFragment = createIndexInfoFragment(i);
					}
					pageFragments.add(newInfoFragment);
					if (isContentShown) {
						// The tab ids for the middle quote page and the page ids for the bottom
						// pager are taken from the service, symbol and market id together.
						tabIds = StockTabs.getBaseIds(item.uiGetServiceID(), item.uiGetSymbolID(), marketId);
						pageIds = StockTabs.getTabIds(item.uiGetServiceID(), item.uiGetSymbolID(), marketId);
					}
				} else {
					pageFragments.add(createProgressFragment(i));
				}
			}
			if (currentItem != null && isContentShown) {
				// The product-detail visit is recorded only when a real page was built, so loading
				// placeholders add no visits.
				AnalyticsTracker.trackVisitProductDetail(
						"",
						"",
						String.valueOf(currentItem.uiGetServiceID()),
						currentItem.uiGetSymbolID(),
						currentItem.uiGetSymbolName());
			}
			if (stockInfoPager.getAdapter() != null) {
				stockInfoPager.getAdapter().notifyDataSetChanged();
			}
			if (isContentShown) {
				bottomViewPager.setVisibility(View.VISIBLE);
				bottomTabStrip.setVisibility(View.VISIBLE);
				bottomProgressBar.setVisibility(View.GONE);
				overviewAdapter.setSymbol(symbolGroup.uiGetSymbolGroupItems().get(pageIndex), marketId, pageIds);
				quotePageFragment.getView().setVisibility(View.VISIBLE);
				middleProgressBar.setVisibility(View.GONE);
				quotePageFragment.setTabs(tabIds);

				// A push notification can ask for a given tab. The code in the extra is mapped to
				// a tab id for the current item and run once through handleMenuAction.
				// Intent.getExtras returns a copy, so the key is removed and the extras are
				// written back with replaceExtras and setIntent. Without this, every later rebuild
				// would jump to that tab again.
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					String code = bundle.getString("推播跳轉指定頁籤", "");
					if (!TextUtils.isEmpty(code)) {
						int tabId = StockTabs.getTabIdByCode(currentItem.uiGetServiceID(), currentItem.uiGetSymbolID(), code, marketId);
						handleMenuAction(tabId);
						bundle.remove("推播跳轉指定頁籤");
						Intent intent = getIntent();
						intent.replaceExtras(bundle);
						setIntent(intent);
					}
				}
				// The alert icon and menu are refreshed only after setSymbol, because
				// updateOptionsMenu reads overviewAdapter's page ids to build its entries.
				updateAlertIcon();
				updateOptionsMenu(true);
			}
		}

		/**
		 * Delegates to the activity's adapter field, which initViews creates once.
		 */
		public void refreshInfoPage(int pageIndex) {
			infoAdapter.refreshPages(pageIndex);
		}

		/**
		 * Fills the list with placeholders only and does not notify the pager.
		 * loadSymbolGroupFromIntent calls notifyDataSetChanged after choosing a group.
		 */
		public void loadAllPages() {
			if (symbolGroup == null) {
				return;
			}
			pageFragments.clear();
			for (int i = 0; i < symbolGroup.uiGetSymbolGroupItems().size(); i++) {
				pageFragments.add(createProgressFragment(i));
			}
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	// Each selected-tab value it emits rebuilds the top pages at that index through
	// onQuoteIndexChanged.
	private TabViewModel viewModel;

	@Override
	public boolean isShowInfo() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		// A user with no auth string gets the read-only view.
		return TextUtils.isEmpty(AppSettings.getInstance2(StockOverviewActivity.this).getUserAuth());
	}

	@Override
	public int getSessionIndex() {
		return 0;
	}

	@Override
	public boolean isTaEnabled() {
		return true;
	}

	@Override
	public boolean isCriticalMode() {
		return false;
	}

	@Override
	public int getSelectedIndex() {
		// The default tab stored in settings. isLocked also checks this index.
		return AppSettings.getInstance2(this).getDefaultTab();
	}

	@Override
	public ArrayList<Integer> getTabTypes() {
		// The order of this list is the order handed to the quote page. Each entry has a title in
		// getTabTitle.
		ArrayList<Integer> ids = new ArrayList<>();
		ids.add(0);
		ids.add(11);
		ids.add(1);
		ids.add(2);
		ids.add(3);

		return ids;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public byte getExCode() {
		// Falls back to service 16 and leaves a crash-log breadcrumb when there is no group, the
		// list is empty, or currentItemIndex is -1 or past the end. Entry point 4 sets the index
		// to -1 until a page is selected.
		if (symbolGroup == null) {
			FirebaseCrashlytics.getInstance().log("");
			return 16;
		}

		ArrayList<SymbolGroupItem> groupItems = symbolGroup.uiGetSymbolGroupItems();
		if (groupItems != null && groupItems.size() != 0 && currentItemIndex < groupItems.size()
				&& currentItemIndex != -1) {
			return groupItems.get(currentItemIndex).uiGetServiceID();
		}
		FirebaseCrashlytics.getInstance().log("");
		return 16;
	}

	@Override
	public String getTabTitle(int tabId) {
		// The tab types of getTabTypes, named as MFStockOverviewActivity names its own: 0 is the
		// intraday chart, 1 to 3 the day, week and month charts (series 0 to 2, whose restored
		// forms MBkTaTaskBar calls 還原日/週/月), 11 the history tendency (QuotePageViewFragment
		// shows HistoryTendencyFragment on the day series); any other type is shown as "未定義".
		switch (tabId) {
			case 0:
				return "當日";
			case 11:
				return "歷史";
			case 1:
				return "日";
			case 2:
				return "週";
			case 3:
				return "月";
			default:
				return "未定義";
		}
	}

	@Override
	public String getChartTitle() {
		if (symbolGroup == null) {
			return "";
		}
		ArrayList<SymbolGroupItem> groupItems = symbolGroup.uiGetSymbolGroupItems();
		if (groupItems != null) {
			return groupItems.get(currentItemIndex).uiGetSymbolName();
		}
		return "";
	}

	@Override
	public SymbolObj getSymbol() {
		// The answer behind every symbol-provider method. It returns null without a group or when
		// currentItemIndex is at or beyond the list size.
		if (symbolGroup == null) {
			return null;
		}
		ArrayList<SymbolGroupItem> groupItems = symbolGroup.uiGetSymbolGroupItems();
		if (groupItems != null && currentItemIndex < groupItems.size()) {
			return groupItems.get(currentItemIndex).uiGetSymbolObj();
		}
		return null;
	}

	@Override
	public String getSymbolId() {
		// Also returns "" while currentItemIndex is -1.
		if (symbolGroup == null) {
			return "";
		}
		ArrayList<SymbolGroupItem> groupItems = symbolGroup.uiGetSymbolGroupItems();
		if (groupItems != null && currentItemIndex < groupItems.size() && currentItemIndex != -1) {
			return groupItems.get(currentItemIndex).uiGetSymbolID();
		}
		return "";
	}

	@Override
	public boolean isRealtime() {
		return false;
	}

	@Override
	public boolean isLastTickHidden() {
		return false;
	}

	@Override
	public int getListHeight() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getRowHeight() {
		return 0;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mbkapp_layout_activity_stock_overview;
	}

	@Override
	protected void initViews() {
		// The order of steps matters. The view model is observed first, then the signature check
		// runs for services 21 and 31, then super.initViews, and only then are views looked up.
		// extras is read with getByte, so the intent must carry extras.
		final Bundle bundle = getIntent().getExtras();
		viewModel = new ViewModelProvider(this).get(TabViewModel.class);
		observeViewModel();
		// A missing key counts as service 16, which skips the signature check.
		byte serviceType = bundle.getByte("當前商品ServiceID", (byte) 16);
		if (serviceType == 21 || serviceType == 31) {
			SimpleDateFormat sdf = new SimpleDateFormat("");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
			String todayDate = sdf.format(new Date());
			boolean bStatus = AppSettings.getInstance2(getApplicationContext()).isSignatureStatus();
			boolean bTodayStatement = AppSettings.getInstance2(getApplicationContext()).checkStatementToday(todayDate);
			boolean bChange = (Integer.parseInt(todayDate) > AppSettings.getInstance2(getApplicationContext()).getMinVersionDate()) ? true : false;
			boolean bGuest = AppSettings.getInstance2(getApplicationContext()).isGuestUser();

			// The signature dialog appears only when no signature is on record and either today's
			// statement is missing or today's date number is above the stored minimum version
			// date. Cancelling it finishes the activity; signing leaves it open.
			if (!bStatus && (!bTodayStatement || bChange)) {
				SignatureManager.showSignDialog(StockOverviewActivity.this, bChange, bGuest, new SignatureCallback() {
					@Override
					public void onSign() {
					}

					@Override
					public void onCancel() {
						StockOverviewActivity.this.finish();
					}
				});
			}
		}
		super.initViews();
		stockInfoPager = findViewById(R.id.viewPager_stock_info);
		// The adapter is built once. Because it saves no state, fragments the manager kept from an
		// earlier instance are removed first, so they do not linger beside the new pages.
		if (infoAdapter == null) {
			if (getSupportFragmentManager().getFragments() != null) {
				for (Fragment f : getSupportFragmentManager().getFragments()) {
					if (f != null) {
						getSupportFragmentManager().beginTransaction().remove(f).commit();
					}
				}
			}
			infoAdapter = new InfoPagerAdapter(getSupportFragmentManager());
		}
		stockInfoPager.setAdapter(infoAdapter);

		bottomPagerContainer = findViewById(R.id.fl_viewPager_Bottom);
		bottomViewPager = findViewById(R.id.viewPager_Bottom);

		bottomTabStrip = findViewById(R.id.pagerSlidingTabStrip_Bottom);
		bottomTabStrip.setCustomList(StockTabs.getDefaultTitles());
		bottomProgressBar = findViewById(R.id.progressBar_Bottom);
		bottomTimeoutText = findViewById(R.id.tv_TimeOut_Bottom);

		middleProgressBar = findViewById(R.id.progressBar_Middle);
		middleTimeoutText = findViewById(R.id.tv_TimeOut_Middle);
		screenWakeLock = new ScreenWakeLock(this);
		ConfigStore.getInstance(this).loadData(this);
		quotePageFragment = new QuotePageViewFragment();
		middleFragmentContainer = findViewById(R.id.middle_fragment);
		// The middle chart fragment goes into its container in a separate transaction.
		// quotePageFragment.getView is used later by refreshPages.
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.add(R.id.middle_fragment, quotePageFragment);
		trans.commit();
		AppSettings mBkAppSettings = AppSettings.getInstance2(StockOverviewActivity.this);
		dataLoader = new CloudSyncManager(StockOverviewActivity.this, mBkAppSettings);
		// getChartStyle returns this shared configuration: the watermark drawable at 0.33 together
		// with the user's share setting.
		watermarkConfig = new ShareImageHelper(true, R.drawable.mbkapp_icon_watermark, 0.33, AppSettings.getInstance2(StockOverviewActivity.this).getShareSetting());
		AppSettings.getInstance2(StockOverviewActivity.this);
		// A billing manager is built only when the static flag is set, and the instance is not
		// kept.
		if (true == AppSettings.enabledFlag) {
			new BillingManager(StockOverviewActivity.this, true, true);
		}
	}

	@Override
	protected void bindListeners() {
		// The top pager listener drives symbol switching and the tab strip listener drives the
		// bottom pages. loadTask is the handle loadAlertSettings needs; without it no alert
		// request is sent.
		stockInfoPager.addOnPageChangeListener(pageChangeListener);

		bottomTabStrip.setOnPageChangeListener(bottomPageChangeListener);

		loadTask = dataLoader.registerCallback(loadCallback);
	}

	@Override
	protected void setupContent(FragmentManager fm) {

	}

	protected void onBeforeInit() {
	}

	@Override
	protected void setupStatusBar(ScreenAdapter s) {
		super.setupStatusBar(s);
		// Scales the divider, the middle container and the tab strip. middleFragmentContainer must
		// already be set by initViews for the second call.
		layoutHelper = ScaledScreenAdapter.getScaledInstance(this);
		layoutHelper.adaptView(findViewById(R.id.view_stock_info_div));
		layoutHelper.adaptView(middleFragmentContainer);
		layoutHelper.adaptView(bottomTabStrip);
	}

	@Override
	protected void onAppClosing() {

	}

	@Override
	protected void onControllerReset() {
		// Drops both dialogs so the next menu tap builds fresh ones.
		if (quickLoginDialog != null) {
			quickLoginDialog.dismiss();
			quickLoginDialog = null;
		}
		if (speechSettingDialog != null) {
			speechSettingDialog.dismiss();
			speechSettingDialog = null;
		}
	}

	@Override
	public void onSyncError(int code, String errorMsg, String apiName) {
		dismissProgress();
		handleErrorMessage(errorMsg, apiName);
	}

	@Override
	public QuotePageViewFragment.TabStyle getTabStyle() {
		QuotePageViewFragment.TabStyle style = new QuotePageViewFragment.TabStyle();
		style.type = 0;
		// The tab highlight is RGB 50, 197, 255 and the text size is 15.
		style.highlightColor = Color.rgb(50, 197, 255);
		style.textColor = -286331154;
		style.paddingRight = R.drawable.mbkui_quote_multi_view_tab_color;
		style.textSize = 15;
		return style;
	}

	@Override
	public QuotePageViewFragment.TaTrackDetailTextViewHolder.TaVisibility getTaVisibility() {
		return new QuotePageViewFragment.TaTrackDetailTextViewHolder.TaVisibility();
	}

	@Override
	public QuotePageViewFragment.PageInfo.TickVisibility getTickVisibility() {
		return new QuotePageViewFragment.PageInfo.TickVisibility();
	}

	// The title of a chart in the TA container, as the TA page gives it.
	@Override
	public String getItemText(int position) {
		return ConfigStore.getInstance(this).getUnsupportedMessage(position);
	}

	// The page's symbols come from one of the user's portfolio groups (entry point 1).
	@Override
	public boolean isFavorite() {
		return groupIndex >= 0;
	}

	@Override
	public boolean isBusy() {
		return progressDialog != null && progressDialog.isShowing();
	}

	// No quote controller: the quote service is not connected.
	@Override
	public boolean isOffline() {
		return controller == null;
	}

	@Override
	public boolean isPaused() {
		// Paused means the lifecycle has not reached RESUMED.
		return !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
	}

	@Override
	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public boolean isLocked() {
		// Reports the lock state of the default tab from getSelectedIndex.
		return isParamLocked(getSelectedIndex());
	}

	@Override
	public boolean isDisabled() {
		return !isActive();
	}

	@Override
	public int getBackgroundColor() {
		return Color.TRANSPARENT;
	}

	// The same switch onSyncChanged saves.
	@Override
	public boolean isSyncEnabled() {
		return AppSettings.getInstance2(this).isSelectedTendencyVolume();
	}

	@Override
	public boolean isTrackingEnabled() {
		return true;
	}

	@Override
	public QuoteTendencyFragment.ChartSizes getQuoteTendencyStyle() {
		return new QuoteTendencyFragment.ChartSizes();
	}

	@Override
	public void onImageClick() {
		openTechnicalAnalysis();
	}

	@Override
	public int[] getLineColors() {
		return QuoteTendencyFragment.BLUE_PALETTE;
	}

	@Override
	public int[] getBarColors() {
		return QuoteTendencyFragment.TEAL_PALETTE;
	}

	@Override
	public int[] getTextColors() {
		return QuoteTendencyFragment.BLUE_PALETTE_2;
	}

	@Override
	public int[] getGridColors() {
		return QuoteTendencyFragment.BLUE_PALETTE_3;
	}

	@Override
	public QuoteTendencyChart.PulseStyle getPulseStyle() {
		return new QuoteTendencyChart.PulseStyle(3, 4);
	}

	public QuoteTendencyFragment.TendencyStyle getTendencyStyle() {
		QuoteTendencyFragment.TendencyStyle style = new QuoteTendencyFragment.TendencyStyle();
		// Line and bar widths are both 12.
		style.lineWidth = style.barWidth = 12;
		style.textSize = 15;
		return style;
	}

	@Override
	public SharedPreferences getPrefs() {
		return AppSettings.getInstance2(this).getPreferences();
	}

	public boolean isRefreshEnabled() {
		return AppSettings.getInstance2(this).isSelectedTendencyCdp();
	}

	@Override
	public boolean isSplit() {
		return AppSettings.getInstance2(this).isSelectedTendencyMa();
	}

	public boolean isAverageLineEnabled() {
		return AppSettings.getInstance2(this).isSelectedTendencyAvg();
	}

	@Override
	public boolean isShowVolume() {
		// Reads the same setting as isSyncEnabled.
		return AppSettings.getInstance2(this).isSelectedTendencyVolume();
	}

	@Override
	public void onSyncChanged(boolean enabled) {
		AppSettings.getInstance2(this).saveTendencySwitch(enabled);
	}

	@Override
	public TaIdctSetting getFirstIndicator() {
		// The K chart is the first indicator and volume the second. openTechnicalAnalysis and the
		// TA menu item pass the same K chart id as their first layout.
		return new TaIdctSetting("TA_IDCT_K_CHART", 2);
	}

	@Override
	public TaIdctSetting getSecondIndicator() {
		return new TaIdctSetting("TA_IDCT_VOL_CHART", 1);
	}

	@Override
	public void onRefresh() {
		if (quotePageFragment != null) {
			quotePageFragment.refreshTabs();
		}
	}

	@Override
	public void onChartRefresh() {
		if (quotePageFragment != null) {
			// The quote settings are reloaded before the tabs redraw, so the redraw uses them.
			AppSettings.getInstance2(this).reloadQuoteSetting();
			quotePageFragment.refreshTabs();
		}
	}

	@Override
	public void onButtonClick() {
		// Cancelling the dialog redraws the tabs; confirming does nothing here.
		new TendencyDialog(this, new BaseConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
			}

			@Override
			public void onCancel() {
				quotePageFragment.refreshTabs();
			}
		}).show();
	}

	@Override
	public QuoteTendencyChart.OnQuoteTendencyChartParameter.TrackingBoxSideType getTrackingBoxSide() {
		return QuoteTendencyChart.OnQuoteTendencyChartParameter.TrackingBoxSideType.CHANGE_SIDE_OVER_MID;
	}

	@Override
	public BidAskFragment.ThreeBarViewStyle getViewStyle() {
		return BidAskFragment.ThreeBarViewStyle.LABEL_THREE_BAR_VIEW;
	}

	@Override
	public ShareImageHelper getChartStyle() {
		return watermarkConfig;
	}

	@Override
	public void onSelectionChanged(int position) {

	}

	@Override
	public void onTabListChanged(byte serviceId, String symbolId, ArrayList<Integer> tabIds) {
		super.onTabListChanged(serviceId, symbolId, tabIds);
	}

	@Override
	public void onChartVisibility(boolean loading) {
	}

	@Override
	public boolean isParamLocked(int position) {
		return ConfigStore.getInstance(this).shouldLoad(position);
	}

	@Override
	public void onNewsClicked(int index, ArrayList<FDCNewsItem> newsList) {
		// Records the click, then opens the story screen with the whole list and the tapped index,
		// so that screen can page through the other stories. The symbol comes from
		// currentItemIndex.
		if (symbolGroup != null) {
			ArrayList<SymbolGroupItem> symbolGroupItems = symbolGroup.uiGetSymbolGroupItems();
			if (symbolGroupItems != null) {
				SymbolObj symbolObj = symbolGroupItems.get(currentItemIndex).uiGetSymbolObj();
				reportNewsClick(symbolObj, newsList.get(index));
				Intent intent = new Intent(StockOverviewActivity.this, NewNewsStoryActivity.class);
				intent.putExtra("NewsIndex", index);
				intent.putExtra("NewsList", newsList);
				intent.putExtra("Symbol", symbolObj);
				intent.putExtra("VisitSource", "");
				intent.putExtra("", String.format("", symbolObj.getSymbolName(), symbolObj.getSymbolId()));
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean isNewsRead(String newsId) {
		// Asks settings whether this news id is recorded for the current symbol. No group, or no
		// item list, counts as not read.
		if (symbolGroup != null) {
			ArrayList<SymbolGroupItem> symbolGroupItems = symbolGroup.uiGetSymbolGroupItems();
			if (symbolGroupItems != null) {
				SymbolObj symbolObj = symbolGroupItems.get(currentItemIndex).uiGetSymbolObj();
				return AppSettings.getInstance2(StockOverviewActivity.this).checkStatement(
						symbolObj.getServiceId(),
						symbolObj.getSymbolId(),
						newsId);
			}
		}
		return false;
	}

	@Override
	public void onPriceSelected(double price) {

	}

	@Override
	public void onPageChanged(int page) {
		String pageName = "";
		// Every page number leaves the name empty, so the event is always sent with "".
		switch (page) {
			case 1:
				pageName = "";
				break;
			case 2:
				pageName = "";
				break;
			case 3:
				pageName = "";
				break;
			case 4:
				pageName = "";
				break;
		}
		if (currentItem != null) {
			AnalyticsTracker.trackProductDetailOperation(
					"",
					String.valueOf(currentItem.uiGetServiceID()),
					currentItem.uiGetSymbolID(),
					currentItem.uiGetSymbolName(),
					pageName);
		}
		// Stored so the quote page can get it back through getPageIndex.
		quotePageIndex = page;
	}

	@Override
	public int getPageIndex() {
		return quotePageIndex;
	}

	public boolean isTableModeEnabled() {
		return overviewAdapter.isPagingEnabled();
	}

	protected void onMenuRefresh(int position) {
		updateAlertIcon();
	}

	// Requests the symbol's category only for a service 16 item that is not flagged, whose market
	// id is neither -2 nor a special category. For example, an item with market id -2 is skipped;
	// it is subscribed later on message 1002. The method expects currentItem to be set whenever a
	// group exists.
	private void subscribeCurrentSymbol() {
		if (symbolGroup == null) {
			return;
		}
		final int marketId = getItemFieldValue(currentItem);
		byte serviceId = currentItem.uiGetServiceID();
		String symbolId = currentItem.uiGetSymbolID();
		if (marketId != -2 && serviceId == 16 && !SymbolColors.isFlagged(serviceId, symbolId)
				&& !SymbolColors.isSpecialCategory(marketId)) {
			SymbolColors.requestCategory(marketId);
		}
	}

	// Handles the return from the technical-analysis screen (request 3786), which reports the
	// index the user ended on. Indices 0 to size-1 are accepted: with five items, 4 is accepted
	// and 5 is ignored. The listener is called directly rather than through setCurrentItem.
	private void handleGroupResult(Intent data) {
		if (data == null) {
			return;
		}
		int symbolIndex = data.getIntExtra("SymbolGroupIdx", -1);
		if (symbolIndex >= 0) {
			if (symbolGroup != null && symbolIndex <= symbolGroup.uiGetSymbolGroupSize() - 1) {
				pageChangeListener.onPageSelected(symbolIndex);
			}
		}
	}

	private void handleSpeechResult(int resultCode, Intent data) {
		// 1 is the engine's voice-data pass code. A pass without a Traditional Chinese voice falls
		// through to the failure branch, as do the bad-data, missing-data and missing-volume codes
		// -1 to -3, and all of them show dialog 2. Any other code is ignored.
		switch (resultCode) {
			case 1:
				if (true == hasTraditionalChineseVoice(data)) {
					speechAvailable = true;
					break;
				}
			case -1:
			case -2:
			case -3:
				showTtsDialog(2);
				break;
		}
	}

	private void loadAlertSettings() {
		if (loadTask == null) {
			return;
		}
		// Sent when the sync manager reports code 5000.
		AlertRequest req = new AlertRequest("alert.data", "UserSetting", AppSettings.getInstance2(this).getAppName());
		loadTask.onRequest(req);
	}

	private void requestCloudSync() {
		// Sent when the sync manager reports code 5001.
		PushManager.getInstance(StockOverviewActivity.this).requestAlertSync(this);
	}

	private void observeViewModel() {
		viewModel.getSelectedTab().observe(this, this::onQuoteIndexChanged);
	}

	private void onQuoteIndexChanged(Integer integer) {
		// The view model's tab value is used as the top page index to rebuild.
		infoAdapter.refreshPages(integer);
	}


	private boolean hasTraditionalChineseVoice(Intent data) {
		ArrayList<String> languages = data.getStringArrayListExtra("availableVoices");
		// Locale.TRADITIONAL_CHINESE is zh_TW, so the target is "zho-TWN". The match ignores case.
		final String target = Locale.TRADITIONAL_CHINESE.getISO3Language() + "-" + Locale.TRADITIONAL_CHINESE.getISO3Country();
		for (String lang : languages) {
			if (lang.equalsIgnoreCase(target)) {
				return true;
			}
		}
		return false;
	}

	// Returns without a dialog when the engine has no text for the type. Types 1 (no engine, from
	// checkTtsData) and 2 (failed data check) get a cancel button. For those types, confirm opens
	// the engine's store page through the market link, falling back to the web link.
	private void showTtsDialog(final int type) {
		String text = TtsSpeaker.getEngineErrorText(type);
		if (text.isEmpty()) {
			return;
		}
		WarnDialog dialog = new WarnDialog(StockOverviewActivity.this, new WarnDialog.WarnDialogListener() {

			@Override
			public void onConfirm() {
				if (type == 1 || type == 2) {
					String appPackageName = getString(R.string.mbkui_string_google_tts_package_name);
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mbkui_string_google_play_market_url) + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mbkui_string_google_play_http_url) + appPackageName)));
					}
				}
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.setContent(text);
		dialog.setConfirmText(getString(R.string.mbkui_string_ok));
		if (type == 1 || type == 2) {
			dialog.setCancelText(getString(R.string.mbkui_string_cancel));
		}
		dialog.setHeadingText(getString(R.string.mbroker_app_name));
		dialog.show();
	}

	protected void showTutorialPopup(boolean anchored, String id, int resId) {
		// An open popup is dismissed first, so only one tutorial popup exists at a time.
		if (imagePopup != null) {
			imagePopup.dismiss();
			imagePopup = null;
		}
		imagePopup = new ImagePopupDialog(this,
				R.id.layout_root,
				resId,
				R.layout.mbkapp_layout_popup_close_buttom);

		imagePopup.getWindow().setWindowAnimations(R.style.style_tutorial_popup_anim);
		imagePopup.setAutoDismissDelay(20);
		// The anchored form shows the popup once for the given id. The other form waits until the
		// keyboard is hidden.
		if (anchored) {
			imagePopup.showOnce(StockOverviewActivity.this, id);
		} else {
			imagePopup.showAfterKeyboardHidden(StockOverviewActivity.this);
		}
	}

	@Override
	protected void onOriginalSignalVisit(OnOriginalSignalListener.VisitSource visitSource) {
		if (currentItem == null) {
			DebugLog.info("RDLog", "資料有誤，跳轉至主力頁面失敗");
			return;
		}

		boolean isMFDailyLimitReached = new DailyLimitChecker(AppSettings.getInstance2(StockOverviewActivity.this)).isLimitReached();
		boolean isMFVisible = isMainForceVisible();
		boolean isPurchase = SymbolRegistry.containsSymbol(currentItem.uiGetServiceID(), currentItem.uiGetSymbolID());

		Intent intent;
		// The daily-limit warning appears only when main force is not visible, the limit is
		// reached and the symbol is not in the registry. For example, a registered symbol always
		// opens the overview. In the warning, the cancel button opens the purchase screen.
		if (!isMFVisible && isMFDailyLimitReached && !isPurchase) {
			new WarnInMainForceDialog(this, new BaseConfirmDialog.ConfirmListener() {
				@Override
				public void onConfirm() {

				}

				@Override
				public void onCancel() {
					Intent intent = new Intent(StockOverviewActivity.this, PurchaseDirectionActivity.class);
					intent.putExtra("BUNDLE_STING_PURCHASE_TITLE", PurchaseItemFactory.createPurchaseItemBySelection(
							StockOverviewActivity.this,
							""));
					startActivity(intent);
				}
			},
					false,
					getString(R.string.mbkui_string_activity_stock_overview_reach_daily_limit)).show();
		} else {
			intent = new Intent(StockOverviewActivity.this, MFStockOverviewActivity.class);
			Bundle bundle = new Bundle();
			// The whole current group item and the visit source are passed as serializable extras.
			bundle.putSerializable("Symbol", currentItem);
			bundle.putSerializable("VisitSource", visitSource);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 is the alert screen, whose result refreshes the icon. 2 is the TTS data check. 3786 is
		// the technical-analysis screen.
		if (requestCode == 1) {
			updateAlertIcon();
		} else if (requestCode == 2) {
			handleSpeechResult(resultCode, data);
		} else if (requestCode == 3786) {
			handleGroupResult(data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mbkapp_menu_activity_stock_overview, menu);

		// Everything is hidden first. If refreshPages already built a real page before the menu
		// existed, the items are shown again at once.
		optionsMenu = menu;
		updateAlertIcon();
		updateOptionsMenu(false);
		if (isContentShown) {
			updateOptionsMenu(true);
		}
		return true;
	}

	// Loads the group itself if none is set. It picks one of four icons: the checked icon when the
	// symbol has alert conditions or is in the news symbols list, otherwise the empty icon, each
	// in its red form while the badge count is above 0. For example, no conditions, not listed and
	// badge 2 gives the red empty icon.
	private void updateAlertIcon() {
		if (optionsMenu == null) {
			return;
		}
		if (symbolGroup == null) {
			symbolGroup = loadSymbolGroupFromIntent();
		}
		// Uses the top pager's current item, which can differ from currentItemIndex during a
		// swipe.
		if (symbolGroup != null && stockInfoPager.getCurrentItem() < symbolGroup.uiGetSymbolGroupItems().size()) {
			SymbolGroupItem targetItem = symbolGroup.uiGetSymbolGroupItems().get(stockInfoPager.getCurrentItem());
			ArrayList<AlertCondition> conditions = AppSettings.getInstance2(this).getQuoteServer().getConditionGroup().findConditions(targetItem.uiGetServiceID(), targetItem.uiGetSymbolID());
			ArrayList<SymbolObj> cloudMemory = AppSettings.getInstance2(StockOverviewActivity.this).getSymbolGroupFile().getNewsSymbols();
			int showBadge = AppSettings.getInstance2(StockOverviewActivity.this).getBadge();
			int resId;
			if (true == conditions.isEmpty() && !cloudMemory.contains(targetItem.uiGetSymbolObj())) {
				if (showBadge > 0) {
					resId = R.drawable.mbkui_icon_action_bar_no_alert_red;
				} else {
					resId = R.drawable.mbkui_icon_action_bar_no_alert;
				}
			} else {
				if (showBadge > 0) {
					resId = R.drawable.mbkui_icon_action_bar_alert_checked_red;
				} else {
					resId = R.drawable.mbkui_icon_action_bar_alert_checked;
				}
			}
			optionsMenu.findItem(R.id.menu_Add_alertsymbol).setIcon(resId);
		}
	}

	private void updateSpeechMenu() {
		if (optionsMenu == null) {
			return;
		}
		// With voice on and a signed-in user, a running page shows only stop and an idle page
		// shows play. Otherwise only the close item shows, which leads to login or the speech
		// settings. The shared final line hides stop except in the early-return branch.
		if (true == AppSettings.getInstance2(StockOverviewActivity.this).getEnvelopeHelper().load().isVoiceOn()
				&& !AppSettings.getInstance2(StockOverviewActivity.this).isGuestUser()) {
			boolean isEnabled = (currentInfoFragment != null) ? currentInfoFragment.isRunning() : false;
			if (true == isEnabled) {
				optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(false);
				optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
				optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);
				return;
			} else {
				optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(false);
				optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
			}
		} else {
			optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(true);
			optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
		}
		optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
	}

	// The static items are set first. Then a dynamic group is rebuilt: 500 first, then the bottom
	// pager's page ids, then 40 for qualifying symbols. The group is removed and added again on
	// each call so entries do not pile up.
	private void updateOptionsMenu(boolean isVisible) {
		if (optionsMenu == null) {
			return;
		}

		if (true == isVisible) {
			updateSpeechMenu();
			// The alert item is shown only for symbols isAlertSupported accepts. It is never
			// hidden in this branch, so it keeps its earlier state.
			if (true == isAlertSupported()) {
				optionsMenu.findItem(R.id.menu_Add_alertsymbol).setVisible(isVisible);
			}
			optionsMenu.findItem(R.id.menu_Add_PortfolioQuote).setVisible(isVisible);
		} else {
			optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(isVisible);
			optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(isVisible);
			optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(isVisible);
			optionsMenu.findItem(R.id.menu_Add_alertsymbol).setVisible(isVisible);
			optionsMenu.findItem(R.id.menu_Add_PortfolioQuote).setVisible(isVisible);
			optionsMenu.findItem(R.id.menu_TA).setVisible(isVisible);
		}

		final int MENU_GROUP_ID = 9999;

		ArrayList<Integer> tabIds = new ArrayList<>();
		tabIds.add(500);

		// Menu item ids are tab ids, so onOptionsItemSelected's final branch passes them to
		// handleMenuAction. For example, pages 1 and 5 give entries 500, 1 and 5.
		if (overviewAdapter != null && overviewAdapter.getPageIds() != null) {
			tabIds.addAll(overviewAdapter.getPageIds());
		}

		if (symbolGroup != null && currentItemIndex >= 0 && currentItemIndex < symbolGroup.uiGetSymbolGroupItems().size()) {
			SymbolGroupItem item = symbolGroup.uiGetSymbolGroupItems().get(currentItemIndex);
			byte serviceId = item.uiGetServiceID();
			String symbolId = item.uiGetSymbolID();
			final int marketId = getItemFieldValue(item);
			int colorIdx  = SymbolColors.getLevelIndex(serviceId, symbolId, marketId);
			// A service 16 symbol whose level index is none of 0, 1, 2, 4 and 6 gets entry 40. An
			// unflagged service 122 symbol gets it too. The services differ, so at most one of the
			// two adds it.
			if (16 == serviceId && colorIdx != 0
					&& colorIdx != 1
					&& colorIdx != 2
					&& colorIdx != 4
					&& colorIdx != 6) {
				tabIds.add(40);
			}
			if (122 == serviceId && !SymbolColors.isFlagged(serviceId, symbolId)) {
				tabIds.add(40);
			}
		}


		optionsMenu.removeGroup(MENU_GROUP_ID);
		for (int i = 0; i < tabIds.size(); i++) {
			int tabId = tabIds.get(i);
			optionsMenu.add(MENU_GROUP_ID, tabId, 0, StockTabs.getTitle(tabId));
		}
		optionsMenu.setGroupVisible(MENU_GROUP_ID, isVisible);
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void reportNewsClick(SymbolObj symbolObj, FDCNewsItem item) {
		// The news time is converted between the two formats only when present. A parse failure
		// leaves it "". A null symbol id or name is sent as "".
		String newsId = item.getSn();
		String headline = item.getTitle();
		String newsSource = item.src;
		String newsType = item.ymd;
		String newsTime = "";

		if (item.strTime != null) {
			SimpleDateFormat srcformat = new SimpleDateFormat("", Locale.getDefault());
			SimpleDateFormat destformat = new SimpleDateFormat("", Locale.getDefault());
			try {
				Date date = srcformat.parse(item.strTime);
				if (date != null) {
					newsTime = destformat.format(date);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		AnalyticsTracker.trackBrowseNews(
				newsId,
				"",
				headline,
				newsSource,
				symbolObj.getSymbolId() == null ? "" : symbolObj.getSymbolId(),
				symbolObj.getSymbolName() == null ? "" : symbolObj.getSymbolName(),
				newsType,
				newsTime,
				"");
	}

	private boolean isAlertSupported() {
		if (symbolGroup != null) {
			// Alerts are offered for unflagged service 16 symbols and for every service 122
			// symbol.
			SymbolGroupItem item = symbolGroup.uiGetSymbolGroupItems().get(currentItemIndex);
			if ((16 == item.uiGetServiceID() && !SymbolColors.isFlagged(item.uiGetServiceID(), item.uiGetSymbolID())) ||
					(122 == item.uiGetServiceID())) {
				return true;
			}
		}
		return false;
	}

	// Shown by loadCallback when an error arrives with no message or with code -6.
	private void showResetComplete() {
		WarnDialog dialog = new WarnDialog(StockOverviewActivity.this, new WarnDialog.WarnDialogListener() {
			@Override
			public void onConfirm() {
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.setHeadingText(getString(R.string.mbkapp_string_activity_order_request_waring_dialog_message_text));
		dialog.setContent(getString(R.string.mbkapp_string_dialog_string_server_message_sendmsgonly_reset_complete));
		dialog.setConfirmText(getString(R.string.mbkui_string_confirm));
		dialog.show();
	}

	// Returns a new group with the same index, name and maximum size that keeps only items whose
	// status is not 0, in order. The input group is untouched. For example, statuses 1, 0 and 2
	// leave two items.
	private SymbolGroup filterValidItems(SymbolGroup group) {
		if (group == null) {
			return null;
		}
		byte serviceId;
		String symbolId;
		SymbolGroup filteredGroup = new SymbolGroup(group.uiGetGroupIndex(), group.uiGetGroupName(), group.uiGetMaxItemSize());
		for (SymbolGroupItem item : group.uiGetSymbolGroupItems()) {
			serviceId = item.uiGetServiceID();
			symbolId = item.uiGetSymbolID();
			if (SymbolManager.getInstance().getSymbolStatus(serviceId, symbolId) != 0) {
				filteredGroup.uiAddSymbolGroupItemToLast(item);
			}
		}
		return filteredGroup;
	}

	@Override
	public void onRequestCode(int msgCode) {
		if (5000 == msgCode) {
			loadAlertSettings();
		} else if (5001 == msgCode) {
			requestCloudSync();
		} else {
			// Any other code also closes the progress dialog, so an unexpected reply does not
			// leave it open.
			dismissProgress();
			DebugLog.warn("RDLog", " 出現未定義的MsgCode : " + msgCode);
		}
	}

	// Chooses the group by the entry point, treating a missing entry point as 1. Nearly every
	// branch calls loadAllPages so placeholders match the new group, and the adapter is notified
	// once at the end. The default branch, and a null list at 17, leave the previous group and
	// pages in place.
	private SymbolGroup loadSymbolGroupFromIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return null;
		}
		PortfolioSymbolGroup symbolGroupFile = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
		int enterPoint = bundle.getInt("啟始進入點", 1);
		switch (enterPoint) {
			case 1:
				// Only this entry point sets groupIndex, which isFavorite and the add-stock dialog
				// depend on.
				groupIndex = bundle.getInt("自選群組別", 0);
				symbolGroup = filterValidItems(symbolGroupFile.getCustomGroup(groupIndex));
				infoAdapter.loadAllPages();
				break;
			case 2:
				symbolGroup = filterValidItems(symbolGroupFile.getClassifiedGroup());
				infoAdapter.loadAllPages();
				break;
			case 3:
				symbolGroup = filterValidItems(symbolGroupFile.getSearchGroup());
				infoAdapter.loadAllPages();
				break;
			case 4:
				symbolGroup = filterValidItems(symbolGroupFile.getBrowseGroup());
				infoAdapter.loadAllPages();
				// -1 lets setupFromIntent choose the start page by the requested symbol instead of
				// a stored index.
				currentItemIndex = -1;
				break;
			case 5:
				symbolGroup = filterValidItems(symbolGroupFile.getSortGroup());
				infoAdapter.loadAllPages();
				break;
			case 6:
				if (symbolGroup == null) {
					// An existing group is kept. Otherwise the related-product symbols that
					// onRelationSelected saved are used.
					symbolGroup = filterValidItems(symbolGroupFile.getRelatedProductGroup());
				}
				infoAdapter.loadAllPages();
				break;
			case 7:
				final String requestSymbolId = bundle.getString("當前商品SymbolID");
				if (requestSymbolId != null) {
					byte requestServiceId = bundle.getByte("當前商品ServiceID", (byte) 16);
					SymbolGroupItem security = new SymbolGroupItem(requestServiceId, requestSymbolId, requestSymbolId);
					// Adding the requested symbol to history before reading the browse group puts
					// it first in that group.
					addToHistory(security);
				}
				symbolGroup = filterValidItems(symbolGroupFile.getBrowseGroup());
				infoAdapter.loadAllPages();
				final int count = bundle.getInt("價量警示次數", 0);
				// Five or more price-volume alerts open the reset dialog. Both of its buttons
				// remove the count extra.
				if (count >= 5) {
					showResetVolumeAlertDialog();
				}
				break;
			case 8:
			case 9:
			case 12:
				final String requestSymbolIdFromOther = bundle.getString("當前商品SymbolID");
				if (requestSymbolIdFromOther != null) {
					byte requestServiceIdFromOther = bundle.getByte("當前商品ServiceID", (byte) 16);
					SymbolGroupItem security = new SymbolGroupItem(requestServiceIdFromOther, requestSymbolIdFromOther, requestSymbolIdFromOther);
					addToHistory(security);
				}
				symbolGroup = filterValidItems(symbolGroupFile.getBrowseGroup());
				infoAdapter.loadAllPages();
				break;
			case 10:
				symbolGroup = filterValidItems(symbolGroupFile.getInternationalIndexGroup());
				// For guests, items whose id equals any of the four listed ids are removed before
				// the pages are built.
				if (AppSettings.getInstance2(this).isGuestUser()) {
					ArrayList<SymbolGroupItem> groupItems = symbolGroup.uiGetSymbolGroupItems();
					for (int i = 0; i < symbolGroup.uiGetSymbolGroupSize(); i++) {
						SymbolGroupItem item = symbolGroup.uiGetSymbolGroupItems().get(i);
						if (item.uiGetSymbolID().equals("") || item.uiGetSymbolID().equals("")
								|| item.uiGetSymbolID().equals("") || item.uiGetSymbolID().equals("")) {
							groupItems.remove(item);
						}
					}
					symbolGroup.uiSetSymbolGroupItems(groupItems);
				}
				infoAdapter.loadAllPages();
				break;
			case 11:
				symbolGroup = filterValidItems(symbolGroupFile.getPushGroup());
				if (symbolGroup != null) {
					for (int i = 0; i < symbolGroup.uiGetSymbolGroupItems().size(); i++) {
						// Every pushed symbol is recorded in the browse history.
						addToHistory(symbolGroup.uiGetSymbolGroupItems().get(i));
					}
				}
				infoAdapter.loadAllPages();
				break;
			case 14:
				bundle.getString("當前商品SymbolID");
				bundle.getByte("當前商品ServiceID", (byte) 16);
				final List<AddStockManageData> stockList = (List<AddStockManageData>) bundle.getSerializable("BUNDLE_List_StockManage");

				final ArrayList<SymbolGroupItem> items = new ArrayList<>();
				for (AddStockManageData data : stockList) {
					SymbolGroupItem item = new SymbolGroupItem(data.getServiceId().byteValue(), data.getSymbolId(), data.getSymbolId());
					items.add(item);
				}
				// The group is built straight from the serialized list with the given start
				// position, without the status filter.
				currentItemIndex = bundle.getInt("BUNDLE_POSITION_StockManage", 0);
				symbolGroup = new SymbolGroup(99, "", stockList.size());
				symbolGroup.uiReplaceSymbolGroupItems(items);
				infoAdapter.loadAllPages();
				break;
			case 15:
				symbolGroup = filterValidItems(symbolGroupFile.getStockInventoryGroup());
				infoAdapter.loadAllPages();
				break;
			case 16:
				symbolGroup = filterValidItems(symbolGroupFile.getTempNewsGroup());
				infoAdapter.loadAllPages();
				break;
			case 17:
				// The start position and list come from the extras. A missing list leaves the
				// earlier group unchanged.
				currentItemIndex = bundle.getInt("BUNDLE_Current_Position");
				ArrayList<SymbolObj> list = (ArrayList<SymbolObj>) bundle.getSerializable("BUNDLE_Current_List");
				if (list == null) {
					break;
				}
				symbolGroup = new SymbolGroup(0, "", list.size());
				for (SymbolObj symbol : list) {
					SymbolGroupItem item = new SymbolGroupItem(symbol.m_byServiceID, symbol.m_strSymbolID, symbol.m_strSymbolName);
					symbolGroup.uiAddSymbolGroupItemToLast(item);
				}
				infoAdapter.loadAllPages();
				break;
			default:
				break;
		}
		infoAdapter.notifyDataSetChanged();
		return symbolGroup;
	}

	// Fills the screen from the intent. The title is set first. An empty group stops before any
	// page is selected.
	private void setupFromIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		symbolGroup = loadSymbolGroupFromIntent();
		if (symbolGroup == null) {
			setTitleText(stockOverviewTitle);
			return;
		}
		setTitleText(symbolGroup.uiGetGroupName());
		if (stockInfoPager.getAdapter() != null) {
			stockInfoPager.getAdapter().notifyDataSetChanged();
		}

		if (symbolGroup.uiGetSymbolGroupItems().isEmpty()) {
			return;
		}


		int movePageIndex = bundle.getInt("移動到指定頁籤", -1);


		String symbolId = bundle.getString("當前商品SymbolID");
		int initIndex = 0;
		// The requested symbol decides the start page, or 0 when it is not in the group. For
		// example, in a group A, B, C a request for B gives index 1. That item becomes currentItem
		// if none is set, goes to history and is subscribed.
		if (symbolId != null) {
			byte serviceId = bundle.getByte("當前商品ServiceID", (byte) 16);
			int idx = symbolGroup.uiIndexOfSymbolGroupItems(serviceId, symbolId);
			if (-1 != idx) {
				initIndex = idx;
			}

			SymbolGroupItem security = symbolGroup.uiGetSymbolGroupItems().get(initIndex);

			if (currentItem == null) {
				currentItem = security;
			}
			addToHistory(security);
			subscribeCurrentSymbol();
		}
		// A stored index other than -1 wins over the requested symbol. Otherwise the chosen index
		// becomes currentItemIndex.
		if (currentItemIndex != -1) {
			initIndex = currentItemIndex;
		} else {
			currentItemIndex = initIndex;
		}

		// setCurrentItem does not fire onPageSelected when the pager is already at that index, so
		// the listener is called directly in that case.
		if (stockInfoPager.getCurrentItem() == initIndex) {
			pageChangeListener.onPageSelected(initIndex);
		} else {
			stockInfoPager.setCurrentItem(initIndex);
		}
		// The move-to-tab extra is used once, then removed and written back so later calls do not
		// apply it again.
		if (-1 != movePageIndex) {
			handleMenuAction(movePageIndex);
			bundle.remove("移動到指定頁籤");
			Intent intent = getIntent();
			intent.replaceExtras(bundle);
			setIntent(intent);
		}
		showTutorialPopup(true, "Quote2.0", R.drawable.mbkapp_tutorial_quote);

		if (symbolId != null && !promotionShown && AppSettings.getInstance2(getApplicationContext()).getTodaysPromotion(AppSettings.getInstance2(getApplicationContext()).getTodaysDate())) {
			showNewYearPromotionOnce(symbolId);
		}
	}

	// Set only once the promotion screen has started, so setupFromIntent does not start it again
	// while this activity lives.
	private boolean promotionShown = false;

	private void showNewYearPromotionOnce(String symbolId) {
		// The promotion starts only for a signed-in user when the symbol id and today's date equal
		// the listed strings.
		if (symbolId.equals("") && !AppSettings.getInstance2(getApplicationContext()).isGuestUser()
				&& AppSettings.getInstance2(getApplicationContext()).getTodaysDate().equals("")) {
			Intent intent = new Intent(StockOverviewActivity.this, NewYearPromotionActivity.class);
			startActivity(intent);
			promotionShown = true;
		}
	}

	// True once a real page exists for the selected symbol. It decides menu visibility, the tab
	// ids and the product-visit record.
	private boolean isContentShown = false;

	// Null until onCreateOptionsMenu runs. The menu helpers return early while it is null.
	private Menu optionsMenu = null;

	private ViewPager stockInfoPager;
	private InfoPagerAdapter infoAdapter;
	private QuotePageViewFragment quotePageFragment;
	private FrameLayout middleFragmentContainer;

	private PagerSlidingTabStrip bottomTabStrip;
	private FrameLayout bottomPagerContainer;
	private CustomViewPager bottomViewPager;
	private StockOverviewAdapter overviewAdapter;
	// -1 unless the group is a portfolio group opened through entry point 1.
	private int groupIndex = -1;
	private TextView middleTimeoutText = null;
	private ProgressBar middleProgressBar = null;
	private TextView bottomTimeoutText = null;
	private ProgressBar bottomProgressBar = null;
	// -1 means no page has been chosen yet.
	private int currentItemIndex = -1;
	private SymbolGroupItem currentItem = null;
	// The stop and state handle of the latest real info page. Placeholders leave it unchanged.
	private BaseInfoFragment.RefreshCallback currentInfoFragment = null;

	private QuickLoginBottomSheetDialog quickLoginDialog = null;
	private RequestSpeechSettingDialog speechSettingDialog = null;
	// Set by a passing TTS data check and cleared by onVoiceFailed. Info pages read it as their
	// speech-enabled answer.
	private boolean speechAvailable = false;
	private ScreenWakeLock screenWakeLock = null;
	private CloudSyncManager dataLoader;
	private CloudSyncManager.SyncRequestListener loadTask;
	private SymbolGroup symbolGroup;

	private ScreenAdapter layoutHelper;

	// Must stay equal to MENU_GROUP_ID in updateOptionsMenu, because message 1001 hides the group
	// by this id.
	private final int menuGroupId = 9999;

	private int quotePageIndex = 0;

	@Override
	@SensorsDataInstrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (R.id.menu_TA == id) {
			if (symbolGroup != null) {
				ConfigStore.getInstance(StockOverviewActivity.this).setSelectedTab(0);
				// The index is looked up from the pager's current item, with 0 used when it is not
				// found.
				SymbolGroupItem currentItem = symbolGroup.uiGetSymbolGroupItems().get(stockInfoPager.getCurrentItem());
				int index = symbolGroup.uiGetSymbolGroupItems().indexOf(currentItem);
				if (-1 == index) {
					index = 0;
				}
				Intent intent = new Intent(StockOverviewActivity.this, MBkTaActivity.class);
				intent.putExtra("SymbolGroup", symbolGroup);
				intent.putExtra("SymbolGroupIdx", index);
				String secondIdctLayoutId = overviewAdapter.getBuySellChartTag();
				if (secondIdctLayoutId != null) {
					intent.putExtra("FirstIdctLayoutId", "TA_IDCT_K_CHART");
					intent.putExtra("SecondIdctLayoutId", secondIdctLayoutId);
				}
				startActivity(intent);
			}
			SensorsDataAutoTrackHelper.trackMenuItem(this, item);
			return true;
		} else if (R.id.menu_Add_PortfolioQuote == id) {
			SymbolGroupItem groupItem = symbolGroup.uiGetSymbolGroupItems().get(currentItemIndex);
			byte serviceId = groupItem.uiGetServiceID();
			String symbolId = groupItem.uiGetSymbolID();

			final int marketId = getItemFieldValue(groupItem);
			int colorIndex = SymbolColors.getLevelIndex(serviceId, symbolId, marketId);

			Log.e("onOptionsItemSelected", "onOptionsItemSelected: " + groupItem.uiGetSymbolID());

			// The self-manage dialog is used for services 16, 21 and 122 whose level index is 3, 6
			// or 7. For example, service 21 with level 3 gets it, while service 21 with level 4
			// gets the plain add-stock dialog.
			boolean canSelfManage = (16 == serviceId) || (21 == serviceId) || (122 == serviceId);
			boolean canManageSymbol = (6 == colorIndex) || (7 == colorIndex) || (3 == colorIndex);

			if (canSelfManage && canManageSymbol) {
				new AddStockSelfAndManageDialog(
						groupItem.uiGetServiceID(),
						groupItem.uiGetSymbolID(),
						infoAdapter.getCurrentPageTitle(),
						SmartSearchResultListView.primaryMode,
						new AddStockSelfAndManageDialog.DialogCallback() {
							@Override
							public void onConfirm() {
							}

							@Override
							public void onCancel() {
							}
						})
						.showDialog(getSupportFragmentManager());

			} else {
				AddStockDialog addStockDialog = new AddStockDialog(StockOverviewActivity.this, groupItem.uiGetServiceID(), groupItem.uiGetSymbolID(), infoAdapter.getCurrentPageTitle(), new AddStockDialog.ActionListener() {
					@Override
					public void onConfirm() {

					}

					@Override
					public void onCancel() {

					}
				});
				// A portfolio entry presets the dialog to the group it came from.
				if (groupIndex >= 0) {
					addStockDialog.setIndex(groupIndex);
				}
				addStockDialog.show();
			}
			SensorsDataAutoTrackHelper.trackMenuItem(this, item);
			return true;
		} else if (R.id.menu_Add_alertsymbol == id) {
			if (symbolGroup != null) {
				SymbolGroupItem targetItem = symbolGroup.uiGetSymbolGroupItems().get(stockInfoPager.getCurrentItem());
				Intent intent = new Intent(this, AlertAddActivity.class);
				intent.putExtra("ServiceID", targetItem.uiGetServiceID());
				intent.putExtra("SymbolID", targetItem.uiGetSymbolID());
				intent.putExtra("SymbolName", infoAdapter.getCurrentPageTitle());
				// Request 1 makes onActivityResult refresh the alert icon on return.
				startActivityForResult(intent, 1);
			}
			SensorsDataAutoTrackHelper.trackMenuItem(this, item);
			return true;
		} else if (android.R.id.home == id) {

		} else if (R.id.menu_SpeechClose == id) {
			if (true == AppSettings.getInstance2(StockOverviewActivity.this).isGuestUser()) {
				// Guests get the quick-login sheet and other users the speech-setting dialog. Both
				// are built once and reused until onControllerReset drops them.
				if (quickLoginDialog == null) {
					quickLoginDialog = new QuickLoginBottomSheetDialog(this, false, false);
				}
				quickLoginDialog.show(getSupportFragmentManager(), "Dialog");
			} else {
				if (speechSettingDialog == null) {
					speechSettingDialog = new RequestSpeechSettingDialog(this, speechSettingCallback);
				}
				speechSettingDialog.show();
			}
		} else if (R.id.menu_SpeechPlay == id) {
			checkTtsData();
		} else if (R.id.menu_SpeechStop == id) {
			stopSpeech();
		} else if (R.id.menu_FlowerAI == id) {
			startActivity(new Intent(StockOverviewActivity.this, IWowCenterActivity.class));
		} else {
			// Handles the dynamic tab entries that updateOptionsMenu adds.
			handleMenuAction(id);
		}

		boolean retValue = super.onOptionsItemSelected(item);
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		return retValue;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Speech stops whenever the activity leaves the foreground.
		stopSpeech();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}

	private void handleMenuAction(int actionId) {
		// 500 leads to the phone-order setting dialog, 40 opens basic analysis for the top pager's
		// current symbol, and any other id selects that bottom page.
		if (actionId == 500) {
			onBackNavigate();
		} else if (actionId == 40) {
			SymbolGroupItem currentItem = symbolGroup.uiGetSymbolGroupItems().get(stockInfoPager.getCurrentItem());
			SymbolObj symbolObj = new SymbolObj(currentItem.uiGetSymbolID(), currentItem.uiGetSymbolName(), currentItem.uiGetServiceID());
			Intent intent = new Intent(StockOverviewActivity.this, StockBasicAnalysisActivity.class);
			intent.putExtra("Symbol", symbolObj);
			intent.putExtra("", groupIndex);
			startActivity(intent);

			if (this.currentItem != null) {
				AnalyticsTracker.trackProductDetailOperation(
						"",
						String.valueOf(this.currentItem.uiGetServiceID()),
						this.currentItem.uiGetSymbolID(),
						this.currentItem.uiGetSymbolName(),
						"");
			}
		} else {
			overviewAdapter.selectPageById(actionId);
		}
	}

	private void checkTtsData() {
		try {
			Intent intent = new Intent();
			intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
			intent.setPackage(getString(R.string.mbkui_string_google_tts_package_name));
			// Request 2 returns the engine's check result to handleSpeechResult. A missing engine
			// shows dialog type 1 instead.
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			showTtsDialog(1);
		}
	}

	private void openOddLots() {
		SymbolGroupItem currentItem = symbolGroup.uiGetSymbolGroupItems().get(stockInfoPager.getCurrentItem());
		Intent intent = new Intent(this, OddLotOverviewActivity.class);
		intent.putExtra("ServiceID", currentItem.uiGetServiceID());
		intent.putExtra("SymbolID", currentItem.uiGetSymbolID());
		intent.putExtra("SymbolName", infoAdapter.getCurrentPageTitle());
		startActivity(intent);
	}

	private void stopSpeech() {
		if (currentInfoFragment != null) {
			currentInfoFragment.stop();
		}
	}

	// Unlike the TA menu item, this passes currentItemIndex. Request 3786 brings back the final
	// index through handleGroupResult.
	private void openTechnicalAnalysis() {
		if (symbolGroup != null) {
			ConfigStore.getInstance(StockOverviewActivity.this).setSelectedTab(0);
			Intent intent = new Intent(StockOverviewActivity.this, MBkTaActivity.class);
			intent.putExtra("SymbolGroup", symbolGroup);
			infoAdapter.getCurrentPageTitle();
			intent.putExtra("SymbolGroupIdx", currentItemIndex);
			String secondIdctLayoutId = overviewAdapter.getBuySellChartTag();
			if (secondIdctLayoutId != null) {
				intent.putExtra("FirstIdctLayoutId", "TA_IDCT_K_CHART");
				intent.putExtra("SecondIdctLayoutId", secondIdctLayoutId);
			}
			if (currentItem != null) {
				AnalyticsTracker.trackProductDetailOperation(
						"",
						String.valueOf(this.currentItem.uiGetServiceID()),
						this.currentItem.uiGetSymbolID(),
						this.currentItem.uiGetSymbolName(),
						""
				);
			}
			startActivityForResult(intent, 3786);
		}
	}

	@Override
	protected void onPostCreate() {
		// Drops any placeholder timeout or ready messages that are still queued, so they cannot
		// act on a rebuilt page.
		handler.removeMessages(1001);
		handler.removeMessages(1002);
	}

	@Override
	protected boolean handleCustomMessage(Message msg) {
		boolean isHandled = true;
		switch (msg.what) {
			case 1001:
				bottomProgressBar.setVisibility(View.INVISIBLE);
				bottomTimeoutText.setVisibility(View.VISIBLE);
				middleProgressBar.setVisibility(View.INVISIBLE);
				middleTimeoutText.setVisibility(View.VISIBLE);
				optionsMenu.setGroupVisible(menuGroupId, false);
				break;
			case 1002:
				infoAdapter.refreshInfoPage(currentItemIndex);
				subscribeCurrentSymbol();
				break;
			default:
				isHandled = false;
				break;
		}
		return isHandled;
	}

	private void showResetVolumeAlertDialog() {
		WarnDialog dialog = new WarnDialog(StockOverviewActivity.this, new WarnDialog.WarnDialogListener() {
			@Override
			public void onConfirm() {
				// Confirming deletes the quote server's file, shows progress and requests a token
				// sync. Both buttons clear the count extra so the dialog is not shown again when
				// the intent is read again.
				AppSettings.getInstance2(StockOverviewActivity.this).getQuoteServer().deleteFile();

				showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_alert_message_Update));
				PushManager.getInstance(StockOverviewActivity.this).requestTokenSync(StockOverviewActivity.this);

				clearIntentExtra();
			}

			@Override
			public void onCancel() {
				clearIntentExtra();
			}
		});
		dialog.setContent("價量警示次數已達上限，是否重置？否則將不再提示");
		dialog.setConfirmText("");
		dialog.setCancelText("");
		dialog.setHeadingText("");
		dialog.show();
	}

	private void clearIntentExtra() {
		// Intent.getExtras returns a copy, so the change counts only after replaceExtras.
		final Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		bundle.remove("價量警示次數");
		getIntent().replaceExtras(bundle);
	}

	// Replaces any open progress dialog with an indeterminate one that cannot be cancelled.
	private void showProgress(String msg) {
		dismissProgress();
		progressDialog = ProgressDialog.show(StockOverviewActivity.this, getString(R.string.mbroker_app_name), msg, false, false);
	}

	private ProgressDialog progressDialog = null;
	private ShareImageHelper watermarkConfig = null;

	public boolean isPremiumOnly() {
		return false;
	}

	public boolean isSectionVisible() {
		return false;
	}

	public boolean isBuySellHidden() {
		return false;
	}

	public boolean isOddLotMode() {
		return false;
	}

	public boolean isSwipeEnabled() {
		return true;
	}

	@Override
	public boolean isTickEnabled() {
		return true;
	}

	private int maxItems = 20;

	// Each char is cut to its low byte before hashing. Each digest byte becomes two lowercase hex
	// digits, with a leading 0 below 0x10, so byte 0x0a gives "0a". The result is "" when the
	// digest cannot be created.
	private static String md5Hex(String str) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("");
		} catch (Exception e) {
			DebugLog.error("RDLOG", "MD5 Error=" + e.toString());
		}

		char[] chardata = str.toCharArray();
		byte[] bytedata = new byte[chardata.length];
		for (int i = 0; i < chardata.length; i++) {
			bytedata[i] = (byte) chardata[i];
		}
		if (md == null) {
			return "";
		}

		byte[] bytes = md.digest(bytedata);
		StringBuffer digest = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int digit = bytes[i] & 0x000000FF;
			if (digit < 0x00000010) {
				digest.append("0");
			}
			digest.append(Integer.toHexString(digit));
		}

		return digest.toString();
	}

	// Moves the item to the front of the stored browse group and saves the group. For example, a
	// full group A, B, C of size 3 given B becomes B, A, C; given D it drops C and becomes D, A,
	// B.
	public void addToHistory(SymbolGroupItem item) {
		if (item == null) {
			DebugLog.error("RDLOG", "[StockOverViewActivity][addInToHistory]GroupItem = null");
		}
		final SymbolGroup browseGroup = AppSettings.getInstance2(StockOverviewActivity.this).getSymbolGroupFile().getBrowseGroup();
		if (browseGroup.uiIsItemExist(item)) {
			browseGroup.uiRemoveSymbolGroupItem(item);
		}
		if (browseGroup.uiIsItemFull()) {
			browseGroup.uiRemoveSymbolGroupItemFromLast();
		}
		browseGroup.uiAddSymbolGroupItemToFront(item);
		AppSettings.getInstance2(StockOverviewActivity.this).getSymbolGroupFile().saveBrowseGroup(browseGroup);
	}

	private StockOverviewAdapter.SymbolSource defaultListener = new StockOverviewAdapter.SymbolSource() {
	};
	// Forwards page codes from the info-page callbacks and onOverviewClick to the bottom adapter,
	// and does nothing until that adapter exists.
	private StockOverviewAdapter.PageSelectListener overviewListener = new StockOverviewAdapter.PageSelectListener() {
		@Override
		public void onPageSelected(int pageCode) {
			if (overviewAdapter != null) {
				overviewAdapter.selectPageById(pageCode);
			}
		}
	};

	private StockOverviewAdapter.SymbolSource defaultTabListener = new StockOverviewAdapter.SymbolSource() {
	};
	// Bound into the bottom adapter in onRefreshRequested. It behaves exactly like
	// overviewListener.
	private StockOverviewAdapter.PageSelectListener tabListener = new StockOverviewAdapter.PageSelectListener() {
		@Override
		public void onPageSelected(int pageCode) {
			if (overviewAdapter != null) {
				overviewAdapter.selectPageById(pageCode);
			}
		}
	};

	private CloudSyncManager.SyncCallback loadCallback = new CloudSyncManager.SyncCallback() {
		@Override
		public void onResult(int parm, String token, boolean isBadge, HashMap<String, AlertData> data) {

		}

		@Override
		public void onError(int code, String msg) {
			dismissProgress();
			// An error with no message, or code -6, is treated as a finished reset. Other errors
			// show a toast with the code.
			if (msg == null || msg.isEmpty() || code == -6) {
				showResetComplete();
			} else {
				Toast.makeText(StockOverviewActivity.this, getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail, getString(R.string.mbkapp_string_cloud_price), Integer.toString(code)), Toast.LENGTH_LONG).show();
			}
		}
	};

	private RequestSpeechSettingDialog.SpeechSettingListener speechSettingCallback = new RequestSpeechSettingDialog.SpeechSettingListener() {
		@Override
		public void onConfirm() {
			Intent intent = new Intent(StockOverviewActivity.this, SpeechSettingActivity.class);
			startActivity(intent);
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Speech stops first so the old symbol's announcement ends. Then the selection state
			// is reset, the menu hidden, the top pages rebuilt at this position, the symbol
			// subscribed and recorded in history. setupFromIntent and handleGroupResult also call
			// this method directly.
			stopSpeech();

			if (symbolGroup == null) {
				return;
			}
			SymbolGroupItem security = symbolGroup.uiGetSymbolGroupItems().get(position);
			currentItem = security;
			currentItemIndex = position;
			isContentShown = false;
			bottomTimeoutText.setVisibility(View.GONE);
			middleTimeoutText.setVisibility(View.GONE);
			updateOptionsMenu(isContentShown);
			infoAdapter.refreshInfoPage(position);
			subscribeCurrentSymbol();
			addToHistory(security);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private ViewPager.OnPageChangeListener bottomPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Any bottom scroll clears the static touch flag.
			TendencyViewSearch.touching = false;
		}

		@Override
		public void onPageSelected(final int position) {
			final String pageCode = String.valueOf(overviewAdapter.getPageTitle(position));

			if (currentItem != null) {
				AnalyticsTracker.trackProductDetailOperation(
						"",
						String.valueOf(currentItem.uiGetServiceID()),
						currentItem.uiGetSymbolID(),
						currentItem.uiGetSymbolName(),
						pageCode);
			}

			AlertDialogHelper.send(StockOverviewActivity.this, AppSettings.getInstance2(StockOverviewActivity.this).getUserId(), getString(R.string.mbroker_app_name), "", pageCode);

			// Paging is turned off only when the current bottom page id is 0 and the adapter does
			// not allow paging; any other page turns it back on. The check reads the pager's
			// current item rather than the position argument.
			if (overviewAdapter.getPageIds().get(bottomViewPager.getCurrentItem()) == 0) {
				if (true != overviewAdapter.isPagingEnabled()) {
					bottomViewPager.setPagingEnabled(false);
				}
			} else {
				bottomViewPager.setPagingEnabled(true);
			}

			// The promotion opens only for one given symbol and page title, for a signed-in user,
			// on the promoted date.
			if (currentItem.uiGetSymbolID().equals("AAPL") && overviewAdapter.getPageTitle(position).equals("") && !AppSettings.getInstance2(getApplicationContext()).isGuestUser()) {
				String todayDate = AppSettings.getInstance2(getApplicationContext()).getTodaysDate();
				if (AppSettings.getInstance2(getApplicationContext()).getTodaysPromotion(todayDate) && todayDate.equals("")) {
					Intent intent = new Intent(StockOverviewActivity.this, NewYearPromotionActivity.class);
					startActivity(intent);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	// Page codes 41 to 43 combine a base URL with the current symbol id ("" without a symbol).
	// Codes 45 to 51 use the host chosen by dev mode. Any other code gives "".
	@Override
	public String getUrlFor(int pageCode) {
		String result = "";

		SymbolObj symbolObj = null;

		if (symbolGroup != null) {
			ArrayList<SymbolGroupItem> symbolGroupItems = symbolGroup.uiGetSymbolGroupItems();
			if (symbolGroupItems != null) {
				symbolObj = symbolGroupItems.get(currentItemIndex).uiGetSymbolObj();
			}
		}

		switch (pageCode) {
			case 41:
				result = String.format("", AccountFormatter.stockIdAUrl(), symbolObj != null ? symbolObj.getSymbolId() : "");
				break;
			case 42:
				result = String.format("", AccountFormatter.stockIdBUrl(), symbolObj != null ? symbolObj.getSymbolId() : "");
				break;
			case 43:
				result = String.format("", AccountFormatter.stockIdCUrl(), symbolObj != null ? symbolObj.getSymbolId() : "");
				break;
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
				result = AccountFormatter.b2bHostUrl(AppSettings.getInstance2(this).isDevMode());
				break;
		}
		return result;
	}

	// The referrer path defaults to the account argument and is replaced for codes 45 to 51. The
	// time stamp is the UTC year, month, day and hour as ten digits. The code value is the digest
	// of the time stamp, the device id and "1".
	@Override
	public String formatPostBody(int pageCode, String symbolId, String account) {
		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.TAIWAN);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		String url = account;
		switch (pageCode) {
			case 45:
				url = "/web/dividendPolicy";
				break;
			case 46:
				url = "/web/income";
				break;
			case 47:
				url = "";
				break;
			case 48:
				url = "/web/report/incomeStatement";
				break;
			case 49:
				url = "/web/report/balanceSheet";
				break;
			case 50:
				url = "/web/strengthAnalysis";
				break;
			case 51:
				url = "/web/companyBasic";
				break;
			default:
				break;
		}

		String timeStr = sdf.format(today);
		String uuid = AppSettings.getInstance2(this).getDeviceId();
		String secureUUID = "UUID=" + AppSettings.getInstance2(this).getDeviceId();
		// CODE is the MD5 of the UTC hour stamp, the device id and the auth code
		String secureCode = md5Hex("" + timeStr + uuid + "1");
		return String.format("",
				secureUUID + "&PRODUCT=YOUR_PRODUCT_ID&AUTHCODE=1&CODE=" + secureCode +
						"&REFURL=" + url + "&STOCKSYMBOL=" + symbolId + "");
	}

	@Override
	public void onFunctionResult(int pageCode, String stockId) {
		Intent intent = new Intent(this, StockSBWebViewActivity.class);
		intent.putExtra(StockSBWebViewActivity.urlKey, getUrlFor(pageCode));
		// Code 44 is not in formatPostBody's switch, so the referrer becomes the stockId argument.
		// The URL and title still follow pageCode.
		intent.putExtra(StockSBWebViewActivity.postDataKey, formatPostBody(44, getSymbol().getSymbolId(), stockId));
		intent.putExtra(StockSBWebViewActivity.pageTitleKey, StockTabs.getTitle(pageCode));
		intent.putExtra(StockSBWebViewActivity.symbolKey, getSymbol());
		startActivity(intent);
	}

	public String getPageTag(int pageCode) {
		switch (pageCode) {
			case 0:
				return "";
			case 1:
				return "";
			case 2:
				return "";
			case 3:
				return "";
			case 11:
				return "";
			case 12:
				return "";
			default:
				return "";
		}
	}

	@Override
	public void onNewsClicked(String enterPoint, String url) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("Enter_Point", enterPoint);
		intent.putExtra("網址", url);
		startActivity(intent);
	}

	// Types 12 and 32 save the list as the related-product group and open a new overview with
	// entry point 6, which reads that group. Every other type does nothing.
	@Override
	public void onRelationSelected(int type, byte serviceId, String symbolId, String symbolName, ArrayList<SymbolObj> list) {
		int enterPoint = 6;
		String groupName;
		if (type == 12) {
			groupName = "";
		} else if (type == 32) {
			groupName = "";
		} else {
			groupName = null;
			enterPoint = 0;
		}
		if (groupName != null) {
			((PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile()).saveRelatedProductSymbols(groupName, list);
			Intent intent = new Intent(this, StockOverviewActivity.class);
			intent.putExtra("啟始進入點", enterPoint);
			intent.putExtra("當前商品ServiceID", serviceId);
			intent.putExtra("當前商品SymbolID", symbolId);
			startActivity(intent);
		}
	}

	public boolean isSymbolEditable() {
		return true;
	}

	@Override
	protected void onRefreshRequested() {
		if (overviewAdapter == null) {
			// The bottom adapter is built once, before setupFromIntent, because refreshPages and
			// the menu read it.
			overviewAdapter = new StockOverviewAdapter(getSupportFragmentManager(), null, StockOverviewActivity.this, bottomViewPager, bottomTabStrip);
			overviewAdapter.bindListeners(defaultTabListener, tabListener);
		}
		setupFromIntent();
		updateSpeechMenu();
	}

	protected void onBackNavigate() {
		if (currentItem != null) {
			AnalyticsTracker.trackProductDetailOperation(
					"",
					String.valueOf(currentItem.uiGetServiceID()),
					currentItem.uiGetSymbolID(),
					currentItem.uiGetSymbolName(),
					"");

		}
		// The analytics record comes first, then the phone-order setting dialog opens.
		super.showTelOrderSettingDialog();
	}

	public void onOverviewClick() {
		if (overviewListener != null) {
			if (currentItem != null) {
				AnalyticsTracker.trackProductDetailOperation(
						"",
						String.valueOf(currentItem.uiGetServiceID()),
						currentItem.uiGetSymbolID(),
						currentItem.uiGetSymbolName(),
						"");
			}
			// Selects bottom page 41, whose web address getUrlFor builds.
			overviewListener.onPageSelected(41);
		}
	}

	@Override
	public void onOrderRequested(int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, QuoteRequestQueue queue) {
	}

	@Override
	public void onWarrantSelected(int type, byte serviceId, String symbolId, String symbolName, ArrayList<SymbolObj> list) {
		// Warrant picks follow the same type rules as onRelationSelected.
		onRelationSelected(type, serviceId, symbolId, symbolName, list);
	}

	// 權證資訊's underlying opens as a related symbol does.
	@Override
	public void onSymbolClicked(byte serviceId, String symbolId, String name) {
		onRelationSelected(12, serviceId, symbolId, name, new ArrayList<>(java.util.Collections.singletonList(new SymbolObj(symbolId, name, serviceId))));
	}

	@Override
	public void onQuoteColumnClick(int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, QuoteRequestQueue queue) {
		// Quote-column taps go to onOrderRequested, which does nothing.
		onOrderRequested(position, bsType, queue);
	}

	@Override
	public void placeOrder(int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, QuoteRequestQueue queue) {
		onOrderRequested(position, bsType, queue);
	}

	@Override
	public SymbolObj getSymbolObj() {
		return getSymbol();
	}

	@Override
	public SymbolObj getSelectedSymbol() {
		return getSymbol();
	}

	@Override
	public SymbolObj getCurrentSymbol() {
		return getSymbol();
	}

	// The bid/ask page keeps the ad setting it was built with (the no-ads purchase).
	@Override
	public boolean isAdHidden() {
		return false;
	}

	// 0 keeps the page's own background.
	@Override
	public int getBackgroundColorRes() {
		return 0;
	}

	// The index table page is only among the tabs of Taiwan symbols.
	@Override
	public boolean isOverseas() {
		return false;
	}

	@Override
	public boolean isSortHintEnabled() {
		return true;
	}

	public boolean isSmartSearchEnabled() {
		return true;
	}

	@Override
	public void onOrderRequested(int position, int bsType, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType column, QuoteRequestQueue queue) {
	}

	public boolean isCompactMode() {
		return false;
	}

	public boolean isTradable() {
		// Returns false only for service 16 symbol "#026". With no item list it still answers
		// true.
		if (symbolGroup == null) {
			return false;
		}
		ArrayList<SymbolGroupItem> symbolGroupItems = symbolGroup.uiGetSymbolGroupItems();
		if (symbolGroupItems != null) {
			SymbolGroupItem item = symbolGroupItems.get(currentItemIndex);
			if (16 == item.uiGetServiceID() && item.uiGetSymbolID().equals("#026")) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onSymbolsReady() {

	}

	@Override
	public ArrayList<MBkTaContainer.MBkTaList> getTaLists() {
		// The TA lists come from the shared config store.
		return ConfigStore.getInstance(StockOverviewActivity.this).createSingleList();
	}

	@Override
	public void onPriceSelected(double price, String symbolId) {

	}

	@Override
	public boolean isAutoScroll() {
		return false;
	}

	@Override
	public void onScrolled(ScrollType direction) {

	}

}
