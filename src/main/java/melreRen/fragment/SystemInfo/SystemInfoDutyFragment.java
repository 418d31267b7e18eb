/*
 * Shows one block of text read from an asset whose name comes from an AssetNameProvider. When the
 * base class calls onDataReady, loadDutyText asks the provider for the path, reads the whole file
 * through readStream and stores the result as the only entry of dutyLines, which onDataReady then
 * puts into the text view found in initViews. setTextSource has to be called before onDataReady
 * runs, or no text is loaded.
 */
package melreRen.fragment.SystemInfo;

import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class SystemInfoDutyFragment extends MBkUIFragment {
    /**
     * 介面層級
     * |-- SystemInfoFragment
     * |   |-- SystemInfoDutyFragment
     * |   |   |-- TextView
     */
    private TextView dutyTextView = null;
    /**
     * Holds the asset text as its single element; stays null until a load runs with a provider
     * set, and the element itself is null when the read failed.
     */
    private Vector<String> dutyLines = null;
    private AssetNameProvider assetNameProvider = null;

    // only has one string line
    private void loadDutyText() {
        // cancel if there are no text path configured
        String assetFullPath;
        // Without a provider the method returns before dutyLines is created, which is why
        // onDataReady checks it for null.
        if (assetNameProvider == null) {
            return;
        }
        AssetManager assetManager = getActivity().getAssets();
        String assetText = null;
        // setup the asset file path  && read text
        assetFullPath = assetNameProvider.getAssetName();
        // A fresh vector on every load, so repeated onDataReady calls replace the text instead of
        // appending a second line.
        dutyLines = new Vector<String>();
        try {
            InputStream inputStream = assetManager.open(assetFullPath);
            assetText = readStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // When open or read throws, assetText stays null and that null is still added below as
            // the first entry.
            DebugLog.logException("RDLog:", e);
        }
        // update the first line of text
        dutyLines.add(assetText);

    }

    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    protected void onDataReady() {
        this.loadDutyText();
        // Guards both the no-provider case (dutyLines null) and an empty vector; only element 0 is
        // ever displayed.
        if (dutyLines != null && dutyLines.size() > 0) {
            this.dutyTextView.setText(dutyLines.get(0));
        }
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.systemInfoDutyFragment;
    }

    @Override
    protected void initViews(LayoutInflater layoutInflater, View view) {
        this.dutyTextView = (TextView)view.findViewById(R.id.dutyText);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {
    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        screenAdapter.adaptTextView(this.dutyTextView);
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, then decodes the
     * bytes with the platform default charset. On an IOException it logs and returns whatever was
     * read so far, possibly an empty string. It closes the input stream itself, so the caller's
     * later close is a second close.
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
     * Stores the provider that loadDutyText asks for the asset path; passing null makes the next
     * load a no-op.
     */
    public void setTextSource(AssetNameProvider assetNameProvider) {
        this.assetNameProvider = assetNameProvider;
    }

    public interface AssetNameProvider {
        String getAssetName();
    }
}
