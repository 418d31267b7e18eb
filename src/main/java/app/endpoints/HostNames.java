/*
 * Each accessor reads its system property afresh on every call, with nothing cached. A value set
 * with System.setProperty before a lookup is therefore seen at once.
 */
package app.endpoints;

/**
 * Package names of the sister builds that BrokerConfig tells apart. They are not written here:
 * each comes from a setting (system property "app.endpoints.classPathX"); unset, it matches no
 * package, and the stored broker values stay.
 */
public class HostNames {

    /**
     * An unset property gives the empty string, never null, so callers can compare without a null
     * check; for example, classPathA reads "app.endpoints.classPathA".
     */
    private static String setting(String letter) {
        return System.getProperty("app.endpoints.classPath" + letter, "");
    }

    /**
     * Accessors exist only for the letters listed below, and each returns the setting of its own
     * letter.
     */
    public static String classPathA() { return setting("A"); }
    public static String classPathB() { return setting("B"); }
    public static String classPathC() { return setting("C"); }
    public static String classPathI() { return setting("I"); }
    public static String classPathJ() { return setting("J"); }
    public static String classPathK() { return setting("K"); }
    public static String classPathL() { return setting("L"); }
    public static String classPathM() { return setting("M"); }
    public static String classPathN() { return setting("N"); }
    public static String classPathO() { return setting("O"); }
    public static String classPathP() { return setting("P"); }
    public static String classPathQ() { return setting("Q"); }
    public static String classPathR() { return setting("R"); }
    public static String classPathS() { return setting("S"); }
    public static String classPathT() { return setting("T"); }
    public static String classPathU() { return setting("U"); }
    public static String classPathV() { return setting("V"); }
    public static String classPathW() { return setting("W"); }
    public static String classPathX() { return setting("X"); }
    public static String classPathY() { return setting("Y"); }
    public static String classPathZ() { return setting("Z"); }
}
