/*
 * Shows a news list for one symbol, taken from a provider that is either the parent fragment or
 * the host context. onDataReady subscribes to quotes for that symbol and requests two news lists.
 * Each list callback stores its list and calls rebuildGroups, which merges both lists into
 * parallel group and child data and installs a new NewsAdapter. Clicking a group records it as
 * selectedGroup and requests its story. The story callback then writes the text into that group's
 * single child row. onQuoteDisconnected unsubscribes, clears both lists, resets the failure
 * counter and cancels all three requests.
 */
package melreRen.fragment.stockAnalysis;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import httpRequester.FDC.item.FDCNewsItem;
import httpRequester.FDC.item.StockNewsContentItem;

import com.midero.wellaBex.R;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melreRen.base.MBkUIFragment;
import melreRen.tools.BadgeView;

public class StockNewsFragment extends MBkUIFragment {
    private ExpandableListView newsList = null;
    private TextView emptyView = null;
    // 資料
    private String symbolId = "";
    private byte serviceId;

    /**
     * groupData and childData are parallel by index: group i holds one news item under the key
     * "newstitle", and childData.get(i) holds exactly one map under "newscontent".
     */
    private List<Map<String, FDCNewsItem>> groupData = new ArrayList<>();
    private List<List<Map<String, String>>> childData = new ArrayList<>();
    /**
     * Holds the list from onMoreNewsList. Its items come first in groupData and get the "new"
     * badge.
     */
    private List<FDCNewsItem> firstNewsList = null;
    /**
     * Holds the list from onNewsList. Its items are appended after the first list's items and are
     * skipped when their key was already seen.
     */
    private List<FDCNewsItem> secondNewsList = null;

    // 記錄已添加的 key，避免重複
    private ArrayList<String> seenKeys = new ArrayList<>();
    private TextView statusText = null;

    private NewsAdapter newsAdapter = null;
    /**
     * Counts the two outstanding list requests. The "no data" text appears only after both have
     * failed. Successes do not decrement it, so one success plus one failure never reaches zero
     * through this counter. onQuoteDisconnected resets it to 2.
     */
    private int pendingLoads = 2;

    /**
     * Holds one flag per raw item of both lists. A true flag makes getGroupView show the full
     * title instead of two ellipsized lines.
     */
    private boolean[] expandedFlags;
    /**
     * Records which group's story was requested last. updateSelectedContent writes into this
     * index, so a reply that arrives after another click lands in the newer group.
     */
    private int selectedGroup;

    /**
     * Assigned in onAttach and cleared in onDetach. While it is null, onDataReady and resubscribe
     * do nothing with a symbol.
     */
    private SymbolProvider symbolProvider;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_news;
    }

    @Override
    protected void onDataReady(){

        // Without a provider or symbol, nothing is subscribed or requested, and statusText keeps
        // its layout text. statusText is assigned in initViews.
        if(symbolProvider != null) {
            if( symbolProvider.getSymbol() == null ) return;
            serviceId = symbolProvider.getSymbol().getServiceId();
            symbolId = symbolProvider.getSymbol().getSymbolId();
            quoteRepository.subscribe(serviceId, symbolId);
            brokerQuoteService.requestNewsList(getActivity(), symbolId);
            brokerQuoteService.requestOtherNewsList(getActivity(), symbolId);
            statusText.setText("資料回補中...");
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        newsList = (ExpandableListView) rootView.findViewById(R.id.news_list);
        emptyView = (TextView) rootView.findViewById(R.id.news_empty);
        statusText = (TextView) rootView.findViewById(R.id.news_status);
        newsList.setEmptyView(emptyView);

        newsList.setOnGroupClickListener(groupClickListener);
        newsList.setGroupIndicator(null); // 隱藏預設組指示器
    }


    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {

    }

    @Override
    protected void onQuoteDisconnected() {
        // Unsubscribes the stored pair. Clearing the lists empties the list objects handed over by
        // the callbacks, while groupData and the adapter keep their current rows.
        if( symbolId != null)
            quoteRepository.unsubscribe(serviceId,symbolId);

        // 清除新聞資料
        if (firstNewsList != null)
            firstNewsList.clear();
        if (secondNewsList != null)
            secondNewsList.clear();
        // Resetting to 2 lets the two failure callbacks again need both failures before showing
        // the no-data text.
        pendingLoads = 2;
        brokerQuoteService.cancelNewsList();
        brokerQuoteService.cancelOtherNewsList();
        brokerQuoteService.cancelNewsContent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof SymbolProvider) symbolProvider = (SymbolProvider) parent;
        // When both the parent fragment and the context implement SymbolProvider, the context wins
        // because it is assigned second.
        if (context instanceof SymbolProvider) symbolProvider = (SymbolProvider) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        symbolProvider = null;
    }

    @Override
    public void onQuoteUpdate(byte nServiceID, String szSymbolID, ArrayList<Integer> fields) {
        if (nServiceID == serviceId) {
            szSymbolID.equalsIgnoreCase(symbolId);
        }
    }

    @Override
    public void onMoreNewsList(List<FDCNewsItem> newsList) {
        // Each call replaces the whole list and rebuilds every group. Expanded flags and loaded
        // stories are lost.
        firstNewsList = newsList;
        rebuildGroups();
    }

    @Override
    public void onNewsList(List<FDCNewsItem> list) {
        // Same rebuild as onMoreNewsList. Either list may arrive first, and the other stays null
        // until its callback runs.
        secondNewsList = list;
        rebuildGroups();
    }

    @Override
    public void showNoData(){
        // showNoData and onOtherNewsListFailed share one counter. With the start value of 2, one
        // call leaves 1 and the second call shows the no-data text.
        pendingLoads--;
        if(pendingLoads == 0){
            statusText.setText("查無資料！");
        }
    }

    public void onOtherNewsListFailed(){
        pendingLoads--;
        if(pendingLoads == 0){
            statusText.setText("查無資料！");
        }
    }

    @Override
    public void onStockNewsContent(StockNewsContentItem item) {
        // Joins serial and story with a comma, so onNewsContentReceived gets the same
        // "prefix,body" form it parses.
        onNewsContentReceived(item.sSn + "," + item.sStory);
    }

    public void onNewsContentReceived(String strNewsContent) {
        // Keeps only the text after the first comma. For example, "123,<p>Hi</p>" becomes
        // "<p>Hi</p>". A string without a comma is passed on whole.
        int in1 = strNewsContent.indexOf(",");
        if (-1 != in1) {
            strNewsContent = strNewsContent.substring(in1 + 1);
        }
        updateSelectedContent(strNewsContent);
    }

    public void onNewsContentFailed(){}

    public void onSubscriptionRefresh() {
        resubscribe();
    }

    /**
     * Moves the subscription to whatever symbol the provider currently reports. Like
     * onDataReady, this does not subscribe when getSymbol() is null.
     */
    private void resubscribe(){
        // Unsubscribes the old pair before reading the provider. When the provider has no symbol,
        // the old ids stay stored but are no longer subscribed.
        if( symbolId != null ) {
            quoteRepository.unsubscribe(serviceId, symbolId);
        }
        if(symbolProvider != null && symbolProvider.getSymbol() != null) {
            serviceId = symbolProvider.getSymbol().getServiceId();
            symbolId = symbolProvider.getSymbol().getSymbolId();
            quoteRepository.subscribe(serviceId, symbolId);
        }
    }

    public boolean[] getExpandedFlags() {
        return expandedFlags;
    }

    /**
     * Returning false from this listener lets ExpandableListView carry out its own expand or
     * collapse. The listener only toggles the title flag and requests the story.
     */
    public ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        @SensorsDataInstrumented
        public boolean onGroupClick(ExpandableListView expandableListView, View itemView, int itemIndex, long index) {
            if (expandableListView.getId() == R.id.news_list) {
                // Allocates the flags when none exist, sized like rebuildGroups from both raw list
                // sizes. When both lists are empty, it returns without toggling or requesting.
                if (expandedFlags == null){
                    if(firstNewsList.size() == 0 && secondNewsList.size() == 0){
                        SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(expandableListView, itemView, itemIndex);
                        return false;
                    }
                    expandedFlags = new boolean[firstNewsList.size() + secondNewsList.size()];
                }
                // Toggles the flag for this group. The next getGroupView call switches the title
                // between full text and two lines.
                if (!expandedFlags[itemIndex]) {
                    expandedFlags[itemIndex] = true;
                } else {
                    expandedFlags[itemIndex] = false;
                }
                // Must be set before the request is sent, since the reply is stored at
                // selectedGroup. The request uses the item's ymd, src and sn fields.
                selectedGroup = itemIndex;
                FDCNewsItem fDCNewsItem = ((Map<String, FDCNewsItem>) groupData.get(itemIndex)).get("newstitle");
                if (brokerQuoteService != null)
                    brokerQuoteService.requestNewsContent(getActivity(), fDCNewsItem.ymd, fDCNewsItem.src, fDCNewsItem.sn);

            }
            // Each return path calls the tracking helper before returning, as the instrumented
            // method expects.
            SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(expandableListView, itemView, itemIndex);
            return false;
        }
    };


    public void updateSelectedContent(String content) {
        Map<String, String> map = new HashMap<>();
        // 確保 content 長度足夠
        if (content != null && content.length() > 7) {
            // Removes every CRLF, LFCR, CR or LF sequence, so "a\r\nb" becomes "ab".
            content = content.replaceAll("(\r\n|\n\r|\r|\n)", "");
            // Drops the last character. For example, "<p>News</p>x" is stored as "<p>News</p>".
            map.put("newscontent", content.substring(0, content.length() - 1));
            // Replaces the only child map of the selected group. notifyDataSetChanged then redraws
            // the group with the story.
            childData.get(selectedGroup).set(0, map);
            newsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Adapts the fragment's parallel lists to ExpandableListView. It reads the lists by reference,
     * so changes made by rebuildGroups and updateSelectedContent show after a notify.
     */
    public class NewsAdapter extends BaseExpandableListAdapter {
        private List<Map<String, FDCNewsItem>> groupList = null;

        private List<List<Map<String, String>>> childList = null;
        private StockNewsFragment fragment;

        public NewsAdapter(StockNewsFragment fragment, List<Map<String, FDCNewsItem>> groupList, List<List<Map<String, String>>> childList) {
            this.groupList = groupList;
            this.childList = childList;
            this.fragment = fragment;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return childList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        private class ContentHolder {
            TextView contentView;
        }

        private class GroupHolder {
            TextView timeView;
            TextView titleView;
            BadgeView badgeView;
        }

        private void applyGroupTextStyle(GroupHolder groupHolder) {
            ScreenAdapter adapter = ScreenAdapter.getInstance(getActivity());
            adapter.adaptTextView(groupHolder.timeView);
            adapter.adaptTextView(groupHolder.titleView);
        }

        private void applyContentTextStyle(ContentHolder contentHolder) {
            ScreenAdapter adapter = ScreenAdapter.getInstance(getActivity());
            adapter.adaptTextView(contentHolder.contentView);
        }

        /**
         * Maps full-width characters to ASCII. U+3000 becomes a space, and U+FF01 to U+FF5E are
         * shifted down by 0xFEE0. For example, U+FF21 becomes 0x41 ('A'). Other characters are
         * unchanged.
         */
        public String toHalfWidth(String str) {
            char[] chars = str.toCharArray();

            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == 12288) {
                    chars[i] = ' ';
                }
                else if (chars[i] > 0xFF00 && chars[i] < 0xFF5F) {
                    chars[i] -= 0xfee0;
                }

            }

            return new String(chars);
        }

        public class TextItem {
            String text = "";
            int offset = 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ContentHolder contentHolder = null;
            // Inflates and styles a row only when there is no recycled view. The holder in the tag
            // saves the findViewById lookup on reuse.
            if (convertView == null) {
                contentHolder = new ContentHolder();
                convertView = inflater.inflate(R.layout.item_news_content, null);
                contentHolder.contentView = (TextView) convertView.findViewById(R.id.news_content);
                applyContentTextStyle(contentHolder);
                convertView.setTag(contentHolder);
            } else {
                contentHolder = (ContentHolder) convertView.getTag();
            }
            Map<String, String> map = (Map) getChild(groupPosition, childPosition);
            String content = (String) map.get("newscontent");

            TextItem textItem = new TextItem();
            textItem.text = content;
            textItem.offset = 0;
            Spanned spanned;
            // Renders the stored content as HTML. The placeholder text shows as plain text.
            spanned = Html.fromHtml(content);

            contentHolder.contentView.setText(spanned);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return childList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            if (groupList == null) return 0;
            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder = null;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                // Like child rows, a group row creates its BadgeView and styling once per inflated
                // view. Later reuses only rebind text, badge visibility and title mode.
                convertView = inflater.inflate(R.layout.item_news_group, null);
                groupHolder.timeView = (TextView) convertView.findViewById(R.id.news_time);
                groupHolder.titleView = (TextView) convertView.findViewById(R.id.news_title);
                applyGroupTextStyle(groupHolder);
                groupHolder.badgeView = new BadgeView(getActivity(), groupHolder.timeView);
                groupHolder.badgeView.setBadgePosition(2);
                groupHolder.badgeView.setText("new");
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // Reads the flag array by group position. rebuildGroups sizes it from the raw list
            // sizes, so it is at least as long as the group count after deduplication.
            if (fragment.getExpandedFlags()[groupPosition]) {
                groupHolder.titleView.setEllipsize(null);
                groupHolder.titleView.setSingleLine(false);
            } else {
                groupHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                groupHolder.titleView.setMaxLines(2);
            }

            String title = groupList.get(groupPosition).get("newstitle").getTitle();
            String date = groupList.get(groupPosition).get("newstitle").getDate();
            String time = groupList.get(groupPosition).get("newstitle").getStringTime();


            TextItem textItem = new TextItem();
            textItem.text = title;
            textItem.offset = 0;


            // 第一組新聞顯示 "new" 標記
            if (firstNewsList != null) {
                // Positions below the first list's raw size get the badge. With 3 first items and
                // 2 others, groups 0 to 2 show it and groups 3 and 4 hide it. When firstNewsList
                // is null, the badge keeps its current state.
                if (groupPosition < firstNewsList.size())
                    groupHolder.badgeView.show();
                else
                    groupHolder.badgeView.hide();
            }
            // The time line is the item's date and time strings joined by one space. The title is
            // converted to half-width before display.
            groupHolder.timeView.setText(date + " " + time);
            groupHolder.titleView.setText(toHalfWidth(textItem.text));


            return convertView;
        }

        @Override
        public boolean hasStableIds() {

            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return false;
        }

    }

    public interface SymbolProvider {
        SymbolObj getSymbol();
    }

    /**
     * Rebuilds everything from scratch on each call. Both lists are read in order, the first list
     * before the second, and seenKeys drops any item whose "sn_date" key already appeared. Each
     * kept item gets a placeholder child row.
     */
    public void rebuildGroups() {
        int firstNewsSize = 0;
        int securedNewsSize = 0;

        //   每次都重建資料
        seenKeys.clear();
        groupData.clear();
        childData.clear();

        if (firstNewsList != null) {
            firstNewsSize = firstNewsList.size();
            for (int i = 0; i < firstNewsList.size(); i++) {
                // Two items with the same sn but different dates stay separate groups. A repeat
                // inside the same list is also skipped.
                String key = (firstNewsList.get(i).sn + "_" + firstNewsList.get(i).date);
                if (!seenKeys.contains(key)) {
                    Map<String, FDCNewsItem> titleMap = new HashMap<>();
                    titleMap.put("newstitle", firstNewsList.get(i));
                    groupData.add(titleMap);
                    List<Map<String, String>> children = new ArrayList<>();
                    Map<String, String> contentMap = new HashMap<>();
                    contentMap.put("newscontent", "載入中,請稍候....");
                    children.add(contentMap);
                    childData.add(children);
                    seenKeys.add(key);
                }
            }
        }

        if (secondNewsList != null) {
            securedNewsSize = secondNewsList.size();
            for (int i = 0; i < secondNewsList.size(); i++) {
                String key = (secondNewsList.get(i).sn + "_" + secondNewsList.get(i).date);
                if (!seenKeys.contains(key)) {
                    Map<String, FDCNewsItem> titleMap = new HashMap<>();
                    titleMap.put("newstitle", secondNewsList.get(i));
                    groupData.add(titleMap);

                    List<Map<String, String>> children = new ArrayList<>();
                    Map<String, String> contentMap = new HashMap<>();
                    contentMap.put("newscontent", "載入中,請稍候....");
                    children.add(contentMap);

                    childData.add(children);
                    seenKeys.add(key);
                }
            }
        }

        // Creating new flags collapses every title display. The no-data text is set only when both
        // raw lists are empty or null.
        expandedFlags = new boolean[firstNewsSize + securedNewsSize];
        if (firstNewsSize == 0 && securedNewsSize == 0) {
            statusText.setText("查無資料！");
        } else {
            statusText.setVisibility(View.GONE);
        }

        // A new adapter is installed on every rebuild, and the field is updated so
        // updateSelectedContent notifies the adapter the list uses.
        NewsAdapter newsAdapter = new NewsAdapter(this, groupData, childData);
        this.newsAdapter = newsAdapter;
        newsList.setAdapter(newsAdapter);

    }

}
