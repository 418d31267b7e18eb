package news.view;

import netutil.DataListener;

/**
 * One type joining quote events, the news view and data callbacks for a single implementer.
 */
public interface BrokerListener extends QuoteEventListener, NewsView, DataListener {

    void showLoginDialog();

    void refreshAll();

    void closeConnection();
}
