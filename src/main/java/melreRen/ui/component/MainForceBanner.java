/*
 * Shows an info button, an icon, a caption and a labelled two-part bar for two counts. setValues
 * passes the counts to the bar and picks a caption from the first count's share: balanced, left
 * leading or right leading. The caller supplies the info button's click handler.
 */
package melreRen.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class MainForceBanner extends ConstraintLayout {

    protected ImageView infoButton;
    protected ImageView iconView;
    protected TextView captionLabel;

    protected LabelThreeBarView barView;

    public MainForceBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MainForceBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    protected void findViews() {
        infoButton = (ImageView) findViewById(R.id.banner_info);
        iconView = (ImageView) findViewById(R.id.banner_icon);
        captionLabel = (TextView) findViewById(R.id.banner_caption);
        barView = (LabelThreeBarView) findViewById(R.id.banner_bar);
    }

    /**
     * Does nothing here. It is protected and called last in init, so a subclass can read
     * attributes after the views are found and styled.
     */
    protected void applyAttributes(AttributeSet attrs) {
    }

    protected void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.main_force_banner, this);
        findViews();
        applyStyles();
        applyAttributes(attrs);
    }

    protected void applyStyles() {
        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getContext());
        adapter.adaptView(infoButton);
        adapter.adaptView(iconView);
        adapter.adaptTextView(captionLabel);
        adapter.adaptView(barView);
    }

    public void setValues(int filledValue, int sellValue) {
        barView.setValues(filledValue, sellValue);
        updateCaption(filledValue, sellValue);
    }
    
    protected void updateLabel(float filledRatio) {
        // Exact float comparison; the ratio is exactly 0.5 when the counts are equal, for example
        // 2 and 2.
        if (filledRatio == 0.5) {
            captionLabel.setText(getContext().getString(R.string.force_balanced));
        } else if (filledRatio > 0.5) {
            captionLabel.setText(getContext().getString(R.string.force_left_leading));
        } else {
            captionLabel.setText(getContext().getString(R.string.force_right_leading));
        }
    }
    
    protected void updateCaption(int filledNum, int sellNum) {
        // The case where both are zero is handled separately to avoid 0 / 0; the bar shows its own
        // grey even split for the same case.
        if (filledNum != 0 || sellNum != 0) {
            // The cast comes before the division so the ratio is fractional. For example, 3 and 1
            // give 0.75, which is above 0.5 and selects the left-leading caption.
            float filledRatio = (float)filledNum / (filledNum + sellNum);
            updateLabel(filledRatio);
        } else {
            captionLabel.setText(getContext().getString(R.string.force_balanced));
        }

    }

    public void setInfoListener(View.OnClickListener listener) {
        infoButton.setOnClickListener(listener);
    }

}
