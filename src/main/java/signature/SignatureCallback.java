/*
 * Implementers override onSign or onConfirm for the confirm answer and must implement onCancel;
 * overriding neither leaves confirm with no effect.
 */
package signature;

/**
 * Answer of the US-stock data signature dialog (app.signature.SignatureManager). Some screens name
 * the confirm answer onSign: it is the same answer, so onConfirm hands it on.
 */
public interface SignatureCallback {

    default void onConfirm() {
        onSign();
    }

    default void onSign() {
    }

    void onCancel();
}
