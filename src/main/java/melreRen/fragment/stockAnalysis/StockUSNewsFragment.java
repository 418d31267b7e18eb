/*
 * Lists news headlines for the current symbol by loading a feed address into a WebView. When a
 * page finishes, injected script passes the page markup to RssJsInterface.processHTML. That method
 * parses the markup as XML into the shared newsItems list under a lock, then posts to the UI
 * thread, where NewsAdapter takes its own copy. A tapped row sends its link to the
 * NewsClickListener found in onAttach. initViews and applyTheme must run before onDataReady,
 * because feed loading and row building use their views and themeHelper.
 */
package melreRen.fragment.stockAnalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.aBkManager.dataobj.SymbolObj;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import layout.ScaledScreenAdapter;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StockUSNewsFragment extends MBkUIFragment {

	/**
	 * getSymbol must return non-null whenever onDataReady runs, because its result is dereferenced
	 * without a check.
	 */
	public interface SymbolHost {
		public SymbolObj getSymbol();
	}

	private static final String ARG_FUNCTION_INDEX = "FunctionIndex";

	/**
	 * Set in applyTheme; bindThemeToRow uses it, so rows can only be built after applyTheme has
	 * run.
	 */
	private ScaledScreenAdapter themeHelper = null;
	private ListView newsList = null;
	private NewsAdapter newsAdapter = null;
	private TextView emptyView = null;
	private TextView statusView = null;
	/**
	 * Filled by processHTML on the JavaScript bridge thread and read on the UI thread; every
	 * access synchronizes on this list.
	 */
	ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();

	private byte serviceId;
	private String symbolId;
	private SymbolHost symbolHost;
	private NewsClickListener newsClickListener;

	private WebView webView;
	/**
	 * Receives the fixed table name "NASNews" and the tapped item's link.
	 */
	public interface NewsClickListener {
		public void onNewsClicked(String tableName, String id);
	}
	
	class RssJsInterface
	{
		
		// Adds every <item> node of the channel to newsItems
		private void parseItems(NodeList nColList)
		{
			// A new NewsItem is made for every child, but it is kept only for non-empty item
			// elements; text nodes and other elements are skipped.
			for (int tempCol = 0; tempCol < nColList.getLength(); tempCol++) {
	 	 			Node colNode = nColList.item(tempCol);
	 	 			NewsItem item = new NewsItem();
					if (colNode.getFirstChild()!=null && colNode.getNodeName().equals("item")) {
						NodeList childList = colNode.getChildNodes();
						parseItemFields(childList, item);
						newsItems.add(item);
					}
			}
			
		}
		
		/**
		 * Copies the trimmed text of the title, pubDate and link children into item; other
		 * children are ignored, and absent fields stay null.
		 */
		private void parseItemFields(NodeList nCarrierList, NewsItem item)
		{
			for (int itemPtr = 0; itemPtr < nCarrierList.getLength(); itemPtr++) {
 	 			Node carNode = nCarrierList.item(itemPtr);
 	 			
 	 			// Empty elements have no first child, so they are skipped and their field stays
 	 			// null.
 	 			if (carNode.getFirstChild() != null) {
 	 				if (carNode.getNodeName().equals("title")) {
 	 					item.setTitle(carNode.getFirstChild().getNodeValue().trim());
 	 					} 
 	 				else if (carNode.getNodeName().equals("pubDate")) {
 	 					item.setPubDate(carNode.getFirstChild().getNodeValue().trim());
 	 					} 
 	 				else if (carNode.getNodeName().equals("link")) {
 	 					item.setLink(carNode.getFirstChild().getNodeValue().trim());
 	 					}
 	 				}
 	 			}


		}
		
		// Called by the page script with the markup of the loaded feed
		@JavascriptInterface
		public void processHTML(final String html)
		{
			// Bridge methods are called on a WebView background thread rather than the UI thread,
			// which is why the list is locked and UI work is posted.
			try {
				synchronized (newsItems) {
				// The list is cleared before parsing, so a parse that throws leaves it empty. The
				// adapter still keeps its earlier copy, because notifyNewsLoaded is never reached.
				newsItems.clear();
				// Html.fromHtml drops markup tags and decodes character entities; the text that
				// remains is what gets parsed as XML.
				String nHtml = Html.fromHtml(html).toString();
	            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	            factory.setExpandEntityReferences(false);
	 	 		DocumentBuilder builder = factory.newDocumentBuilder();
	 	 		// External entities and DTDs resolve to nothing, so the feed cannot pull in files or URLs.
	 	 		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
	 	 		Document doc = builder.parse( new ByteArrayInputStream(nHtml.getBytes()) );
	 	 		NodeList rootList = doc.getChildNodes();
	 	 		
	 	 		// Only the document's first child is searched, and only its direct channel
	 	 		// children are read for items.
	 	 		Node rootNode = rootList.item(0);
	 	 		NodeList nTableList = rootNode.getChildNodes();
	 	 		
	 	 		for (int tableCount = 0; tableCount < nTableList.getLength(); tableCount++) {
	 	 			
	 	 			Node tableNode = nTableList.item(tableCount);
	 	 			
	 	 			if (tableNode != null && tableNode.getNodeName().equals("channel"))
	 	 			{
	 	 				NodeList nColList = tableNode.getChildNodes();
	 	 				parseItems(nColList);
	 	 			}
	 	 			
	 	 		}
	 	 		
				}
	 	 		// Called outside the lock; the posted Runnable takes the lock again when it copies
	 	 		// the list.
	 	 		notifyNewsLoaded();
	 	 		
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
	}

	
    public StockUSNewsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param functionIndex FunctionIndex.
     * @return A new instance of fragment StockUSNewsFragment.
     */
    public static StockUSNewsFragment newInstance(int functionIndex) {
    	StockUSNewsFragment fragment = new StockUSNewsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FUNCTION_INDEX, functionIndex);
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * Shows its own copy of the items, so it does not read the list that processHTML rewrites.
	 * Each row keeps a ViewHolder in its tag so recycled rows skip the lookups.
	 */
	protected class NewsAdapter extends BaseAdapter{

		// Copy of the shown items, only changed on the UI thread
		ArrayList<NewsItem> newsItems = new ArrayList<>();
		
		class ViewHolder {
			ConstraintLayout rowLayout;
			TextView dateView, titleView;
			ImageView thumbView;
		}
		
		/**Applies the screen scaling to the row views*/
		private void bindThemeToRow(ViewHolder holder){
			
			themeHelper.adaptView(holder.rowLayout);
			themeHelper.adaptTextView(holder.dateView);
			themeHelper.adaptTextView(holder.titleView);
			themeHelper.adaptView(holder.thumbView);
		}
		
		/**
		 * Replaces the copy's contents instead of keeping a reference to the caller's list, then
		 * tells the ListView to redraw.
		 */
		public void setItems(ArrayList<NewsItem> newsItems){
			this.newsItems.clear();
			this.newsItems.addAll(newsItems);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return newsItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position rather than the item; the click listener reads
			// newsAdapter.newsItems directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if(convertView == null){
				holder = new ViewHolder();

				// 設定ViewHolder
	            convertView = inflater.inflate(R.layout.itemStockUsNews, null);
	            holder.rowLayout = (ConstraintLayout) convertView.findViewById(R.id.usNewsRowLayout);
	            holder.dateView = (TextView) convertView
	                    .findViewById(R.id.usNewsDate);
	            holder.titleView = (TextView) convertView.findViewById(R.id.usNewsTitle);	            
	            holder.thumbView = (ImageView) convertView.findViewById(R.id.usNewsThumb);	            

	            // 把ViewHolder帶在View
	            bindThemeToRow(holder);
	            convertView.setTag(holder);
	            
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Parsing stops after the seconds field, so trailing text such as a time zone is
			// ignored; a pubDate that cannot be parsed is logged and shown as an empty date.
			DateFormat inputFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
			String date="";
			try {
				Date d = inputFormat.parse(newsItems.get(position).getPubDate());
				// The output is month/day and hour:minute, in the device's default locale and time
				// zone.
				SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd HH:mm");
				date = outputFormat.format(d).toString();
			} catch (ParseException e) {
				DebugLog.info("RDTag","" + e.toString());
			}
			holder.dateView.setText(date);
			holder.titleView.setText(newsItems.get(position).getTitle());
			return convertView;
		}

	}

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or beyond the item count are ignored. The link passed on is null when
			// the item had no link element.
			if (position < newsAdapter.getCount()) {
				if (newsClickListener != null)
					newsClickListener.onNewsClicked("NASNews", newsAdapter.newsItems.get(position).link);
			}
			// Tracking runs for every click, including clicks outside the list bounds.
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};


	public class NewsItem
	{
		String title;
		String pubDate;
		String link;
		
		public String getPubDate()
		{
			return pubDate;
		}
		public String getTitle()
		{
			return title;
		}
		
		public void setLink(String link)
		{
			this.link = link;
		}
		
		public void setPubDate(String pubDate)
		{
			this.pubDate = pubDate;
		}
		
		public void setTitle(String title)
		{
			this.title = title;
		}
	}
	private void loadFeed()
	{
		// JavaScript must be on for the injected script to reach the HTMLOUT interface registered
		// on the next line.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new RssJsInterface(), "HTMLOUT");
		webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            	// After every page load, the script wraps the html element's inner markup in head
            	// tags and passes it to processHTML; the same call is also handed to
            	// JSHookAop.loadUrl.
            	webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                JSHookAop.loadUrl(webView, "javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });
		// The symbol id is appended unchanged as the query value of the feed address.
		String rssUrl = "https://www.nasdaq.com/feed/rssoutbound?symbol=" + symbolId;
		webView.loadUrl(rssUrl);
        JSHookAop.loadUrl(webView, rssUrl);

	}

	private void notifyNewsLoaded() {

		// A detached fragment has no activity, so the result is dropped.
		if (getActivity() == null) {
			return;
		}

		// Update UI on Activity Thread
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusView.setVisibility(View.GONE);
				synchronized (newsItems) {
					newsAdapter.setItems(newsItems);
				}
			}
		});
    }

	@Override

	protected void onDataReady() {
		// Without a SymbolHost nothing is loaded and the status text stays as it was.
		if (symbolHost != null) {
			serviceId = symbolHost.getSymbol().getServiceId();
			symbolId = symbolHost.getSymbol().getSymbolId();
			statusView.setText("資料回補中...");
			loadFeed();
		}
	}

	@Override
	protected void onQuoteDisconnected() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragmentStockUsNews;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void initViews(LayoutInflater inflater, View view) {
		newsList = view.findViewById(R.id.usNewsList);
		emptyView = view.findViewById(R.id.usNewsEmpty);
		statusView = view.findViewById(R.id.usNewsStatus);
		// The empty view stands in for the list while the adapter has no rows.
		newsList.setEmptyView(emptyView);
        // The adapter is kept across view recreation, so a rebuilt list shows the last copied
        // items.
        if(newsAdapter == null){
        	newsAdapter = new NewsAdapter();
        }
        newsList.setAdapter(newsAdapter);

        webView = view.findViewById(R.id.usNewsWebView);

    }

	@Override
	protected void initChildFragments(FragmentManager childFragmentManager, View root) {

	}

	@Override
	protected void setupListeners(View view) {
		newsList.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void applyTheme(View view, ScreenAdapter themeHelper) {
		this.themeHelper  = ScaledScreenAdapter.getScaledInstance(getActivity());
		// The divider is one unit, scaled vertically by the screen adapter.
		newsList.setDividerHeight(this.themeHelper.scaleY(1.0));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Each interface is checked on the parent fragment first and on the context second, so an
		// activity that implements it replaces the parent.
		Fragment parent = getParentFragment();

		if (parent instanceof SymbolHost){
			symbolHost = (SymbolHost)parent;
		}

		if (context instanceof SymbolHost){
			symbolHost = (SymbolHost)context;
		}

		if (parent instanceof NewsClickListener){
			newsClickListener = (NewsClickListener) parent;
		}

		if (context instanceof NewsClickListener){
			newsClickListener = (NewsClickListener) context;
		}
	}

}
