/*
 * Two string constants; the private constructor keeps the class from being instantiated.
 */
package service;

/** Broker service codes sent by the open-securities page; they pick the symbols' service id. */
public final class ServiceCode {
    public static final String NNB = "NNB";
    public static final String ATS = "ATS";

    private ServiceCode() {
    }
}
