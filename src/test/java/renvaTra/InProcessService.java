/*
 * Gives the screen checker one static entry, register, returning the quote service that
 * AppHost.bindQuoteService binds.
 */
package renvaTra;

import host.AppHost;

/**
 * The name the screen checker (../shared/screens) binds the quote service by; the binding itself is the
 * host's ({@link AppHost#bindQuoteService()}).
 */
public final class InProcessService {

    private InProcessService() {
    }

    public static MBkService register() {
        return AppHost.bindQuoteService();
    }
}
