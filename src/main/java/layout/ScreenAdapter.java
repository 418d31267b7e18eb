/*
 * Rescales Android views laid out for a fixed design size to fit the current screen. initMetrics
 * turns the design size and display metrics into two scales. scaleX multiplies by heightScale for
 * horizontal sizes, scaleY multiplies by widthScale for vertical ones, and scaleMin and
 * scaleFontSize use the smaller of the two. adaptTree walks a view tree, and each adapt method
 * rewrites sizes, minimum sizes, margins, padding and text size in place from the view's current
 * values, so running it twice on the same view scales twice. getInstance creates a shared
 * instance; init re-measures after the display changes.
 */
package layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenAdapter {

    protected int designWidth = 0;
    protected  int designHeight = 0;
    protected  float widthScale = 0;
    protected  float heightScale = 0;
    protected  float scale = 0;
    private float maxScale = 0;
    private float minScale = 0;
    protected  float scaledDensity = 0;
    protected  DisplayMetrics metrics = null;
    /**
     * View ids whose whole subtree adaptTree leaves untouched.
     */
    protected  List<Integer> ignoredIds = new ArrayList<Integer>();
    /**
     * ViewGroup classes whose children adaptTree skips; matching is by exact class, so subclasses
     * are still descended.
     */
    protected  List<Class< ? extends ViewGroup>> excludedClasses = new ArrayList<Class< ? extends ViewGroup>>();

    private static ScreenAdapter instance = null;

    /**
     * Measures only on first creation; later calls return the same instance even if the screen has
     * changed, until init is called.
     */
    public static ScreenAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenAdapter();
            instance.initMetrics(context);
        }
        return instance;
    }
    private void scaleMinSize(View view) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }

        int minWidth = view.getMinimumWidth();
        int minHeight = view.getMinimumHeight();

        // 0, MATCH_PARENT and WRAP_CONTENT are left as they are; equal minimum width and height
        // both go through scaleMin, so a square stays square.
        if (minWidth != 0 && minWidth != ViewGroup.LayoutParams.MATCH_PARENT
                && minWidth != ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (minWidth == minHeight) {
                view.setMinimumWidth(scaleMin(minWidth));
            } else {
                view.setMinimumWidth(scaleX(minWidth));
            }
        }
        if (minHeight != 0 && minHeight != ViewGroup.LayoutParams.MATCH_PARENT
                && minHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
            // minWidth still holds the unscaled value here, because the scaled width was written
            // to the view, not to this variable.
            if (minWidth == minHeight) {
                minHeight = scaleMin(minHeight);
            } else {
                minHeight = scaleY(minHeight);
            }
            view.setMinimumHeight(minHeight);
        }
    }

    public void adaptRadioButton(RadioButton radioButton) {
        adaptView(radioButton);
        adaptRadioText(radioButton.getTextSize(), radioButton);
    }

    /**
     * Layout is adapted first, then the text size, starting from the view's current pixel size: 30
     * px becomes 30 at scale 1.0 and 22 at 0.75.
     */
    public void adaptTextView(TextView textView) {
        adaptView(textView);
        adaptTextViewText(textView.getTextSize(), textView);
    }

    public void init(Context context) {
        initMetrics(context);
    }

    /**
     * True before the first measurement or when either pixel dimension differs; turning a 1080 by
     * 2340 screen to 2340 by 1080 counts as a change.
     */
    public  boolean isScreenChanged(Context context) {
        if (metrics == null) {
            return true;
        }
        DisplayMetrics newMetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(newMetrics);
        if (newMetrics.heightPixels != metrics.heightPixels
         || newMetrics.widthPixels != metrics.widthPixels) {
            return true;
        }
        return false;
    }

    public  DisplayMetrics getMetrics() {
        return metrics;
    }

    public  DisplayMetrics getDisplayMetrics() {
        return getMetrics();
    }

    /** A design width (or horizontal padding) in pixels, as adaptSize scales widths. */
    public  int dpToPx(double value) {
        return scaleX(value);
    }

    /** A design height in pixels, as adaptSize scales heights. */
    public  int scaleHeight(int value) {
        return scaleY(value);
    }

    public  void scaleTextView(TextView textView) {
        adaptTextView(textView);
    }

    public  void setTextSize(double value, TextView textView) {
        adaptTextViewText(value, textView);
    }

    /**
     * A CheckBox is handled as a Button, including button text sizing.
     */
    public  void adaptCheckBox(CheckBox checkBox) {
        adaptButton(checkBox);
    }

    /**
     * Truncates toward zero: 100 at widthScale 1.21875 gives 121.
     */
    public  int scaleY(double value) {
        return (int) (value * widthScale);
    }

    /**
     * Width of textLength characters at the scaled font size, capped at the scaled design width.
     * At scale 1.0, size 20 and 10 characters give 200 unless the cap is smaller. Non-positive
     * lengths give 0.
     */
    public  int scaleSizeLimited(double fontSize, int textLength) {
        if (textLength <= 0) {
            return 0;
        }
        int fontWidth = scaleFontSize(fontSize) * textLength;
        int maxWidth = scaleY(designWidth);
        if (maxWidth <= fontWidth) {
            return maxWidth;
        } else {
            return fontWidth;
        }
    }
    public  int scaleX(double value) {
        return (int) (value * heightScale);
    }

    public  float getScaledDensity() {
        return scaledDensity;
    }

    protected  int scaleMin(double value) {
        return (int) (value * minScale);
    }

    public  int scaleFontSize(double value) {
        return (int) (value * scale);
    }

    protected void initMetrics(Context context) {
        if (context == null || context.getResources() == null) {
            // A null context or missing resources leaves every scale at its previous value, which
            // is zero on a new instance.
            return;
        }
        designWidth = context.getResources().getInteger(R.integer.designWidth);
        designHeight = context.getResources().getInteger(R.integer.designHeight);
        metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);

        // Example with design 1920 by 1080: a 1080 by 2340 portrait screen takes the else branch,
        // giving widthScale 2340 / 1920 = 1.21875 and heightScale 1080 / 1080 = 1.0. In landscape
        // the sides swap, so the same pair comes out reversed.
        if (metrics.heightPixels < metrics.widthPixels) {
            widthScale = (float) metrics.heightPixels / designHeight;
            heightScale = (float) metrics.widthPixels / designWidth;
        } else {
            widthScale = (float) metrics.heightPixels / designWidth;
            heightScale = (float) metrics.widthPixels / designHeight;
        }

        maxScale = Math.max(widthScale, heightScale);
        // scale and minScale take the smaller scale, 1.0 in the example above, so text and square
        // sizes grow no more than the lesser direction.
        scale = minScale = Math.min(widthScale, heightScale);
        scaledDensity = metrics.scaledDensity;
    }

    public boolean shouldScaleChildren(View view) {
        if (view == null) {
            return false;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        for (Class screenAdaptableClass : excludedClasses) {
            if (view.getClass() == screenAdaptableClass) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new array on each call: 6 to 30 in steps of 1, 25 values.
     */
    public static Double[] getScaleSteps() {
        return new Double[]
                {6.0, 7.0, 8.0, 9.0, 10.0, 11.0, 12.0, 13.0, 14.0, 15.0, 16.0, 17.0, 18.0,
                        19.0, 20.0, 21.0, 22.0, 23.0, 24.0, 25.0, 26.0, 27.0, 28.0, 29.0, 30.0};
    }

    /**
     * Post-order walk: children are adapted before their parent, and an ignored id stops the whole
     * subtree.
     */
    public void adaptTree(View view) {
        if (view == null) {
            return;
        }
        if (ignoredIds.contains(view.getId())) {
            return;
        }
        if (shouldScaleChildren(view)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                adaptTree(((ViewGroup) view).getChildAt(i));
            }
        }
        if (view instanceof TextView) {
            adaptTextView((TextView) view);
        } else if (view instanceof EditText) {
            adaptEditText((EditText) view);
        } else if (view instanceof ImageButton) {
            adaptImageButton((ImageButton) view);
        } else if (view instanceof Button) {
            adaptButton((Button) view);
        } else if (view instanceof RadioButton) {
            adaptRadioButton((RadioButton) view);
        } else {
            adaptView(view);
        }
    }

    /**
     * Minimum sizes, layout size, margins and padding are read from the view and written back
     * scaled; horizontal values use scaleX and vertical values use scaleY.
     */
    public void adaptView(View view) {
        if (view == null) {
            return;
        }
        scaleMinSize(view);
        adaptSize(view);
        adaptMargins(view);
        adaptPadding(view);
        // The gap between a TextView's text and its compound drawable is scaled horizontally.
        if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawablePadding(
                    scaleX(((TextView) view).getCompoundDrawablePadding()));
        }
    }

    public  void adaptSize(View view) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }

        int x = view.getLayoutParams().width;
        int y = view.getLayoutParams().height;

        if (x != 0 && x != ViewGroup.LayoutParams.MATCH_PARENT
                && x != ViewGroup.LayoutParams.WRAP_CONTENT) {
            // x and y keep the unscaled values, so the square test and the height branch both
            // compare design sizes. With the example scales, 100 by 100 stays 100 by 100 at
            // minScale 1.0, while 200 by 100 becomes 200 by 121.
            if (x == y) {
                view.getLayoutParams().width = scaleMin(x);
            } else {
                view.getLayoutParams().width = scaleX(x);
            }
        }
        if (y != 0 && y != ViewGroup.LayoutParams.MATCH_PARENT
                && y != ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (x == y) {
                y = scaleMin(y);
            } else {
                y = scaleY(y);
            }
            view.getLayoutParams().height = y;
        }
    }

    public  void adaptMargins(View view) {
        if (view == null) {
            return;
        }
        // Views whose layout params carry no margins are skipped.
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        params.setMargins(scaleX(params.leftMargin),
            scaleY(params.topMargin),
            scaleX(params.rightMargin),
            scaleY(params.bottomMargin));
    }

    public  void adaptPadding(View view) {
        if (view == null) {
            return;
        }

        view.setPadding(scaleX(view.getPaddingLeft()),
            scaleY(view.getPaddingTop()),
            scaleX(view.getPaddingRight()),
            scaleY(view.getPaddingBottom()));
    }

    public  void adaptButtonText(double value, Button button) {
        button.setIncludeFontPadding(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFontSize(value));
    }

    public  void adaptEditTextText(double value, EditText editText) {
        editText.setIncludeFontPadding(false);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFontSize(value));
    }

    public  void adaptRadioText(double value, RadioButton radioButton) {
        radioButton.setIncludeFontPadding(false);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFontSize(value));
    }

    /**
     * The value passed in comes from getTextSize, which is in pixels, so the scaled result is set
     * in pixel units; the extra font padding above and below the text is turned off.
     */
    public  void adaptTextViewText(double value, TextView textView) {
        textView.setIncludeFontPadding(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFontSize(value));
    }

    public  void adaptButton(Button button) {
        adaptView(button);
        adaptButtonText(button.getTextSize(), button);
    }

    public  void adaptEditText(EditText editText) {
        adaptView(editText);
        adaptEditTextText(editText.getTextSize(), editText);
    }

    public  void adaptImageButton(ImageButton button) {
        adaptView(button);
    }
}
