/*
 * Draws one vertical rounded bar whose height is a value scaled against a maximum, and prints that
 * value as a percentage just above the bar. setHeight and setMaxHeight store absolute values
 * rounded to two decimals. onLayout records the measured size, and draw combines these three on
 * every pass. Because the stored value is never negative, the sign appears only through the bar
 * colour: a minus is printed when the bar paint matches the fall-down colour. The label text size
 * is scaled to the screen once, in init.
 */
package wellaBex.activity.Main.HomePage.CustomChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.midero.wellaBex.R;

import java.math.BigDecimal;

public class CustomBarChart extends View {
    Paint barPaint;
    Paint textPaint;
    private int percentageColor = 0;
    private int fallDownColor = 0;

    private float barHeight;
    private int width;
    private int height;
    private float percentage;
    private float maxHeight;

    int textSize;


    public CustomBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        // fallDownColor is kept so draw can compare the bar colour against it and decide whether
        // to prefix a minus.
        percentageColor = this.getResources().getColor(R.color.mbkapp_color_fragment_home_page_barchart_percentage);
        fallDownColor = this.getResources().getColor(R.color.mbkapp_color_fragment_home_page_barchart_falldown);


        //圖標字樣資訊轉換
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screen size is compared with a 720x1080 reference and the smaller ratio is used, so text
        // never grows faster than the tighter dimension; for example, 1080x1920 gives 1.5 and
        // about 1.78, so textSize is round(18 × 1.5) = 27.
        float scaleWidth = dm.widthPixels / 720f;
        float scaleHeight = dm.heightPixels / 1080f;
        //取較低的
        float scaleRate = Math.min(scaleWidth, scaleHeight);
        textSize = Math.round(18f * scaleRate);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        //位置不變  變的是長度
        barHeight = (height - 50) / maxHeight * percentage;
        // barHeight leaves 50 px at the top for the label, e.g. height 250, maxHeight 10,
        // percentage 5 gives 200 / 10 × 5 = 100 px; the bar spans from a quarter to three quarters
        // of the width, using integer division.
        canvas.drawRoundRect(new RectF(width / 4, height - barHeight, width / 4 * 3, height), 15f, 15f, barPaint);

        textPaint.setTextSize(textSize);
        // Exact int colour equality picks the sign, because percentage holds only the absolute
        // value.
        if (barPaint.getColor() == fallDownColor)
            canvas.drawText("-" + String.format("%.2f", percentage) + "%", width / 4 + 1, height - barHeight - 8f, textPaint);
        else
            canvas.drawText(String.format("%.2f", percentage) + "%", width / 4 + 1, height - barHeight - 8f, textPaint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // width and height stay 0 until the first layout, so a draw before then paints nothing
        // useful.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public void setColor(Integer color) {
        this.barPaint.setColor(color);
    }

    public void setHeight(float height) {
        // Stores the absolute value rounded half up to two decimals, e.g. -3.456 becomes 3.46.
        percentage = Float.parseFloat(new BigDecimal(Math.abs(height)).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
    }

    public void setMaxHeight(float height) {
        this.maxHeight = Float.parseFloat(new BigDecimal(Math.abs(height)).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        // A maximum that rounds to zero is replaced by 1 so the division in draw stays finite.
        if (this.maxHeight == 0) {
            this.maxHeight = 1;
        }
    }
}
