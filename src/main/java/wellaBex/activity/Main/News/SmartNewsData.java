/*
 * Model for one row of the smart news list. Type picks the row kind (loading, no data, news or
 * hot), and the list fragment uses it for column span and tap handling.
 */
package wellaBex.activity.Main.News;

import java.util.ArrayList;

public class SmartNewsData
{
    public enum Type
    {
        /**
         * toNumber gives each kind a fixed number, 99 for None.
         */
        Loading(1), NoData(2), NewsData(3), HotData(4), None(99);
        private final int iNum;
        Type( int iNum ){ this.iNum = iNum; }

        public int toNumber(){ return iNum; }
    }

    public Type type;
    public NewsFlag flag;
    public NewsDetail detail;
    public NewsList newsList;

    /**
     * A new row has type None and non-null parts with empty strings, false flags and empty lists,
     * so readers need no null check on a fresh instance.
     */
    public SmartNewsData()
    {
        type = Type.None;
        flag = new NewsFlag();
        detail = new NewsDetail();
        newsList = new NewsList();
    }

    public static class NewsFlag
    {
        public String text;
        public boolean enabled;

        public NewsFlag()
        {
            text = "";
            enabled = false;
        }
    }

    public static class NewsDetail
    {
        public String id;
        public String headline;
        public String source;
        public String date;
        public String symbol;
        public String symbolName;
        public ArrayList<SymbolEntry> items;
        public boolean hasSpeech;

        public NewsDetail()
        {
            id = "";
            headline = "";
            source = "";
            date = "";
            symbol = "";
            symbolName = "";
            hasSpeech = false;
            items = new ArrayList<>();
        }
    }

    public static class NewsList
    {
        public ArrayList<NewFDCNewsData> newsItems;

        public NewsList()
        {
            newsItems = new ArrayList<>();
        }
    }
}
