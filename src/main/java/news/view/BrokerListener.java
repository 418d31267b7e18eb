package news.view;

import netutil.DataListener;

/**
 * One type joining quote events, the news view and data callbacks for a single implementer.
 */
public interface BrokerListener extends QuoteEventListener, NewsView, DataListener {

    void showLoginDialog();

    void refreshAll();

    void closeConnection();

    // Each connection attempt of the quote service (ListenerBinder's 5001); no screen waits on it.
    default void onServiceStarted() {
    }

    // A failed feed request, heard under its callback of ListenerBinder's failure message; a screen
    // that handles the failure of its own request overrides that one, the others hear showNoData.
    default void onCloudSettingEmpty() { showNoData(); }

    default void onGroupInfoEmpty() { showNoData(); }

    default void onReportDataEmpty() { showNoData(); }

    default void onEtfDataEmpty() { showNoData(); }

    default void onCompanyInfoEmpty() { showNoData(); }

    default void onQuoteDetailEmpty() { showNoData(); }

    default void onLatestNewsEmpty() { showNoData(); }

    default void onSearchNewsEmpty() { showNoData(); }
}
