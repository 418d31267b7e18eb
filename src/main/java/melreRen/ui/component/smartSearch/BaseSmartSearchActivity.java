/*
 * Abstract search screen that builds three kinds of pages on top of MBkSearchActivity: a header
 * page with a recommended title, a symbol add list and search history; left pages listing results
 * for a category group; and right pages for no results. Subclasses supply the symbols and the
 * title, and they decide what happens on submit, selection, add and remove. The anonymous
 * providers below route the views' data requests back to those abstract methods. Page data comes
 * from the inherited pages list, indexed by page id, and each create method pairs with an update
 * method that fills the holder it returned.
 */
package melreRen.ui.component.smartSearch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;

import chart.data.CategoryEntry;
import chart.data.CategoryGroup;

import java.util.ArrayList;

import layout.CategoryHelper;

import melreRen.base.MBkSearchActivity;
import melreRen.fragment.quote.symbolAdd.MetroSymbolAddView;
import melreRen.ui.component.smartSearch.result.SmartSearchNoResultView;
import melreRen.ui.component.smartSearch.result.SmartSearchResultListView;

/**
 * 智能搜索Activity基类
 */
public abstract class BaseSmartSearchActivity extends MBkSearchActivity implements MetroSymbolAddView.SymbolActionListener, SmartSearchResultListView.SymbolClickListener, SmartSearchNoResultView.SearchResultListener {
    /**
     * Feeds the header's symbol add view with the subclass symbols, and exchange labels are never
     * shown.
     */
    private final MetroSymbolAddView.SymbolDataSource symbolAddProvider = new MetroSymbolAddView.SymbolDataSource() {
        @Override
        public ArrayList<SymbolObj> getSymbols() {
            return BaseSmartSearchActivity.this.getSymbols();
        }

        @Override
        public boolean isExchangeShown() {
            return false;
        }
    };
    /**
     * Gives the record view the subclass search history each time it refreshes.
     */
    private final SmartSearchRecordView.RecordProvider recordProvider = new SmartSearchRecordView.RecordProvider() {
        @Override
        public ArrayList<String> getRecords() {
            return BaseSmartSearchActivity.this.getSearchHistory();
        }
    };
    /**
     * Picking a history entry hides the keyboard and writes the entry into the inherited search
     * bar as the new query.
     */
    private final SmartSearchRecordView.OnRecordClickListener recordListener = new SmartSearchRecordView.OnRecordClickListener() {
        @Override
        public void onRecordSelected(String record) {
            BaseSmartSearchActivity.this.hideKeyboardFromSearchBar();
            searchBar.setQuery(record);
        }
    };
    /**
     * Backs the no-result page. Symbols ignore the category, and type names come from
     * CategoryHelper. The show type is 1 only for categories 0 and 16, so category 3, for example,
     * returns 0.
     */
    SmartSearchNoResultView.SymbolProvider noResultProvider = new SmartSearchNoResultView.SymbolProvider() {
        @Override
        public ArrayList<SymbolObj> getSymbols(int category) {
            return BaseSmartSearchActivity.this.getSymbols();
        }

        @Override
        public ArrayList<String> getTypeNames(int category) {
            return CategoryHelper.getNotifyTexts(category);
        }

        @Override
        public int getShowType(int category) {
            if (category != 0 && category != 16) {
                return 0;
            }
            return 1;
        }
    };

    /**
     * Supplies no cached page groups and returns null.
     */
    @Override
    protected ArrayList<CategoryGroup> loadCachedPages() {
        return null;
    }

    @Override
    protected ResultPage createHeaderPage(ViewGroup container) {
        View view = View.inflate(this, R.layout.smart_search_header_page, null);
        HeaderHolder holder = new HeaderHolder(view);
        String symbolTitle = getRecommendedTitle();
        if (symbolTitle != null) {
            holder.titleView.setText(symbolTitle);
        }
        holder.recordView.setCallbacks(recordProvider, recordListener);
        holder.symbolAddView.setDataSource(symbolAddProvider, BaseSmartSearchActivity.this);
        return holder;
    }

    @Override
    protected ResultPage createRightPage(ViewGroup container, int pageId) {
        View view = View.inflate(this, R.layout.smart_search_no_result_page, null);
        NoResultHolder holder = new NoResultHolder(view);
        holder.noResultView.setCallbacks(noResultProvider, this);
        holder.noResultView.setRecommendedSymbolsTitle(getRecommendedTitle());
        return holder;
    }

    @Override
    protected ResultPage createLeftPage(ViewGroup container, int pageId) {
        View view = View.inflate(this, R.layout.smart_search_result_page, null);
        CategoryGroup categoryGroup = pages.get(pageId);
        ResultHolder holder = new ResultHolder(view);
        holder.resultListView.setSymbolClickListener(this);
        if (categoryGroup.getKey() == 0) {
            holder.resultListView.setCategoryTitleShow(true);
        }
        return new ResultHolder(view);
    }

    @Override
    protected void updateHeaderPage(ResultPage vh, String query) {
        ArrayList<SymbolObj> symbolList = getSymbols();
        if (symbolList == null || symbolList.isEmpty()) {
            ((HeaderHolder) vh).titleView.setVisibility(View.GONE);
        } else {
            ((HeaderHolder) vh).titleView.setVisibility(View.VISIBLE);
        }
        ((HeaderHolder) vh).symbolAddView.refresh();
        ((HeaderHolder) vh).recordView.refresh(query);
    }

    @Override
    public void onTypeItemClick(int categoryId, int symbolIndex) {
        onResultItemSelected(categoryId, symbolIndex);
    }

    @Override
    public void onModeClick(SymbolObj obj, int type) {
        hideKeyboardFromSearchBar();
        onSymbolItemSelected(obj, type);
    }

    @Override
    protected void updateRightPage(ResultPage vh, String query, int pageId, int posInPage) {
        CategoryEntry entry = pages.get(pageId).getItem(posInPage);
        ((NoResultHolder) vh).noResultView.showNoResult(entry.getCode(), query);
    }

    @Override
    protected void updateLeftPage(ResultPage vh, String query, int pageId, int posInPage) {
        CategoryGroup categoryGroup = pages.get(pageId);
        ((ResultHolder) vh).resultListView.setResultData(categoryGroup);
    }

    @Override
    public void onBackPressed() {
        onSearchCancelled();
    }

    @Override
    public void onCategoryClick(int pageId) {
        selectPage(indexOfPageId(pageId));
    }

    @Override
    public void onSymbolRemoved(SymbolObj obj) {
        hideKeyboardFromSearchBar();
        onSymbolAddSelected(obj);
    }

    @Override
    public void onSymbolAdded(SymbolObj obj) {
        String currentKeyword = keyword == null ? "" : keyword;
        hideKeyboardFromSearchBar();
        onSearchSubmitted(currentKeyword, obj);
    }

    @Override
    protected void onSearchCancelled() {
        hideKeyboardFromSearchBar();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 获取智能搜索页面显示的指定合约
     */
    protected abstract ArrayList<SymbolObj> getSymbols();

    protected abstract String getRecommendedTitle();

    protected abstract void onSearchSubmitted(String keyword, SymbolObj obj);

    protected abstract void onSymbolItemSelected(SymbolObj symbolObj, int switchType);

    protected abstract void onSymbolAddSelected(SymbolObj obj);

    protected abstract void onResultItemSelected(int categoryId, int symbolIndex);

    /**
     * Looks up the header page's title, symbol add view and history view by id once, when the
     * holder is created.
     */
    private static class HeaderHolder extends ResultPage {
        public TextView titleView;
        public MetroSymbolAddView symbolAddView;
        public SmartSearchRecordView recordView;

        public HeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.recommended_symbols_title);
            symbolAddView = (MetroSymbolAddView) itemView.findViewById(R.id.symbol_add_view);
            recordView = (SmartSearchRecordView) itemView.findViewById(R.id.search_record_view);
        }
    }

    private static class ResultHolder extends ResultPage {
        public SmartSearchResultListView resultListView;

        public ResultHolder(View itemView) {
            super(itemView);
            resultListView = (SmartSearchResultListView) itemView.findViewById(R.id.search_result_view);
        }
    }

    /**
     * Reads the no-result view under the same id the result page uses, so both layouts must define
     * that id.
     */
    private static class NoResultHolder extends ResultPage {
        public SmartSearchNoResultView noResultView;

        public NoResultHolder(View itemView) {
            super(itemView);
            noResultView = (SmartSearchNoResultView) itemView.findViewById(R.id.search_result_view);
        }
    }
}
