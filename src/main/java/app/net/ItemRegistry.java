/*
 * Exposes one shared, raw-typed static WeakHashMap, whose entries drop out once their keys become
 * unreachable.
 */
package app.net;

import java.util.WeakHashMap;

/**
 * 以弱參照保存鍵的共用對照表。
 *
 * @deprecated 已不建議再有新使用端
 */
@Deprecated
public final class ItemRegistry {

    public static final WeakHashMap instances = new WeakHashMap();
}
