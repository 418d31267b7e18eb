/*
 * Hosts the RD settings screen: onCreate sets the layout, builds a toolbar with an inflated custom
 * title view, scales the toolbar and title through ScreenAdapter, and then puts
 * RDSettingsLoginFragment into the frame layout. toolbar and titleView are set only by initToolbar
 * and stay null when the layout has no toolbar, so every later step checks them first.
 */
package wellaBex.activity.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import wellaBex.activity.Main.Settings.RDSettingsLoginFragment;

public class RDSettingsActivity extends AppCompatActivity {
    protected Toolbar toolbar             = null;
    private   View    toolbarView         = null;
    protected TextView titleView          = null;

    private int getLayoutId() {
        return R.layout.mbkapp_layout_activity_settings_rd;
    }

    private void setupFragments(FragmentManager fmg)
    {
        fmg.beginTransaction().replace(R.id.frameLayout, new RDSettingsLoginFragment()).commit();
    }

    private void initExtras()
    {

    }

    private void initToolbar()
    {
        toolbar = findViewById(R.id.toolbar);
        if( toolbar == null )
            return ;

        // Inflated without a parent and then added to the toolbar by hand.
        toolbarView = LayoutInflater.from(this).inflate(R.layout.mbkapp_layout_toolbar_style_base, null);

        // Makes this toolbar the action bar, so the getSupportActionBar calls below act on it.
        setSupportActionBar(toolbar);
        toolbar.addView(toolbarView);

        // The built-in title is hidden so only the custom toolbar_title view shows text, and the
        // up arrow leads to onSupportNavigateUp.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView)toolbarView.findViewById(R.id.toolbar_title);
    }

    private void setTitleText(String strName)
    {
        if( titleView != null )
            titleView.setText(strName);
    }

    private void setupTitle()
    {
        initToolbar();
        setTitleText(getString(R.string.mbkapp_string_view_main_menu_RDSettings));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupTitle looks up the toolbar.
        setContentView(getLayoutId());
        setupTitle();
        // Runs after setupTitle so toolbar and titleView are already assigned, or left null when
        // the layout has no toolbar.
        applyToolbarStyle(ScreenAdapter.getInstance(this));
        initExtras();
        setupFragments(getSupportFragmentManager());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button.
        onBackPressed();
        return true;
    }

    private void applyToolbarStyle(ScreenAdapter screenAdapter) {
        if (toolbar != null) {
            screenAdapter.adaptView(toolbar);
            toolbar.setMinimumHeight(toolbar.getHeight());
        }
        if (titleView != null) {
            screenAdapter.adaptTextView(titleView);
        }
    }
}
