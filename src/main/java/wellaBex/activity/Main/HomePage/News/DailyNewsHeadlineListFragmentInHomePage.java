/*
 * Shows a list of news headlines in one of five modes, chosen by the "DisplayType" argument:
 * numbers news, daily news, hot news, or headline tables of kind 53 or 46. onDataReady reads pid
 * and source from the provider found in onAttach, registers for kind 53 or 46 news when needed and
 * calls requestNews. Replies arrive through callbacks such as onDailyNews, onNumbersNewsList,
 * onHotNewsList, onSymbolGroup3 and onSymbolList, which fill the matching list field and tell
 * NewsListAdapter to redraw. The category field is shared by the adapter, the request code and the
 * callbacks, and callbacks carrying a servid return early when it differs from category. Daily
 * news is paged until a short page arrives, after which LastNewsTask polls every minute; quotes
 * for symbols named in items are kept in symbolMap and shown only in full mode.
 */
package wellaBex.activity.Main.HomePage.News;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dataset.HotNewsList;
import app.dataset.NumbersNewsList;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import app.log.DebugLog;

import httpRequester.FDC.item.FDCDailyNewsItem;
import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.moneyLink.item.HotNewsItem;
import httpRequester.moneyLink.item.NumbersNewsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import app.speech.TtsSpeaker;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;

import request.TimedText;
import request.SymbolList;
import request.SymbolGroup3;

/**
 * A list fragment whose rows, requests and click handling all switch on the same category value.
 */
public class DailyNewsHeadlineListFragmentInHomePage extends MBkUIFragment {

	private TtsSpeaker.StateListener emptyCallback = new TtsSpeaker.StateListener() {
		@Override
		public void onStateChanged(int state) {
		}
	};

    /**
     * Implemented by refreshCallback and handed out through getRefreshCallback, so a host can stop
     * the polling timers or force a headline table reload.
     */
    public interface NewsRefreshCallback {
        void resetTimers();
        void onRecover();
    }

    /**
     * Supplies the pid and source that onDataReady copies into pid and src before the first
     * request.
     */
    public interface NewsSourceProvider {
		int getPid();
		String getSource();
	}

	/**
	 * Receives row clicks, with data shaped per category in onItemClickListener, and back presses
	 * from isBackHandled.
	 */
	public interface NewsItemListener {
		void onBack();
		void onHotItemClick(int nPosition, ArrayList<FDCNewsItem> list, boolean bIsNumber);
		void onNumbersItemClick(NumbersNewsItem item, boolean bIsNumber);
		void onDailyItemClick(int category, ArrayList<FDCDailyNewsItem> list, int nPosition);
		void onNewsItemClick(byte byServId, ArrayList<FDCDailyNewsItem> list, int nCurrentPos);
	}

	/**
	 * TYPE_* and CATEGORY_* share one value space, 0 to 4, all compared against category;
	 * LastNewsTask and requestNews switch on the same numbers written as literals.
	 */
	private static int TYPE_DAILY_NEWS = 1;
	private static int TYPE_HOT_NEWS = 2;
	private static int TYPE_NUMBERS = 0;
	private static int CATEGORY_FIFTY_THREE = 3;
	private static int CATEGORY_FORTY_SIX = 4;

	private ListView listView = null;
	private LinearLayout listLayout = null;
    private NewsListAdapter adapter = null;
	private ArrayList<FDCDailyNewsItem> newsList = null;
	private ArrayList<NumbersNewsItem> numbersNewsList = null;
	private ArrayList<HotNewsItem> hotNewsList = null;

	private ArrayList<FDCDailyNewsItem> dailyNewsList46 = null;
	private ArrayList<FDCDailyNewsItem> dailyNewsList53 = null;

	/**
	 * Sequence ids already added to dailyNewsList53 or dailyNewsList46; HashSet.add returns false
	 * on a repeat, so onSymbolList never appends the same headline twice.
	 */
	private HashSet<Integer> seenIds53 = new HashSet<>();
	private HashSet<Integer> seenIds46 = new HashSet<>();

	private TextView footerText = null;
	/**
	 * Used as both the first delay and the period of LastNewsTask, so polling starts one minute
	 * after the last full page and repeats every minute.
	 */
	private int refreshIntervalMs = 60000;
	/**
	 * Delay and period given to UsaNewsTask in onTimedText.
	 */
	private int retryIntervalMs = 1000;
	private boolean isFullMode;
	private NewsSourceProvider newsSourceProvider;
	private NewsItemListener listener;
	/**
	 * Defaults only; onDataReady overwrites src and pid from newsSourceProvider before any request
	 * is made.
	 */
	private String src = "2";
	private int pid 	= 1;
	private int category = 0;			// display type, see TYPE_* and CATEGORY_* constants

	/**
	 * newestSeqId, lastSeqId and version are all recomputed by updateSequenceRange from the ends
	 * of newsList.
	 */
	private int newestSeqId = 0;
	private int lastSeqId 	= 0;
	private int version = 0;
	/**
	 * Passed with lastSeqId to requestDailyNews; onDailyNews treats a reply of exactly
	 * |pageOffset| items as a full page, so the first page counts as full at 20 items.
	 */
	private int pageOffset = -20;
	private HashMap<Integer,Integer> positionMap = null;

	/**
	 * A null timer means no polling is running; every place that cancels a timer also sets it to
	 * null so onDailyNews or onTimedText can create a fresh one.
	 */
	private TimerTask lastNewsTask = null;
    private TimerTask usaNewsTask = null;
	private ScaledScreenAdapter themeHelper = null;
	private Timer lastNewsTimer = null;
	private Timer usaNewsTimer = null;
	/**
	 * Maps a symbol id (numbers news ids with ".TWN" removed) to the quote from
	 * requestQueue.getData after regSymbol with kind 16. It stays null until onDataReady, and
	 * onDailyNews and onNumbersNewsList dereference it, so they depend on that having run.
	 */
	private HashMap<String, SymbolQuote> symbolMap = null;

	/**
	 * Reads the flag stored by newInstance, defaulting to false, so it relies on the fragment
	 * having been built there.
	 */
	private boolean isInFullFragment() {
		return getArguments().getBoolean("BIsInFullFragment", false);
	}

	/**
	 * Time.month is 0-based, hence the +1; each field shorter than two digits gets a leading zero,
	 * so month 2 and hour 9 come out as "03" and "09". The result has the "yyyy/MM/dd HH:mm:ss"
	 * shape that formatTimeOfDay parses.
	 */
	private String formatTime(Time dateTime) {
		int i = dateTime.month + 1;
		String month = String.valueOf(i);
		String mday = String.valueOf(dateTime.monthDay);
		String hour = String.valueOf(dateTime.hour);
		String min = String.valueOf(dateTime.minute);
		String sec = String.valueOf(dateTime.second);
		if (month.length() < 2) month = "0" + month;
		if (mday.length() < 2) mday = "0" + mday;
		if (hour.length() < 2) hour = "0" + hour;
		if (min.length() < 2) min = "0" + min;
		if (sec.length() < 2) sec = "0" + sec;
		return (String.valueOf(dateTime.year) + "/" + month + "/" + mday + " " + hour + ":" + min + ":" + sec);
	}

	/**
	 * Every headline table request is built here: kind 53 when category is CATEGORY_FIFTY_THREE,
	 * 46 for any other category, and time set to today's date from currentDate.
	 */
	private com.midero.aBkManager.symbol.StockRecord createRequestItem() {
		com.midero.aBkManager.symbol.StockRecord record;
		byte tableKind;

		record = new com.midero.aBkManager.symbol.StockRecord();
		tableKind = (category == CATEGORY_FIFTY_THREE) ? (byte) 53 : (byte) 46;
		record.kind = tableKind;
		record.time = currentDate();

		return record;
	}

	/**
	 * Copies records from the source batches into new batches, keeping their order, until ten
	 * records in total are taken; each new batch is stamped with currentDate. Sizes 4, 8 and 5
	 * give batches of 4 and 6 and the loop stops; a first batch of 15 is cut to 10.
	 */
	private ArrayList<com.midero.aBkManager.symbol.RecordBatch> buildSymbolBatches(
			ArrayList<com.midero.aBkManager.symbol.RecordBatch> sourceList) {
		int nTotal;
		ArrayList<com.midero.aBkManager.symbol.RecordBatch> result;
		int i, index;
		com.midero.aBkManager.symbol.RecordBatch currentBatch;
		nTotal = 0;
		result = new ArrayList<>();

		for (i = 0; i < sourceList.size(); ++i) {
			currentBatch = new com.midero.aBkManager.symbol.RecordBatch();
			currentBatch.timestamp = currentDate();

			int nIncrement = sourceList.get(i).records.size();
			// nTotal is still 0 after a leading empty batch, which adds an empty batch and lets
			// the next batch be treated as the first one.
			if(nTotal == 0) {
				if (nIncrement > 10) {
					nTotal = nIncrement = 10;
				} else {
					nTotal += nIncrement;
				}
			} else {
				// Later batches take only what is left of the ten, limited by their own size.
				nIncrement = 10 - nTotal;
				if(nIncrement > sourceList.get(i).records.size()) {
					nIncrement = sourceList.get(i).records.size();
				}
				nTotal += nIncrement;
			}

			for (index = 0; index < nIncrement; ++index) {
				currentBatch.add(sourceList.get(i).records.get(index));
			}

			result.add(currentBatch);

			//max 10
			if(nTotal>=10) {
				break;
			}
		}

		return result;
	}

    /**
     * Wraps the item at position in a new one-element list, so the listener gets only the clicked
     * headline and an index of 0.
     */
    private ArrayList<FDCDailyNewsItem> singleItemList(ArrayList<FDCDailyNewsItem> list, int position){
        ArrayList<FDCDailyNewsItem> singleItem = new ArrayList<>();
        singleItem.add(list.get(position));
        return singleItem;
    }

	/**
	 * Turns a "yyyy/MM/dd HH:mm:ss" string into "HH:mm", so a string ending in 09:05:30 shows
	 * 09:05. A string that cannot be parsed, null included, throws inside the try, and the current
	 * time is shown instead.
	 */
	private String formatTimeOfDay(String dateTimeStr) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date dateTime = new Date();
		try {
			dateTime = simpleDateFormat.parse(dateTimeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dateTime == null) {
			dateTime = new Date();
		}
		SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
		return outputFormat.format(dateTime);

	}

	/**
	 * Default 0 equals TYPE_NUMBERS, so a missing argument shows numbers news.
	 */
	private int getDisplayType() {
		return getArguments().getInt("DisplayType", 0);
	}

	/**
	 * Both arguments are read back in onDataReady through getDisplayType and isInFullFragment.
	 */
	public static DailyNewsHeadlineListFragmentInHomePage newInstance(int displayType, boolean bIsInFullFragment) {
	    DailyNewsHeadlineListFragmentInHomePage f = new DailyNewsHeadlineListFragmentInHomePage();

	    Bundle args = new Bundle();
	    args.putInt("DisplayType", displayType);
	    args.putBoolean("BIsInFullFragment", bIsInFullFragment);
	    f.setArguments(args);

	    return f;
	}

	/**
	 * Compact rows fill only layoutBg, itemLayout, dateTimeText and headlineText; full rows fill
	 * every field. The holder is stored as the row view's tag so recycled rows skip the lookups.
	 */
	class NewsItemViewHolder {
		LinearLayout layoutBg;
		LinearLayout itemLayout;
		TextView dateTimeText;
		TextView headlineText;
		TextView storyText;

		RelativeLayout dateTimeLayout;

		LinearLayout priceLayout;
		LinearLayout symbolInfoLayout;
		TextView symbolNameText;
		TextView priceText;
		TextView changeText;
		TextView changePercentText;
		TextView volumeText;

	}

	/**
	 * Runs on the Timer's own thread. Category 1 asks for daily news newer than version, which
	 * updateSequenceRange sets; categories 3 and 4 reload the headline table; any other category
	 * does nothing.
	 */
	private class LastNewsTask extends TimerTask{
		@SuppressLint("DefaultLocale")
		@Override
		public void run() {
			DebugLog.error("DailyNews", "[kai] m_LastNewsTask " + String.format("Src=%s, Cate=%d, Ver=%d, ", src, category, version));

			switch(category){
				case 1:
					brokerQuoteService.requestDailyLastNews(getActivity(), src, pid, version);
					break;
				case 3:
				case 4:
                    requestQueue.requestHeadlineTableUSA(createRequestItem());
				    break;
			}
		}
	}

    /**
     * Always reloads the headline table, whatever the category.
     */
    private class UsaNewsTask extends TimerTask{

        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
			DebugLog.error("USANews", "[kai] m_USANewsTask " + category);

            requestQueue.requestHeadlineTableUSA(createRequestItem());
        }
    }

    @SuppressLint("DefaultLocale")
	public void updateSequenceRange() {
		int itemsCount;

		itemsCount = newsList.size();
		if(itemsCount > 0) {
			lastSeqId = newsList.get(itemsCount - 1).nSeqId;
			newestSeqId = newsList.get(0).nSeqId;
			version = newsList.get(0).nVersion;

			DebugLog.debug("Daily", "[Kai][DailyLastNewsRecovery]" + String.format("F=%d, N=%d, V=%d", lastSeqId, newestSeqId, version));
		}
	}

	/**
	 * The parent fragment is checked before the activity, so when both implement an interface the
	 * activity wins. If neither gives a source provider, a new NewsFragmentInHomePageUSA instance
	 * is used, which keeps newsSourceProvider non-null for onDataReady.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Fragment aFragment = getParentFragment();
		NewsFragmentInHomePage aNewsFragment;
		aNewsFragment = new NewsFragmentInHomePage();

		NewsFragmentInHomePageUSA aNewsFragmentUSA;
		aNewsFragmentUSA = new NewsFragmentInHomePageUSA();
		if (aFragment instanceof NewsSourceProvider) {
			newsSourceProvider = (NewsSourceProvider) aFragment;
		}
		if (aFragment instanceof NewsItemListener) {
			listener = (NewsItemListener) aFragment;
		}

		if (activity instanceof NewsSourceProvider) {
			newsSourceProvider = (NewsSourceProvider) activity;
		}
		if (activity instanceof NewsItemListener) {
			listener = (NewsItemListener) activity;
		}
		if (newsSourceProvider == null) {
			newsSourceProvider = aNewsFragmentUSA;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
        newsSourceProvider = null;
        listener = null;
	}

	//----------------------------------------------------------------------------------------------
	// CLASS ListAdapter
	//----------------------------------------------------------------------------------------------

	class NewsListAdapter extends BaseAdapter {

		/**
		 * Holder of the row most recently built or rebound by getView; it is overwritten on each
		 * call.
		 */
		public NewsItemViewHolder viewHolder = null;

		public NewsListAdapter(Context context) {

		}

		/**
		 * Runs on every getView because recycled rows keep old sizes and colors. Full mode resizes
		 * the date and headline to 15, the story to 12 and the quote fields to 11; compact mode
		 * touches only the date and headline.
		 */
		private void bindColors(NewsItemViewHolder holder)
		{
			if(isFullMode){
				themeHelper.adaptTextViewText(15.0, holder.dateTimeText);		// headline datetime
				themeHelper.adaptTextViewText(15.0, holder.headlineText);		// headline title
				themeHelper.adaptTextViewText(12.0, holder.storyText);		// headline story

				themeHelper.adaptTextViewText(11.0, holder.priceText);
				themeHelper.adaptTextViewText(11.0, holder.changeText);
				themeHelper.adaptTextViewText(11.0, holder.changePercentText);
				themeHelper.adaptTextViewText(11.0, holder.volumeText);
				themeHelper.adaptTextViewText(11.0, holder.symbolNameText);

				holder.dateTimeText.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_White));
				holder.headlineText.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_news_tilte));
				holder.symbolNameText.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_White));
				holder.storyText.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_White));

			}else{
				themeHelper.adaptTextViewText(15.0, holder.dateTimeText);
				themeHelper.adaptTextViewText(15.0, holder.headlineText);

				holder.dateTimeText.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_White));
				holder.headlineText.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_White));
			}
		}

		/**
		 * nType 0 reads numbersNewsList, stripping ".TWN" to match the symbolMap key; nType 1
		 * reads newsList and also writes the resolved name back into the item's strSymbolName.
		 * Name, price, change, change percent and volume are filled only when symbolMap holds a
		 * quote for the id.
		 */
		public void bindItem(NewsItemViewHolder holder, int nPosition, int nType){
			String symbolID, symbolName;
			Byte byServId;
			switch (nType) {
				case 0:
					symbolID = numbersNewsList.get(nPosition).strSymbolID.replace(".TWN", "");
					if (symbolMap != null && symbolMap.containsKey(symbolID)) {

						symbolName = symbolMap.get(symbolID).getText(47);

						if (holder.symbolNameText != null) {
							if (symbolName != null && symbolName.length() > 0) {
								holder.symbolNameText.setText(symbolName + "(" + symbolID + ")");
							} else {
								holder.symbolNameText.setText(symbolID);
							}
						}
						PriceTextView.bindPriceDefault(holder.priceText, symbolMap.get(symbolID), 0);
						PriceTextView.bindPriceSignedDefault(holder.changeText, symbolMap.get(symbolID), 6, getActivity(), themeHelper.scaleY(12.0));
						PriceTextView.bindPriceSignedDefault(holder.changePercentText, symbolMap.get(symbolID), 7, getActivity(), themeHelper.scaleY(12.0));
						PriceTextView.bindPriceDefault(holder.volumeText, symbolMap.get(symbolID), 1);

					}
					holder.volumeText.setTextColor(getActivity().getResources().getColor(R.color.mbkapp_color_ocs_quote_symbol));
					// Volume text of exactly 7 characters is set to size 12, text of 8 or more to
					// size 10, and shorter text keeps its size, so "1234567" gives 12 and
					// "12345678" gives 10.
					if (holder.volumeText.length() == 7) {
						themeHelper.adaptTextViewText(12.0, holder.volumeText);
					} else if (holder.volumeText.length() < 8) {

					} else {
						themeHelper.adaptTextViewText(10.0, holder.volumeText);
					}
					break;

				case 1:
					symbolID = newsList.get(nPosition).strSymbol;
					byServId = newsList.get(nPosition).byServId;
					if (symbolMap != null && symbolMap.containsKey(symbolID)) {

						symbolName = symbolMap.get(symbolID).getText(47);

						newsList.get(nPosition).strSymbolName = symbolName;
						if (holder.symbolNameText != null) {
							if (symbolName != null && symbolName.length() > 0) {
								holder.symbolNameText.setText(symbolName + "(" + symbolID + ")");
							} else {
								holder.symbolNameText.setText(symbolID);
							}
						}
						// Items with serv id 122 show the symbol name in the quote symbol color;
						// all others show it in white.
						if(byServId == 122)	holder.symbolNameText.setTextColor(getActivity().getResources().getColor(R.color.mbkapp_color_ocs_quote_symbol));
						else				holder.symbolNameText.setTextColor(getActivity().getResources().getColor(R.color.mbkui_color_White));
						PriceTextView.bindPriceDefault(holder.priceText, symbolMap.get(symbolID), 0);
						PriceTextView.bindPriceSignedDefault(holder.changeText, symbolMap.get(symbolID), 6, getActivity(), themeHelper.scaleY(12.0));
						PriceTextView.bindPriceSignedDefault(holder.changePercentText, symbolMap.get(symbolID), 7, getActivity(), themeHelper.scaleY(12.0));
						PriceTextView.bindPriceDefault(holder.volumeText, symbolMap.get(symbolID), 1);

					}
					holder.volumeText.setTextColor(getActivity().getResources().getColor(R.color.mbkapp_color_ocs_quote_symbol));
					if (holder.volumeText.length() == 7) {
						themeHelper.adaptTextViewText(12.0, holder.volumeText);
					} else if (holder.volumeText.length() < 8) {

					} else {
						themeHelper.adaptTextViewText(10.0, holder.volumeText);
					}
					break;
			}
		}

		@Override
		public int getCount() {
			if (category == TYPE_NUMBERS) {
				if (numbersNewsList == null) {
					return 0;
				} else {
					return numbersNewsList.size();
				}
			} else if (category == TYPE_DAILY_NEWS) {
				if (newsList == null) {
					return 0;
				} else {
					return newsList.size();
				}
			} else if (category == TYPE_HOT_NEWS) {
				if (hotNewsList == null) {
					return 0;
				} else {
					return hotNewsList.size();
				}
			} else if (category == CATEGORY_FIFTY_THREE) {
				if (dailyNewsList53 == null) {
					return 0;
				} else {
					return dailyNewsList53.size();
				}
			} else if (category == CATEGORY_FORTY_SIX) {
				if (dailyNewsList46 == null) {
					return 0;
				} else {
					return dailyNewsList46.size();
				}
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (category == TYPE_NUMBERS) {
				if (numbersNewsList == null) {
					return null;
				} else {
					return numbersNewsList.get(position);
				}
			} else if (category == TYPE_DAILY_NEWS) {
				if (newsList == null) {
					return null;
				} else {
					return newsList.get(position);
				}
			} else if (category == TYPE_HOT_NEWS) {
				if (hotNewsList == null) {
					return null;
				} else {
					return hotNewsList.get(position);
				}
			} else if (category == CATEGORY_FIFTY_THREE) {
				if (dailyNewsList53 == null) {
					return null;
				} else {
					return dailyNewsList53.get(position);
				}
			} else if (category == CATEGORY_FORTY_SIX) {
				if (dailyNewsList46 == null) {
					return null;
				} else {
					return dailyNewsList46.get(position);
				}
			}
			return null;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		/**
		 * Compact and full modes inflate different row layouts, and each path creates a holder
		 * only for a new row and reads it from the tag for a recycled one.
		 */
		@SuppressLint({ "SimpleDateFormat", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//---------------- compact layout ----------------
			if (!DailyNewsHeadlineListFragmentInHomePage.this.isFullMode) {
				View itemView = convertView;

				if (convertView == null) {
					this.viewHolder = new NewsItemViewHolder();
					itemView = inflater.inflate(R.layout.mbkui_layout_fragment_daily_news_headline_child_in_homepage_part, null);
					this.viewHolder.layoutBg = (LinearLayout)itemView.findViewById(R.id.layout_bg);
					this.viewHolder.itemLayout = (LinearLayout)itemView.findViewById(R.id.LinearLayout_item);
					this.viewHolder.dateTimeText = (TextView)itemView.findViewById(R.id.tv_datetime);
					this.viewHolder.headlineText = (TextView)itemView.findViewById(R.id.tv_headline);
					themeHelper.adaptView(this.viewHolder.layoutBg);
					themeHelper.adaptView(this.viewHolder.itemLayout);
					themeHelper.adaptTextView(this.viewHolder.dateTimeText);
					themeHelper.adaptTextView(this.viewHolder.headlineText);
					itemView.setTag(this.viewHolder);

				}else{
					this.viewHolder = (NewsItemViewHolder)convertView.getTag();
				}
				// Bold is set on every call and reset to the default for categories 53 and 46,
				// because a recycled row may have been bold or plain before.
				this.viewHolder.dateTimeText.setTypeface(Typeface.DEFAULT_BOLD);
				this.viewHolder.headlineText.setTypeface(Typeface.DEFAULT_BOLD);

				if (category == TYPE_NUMBERS) {

					this.viewHolder.itemLayout.setVisibility(View.VISIBLE);
					bindColors(this.viewHolder);

					this.viewHolder.headlineText.setText(numbersNewsList.get(position).strTitle);
					// After the marker text is removed, characters 12 to 16 are shown as the time,
					// so strInfo needs at least 17 characters left after the replacement.
					this.viewHolder.dateTimeText.setText(numbersNewsList.get(position).strInfo.replace("數報","").substring(12,17));


				} else if (category == TYPE_DAILY_NEWS) {
					// Daily news can be drawn before its first reply, so a null list returns the
					// row unfilled.
					if (newsList == null) {
						return itemView;
					}
					this.viewHolder.itemLayout.setVisibility(View.VISIBLE);
					bindColors(this.viewHolder);

					Long lNewsDatetime = newsList.get(position).lDatetime;
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
					simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					// lDatetime is in seconds, hence the * 1000L; it is formatted in UTC, so a
					// value of 3600 shows "01:00".
					String strDate = simpleDateFormat.format(new Date(lNewsDatetime * 1000L));

					this.viewHolder.dateTimeText.setText(strDate);
					this.viewHolder.headlineText.setText(newsList.get(position).strHeadLine);

				} else if (category == TYPE_HOT_NEWS) {
					this.viewHolder.itemLayout.setVisibility(View.VISIBLE);
					bindColors(this.viewHolder);

					this.viewHolder.dateTimeText.setText(hotNewsList.get(position).strTime);
					this.viewHolder.headlineText.setText(hotNewsList.get(position).strTitle);

				} else if (category == CATEGORY_FIFTY_THREE) {
					this.viewHolder.dateTimeText.setTypeface(Typeface.DEFAULT);
					this.viewHolder.headlineText.setTypeface(Typeface.DEFAULT);
					this.viewHolder.itemLayout.setVisibility(View.VISIBLE);
					bindColors(this.viewHolder);

					this.viewHolder.dateTimeText.setText(formatTimeOfDay(dailyNewsList53.get(position).strDate));
					this.viewHolder.headlineText.setText(dailyNewsList53.get(position).strHeadLine);

				} else if (category == CATEGORY_FORTY_SIX) {
					this.viewHolder.dateTimeText.setTypeface(Typeface.DEFAULT);
					this.viewHolder.headlineText.setTypeface(Typeface.DEFAULT);
					this.viewHolder.itemLayout.setVisibility(View.VISIBLE);
					bindColors(this.viewHolder);

					this.viewHolder.dateTimeText.setText(formatTimeOfDay(dailyNewsList46.get(position).strDate));
					this.viewHolder.headlineText.setText(dailyNewsList46.get(position).strHeadLine);

				} else {
					// An unknown category returns the row without filling it.
					return itemView;
				}
				itemView.setBackgroundResource(R.drawable.mbkui_color_Transparent);
				return itemView;
			}

			//---------------- full layout ----------------
			View itemView = null;
			if (convertView == null) {
				this.viewHolder = new NewsItemViewHolder();

				itemView = inflater.inflate(R.layout.mbkui_layout_fragment_daily_news_headline_child_in_homepage_full, null);
				this.viewHolder.layoutBg = (LinearLayout)itemView.findViewById(R.id.layout_bg);
				this.viewHolder.itemLayout = (LinearLayout)itemView.findViewById(R.id.LinearLayout_item);

				this.viewHolder.dateTimeText = (TextView)itemView.findViewById(R.id.tv_datetime);
				this.viewHolder.headlineText = (TextView)itemView.findViewById(R.id.tv_headline);
				this.viewHolder.storyText = (TextView)itemView.findViewById(R.id.tv_story);

				this.viewHolder.dateTimeLayout = (RelativeLayout)itemView.findViewById(R.id.rl_datetime);

				this.viewHolder.symbolNameText = (TextView)itemView.findViewById(R.id.tv_news_list_symbolname);
				this.viewHolder.priceLayout = (LinearLayout)itemView.findViewById(R.id.layout_price);
				this.viewHolder.symbolInfoLayout = (LinearLayout)itemView.findViewById(R.id.layout_symbolinfo);

				this.viewHolder.priceText = (TextView)itemView.findViewById(R.id.tv_news_list_price);
				this.viewHolder.changeText = (TextView)itemView.findViewById(R.id.tv_news_list_change);
				this.viewHolder.changePercentText = (TextView)itemView.findViewById(R.id.tv_news_list_changeper);
				this.viewHolder.volumeText = (TextView)itemView.findViewById(R.id.tv_news_list_vol);


				themeHelper.adaptView(this.viewHolder.layoutBg);
				themeHelper.adaptView(this.viewHolder.itemLayout);
				themeHelper.adaptView(this.viewHolder.dateTimeLayout);
				themeHelper.adaptTextView(this.viewHolder.dateTimeText);
				themeHelper.adaptTextView(this.viewHolder.headlineText);
				themeHelper.adaptTextView(this.viewHolder.storyText);
				themeHelper.adaptView(this.viewHolder.priceLayout);
				themeHelper.adaptView(this.viewHolder.symbolInfoLayout);
				themeHelper.adaptTextView(this.viewHolder.symbolNameText);
				themeHelper.adaptTextView(this.viewHolder.priceText);
				themeHelper.adaptTextView(this.viewHolder.changeText);
				themeHelper.adaptTextView(this.viewHolder.changePercentText);
				themeHelper.adaptTextView(this.viewHolder.volumeText);

				itemView.setTag(this.viewHolder);

			} else {
				this.viewHolder = (NewsItemViewHolder)convertView.getTag();
				itemView = convertView;
			}

			if (category == TYPE_NUMBERS) {

				this.viewHolder.itemLayout.setVisibility(View.VISIBLE);
				this.viewHolder.storyText.setVisibility(View.GONE);
				bindColors(this.viewHolder);

				this.viewHolder.headlineText.setText(numbersNewsList.get(position).strTitle);
				this.viewHolder.headlineText.setMaxLines(2);
				this.viewHolder.dateTimeText.setText(numbersNewsList.get(position).strInfo.replace("數報","").substring(12,17));

				// The price row appears only for a single symbol id; an empty id or a
				// comma-separated list hides it.
				if (numbersNewsList.get(position).strSymbolID != null && numbersNewsList.get(position).strSymbolID.length() > 0) {
					if (numbersNewsList.get(position).strSymbolID.contains(",")) {

						this.viewHolder.priceLayout.setVisibility(View.GONE);

					} else {

						this.viewHolder.priceLayout.setVisibility(View.VISIBLE);
						this.viewHolder.symbolInfoLayout.setBackgroundColor(Color.parseColor("#292929"));
						bindItem(this.viewHolder, position, 0);
					}
				} else {

					this.viewHolder.priceLayout.setVisibility(View.GONE);
				}

			}
			else if (category == TYPE_DAILY_NEWS) {

				this.viewHolder.itemLayout.setVisibility(View.VISIBLE);
				this.viewHolder.storyText.setVisibility(View.VISIBLE);
				bindColors(this.viewHolder);

				Long lNewsDatetime = newsList.get(position).lDatetime;
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				String strDate = simpleDateFormat.format(new Date(lNewsDatetime * 1000L));

				this.viewHolder.dateTimeText.setText(strDate);
				this.viewHolder.headlineText.setText(newsList.get(position).strHeadLine);
				this.viewHolder.storyText.setText(newsList.get(position).strStory.replaceAll("\n", ""));
				// With a symbol, the story shrinks to one line to make room for the price row;
				// without one it may take two lines.
				if (newsList.get(position).strSymbol != null && newsList.get(position).strSymbol.length() > 0) {

					this.viewHolder.priceLayout.setVisibility(View.VISIBLE);
					this.viewHolder.storyText.setSingleLine(true);
					this.viewHolder.storyText.setLines(1);
					bindItem(this.viewHolder, position, 1);
				} else {
					this.viewHolder.storyText.setSingleLine(false);
					this.viewHolder.storyText.setMaxLines(2);
					this.viewHolder.priceLayout.setVisibility(View.GONE);
				}

			}
			else if(category == TYPE_HOT_NEWS){
				this.viewHolder.itemLayout.setVisibility(View.VISIBLE);
				this.viewHolder.storyText.setVisibility(View.GONE);
				this.viewHolder.priceLayout.setVisibility(View.GONE);
				bindColors(this.viewHolder);

				this.viewHolder.dateTimeText.setText(hotNewsList.get(position).strTime);
				this.viewHolder.headlineText.setMaxLines(2);
				this.viewHolder.headlineText.setText(hotNewsList.get(position).strTitle);
			}else if (category == CATEGORY_FIFTY_THREE) {

				this.viewHolder.itemLayout.setVisibility(View.VISIBLE);
				this.viewHolder.storyText.setVisibility(View.GONE);
				this.viewHolder.priceLayout.setVisibility(View.GONE);
				bindColors(this.viewHolder);

				this.viewHolder.dateTimeText.setText(formatTimeOfDay(dailyNewsList53.get(position).strDate));
				this.viewHolder.headlineText.setMaxLines(2);
				this.viewHolder.headlineText.setText(dailyNewsList53.get(position).strHeadLine);
			} else if (category == CATEGORY_FORTY_SIX) {
				this.viewHolder.itemLayout.setVisibility(View.VISIBLE);
				this.viewHolder.storyText.setVisibility(View.GONE);
				this.viewHolder.priceLayout.setVisibility(View.GONE);
				bindColors(this.viewHolder);

				this.viewHolder.dateTimeText.setText(formatTimeOfDay(dailyNewsList46.get(position).strDate));
				this.viewHolder.headlineText.setMaxLines(2);
				this.viewHolder.headlineText.setText(dailyNewsList46.get(position).strHeadLine);
			}
			else {
				return itemView;
			}
			itemView.setBackgroundResource(R.drawable.mbkui_color_Transparent);
			return itemView;
		}
	}


	/**
	 * Unregisters every quote held in symbolMap with kind 16; the map itself is emptied later, in
	 * onDataReady.
	 */
	private void clearSymbolMap(){
		if(symbolMap!=null){
			for(String key : symbolMap.keySet()){
				requestQueue.unRegSymbol((byte)16,key);
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void requestNews(){
		String log = String.format("Src=%s, PID=%d, CateId=%d, SeqID=%d", src, pid, category, lastSeqId);
		DebugLog.error("DailyNews","[kai] RequestDailyNews " + log);
		switch(category){
			case 0:
				brokerQuoteService.requestNumbersNews();
				break;
			case 1:
				brokerQuoteService.requestDailyNews(this.getActivity(), src, pid, lastSeqId, pageOffset);
				break;
			case 2:
				brokerQuoteService.requestHotNews(app.AppSettings.getInstance2(getContext()).isDevMode());
				break;
			case 3:
			case 4:
				requestQueue.requestHeadlineTableUSA(createRequestItem());
				break;
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void setPageIndex(int servid) {
		if(this.category != servid) return;
		DebugLog.error("DailyNews", "[kai] onRequestDailyLastNewsError" + String.format(" CategoryId=%d", category));
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void showSortType(int servid) {
		// Only reacts when servid matches this fragment's category.
		if(this.category != servid) return;
		DebugLog.error("DailyNews", "[kai] onRequestDailyNewsError" + String.format(" CategoryId=%d", category));
		new Thread(){
		}.start();
	}

	@Override
	public void onDailyNews(int servid, ArrayList<FDCDailyNewsItem> list) {
		if(this.category != servid) return;
		if (newsList != null) {
			newsList.addAll(list);

		} else {
			newsList = list;
		}
		updateSequenceRange();

		for (int i = 0; i < newsList.size(); i++) {
			if (newsList.get(i).strSymbol != null && !newsList.get(i).strSymbol.equals("")) {
				String strSymbol = newsList.get(i).strSymbol;
				// The containsKey check registers each symbol once, even when several items name
				// it.
				if (!symbolMap.containsKey(strSymbol)) {
					requestQueue.regSymbol((byte) 16, strSymbol);
					SymbolQuote q = requestQueue.getData((byte) 16, strSymbol);
					symbolMap.put(strSymbol, q);
				} else {
					SymbolQuote q = symbolMap.get(strSymbol);
				}
			}
		}

		if (adapter != null) adapter.notifyDataSetChanged();

		// a full page came back, so request the next older page
		if(list.size() > 0 && list.size() == Math.abs(pageOffset)){
			// pageOffset becomes the negative of the oldest sequence id, so an oldest id of 500
			// gives -500, which requestNews sends along with lastSeqId 500.
			pageOffset = lastSeqId*-1;
			requestNews();
			footerText.setText(getActivity().getResources().getString(R.string.mbkui_string_fragment_news_footer_recovery_msg));
		}else{
			// The null check keeps a single polling timer even when several short pages arrive.
			if(lastNewsTimer == null) {
				lastNewsTimer = new Timer();
				lastNewsTask = new LastNewsTask();
				lastNewsTimer.schedule(lastNewsTask, refreshIntervalMs, refreshIntervalMs);
			}
			footerText.setText("");
		}

	}

	@Override
	public void onDailyNewsUpdate(int servid, ArrayList<FDCDailyNewsItem> list) {
		if(this.category != servid) return;
		if (newsList != null) {
			newsList.addAll(0,list);
		} else {
			newsList = list;
		}
		updateSequenceRange();
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public void onNumbersNewsList(NumbersNewsList list) {
		numbersNewsList = list.items;

		for (int i = 0; i < numbersNewsList.size(); i++) {
			if (numbersNewsList.get(i).strSymbolID != null && !numbersNewsList.get(i).strSymbolID.equals("")) {
				String strSymbol = numbersNewsList.get(i).strSymbolID.replace(".TWN","");
				if (!symbolMap.containsKey(strSymbol)) {
					requestQueue.regSymbol((byte) 16, strSymbol);
					SymbolQuote q = requestQueue.getData((byte) 16, strSymbol);
					symbolMap.put(strSymbol, q);
				} else {
					SymbolQuote q = symbolMap.get(strSymbol);
				}
			}
		}

		if (adapter != null) adapter.notifyDataSetChanged();
		// An empty reply shows a fixed message in the footer instead of clearing it.
		if(list.items.size()==0){
			footerText.setText("新聞回補中");
		}else{
			footerText.setText("");
		}
	}

	@Override
	public void onHotNewsList(HotNewsList list) {
		hotNewsList = list.items;

		if (adapter != null) adapter.notifyDataSetChanged();
		footerText.setText("");
	}

	@Override
	public void onSymbolsChanged(byte kind, String key, ArrayList<Integer> fields) {
		if(this.isFullMode){
			onSymbolsUpdated(kind, key, fields);
		}
	}

	@Override
	public void onSymbolList(SymbolList list) {
		ArrayList<FDCDailyNewsItem> itemList;
		FDCDailyNewsItem item;

		int i;
		itemList = new ArrayList<>();

		for (i = 0; i < list.symbols.size(); ++i) {
			if (list.symbols.get(i).title == null || list.symbols.get(i).title.equals("")) continue;
			item = new FDCDailyNewsItem();
			item.byServId = list.status;
			item.nSeqId = list.symbols.get(i).seq;
			item.strHeadLine = list.symbols.get(i).title;
			item.strDate = formatTime(list.symbols.get(i).time);
			itemList.add(item);

		}
		ArrayList<FDCDailyNewsItem> updateList;
		if (itemList.size() != 0) {
			// Any category other than CATEGORY_FIFTY_THREE goes to the kind 46 branch.
			if(category ==CATEGORY_FIFTY_THREE){
                updateList = new ArrayList<>();
                for (FDCDailyNewsItem item2 : itemList)
                    if (item2.byServId == 53 && seenIds53.add(item2.nSeqId))
                        updateList.add(item2);

				// No new items with no list yet shows a fixed footer message and returns early;
				// with an existing list, the rows and footer stay as they were.
				if(updateList.size() == 0){
					if(dailyNewsList53 == null){
						footerText.setText("查無資料");
                        return;
					}
				}else{
					if (dailyNewsList53 == null) {
                        dailyNewsList53 = updateList;
					} else {
                        dailyNewsList53.addAll(updateList);
					}
					footerText.setText("");
				}

			}else{
                updateList = new ArrayList<>();
                for (FDCDailyNewsItem item2 : itemList)
                    if (item2.byServId == 46 && seenIds46.add(item2.nSeqId))
                        updateList.add(item2);

                if(updateList.size() == 0){
                    if(dailyNewsList46 == null){
                        footerText.setText("查無資料");
                        return;
                    }
                }else {
                    if (dailyNewsList46 == null) {
                        dailyNewsList46 = updateList;
                    } else {
                        dailyNewsList46.addAll(updateList);
                    }
                    footerText.setText("");
                }
			}
			if (adapter != null) adapter.notifyDataSetChanged();

		} else {
			footerText.setText("查無資料");
		}
	}

	@Override
	public void onSymbolGroup3(SymbolGroup3 group) {
		super.onSymbolGroup3(group);
		ArrayList<com.midero.aBkManager.symbol.RecordBatch> batchList = new ArrayList<>();
		for (int i = 0; i < group.symbols.size(); i++) {
			com.midero.aBkManager.symbol.RecordBatch batch = new com.midero.aBkManager.symbol.RecordBatch();
			batch.timestamp = currentDate();
			for (int index = 0; index < group.symbols.get(i).records.size(); index++) {
				batch.add(group.symbols.get(i).records.get(index));
			}
			Collections.sort(batch.records, seqIdDescending);
			// Inserting at index 0 reverses the group order, so groups A, B, C become C, B, A
			// before buildSymbolBatches takes the first ten records.
			batchList.add(0, batch);
		}
		int tableKind = category == CATEGORY_FIFTY_THREE ? 53 : 46;
		requestQueue.requestHeadlines((byte) tableKind, buildSymbolBatches(batchList));
	}

	@Override
	public void onTimedText(TimedText data) {
		super.onTimedText(data);
		if (data == null) {
			return;
		}
		byte servId = data.status;
		// usaNewsTimer stays non-null after this block, so it runs once until resetTimers or
		// onQuoteDisconnected set the timer back to null.
		if ((servId == 53 || servId == 46) && this.usaNewsTimer == null) {
			this.usaNewsTimer = new Timer();
			usaNewsTask = new UsaNewsTask();
			this.usaNewsTimer.schedule(usaNewsTask, retryIntervalMs, retryIntervalMs);
			// the timer is cancelled right after scheduling, so no polling runs
			this.usaNewsTimer.cancel();
		}
	}

	@Override
	public void onSymbolsUpdated(byte kind, String key, ArrayList<Integer> fields) {
		if(key.length() <= 0){
			return;
		}
		if(this.isFullMode && (kind == 16 || kind == 122)) {
			if(numbersNewsList != null){
				for (int i = 0; i < numbersNewsList.size(); i++) {
					String symbol = numbersNewsList.get(i).strSymbolID;
					String cutSymbol = symbol.replace(".TWN","");
					if(key.equals(cutSymbol)){
						// Child views exist only for rows on screen: with the first visible
						// position at 5, item 7 is child 2, and off-screen items get a null view
						// and are skipped.
						int index = i - listView.getFirstVisiblePosition();
						View view = listView.getChildAt ( index ) ;
						if ( view == null ) {
							continue ;
						}
						NewsItemViewHolder holder = (NewsItemViewHolder)view.getTag() ;
						if ( holder == null ) {
							continue ;
						}
						adapter.bindItem(holder, i, 0);
					}
				}
			}
		}
	}

	@Override
	public void onPageRefresh() {
		if(adapter!=null)adapter.notifyDataSetChanged();
	}

	/**
	 * Formats the current moment as yyyyMMdd and parses it back to drop the time of day, then
	 * copies year, 0-based month and day into a Time; the other Time fields are not set here. It
	 * returns null if the parse fails.
	 */
	public Time currentDate() {
		Calendar calCurrent = Calendar.getInstance();
		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
		String sCurrent = simpleFormat.format(new Date());
		try {
			calCurrent.setTime(simpleFormat.parse(sCurrent));
		} catch (ParseException e) {
			DebugLog.logException("RDLog:", e);
			return null;
		}
		Time ret = new Time();
		ret.monthDay = calCurrent.get(Calendar.DAY_OF_MONTH);
		ret.year = calCurrent.get(Calendar.YEAR);
		ret.month = calCurrent.get(Calendar.MONTH);
		return ret;
	}

	public NewsRefreshCallback getRefreshCallback() {
		return refreshCallback;
	}

	/**
	 * resetTimers cancels and nulls both timers so later callbacks can create new ones; onRecover
	 * shows the recovery message and reloads the headline table.
	 */
	private NewsRefreshCallback refreshCallback = new NewsRefreshCallback() {
		@Override
		public void resetTimers() {
			if(lastNewsTimer != null) {
				lastNewsTimer.cancel();
				lastNewsTimer = null;
			}
			if(usaNewsTimer != null) {
				usaNewsTimer.cancel();
				usaNewsTimer = null;
			}
		}

		@Override
		public void onRecover() {
			footerText.setText(getActivity().getResources().getString(R.string.mbkui_string_fragment_news_footer_recovery_msg));
			requestQueue.requestHeadlineTableUSA(createRequestItem());
		}
	};


	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Clicks are ignored while no listener is attached, but the tracking call below still
			// runs.
			if(listener!=null){
				if(category == TYPE_NUMBERS){
					listener.onNumbersItemClick(numbersNewsList.get(position), isFullMode);
				} else if(category == TYPE_DAILY_NEWS){
					listener.onDailyItemClick(category, newsList, position);
				} else if(category == TYPE_HOT_NEWS){
					ArrayList<FDCNewsItem> news = new ArrayList<>();
					// Hot news clicks pass copies of at most the first ten items together with the
					// clicked position.
					for (int i=0; i < Math.min(10, hotNewsList.size()); ++i){
						FDCNewsItem fdcNewsItem = new FDCNewsItem();
						// Characters 0 to 3, 4 to 5 and 6 to 7 of strData are joined with slashes,
						// so strData needs at least eight characters.
						fdcNewsItem.date = hotNewsList.get(i).strData.substring(0, 4) + "/"
								+ hotNewsList.get(i).strData.substring(4, 6) + "/"
								+ hotNewsList.get(i).strData.substring(6, 8);
						fdcNewsItem.sn = hotNewsList.get(i).strId;
						fdcNewsItem.src = hotNewsList.get(i).strSrc;
						fdcNewsItem.title = hotNewsList.get(i).strTitle;
						fdcNewsItem.ymd = hotNewsList.get(i).strData;
						fdcNewsItem.strTime = hotNewsList.get(i).strTime;
						fdcNewsItem.strStockCode = hotNewsList.get(i).strStockCode;
						news.add(fdcNewsItem);
					}
					listener.onHotItemClick(position, news, isFullMode);
				} else if(category == CATEGORY_FIFTY_THREE){
					listener.onNewsItemClick((byte)53, singleItemList(dailyNewsList53, position),0);
				}  else if(category == CATEGORY_FORTY_SIX){
					listener.onNewsItemClick((byte)46, singleItemList(dailyNewsList46, position),0);
				}
			}
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};

	// newest sequence id first
	private final Comparator<com.midero.aBkManager.symbol.StockRecord> seqIdDescending = new Comparator<com.midero.aBkManager.symbol.StockRecord>() {
		@Override
		public int compare(com.midero.aBkManager.symbol.StockRecord lhs, com.midero.aBkManager.symbol.StockRecord rhs) {
			// Comparing rhs against lhs reverses the natural order: sequence ids 7 and 9 give a
			// positive result, so 9 sorts first; if either record is null the pair counts as
			// equal.
			if (lhs != null && rhs != null) {
				Integer lhsSeqId = lhs.seq;
				return Integer.valueOf(rhs.seq).compareTo(lhsSeqId);
			}
			return 0;
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.mbkui_layout_fragment_daily_news_headline;
	}

    @Override
	protected void onDataReady() {
		if (newsSourceProvider == null) {
			return;
		}
		if (symbolMap == null) {
			symbolMap = new HashMap<>();
		}
		symbolMap.clear();

		pid = newsSourceProvider.getPid();
		category = getDisplayType();
		src = newsSourceProvider.getSource();

		// The assignment inside the condition both stores isFullMode and chooses the background.
		if(isFullMode = isInFullFragment()) {
			listLayout.setBackgroundResource(R.drawable.mbkui_color_bg);
		}else{
			listLayout.setBackgroundResource(0);
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming ACTION_MOVE stops the compact list from scrolling, while other
					// actions return false so taps still reach the item click listener.
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return true;
					}
					return false;
				}
			});
		}


		// Only the two headline table categories register for pushed news; onQuoteDisconnected
		// unregisters the same kind.
		if(category == CATEGORY_FIFTY_THREE) {
			requestQueue.regNews((byte) 53);
		} else if (category == CATEGORY_FORTY_SIX){
			requestQueue.regNews((byte) 46);
		}
        requestNews();
	}



	@Override
	protected void onQuoteDisconnected() {
		if(lastNewsTimer!=null){
			lastNewsTimer.cancel();
			lastNewsTimer = null;
		}
		if(usaNewsTimer!=null){
			usaNewsTimer.cancel();
			usaNewsTimer = null;
		}
        clearSymbolMap();
		if(category == CATEGORY_FIFTY_THREE) {
			requestQueue.unRegNews((byte) 53);
		} else if (category == CATEGORY_FORTY_SIX) {
			requestQueue.unRegNews((byte) 46);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews(android.view.LayoutInflater inflater, View parent) {

        listLayout = parent.findViewById(R.id.listLayout);
		listView = parent.findViewById(R.id.list_headline);//ListView
		listView.setOnItemClickListener(onItemClickListener);
		View listFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.mbkui_layout_fragment_news_list_footer_format, null);
		// The footer is added before setAdapter, which older Android versions require; the false
		// flag makes it unselectable.
		listView.addFooterView(listFooterView,null,false);
		footerText = (TextView)listFooterView.findViewById(R.id.tv_news_footer);//Footer
		footerText.setText(getActivity().getResources().getString(R.string.mbkui_string_fragment_news_footer_recovery_msg));
		// Drops daily items kept from an earlier view, so the list fills again from the next
		// reply.
		if (newsList != null) {
			this.newsList = null;
		}

		// adapter
		adapter = new NewsListAdapter(getActivity());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initChildFragments(FragmentManager childFragmentManager1, View parent) {

	}

	@Override
	protected void setupListeners(View parent) {
	}

	@Override
	protected void applyTheme(View parent, ScreenAdapter adapter) {
		// themeHelper is created here, and every row built by the adapter uses it for sizing.
		themeHelper = ScaledScreenAdapter.getScaledInstance(getContext());

		themeHelper.adaptTextViewText(13.0, footerText);
		themeHelper.adaptView(listLayout);
		themeHelper.adaptView(listView);
	}


	@Override
	public boolean isBackHandled() {
		listener.onBack();
		return true;
	}

	//===========================================================================================
	public void onDataFeedOn() {
	}

	public void onDataFeedOff() {
	}

}
