/*
 * Exposes three generated view resource ids under fixed positional names.
 */
package app.ui;

import com.midero.wellaBex.R;

public final class ButtonIds {
    public static final int firstId = R.id.devButton1;
    public static final int secondId = R.id.devButton2;
    public static final int thirdId = R.id.devButton3;
}
