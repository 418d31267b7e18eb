/*
 * Strips every percent sign from a value and maps null to an empty string, so callers always get
 * text back.
 */
package util;

/**
 * Turns a value as the report services send it into plain number text: the percent signs some
 * values carry are dropped (e.g. "1.25%" becomes "1.25"); any other text is kept as it is.
 */
public class TextNormalizer {

    public static String normalize(String value) {
        if (value == null)
            return "";
        return value.replace("%", "");
    }
}
