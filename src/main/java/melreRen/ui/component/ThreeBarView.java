/*
 * Draws a pill-shaped bar as a CardView. A neutral fill covers the full width. A left segment
 * grows from the left edge and a right segment from the right edge, each sized as a ratio of the
 * width, with optional percentage labels centred in each segment. Setters only store ratios,
 * colors, skew and text options, and draw reads them. None of the setters invalidates the view, so
 * callers must request a redraw. Each gradient uses the same start and end color, so it paints as
 * a solid fill.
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

import java.text.DecimalFormat;

import app.colors.SymbolColors;

public class ThreeBarView extends CardView {

	/**
	 * Captured on the first draw where both are nonzero, and not refreshed on later size changes.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Fractions of the width. For example, 0.3 and 0.5 on a 200 px view paint the left segment
	 * over 0–60 px, the right over 100–200 px, and leave 60–100 px neutral.
	 */
	private float leftRatio = 0;
	private float rightRatio = 0;
	private int textSize = 43;

	private Paint paint = new Paint();
	private static int TRANSPARENT = Color.argb(0, 0, 0, 0);;
	private int rightColor = Color.rgb(185, 0, 0);
	private int leftColor = Color.rgb(5, 185, 5);
	private int neutralColor = SymbolColors.colorYellow;
	private int textColor = Color.parseColor("#EEEEEE");

	/**
	 * Built by createGradients from viewHeight, which is still 0 when the constructor runs.
	 * setGradients can replace the left and right gradients with caller-supplied shaders.
	 */
	LinearGradient leftGradient = null;
	LinearGradient rightGradient = null;
	LinearGradient neutralGradient = null;
	private boolean disabled = false;
	private boolean skewed = false;
	private boolean textVisible = false;

	public ThreeBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createGradients();

	}

	private void createGradients() {
		leftGradient = new LinearGradient(0, 0, 0, viewHeight, leftColor, leftColor, Shader.TileMode.CLAMP);
		rightGradient = new LinearGradient(0, 0, 0, viewHeight, rightColor, rightColor, Shader.TileMode.CLAMP);
		neutralGradient = new LinearGradient(0, 0, 0, viewHeight, neutralColor, neutralColor, Shader.TileMode.CLAMP);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (viewWidth == 0 || viewHeight == 0) {
			viewWidth = getWidth();
			viewHeight = getHeight();
		}
		// A radius of half the height makes both ends fully round. The radius is only set when it
		// differs from the current one, so repeated draws don't call setRadius again.
		if (viewHeight != 0 && getRadius() != viewHeight / 2.0f){
			setRadius(viewHeight / 2.0f);
		}

		paint.reset();

		if (disabled) {
			paint.setColor(TRANSPARENT);
			canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
		} else {
			paint.setColor(Color.WHITE);
			paint.setShader(neutralGradient);
			canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

			// NaN ratios, for example from dividing 0 by 0, leave only the neutral background.
			if (Float.isNaN(leftRatio) || Float.isNaN(rightRatio)) {
				return;
			}
			
			// The skew stays on the canvas for the rest of this draw, so it shears both segments
			// and the labels.
			if (true == skewed) {
				canvas.skew(-0.8f, 0);
			}
			
			paint.setColor(leftColor);
			paint.setShader(leftGradient);
			canvas.drawRect(0, 0, (int) (leftRatio * viewWidth), viewHeight, paint);

			paint.setColor(rightColor);
			paint.setShader(rightGradient);
			canvas.drawRect((int) (viewWidth - rightRatio * viewWidth), 0, viewWidth, viewHeight, paint);

			if (textVisible){
				paint.setColor(textColor);
				paint.setTextSize(textSize);
				paint.setShader(null);
				paint.setTextAlign(Paint.Align.CENTER);

				// Centres the text vertically. Ascent is negative, so half of (descent + ascent)
				// is subtracted from the mid-height: with height 60, ascent -40 and descent 10,
				// the baseline is 30 + 15 = 45.
				int textPosY = (int) ((viewHeight / 2) - ((paint.descent() + paint.ascent()) / 2)) ;
				int textPosX = (int) ((leftRatio * viewWidth) / 2);
				  
				
				String percentageString = formatPercent(leftRatio);
				// The label is drawn only if its rough width (character count times text size)
				// fits the segment. For example, "30%" at 43 px estimates to 129 px, which does
				// not fit a 0.3 segment of a 400 px view (120 px).
				if (percentageString.length() * paint.getTextSize() < leftRatio * viewWidth) {
					canvas.drawText(percentageString, textPosX, textPosY, paint);
				}

				// Centres the right label in the right segment, at the width minus half of that
				// segment's width.
				textPosX = (int) (viewWidth - (rightRatio * viewWidth) / 2);
				percentageString = formatPercent(rightRatio);
				if (percentageString.length() * paint.getTextSize() < rightRatio * viewWidth) {
					canvas.drawText(percentageString, textPosX, textPosY, paint);
				}
			}
		}
	}

	public void setColors(int leftColor, int rightColor, int neutralColor) {
		this.leftColor = leftColor;
		this.rightColor = neutralColor;
		this.neutralColor = rightColor;
		createGradients();
	}
	
	public void setGradients(LinearGradient leftColor, LinearGradient rightColor) {
		this.leftGradient = leftColor;
		this.rightGradient = rightColor;
	}

	/**
	 * Swaps only the int color fields. The gradients keep their colors until createGradients runs
	 * again from setColors.
	 */
	public void swapColors() {
		// XOR swap of the left and right colors
		leftColor = leftColor ^ rightColor;
		rightColor = leftColor ^ rightColor;
		leftColor = leftColor ^ rightColor;
	}

	public void setRatios(float leftRatio, float rightRatio) {
		this.leftRatio = leftRatio;
		this.rightRatio = rightRatio;
	}
	public void setDisable(boolean disable){
		this.disabled = disable;
	}
	
	public void setSkew(boolean skew){
		this.skewed = skew;
	}
	
	public void setTextSize(int textSize){
		this.textSize = textSize;
	}
	
	public void setTextVisibility(boolean textVisible){
		this.textVisible = textVisible;
	}
	
	/**
	 * Renders the ratio as a whole percentage. For example, 0.456 becomes "46%" and 1.0 becomes
	 * "100%".
	 */
	static String formatPercent(float ratio){
		DecimalFormat dFormat = new DecimalFormat("0%");
		return dFormat.format(ratio);
	}

}
