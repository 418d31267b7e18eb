/*
 * Callbacks that report a login's outcome, the loss of the service and server messages to a single
 * caller.
 */
package melreRen.base;

/**
 * Result of a quote-server login started by QuoteLoginManager.
 */
public interface QuoteListener {
    /**
     * The quote service was lost during or after the login.
     */
    void onDisconnected();

    /**
     * The code and text come from the failing auth info or status packet; a failed connect gives 0
     * and an empty string.
     */
    void onLoginError(int error_code, String error_mesg);

    /**
     * A server message; isConfirm tells how it is shown: 0 dialog, 1 short toast, 2 long toast.
     */
    void onMessage(int isConfirm, String msg);

    void onLoginSuccess();
}
