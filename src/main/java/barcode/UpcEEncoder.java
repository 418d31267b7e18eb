/*
 * Expands a compressed UPC-E string into its longer UPC-A digit string, using the last of the six
 * body digits to decide where the zeros go.
 */
package barcode;

public final class UpcEEncoder extends UpcEanReader {
   private static final int[] guardPattern = new int[]{1, 1, 1, 1, 1, 1};
   static final int[][] upcEParityTable = new int[][]{
      {56, 52, 50, 49, 44, 38, 35, 42, 41, 37},
      {7, 11, 13, 14, 19, 25, 28, 21, 22, 26}
   };

   // Expands a UPC-E code into its UPC-A form, keeping the number system and check digits.
   public static String expandUpcE(String upce) {
      char[] tmpResult = new char[6];
      // Copies characters 1 to 6, the six body digits. Input shorter than seven characters throws
      // StringIndexOutOfBoundsException.
      upce.getChars(1, 7, tmpResult, 0);
      char lastChar = tmpResult[5];
      StringBuilder result = new StringBuilder(12);
      result.append(upce.charAt(0));
      // Example: number system 0 and body 123453 end in 3, so the result takes the first three
      // digits, then five zeros, then digits four and five, giving 01230000045.
      switch (lastChar) {
         case '0':
         case '1':
         case '2':
            result.append(tmpResult, 0, 2);
            result.append(lastChar);
            result.append("0000");
            result.append(tmpResult, 2, 3);
            break;
         case '3':
            result.append(tmpResult, 0, 3);
            result.append("00000");
            result.append(tmpResult, 3, 2);
            break;
         case '4':
            result.append(tmpResult, 0, 4);
            result.append("00000");
            result.append(tmpResult[4]);
            break;
         default:
            result.append(tmpResult, 0, 5);
            result.append("0000");
            result.append(lastChar);
      }

      // An eighth character is copied unchanged, so a seven-character input yields eleven
      // characters.
      if (upce.length() >= 8) {
         result.append(upce.charAt(7));
      }

      return result.toString();
   }
}
