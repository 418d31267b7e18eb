/*
 * Shows version details read from the version.txt asset, a broker header and a vendor label, and
 * holds two hidden tap triggers. onDataReady loads the trimmed non-blank lines, fills up to four
 * line views, hides the rows that have no line, then asks the VersionCallback for the vendor label
 * using the menu flag read at attach time. Clicks on the developer and tab-switch layouts go to
 * clickListener, and touches on the root view reset the tab counter. The callback is resolved in
 * onAttach and cleared in onDetach.
 */
package melreRen.fragment.SystemInfo;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class SystemInfoVersionFragment extends MBkUIFragment implements View.OnTouchListener {

    private TextView vendorView = null;
    private TextView subtitleView = null;
    private TextView titleView = null;
    private TextView line1View = null;
    private TextView line2View = null;
    private TextView line3View = null;
    private TextView line4View = null;
    private LinearLayout headerLayout = null;
    private LinearLayout linesLayout = null;
    private LinearLayout line3Layout = null;
    private LinearLayout tabSwitchLayout = null;
    private LinearLayout developerLayout = null;
    private LinearLayout line4Layout = null;

    private Vector<String> versionLines = null;
    /**
     * Tap counters for the two hidden triggers; the developer counter is never reset, while the
     * tab counter is reset on trigger, on root touches and on disconnect.
     */
    private int developerTapCount = 0;
    private int tabTapCount = 0;
    /**
     * Read from the arguments in onAttach and passed unchanged to getVersionLabel.
     */
    private int menuFlag;

    private VersionCallback callback = null;

    // more than ten taps on a layout trigger the hidden developer or tab action
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // Taps 1 to 10 raise the count to 10. Tap 11 and every later tap show the toast and
            // call the unlock again, because the counter is never reset. Without a callback the
            // count simply stays at 10.
            if (view.getId() == developerLayout.getId()) {
                if (developerTapCount >= 10) {
                    if (callback != null) {
                        Toast.makeText(getContext(), "已開啟開發者設定", Toast.LENGTH_SHORT).show();
                        callback.onDeveloperModeUnlocked();
                    }
                } else {
                    developerTapCount++;
                }
            }else if (view.getId() == tabSwitchLayout.getId()) {
                // Tap 11 sees a count of 10, resets it to 0 and requests tab 4; counting then
                // starts over, so the next trigger needs another 11 taps.
                if (tabTapCount >= 10) {
                    tabTapCount = 0;
                    if (callback != null) {
                        callback.onTabRequested(4);
                    }
                } else {
                    tabTapCount++;
                }
            }
            // Every click on either layout is reported to the analytics SDK, including the
            // counting taps.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Each call replaces versionLines. The asset is split on "\n", each piece is trimmed and blank
     * pieces are dropped, so "A\n\n B \r\n" gives ["A", "B"] because trim also strips the "\r".
     */
    private void loadVersionLines() {
        if (getContext() == null)
            return;
        String assetFullPath;
        AssetManager assetManager = getContext().getAssets();
        String assetText = null;
        // setup the asset file path  && read text
        assetFullPath = "version.txt";
        versionLines = new Vector<String>();
        try {
            InputStream inputStream = assetManager.open(assetFullPath);
            assetText = readStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // A failed read leaves assetText null, so versionLines stays empty and onDataReady
            // hides the whole lines block.
            DebugLog.logException("RDLog:", e);
        }
        String tempLineText;
        if (assetText != null) {
            tempLineText = assetText;
            for (String line : tempLineText.split("\n")) {
                if (line.trim().isEmpty() == false) {
                    versionLines.add(line.trim());
                }
            }
        }
    }

    /**
     * Returns 0 when there are no arguments or the key is absent.
     */
    private int getMenuViewFlag() {

        Bundle bundle = getArguments();
        if (bundle == null)
            return 0;
        return bundle.getInt("MainMenuViewFlag", 0);
    }


    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    protected void onDataReady() {
        if (getContext() == null)
            return;
        this.loadVersionLines();
        String strBrokerId = getContext().getString(R.string.brokerName);
        // An empty broker name falls back to the default name; the header is the prefix resource
        // followed by that name.
        if (strBrokerId.isEmpty())
            strBrokerId = getContext().getString(R.string.brokerDefaultName);
        String headerText = String.format("%s%s", getContext().getString(R.string.brokerNamePrefix), strBrokerId);

        this.titleView.setText(headerText);
        // The title is hidden only when the default name resource is empty, whatever the broker
        // name holds.
        if (getContext().getString(R.string.brokerDefaultName).isEmpty())
            this.titleView.setVisibility(View.GONE);
        // Lines beyond the fourth are ignored. With 3 lines the line4 row is hidden; with 2 the
        // tab-switch and line4 rows are also hidden, but the line3 row stays visible with empty
        // text; with 1 the line3 row goes too; with 0 the whole lines block is hidden. Hidden
        // views are never made visible again by a later call.
        if (versionLines.size() > 3) {
            this.line1View.setText(this.versionLines.get(0));
            this.line2View.setText(this.versionLines.get(1));
            this.line3View.setText(this.versionLines.get(2));
            this.line4View.setText(this.versionLines.get(3));
        } else {
            if (versionLines.size() > 2) {
                this.line1View.setText(this.versionLines.get(0));
                this.line2View.setText(this.versionLines.get(1));
                this.line3View.setText(this.versionLines.get(2));
            } else {
                if (versionLines.size() > 1) {
                    this.line1View.setText(this.versionLines.get(0));
                    this.line2View.setText(this.versionLines.get(1));
                } else {
                    if (versionLines.size() > 0)
                        this.line1View.setText(this.versionLines.get(0));
                    else
                        this.linesLayout.setVisibility(View.GONE);
                    this.line3Layout.setVisibility(View.GONE);
                }
                // Hiding the tab-switch layout when there are fewer than three lines also removes
                // the tab tap trigger.
                this.tabSwitchLayout.setVisibility(View.GONE);
            }
            this.line4Layout.setVisibility(View.GONE);
        }
        // While detached the vendor view keeps whatever text it had before.
        if (callback != null)
            this.vendorView.setText(callback.getVersionLabel(this.menuFlag));
    }

    @Override
    protected void onQuoteDisconnected() {
        // Only the tab counter is reset here; the developer counter keeps its value.
        this.tabTapCount = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.systemInfoVersionFragment;
    }

    @Override
    protected void initViews(LayoutInflater layoutInflater, View view) {
        this.titleView = (TextView) view.findViewById(R.id.versionTitle);
        this.subtitleView = (TextView) view.findViewById(R.id.versionSubtitle);
        this.vendorView = (TextView) view.findViewById(R.id.versionVendor);
        this.line1View = (TextView) view.findViewById(R.id.versionLine1);
        this.line2View = (TextView) view.findViewById(R.id.versionLine2);
        this.line3View = (TextView) view.findViewById(R.id.versionLine3);
        this.line4View = (TextView) view.findViewById(R.id.versionLine4);

        this.headerLayout = (LinearLayout) view.findViewById(R.id.versionHeaderLayout);
        this.linesLayout = (LinearLayout) view.findViewById(R.id.versionLinesLayout);
        this.line3Layout = (LinearLayout) view.findViewById(R.id.versionLine3Layout);
        this.tabSwitchLayout = (LinearLayout) view.findViewById(R.id.versionTabSwitchLayout);
        this.developerLayout = (LinearLayout) view.findViewById(R.id.versionDeveloperLayout);
        this.line4Layout = (LinearLayout) view.findViewById(R.id.versionLine4Layout);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {
    }

    @Override
    protected void setupListeners(View view) {
        this.developerLayout.setOnClickListener(this.clickListener);
        this.tabSwitchLayout.setOnClickListener(this.clickListener);
        // The root view's touch listener resets the tab counter but does not consume the touch, so
        // the layout clicks still arrive.
        view.setOnTouchListener(this);
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        screenAdapter.adaptTextViewText(13.0, this.titleView);
        screenAdapter.adaptTextViewText(13.0, this.line1View);
        screenAdapter.adaptTextViewText(13.0, this.line2View);
        screenAdapter.adaptTextViewText(13.0, this.line4View);
        screenAdapter.adaptTextViewText(13.0, this.line3View);

        screenAdapter.adaptTextViewText(14.0, this.subtitleView);
        screenAdapter.adaptTextViewText(13.0, this.vendorView);

        this.titleView.getLayoutParams().height = screenAdapter.scaleY(33.0);
        this.line1View.getLayoutParams().height = screenAdapter.scaleY(52.0);

        this.line2View.getLayoutParams().height = screenAdapter.scaleY(33.0);
        this.line3View.getLayoutParams().height = screenAdapter.scaleY(52.0);
        this.line4View.getLayoutParams().height = screenAdapter.scaleY(52.0);

        this.subtitleView.getLayoutParams().height = screenAdapter.scaleY(33.0);
        this.vendorView.getLayoutParams().height = screenAdapter.scaleY(33.0);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The flag is captured once at attach time, so arguments changed later are not seen.
        this.menuFlag = getMenuViewFlag();
        Fragment parent = getParentFragment();
        if (parent instanceof VersionCallback)
            this.callback = (VersionCallback) parent;
        // Checked after the parent, so a context that implements VersionCallback takes priority.
        if (context instanceof VersionCallback)
            this.callback = (VersionCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Compares the touched view's id with the tab-switch layout's id and resets the counter
        // when they differ; returning false leaves the event to normal click handling.
        if (view.getId() != this.tabSwitchLayout.getId()) {
            tabTapCount = 0;
        }
        return false;
    }

    /**
     * Buffers the stream in 1024-byte chunks and decodes it with the platform default charset. On
     * an IOException it returns the bytes read so far, and it closes the input stream, which the
     * caller closes again.
     */
    protected String readStream(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int n;
        byte[] buffer = new byte[1024];
        try {
            while ((n = inputStream.read(buffer)) != -1)
                byteArrayOutputStream.write(buffer, 0, n);
            byteArrayOutputStream.close();
            inputStream.close();
        } catch (IOException e) {
            DebugLog.logException("RDLog:", e);
        }
        return byteArrayOutputStream.toString();
    }

    /**
     * Implemented by SystemInfoFragment, whose onTabRequested ignores the requested index.
     */
    public interface VersionCallback {
        void onTabRequested(int target);

        void onDeveloperModeUnlocked();

        String getVersionLabel(int menuFlag);
    }
}
