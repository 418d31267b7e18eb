/*
 * Shows a full-screen, non-cancelable lock dialog with a background image, a content area and an
 * exit area. Styling and the close callback come from the parent fragment or host context, found
 * in onAttach and dropped in onDetach. The CLOSE_TYPE argument controls whether tapping the
 * background dismisses the dialog. The exit area always dismisses it and finishes the host
 * activity. onClick relies on the views bound in initViews.
 */
package melreRen.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import java.io.InputStream;

import layout.ScreenAdapter;

import melreRen.base.MBkUIDialogFragment;

public class LockWindowDialogFragment extends MBkUIDialogFragment implements View.OnClickListener {


    /**
     * Lets the host supply the background drawable and colour; returning -1 from either method
     * keeps the default.
     */
    public interface StyleProvider{
        int getBackgroundResId();
        int getBackgroundColor();
    }

    /**
     * Called just before the dialog dismisses itself after a background tap.
     */
    public interface CloseListener{
        void onClose();
    }

    private StyleProvider styleProvider;
    private CloseListener closeListener;

    private RelativeLayout contentLayout = null;
    private ImageView backgroundImage = null;
    private RelativeLayout exitLayout = null;
    private LinearLayout bottomLayout = null;

    /**
     * Returns 0 when there are no arguments or no CLOSE_TYPE key; only 1 enables closing by
     * tapping the background.
     */
    private int getCloseType(){
        int iResult = 0;
        if(null == this.getArguments()){
            return iResult;
        }
        iResult = this.getArguments().getInt("CLOSE_TYPE", 0);
        return iResult;
    }

    private static Bitmap bmLoadBigImage(Context context, int iDrawableId) {
        if(null == context){
            Log.e("RDLOG", "[ImageUtil][bmLoadBigImage]context NULL");
        }
        if(iDrawableId <= 0){
            Log.e("RDLOG", "[ImageUtil][bmLoadBigImage]iDrawableId <= 0");
        }

        Bitmap bmResult = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inTempStorage = new byte[16384];
        // Requests ALPHA_8, a one-byte-per-pixel config, and gives the decoder a 16 KB scratch
        // buffer.
        opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        InputStream is = context.getResources().openRawResource(iDrawableId);
        try{
            bmResult = BitmapFactory.decodeStream(is, null, opt);
        }catch (OutOfMemoryError e) {
            Log.e("RDLOG", "[ImageUtil][bmLoadBigImage]記憶體不夠 e=" + e.toString());
        }
        System.gc();
        return bmResult;
    }

    private static void vSetBigImage(Context context, ImageView imageView, int iDrawableId){
        if(null == imageView){
            Log.e("RDLOG", "[ImageUtil][vSetBigImage]imageView NULL");
        }
        Bitmap bmImg = bmLoadBigImage(context, iDrawableId);
        if(null == bmImg){
            Log.e("RDLOG", "[ImageUtil][vSetBigImage]bitmap NULL");
        }
        imageView.setImageBitmap(bmImg);
    }

    @Override
    public void onControllerReset() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.lockWindowDialog;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        Window window = this.getDialog().getWindow();
        // setCancelable(false) stops back presses and outside touches from dismissing the dialog,
        // so within this class only onClick dismisses it.
        setCancelable(false);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background lets the layout's own backgrounds show through.
        window.setBackgroundDrawable(new ColorDrawable(0));
        this.backgroundImage = (ImageView) rootView.findViewById(R.id.backgroundImage);
        this.contentLayout = (RelativeLayout) rootView.findViewById(R.id.contentLayout);
        this.exitLayout = (RelativeLayout) rootView.findViewById(R.id.exitLayout);
        this.bottomLayout = (LinearLayout)rootView.findViewById(R.id.bottomLayout);
        window.clearFlags(6);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {

        // -1 marks a value not supplied, either because there is no provider or because the
        // provider returned -1, and each such value is replaced by a default.
        int defaultBgRes = -1;
        int defaultColor = -1;
        if(null != styleProvider){
            defaultBgRes = styleProvider.getBackgroundResId();
            defaultColor = styleProvider.getBackgroundColor();
        }
        if(-1 == defaultBgRes)
            defaultBgRes = R.drawable.lockWindowBackground;
        if(-1 == defaultColor)
            defaultColor = Color.parseColor("");
        ColorDrawable colorDraw = new ColorDrawable(defaultColor);
        colorDraw.setAlpha(50);
        vSetBigImage(getActivity(),backgroundImage,defaultBgRes);
        contentLayout.setBackgroundColor(Color.parseColor(""));
    }

    @Override
    protected void setupListeners(View rootView) {
        contentLayout.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        screenAdapter.adaptView(bottomLayout);
        screenAdapter.adaptView(contentLayout);
        screenAdapter.adaptView(exitLayout);
        screenAdapter.adaptView(backgroundImage);
    }

    @Override
    protected void onRefreshRequested() {
        // Widens the dialog window to MATCH_PARENT in both directions so the lock dialog covers
        // the screen.
        Window window = this.getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onDialogReady() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked first and the host context second, so when both implement
        // an interface the context's implementation wins.
        Fragment tmpFragment = this.getParentFragment();
        if(tmpFragment instanceof StyleProvider){
            this.styleProvider = (StyleProvider)tmpFragment;
        }
        if(tmpFragment instanceof CloseListener){
            this.closeListener = (CloseListener)tmpFragment;
        }
        if(context instanceof StyleProvider)
            this.styleProvider = (StyleProvider)context;
        if(context instanceof CloseListener){
            this.closeListener = (CloseListener)context;
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Background taps close the dialog only when CLOSE_TYPE is 1, and the listener is told
        // before dismiss runs.
        if(1 == getCloseType()){
            if(view.getId() == backgroundImage.getId()){
                if(null != closeListener){
                    closeListener.onClose();
                }
                this.dismiss();
            }
        }
        // The exit area ignores CLOSE_TYPE: it dismisses the dialog and also finishes the hosting
        // activity.
        if(view.getId() == exitLayout.getId()){
            this.dismiss();
            getActivity().finish();
        }
        // Every click is reported to the analytics helper, including clicks that dismissed the
        // dialog.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both references stops the detached fragment from keeping the parent fragment or
        // activity reachable.
        styleProvider = null;
        closeListener = null;
    }
}
