/*
 * Variant of ScreenAdapter whose scales come from a separate pair of design values and shrink
 * further on screens relatively shorter than the design ratio. initMetrics fills the inherited
 * fields, deriving every scale from the shorter screen side. scaleMin is redirected to scaleX, so
 * square sizes follow the horizontal scale.
 */
package layout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.midero.wellaBex.R;
import app.log.DebugLog;

import java.math.BigDecimal;

public class ScaledScreenAdapter extends ScreenAdapter {

    private static ScaledScreenAdapter scaledInstance = null;

    /**
     * Created and measured on the first call only; with a null context the scales stay zero, and
     * that instance is still kept.
     */
    public static ScaledScreenAdapter getScaledInstance(Context context) {
        if (scaledInstance == null) {
            scaledInstance = new ScaledScreenAdapter();
            scaledInstance.initMetrics(context);
        }
        return scaledInstance;
    }
    public float getScale() {
        return scale;
    }

    /** A design height in pixels (row heights, divider heights), as scaleY scales it. */
    public int toPixels(double value) {
        return scaleY(value);
    }

    @Override
    protected int scaleMin(double value) {
        return scaleX(value);
    }

    @Override
    protected void initMetrics(Context context) {
        if (context == null || context.getResources() == null) {
            return;
        }
        designHeight = context.getResources().getInteger(R.integer.scaledDesignHeight);
        designWidth = context.getResources().getInteger(R.integer.scaledDesignWidth);
        metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);

        BigDecimal bHeight = new BigDecimal(metrics.heightPixels);
        BigDecimal bWidth = new BigDecimal(metrics.widthPixels);
        // Worked case: design 1280 by 720 and a 1080 by 1800 portrait screen give a device ratio
        // of 1.67 and a default ratio of 1.78, so the magnification is 0.94.
        double dDeviceRatio = bHeight.divide(bWidth, 2, BigDecimal.ROUND_HALF_UP).doubleValue();

        BigDecimal bDesignWidth = new BigDecimal(designWidth);
        BigDecimal bDesignHeight = new BigDecimal(designHeight);
        double dDefaultRatio = bDesignWidth.divide(bDesignHeight, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        double dMagnification = 1.0;
        // Screens relatively shorter than the design shrink the scale by the ratio difference.
        if (dDeviceRatio  < dDefaultRatio) {
            dMagnification = new BigDecimal(dDeviceRatio).divide(BigDecimal.valueOf(dDefaultRatio), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            DebugLog.debug("RDLog", "Default Ratio " + dDefaultRatio + " Device Ratio:" + dDeviceRatio + " dMagnification: " + dMagnification);
        }

        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        // This is the shorter screen side divided by designHeight. In the case above it is 1080 /
        // 720 = 1.5, and widthScale becomes 1.5 × 0.94 = 1.41.
        if (heightPixels < widthPixels) {
            heightScale = (float) heightPixels / designHeight;
        } else {
            heightScale = (float) widthPixels / designHeight;
        }

        BigDecimal bScale = new BigDecimal(heightScale);
        widthScale = bScale.multiply(BigDecimal.valueOf(dMagnification)).floatValue();
        // scale and widthScale are equal, so font sizes and scaleY scale alike.
        scale = widthScale;
        scaledDensity = metrics.scaledDensity;
    }
}
