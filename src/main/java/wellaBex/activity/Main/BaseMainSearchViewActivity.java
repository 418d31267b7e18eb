/*
 * Base for screens that have a symbol search bar in the action bar. onCreate builds a
 * MainSearchView and attaches a listener to it. The listener sends selections and add taps to two
 * abstract hooks that subclasses implement. The intent handler that comes back is kept for
 * onNewIntent. The options menu adds a search item with id 0 and a chat-center item with id 1, and
 * onOptionsItemSelected starts a different screen for each id.
 */
package wellaBex.activity.Main;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.IWowCenterActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.AppSettings;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

public abstract class BaseMainSearchViewActivity extends BaseActivity {

    private boolean searchPending = false;
    protected MainSearchView searchView;
    protected MainSearchView.IntentHandler searchIntentHandler;
    /**
     * An anonymous listener that only forwards to this activity's abstract hooks. Subclasses never
     * deal with the view's interface.
     */
    private MainSearchView.SymbolListener selectionListener = new MainSearchView.SymbolListener() {

        @Override
        public void onSymbolSelected(byte serviceId, String symbolId,
                                     String symbolName) {
            // The outer-class qualifier is needed here because this inner method has the same name
            // and signature. Without it the method would call itself forever.
            BaseMainSearchViewActivity.this.onSymbolSelected(serviceId, symbolId, symbolName);
        }

        @Override
        public void onAddClicked(byte serviceId, String symbolId, String symbolName) {
            // No qualifier is needed because SymbolListener declares no onSymbolAddClicked.
            onSymbolAddClicked(serviceId, symbolId, symbolName);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view must be created here in onCreate, because onCreateOptionsMenu and onNewIntent
        // use searchView and searchIntentHandler later.
        searchView = new MainSearchView(this);
        // attachListener stores the listener and returns the handler, which only acts on
        // ACTION_SEARCH intents.
        searchIntentHandler = searchView.attachListener(selectionListener);
        attachView(searchView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item id 0 must match the check in onOptionsItemSelected that opens the smart search
        // screen.
        MenuItem searchItem = menu.add(Menu.NONE, 0, Menu.NONE, R.string.mbkui_string_search).setIcon(R.drawable.mbkui_icon_action_bar_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Gives the search view its action-bar item.
        searchView.setMenuItem(searchItem);

        // Item id 1 must match the check that opens IWowCenterActivity.
        menu.add(Menu.NONE, 1 , Menu.NONE, R.string.mbkapp_string_action_bar_FlowerAi).setIcon(R.drawable.mbkui_icon_action_bar_flowerai).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Search intents that reach an existing instance are passed to the view. The handler's
        // boolean result is ignored.
        searchIntentHandler.handleIntent(intent);
    }

    protected abstract void onSymbolSelected(byte serviceId, String symbolId, String symbolName);

    protected abstract void onSymbolAddClicked(byte serviceId, String symbolId, String symbolName);

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Before opening the chat center, sends a report with the user id, the app name and two
        // fixed escaped strings.
        if(item.getItemId() == 1){

            // -------Report--------
            app.report2.AlertDialogHelper.send(this,AppSettings.getInstance2(this).getUserId(),getString(R.string.mbroker_app_name),"\u5bf6\u5152\u667a\u80fd\u804a\u5929\u5ba4","\u5074\u9078\u55ae");
            // -------Report--------

            Intent i = new Intent(this, IWowCenterActivity.class);
            startActivity(i);
        }else if(item.getItemId() == 0){
            // =======================================
            // 搜尋
            // ---------------------------------------
            Intent i = new Intent(this, MainSmartSearchActivity.class);
            // Starts the search screen for a result with request code 9355. No result handling for
            // that code appears here.
            startActivityForResult(i, 9355);
        }

        // Runs for every item, including ids 0 and 1, after their screens have been started. The
        // value it returns is what this method reports.
        boolean bConsumedEvent = super.onOptionsItemSelected(item);

        // ------------------------------------
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        // ------------------------------------

        return bConsumedEvent;
    }
}
