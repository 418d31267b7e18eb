package alerts;

/**
 * A warning that the quote service hands to its listeners (message 5166 of ListenerBinder).
 */
public class WarningInfo {
}
