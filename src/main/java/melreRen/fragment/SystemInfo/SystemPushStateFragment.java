/*
 * Shows the text of the pushstatement.txt asset in a single text view. onDataReady reads the asset
 * only while the cached text is empty, so after one successful read later calls leave the shown
 * text alone. A failed open leaves the cache null, and the next onDataReady tries again.
 * readStream buffers the whole file and decodes it with the default charset.
 */
package melreRen.fragment.SystemInfo;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class SystemPushStateFragment extends MBkUIFragment {
    /**
     * 介面層級
     * |-- SystemInfoFragment
     * |   |-- SystemPushStateFragment
     * |   |   |-- TextView
     */
    private TextView statementText = null;
    /**
     * Cached statement text; an empty asset yields "", which TextUtils.isEmpty treats as empty, so
     * that file is re-read on every onDataReady.
     */
    private String textCache = null;

    private String loadStatement() {
        // Needs an attached activity, since getActivity() supplies the AssetManager.
        AssetManager assetManager = getActivity().getAssets();
        String privacyStatement = null;
        try {
            InputStream inputStream = assetManager.open("pushstatement.txt");
            privacyStatement = readStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            DebugLog.logException("RDLog", e);
        }
        // Null when open throws; a failure partway through reading instead returns the partial
        // text from readStream.
        return privacyStatement;
    }

    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    protected void onDataReady() {
        if (true == TextUtils.isEmpty(this.textCache)) {
            this.textCache = this.loadStatement();
            // Only a null result is skipped; an empty string is still set on the view.
            if (this.textCache != null)
                this.statementText.setText(this.textCache);
        }
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.systemPushStateFragment;
    }

    @Override
    protected void initViews(LayoutInflater layoutInflater, View view) {
        this.statementText = (TextView) view.findViewById(R.id.pushStatementText);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {
    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        screenAdapter.adaptTextView(this.statementText);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and decodes the bytes with the
     * default charset. It closes the input stream itself, so the close in loadStatement is a
     * second close.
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
            DebugLog.logException("RDLog", e);
        }
        return byteArrayOutputStream.toString();
    }
}
