/*
 * Two callbacks with no defaults, so implementers answer both outcomes.
 */
package signature;

/**
 * Answer of the US-stock data signature dialog, in the form the search screen listens for.
 */
public interface SignatureListener {

    void onSignatureDone();

    void onSignatureCancelled();
}
