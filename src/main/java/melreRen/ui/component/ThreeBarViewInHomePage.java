/*
 * Draws a horizontal two-sided bar as a plain View. A white rounded background is overlaid by a
 * red left segment and a green right segment, each sized as a ratio of the width. Gradients and
 * cached dimensions are created lazily inside draw by updateGradients, and drawing is skipped
 * until the view has a nonzero size. setRatios and setDisable only store state for the next draw.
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

public class ThreeBarViewInHomePage extends View {

	private int viewWidth;
	private int viewHeight;
	private float leftRatio = 0;
	private float rightRatio = 0;

	private Paint paint = new Paint();
	private static int transparentColor = Color.argb(0, 0, 0, 0);;

	LinearGradient rightGradient = null;
	LinearGradient leftGradient = null;
	LinearGradient backgroundGradient = null;
	private boolean disabled = false;

	public ThreeBarViewInHomePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The inner check only passes while the cached size is still zero. Gradients are therefore
	 * built once from the first nonzero size, and are not rebuilt when the view is resized later.
	 */
	private void updateGradients() {
		if (viewWidth != getWidth() || viewHeight != getHeight()) {
			if (viewWidth == 0 || viewHeight == 0) {
				viewWidth = getWidth();
				viewHeight = getHeight();

				rightGradient = new LinearGradient(0, 0, viewWidth, viewHeight, Color.parseColor("#31D831"), Color.parseColor("#0F7D0F"), Shader.TileMode.CLAMP);
				leftGradient = new LinearGradient(0, 0, viewWidth, viewHeight, Color.parseColor("#940001"), Color.parseColor("#FF0505"), Shader.TileMode.CLAMP);
				backgroundGradient = new LinearGradient(0, 0, 0, viewHeight, -1, -1, Shader.TileMode.CLAMP);
			}
		}
	}

	public void setRatios(float leftRatio, float rightRatio) {
		this.leftRatio = leftRatio;
		this.rightRatio = rightRatio;
	}
	public void setDisable(boolean disable){
		this.disabled = disable;
	}

	@Override
	public void draw(Canvas canvas) {
		updateGradients();

		// Skips drawing until layout has given the view a size.
		if (viewWidth == 0 || viewHeight == 0) {
			return;
		}

		// When disabled, the ratios are ignored and a fixed split is drawn: red over the left
		// half, green from the middle to 20 px short of the right edge.
		if (disabled) {
			paint.setColor(Color.RED);
			paint.setShader(leftGradient);
			canvas.drawRect(0, 0, viewWidth / 2, viewHeight, paint);
			paint.setColor(Color.GREEN);
			paint.setShader(rightGradient);
			canvas.drawRect(viewWidth / 2, 0, viewWidth - 20, viewHeight, paint);
		}
		else {
			paint.setColor(Color.WHITE);
			paint.setShader(backgroundGradient);
			canvas.drawRoundRect(0, 0, viewWidth, viewHeight, viewHeight, viewHeight, paint);

			if (Float.isNaN(leftRatio) || Float.isNaN(rightRatio)) {
				return;
			}

			paint.setColor(Color.RED);
			paint.setShader(leftGradient);
			// The round rect gives the segment a rounded left end. The plain rect from x = 20
			// squares its right end, where it meets the middle of the bar.
			canvas.drawRoundRect(0, 0, (int) (leftRatio * viewWidth), viewHeight, viewHeight, viewHeight, paint);
			canvas.drawRect(20, 0, (int) (leftRatio * viewWidth), viewHeight, paint);

			paint.setColor(Color.GREEN);
			paint.setShader(rightGradient);
			// Mirror of the left segment: the plain rect stops 20 px before the right edge, so
			// only the outer end stays rounded.
			canvas.drawRoundRect((int) (viewWidth - rightRatio * viewWidth), 0, viewWidth, viewHeight, viewHeight, viewHeight, paint);
			canvas.drawRect((int) (viewWidth - rightRatio * viewWidth), 0, viewWidth - 20, viewHeight, paint);
		}
	}
}
