/*
 * Holds string constants only; the private constructor keeps the class from being instantiated.
 */
package zone;

/** The "service" values of the open-securities page's addToPortfolios request. */
public final class ServiceTypes {
    /** Adding to the user's own portfolio, which needs the signature agreement first. */
    public static final String PORTFOLIO = "PORTFOLIO";

    private ServiceTypes() {
    }
}
