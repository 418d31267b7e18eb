/*
 * Base activity that fixes the creation order for its subclasses: after the content view is set
 * from getLayoutId, it binds views, adjusts the status bar, attaches listeners and builds content,
 * in that order. The back key is first offered to attached MBkUIFragment instances.
 */
package melreRen.base;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import layout.ScreenAdapter;

public abstract class MBkUIActivity extends MBkActivity {
    protected abstract int getLayoutId();
    protected abstract void initViews();
    protected abstract void setupContent(FragmentManager fm);
    protected abstract void bindListeners();
    protected abstract void setupStatusBar(ScreenAdapter adapter);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        setupStatusBar(ScreenAdapter.getInstance(this));
        bindListeners();
        setupContent(getSupportFragmentManager());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first fragment whose isBackHandled returns true consumes the key, and later
        // fragments are not asked. The default handling runs only if none does.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            FragmentManager fm = getSupportFragmentManager();
            if (null != fm.getFragments()) {
                for (Fragment fragment: fm.getFragments()) {
                    if (fragment instanceof MBkUIFragment) {
                        MBkUIFragment uiFragment = (MBkUIFragment)fragment;
                        if (true == uiFragment.isBackHandled()) {
                            return true;
                        }
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
