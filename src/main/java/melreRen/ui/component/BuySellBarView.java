/*
 * Draws a horizontal bar: a white background, a red block reaching left from the right edge by
 * sellRatio of the width, and a green block reaching right from the left edge by buyRatio.
 * setRatios only stores the values and draw reads them on its next pass, so a caller has to
 * request a redraw for a change to show. The solid-colour gradients are built once, from the size
 * draw first finds to be non-zero.
 */
package melreRen.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class BuySellBarView extends View
{
    private float sellRatio = 0.0f;
    private float buyRatio = 0.0f;
    private Paint paint = new Paint();
    LinearGradient buyGradient = null;
    LinearGradient sellGradient = null;
    LinearGradient backgroundGradient = null;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private boolean disabled = false;

    private static int transparentColor = Color.argb(0, 0, 0, 0);

    public BuySellBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateGradients()
    {
        // init linear gradient brushes
        if (viewWidth != getWidth() || viewHeight != getHeight()) {
            // The cache is filled only while it is still empty, that is, before the first non-zero
            // size has been seen.
            if (viewWidth == 0 || viewHeight == 0) {
                viewWidth = getWidth();
                viewHeight = getHeight();

                buyGradient = new LinearGradient(0, 0, 0, viewHeight, Color.rgb(5, 185, 5), Color.rgb(5, 185, 5), Shader.TileMode.CLAMP);
                sellGradient = new LinearGradient(0, 0, 0, viewHeight, Color.rgb(185, 0, 0), Color.rgb(185, 0, 0), Shader.TileMode.CLAMP);
                backgroundGradient = new LinearGradient(0, 0, 0, viewHeight, Color.WHITE, Color.WHITE, Shader.TileMode.CLAMP);
            }
        }
    }

    public void setRatios(float buyRatio, float sellRatio) {
        this.buyRatio = buyRatio;
        this.sellRatio = sellRatio;
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        updateGradients();

        // Nothing is drawn until a non-zero size has been cached.
        if (viewWidth !=0 && viewHeight != 0) {

            if (disabled == true)
            {
                // When disabled, only a transparent rectangle is drawn and the ratios are ignored.
                paint.setColor(transparentColor);
                canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
                return;
            }

            paint.setColor(Color.WHITE);
            paint.setShader(backgroundGradient);
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

            // A NaN in either ratio leaves only the white background.
            if (Float.isNaN(sellRatio) || Float.isNaN(buyRatio))
                return;

            paint.setColor(Color.RED);
            paint.setShader(sellGradient);
            // With a width of 200 and a sellRatio of 0.3, the red block spans 140 to 200. Buy is
            // drawn afterwards, so where the two overlap (ratios summing above 1) green covers
            // red.
            canvas.drawRect((int) (viewWidth - (viewWidth * sellRatio)), 0, viewWidth, viewHeight, paint);

            paint.setColor(Color.BLUE);
            paint.setShader(buyGradient);
            canvas.drawRect(0, 0, (int) (viewWidth * buyRatio), viewHeight, paint);
        }
    }

   public void setDisable(boolean disable)
   {
       disabled = disable;
   }
}
