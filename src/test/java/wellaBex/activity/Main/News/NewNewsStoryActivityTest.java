package wellaBex.activity.Main.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import httpRequester.FDC.item.FDCDailyNewsItem;
import renvaTra.InProcessService;

/** A daily news story, opened as the home page's headline list opens it (MainActivity.onDailyItemClick). */
@RunWith(RobolectricTestRunner.class)
public class NewNewsStoryActivityTest {

    @Test
    public void showsTheStoryAtTheChosenFontSize() {
        InProcessService.register();
        FDCDailyNewsItem item = new FDCDailyNewsItem();
        item.nSeqId = 7;
        item.strDate = "20240102";
        item.strHeadLine = "台股收盤";
        item.strStory = "內文";
        ArrayList<FDCDailyNewsItem> items = new ArrayList<>();
        items.add(item);
        NewsDataHolder.getInstance().setDailyNewsList(items);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNewsStoryActivity.class)
                .putExtra("CategoryName", "財訊新聞").putExtra("NewsIndex", 0).putExtra("VisitSource", "大盤")
                .putExtra("Symbol", new SymbolObj("", "", (byte) 16)).putExtra("ToolBarTiTle", "財訊新聞");

        NewNewsStoryActivity activity = Robolectric.buildActivity(NewNewsStoryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        TextView headline = activity.findViewById(R.id.tv_headline), story = activity.findViewById(R.id.tv_story);
        // the story follows the reader's font setting, the headline keeps the design's 13
        assertTrue(story.getTextSize() > headline.getTextSize());
        activity.nextFontSize();
        ShadowLooper.idleMainLooper();
        TextView larger = activity.findViewById(R.id.tv_story);
        assertTrue(larger.getTextSize() > story.getTextSize());
        assertEquals("財訊新聞", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
