/*
 * Drives the assistant screen under Robolectric with the quote service bound first. Each test
 * builds FlowerIntelligentActivity, drains the main looper, and then takes the
 * FlowerIntelligentFragment from the activity's fragment manager. One test passes a parsed reply
 * straight to the fragment's onSuccess and reads the chat rows its ListView adapter builds.
 * Another types into the bar and clicks send, then polls until the answer row arrives. The third
 * opens the typing dialog and recreates the activity. If no such fragment is attached, chat stays
 * null and the first view lookup throws a NullPointerException.
 */
package wellaBex.activity.FlowerIntelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.midero.wellaBex.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import fai.FaiResponseParser;
import host.AppHost;

/** The AI assistant: the service's reply, read by its parser, becomes the screen's chat rows. */
@RunWith(RobolectricTestRunner.class)
public class FlowerIntelligentTest {

    @Test
    public void aReplyBecomesTheAnswerAndItsQuoteCard() throws Exception {
        AppHost.bindQuoteService();
        FlowerIntelligentActivity activity = Robolectric.buildActivity(FlowerIntelligentActivity.class).setup().get();
        // Runs the tasks posted while setup ran, so the fragment and its views exist before they
        // are searched for.
        ShadowLooper.idleMainLooper();
        // The loop keeps the last FlowerIntelligentFragment it meets.
        FlowerIntelligentFragment chat = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof FlowerIntelligentFragment) chat = (FlowerIntelligentFragment) f;

        // The reply holds two results, a TEXT message with one suggestion button and an APP_DATA
        // message with one quote entry; its empty error string is parsed as no error. Calling
        // onSuccess directly leaves the network out of this test.
        chat.onSuccess(FaiResponseParser.parse(new JSONObject("{\"error\":\"\",\"horizontal\":false,\"results\":["
                + "{\"type\":\"TEXT\",\"message\":\"TSMC closed at 593.\",\"buttons\":[{\"text\":\"TSMC dividend\",\"btype\":\"TEXT\"}]},"
                + "{\"type\":\"APP_DATA\",\"message\":\"TSMC today\",\"appData\":[{\"symbolData\":\"10:2330\",\"name\":\"TSMC\","
                + "\"price\":\"593\",\"net\":\"7\",\"netPercent\":\"1.19\"}]}]}")));
        // onSuccess may post its list update to the main thread, so the looper is drained before
        // the adapter is read.
        ShadowLooper.idleMainLooper();

        ListView rows = chat.getView().findViewById(R.id.lv_fragment_fwintelligent);
        // There is one row per result and none for the button: the TEXT result becomes row 0,
        // showing its message in the receive text view, and the APP_DATA result becomes row 1, a
        // quote card showing the entry's name.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("TSMC closed at 593.", ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.tv_receive_content_fragment_speech_list_item)).getText().toString());
        assertEquals("TSMC", ((TextView) rows.getAdapter().getView(1, null, rows)
                .findViewById(R.id.tv_receive_content_fragment_fai_list_item_quote_symname)).getText().toString());

        // A reply naming an error is no answer: the requester reports a failure for it.
        assertTrue(FaiResponseParser.parse(new JSONObject("{\"error\":\"no answer\",\"results\":[]}")).hasError());
    }

    @Test
    public void theSendButtonAsksTheTypedQuestion() throws Exception {
        AppHost.bindQuoteService();
        FlowerIntelligentActivity activity = Robolectric.buildActivity(FlowerIntelligentActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        FlowerIntelligentFragment chat = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof FlowerIntelligentFragment) chat = (FlowerIntelligentFragment) f;

        // The input dialog left its text on the bar; the send button asks it, and the assistant's
        // reply (here no service answers: its can't-answer line) follows the question.
        ((TextView) chat.getView().findViewById(R.id.tv_fragment_fwintelligent)).setText("dividend");
        chat.getView().findViewById(R.id.button_fragment_fwintelligent).performClick();
        ListView rows = chat.getView().findViewById(R.id.lv_fragment_fwintelligent);
        // The answer is produced off the main thread. The loop therefore drains the looper every
        // 20 ms until there are two rows or 10 seconds have passed, and on a timeout the count
        // assertion below fails.
        for (long end = System.currentTimeMillis() + 10000; rows.getAdapter().getCount() < 2
                && System.currentTimeMillis() < end; Thread.sleep(20))
            ShadowLooper.idleMainLooper();
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 uses the "mine" text view for the user's own question, and row 1 uses the receive
        // view. Only a non-empty text is checked for row 1, because the wording of the
        // can't-answer line comes from the app.
        assertEquals("dividend", ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.tv_receive_content_fragment_speech_list_mine_item)).getText().toString());
        assertTrue(((TextView) rows.getAdapter().getView(1, null, rows)
                .findViewById(R.id.tv_receive_content_fragment_speech_list_item)).getText().length() > 0);
    }

    @Test
    public void turningTheScreenWithTheInputDialogOpenDoesNotCrashIt() throws Exception {
        AppHost.bindQuoteService();
        ActivityController<FlowerIntelligentActivity> screen = Robolectric.buildActivity(FlowerIntelligentActivity.class).setup();
        ShadowLooper.idleMainLooper();
        FlowerIntelligentFragment chat = null;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments())
            if (f instanceof FlowerIntelligentFragment) chat = (FlowerIntelligentFragment) f;

        // text left on the bar opens the typing dialog with it; then the screen turns (recreated)
        ((TextView) chat.getView().findViewById(R.id.tv_fragment_fwintelligent)).setText("dividend");
        // This clicks the text bar itself, not the send button, so the dialog opens holding the
        // bar's text.
        chat.getView().findViewById(R.id.tv_fragment_fwintelligent).performClick();
        ShadowLooper.idleMainLooper();
        // recreate destroys the activity and builds it again with saved state, as a rotation does,
        // while the dialog is still open.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // Any crash during recreate fails the test before this line. Passing then needs only the
        // new activity's chat list to exist.
        assertTrue(screen.get().findViewById(R.id.lv_fragment_fwintelligent) != null);
    }
}
