/*
 * Encodes text as an Aztec barcode and scales it into a bit matrix. encode reads optional hints
 * for charset, error-correction percentage and layer count. encodeAztec checks the format and runs
 * Encoder, and renderMatrix enlarges the resulting symbol by a whole-number factor and centres it.
 */
package aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import common.BitMatrix;
import encoder.AztecCode;
import encoder.Encoder;

public final class AztecWriter implements Writer {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        int userLayers;
        int eccPercent;
        // Defaults when no hint is given: ISO-8859-1, 33 percent error correction, and layers 0.
        Charset charset = StandardCharsets.ISO_8859_1;
        int ecc = 33;
        int layers = 0;
        if (hints != null) {
            EncodeHintType charsetHint = EncodeHintType.CHARACTER_SET;
            if (hints.containsKey(charsetHint)) {
                // Hint values are read through toString, so a String or an Integer works. An
                // unknown charset name or a non-numeric value throws.
                charset = Charset.forName(hints.get(charsetHint).toString());
            }
            EncodeHintType eccHint = EncodeHintType.ERROR_CORRECTION;
            if (hints.containsKey(eccHint)) {
                ecc = Integer.parseInt(hints.get(eccHint).toString());
            }
            EncodeHintType layersHint = EncodeHintType.AZTEC_LAYERS;
            if (hints.containsKey(layersHint)) {
                layers = Integer.parseInt(hints.get(layersHint).toString());
            }
            eccPercent = ecc;
            userLayers = layers;
        } else {
            userLayers = 0;
            eccPercent = 33;
        }
        return encodeAztec(contents, format, width, height, charset, eccPercent, userLayers);
    }

    private static BitMatrix encodeAztec(String contents, BarcodeFormat format, int width, int height, Charset charset, int eccPercent, int layers) {
        // The format is checked only after the hints are parsed, so a bad hint fails before a
        // wrong format does.
        if (format == BarcodeFormat.AZTEC) {
            return renderMatrix(Encoder.encode(contents.getBytes(charset), eccPercent, layers), width, height);
        }
        throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }

    private static BitMatrix renderMatrix(AztecCode code, int width, int height) {
        BitMatrix input = code.getMatrix();
        if (input != null) {
            int inputWidth = input.getWidth();
            int inputHeight = input.getHeight();
            // The output is never smaller than the symbol, so a width or height of 0 yields the
            // symbol's own size with scale 1.
            int outputWidth = Math.max(width, inputWidth);
            int outputHeight = Math.max(height, inputHeight);
            // Example: a 15x15 symbol drawn into 100x80 gives scale min(6, 5) = 5, left padding
            // (100 - 75) / 2 = 12 and top padding (80 - 75) / 2 = 2.
            int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
            int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
            int topPadding = (outputHeight - (inputHeight * multiple)) / 2;
            BitMatrix output = new BitMatrix(outputWidth, outputHeight);
            int outputY = topPadding;
            int inputY = 0;
            while (inputY < inputHeight) {
                int outputX = leftPadding;
                int inputX = 0;
                while (inputX < inputWidth) {
                    if (input.get(inputX, inputY)) {
                        // Each set module becomes a multiple-by-multiple square at its scaled,
                        // padded position.
                        output.setRegion(outputX, outputY, multiple, multiple);
                    }
                    inputX++;
                    outputX += multiple;
                }
                inputY++;
                outputY += multiple;
            }
            return output;
        }
        throw new IllegalStateException();
    }
}
