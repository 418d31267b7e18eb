/*
 * Translates one-byte market codes. isSupportedMarket accepts exactly the codes that
 * toStandardCode has a case for, and toStandardCode folds two families of incoming codes onto a
 * shared set of standard codes. getMarketName applies that folding and then turns the result into
 * a Chinese display name. convertSymbolCode rewrites the hexadecimal market prefix of an
 * underscore-joined symbol key through one of two SymbolManager mappings, chosen by a flag.
 */
package app.market;

import app.log.DebugLog;
import app.config.parser.SymbolManager;

public class MarketCodes {
  /**
   * Any byte outside the listed cases returns false, and this includes the standard codes that
   * toStandardCode produces: 0x80 is accepted but its converted form 0x01 is not. 0xF1 is the one
   * value accepted both before and after conversion.
   */
  public static boolean isSupportedMarket(byte marketCode) {
    switch (marketCode) {
      case (byte) 0xF1:
      case (byte) 0x50:
      case (byte) 0x80:
      case (byte) 0x81:
      case (byte) 0x82:
      case (byte) 0x83:
      case (byte) 0x84:
      case (byte) 0x86:
      case (byte) 0x87:
      case (byte) 0x88:
      case (byte) 0x8A:
      case (byte) 0x8B:
      case (byte) 0x8C:
      case (byte) 0x8D:
      case (byte) 0x8E:
      case (byte) 0x8F:
      case (byte) 0x90:
      case (byte) 0x91:
      case (byte) 0x92:
      case (byte) 0x93:
      case (byte) 0x94:
      case (byte) 0x45:
      case (byte) 0x46:
      case (byte) 0x47:
      case (byte) 0x48:
      case (byte) 0x49:
      case (byte) 0x4B:
      case (byte) 0x4C:
      case (byte) 0x4D:
      case (byte) 0x57:
      case (byte) 0x58:
      case (byte) 0x59:
      case (byte) 0x5A:
      case (byte) 0x5B:
      case (byte) 0x5C:
      case (byte) 0x5D:
      case (byte) 0x5E:
      case (byte) 0x5F:
      case (byte) 0x60:
      case (byte) 0x61:
        return true;
      default:
        return false;
    }
  }

  // Convert Original Market Codes to Service Codes
  public static byte toStandardCode(byte marketCode) {
    // Each output comes from exactly two inputs, one from 0x80–0x94 or 0xF1 and one from
    // 0x45–0x61; for example, 0x80 and 0x45 both give 0x01, 0x8A and 0x50 both give 0x1E, and 0xF1
    // and 0x5E both give 0xF1.
    switch (marketCode) {
      case (byte) 0xF1:
        marketCode = (byte) 0xF1;
        break;
      case (byte) 0x50:
        marketCode = 0x1E;
        break;
      case (byte) 0x80:
        marketCode = 0x01;
        break;
      case (byte) 0x81:
        marketCode = 0x06;
        break;
      case (byte) 0x82:
        marketCode = 0x10;
        break;
      case (byte) 0x83:
        marketCode = 0x11;
        break;
      case (byte) 0x84:
        marketCode = 0x16;
        break;
      case (byte) 0x86:
        marketCode = 0x1A;
        break;
      case (byte) 0x87:
        marketCode = 0x1B;
        break;
      case (byte) 0x88:
        marketCode = 0x15;
        break;
      case (byte) 0x8A:
        marketCode = 0x1E;
        break;
      case (byte) 0x8B:
        marketCode = 0x41;
        break;
      case (byte) 0x8C:
        marketCode = 0x65;
        break;
      case (byte) 0x8D:
        marketCode = 0x64;
        break;
      case (byte) 0x8E:
        marketCode = 0x6A;
        break;
      case (byte) 0x8F:
        marketCode = 0x6B;
        break;
      case (byte) 0x90:
        marketCode = 0x6D;
        break;
      case (byte) 0x91:
        marketCode = 0x7A;
        break;
      case (byte) 0x92:
        marketCode = 0x1D;
        break;
      case (byte) 0x93:
        marketCode = 0x69;
        break;
      case (byte) 0x94:
        marketCode = 0x09;
        break;
      case (byte) 0x45:
        marketCode = 0x01;
        break;
      case (byte) 0x46:
        marketCode = 0x06;
        break;
      case (byte) 0x47:
        marketCode = 0x09;
        break;
      case (byte) 0x48:
        marketCode = 0x10;
        break;
      case (byte) 0x49:
        marketCode = 0x16;
        break;
      case (byte) 0x4B:
        marketCode = 0x1A;
        break;
      case (byte) 0x4C:
        marketCode = 0x1B;
        break;
      case (byte) 0x4D:
        marketCode = 0x15;
        break;
      case (byte) 0x57:
        marketCode = 0x41;
        break;
      case (byte) 0x58:
        marketCode = 0x65;
        break;
      case (byte) 0x59:
        marketCode = 0x64;
        break;
      case (byte) 0x5A:
        marketCode = 0x6A;
        break;
      case (byte) 0x5B:
        marketCode = 0x6B;
        break;
      case (byte) 0x5C:
        marketCode = 0x6D;
        break;
      case (byte) 0x5D:
        marketCode = 0x7A;
        break;
      case (byte) 0x5E:
        marketCode = (byte) 0xF1;
        break;
      case (byte) 0x5F:
        marketCode = 0x1D;
        break;
      case (byte) 0x60:
        marketCode = 0x69;
        break;
      case (byte) 0x61:
        marketCode = 0x11;
        break;
      // Unlisted codes come back unchanged, and no output value is itself remapped, so converting
      // an already standard code is harmless: toStandardCode(0x01) is 0x01.
      default:
        break;
    }

    return marketCode;
  }

  public static String getMarketName(byte marketCode) {
    String marketName = "";

    // Folding first lets raw and standard codes both be named; for example, 0x88, 0x4D and 0x15
    // all reach the case for 0x15.
    marketCode = toStandardCode(marketCode);

    // The labels are compared with the converted byte. 0x1C and 0x1F never come out of a mapped
    // case in toStandardCode; they match only when the caller passes them directly, since
    // toStandardCode's default branch returns them unchanged.
    switch (marketCode) {
      case 01:
        marketName = "國際期貨";
        break;
      case 06:
        marketName = "價差交易";
        break;
      case 0x15:
        // 21
      case 0x1C:
        // 28
      case 0x1D:
        // 29
      case 0x1F:
        // 31
        marketName = "美國股市";
        break;
      case 0x41:
        // 65
        marketName = "外匯";
        break;
      case 0x65:
        // 101
        marketName = "國際指數";
        break;
      case 0x6D:
        // 109
        marketName = "台灣選擇權";
        break;
      case 0x7A:
        // 122
        marketName = "興櫃股票";
        break;
      case 0x10:
        // 16
        marketName = "台灣股市交易所";
        break;
      case 0x11:
        // 17
        marketName = "零股";
        break;
      case 0x69:
        // 105
        marketName = "產業強弱";
        break;
      case 0x6A:
        // 106
        marketName = "國際選擇權";
        break;
      case 0x1E:
        // 30
        marketName = "原物料";
        break;
      // Standard codes with no case here, such as 0x09, 0x16, 0x1A, 0x64, 0x6B and 0xF1, get the
      // empty string, and so does any unknown code.
      default:
        marketName = "";
    }

    return marketName;
  }

  /**
   * Expects a key such as "8A_ABC" whose first segment is a hexadecimal market code; a null key
   * throws from split.
   */
  public static String convertSymbolCode(String symbolCode, boolean bParsePacket) {
    String[] StrColl = symbolCode.split("_");
    if ((StrColl != null) && (StrColl.length > 0)) {
      byte wMkt = -1;
      try {
        // byteValue keeps only the low eight bits, so "8A" and "18A" both give (byte) 0x8A. "FF"
        // gives -1, which the check below treats the same as a parse failure.
        wMkt = Integer.valueOf(StrColl[0], 16).byteValue();
      } catch (java.lang.NumberFormatException e) {
        // A prefix that is not hexadecimal, including an empty first segment, is logged, and the
        // key is returned unchanged.
        DebugLog.logException("RDLog", e);
        wMkt = -1;
      }
      if (wMkt == -1)
        return symbolCode;

      byte wAfterMkt;
      if (bParsePacket)
        wAfterMkt = SymbolManager.getInstance().resolveDerivedService(wMkt);
      else
        wAfterMkt = SymbolManager.getInstance().toAliasService(wMkt);

      // When the chosen mapping returns the same byte, the key is returned untouched, so its
      // original spelling, such as lowercase hex, is kept.
      if (wMkt == wAfterMkt)
        return symbolCode;

      // %02X on a byte prints its unsigned value as two uppercase digits, so (byte) 0x8A prints as
      // "8A" rather than a negative number. The remaining segments are re-joined with underscores,
      // and because split drops trailing empty strings, a mapping of 0x50 to 0x8A would turn
      // "50_ABC_" into "8A_ABC".
      symbolCode = String.format("%02X", wAfterMkt);
      for (int i = 1; i < StrColl.length; i++) {
        symbolCode += "_" + StrColl[i];
      }
    }

    return symbolCode;
  }
}
