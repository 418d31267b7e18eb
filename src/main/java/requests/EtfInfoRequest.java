/*
 * Fetches an ETF basic report through FdcRequest and parses it with
 * ReportDetailParser.parseReportDetail; request reuses prev while it is pending or running and
 * otherwise starts a fresh task, and cancel interrupts a live one and returns it.
 */
package requests;

import app.parser2.ReportDetailParser;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/** ETF basic report (ReportDetail). */
public class EtfInfoRequest extends FdcRequest {
    private EtfInfoRequest(int success, int failure, ResultListener listener) {
        super(success, failure, listener);
    }

    public static EtfInfoRequest request(EtfInfoRequest prev, String url, int success, int failure, ResultListener listener) {
        if (!isIdle(prev)) return prev;
        return start(new EtfInfoRequest(success, failure, listener), url);
    }

    public static EtfInfoRequest cancel(EtfInfoRequest task) {
        return stop(task);
    }

    @Override
    protected Object parse(String text) {
        return ReportDetailParser.parseReportDetail(text);
    }
}
