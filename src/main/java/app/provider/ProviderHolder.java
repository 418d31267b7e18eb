/*
 * Keeps one process-wide ProviderFactory in a volatile static field, initially a CommentRequest
 * built with a null argument.
 */
package app.provider;

/**
 * 全域單例持有者。
 */
public final class ProviderHolder {

    private static final ProviderFactory DEFAULT_FACTORY = new CommentRequest(null);

    private static volatile ProviderFactory factory = DEFAULT_FACTORY;

    /**
     * 取得目前的單例。
     *
     * @return 單例實例
     */
    public static ProviderFactory getFactory() {
        return factory;
    }
}
