/*
 * Writes UPC-A barcodes by prepending a zero and passing the result to one held writer as EAN-13,
 * with the caller's size and hints.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import java.util.Map;

public final class UpcAWriter implements com.google.zxing.Writer {
   private final BatchItemRequest ean13Writer = new BatchItemRequest();

   // A UPC-A code is written as an EAN-13 code with a leading zero.
   @Override
   public matrix.BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
      // Any other format is rejected before the call is passed on.
      if (format != BarcodeFormat.UPC_A) {
         throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
      } else {
         return this.ean13Writer.encode("0" + contents, BarcodeFormat.EAN_13, width, height, hints);
      }
   }
}
