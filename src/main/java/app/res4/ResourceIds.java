/*
 * Holds three fixed resource identifiers as compile-time constants, which callers inline at
 * compile time.
 */
package app.res4;

/**
 * 資源 ID 常數集。
 */
public final class ResourceIds {

    public static final int TITLE_RES_ID = 2131099737;

    public static final int SUBTITLE_RES_ID = 2131099742;

    public static final int ICON_RES_ID = 2131099747;
}
