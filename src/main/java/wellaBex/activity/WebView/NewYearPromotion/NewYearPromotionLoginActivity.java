/*
 * Shows the same layout as NewYearPromotionActivity, reads two boolean extras, and uses the
 * instruction flag to show or hide the instruction text; the close view finishes the screen.
 */
package wellaBex.activity.WebView.NewYearPromotion;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.midero.wellaBex.R;

/**
 * The 2022 New-Year login promotion (drawer 8196/8197, and MainActivity on 512 during the
 * promotion days). The menu passes "bIsNoShowAgain" and "bIsInstruction"; with the instruction
 * flag the page opens on its instructions.
 */
public class NewYearPromotionLoginActivity extends AppCompatActivity
{
    private boolean bIsNoShowAgain = false;
    private boolean bIsInstruction = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbkapp_layout_activity_new_year_promotion);

        Bundle extras = getIntent().getExtras();
        // Without extras both flags keep their false defaults, so the instruction text is hidden.
        if (extras != null)
        {
            bIsNoShowAgain = extras.getBoolean("bIsNoShowAgain", false);
            bIsInstruction = extras.getBoolean("bIsInstruction", false);
        }
        // GONE rather than INVISIBLE, so the hidden instruction text takes up no space in the
        // layout.
        findViewById(R.id.tvInstruction).setVisibility(bIsInstruction ? View.VISIBLE : View.GONE);
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
