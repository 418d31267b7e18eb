/*
 * Fetches the ETF region categories through FdcRequest and parses them with
 * NameListParser.parseNameList; request reuses prev while it is pending or running and otherwise
 * starts a new task, and cancel interrupts a live one.
 */
package requests;

import app.parser2.NameListParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** ETF region categories (GroupInfo). */
public class ProfileRequest extends FdcRequest {
    private ProfileRequest(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static ProfileRequest request(ProfileRequest prev, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new ProfileRequest(success, failure, listener), url);
    }

    public static ProfileRequest cancel(ProfileRequest task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return NameListParser.parseNameList(text);
    }
}
