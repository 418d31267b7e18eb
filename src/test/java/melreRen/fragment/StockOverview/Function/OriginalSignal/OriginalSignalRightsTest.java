/*
 * Checks that the limited original-signal tab shows its content only when the logged-in rights
 * include item E8 in section 01 of service 16. Each test places a parsed login in the
 * LoginInfoHolder singleton before OverviewTabHost opens the tab with an all-default quote
 * service. The tab then shows either emptyText or contentLayout. logOut clears the shared state
 * before and after every test, so one login never reaches the next test.
 */
package melreRen.fragment.StockOverview.Function.OriginalSignal;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.market.AuthDataManager;
import app.market.LoginInfoHolder;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.request.LoginAuth.LoginAuthParser;
import com.midero.wellaBex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import melreRen.fragment.StockOverview.Function.OverviewTabHost;
import request.LoginAuthInfo;

/** The limited original-signal tab opens only for a login whose rights list item E8 of section 01. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OriginalSignalRightsTest {

    /**
     * Hosts the tab in limited-use mode, the mode whose rights check these tests exercise.
     */
    public static class Host extends FragmentActivity implements OriginalSignalHost {
        @Override public SymbolObj getSymbol() { return OverviewTabHost.SYMBOL; }
        @Override public boolean isLimitedUse() { return true; }
        @Override public int getBuyLimit() { return -1; }
        @Override public int getSumLimit() { return 0; }
    }

    /**
     * Runs both before and after each test, because AuthDataManager and LoginInfoHolder keep
     * static state between tests.
     */
    @Before
    @After
    public void logOut() {
        AuthDataManager.reset();
        LoginInfoHolder.getInstance().setLoginInfo(null);
    }

    /** A login of service 16 whose section 01 lists the given items. */
    private static void logIn(String... items) {
        // Each item becomes one setting block, so logIn("E1", "E8") gives two blocks in section
        // 01.
        StringBuilder list = new StringBuilder();
        for (String item : items) {
            list.append("<Auth_Section_Setting_Block>").append(item).append("</Auth_Section_Setting_Block>");
        }
        // The Service_ID of 16 matches the service byte of OverviewTabHost.SYMBOL, which is the
        // symbol the tab checks.
        String xml = "<Auth><Market_Block_List><Market_Block><Service_ID>16</Service_ID>"
                + "<Data_Block_Setting>10</Data_Block_Setting><Data_Block_List><Data_Block>"
                + "<Auth_Section_ID>01</Auth_Section_ID><Auth_Section_Setting_Block_List>" + list
                + "</Auth_Section_Setting_Block_List></Data_Block></Data_Block_List>"
                + "</Market_Block></Market_Block_List></Auth>";
        LoginAuthInfo login = new LoginAuthInfo(26);
        login.setAuthData(new LoginAuthParser(xml).getAuthData());
        // The tab reads the login from this singleton, so it has to be set before openTab.
        LoginInfoHolder.getInstance().setLoginInfo(login);
    }

    /**
     * Takes the whole reply as given, for shapes that logIn cannot build, such as indented XML or
     * a market block without sections.
     */
    private static void logInWith(String xml) {
        LoginAuthInfo login = new LoginAuthInfo(26);
        login.setAuthData(new LoginAuthParser(xml).getAuthData());
        LoginInfoHolder.getInstance().setLoginInfo(login);
    }

    private static View openTab() {
        // The quote service answers every call with its default, so only the login decides which
        // view shows.
        OriginalSignalLimitedUseFragment tab = OverviewTabHost.open(Host.class, new OriginalSignalLimitedUseFragment(),
                OverviewTabHost.service(app.market2.QuoteDataManager.class, OverviewTabHost.DEFAULTS));
        return tab.getView();
    }

    @Test
    public void withoutTheRightOnlyTheNoticeShows() {
        // E1 and E9 are listed but E8 is not, so the tab has to fall back to the notice.
        logIn("E1", "E9");
        View tab = openTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyText).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.contentLayout).getVisibility());
    }

    @Test
    public void theE8RightOpensTheTab() {
        logIn("E1", "E8");
        View tab = openTab();
        assertEquals(View.GONE, tab.findViewById(R.id.emptyText).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.contentLayout).getVisibility());
    }

    @Test
    public void theE8RightOfAnIndentedReplyOpensTheTab() {
        // Newlines and spaces between the elements must not stop the parser from finding E8.
        logInWith("<Auth>\n <Market_Block_List>\n  <Market_Block>\n   <Service_ID>16</Service_ID>\n"
                + "   <Data_Block_Setting>10</Data_Block_Setting>\n   <Data_Block_List><Data_Block>"
                + "<Auth_Section_ID>01</Auth_Section_ID><Auth_Section_Setting_Block_List>"
                + "<Auth_Section_Setting_Block>E8</Auth_Section_Setting_Block>"
                + "</Auth_Section_Setting_Block_List></Data_Block></Data_Block_List>\n  </Market_Block>\n"
                + " </Market_Block_List>\n</Auth>");
        View tab = openTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.contentLayout).getVisibility());
    }

    @Test
    public void aServiceWithoutSectionsShowsTheNotice() {
        // The market block has no Data_Block_List, so no section 01 exists and the right counts as
        // missing.
        logInWith("<Auth><Market_Block_List><Market_Block><Service_ID>16</Service_ID>"
                + "<Data_Block_Setting>10</Data_Block_Setting></Market_Block></Market_Block_List></Auth>");
        View tab = openTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyText).getVisibility());
    }
}
