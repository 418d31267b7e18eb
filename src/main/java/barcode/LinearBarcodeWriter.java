/*
 * Turns a string into a row of on/off modules through the subclass's encodeModules, then scales
 * that row into a bit matrix. encode checks the contents and the size, takes the side margin from
 * the MARGIN hint or else from getDefaultMargin, and passes the modules to renderModules.
 * renderModules widens each module to a whole number of pixels and centres the row. fillRuns lets
 * subclasses build module arrays from run lengths.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import java.util.Map;

public abstract class LinearBarcodeWriter implements com.google.zxing.Writer {
   // Writes alternating runs of one colour and the other; returns the total width written.
   protected static int fillRuns(boolean[] result, int start, int[] runs, boolean bool) {
      int total = 0;
      boolean color = bool;

      for(int r : runs) {
         for(int j = 0; j < r; ++j) {
            // start is a local copy, so the caller's index does not move, and result needs room
            // for start plus the sum of runs. Example: runs {2,1} starting with true write true,
            // true, false and return 3.
            result[start++] = color;
         }
         total += r;
         color = !color;
      }

      return total;
   }

   // Scales each module to a whole number of pixels and centres the code horizontally.
   private static matrix.BitMatrix renderModules(boolean[] modules, int width, int height, int margin) {
      int codeWidth = modules.length;
      int outputWidth = Math.max(width, codeWidth + margin);
      // A height of zero still yields one row.
      int outputHeight = Math.max(1, height);
      // Example: 95 modules, margin 10 and width 300 give multiple 300/105 = 2 and left padding
      // (300-190)/2 = 55. Width 0 gives an output 105 wide, multiple 1 and padding 5.
      int multiple = outputWidth / (codeWidth + margin);
      int leftPadding = (outputWidth - codeWidth * multiple) / 2;
      matrix.BitMatrix output = new matrix.BitMatrix(outputWidth, outputHeight);
      int inputX = 0;

      for(int outputX = leftPadding; inputX < codeWidth; outputX += multiple) {
         if (modules[inputX]) {
            output.setRegion(outputX, 0, multiple, outputHeight);
         }

         ++inputX;
      }

      return output;
   }

   @Override
   public matrix.BitMatrix encode(String contents, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> hints) {
      if (contents.isEmpty()) {
         throw new IllegalArgumentException("Found empty contents");
      } else if (width >= 0 && height >= 0) {
         int sidesMargin = this.getDefaultMargin();
         if (hints != null) {
            EncodeHintType key = EncodeHintType.MARGIN;
            if (hints.containsKey(key)) {
               // The hint value is read through toString, so a value that is not numeric throws
               // NumberFormatException.
               sidesMargin = Integer.parseInt(hints.get(key).toString());
            }
         }

         return renderModules(this.encodeModules(contents), width, height, sidesMargin);
      } else {
         throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + 'x' + height);
      }
   }

   public abstract boolean[] encodeModules(String contents);

   public int getDefaultMargin() {
      return 10;
   }
}
