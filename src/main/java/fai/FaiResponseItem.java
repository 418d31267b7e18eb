/*
 * One result of an assistant reply as the parser fills it: the public text fields come straight
 * from the JSON, while buttons and appData are final lists that the parser appends to through
 * their getters. AppData holds one quoted symbol and its action subjects, and hasQuote tells
 * whether both a symbol and a price arrived.
 */
package fai;

import java.util.ArrayList;

import wellaBex.faiservice.analysis.FAISubjectsResData;

/**
 * One item of an assistant reply: a text (message), a quoted symbol with its actions (app data) or
 * a media card with its buttons. Text fields start as empty strings instead of null.
 */
public class FaiResponseItem {

    public String type = "";
    public String message = "";
    public String imageUrl = "";
    public String title = "";
    public String subtitle = "";

    /**
     * Final and handed out by reference: callers read and add to this same list, which is never
     * replaced.
     */
    private final ArrayList<FAISubjectsResData> buttons = new ArrayList<>();
    private final ArrayList<AppData> appData = new ArrayList<>();

    public ArrayList<FAISubjectsResData> getButtons() {
        return buttons;
    }

    public ArrayList<AppData> getAppData() {
        return appData;
    }

    /**
     * A symbol the reply is about; symbolData is "serviceIdHex:symbolId", empty when none was found.
     */
    public static class AppData {
        public String symbolData = "";
        public String date = "";
        public String time = "";
        public String price = "";
        public String name = "";
        public String net = "";
        public String netPercent = "";

        private final ArrayList<FAISubjectsResData> actions = new ArrayList<>();

        public boolean hasQuote() {
            // Both must be non-empty; a symbol without a price, or a price without a symbol,
            // counts as no quote.
            return !symbolData.isEmpty() && !price.isEmpty();
        }

        public ArrayList<FAISubjectsResData> getActions() {
            return actions;
        }
    }
}
