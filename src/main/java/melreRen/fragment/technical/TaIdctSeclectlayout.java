/*
 * Adapts a horizontal scroll tab strip for choosing indicators. bind stores a DataSource and
 * SelectListener, registers this class's own tab config and click listener with the base class,
 * and returns an InitListener. The caller triggers that listener once layout is done. Each config
 * getter forwards to the data source, or returns a fixed default when none is bound. Tab clicks
 * reach the SelectListener as an index.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import app.log.DebugLog;

import melreRen.ui.component.HorizontalScrollLayout;

public class TaIdctSeclectlayout extends HorizontalScrollLayout {
    private DataSource dataSource = null;
    private SelectListener selectListener = null;

    public TaIdctSeclectlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The source and listener are stored before the base class bind, so any getter it calls during
     * binding already reads from the new source.
     */
    public InitListener bind(DataSource source, SelectListener listener) {
        dataSource = source;
        selectListener = listener;
        bind(scrollSource, scrollListener);
        return initCallback;
    }

    /**
     * Defaults with no source: font scale 13, no items, gray text, index 0, scrollable, alpha 1,
     * white selection and background 0.
     */
    TabConfig scrollSource = new TabConfig() {
        @Override
        public double getFontScale() {
            if (dataSource != null) {
                return dataSource.getFontScale();
            }
            return 13;
        }

        @Override
        public double getItemCount() {
            if (dataSource != null) {
                return dataSource.getItemCount();
            }
            return 0;
        }

        @Override
        public String[] getItems() {
            if (dataSource != null) {
                return dataSource.getLabels();
            }
            return null;
        }

        @Override
        public int getNormalColor() {
            if (dataSource != null) {
                return dataSource.getTextColor();
            }
            return Color.GRAY;
        }

        @Override
        public int getSelectedIndex() {
            if (dataSource != null) {
                return dataSource.getSelectedIndex();
            }
            return 0;
        }

        @Override
        public Boolean isScrollable() {
            if (dataSource != null) {
                return dataSource.isScrollable();
            }
            return true;
        }

        @Override
        public float getBackgroundAlpha() {
            if (dataSource != null) {
                return dataSource.getBackgroundAlpha();
            }
            return 1.0f;
        }

        @Override
        public int getSelectedColor() {
            if (dataSource != null) {
                return dataSource.getSelectedColor();
            }
            return Color.WHITE;
        }

        @Override
        public int getBackgroundColor() {
            if (dataSource != null) {
                return dataSource.getBackgroundColor();
            }
            return 0;
        }
    };

    OnTabClickListener scrollListener = new OnTabClickListener() {
        @Override
        public void onTabClick(int index) {
            if (selectListener != null) {
                selectListener.onSelect(index);
            }
        }
    };

    /**
     * Does nothing but log when the inherited callback field is null. Otherwise it passes the
     * current height and width and refreshes, even when either is zero, so it should run after
     * layout has measured the view.
     */
    InitListener initCallback = new InitListener() {
        @Override
        public void onLayoutReady() {
            if (callback != null) {
                final int height = TaIdctSeclectlayout.this.getHeight();
                final int width = TaIdctSeclectlayout.this.getWidth();
                if (height <= 0 || width <= 0) {
                    DebugLog.debug("RDTest", "Jordan Startinit width == 0");
                }

                callback.setHeight(height);
                callback.setWidth(width);
                callback.refresh();
            } else {
                DebugLog.debug("RDTest", "Jordan Startinit");
            }
        }
    };

    public interface InitListener {
        void onLayoutReady();
    }

    public interface SelectListener {
        void onSelect(int index);
    }

    public interface DataSource {
        double getFontScale();

        double getItemCount();

        String[] getLabels();

        int getTextColor();

        int getSelectedIndex();

        Boolean isScrollable();

        float getBackgroundAlpha();

        int getSelectedColor();

        int getBackgroundColor();
    }
}
