/*
 * Opens the news tab and hands it one found story through onSearchNewsLoaded. It then measures and
 * lays out the view at 720 by 420 pixels so the list creates its row. Finally it checks the row's
 * title and time text and that the empty view is hidden.
 */
package melreRen.fragment.stockAnalysis;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import httpRequester.FDC.item.FDCNewsItem;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 個股新聞: the symbol's found stories are listed, the title over its date and time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class WellaBexStockNewsFragmentTest {

    @Test
    public void theFoundStoriesAreListed() {
        WellaBexStockNewsFragment tab = AnalysisTabHost.open(new WellaBexStockNewsFragment(),
                AnalysisTabHost.inert(app.market2.QuoteDataManager.class, AnalysisTabHost.DEFAULTS));
        FDCNewsItem story = new FDCNewsItem();
        story.sn = "7";
        story.title = "TSMC options saw heavy call buying";
        story.date = "2024/01/05";
        // strTime holds six digits for hours, minutes and seconds. The row shows month and day
        // from the date and hours:minutes from this value, dropping the year and the seconds.
        story.strTime = "134000";
        List<FDCNewsItem> found = new ArrayList<>();
        found.add(story);
        // the list takes the adapter the page builds (a ListAdapter)
        tab.onSearchNewsLoaded(found);

        View root = tab.getView();
        // Without measure and layout the ListView creates no children, so getChildCount would be
        // 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 420);
        ListView list = root.findViewById(R.id.news_list);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("TSMC options saw heavy call buying",
                ((TextView) row.findViewById(R.id.news_item_title)).getText().toString());
        assertEquals("01/05 13:40", ((TextView) row.findViewById(R.id.news_item_time)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.news_empty).getVisibility());
    }
}
