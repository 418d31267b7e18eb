/*
 * Sends named analytics events through the SensorsDataAPI SDK. initAnalytics runs first: it reads
 * the dev-mode setting and starts the SDK against a test or production collector project. It then
 * registers super properties and records an installation. Each public track method copies its
 * arguments into a new JSONObject under fixed snake_case keys and hands it to the private track,
 * which logs the event name and payload before sending. A JSONException while building a payload
 * is caught and logged inside that method rather than thrown. Shared state is the environment flag
 * and the SDK's own shared instance.
 */
package app;

import wellaBex.ui.dialog.stockmanage.data.AddStockManageFile;

import android.content.Context;

import app.log.DebugLog;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import melreRen.fragment.StockOverview.Function.OriginalSignal.OnOriginalSignalListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {
    /**
     * Stays false until initAnalytics copies the dev-mode setting into it; it chooses the
     * collector project and feeds the SDK log switch, and nothing else in this class reads it.
     */
    private static boolean isTestEnvironment = false;

    public static void initAnalytics(Context context) {
        // Sits outside the try, so an exception from AppSettings here reaches the caller instead
        // of being logged like the setup failures below.
        isTestEnvironment = AppSettings.getInstance2(context).isDevMode();
        try {
            // Dev mode selects the test project on the same collector host; otherwise events go to
            // the production project.
            String serverUrl = isTestEnvironment ? "https://collector.example:8106/sa?project=default"
                                                 : "https://collector.example:8106/sa?project=production";
            SAConfigOptions saConfigOptions = new SAConfigOptions(serverUrl);
            saConfigOptions.enableTrackAppCrash(); //开启 App Crash（崩溃）信息采集
            // Only app start and app end are auto-tracked; the bitwise OR combines the two event
            // type flags into one mask.
            saConfigOptions.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START | SensorsAnalyticsAutoTrackEventType.APP_END);
            // Starts the SDK with these options; the sharedInstance() calls that follow, here and
            // in track, work on the instance this sets up.
            SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);

            // Super properties ride along with every later event, so these three values go out
            // with each track call. They are read once here, so a later login or signature change
            // is not reflected unless initAnalytics runs again.
            JSONObject properties = new JSONObject();
            properties.put("platform_type", "Android");
            properties.put("is_login", AppSettings.getInstance2(context).isLogin());
            properties.put("is_signature_us", AppSettings.getInstance2(context).isSignatureStatus());
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);

            // Sent on each initAnalytics call; trackAppInstall catches its own exceptions, so a
            // failure there does not skip the log setting below.
            trackAppInstall();

            SensorsDataAPI.sharedInstance().enableLog(!isTestEnvironment);
        } catch (Exception exception) {
            // Any setup failure, including the SDK start, is logged under the RDLog tag and
            // swallowed, so nothing inside this block escapes initAnalytics.
            DebugLog.logException("RDLog", exception);
        }
    }


    /**
     * Funnel for every public event method, though not for the installation record. It writes two
     * DebugLog.error lines under the SATEST tag, the event name with its full JSON payload and
     * then a send marker, and only then passes the object to the SDK.
     */
    private static void track(String eventType, JSONObject properties) {
        // Example: track("SidebarClick", {"menu_type":"x"}) logs [SidebarClick]{"menu_type":"x"}
        // before the send.
        DebugLog.error("SATEST", String.format("[%s]%s", eventType, properties.toString()));
        DebugLog.error("SATEST", String.format("%s 送出神策資料", eventType));
        // The logged JSONObject is the same instance the SDK receives; each caller builds a fresh
        // one, so no payload is shared between events.
        SensorsDataAPI.sharedInstance().track(eventType, properties);
    }

    /**
     * 安裝紀錄
     */
    private static void trackAppInstall() {
        // The channel property is the fixed value APK. This catch takes any Exception, wider than
        // the JSONException the event methods catch, so SDK errors here are logged too.
        try {
            JSONObject properties = new JSONObject();
            properties.put("DownloadChannel", "APK");
            // Sent with the installation call, not track, so it skips the debug logging there.
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties);
        } catch (Exception exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * BrowseAI
     *
     * @param clickType        點按類型
     * @param tabName          頁籤名稱
     * @param productMarketID  市場編號
     * @param productID        商品代號
     * @param quoteType        商品類型
     * @param navType          來源
     */
    public static void trackBrowseAI(String clickType, String tabName, String productMarketID, String productID, String quoteType, String navType) {
        // All six arguments are copied as given. With org.json, put with a null value removes the
        // key, so a null argument leaves that property out of the event rather than sending null.
        try {
            JSONObject properties = new JSONObject();
            properties.put("click_type", clickType);
            properties.put("tab_name", tabName);
            properties.put("product_marketID", productMarketID);
            properties.put("product_ID", productID);
            properties.put("quote_type", quoteType);
            properties.put("nav_type", navType);
            // Reached only when every put succeeded; if one throws, the catch below logs it and no
            // partial event is sent.
            track("BrowseAI", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * BrowseHome
     *
     * @param informationType 資訊類型
     * @param clickType       點按類型
     * @param productMarketID 市場編號
     * @param productID       商品代號
     * @param productName     商品名稱
     * @param navType         來源
     */
    public static void trackBrowseHome(String informationType, String clickType, String productMarketID, String productID, String productName, String navType) {
        // Same pattern as trackBrowseAI, with information_type and product_name in place of
        // tab_name and quote_type.
        try {
            JSONObject properties = new JSONObject();
            properties.put("information_type", informationType);
            properties.put("click_type", clickType);
            properties.put("product_marketID", productMarketID);
            properties.put("product_ID", productID);
            properties.put("product_name", productName);
            properties.put("nav_type", navType);
            track("BrowseHome", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * BrowseHotInd
     *
     * @param clickType        點按類型
     * @param productMarketID  市場編號
     * @param productID        商品代號
     * @param productName      商品名稱
     * @param tabName          頁籤名稱
     * @param navType          來源
     */
    public static void trackBrowseHotInd(String clickType, String productMarketID, String productID, String productName, String tabName, String navType) {
        // Same keys as trackBrowseHome except tab_name replaces information_type. The parameter
        // order also differs, so callers must follow this signature rather than the BrowseHome
        // one.
        try {
            JSONObject properties = new JSONObject();
            properties.put("click_type", clickType);
            properties.put("product_marketID", productMarketID);
            properties.put("product_ID", productID);
            properties.put("product_name", productName);
            properties.put("tab_name", tabName);
            properties.put("nav_type", navType);
            track("BrowseHotInd", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * BrowseNews
     *
     * @param newsID                  新聞編號
     * @param newsType                新聞類型
     * @param newsTitle               新聞標題
     * @param newsSrc                 來源
     * @param relatedProductID        相關商品ID
     * @param relatedProductName      相關商品名稱
     * @param visitDate               瀏覽日期
     * @param visitTime               瀏覽時間
     * @param visitSource             瀏覽來源
     */
    public static void trackBrowseNews(String newsID, String newsType, String newsTitle, String newsSrc, String relatedProductID, String relatedProductName, String visitDate, String visitTime, String visitSource) {
        // All nine values are sent as strings, visit_date and visit_time included; no date
        // formatting happens here, so callers pass them already formatted.
        try {
            JSONObject properties = new JSONObject();
            properties.put("news_id", newsID);
            properties.put("news_type", newsType);
            properties.put("news_title", newsTitle);
            properties.put("news_src", newsSrc);
            properties.put("related_product_ID", relatedProductID);
            properties.put("related_product_name", relatedProductName);
            properties.put("visit_date", visitDate);
            properties.put("visit_time", visitTime);
            properties.put("visit_source", visitSource);
            track("BrowseNews", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * BrowseNumberNews
     *
     * @param newsID                  新聞編號
     * @param newsTitle               新聞標題
     * @param newsSrc                 來源
     * @param relatedProductID        相關商品ID
     * @param visitDate               瀏覽日期
     * @param visitTime               瀏覽時間
     * @param visitSource             瀏覽來源
     */
    public static void trackBrowseNumberNews(String newsID, String newsTitle, String newsSrc, String relatedProductID, String visitDate, String visitTime, String visitSource) {
        // Keys are those of trackBrowseNews without news_type and related_product_name. The next
        // two methods send the same seven keys and differ only in event name.
        try {
            JSONObject properties = new JSONObject();
            properties.put("news_id", newsID);
            properties.put("news_title", newsTitle);
            properties.put("news_src", newsSrc);
            properties.put("related_product_ID", relatedProductID);
            properties.put("visit_date", visitDate);
            properties.put("visit_time", visitTime);
            properties.put("visit_source", visitSource);
            track("BrowseNumberNews", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * BrowsePopularityNews
     *
     * @param newsID                  新聞編號
     * @param newsTitle               新聞標題
     * @param newsSrc                 來源
     * @param relatedProductID        相關商品ID
     * @param visitDate               瀏覽日期
     * @param visitTime               瀏覽時間
     * @param visitSource             瀏覽來源
     */
    public static void trackBrowsePopularityNews(String newsID, String newsTitle, String newsSrc, String relatedProductID, String visitDate, String visitTime, String visitSource) {
        // Payload matches trackBrowseNumberNews key for key; only the event name passed to track
        // tells the two apart.
        try {
            JSONObject properties = new JSONObject();
            properties.put("news_id", newsID);
            properties.put("news_title", newsTitle);
            properties.put("news_src", newsSrc);
            properties.put("related_product_ID", relatedProductID);
            properties.put("visit_date", visitDate);
            properties.put("visit_time", visitTime);
            properties.put("visit_source", visitSource);
            track("BrowsePopularityNews", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * BrowseRecommendNews
     *
     * @param newsID                  新聞編號
     * @param newsTitle               新聞標題
     * @param newsSrc                 來源
     * @param relatedProductID        相關商品ID
     * @param visitDate               瀏覽日期
     * @param visitTime               瀏覽時間
     * @param visitSource             瀏覽來源
     */
    public static void trackBrowseRecommendNews(String newsID, String newsTitle, String newsSrc, String relatedProductID, String visitDate, String visitTime, String visitSource) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("news_id", newsID);
            properties.put("news_title", newsTitle);
            properties.put("news_src", newsSrc);
            properties.put("related_product_ID", relatedProductID);
            properties.put("visit_date", visitDate);
            properties.put("visit_time", visitTime);
            properties.put("visit_source", visitSource);
            track("BrowseRecommendNews", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * ClickQuotePage
     *
     * @param $title               頁面title
     * @param click_type           點按類型
     * @param tab_name             TAB名稱
     * @param tab_no               TAB編號
     * @param quote_type           商品類型
     * @param nav_type             來源
     * @param product_marketID     市場編號
     * @param product_ID           商品代號
     * @param product_name         商品名稱
     * @param quote_field_type     欄位名稱
     * @param sort_type            排序
     * @param scroll_type          捲動類型
     * @param is_default           是否為預設
     */
    public static void trackClickQuotePage(String $title, String click_type, String tab_name, String tab_no, String quote_type, String nav_type, String product_marketID, String product_ID, String product_name, String quote_field_type, String sort_type, String scroll_type, boolean is_default) {
        // Parameter names double as property keys, including $title. tab_no is taken as a String
        // and so goes out as text, while is_default is the only boolean and goes out as a JSON
        // boolean.
        try {
            JSONObject properties = new JSONObject();
            properties.put("$title", $title);
            properties.put("click_type", click_type);
            properties.put("tab_name", tab_name);
            properties.put("tab_no", tab_no);
            properties.put("quote_type", quote_type);
            properties.put("nav_type", nav_type);
            properties.put("product_marketID", product_marketID);
            properties.put("product_ID", product_ID);
            properties.put("product_name", product_name);
            properties.put("quote_field_type", quote_field_type);
            properties.put("sort_type", sort_type);
            properties.put("scroll_type", scroll_type);
            properties.put("is_default", is_default);
            track("ClickQuotePage", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * ClickSubscribePrePage
     *
     * @param pageTitle               	頁面title
     * @param subscriptionCapability    頁面點擊內容
     * @param isOrderClick          	是否為按鈕點擊
     */
    public static void trackClickSubscribePrePage(String pageTitle, String subscriptionCapability, boolean isOrderClick) {
        // pageTitle is stored under the $title key that the page events also use; is_order_click
        // keeps its boolean type in the payload.
        try {
            JSONObject properties = new JSONObject();
            properties.put("$title", pageTitle);
            properties.put("subscription_capability", subscriptionCapability);
            properties.put("is_order_click", isOrderClick);
            track("ClickSubscribePrePage", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * ClickToSubscribe
     *
     * @param visitSource               訂閱來源
     * @param subscriptionContentClick  頁面點擊內容
     * @param isSuccess                 是否成功
     */
    public static void trackClickToSubscribe(String visitSource, String subscriptionContentClick, boolean isSuccess) {
        // Shares its event name with trackClickSubscribeCapability. This variant sends
        // visit_source and subscription_content_click, so the two are told apart only by which
        // keys are present.
        try {
            JSONObject properties = new JSONObject();
            properties.put("visit_source", visitSource);
            properties.put("subscription_content_click", subscriptionContentClick);
            properties.put("is_success", isSuccess);
            track("ClickToSubscribe", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * ClickToSubscribe
     *
     * @param subscriptionCapability    頁面點擊內容
     * @param isSuccess                 是否成功
     */
    public static void trackClickSubscribeCapability(String subscriptionCapability, boolean isSuccess) {
        // Uses the ClickToSubscribe event name but sends subscription_capability, with no
        // visit_source or subscription_content_click key.
        try {
            JSONObject properties = new JSONObject();
            properties.put("subscription_capability", subscriptionCapability);
            properties.put("is_success", isSuccess);
            track("ClickToSubscribe", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * ProductDetailOperation
     *
     * @param productType               類型
     * @param productMarketID           市場編號
     * @param productID                 商品代號
     * @param productName               商品名稱
     * @param operationType             操作
     */
    public static void trackProductDetailOperation(String productType, String productMarketID, String productID, String productName, String operationType) {
        // Five string properties; operation_type carries whatever action label the caller passes,
        // with no check against a fixed set.
        try {
            JSONObject properties = new JSONObject();
            properties.put("product_type", productType);
            properties.put("product_marketID", productMarketID);
            properties.put("product_ID", productID);
            properties.put("product_name", productName);
            properties.put("operation_type", operationType);
            track("ProductDetailOperation", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * PushContentClick
     *
     * @param pushDataTime            	推播時間
     * @param pushID                  	推播ID
     * @param pushTitle               	推播主旨
     * @param pushViaAccount            推播登入帳號
     */
    public static void trackPushContentClick(String pushDataTime, String pushID, String pushTitle, String pushViaAccount) {
        try {
            JSONObject properties = new JSONObject();
            // push_data_time is passed through as a string; nothing here parses or validates it.
            properties.put("push_data_time", pushDataTime);
            properties.put("push_id", pushID);
            properties.put("push_title", pushTitle);
            properties.put("push_via_account", pushViaAccount);
            track("PushContentClick", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * PushOriginalSignalDetail
     *
     * @param visitSourceEnum           瀏覽來源
     * @param productType               類型
     * @param productMarketID           市場編號
     * @param productID                 商品代號
     * @param productName               商品名稱
     */
    public static void trackPushOriginalSignalDetail(OnOriginalSignalListener.VisitSource visitSourceEnum, String productType, String productMarketID, String productID, String productName) {
        // visitSourceEnum must not be null: switching on a null enum throws NullPointerException,
        // and the JSONException catch below does not handle it.
        try {
            // A constant not matched below leaves this empty. Unlike null, an empty string is
            // still put, so visit_source is then sent with an empty value.
            String visitSource = "";
            switch (visitSourceEnum) {
                case ORIGINAL_SIGNAL:
                    visitSource = "主力頁籤";
                    break;
                case STOCK_OVERVIEW:
                    visitSource = "個股報價";
                    break;
            }

            JSONObject properties = new JSONObject();
            properties.put("visit_source", visitSource);
            properties.put("product_type", productType);
            properties.put("product_marketID", productMarketID);
            properties.put("product_ID", productID);
            properties.put("product_name", productName);
            track("PushOriginalSignalDetail", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * RegisterLoginButtonClick
     *
     * @param $title               點選按鈕來源
     * @param login_element        點選按鈕別
     */
    public static void trackRegisterLoginButtonClick(String $title, String login_element) {
        // Two string properties only; login_element records which button was pressed, alongside
        // the $title source.
        try {
            JSONObject properties = new JSONObject();
            properties.put("$title", $title);
            properties.put("login_element", login_element);
            track("RegisterLoginButtonClick", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * SearchResultClick
     *
     * @param key_words               搜尋關鍵字
     * @param product_ID              商品代號
     * @param product_name            商品名稱
     * @param product_type            類別
     */
    public static void trackSearchResultClick(String key_words, String product_ID, String product_name, String product_type) {
        // key_words is the search text exactly as given; it is not trimmed or otherwise changed
        // before sending.
        try {
            JSONObject properties = new JSONObject();
            properties.put("key_words", key_words);
            properties.put("product_ID", product_ID);
            properties.put("product_name", product_name);
            properties.put("product_type", product_type);
            track("SearchResultClick", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * SidebarClick
     *
     * @param menu_content               選單內容
     * @param menu_type                  選單類型
     */
    public static void trackSidebarClick(String menu_content, String menu_type) {
        // Sends at most these two keys; with a null menu_type the event still goes out, carrying
        // only menu_content.
        try {
            JSONObject properties = new JSONObject();
            properties.put("menu_content", menu_content);
            properties.put("menu_type", menu_type);
            track("SidebarClick", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * SubscriptionStatus
     *
     * @param subscriptionCapability        訂閱功能
     * @param isSubscription                訂閱狀態
     * @param subscribeAmount               訂閱金額
     * @param orderNum                      訂閱單號
     */
    public static void trackSubscriptionStatus(String subscriptionCapability, boolean isSubscription, int subscribeAmount, String orderNum) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("subscription_capability", subscriptionCapability);
            properties.put("is_subscription", isSubscription);
            // Sent as a JSON number; the int parameter allows only whole amounts up to
            // Integer.MAX_VALUE, so callers convert other amounts before calling.
            properties.put("subscribe_amount", subscribeAmount);
            properties.put("order_num", orderNum);
            track("SubscriptionStatus", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * VisitInventoryQuote
     *
     * @param stockManageFile       持股列表資料
     */
    public static void trackVisitInventoryQuote(AddStockManageFile stockManageFile) {
        // stockManageFile and its stock list must be non-null: getStockList() is dereferenced
        // twice, and the resulting NullPointerException is not caught by the JSONException
        // handler.
        try {
            JSONObject properties = new JSONObject();
            // product_number is the list size, sent as a number; an empty list gives 0 here and
            // the text [] for product_list.
            properties.put("product_number", stockManageFile.getStockList().size());

            Gson gson = new Gson();
            // Gson turns the list into JSON text, so product_list is a string holding JSON, not a
            // nested array. For example, three holdings give product_number 3 and a string
            // starting with [.
            properties.put("product_list", gson.toJson(stockManageFile.getStockList()));
            track("VisitInventoryQuote", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * VisitProductDetail
     *
     * @param visitSource                   瀏覽來源
     * @param productType                   類型
     * @param productMarketID               市場編號
     * @param productID                     商品代號
     * @param productName                   商品名稱
     */
    public static void trackVisitProductDetail(String visitSource, String productType, String productMarketID, String productID, String productName) {
        // Sends the same five keys as trackPushOriginalSignalDetail, but visit_source is free text
        // from the caller instead of a label mapped from an enum.
        try {
            JSONObject properties = new JSONObject();
            properties.put("visit_source", visitSource);
            properties.put("product_type", productType);
            properties.put("product_marketID", productMarketID);
            properties.put("product_ID", productID);
            properties.put("product_name", productName);
            track("VisitProductDetail", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * VisitSelectStock
     *
     * @param list_name                     列表名稱
     * @param product_number                商品總數
     * @param product_list                  商品列表
     * @param quote_type                    商品類型
     */
    public static void trackVisitSelectStock(String list_name, String product_number, String product_list, String quote_type) {
        // Unlike trackVisitInventoryQuote, product_number and product_list arrive as strings and
        // are sent exactly as given, with no counting or serialization here.
        try {
            JSONObject properties = new JSONObject();
            properties.put("list_name", list_name);
            properties.put("product_number", product_number);
            properties.put("product_list", product_list);
            properties.put("quote_type", quote_type);
            track("VisitSelectStock", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }

    /**
     * VisitSubscriptionArea
     *
     * @param $title                        頁面title
     * @param subscriptionContentClick      頁面點擊內容
     * @param isSubscription                訂閱狀態
     */
    public static void trackVisitSubscriptionArea(String $title, String subscriptionContentClick, boolean isSubscription) {
        // is_subscription goes out as a boolean; $title and subscription_content_click reuse the
        // keys of the page and subscribe events above.
        try {
            JSONObject properties = new JSONObject();
            properties.put("$title", $title);
            properties.put("subscription_content_click", subscriptionContentClick);
            properties.put("is_subscription", isSubscription);
            track("VisitSubscriptionArea", properties);
        } catch (JSONException exception) {
            DebugLog.logException("RDLog", exception);
        }
    }
}
