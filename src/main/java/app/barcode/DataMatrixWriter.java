/*
 * Turns a text string into a Data Matrix barcode bitmap. encode checks the arguments and hints,
 * encodes the text into codewords, picks a symbol size from their count, appends error-correction
 * codewords and places the modules. encodeSymbol then adds the solid and alternating edges around
 * each data region, and renderBitMatrix scales the result by a whole-number factor into the
 * requested area. Data passes one way through encode, encodeSymbol and renderBitMatrix, and no
 * state is kept between calls.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.encoder.ByteMatrix;

import java.util.Map;

/**
 * Holds no fields, so each call builds its own matrices.
 */
public final class DataMatrixWriter implements Writer {

    private static BitMatrix renderBitMatrix(ByteMatrix input, int reqWidth, int reqHeight) {
        int width = input.getWidth();
        int height = input.getHeight();

        // Scale is the largest whole factor that fits both sides; for example, a 12x12 symbol
        // asked for at 100x50 gives scale min(8, 4) = 4, a 48x48 image, left padding 26 and top
        // padding 1.
        int maxWidth = Math.max(reqWidth, width);
        int maxHeight = Math.max(reqHeight, height);
        // Get the smallest multiple to fill the area:
        int scale = Math.min(maxWidth / width, maxHeight / height);

        int leftPadding = (maxWidth - width * scale) / 2;
        int topPadding = (maxHeight - height * scale) / 2;

        BitMatrix outputMatrix;
        // If it is already large enough, then no resize is needed:
        if (reqHeight < height || reqWidth < width) {
            // If either requested side is smaller than the symbol, the max above clamps that ratio
            // to 1, so scale is 1 and the output is exactly the symbol size with no padding.
            outputMatrix = new BitMatrix(width, height);
            topPadding = 0;
            leftPadding = 0;
        } else {
            // Leftover margin from the whole-number scale is split by integer division, so an odd
            // remainder ends up on the right or bottom.
            outputMatrix = new BitMatrix(reqWidth, reqHeight);
        }

        outputMatrix.clear();
        for (int inputY = 0, outputY = topPadding; inputY < height; inputY++, outputY += scale) {
            for (int inputX = 0, outputX = leftPadding; inputX < width; inputX++, outputX += scale) {
                // Only cells equal to 1 are drawn, each as a scale-by-scale square at its padded
                // offset.
                if (input.get(inputX, inputY) == (byte) 1) {
                    outputMatrix.setRegion(outputX, outputY, scale, scale);
                }
            }
        }
        return outputMatrix;
    }

    /**
     * Expands the placed data bits into the full symbol. matrixX and matrixY track output
     * positions separately from the data coordinates because edge rows and columns are inserted
     * between regions. For a single region with an 8x8 data area, each data row gains a left and a
     * right cell, and a top and bottom row are added, giving a 10x10 matrix.
     */
    private static BitMatrix encodeSymbol(DefaultPlacement bitMatrix, SymbolInfo symbol, int reqWidth, int reqHeight) {
        int symbolWidth = symbol.getSymbolDataWidth();
        int symbolHeight = symbol.getSymbolDataHeight();

        ByteMatrix matrix = new ByteMatrix(symbol.getSymbolWidth(), symbol.getSymbolHeight());

        int matrixY = 0;

        for (int y = 0; y < symbolHeight; y++) {
            // Fill the top edge with alternate 0 / 1
            int matrixX;
            // Before the first data row of each region, a top row is written where even columns
            // are 1 and odd columns are 0.
            if ((y % symbol.matrixHeight) == 0) {
                matrixX = 0;
                for (int x = 0; x < symbol.getSymbolWidth(); x++) {
                    matrix.set(matrixX, matrixY, (x % 2) == 0);
                    matrixX++;
                }
                matrixY++;
            }
            matrixX = 0;
            for (int x = 0; x < symbolWidth; x++) {
                // Fill the left edge with full 1
                if ((x % symbol.matrixWidth) == 0) {
                    // The left edge goes before the first data column of each region and is always
                    // 1.
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.set(matrixX, matrixY, bitMatrix.getBit(x, y));
                matrixX++;
                // Fill the right edge with alternate 0 / 1
                if ((x % symbol.matrixWidth) == (symbol.matrixWidth - 1)) {
                    // After the last data column of a region, the right edge takes its value from
                    // the row parity, so data row 0 gets 1, row 1 gets 0, and so on.
                    matrix.set(matrixX, matrixY, (y % 2) == 0);
                    matrixX++;
                }
            }
            matrixY++;
            // Fill the bottom edge with full 1
            if ((y % symbol.matrixHeight) == (symbol.matrixHeight - 1)) {
                // After the last data row of a region, a bottom row of all 1 closes it.
                matrixX = 0;
                for (int x = 0; x < symbol.getSymbolWidth(); x++) {
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrixY++;
            }
        }
        return renderBitMatrix(matrix, reqWidth, reqHeight);
    }

    /**
     * Passes null hints, so shape, minimum size and maximum size keep their defaults.
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int reqWidth, int reqHeight) {
        return encode(contents, format, reqWidth, reqHeight, null);
    }

    /**
     * A null contents throws NullPointerException at isEmpty. Zero for either dimension is
     * accepted and yields the symbol at its natural size. A hint value of the wrong type fails
     * with ClassCastException at its cast.
     */
    @Override
    public BitMatrix encode(String contents,
                                    BarcodeFormat format,
                                    int reqWidth,
                                    int reqHeight,
                                    Map<EncodeHintType, ?> hints) {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        if (reqWidth < 0 || reqHeight < 0) {
            throw new IllegalArgumentException(
                    "Requested dimensions can't be negative: " + reqWidth + 'x' + reqHeight);
        }

        // Try to get force shape & min / max size
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        // When no size hint is given, null is passed unchanged to both the encoder and the symbol
        // lookup.
        Dimension minSize = null;
        Dimension maxSize = null;
        if (hints != null) {
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        // 1. step: Data encodation
        String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

        // 2. step: ECC generation
        SymbolInfo symbol = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);
        // The symbol is chosen from the length of the encoded string, so encoding must come first;
        // the error-correction codewords are then sized for that symbol.
        String codewords = ErrorCorrection.encodeECC200(encoded, symbol);

        // 3. step: Module placement in Matrix
        DefaultPlacement placement =
                new DefaultPlacement(codewords, symbol.getSymbolDataWidth(), symbol.getSymbolDataHeight());
        // place() has to run before encodeSymbol reads bits through getBit.
        placement.place();

        // 4. step: low-level encoding
        return encodeSymbol(placement, symbol, reqWidth, reqHeight);
    }
}
