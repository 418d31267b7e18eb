/*
 * Starts and cancels HTTP requests for stock and news data, and all of them report to one
 * ResponseCallback. Each request kind has its own task field. A load method passes the current
 * task to its task class's start method, together with a URL from AccountFormatter, two integer
 * codes and the listener, and stores the task it gets back. The cancel methods store the result of
 * their cancel call in the same way.
 */
package stockapi;

import httptask.ConfigGetTask;
import httptask.DetailGetTask;
import httptask.FormPostTask;
import httptask.HttpFetchTask;
import httptask.RankGetTask;
import httptask.SimpleGetTask;
import httptask.StatPostTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class StockDataLoader {
   /**
    * Each field holds the task last returned by its start or cancel call and is passed back on the
    * next call for that request kind.
    */
   private ConfigGetTask companyBasicLoader;
   private HttpFetchTask simpleRatioLoader;
   private RankGetTask relativeSymbolLoader;
   private DetailGetTask frnStockLoader;
   private SimpleGetTask newsLoader;
   private FormPostTask browseNewsLoader;
   private StatPostTask downloadLoader;
   /**
    * Given to every task started here and set once in the constructor.
    */
   private StockDataLoader.ResponseCallback listener;

   public StockDataLoader(StockDataLoader.ResponseCallback listener) {
      this.listener = listener;
   }

   public void cancelBrowseNews() {
      this.browseNewsLoader = FormPostTask.cancelIfRunning(this.browseNewsLoader);
   }

   public void cancelCompanyBasic() {
      this.companyBasicLoader = ConfigGetTask.cancelIfRunning(this.companyBasicLoader);
   }

   public void cancelFrnStock() {
      this.frnStockLoader = DetailGetTask.cancelIfRunning(this.frnStockLoader);
   }

   public void cancelSimpleRatio() {
      this.simpleRatioLoader = HttpFetchTask.cancel(this.simpleRatioLoader);
   }

   public void loadBrowseNewsTop10(boolean isFirstLoad) {
      ArrayList<BasicNameValuePair> postKeyValuePairArray = new ArrayList();
      postKeyValuePairArray.add(new BasicNameValuePair("type", "content"));
      // isFirstLoad only picks the fn value. Both posts carry type=content and go to the download
      // address, which loadDownload also uses through a separate task.
      if (isFirstLoad) {
         postKeyValuePairArray.add(new BasicNameValuePair("fn", "sensors_BrowseNewsTop10_Last1H"));
      } else {
         postKeyValuePairArray.add(new BasicNameValuePair("fn", "sensors_BrowseNewsTop10_Last1H_Test"));
      }

      // Each load uses its own pair of codes, and no other load shares that pair.
      this.browseNewsLoader = FormPostTask.startPost(this.browseNewsLoader, AccountFormatter.downloadUrl(), postKeyValuePairArray, 5176, 5177, this.listener);
   }

   public void loadNews() {
      this.newsLoader = SimpleGetTask.startGet(this.newsLoader, AccountFormatter.newsServiceUrl(), 5172, 5173, this.listener);
   }

   public void loadDownload() {
      this.downloadLoader = StatPostTask.startPost(this.downloadLoader, AccountFormatter.downloadUrl(), 5178, 5179, this.listener);
   }

   public void loadCompanyBasic(String stockSymbol) {
      this.companyBasicLoader = ConfigGetTask.startGet(this.companyBasicLoader, AccountFormatter.companyBasicUrl(stockSymbol), 5125, 5126, this.listener);
   }

   public void loadFrnStock(String stockSymbol) {
      this.frnStockLoader = DetailGetTask.startGet(this.frnStockLoader, AccountFormatter.frnStockUrl(stockSymbol), 5131, 5132, this.listener);
   }

   public void loadRelativeSymbol(String stockSymbol) {
      this.relativeSymbolLoader = RankGetTask.startGet(this.relativeSymbolLoader, AccountFormatter.relativeSymbolUrl(stockSymbol), 5129, 5130, this.listener);
   }

   public void loadSimpleRatio(String stockSymbol) {
      // The simple ratio request uses fetch and cancel instead of the start and cancelIfRunning
      // pair that the other cancellable requests use.
      this.simpleRatioLoader = HttpFetchTask.fetch(this.simpleRatioLoader, AccountFormatter.simpleSinRatQUrl(stockSymbol), 5127, 5128, this.listener);
   }

   public interface ResponseCallback {
      void onResult(int requestType, Object result);
   }
}
