/*
 * Draws a horizontal filled bar from the left edge whose length is weight as a share of maxWeight,
 * stretched across the measured width. Both setters first divide their input by 100 and round half
 * up to a whole number, so the bar moves only in steps of 100 input units. onLayout records the
 * size that draw uses on every pass.
 */
package wellaBex.activity.Main.HomePage.CustomChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;

public class CustomHorizontalBarChart extends View {
    private int width;
    private int height;
    private float weight;
    private float maxWeight;
    private float barLength;

    Paint paint;

    public CustomHorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // For example, width 300, maxWeight 123 and weight 61 give 300 / 123 × 61, about 148.8 px.
        barLength = width / maxWeight * weight;
        canvas.drawRect(0, 0, barLength, height, paint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public void setColor(Integer color) {
        this.paint.setColor(color);
    }

    public void setMaxWeight(float weight) {
        // For example, 12345 becomes 123.45 and then 123; any input below 50 rounds to 0, and that
        // case is turned into 1 below.
        this.maxWeight = Float.parseFloat(new BigDecimal(weight / 100f).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
        if (this.maxWeight == 0) {
            this.maxWeight = 1;
        }
    }

    public void setWeight(float weight) {
        // Uses the same scaling as setMaxWeight, so weight and maximum stay in the same units.
        this.weight = Float.parseFloat(new BigDecimal(weight / 100f).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
    }
}
