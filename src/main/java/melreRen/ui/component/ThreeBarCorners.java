/*
 * Draws a rounded horizontal bar: a neutral fill across the whole width, a left segment in the up
 * colour sized by leftRatio and a right segment in the down colour sized by rightRatio, with
 * optional percent labels centred in each. The size is read from the view on the first draw that
 * sees it, and the corner radius is kept at half the height. The setters only change fields, so
 * their effect shows on the next draw.
 */
package melreRen.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import app.colors.SymbolColors;

import java.text.DecimalFormat;

public class ThreeBarCorners extends CardView
{
    
    private static int transparent = Color.argb(0, 0, 0, 0);
    
    private int barWidth;
    private int barHeight;
    private float leftRatio = 0.0F;
    private float rightRatio = 0.0F;
    
    /**
     * Label text size in pixels, as set through setTextSize.
     */
    private int textSize = 43;
    private Paint paint = new Paint();
    private int downColor = Color.rgb(185, 0, 0);
    private int upColor = Color.rgb(5, 185, 5);
    private int neutralColor = SymbolColors.colorYellow;
    
    private int textColor = Color.parseColor("#EEEEEE");

    LinearGradient upGradient = null;
    LinearGradient downGradient = null;
    LinearGradient neutralGradient = null;
    
    private boolean disabled = false;
    private boolean skewed = false;
    private boolean textVisible = false;
    
    
    public ThreeBarCorners(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        createGradients();
    }
    
    
    /**
     * Rounds to a whole percent, e.g. 0.25 gives "25%".
     */
    private String formatPercent(float value)
    {
        DecimalFormat percentFormat = new DecimalFormat("0%");
        return percentFormat.format(value);
    }
    
    
    private void createGradients()
    {
        upGradient = new LinearGradient(0F, 0F, 0F, barHeight, upColor, upColor, Shader.TileMode.CLAMP);
        downGradient = new LinearGradient(0F, 0F, 0F, barHeight, downColor, downColor, Shader.TileMode.CLAMP);
        neutralGradient = new LinearGradient(0F, 0F, 0F, barHeight, neutralColor, neutralColor, Shader.TileMode.CLAMP);
    }
    
    
    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        
        // Width and height are read only while either is zero, so once set they stay fixed even if
        // the view is resized.
        if (barWidth == 0 || barHeight == 0) {
            barWidth = getWidth();
            barHeight = getHeight();
        }
        
        //	Round the ends by setting the radius to half the height
        if (barHeight != 0 && getRadius() != (barHeight / 2f)) {
            setRadius(barHeight / 2f);
        }
        
        paint.reset();
        
        if (disabled) {
            paint.setColor(transparent);
            canvas.drawRect(0f, 0F, barWidth, barHeight, paint);
        } else {
            //	Draw neutral
            paint.setColor(Color.WHITE);
            paint.setShader(neutralGradient);
            canvas.drawRect(0F, 0F, barWidth, barHeight, paint);
            
            // A NaN in either ratio skips both segments and the labels, leaving only the neutral
            // bar.
            if (!Float.isNaN(leftRatio) && !Float.isNaN(rightRatio)) {
                
                if (true == skewed) {
                    // The skew shifts each point's x by -0.8 times its y, slanting the segment
                    // edges.
                    canvas.skew(-0.8F, 0F);
                }
                
                //	Draw up
                paint.setColor(upColor);
                paint.setShader(upGradient);
                // Example: leftRatio 0.25 on a 400 px bar fills 0 to 100 px; rightRatio 0.3 below
                // fills 280 to 400 px.
                canvas.drawRect(0f, 0F, (int) (leftRatio * barWidth), barHeight, paint);
                
                //	Draw down
                paint.setColor(downColor);
                paint.setShader(downGradient);
                canvas.drawRect((int) (barWidth - rightRatio * barWidth), 0F, barWidth, barHeight, paint);
                
                //	Draw percents
                if (textVisible) {
                    paint.setColor(textColor);
                    paint.setTextSize(textSize);
                    paint.setShader(null);
                    paint.setTextAlign(Paint.Align.CENTER);
                    //	Calculate text to center vertically
                    int y = (int) (barHeight / 2 - ((paint.descent() + paint.ascent()) / 2f));
                    
                    int x = (int) (barWidth * leftRatio / 2f);
                    String str = formatPercent(leftRatio);
                    // A label is drawn only when text size times character count is less than its
                    // segment width: at 43 px, "25%" needs a segment wider than 129 px.
                    if (paint.getTextSize() * str.length() < leftRatio * barWidth) {
                        canvas.drawText(str, x, y, paint);
                    }
                    
                    x = (int) (barWidth - barWidth * rightRatio / 2f);
                    str = formatPercent(rightRatio);
                    if (paint.getTextSize() * str.length() < rightRatio * barWidth) {
                        canvas.drawText(str, x, y, paint);
                    }
                }
            }
        }
    }
    
    
    public void setDisable(boolean disabled)
    {
        this.disabled = disabled;
    }
    
    
    public void setSkew(boolean skewed)
    {
        this.skewed = skewed;
    }
    
    
    public void setTextSize(int pixels)
    {
        this.textSize = pixels;
    }
    
    
    public void setTextVisibility(boolean bShow)
    {
        this.textVisible = bShow;
    }
}
