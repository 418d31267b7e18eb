/*
 * Shows a dialog with the hint text for the strategy order type that a host reports. The host is
 * found in onAttach, from the parent fragment or the context (the context wins when both qualify),
 * and is cleared in onDetach. initChildFragments writes into hintView, which initViews finds, so
 * initViews has to run first. A click on the close button or the main layout only dismisses the
 * dialog.
 */
package melreRen.fragment.OptionStrategies.StrategiesSelect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIDialogFragment;
import melreRen.fragment.OptionStrategies.OptionStrategiesDefine.EnumStrategiesOrderType;
import melreRen.tools.ButtonWithImage;

/**
 * 组合单各个子策略的提示信息
 */

public class StrategiesHintDialogFragment extends MBkUIDialogFragment implements View.OnClickListener {

    /**
     * Implemented by the parent fragment or the activity to say which order type the hint
     * describes.
     */
    public interface HintHost {
        EnumStrategiesOrderType getHintOrderType() ;
    }

    /**
     * Stays null when neither the parent fragment nor the context implements HintHost.
     */
    private HintHost host ;

    private TextView hintView ;
    private ButtonWithImage closeButton ;
    public StrategiesHintDialogFragment() {
        super() ;
        this.host = null ;
        this.hintView = null ;
        this.closeButton = null ;
    }

    @Override
    protected int getLayoutId(){
        return R.layout.dialogStrategiesHint ;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View viewRoot){
        // Back press and outside touches do not cancel the dialog, so it closes only through the
        // click handler.
        this.setCancelable(false);
        // The transparent window lets the layout's own background and shape show through.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.hintView = (TextView)viewRoot.findViewById(R.id.hintText);
        this.closeButton = (ButtonWithImage)viewRoot.findViewById(R.id.closeButton);
    }

    @Override
    protected void onDialogReady() {}


    @Override
    protected void initChildFragments(FragmentManager fm, View viewRoot){
        // Without a host the hint text is not set and the layout's own text stays.
        if (null != this.host) {
            EnumStrategiesOrderType orderType = host.getHintOrderType();
            // A host that returns no type gets the default hint string.
            if (orderType != null) hintView.setText(orderType.getHint());
            else hintView.setText(R.string.defaultHint);
        }
    }

    @Override
    protected void setupListeners(View viewRoot){
        this.closeButton.setOnClickListener(this);

        View mainLayout = viewRoot.findViewById(R.id.mainLayout);
        // Clicks on the whole main layout dismiss the dialog as well, not just the close button.
        mainLayout.setOnClickListener(this);
    }

    @Override
    protected void onRefreshRequested() {
        return/*none refresh*/;
    }

    @Override
    protected void onControllerReset(){
        return/*do nothing*/;
    }

    @Override
    protected void applyTheme(View viewRoot, ScreenAdapter layoutHelper) {

        TextView hintLabel = (TextView) viewRoot.findViewById(R.id.hintTitle);
        layoutHelper.adaptTextView(hintLabel);

        layoutHelper.adaptTextView(this.hintView);
        layoutHelper.adaptButton(this.closeButton);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment theParent = this.getParentFragment();
        if (theParent instanceof HintHost) this.host = (HintHost) theParent;

        // Checked after the parent, so an activity host replaces a parent-fragment host.
        if(context instanceof HintHost) this.host = (HintHost) context;
    }


    //    当前的提示信息的一个框体，这个框体点击可关闭，而且只能是关闭功能而已。
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Every click, from either view, just dismisses before the analytics call records it.
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host means a later initChildFragments without a new attach leaves the text
        // unset.
        this.host = null;
    }

}
