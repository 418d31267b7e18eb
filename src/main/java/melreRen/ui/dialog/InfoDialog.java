/*
 * Shows an untitled dialog from the infoDialog layout, sizes its four text views, two containers,
 * icon and close area through ScaledScreenAdapter, and closes only from the close area. The
 * constructor requests the no-title feature, onCreate inflates and scales the views, and a tap on
 * the close area calls dismiss. That dismiss runs through UnShakableDialog, which updates the
 * shared open-dialog count and the app info flag.
 */
package melreRen.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.info.BaseAppInfo;
import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;

public class InfoDialog extends UnShakableDialog implements View.OnClickListener {
    private Context context;
    private ScaledScreenAdapter themeHelper;
    private TextView firstTextView= null;
    private TextView secondTextView= null;
    private TextView thirdTextView= null;
    private TextView fourthTextView= null;
    private RelativeLayout closeLayout = null;

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the close area registers this listener, and closeLayout stays null until onCreate
        // has run, so clicks are handled only after creation.
        if (v.getId() == closeLayout.getId()) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public InfoDialog(Context context, BaseAppInfo appInfo) {
        super(context, appInfo);
        this.context = context;
        themeHelper = ScaledScreenAdapter.getScaledInstance(context);
        // Requested in the constructor because a window feature must be set before the content
        // view, which onCreate sets later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.infoDialog);
        // Outside taps are ignored, so closing from the dialog itself goes through the close area.
        this.setCanceledOnTouchOutside(false);

        firstTextView = (TextView) findViewById(R.id.firstText);
        secondTextView = (TextView) findViewById(R.id.secondText);
        thirdTextView = (TextView) findViewById(R.id.thirdText);
        fourthTextView = (TextView) findViewById(R.id.fourthText);
        closeLayout = (RelativeLayout) findViewById(R.id.closeLayout);

        // Text views go through adaptTextView, while the containers, icon and close area go
        // through adaptView.
        themeHelper.adaptTextView(firstTextView);
        themeHelper.adaptTextView(secondTextView);
        themeHelper.adaptTextView(thirdTextView);
        themeHelper.adaptTextView(fourthTextView);

        themeHelper.adaptView((LinearLayout) findViewById(R.id.firstContainer));
        themeHelper.adaptView((LinearLayout) findViewById(R.id.secondContainer));
        themeHelper.adaptView((ImageView) findViewById(R.id.iconImage));
        themeHelper.adaptView(closeLayout);

        closeLayout.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
