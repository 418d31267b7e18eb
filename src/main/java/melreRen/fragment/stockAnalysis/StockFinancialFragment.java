/*
 * Shows financial ratios for the symbol supplied by a host that implements
 * FinancialSymbolProvider. onDataReady stores a RatioInfo built from the service and symbol ids as
 * the pending request and calls NewsService.requestRatio. onRatioInfo accepts a reply only if its
 * market and symbol id match that stored object, replaces it, shows the content and calls
 * fillFields. fillFields moves the period prefix of several fields into separate suffix views.
 * applyTheme applies the host's row height and a scaled screen adapter so that labels, values and
 * suffixes line up row by row. onQuoteDisconnected clears the stored object and cancels the
 * request.
 */
package melreRen.fragment.stockAnalysis;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import app.log.DebugLog;
import app.update.RatioInfo;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class StockFinancialFragment extends MBkUIFragment {


    /**
     * 提供「財務分析」fragment所需要的資料
     */
    public interface FinancialSymbolProvider {
        /* 取得個股資訊 */
        SymbolObj getSymbol();
        /* 取得每列的高度 */
        int getRowHeight();
    }

    /**
     * Set in onAttach and cleared in onDetach; onDataReady and applyTheme skip their
     * host-dependent work while it is null.
     */
    private FinancialSymbolProvider host;
    private byte serviceId = 0;
    /**
     * onDataReady replaces this value before any request is sent; elsewhere it appears only in the
     * log line of onRatioInfo.
     */
    private String symbolId = "6214";
    /**
     * Holds either the pending request built in onDataReady, which is used only for matching, or
     * the last accepted reply, whose fields fillFields displays.
     */
    private RatioInfo quote = null;

    private TextView placeholderView = null;
    private TextView nameLabel;
    private TextView codeLabel;
    private TextView marketLabel;
    private TextView industryLabel;
    private TextView listingLabel;
    private TextView capitalLabel;
    private TextView sharesLabel;
    private TextView revenueLabel;
    private TextView profitLabel;
    private TextView equityLabel;
    private TextView employeeLabel;
    private TextView assetLabel;
    private TextView liabilityLabel;

    private TextView nameView;
    private TextView codeView;
    private TextView marketView;
    private TextView industryView;
    private TextView listingView;
    private TextView capitalView;
    private TextView sharesView;
    private TextView revenueView;
    private TextView profitView;
    private TextView assetView;
    private TextView liabilityView;
    private TextView equityView;
    private TextView employeeView;

    private TextView nameSuffixView = null;
    private TextView codeSuffixView = null;
    private TextView marketSuffixView;
    private TextView industrySuffixView;
    private TextView listingSuffixView;
    private TextView monthSuffixView;
    private TextView yearSuffixView;
    private RelativeLayout contentLayout = null;

    /**
     * Gives every label, value and suffix view the same height so the columns align. Callers must
     * make sure host is not null.
     */
    private void applyRowHeight() {
        int rowHeight = host.getRowHeight();
        // A row height of 0 keeps the heights defined in the layout.
        if (rowHeight == 0) return;
        nameLabel.getLayoutParams().height = rowHeight;
        codeLabel.getLayoutParams().height = rowHeight;
        marketLabel.getLayoutParams().height = rowHeight;
        industryLabel.getLayoutParams().height = rowHeight;
        listingLabel.getLayoutParams().height = rowHeight;
        capitalLabel.getLayoutParams().height = rowHeight;
        sharesLabel.getLayoutParams().height = rowHeight;
        revenueLabel.getLayoutParams().height = rowHeight;
        profitLabel.getLayoutParams().height = rowHeight;
        assetLabel.getLayoutParams().height = rowHeight;
        liabilityLabel.getLayoutParams().height = rowHeight;
        equityLabel.getLayoutParams().height = rowHeight;
        employeeLabel.getLayoutParams().height = rowHeight;
        nameView.getLayoutParams().height = rowHeight;
        codeView.getLayoutParams().height = rowHeight;
        marketView.getLayoutParams().height = rowHeight;
        industryView.getLayoutParams().height = rowHeight;
        listingView.getLayoutParams().height = rowHeight;
        capitalView.getLayoutParams().height = rowHeight;
        sharesView.getLayoutParams().height = rowHeight;
        revenueView.getLayoutParams().height = rowHeight;
        profitView.getLayoutParams().height = rowHeight;
        assetView.getLayoutParams().height = rowHeight;
        liabilityView.getLayoutParams().height = rowHeight;
        equityView.getLayoutParams().height = rowHeight;
        employeeView.getLayoutParams().height = rowHeight;
        nameSuffixView.getLayoutParams().height = rowHeight;
        codeSuffixView.getLayoutParams().height = rowHeight;
        marketSuffixView.getLayoutParams().height = rowHeight;
        industrySuffixView.getLayoutParams().height = rowHeight;
        listingSuffixView.getLayoutParams().height = rowHeight;
        monthSuffixView.getLayoutParams().height = rowHeight;
        yearSuffixView.getLayoutParams().height = rowHeight;
    }

    /**
     * Writes the fields of quote into views whose names do not describe them: nameView gets the
     * date, codeView priceEarningRatio, marketView sameTrendPriceEarningRatio, industryView
     * netValue and listingView priceBookRatio.
     */
    private void fillFields() {
        // A date text with three or more space-separated parts is cut to its first word. For
        // example, "2023/11/20 15:00 更新" shows "2023/11/20", while "2023/11/20 15:00" shows in full.
        String[] alts = quote.date.split(" ");
        if (alts.length >= 3) {
            nameView.setText(alts[0]);
        } else {
            nameView.setText(quote.date);
        }
        codeView.setText(quote.priceEarningRatio);
        marketView.setText(quote.sameTrendPriceEarningRatio);
        industryView.setText(quote.netValue);
        listingView.setText(quote.priceBookRatio);

        // A leading period ending in 'Q', '月' or '年' is shown separately in parentheses.
        int c = quote.eps.indexOf('Q');
        if (c < 0) {
            nameSuffixView.setText(null);
            capitalView.setText(quote.eps);
        } else {
            // The period includes the marker character. For example, "2023.3Q 1,000" gives the
            // suffix "(2023.3Q)" and the value " 1,000". The suffix view names do not match the
            // rows they decorate: nameSuffixView belongs to the capital row.
            nameSuffixView.setText("(" + quote.eps.substring(0, c + 1) + ")");
            capitalView.setText(quote.eps.substring(c + 1));
        }

        // The pattern used for eps is repeated here: quarterlyProfitMargin is split between
        // codeSuffixView and sharesView, and each suffix pairs with the value view of the same
        // row.
        int s = quote.quarterlyProfitMargin.indexOf('Q');
        if (s < 0) {
            codeSuffixView.setText(null);
            sharesView.setText(quote.quarterlyProfitMargin);
        } else {
            codeSuffixView.setText("(" + quote.quarterlyProfitMargin.substring(0, s + 1) + ")");
            sharesView.setText(quote.quarterlyProfitMargin.substring(s + 1));
        }

        int r = quote.quarterlyProfitability.indexOf('Q');
        if (r < 0) {
            marketSuffixView.setText(null);
            revenueView.setText(quote.quarterlyProfitability);
        } else {
            marketSuffixView.setText("(" + quote.quarterlyProfitability.substring(0, r + 1) + ")");
            revenueView.setText(quote.quarterlyProfitability.substring(r + 1));
        }

        int p = quote.quarterlyProfitMarginRatio.indexOf('Q');
        if (p < 0) {
            industrySuffixView.setText(null);
            profitView.setText(quote.quarterlyProfitMarginRatio);
        } else {
            industrySuffixView.setText("(" + quote.quarterlyProfitMarginRatio.substring(0, p + 1) + ")");
            profitView.setText(quote.quarterlyProfitMarginRatio.substring(p + 1));
        }

        int a = quote.quarterlyIncomeRatio.indexOf('Q');
        if (a < 0) {
            listingSuffixView.setText(null);
            assetView.setText(quote.quarterlyIncomeRatio);
        } else {
            listingSuffixView.setText("(" + quote.quarterlyIncomeRatio.substring(0, a + 1) + ")");
            assetView.setText(quote.quarterlyIncomeRatio.substring(a + 1));
        }

        // The month marker is a single character, so l + 1 also ends just after it. For example,
        // "10月 5.2%" gives "(10月)" and " 5.2%".
        int l = quote.monthIncomeRatio.indexOf("月");
        if (l < 0) {
            // Setting null clears a suffix left over from a previous reply that had a period.
            monthSuffixView.setText(null);
            liabilityView.setText(quote.monthIncomeRatio);
        } else {
            monthSuffixView.setText("(" + quote.monthIncomeRatio.substring(0, l+1) + ")");
            liabilityView.setText(quote.monthIncomeRatio.substring(l+1));
        }

        // The yearly ratio uses 年 as its marker. For example, "2023年 8.1%" gives the suffix
        // "(2023年)" and the value " 8.1%".
        int e = quote.yearIncomeRatio.indexOf("年");
        if (e < 0) {
            yearSuffixView.setText(null);
            equityView.setText(quote.yearIncomeRatio);
        } else {
            yearSuffixView.setText("(" + quote.yearIncomeRatio.substring(0, e+1) + ")");
            equityView.setText(quote.yearIncomeRatio.substring(e+1));
        }

        // employeeView shows returnOnEquity and has no suffix view.
        employeeView.setText(quote.returnOnEquity);
    }

    public void onLoadStarted() {
    }

    @Override
    public void onRatioInfo(RatioInfo ratio) {
        // Compares the pending request placeholder with the response. symbolId is compared by its
        // text content. A null quote, for example after unload, throws
        // here.
        if (quote.market != ratio.market || !TextUtils.equals(quote.symbolId, ratio.symbolId)) return;
        // market is compared with != and symbolId with TextUtils.equals, which treats two nulls as
        // equal. Once a reply replaces quote, later replies for the same market and symbol still
        // match and refresh the views.
        DebugLog.error("RDTest", "goods_new " + quote.market + " " + ratio.market + "-->" + symbolId + " " + ratio.symbolId);
        quote = ratio;
        // The placeholder is hidden only when the first matching reply arrives, so until then the
        // empty text stays visible.
        placeholderView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        fillFields();
    }

    @Override

    protected void onDataReady() {
        // Needs a host with a symbol; without one, no request is stored or sent.
        if (host == null || host.getSymbol() == null) return;
        serviceId = host.getSymbol().getServiceId();
        symbolId = host.getSymbol().getSymbolId();
        // A fresh RatioInfo with only the ids set becomes the match key for onRatioInfo, so
        // replies for the previously requested symbol are ignored.
        quote = new RatioInfo(serviceId, symbolId);
        NewsService.requestRatio(serviceId, symbolId);
    }

    @Override

    protected void onQuoteDisconnected() {
        // With quote null, no reply can be matched until onDataReady stores a new request.
        quote = null;
        NewsService.cancelRatio();
    }

    public void onLoadFinished() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentStockFinancial;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        placeholderView = root.findViewById(R.id.financialEmptyText);
        nameLabel = root.findViewById(R.id.financialNameLabel);
        codeLabel = root.findViewById(R.id.financialCodeLabel);
        marketLabel = root.findViewById(R.id.financialMarketLabel);
        industryLabel = root.findViewById(R.id.financialIndustryLabel);
        listingLabel = root.findViewById(R.id.financialListingLabel);
        capitalLabel = root.findViewById(R.id.financialCapitalLabel);
        sharesLabel = root.findViewById(R.id.financialSharesLabel);
        revenueLabel = root.findViewById(R.id.financialRevenueLabel);
        profitLabel = root.findViewById(R.id.financialProfitLabel);
        assetLabel = root.findViewById(R.id.financialAssetLabel);
        liabilityLabel = root.findViewById(R.id.financialLiabilityLabel);
        equityLabel = root.findViewById(R.id.financialEquityLabel);
        employeeLabel = root.findViewById(R.id.financialEmployeeLabel);
        nameView = root.findViewById(R.id.financialName);
        codeView = root.findViewById(R.id.financialCode);
        marketView = root.findViewById(R.id.financialMarket);
        industryView = root.findViewById(R.id.financialIndustry);
        listingView = root.findViewById(R.id.financialListing);
        capitalView = root.findViewById(R.id.financialCapital);
        sharesView = root.findViewById(R.id.financialShares);
        revenueView = root.findViewById(R.id.financialRevenue);
        profitView = root.findViewById(R.id.financialProfit);
        assetView = root.findViewById(R.id.financialAsset);
        liabilityView = root.findViewById(R.id.financialLiability);
        equityView = root.findViewById(R.id.financialEquity);
        employeeView = root.findViewById(R.id.financialEmployee);
        nameSuffixView = root.findViewById(R.id.financialNameSuffix);
        codeSuffixView = root.findViewById(R.id.financialCodeSuffix);
        marketSuffixView = root.findViewById(R.id.financialMarketSuffix);
        industrySuffixView = root.findViewById(R.id.financialIndustrySuffix);
        listingSuffixView = root.findViewById(R.id.financialListingSuffix);
        monthSuffixView = root.findViewById(R.id.financialMonthSuffix);
        yearSuffixView = root.findViewById(R.id.financialYearSuffix);
        contentLayout = root.findViewById(R.id.contentLayout);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(View root) {
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        // The adapter passed in is replaced by the scaled one, so every adapt call below uses the
        // scaled sizes.
        adapter = ScaledScreenAdapter.getScaledInstance(getActivity());
        // Row heights are applied before the views are adapted, so the label heights read below
        // include the host's value.
        if (host != null) applyRowHeight();

        adapter.adaptTextView(nameLabel);
        adapter.adaptTextView(codeLabel);
        adapter.adaptTextView(marketLabel);
        adapter.adaptTextView(industryLabel);
        adapter.adaptTextView(listingLabel);
        adapter.adaptTextView(capitalLabel);
        adapter.adaptTextView(sharesLabel);
        adapter.adaptTextView(revenueLabel);
        adapter.adaptTextView(profitLabel);
        adapter.adaptTextView(assetLabel);
        adapter.adaptTextView(liabilityLabel);
        adapter.adaptTextView(equityLabel);
        adapter.adaptTextView(employeeLabel);
        adapter.adaptTextView(nameView);
        adapter.adaptTextView(codeView);
        adapter.adaptTextView(marketView);
        adapter.adaptTextView(industryView);
        adapter.adaptTextView(listingView);
        adapter.adaptTextView(capitalView);
        adapter.adaptTextView(sharesView);
        adapter.adaptTextView(revenueView);
        adapter.adaptTextView(profitView);
        adapter.adaptTextView(assetView);
        adapter.adaptTextView(liabilityView);
        adapter.adaptTextView(equityView);
        adapter.adaptTextView(employeeView);
        // Each value view gets a minimum height equal to its label's layout height, read after the
        // labels have been adapted, so a value row is at least as tall as its label.
        nameView.setMinHeight(nameLabel.getLayoutParams().height);
        codeView.setMinHeight(codeLabel.getLayoutParams().height);
        marketView.setMinHeight(marketLabel.getLayoutParams().height);
        industryView.setMinHeight(industryLabel.getLayoutParams().height);
        listingView.setMinHeight(listingLabel.getLayoutParams().height);
        capitalView.setMinHeight(capitalLabel.getLayoutParams().height);
        sharesView.setMinHeight(sharesLabel.getLayoutParams().height);
        revenueView.setMinHeight(revenueLabel.getLayoutParams().height);
        profitView.setMinHeight(profitLabel.getLayoutParams().height);
        assetView.setMinHeight(assetLabel.getLayoutParams().height);
        liabilityView.setMinHeight(liabilityLabel.getLayoutParams().height);
        equityView.setMinHeight(equityLabel.getLayoutParams().height);
        employeeView.setMinHeight(employeeLabel.getLayoutParams().height);

        adapter.adaptTextView(nameSuffixView);
        adapter.adaptTextView(codeSuffixView);
        adapter.adaptTextView(marketSuffixView);
        adapter.adaptTextView(industrySuffixView);
        adapter.adaptTextView(listingSuffixView);
        adapter.adaptTextView(monthSuffixView);
        adapter.adaptTextView(yearSuffixView);
        // Suffix heights come from the labels of the rows they are shown in: capital, shares,
        // revenue, profit, asset, liability and equity, in the same pairing used by fillFields.
        nameSuffixView.setMinHeight(capitalLabel.getLayoutParams().height);
        codeSuffixView.setMinHeight(sharesLabel.getLayoutParams().height);
        marketSuffixView.setMinHeight(revenueLabel.getLayoutParams().height);
        industrySuffixView.setMinHeight(profitLabel.getLayoutParams().height);
        listingSuffixView.setMinHeight(assetLabel.getLayoutParams().height);
        monthSuffixView.setMinHeight(liabilityLabel.getLayoutParams().height);
        yearSuffixView.setMinHeight(equityLabel.getLayoutParams().height);

        // The containing row views are adapted last, after their children have their sizes.
        adapter.adaptView(root.findViewById(R.id.financialNameRow));
        adapter.adaptView(root.findViewById(R.id.financialCodeRow));
        adapter.adaptView(root.findViewById(R.id.financialMarketRow));
        adapter.adaptView(root.findViewById(R.id.financialIndustryRow));
        adapter.adaptView(root.findViewById(R.id.financialListingRow));
        adapter.adaptView(root.findViewById(R.id.financialCapitalRow));
        adapter.adaptView(root.findViewById(R.id.financialSharesRow));
        adapter.adaptView(root.findViewById(R.id.financialRevenueRow));
        adapter.adaptView(root.findViewById(R.id.financialProfitRow));
        adapter.adaptView(root.findViewById(R.id.financialAssetRow));
        adapter.adaptView(root.findViewById(R.id.financialLiabilityRow));
        adapter.adaptView(root.findViewById(R.id.financialEquityRow));
        adapter.adaptView(root.findViewById(R.id.financialEmployeeRow));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof FinancialSymbolProvider) host = (FinancialSymbolProvider)parent;
        // The context is checked after the parent fragment, so an activity that implements the
        // interface takes precedence.
        if (context instanceof FinancialSymbolProvider) host = (FinancialSymbolProvider)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, onDataReady and applyTheme skip their host-dependent work until the
        // fragment is attached again.
        host = null;
    }
}
