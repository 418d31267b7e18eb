/*
 * Fetches a news article body through FdcRequest and parses it with
 * StockNewsParser.parseNewsContent. Because request takes no previous task, overlapping calls run
 * side by side and each reports to its listener, so a caller wanting only the latest must cancel
 * the others.
 */
package requests;

import android.content.Context;

import app.parser2.StockNewsParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** One stock news article (StockNewsContentItem); every call starts its own request. */
public class CloudSettingLoader extends FdcRequest {

    private CloudSettingLoader(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static CloudSettingLoader request(Context ctx, String url, int success, int failure, ResultListener listener) {
        return start(new CloudSettingLoader(success, failure, listener), url);
    }

    public static CloudSettingLoader cancel(CloudSettingLoader task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return StockNewsParser.parseNewsContent(text);
    }
}
