/*
 * Shows the promotion layout and closes when its close view is tapped; back closes it through the
 * default activity handling.
 */
package wellaBex.activity.WebView.NewYearPromotion;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.midero.wellaBex.R;

/**
 * The 2022 New-Year promotion page. Its callers only open it on the promotion days; it closes
 * with its close button or back.
 */
public class NewYearPromotionActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbkapp_layout_activity_new_year_promotion);
        // The lookup must follow setContentView because the view exists only in that layout;
        // finish returns to whichever screen started this one.
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
