/*
 * Turns a scaled integer or a double into a MixedNumber whose string fields hold a whole part, up
 * to two fractions, or a decimal string. A numeric code drives everything: baseCode folds each
 * even code onto the odd code below it, divisorOf gives the scale (such as 16ths or 100ths), and
 * isFractionCode and isUnsignedCode pick the layout and the sign. formatValue splits rawValue by
 * that divisor and builds the text, with one branch per layout. formatDouble first multiplies the
 * double by the same scale, negated for even codes, and rounds it. It then calls formatValue and
 * corrects the sign from the original value.
 */
package app.fraction;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import app.model.MixedNumber;

public class FractionFormatter {

    // Ratio holder for simplification
    static class Ratio {
        /**
         * Mutable pair that reduce halves in place and formatValue reads back.
         */
        int numerator;
        int denominator;
        Ratio(int num, int denom) {
            numerator = num;
            denominator = denom;
        }
    }

    // Format value according to code
    public static MixedNumber formatValue(long rawValue, short codeIndex) {
        // The sign comes from the code rather than from rawValue: even codes put a minus before
        // any nonzero value, odd codes print magnitudes, and zero is never signed. Only the fields
        // a branch sets are filled; the others keep MixedNumber's defaults.
        MixedNumber result = new MixedNumber();

        boolean unsigned = isUnsignedCode(codeIndex);
        boolean special = isSpecialCode(codeIndex);
        boolean isFraction = isFractionCode(codeIndex);
        int divisor = divisorOf(codeIndex);

        // Integer division truncates toward zero, so whole keeps rawValue's sign while abs drops
        // the remainder's sign; e.g. divisor 16 and rawValue -37 give whole -2 and numerator 5. A
        // divisor of 1 gives whole = rawValue and numerator 0.
        long whole = rawValue / divisor;
        // The remainder is smaller than the divisor, at most 1e9, so the int cast keeps it intact.
        int numerator = Math.abs((int) (rawValue % divisor));
        int denominator = divisor;

        short baseCode = baseCode(codeIndex);
        // Only codes 0x11 to 0x14 are reduced; their denominators 32 and 256 are powers of two, so
        // halving reaches lowest terms, e.g. 6/32 becomes 3/16.
        if (special) {
            Ratio ratio = reduce(numerator, denominator);
            numerator = ratio.numerator;
            denominator = ratio.denominator;
        }
        // text collects the full display string; in most branches it reaches wholePart only
        // through the sign step at the end.
        String text = "";

        // Codes 0x0F and 0x10 both map to base 0x0F here, because baseCode sends 0x10 to 0x0F and
        // leaves 0x0F unchanged.
        if (baseCode == 0x0F) {
            // Eighths, with a trailing "+" when the remainder is a half
            int wholeEighths = numerator / 8;
            int remainder = numerator % 8;
            // With 256ths, rawValue 300 gives whole 1 and numerator 44; 44/8 = 5 and 44%8 = 4, so
            // the text is 1'05+, while rawValue 259 gives 1'00 3.
            if (remainder == 4) {
                text = String.format("%s'%02d+", formatWhole(whole), wholeEighths);
            } else {
                text = String.format("%s'%02d %d", formatWhole(whole), wholeEighths, remainder);
            }
            // No remainder at all replaces the text with the bare magnitude of whole.
            if (numerator == 0 && remainder == 0) {
                text = formatWhole(Math.abs(whole));
            }
            result.wholePart = text;
        } else if (baseCode == 0x2D || baseCode == 0x2F || baseCode == 0x31 || baseCode == 0x33) {
            // Reduced fraction plus an optional secondary fraction of the remainder
            int frac = 4;
            // frac is the secondary step: 0x2D (64ths) and 0x33 (128ths) split by 2, 0x2F (128ths)
            // by 4, 0x31 (256ths) by 8, so the main fraction is in 32nds for 0x2D, 0x2F and 0x31
            // and in 64ths for 0x33.
            if (baseCode != 0x2D && baseCode != 0x33) {
                if (baseCode != 0x2F) {
                    if (baseCode == 0x31) {
                        frac = 8;
                    } else {
                        frac = 0;
                    }
                }
            } else {
                frac = 2;
            }

            // Code 0x2F, rawValue 269: whole 2, numerator 13, 13/4 = 3 over 128/4 = 32, remainder
            // 13%4 = 1, so the text is 2 3/32 1/4, with wholePart 2, numerator 3, denominator 32,
            // secondNumerator 1, secondDenominator 4.
            if (numerator != 0) {
                // With no whole part, wholePart is left unset here while the fraction fields are
                // still filled.
                if (whole == 0) {
                    int reducedNumerator = numerator / frac;
                    int reducedDenominator = denominator / frac;
                    text = String.format("%d/%d", reducedNumerator, reducedDenominator);
                    result.numerator = String.valueOf(Math.abs(reducedNumerator));
                    result.denominator = String.valueOf(Math.abs(reducedDenominator));
                } else {
                    int reducedNumerator = numerator / frac;
                    int reducedDenominator = denominator / frac;
                    text = String.format("%s %d/%d", formatWhole(whole), reducedNumerator, reducedDenominator);
                    result.wholePart = formatWhole(whole);
                    result.numerator = String.valueOf(Math.abs(reducedNumerator));
                    result.denominator = String.valueOf(Math.abs(reducedDenominator));
                }
                // remainder is the part that integer division by frac dropped; it is shown as a
                // second fraction over frac and appended to text.
                int remainder = numerator % frac;
                if (remainder != 0) {
                    String frac2 = String.format(" %d/%d", remainder, frac);
                    result.secondNumerator = String.valueOf(Math.abs(remainder));
                    result.secondDenominator = String.valueOf(Math.abs(frac));
                    text = text + frac2;
                }
            } else {
                // A zero remainder shows only the magnitude of whole.
                text = formatWhole(Math.abs(whole));
                result.wholePart = text;
            }
        } else if (baseCode == 0x2B) {
            // Codes 0x2B and 0x2C use 800ths: numerator/8 gives two digits after the point (0 to
            // 99) and numerator%8 gives a trailing eighth. rawValue 1013 gives whole 1 and
            // numerator 213, so 1.26 5/8; rawValue 1000 gives 1.25.
            int wholeDigit = numerator / 8;
            text = String.format("%s.%02d", formatWhole(whole), wholeDigit);
            if (numerator != 0) {
                int remainder = numerator % 8;
                if (remainder != 0) {
                    String frac = String.format(" %d/%d", remainder, 8);
                    result.secondNumerator = String.valueOf(Math.abs(remainder));
                    result.secondDenominator = String.valueOf(8);
                    text = text + frac;
                }
                // Here wholePart takes the whole text, the trailing eighth included.
                result.wholePart = text;
            } else {
                text = formatWhole(Math.abs(whole));
                result.wholePart = text;
            }
        } else if (baseCode == 0x29) {
            // Codes 0x29 and 0x2A use 400ths. A numerator divisible by 5 is printed divided by 10
            // with a trailing +, and any other numerator as is with a trailing -. rawValue 450
            // gives numerator 50 and 1.05+; rawValue 403 gives 1.03-. Both use the magnitude of
            // whole.
            if (numerator % 5 == 0) {
                text = String.format("%s.%02d+", formatWhole(Math.abs(whole)), numerator / 10);
            } else {
                text = String.format("%s.%02d-", formatWhole(Math.abs(whole)), numerator);
            }
            result.wholePart = text;
            // A zero numerator drops the decimal suffix and keeps just the whole magnitude.
            if (numerator == 0) {
                text = formatWhole(Math.abs(whole));
                result.wholePart = text;
            }
        } else if (!isFraction) {
            // Decimal notation; the sign is already part of the text
            if (0 == Math.log10(denominator)) {
                // log10 of 1 is 0, so this path takes divisor-1 codes such as 0x15, 0x16 and
                // unlisted codes. rawValue itself is split at nine digits, e.g. 1234567890123
                // gives w 1234 and frac 567890123, printed 1234567890123. Returning here skips the
                // final sign step.
                long w = Math.abs(wholePart(rawValue, 0L));
                long frac = Math.abs(fractionalPart(rawValue, 0L));
                if (w == 0) {
                    result.wholePart = String.format(Locale.getDefault(), "%s%d",
                            (unsigned || rawValue == 0L) ? "" : "-",
                            frac);
                } else {
                    result.wholePart = String.format(Locale.getDefault(), "%s%d%09d",
                            (unsigned || rawValue == 0L) ? "" : "-",
                            w, frac);
                }
                return result;
            }
            // For power-of-ten divisors, whole is split at nine digits and numerator supplies the
            // digits after the point.
            long w = Math.abs(wholePart(whole, 0L));
            long frac = Math.abs(fractionalPart(whole, 0L));
            String format;
            if (w == 0) {
                // The pattern's width is log10 of the denominator, so leading zeros survive: code
                // 0x19 (100ths) builds %s%d.%02d, and rawValue 5 prints 0.05 while 12345 prints
                // 123.45, or -123.45 under 0x1A.
                format = String.format("%%s%%d.%%0%dd",
                        (long) Math.log10(denominator));
                result.wholePart = String.format(format,
                        (unsigned || rawValue == 0L) ? "" : "-",
                        frac, numerator);
            } else {
                // %09d zero-pads the lower nine digits once whole reaches 1e9.
                format = String.format("%%s%%d%%09d.%%0%dd",
                        (long) Math.log10(denominator));
                result.wholePart = String.format(format,
                        (unsigned || rawValue == 0L) ? "" : "-",
                        w, frac, numerator);
            }
            return result;
        } else if (numerator == 0) {
            // Fraction codes with no remainder show only the magnitude of whole.
            text = formatWhole(Math.abs(whole));
            result.wholePart = text;
        } else {
            // Code 0x07 (16ths): rawValue 5 gives text 5/16 with wholePart 0, and rawValue 37
            // gives whole 2, numerator 5 and text 2 5/16.
            if (whole == 0) {
                text = String.format("%d/%d", numerator, denominator);
                if (numerator != 0 || denominator != 0) {
                    result.wholePart = String.valueOf(whole);
                }
            } else {
                // text keeps whole's own sign through formatWhole, while wholePart holds its
                // magnitude.
                text = String.format("%s %d/%d", formatWhole(whole), numerator, denominator);
                result.wholePart = formatWhole(Math.abs(whole));
            }
            result.numerator = String.valueOf(Math.abs(numerator));
            result.denominator = String.valueOf(Math.abs(denominator));
        }

        // Signed codes prefix the complete text, so wholePart then carries the whole part and the
        // fractions together; e.g. code 0x08 with rawValue 37 ends as -2 5/16.
        if (!unsigned && rawValue != 0) {
            text = "-" + text;
            result.wholePart = text;
        }
        return result;
    }

    // Format double value
    public static MixedNumber formatDouble(double value, short codeIndex) {
        // BigDecimal.valueOf goes through the double's decimal string, so a value like 2.3125
        // scales exactly.
        BigDecimal bdVal = BigDecimal.valueOf(value);
        // precision comes from RecordParser.mapCategory; -1 skips rounding below.
        byte precision = RecordParser.mapCategory((byte) codeIndex);
        // Truncated from the unscaled value before the switch; it is used only when precision is
        // -1.
        long whole = bdVal.longValue();

        // Each case multiplies by the code's divisorOf scale, negated for even codes, giving the
        // units formatValue expects; e.g. 2.3125 under 0x07 becomes 37. Dividing by -1 is exact
        // negation. Codes without a case, such as 0x15, stay unscaled.
        switch (codeIndex) {
            case 0x01: bdVal = bdVal.multiply(new BigDecimal(2.0)); break;
            case 0x02: bdVal = bdVal.multiply(new BigDecimal(-2.0)); break;
            case 0x03: bdVal = bdVal.multiply(new BigDecimal(4.0)); break;
            case 0x04: bdVal = bdVal.multiply(new BigDecimal(-4.0)); break;
            case 0x05: bdVal = bdVal.multiply(new BigDecimal(8.0)); break;
            case 0x06: bdVal = bdVal.multiply(new BigDecimal(-8.0)); break;
            case 0x07: bdVal = bdVal.multiply(new BigDecimal(16.0)); break;
            case 0x08: bdVal = bdVal.multiply(new BigDecimal(-16.0)); break;
            case 0x09:
            case 0x11: bdVal = bdVal.multiply(new BigDecimal(32.0)); break;
            case 0x0A:
            case 0x12: bdVal = bdVal.multiply(new BigDecimal(-32.0)); break;
            case 0x0B:
            case 0x2D: bdVal = bdVal.multiply(new BigDecimal(64.0)); break;
            case 0x0C:
            case 0x2E: bdVal = bdVal.multiply(new BigDecimal(-64.0)); break;
            case 0x0D:
            case 0x2F:
            case 0x33: bdVal = bdVal.multiply(new BigDecimal(128.0)); break;
            case 0x0E:
            case 0x30:
            case 0x34: bdVal = bdVal.multiply(new BigDecimal(-128.0)); break;
            case 0x0F:
            case 0x13:
            case 0x31: bdVal = bdVal.multiply(new BigDecimal(256.0)); break;
            case 0x10:
            case 0x14:
            case 0x32: bdVal = bdVal.multiply(new BigDecimal(-256.0)); break;
            case 0x16: bdVal = bdVal.divide(new BigDecimal(-1)); break;
            case 0x17: bdVal = bdVal.multiply(new BigDecimal(10.0)); break;
            case 0x18: bdVal = bdVal.divide(new BigDecimal(-1)).multiply(new BigDecimal(10.0)); break;
            case 0x19: bdVal = bdVal.multiply(new BigDecimal(100.0)); break;
            case 0x1a: bdVal = bdVal.divide(new BigDecimal(-1)).multiply(new BigDecimal(100.0)); break;
            case 0x1b: bdVal = bdVal.multiply(new BigDecimal(1000.0)); break;
            case 0x1c: bdVal = bdVal.divide(new BigDecimal(-1)).multiply(new BigDecimal(1000.0)); break;
            case 0x1d: bdVal = bdVal.multiply(new BigDecimal(10000.0)); break;
            case 0x1e: bdVal = bdVal.divide(new BigDecimal(-1)).multiply(new BigDecimal(10000.0)); break;
            case 0x1f: bdVal = bdVal.multiply(new BigDecimal(100000.0)); break;
            case 0x20: bdVal = bdVal.divide(new BigDecimal(-1)).multiply(new BigDecimal(100000.0)); break;
            case 0x21: bdVal = bdVal.multiply(new BigDecimal(1E06)); break;
            case 0x22: bdVal = bdVal.divide(new BigDecimal(-1)).multiply(new BigDecimal(1E06)); break;
            case 0x23: bdVal = bdVal.multiply(new BigDecimal(1E07)); break;
            case 0x24: bdVal = bdVal.divide(new BigDecimal(-1)).multiply(new BigDecimal(1E07)); break;
            case 0x25: bdVal = bdVal.multiply(new BigDecimal(1E08)); break;
            case 0x26: bdVal = bdVal.divide(new BigDecimal(-1)).multiply(new BigDecimal(1E08)); break;
            case 0x27: bdVal = bdVal.multiply(new BigDecimal(1E09)); break;
            case 0x28: bdVal = bdVal.divide(new BigDecimal(-1)).multiply(new BigDecimal(1E09)); break;
            case 0x29: bdVal = bdVal.multiply(new BigDecimal(400.0)); break;
            case 0x2a: bdVal = bdVal.multiply(new BigDecimal(-400.0)); break;
            case 0x2b: bdVal = bdVal.multiply(new BigDecimal(800.0)); break;
            case 0x2c: bdVal = bdVal.multiply(new BigDecimal(-800.0)); break;
            default: break;
        }

        // Without a precision the unscaled whole value is used
        long roundedWhole = whole;
        if (-1 != precision) {
            // HALF_UP at scale 0 rounds to the nearest integer with halves away from zero, so 36.5
            // becomes 37 and -36.5 becomes -37; longValue then reads that integer.
            BigDecimal rounded = bdVal.setScale(0, RoundingMode.HALF_UP);
            rounded = rounded.setScale(precision, RoundingMode.HALF_UP);
            roundedWhole = rounded.longValue();
        }

        // Format the rounded value and apply sign
        MixedNumber formattedResult = formatValue(roundedWhole, codeIndex);
        // Only wholePart is adjusted below; the numerator and denominator fields keep
        // formatValue's values.
        String formatted = formattedResult.wholePart;
        // An unsigned code with a negative value gets one minus prefixed. A signed code with a
        // positive value has every minus removed, so 2.3125 under 0x08 ends as 2 5/16, while
        // -2.3125 scales to 37 and keeps the -2 5/16 that formatValue prints.
        if (isUnsignedCode(codeIndex) && value < 0) {
            formatted = String.format("-%s", formatted);
        } else if (!isUnsignedCode(codeIndex) && value > 0) {
            formatted = formatted.replace("-", "");
        }

        formattedResult.wholePart = formatted;
        return formattedResult;
    }

    // Map a negated code to its base code
    private static short baseCode(short codeIndex) {
        // Each even code from 0x02 to 0x34 maps to the odd code one below it; odd codes and codes
        // outside that range come back unchanged. This even set is the same one isUnsignedCode
        // treats as signed.
        switch (codeIndex) {
            case 0x02: return 0x01;
            case 0x04: return 0x03;
            case 0x06: return 0x05;
            case 0x08: return 0x07;
            case 0x0A: return 0x09;
            case 0x0C: return 0x0B;
            case 0x0E: return 0x0D;
            case 0x10: return 0x0F;
            case 0x12: return 0x11;
            case 0x14: return 0x13;
            case 0x16: return 0x15;
            case 0x18: return 0x17;
            case 0x1A: return 0x19;
            case 0x1C: return 0x1B;
            case 0x1E: return 0x1D;
            case 0x20: return 0x1F;
            case 0x22: return 0x21;
            case 0x24: return 0x23;
            case 0x26: return 0x25;
            case 0x28: return 0x27;
            case 0x2A: return 0x29;
            case 0x2C: return 0x2B;
            case 0x2E: return 0x2D;
            case 0x30: return 0x2F;
            case 0x32: return 0x31;
            case 0x34: return 0x33;
            default: return codeIndex;
        }
    }

    // Whether the code is shown as a fraction
    public static boolean isFractionCode(short codeIndex) {
        // True for odd base codes 0x01 to 0x13 and 0x2D to 0x33; odd base codes 0x15 to 0x2B are
        // not fractions, though formatValue handles 0x29 and 0x2B in their own branches before
        // this check matters.
        switch (baseCode(codeIndex)) {
            case 0x01:
            case 0x03:
            case 0x05:
            case 0x07:
            case 0x09:
            case 0x0B:
            case 0x0D:
            case 0x0F:
            case 0x11:
            case 0x13:
            case 0x2D:
            case 0x2F:
            case 0x31:
            case 0x33:
                return true;
            default:
                return false;
        }
    }

    // False for the negated (even) codes
    private static boolean isUnsignedCode(short codeIndex) {
        // False for exactly the codes baseCode remaps; false makes formatValue prefix a minus to
        // nonzero values.
        switch (codeIndex) {
            case 0x02:
            case 0x04:
            case 0x06:
            case 0x08:
            case 0x0A:
            case 0x0C:
            case 0x0E:
            case 0x10:
            case 0x12:
            case 0x14:
            case 0x16:
            case 0x18:
            case 0x1A:
            case 0x1C:
            case 0x1E:
            case 0x20:
            case 0x22:
            case 0x24:
            case 0x26:
            case 0x28:
            case 0x2A:
            case 0x2c:
            case 0x2E:
            case 0x30:
            case 0x32:
            case 0x34:
                return false;
            default:
                return true;
        }
    }

    // Codes whose fraction gets reduced
    private static boolean isSpecialCode(short codeIndex) {
        // These four go through formatValue's generic fraction branch after reduce.
        return (codeIndex == 0x11 || codeIndex == 0x12 || codeIndex == 0x13 || codeIndex == 0x14);
    }

    // Divisor for code
    public static int divisorOf(short codeIndex) {
        // The scale rawValue is divided by; any code not listed, base 0x15 included, gives 1,
        // leaving no fractional part.
        switch (baseCode(codeIndex)) {
            case 0x01: return 2;
            case 0x03: return 4;
            case 0x05: return 8;
            case 0x07: return 16;
            case 0x09: return 32;
            case 0x0B: return 64;
            case 0x0d: return 128;
            case 0x0f: return 256;
            case 0x11: return 32;
            case 0x13: return 256;
            case 0x17: return 10;
            case 0x19: return 100;
            case 0x1b: return 1000;
            case 0x1d: return 10000;
            case 0x1f: return 100000;
            case 0x21: return 1000000;
            case 0x23: return 10000000;
            case 0x25: return 100000000;
            case 0x27: return 1000000000;
            case 0x29: return 400;
            case 0x2D: return 64;
            case 0x2B: return 800;
            case 0x2F: return 128;
            case 0x31: return 256;
            case 0x33: return 128;
            default: return 1;
        }
    }

    // Part above the lowest nine digits
    private static long wholePart(long rawValue, long divisor) {
        // Splits at 1e9, truncating toward zero with the input's sign; 1234567890123 gives 1234
        // here and 567890123 from fractionalPart.
        return rawValue / 1000000000;
    }

    // Lowest nine digits
    private static long fractionalPart(long rawValue, long divisor) {
        return rawValue % 1000000000;
    }

    // Halve numerator and denominator while both are even
    private static Ratio reduce(int num, int denom) {
        Ratio r = new Ratio(num, denom);
        // The nonzero test stops at once on 0, so 0/32 stays as it is. For example, 8/32 halves to
        // 4/16, then 2/8, then 1/4, and stops when the numerator becomes odd.
        while (r.numerator % 2 == 0 && r.denominator % 2 == 0 && r.numerator != 0) {
            r.numerator = r.numerator / 2;
            r.denominator = r.denominator / 2;
        }
        return r;
    }

    // Format a whole number in two nine-digit parts
    private static String formatWhole(long value) {
        // For non-negative values the two parts rejoin into the plain digits, with the lower part
        // zero-padded to nine: 1000000005 gives whole 1 and frac 5, printed 1000000005.
        long whole = wholePart(value, 0);
        long frac = fractionalPart(value, 0);
        if (whole == 0) {
            return String.format("%d", frac);
        }
        return String.format("%d%09d", whole, frac);
    }
}
