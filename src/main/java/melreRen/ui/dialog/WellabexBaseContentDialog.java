/*
 * Base AlertDialog with a shared title, content frame and positive button, into which a subclass
 * inflates its own layout. onCreate binds the common views and inflates the subclass layout. It
 * then calls initialLayoutComponent, setTextSizeAndLayoutParams and setContent in that order, and
 * adds the view to the frame at the subclass's width and height. A positive-button click runs the
 * subclass hook and then dismisses.
 */
package melreRen.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;

public abstract class WellabexBaseContentDialog extends AlertDialog implements View.OnClickListener {
    private TextView m_tvTitle = null;
    private FrameLayout m_flContent = null;
    private Button m_btnPositive = null;

    /**
     * Shared scaler used for the common views and passed to subclasses for sizing their own views.
     */
    protected ScaledScreenAdapter m_mBkUIDefine = null;

    protected Context m_context = null;

    protected WellabexBaseContentDialog(Context ctx) {
        super(ctx);
        m_context = ctx;

        m_mBkUIDefine = ScaledScreenAdapter.getScaledInstance(m_context);
    }

    protected abstract void onClickPositiveButton();

    protected abstract int getLayoutResourceId();

    protected abstract int getContentViewWidth();

    protected abstract int getContentViewHeight();

    protected abstract void setContent(View contentView);

    protected abstract void initialLayoutComponent(View rootView);

    protected abstract void setTextSizeAndLayoutParams(View rootView, ScaledScreenAdapter screenSize);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baseContentDialog);

        initCommonLayout();

        // Inflated with no parent, so its size comes only from getContentViewWidth and
        // getContentViewHeight when it is added below.
        View rootView = View.inflate(getContext(), getLayoutResourceId(), null);

        initialLayoutComponent(rootView);
        setTextSizeAndLayoutParams(rootView, m_mBkUIDefine);
        setContent(rootView);

        if (rootView != null)
            m_flContent.addView(rootView, getContentViewWidth(), getContentViewHeight());
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == m_btnPositive.getId()) {
            onClickPositiveButton();
            this.dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void initCommonLayout() {
        m_tvTitle = (TextView) this.findViewById(R.id.title);
        m_flContent = (FrameLayout) this.findViewById(R.id.content);
        m_btnPositive = (Button) this.findViewById(R.id.positiveButton);

        m_mBkUIDefine.adaptTextView(m_tvTitle);
        m_mBkUIDefine.adaptButton(m_btnPositive);

        m_btnPositive.setOnClickListener(this);
    }

    public void setTitle(String title) {
        // Calling create() before the dialog is shown runs onCreate, which binds m_tvTitle; a null
        // title leaves the current text unchanged.
        if (m_tvTitle == null)
            create();
        if (title != null)
            m_tvTitle.setText(title);
    }

    public void setPositiveButtonText(String text) {
        // Uses the same lazy create() as setTitle, so the button can be labelled before show().
        if (m_btnPositive == null)
            create();
        if (text != null)
            m_btnPositive.setText(text);
    }
}
