/*
 * Fetches one daily-news category through FdcRequest and parses it with
 * DailyNewsParser.parseDailyNews. On failure the listener gets the category as an Integer instead
 * of null, so one listener shared by several categories can tell which load failed. request reuses
 * prev while it is live.
 */
package requests;

import android.content.Context;

import app.parser2.DailyNewsParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** Daily news of one category; a failure reports the category. */
public class LoginRequest extends FdcRequest {
    private final int category;

    private LoginRequest(int category, int success, int failure, ResultListener listener) {
        super(success, failure, listener);
        this.category = category;
        // Autoboxed to Integer and handed to the listener with the failure code.
        this.failureValue = category;
    }

    public static LoginRequest request(Context ctx, LoginRequest prev, String url, int category, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new LoginRequest(category, success, failure, listener), url);
    }

    public static LoginRequest cancel(LoginRequest task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return DailyNewsParser.parseDailyNews(text);
    }
}
