/*
 * Places a MainSearchView in the action bar and forwards its selection and add events to two
 * abstract methods that subclasses implement. onCreate builds the view and keeps the intent
 * handler returned by attachListener, and onNewIntent passes later intents to that handler, so it
 * needs onCreate to have run. The menu has a search item that opens MainSmartSearchActivity for a
 * result and a second item that sends the session id through AlertDialogHelper and then opens
 * IWowCenterActivity. Every menu selection is also passed to super and recorded by the Sensors
 * Data tracker.
 */
package wellaBex.activity.Main.Settings;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.Main.MainSearchView;
import wellaBex.activity.Main.MainSmartSearchActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.AppSettings;

import app.report2.AlertDialogHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

public abstract class BaseMainSearchViewActivity extends BaseActivity {

    protected MainSearchView searchView;
    protected MainSearchView.IntentHandler searchHandler;

    private boolean searchPending = false;
    /**
     * Routes a plain selection to onSearchResultSelected and the add action to
     * onSearchResultClicked.
     */
    private MainSearchView.SymbolListener searchCallback = new MainSearchView.SymbolListener() {
        @Override
        public void onSymbolSelected(byte symbol, String code, String name) {
            onSearchResultSelected(symbol, code, name);
        }

        @Override
        public void onAddClicked(byte symbol, String code, String name) {
            onSearchResultClicked(symbol, code, name);
        }
    };

    protected abstract void onSearchResultSelected(byte symbol, String code, String name);
    protected abstract void onSearchResultClicked(byte symbol, String code, String name);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchView = new MainSearchView(this);
        // The returned handler is what onNewIntent uses, so it must exist before any new intent
        // arrives.
        searchHandler = searchView.attachListener(searchCallback);

        setActionBarCustomView(searchView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 and 1 given here are the ids onOptionsItemSelected branches on.
        MenuItem searchItem = menu.add(0, 0, 0, R.string.mbkui_string_search).setIcon(R.drawable.mbkui_icon_action_bar_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView.setMenuItem(searchItem);

        menu.add(0, 1,0, R.string.mbkapp_string_action_bar_FlowerAi).setIcon(R.drawable.mbkui_icon_action_bar_flowerai).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        searchHandler.handleIntent(intent);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == 1) {
            // The session id comes from the app settings and is sent before the chat activity
            // opens.
            String sessionId = AppSettings.getInstance2(BaseMainSearchViewActivity.this).getSessionId();
            AlertDialogHelper.send(this, sessionId, getString(R.string.mbroker_app_name), "寶兒智能聊天室", "側選單");
            Intent intent = new Intent(BaseMainSearchViewActivity.this, IWowCenterActivity.class);startActivity(intent);
        } else if (item.getItemId() == 0) {
            // Request code 9355 marks the result coming back from the smart search screen.
            Intent intent = new Intent(this, MainSmartSearchActivity.class);startActivityForResult(intent, 9355);
        }

        // Runs for every item, including ids 0 and 1, so super's result is what gets returned.
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

}
