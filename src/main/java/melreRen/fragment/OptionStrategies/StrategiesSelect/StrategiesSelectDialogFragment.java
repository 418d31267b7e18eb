/*
 * Shows a dialog that puts a StrategiesSelectPagerFragment into pagerContainer and acts as that
 * pager's change listener and selected-type provider. The current type comes from an
 * OrderTypeProvider, and a chosen type and mode go to a ResultListener just before the dialog
 * dismisses itself. A click on the close button or the background sends onCloseRequested and
 * dismisses. Both collaborators are found in onAttach, from the parent fragment or the context
 * (the context wins for each one), and are cleared in onDetach. initChildFragments adds the pager
 * created in initViews, so initViews has to run first.
 */
package melreRen.fragment.OptionStrategies.StrategiesSelect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIDialogFragment;
import melreRen.fragment.OptionStrategies.OptionStrategiesDefine.EnumStrategiesOrderType;
import melreRen.tools.ButtonWithImage;

//策略子类型选择对话框
public class StrategiesSelectDialogFragment extends MBkUIDialogFragment implements StrategiesSelectPagerFragment.StrategyChangeListener, StrategiesSelectPagerFragment.SelectedTypeProvider, View.OnClickListener {
    /**
     * Supplies the order type the pager shows as currently selected.
     */
    public interface OrderTypeProvider {

        EnumStrategiesOrderType getOrderType();
    }

//    选择结果以及关闭对话框的回调
    public interface ResultListener {

        void onCloseRequested();
        /**
         * orMode is passed on as the pager gave it.
         */
        void onOrderTypeSelected(EnumStrategiesOrderType order_type, int orMode);
    }
    public interface PagerCallbacks {
    }

    /**
     * Either field may stay null; every use checks for null first.
     */
    private OrderTypeProvider orderTypeProvider;
    private ResultListener resultListener;

//    关闭按钮，还有对应的一个pagerFragment
    private ButtonWithImage closeButton;
    /**
     * Replaced with a new instance in initViews; that instance is the one added to the container.
     */
    private StrategiesSelectPagerFragment pagerFragment;
    private PagerCallbacks pagerCallbacks ;

    public StrategiesSelectDialogFragment() {
        super() ;
        this.pagerFragment = new StrategiesSelectPagerFragment();
        this.closeButton = null ;
        this.pagerCallbacks = new PagerCallbacks() {
        };
    }

    @Override
    protected int getLayoutId(){
        return R.layout.dialogStrategiesSelect ;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View viewRoot){
        // Not cancellable, so the dialog closes only through a selection or a click on the close
        // button or background.
        this.setCancelable(false);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));


        // Creating the pager here gives each new view of the dialog its own instance to add.
        this.pagerFragment = new StrategiesSelectPagerFragment();
        this.closeButton = (ButtonWithImage)viewRoot.findViewById(R.id.closeButton);
    }

    @Override
    protected void onDialogReady() {}

    @Override
    protected void initChildFragments(FragmentManager fm, View viewRoot){
        FragmentTransaction fragTransaction = fm.beginTransaction();

        int viewId = R.id.pagerContainer ;
        // replace removes whatever pagerContainer held before, and the pager's toString is used as
        // the fragment tag.
        fragTransaction.replace(viewId, this.pagerFragment,
                this.pagerFragment.toString()).commit();
    }

    @Override
    protected void setupListeners(View viewRoot){
        this.closeButton.setOnClickListener(this);

        View mainLayout = viewRoot.findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
    }

    @Override
    protected void onRefreshRequested() {
        return/*none to refresh*/;
    }


    @Override
    protected void onControllerReset(){
        return/*do nothing*/;
    }

    @Override
    public void onStrategyChanged(EnumStrategiesOrderType order_type, int or_mode){
        // The listener hears the choice before dismiss; with no listener, a selection only closes
        // the dialog.
        if (null != this.resultListener) resultListener.onOrderTypeSelected(order_type, or_mode);
        dismiss() ;
    }

    @Override
    public EnumStrategiesOrderType getSelectedType(){
        EnumStrategiesOrderType ret = null;
        // Null means no provider is attached, so the pager gets no current type.
        if (orderTypeProvider != null) ret = orderTypeProvider.getOrderType();
        return ret ;
    }

    @Override
    protected void applyTheme(View viewRoot, ScreenAdapter layoutHelper){
        // The root and the three containers are scaled separately, and the close button is adapted
        // as a button.
        layoutHelper.adaptView(viewRoot);

        layoutHelper.adaptView(viewRoot.findViewById(R.id.pagerContainer));
        layoutHelper.adaptView(viewRoot.findViewById(R.id.contentLayout));
        layoutHelper.adaptView(viewRoot.findViewById(R.id.mainLayout));
        layoutHelper.adaptButton(this.closeButton);
    }


    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        Fragment theParent = this.getParentFragment();
        if (theParent instanceof OrderTypeProvider) this.orderTypeProvider = (OrderTypeProvider) theParent;
        // Parent and context are each checked for both interfaces, so one object can fill both
        // roles.
        if (theParent instanceof ResultListener) this.resultListener = (ResultListener) theParent;

        if(context instanceof OrderTypeProvider) this.orderTypeProvider = (OrderTypeProvider) context;
        // Checked after the parent, so an activity that implements an interface takes over that
        // role from the parent fragment.
        if(context instanceof ResultListener) this.resultListener = (ResultListener) context;
    }

//    点击关闭按钮或背景区域：通知关闭请求并退出对话框
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // A close sends onCloseRequested only; onOrderTypeSelected is not called.
        if (null != this.resultListener) this.resultListener.onCloseRequested();
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks after detach reach no listener.
        this.orderTypeProvider = null ;
        this.resultListener = null ;
    }

}
