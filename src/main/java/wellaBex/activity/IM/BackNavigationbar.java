/*
 * Provides a reusable title bar with a back button and a title. The base view inflates the layout
 * ID returned here. initViews finds the button and title, and initData attaches the click handler.
 * A back tap is then forwarded to whatever BackListener the host screen has registered. Both child
 * views are scaled by the screen adapter, and the connection and login hooks are left empty.
 */
package wellaBex.activity.IM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;
import melreRen.base.MBkUIView;

public class BackNavigationbar extends MBkUIView implements View.OnClickListener
{
    /**
     * Callback a host screen registers to react to the back button; BuddyListActivity and
     * IWowCenterActivity both finish themselves in it.
     */
    public interface BackListener
    {
        void onBackClick();
    }

    private BackListener backListener = null;
    protected ImageButton backButton = null;
    private TextView titleView = null;

    public BackNavigationbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.mbkapp_layout_navigationbar_style_back;
    }

    @Override
    protected void onConnected() {}

    @Override
    protected void onLoggedIn() {}

    @Override
    public void onLoginReset() {}

    @Override
    protected void setTextSizeAndLayoutParams(ScreenAdapter screenAdapter)
    {
        screenAdapter.adaptTextView(titleView);
        screenAdapter.adaptView(backButton);
    }

    @Override
    protected void initViews(LayoutInflater inflater)
    {
        // Both lookups need the layout from getLayoutResourceId to be inflated already;
        // setTextSizeAndLayoutParams and initData dereference these fields.
        backButton = (ImageButton)findViewById(R.id.ibBack);
        titleView = (TextView)findViewById(R.id.tvTitle);
    }

    @Override
    protected void initListeners() {}

    @Override
    protected void initData()
    {
        backButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        // Only the back button reaches the listener, and a tap with no listener set does nothing;
        // every click is still passed to the analytics helper.
        if(v.getId() == backButton.getId())
        {
            if(null != backListener) backListener.onBackClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setBackListener(final BackListener listener)
    {
        this.backListener = listener;
    }

    public void setNavigationbarTitle(final String title)
    {
        // A title set before initViews has found the text view is silently dropped.
        if(null != titleView) titleView.setText(title);
    }
}
