/*
 * Runs the pray screen of a New Year game: a blessing text field plus silent, share, enter and
 * close buttons. Clicks are forwarded to a PrayListener taken from the parent fragment or the host
 * activity. The base fragment's hooks look up the views and register this fragment as click and
 * focus listener. The listener reference is held from onAttach to onDetach, and every dispatch
 * checks it for null. hideKeyboardIfOutside and showEnterButton dereference the view fields, so
 * they need initViews to have run.
 */
package wellaBex.activity.NewYearGame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.wellaBex.R;

import melreRen.base.MBkUIFragment;

import layout.ScreenAdapter;

public class NewYearGamePrayFragment extends MBkUIFragment
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Both the silent and the enter button lead to onStartGame; onBlessingSubmit is reached only
     * with non-empty text.
     */
    public interface PrayListener {
        void onStartGame();
        void onBlessingSubmit();
        void goBack();
    }

    private PrayListener prayListener = null;

    private EditText blessingsEdit = null;
    private ImageButton silentButton = null;
    private ImageButton shareButton = null;
    private ImageButton enterButton = null;
    private ImageButton closeButton = null;


    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_new_year_game_pray;
    }

    @Override
    protected void initViews(LayoutInflater layoutInflater, View view) {
        // The casts rely on these ids naming an EditText and ImageButtons in the layout returned
        // by getLayoutId.
        blessingsEdit = (EditText) view.findViewById(R.id.etBlessings);
        silentButton = (ImageButton) view.findViewById(R.id.btnSilent);
        shareButton = (ImageButton) view.findViewById(R.id.btnShare);
        enterButton = (ImageButton) view.findViewById(R.id.btnEnter);
        closeButton = (ImageButton) view.findViewById(R.id.btnClose);
    }

    @Override
    protected void setupListeners(View view) {
        // onFocusChange clears the hint while the field has focus and puts it back when focus
        // leaves.
        blessingsEdit.setOnFocusChangeListener(this); // 支援clear

        silentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter viewContext) {
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {
    }

    @Override
    protected void onDataReady() {
    }

    @Override
    protected void onQuoteDisconnected() {
    }

    private void dispatchPray() {
        if (prayListener != null) {
            prayListener.onStartGame();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked first and the context second, so when both implement
        // PrayListener the host activity wins.
        Fragment parent = getParentFragment();
        if (parent instanceof PrayListener) {
            prayListener = (PrayListener) parent;
        }

        if (context instanceof PrayListener) {
            prayListener = (PrayListener)context;
        }
    }


    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (silentButton.getId() == viewID) {
            dispatchPray();
        } else if (shareButton.getId() == viewID) {
            // Only a length of zero is rejected, so text made of spaces still reaches
            // onBlessingSubmit.
            if (blessingsEdit.getText().length() == 0) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.mbkapp_string_new_year_game_blessing_empty_warning),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (prayListener != null) {
                    prayListener.onBlessingSubmit();
                }
            }
        } else if (enterButton.getId() == viewID) {
            dispatchPray();
        } else if (closeButton.getId() == view.getId()) {
            if (prayListener != null) {
                prayListener.goBack();
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops clicks from calling into a listener this fragment is no
        // longer attached to.
        prayListener = null;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        int viewID = view.getId();
        if (viewID == blessingsEdit.getId()) {
            if (b) {
                blessingsEdit.setHint("");
            } else {
                blessingsEdit.setHint(R.string.mbkapp_string_new_year_game_blessing_hint);
            }
        }
    }

    /**
     * 點擊EditText以外的區域時，清除焦點並收起鍵盤
     */
    public void hideKeyboardIfOutside(MotionEvent motionEvent) {
        Rect etRect = new Rect();
        // getGlobalVisibleRect fills screen coordinates, the same frame as getRawX and getRawY, so
        // the containment test compares like with like; a touch inside the field leaves focus and
        // keyboard unchanged.
        blessingsEdit.getGlobalVisibleRect(etRect);
        if (!etRect.contains((int)motionEvent.getRawX(), (int)motionEvent.getRawY())) {
            blessingsEdit.clearFocus();

            // getActivity is null once detached; focus is still cleared but the keyboard call is
            // skipped.
            Activity activity = getActivity();
            if (activity != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(blessingsEdit.getWindowToken(), 0);
            }
        }
    }

    public void showEnterButton() {
        // Nothing in this class hides the button again.
        enterButton.setVisibility(View.VISIBLE);
    }
}
