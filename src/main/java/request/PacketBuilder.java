package request;

import com.midero.aBkManager.aBkDefine;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.RecordBatch;
import com.midero.aBkManager.symbol.StockRecord;

import app.config.parser.SymbolManager;
import app.log.DebugLog;
import app.market.AuthDataManager;
import app.market.MarketCodes;
import app.market.PayloadCache;
import net.ixvevel.PacketUtils;
import netutil.EngineFacade;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class PacketBuilder {

    private static ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private static byte[] lastPacket = null;
    private static int counter = 0;
    static boolean simulateMode = false;

    public static void sendSymbolList(VersionPacket item, String userId) {
        LoginAuthInfo loginAuthInfo = AuthDataManager.getInstance().currentLoginInfo();
        if (loginAuthInfo == null) {
            return;
        }

        ArrayList<Byte> aMarketCode = loginAuthInfo.getAuthBytes();
        if (aMarketCode != null && !aMarketCode.isEmpty()) {
            byte license = (byte) (aMarketCode.get(0) & 0xFF);
            buffer.reset();
            buffer.write(0xF3);
            buffer.write(license);
            buffer.write(6);
            buffer.write(0);
            buffer.write(1);
            PacketUtils.writePaddedBig5String(buffer, userId, 16);
            buffer.write(item.version);
            PacketUtils.writeBig5String(buffer, item.message);
            buffer.write(0);
            buffer.write((byte) aMarketCode.size());

            int aMarketCount = aMarketCode.size();
            for (int i = 0; i < aMarketCount; i++) {
                byte code = (byte) (aMarketCode.get(i) & 0xFF);
                buffer.write(code);

                if (loginAuthInfo.getAuthData().isAvailable(code)) {
                    buffer.write(0x00);
                } else {
                    if (loginAuthInfo.getAuthData().checkSection(code, "05")) {
                        ArrayList<String> symbols = SymbolManager.getInstance().getSymbolSet(code).getExchanges();
                        buffer.write(0x03);
                        buffer.write((byte) symbols.size());
                        for (String symbol : symbols) {
                            PacketUtils.writeBig5String(buffer, symbol);
                            buffer.write(0x00);
                        }
                    } else if (loginAuthInfo.getAuthData().checkSection(code, "06")) {
                        ArrayList<String> cfSymbols = loginAuthInfo.getAuthData().getSectionNames(code, "06");
                        buffer.write(0x02);
                        buffer.write((byte) cfSymbols.size());
                        for (String symbol : cfSymbols) {
                            PacketUtils.writeBig5String(buffer, symbol);
                            buffer.write(0x00);
                        }
                    } else if (loginAuthInfo.getAuthData().checkSection(code, "04")) {
                        ArrayList<String> symbols = SymbolManager.getInstance().getSymbolSet(code).getExchanges();
                        buffer.write(0x03);
                        buffer.write((byte) symbols.size());
                        for (String symbol : symbols) {
                            PacketUtils.writeBig5String(buffer, symbol);
                            buffer.write(0x00);
                        }
                    } else {
                        buffer.write(0x00);
                    }
                }
            }

            // Symbols used as the basis for sorting
            buffer.write((byte) item.labels.size());
            for (int i = 0; i < item.labels.size(); i++) {
                buffer.write((byte) PacketUtils.big5Length(item.labels.get(i)));    //Symbol length
                PacketUtils.writeBig5String(buffer, item.labels.get(i));
                buffer.write(0x00);
            }

            lastPacket = buffer.toByteArray();
            EngineFacade.sendData(license, "", lastPacket, lastPacket.length, true, false);
        }
    }

    public static void sendSpecialHistory(SequencePacket detail, String userId) {
        DebugLog.info("RDTest", "[ResquestHandler][RequestSpecialHistory F2_03]"
                + String.format(Locale.TAIWAN, "[%02X]", detail.status));

        buffer.reset();
        buffer.write(0xF2);
        buffer.write(detail.status);
        buffer.write(3);
        buffer.write(1);
        buffer.write(1);
        buffer.write(1);
        buffer.write(16);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        buffer.write(0);
        buffer.write(Integer.valueOf(PacketUtils.big5Length(detail.message)).byteValue());
        PacketUtils.writeBig5String(buffer, detail.message);
        buffer.write(0);

        PacketUtils.writeShort(buffer, detail.sequence);
        buffer.write('A');
        for (int i = 0; i < 8; i++) {
            buffer.write(0);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(detail.status, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendDateQuery(SymbolPacket d, String userId) {
        buffer.reset();
        buffer.write(0xCA);
        buffer.write(d.status);
        buffer.write(0x5A);
        buffer.write(1);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        buffer.write(1);

        buffer.write((byte) (d.symbolInfo.seq / 256));
        buffer.write((byte) (d.symbolInfo.seq % 256));
        buffer.write((byte) (d.symbolInfo.time.year / 256));
        buffer.write((byte) (d.symbolInfo.time.year % 256));
        buffer.write(d.symbolInfo.time.month + 1);
        buffer.write(d.symbolInfo.time.monthDay);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(d.status, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendStockQuery(IntListPacket detail, String userId) {
        buffer.reset();
        buffer.write(0xF3);
        buffer.write(detail.status);
        buffer.write(0x02);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, MarketCodes.convertSymbolCode(detail.message, false));
        buffer.write(0x00);
        ArrayList<Integer> fieldIds = detail.getValues();
        if (fieldIds == null) {
            buffer.write(0x00);
        } else {
            // Number of fields
            buffer.write((byte) fieldIds.size());

            for (int i = 0; i < fieldIds.size(); i++) {
                PacketUtils.writeShort(buffer, fieldIds.get(i));
            }
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(detail.status, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendQuoteSetup(Packet item, String userId) {
        buffer.reset();
        buffer.write(0xF1);
        buffer.write(0x10);
        buffer.write(15);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0x10, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendPriceRequest(IntListPacket detail, String userId) {
        buffer.reset();
        detail = parseCodeSuffix(detail);
        if (!canSend(detail)) {
            return;
        }

        buffer.write(0xF1);
        buffer.write(detail.status);
        buffer.write(0x15);
        buffer.write(0);
        buffer.write(1);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeUtf8String(buffer, detail.message);
        buffer.write(0x00);
        buffer.write(detail.payload[0]);
        int interval = detail.getCount();
        if (interval > 0) {
            PacketUtils.writeInt(buffer, interval);
        } else if (16 == SymbolManager.getInstance().getOriginalService(detail.status)) {
            PacketUtils.writeInt(buffer, 30);
        } else {
            PacketUtils.writeInt(buffer, 20);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(detail.status, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendMultiSymbol(SymbolObjData d, String userId) {
        buffer.reset();
        if (!canSend(d)) {
            return;
        }

        buffer.write(0xE2);
        buffer.write(d.status);
        buffer.write(0x0B);
        buffer.write(0);
        buffer.write(1);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, "MULTI");
        for (int k = 0; k < 5; k++) {
            buffer.write(0x00);
        }

        buffer.write((byte) d.count);
        buffer.write(1);

        PacketUtils.writeShort(buffer, 2020);
        PacketUtils.writeShort(buffer, d.symbols.size());
        for (int k = 0; k < d.symbols.size(); k++) {
            SymbolObj symbolObj = d.symbols.get(k);
            PacketUtils.writeBig5String(buffer, symbolObj.getSymbolId());
            buffer.write(0x00);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(d.status, d.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendSimpleQuery(Packet item, String userId) {
        buffer.reset();
        buffer.write(0xF3);
        buffer.write(0x10);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00); // End of symbol ID

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendByteQuery(Packet item, byte[] aMarketCode, String userId) {

        buffer.reset();

        buffer.write(0xF3);
        buffer.write(0x10);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00); // End of symbol ID

        buffer.write((byte) aMarketCode.length);
        for (int i = 0; i < aMarketCode.length; i++) {
            byte code = (byte) (aMarketCode[i] & 0xFF);
            buffer.write(code);
            buffer.write(0x01);
            if (SymbolManager.getInstance().getOriginalService(code) == 1) {
                buffer.write(0x03);
                buffer.write(0x01);
                PacketUtils.writeBig5String(buffer, "1");
            }
            buffer.write(0x00);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0x10, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendSymbolWithCode(Packet item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xF1);
        buffer.write(item.status);
        buffer.write(0x16);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeUtf8String(buffer, item.message);
        buffer.write(0x00);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, item.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendAccountInfo(StatusPacket item, String userId, String cName) {
        buffer.reset();
        buffer.write(0xEB);
        buffer.write(0xE0);
        buffer.write(12);
        buffer.write(0);

        // Version number
        PacketUtils.writeShort(buffer, item.code);

        // User id
        PacketUtils.writeBig5String(buffer, userId);
        buffer.write(0x00);

        buffer.write(0x02);

        // Account name
        PacketUtils.writeBig5String(buffer, cName);
        buffer.write(0x00);

        PacketUtils.writeShort(buffer, 0x00);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0xE0, "", lastPacket, lastPacket.length, false, false);
    }

    public static void sendProductVersion(VersionedRequest item) {
        DebugLog.info("RDTest", String.format("shProductID=%04X / shCompanyID=%04X / sApVersion=%s", item.count, item.offset, item.version));

        buffer.reset();
        buffer.write(0xB3);
        buffer.write(0x39);
        buffer.write(0x01);
        buffer.write(0x11);

        PacketUtils.writeShort(buffer, item.count);
        PacketUtils.writeShort(buffer, item.offset);
        PacketUtils.writeLong(buffer, parseVersion(item.version));

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0x39, "", lastPacket, lastPacket.length, false, false);
    }

    public static void sendEmptyRequest() {

        buffer.reset();
        buffer.write(0);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0xA0, "", lastPacket, lastPacket.length, false, false);
    }

    public static void sendMarketData(ParsedPacket req, String userId) {
        buffer.reset();
        buffer.write(0xF3);
        buffer.write(req.getFallbackByte());
        buffer.write(0x07);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        if (req.valid) {
            buffer.write(3);

            int j = req.fields.size();
            buffer.write(j);
            for (int i = 0; i < j; i++) {
                ParsedPacket.FieldEntry item = req.fields.get(i);
                buffer.write(item.kind);
                buffer.write(item.tag);

                int l = req.parseYear(item.label);
                buffer.write(l / 256);
                buffer.write(l % 256);
                buffer.write(req.parseMonth(item.label));
                buffer.write(req.parseDay(item.label));
                buffer.write(req.parseHour(item.label));
                buffer.write(req.parseMinute(item.label));
                buffer.write(req.parseSecond(item.label));
            }
        } else {
            if (req.mode == 0x82) {
                buffer.write(2);
            } else {
                buffer.write(1);
            }

            buffer.write(req.getLeadingByte());

            buffer.write(req.mode);
            int l = req.parseYear(req.raw);
            buffer.write(l / 256);
            buffer.write(l % 256);
            buffer.write(req.parseMonth(req.raw));
            buffer.write(req.parseDay(req.raw));
            buffer.write(req.parseHour(req.raw));
            buffer.write(req.parseMinute(req.raw));
            buffer.write(req.parseSecond(req.raw));
        }
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(req.status, "", lastPacket, lastPacket.length, false, false);
    }

    public static void sendSymbolInfoList(IndexedListData req, String userId) {
        if (req.items == null) {
            return;
        }

        buffer.reset();
        buffer.write(0xF4);
        buffer.write(0xEE);
        buffer.write(2);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);      //User ID

        PacketUtils.writeLong(buffer, req.code);
        byte length = (byte) req.items.size();
        buffer.write(length);

        int aListIdx;
        for (aListIdx = 0; aListIdx < (length & 0xFF); aListIdx++) {
            RecordHeader e = req.items.get(aListIdx);
            PacketUtils.writeShort(buffer, e.flags);
            buffer.write(e.flags);
            PacketUtils.writeBig5String(buffer, e.name);
            buffer.write(0x00);

            PacketUtils.writeFloat(buffer, e.value);
            buffer.write(e.status);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0x10, "", lastPacket, lastPacket.length, true, false);
    }

    private static boolean canSend(Packet item) {
        // Login state and service permission are only checked in simulate mode
        if (simulateMode) {
            if (AuthDataManager.getInstance() == null) {
                return false;
            }

            if (2 != AuthDataManager.getInstance().getLoginState()) {
                return false;
            }

            if (true != AuthDataManager.getInstance().isReady()) {
                return false;
            }

            if (!AuthDataManager.getInstance().currentLoginInfo().checkPermission(item.status)) {
                return false;
            }
        }

        return true;
    }

    // Splits an optional ";type" suffix off the symbol code and maps the type to a period byte
    private static IntListPacket parseCodeSuffix(IntListPacket item) {
        int time = -1;

        String hashCode = item.message;
        int nIndex = hashCode.indexOf(";");
        int hashCodeLen = hashCode.length();

        if (nIndex < hashCodeLen && nIndex != -1) {
            String sType = hashCode.substring(nIndex + 1, hashCode.length());
            hashCode = hashCode.substring(0, nIndex);
            item.message = hashCode;
            try {
                time = Integer.parseInt(sType);
            } catch (Exception e) {
                DebugLog.logException("RDLog:", e);
                time = 1;
            }
        } else if (-1 == nIndex) {
            time = 1;
        }
        switch (time) {
            case 1:
                item.payload = new byte[1];
                item.payload[0] = 0x01;
                break;
            case 2:
                item.payload = new byte[1];
                item.payload[0] = 0x02;
                break;
            case 3:
                item.payload = new byte[1];
                item.payload[0] = 0x03;
                break;
            case 4:
                item.payload = new byte[1];
                item.payload[0] = 0x04;
                break;
            case 5:
                item.payload = new byte[1];
                item.payload[0] = 0x01;
                break;
            case 6:
                item.payload = new byte[1];
                item.payload[0] = 0x01;
                break;
            case 7:
                item.payload = new byte[1];
                item.payload[0] = 0x05;
                break;
            default:
                item.status = 0x10;
                item.payload = new byte[1];
                item.payload[0] = 0x01;
        }
        return item;
    }

    private static long parseVersion(String sApVersion) {
        String[] saVer;
        String sRet;
        long lRet = 0;

        DebugLog.info("RDTest", "sApVersion=" + sApVersion);

        if (null != sApVersion && !sApVersion.isEmpty()) {
            saVer = sApVersion.replace("T", "").trim().toUpperCase().split("\\.|R");
            DebugLog.info("RDTest", "saVer.length=" + saVer.length);
            if (4 == saVer.length) {
                DebugLog.info("RDTest", "sAP=" + saVer[0] + "." + saVer[1] + "." + saVer[2] + "R" + saVer[3]);
                sRet = String.format("%s%s%s%s", saVer[0], padLeft(2, saVer[1]), padLeft(2, saVer[2]), padLeft(3, saVer[3]));
                DebugLog.debug("RDLog", "" + sRet);

                try {
                    lRet = Integer.parseInt(sRet);
                } catch (NumberFormatException e) {
                    DebugLog.error("RDLOG", "e=" + e.toString());
                }

                DebugLog.info("RDTest", String.format("lRet=%X", lRet));
            } else {
                DebugLog.error("RDLOG", "saVer FAIL");
            }
        } else {
            DebugLog.error("RDLOG", "sApVersion NULL");
        }
        return lRet;
    }

    private static String padLeft(int n, String message) {
        return String.format("%1$" + n + "s", message).replace(' ', '0');
    }

    public static synchronized void sendLoginRequest(String userId, String pwd, String verifyContent) {
        buffer.reset();
        buffer.write(0xEB);
        buffer.write(0xE0);
        buffer.write(19);

        buffer.write(0);
        if (!simulateMode) {
            // login account
            buffer.write(1);
            PacketUtils.writeBig5String(buffer, userId);
            buffer.write(0x00);

            // login password
            buffer.write(0x02);
            PacketUtils.writeBig5String(buffer, pwd);
            buffer.write(0x00);

            PacketUtils.writeBig5String(buffer, "0000");
            buffer.write(0x00);

            PacketUtils.writeBig5String(buffer, verifyContent);
            buffer.write(0x00);

            // Reserved
            buffer.write(0x00);
            buffer.write(0x00);
        } else {
            buffer.write(3);

            PacketUtils.writeBig5String(buffer, userId);
            buffer.write(0x00);

            PacketUtils.writeBig5String(buffer, userId);
            buffer.write(0x00);

            buffer.write(0x02);
            PacketUtils.writeBig5String(buffer, pwd);
            buffer.write(0x00);

            PacketUtils.writeBig5String(buffer, "0000");
            buffer.write(0x00);

            PacketUtils.writeBig5String(buffer, verifyContent);
            buffer.write(0x00);

            PacketUtils.writeBig5String(buffer, "0");
            buffer.write(0x00);
        }

        PacketUtils.writeLong(buffer, 0);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0xE0, "", lastPacket, lastPacket.length, false, false);
    }

    public static void sendAccountSetting(IntValues item, String userId) {
        buffer.reset();
        buffer.write(0xF2);
        buffer.write(item.status);
        buffer.write(5);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        if (!simulateMode) {
            item.defaultType = 1;
        }
        buffer.write(item.defaultType);
        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00);
        if (item.defaultType == 0x02) {
            for (int i = 0; i < 4; i++) {
                buffer.write(0);
            }
            buffer.write(item.altType);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, item.message, lastPacket, lastPacket.length, false, false);
    }

    public static void sendOrderRequest(Counter item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xF1);
        buffer.write(item.status);
        buffer.write(0x08);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00);                        //hash code end

        // the field id (QuoteHistory's length), then the period's letter (its position, 0 to 2)
        PacketUtils.writeLong(buffer, item.length);

        buffer.write((byte) aBkDefine.codeChars[item.position]);

        PacketUtils.writeShort(buffer, 16);
        buffer.write('R');
        PacketUtils.writeLong(buffer, 500);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, item.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendMultiContract(StringArrayRequest item, String userId) {
        buffer.reset();
        buffer.write(0xE2);
        buffer.write(item.status);
        buffer.write(0x0A);
        buffer.write(0);
        buffer.write(2);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, "MULTI");
        for (int k = 0; k < 5; k++) {
            buffer.write(0x00);
        }

        String[] mHashCode = item.strings;
        int size = (mHashCode != null) ? mHashCode.length : 0;
        PacketUtils.writeShort(buffer, size);
        for (int i = 0; i < size; i++) {
            String hashCode = item.strings[i];
            PacketUtils.writeBig5String(buffer, hashCode);
            buffer.write(0x00);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendTimeSync(CodeMappingPacket item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xF2);
        buffer.write(CodeMappingPacket.resolveCode(item.status, item.message));
        buffer.write(0x0C);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        buffer.write(1);
        buffer.write(PacketUtils.big5Length(item.message));
        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00);
        buffer.write((byte) (item.lastCode / 10000 / 256));
        buffer.write((byte) (item.lastCode / 10000 % 256));
        buffer.write((byte) ((item.lastCode / 100) % 100));
        buffer.write((byte) (item.lastCode % 100));

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, item.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendCancelQuery(IntValues item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE3);
        buffer.write(item.status);
        buffer.write(0x01);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, item.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendDateSetting(CountRequest item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE3);
        buffer.write(item.status);
        buffer.write(0x05);
        buffer.write(0);
        buffer.write(1);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00);

        int i = item.count;
        int year = i / 10000;
        int month = (i / 100) % 100;
        int day = i % 100;

        buffer.write((byte) (year / 256));
        buffer.write((byte) (year % 256));
        buffer.write(month);
        buffer.write(day);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, item.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendSymbolQuery(Packet item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE1);
        buffer.write(item.status);
        buffer.write(0x22);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, item.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendHolidayQuery(final SymbolHolder item, final String userId) {
        buffer.reset();
        buffer.write(0xCA);
        buffer.write(item.status);
        buffer.write('X');
        buffer.write('\u0001');
        buffer.write('\u0001');
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        buffer.write('\u0001');
        switch (item.packetType) {
            case 'G':
                buffer.write(0);
                buffer.write((byte) (item.symbol.time.year / 256));
                buffer.write((byte) (item.symbol.time.year % 256));
                buffer.write(item.symbol.time.month + 1);
                buffer.write(item.symbol.time.monthDay);
                break;
            case 'U':
                buffer.write(4);
                buffer.write(0);
                buffer.write((byte) item.symbol.level);
                break;
        }
        buffer.write(0);
        buffer.write(0);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendArrayQuery(FlagStringData item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xCA);
        buffer.write(item.status);
        buffer.write(0x47);
        buffer.write(1);
        buffer.write(1);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        buffer.write(item.flagA);
        buffer.write(item.flagB);
        buffer.write((byte) item.names.length);
        for (int k = 0; k < item.names.length; k++) {
            PacketUtils.writeBig5String(buffer, item.names[k]);
            buffer.write(0x00);
        }
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendSymbolHistoryList(ListRequest item, String userId) {
        buffer.reset();
        buffer.write(0xCA);
        buffer.write(item.status);
        buffer.write(0x59);
        buffer.write(1);
        buffer.write(1);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        switch (item.packetType) {
            case 'I':
                buffer.write(1);
                break;
            case 'W':
                buffer.write(2);
                break;
            default:
                break;
        }

        buffer.write((byte) (item.items.size() / 256));
        buffer.write((byte) (item.items.size() % 256));

        for (int i = 0; i < item.items.size(); i++) {
            RecordBatch record = item.items.get(i);

            buffer.write((byte) (record.timestamp.year / 256));
            buffer.write((byte) (record.timestamp.year % 256));
            buffer.write(record.timestamp.month + 1);
            buffer.write(record.timestamp.monthDay);

            buffer.write((byte) (record.records.size() / 256));
            buffer.write((byte) (record.records.size() % 256));

            for (int j = 0; j < record.records.size(); j++) {
                StockRecord temp = record.records.get(j);

                buffer.write((byte) (temp.seq / 256));
                buffer.write((byte) (temp.seq % 256));
            }
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendTradeDates(ItemListRequest item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xCA);
        buffer.write(item.status);
        buffer.write(0x45);
        buffer.write(1);
        buffer.write(1);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        buffer.write((byte) (item.items.size() / 256));
        buffer.write((byte) (item.items.size() % 256));
        for (int i = 0; i < item.items.size(); i++) {
            buffer.write((byte) (item.items.get(i).time.year / 256));
            buffer.write((byte) (item.items.get(i).time.year % 256));
            buffer.write((item.items.get(i).time.month + 1));
            buffer.write(item.items.get(i).time.monthDay);

            buffer.write(0x00);

            buffer.write(1);

            buffer.write((byte) (item.items.get(i).value / 256));
            buffer.write((byte) (item.items.get(i).value % 256));
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendOrderWithPrices(IntegerListData item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xF1);
        buffer.write(item.status);
        buffer.write(0x17);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00);                         //hash code end


        buffer.write((byte) aBkDefine.codeChars[item.index]);
        PacketUtils.writeShort(buffer, 16 * item.indices.size());
        buffer.write('R');
        PacketUtils.writeLong(buffer, 500);

        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);
        buffer.write(0x00);

        buffer.write((byte) item.index);
        buffer.write((byte) item.indices.size());
        for (int i = 0; i < item.indices.size(); i++) {
            PacketUtils.writeShort(buffer, item.indices.get(i));
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, item.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendSimpleSymbol(Packet item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xF3);
        buffer.write(item.status);
        buffer.write(0x03);
        PacketUtils.writeBig5String(buffer, userId);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendQuoteList(CodeList item, String userId) {
        buffer.reset();
        buffer.write(0xF2);
        buffer.write(item.status);
        buffer.write(0x0E);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        buffer.write(1);

        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00);

        int i = item.size;
        int year = i / 10000;
        int month = (i / 100) % 100;
        int day = i % 100;

        buffer.write((byte) (year / 256));
        buffer.write((byte) (year % 256));
        buffer.write((byte) month);
        buffer.write((byte) day);

        buffer.write(0x63);
        buffer.write(0x63);
        buffer.write(0x63);

        buffer.write(item.codes.size());
        for (int j = 0; j < item.codes.size(); j++) {
            buffer.write((byte) (item.codes.get(j) / 256));
            buffer.write((byte) (item.codes.get(j) % 256));
        }
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, item.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendMainContract(PlainData op, String userId) {
        DebugLog.info("RDTest", "[ResquestHandler][RequestMainContract F2_04]"
                + String.format(Locale.TAIWAN, "[%02X]", op.status));

        buffer.reset();
        buffer.write(0xF2);
        buffer.write(op.status);
        buffer.write(4);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(op.status, "", lastPacket, lastPacket.length, false, false);
    }

    public static void sendContractQuery(ItemInfo item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE2);
        buffer.write(item.status);
        buffer.write(0x05);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, item.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendMemoryRequest(IntValues detail, String userId) {
        DebugLog.warn("RDTest", "[ResquestHandler][RequestMemory E2_01]"
                + String.format(Locale.TAIWAN, "[%02X/%s]", detail.status, detail.message));

        buffer.reset();
        buffer.write('\u00e2');
        buffer.write(detail.status);
        buffer.write('\u0001');
        buffer.write('\u0000');
        buffer.write('\u0001');
        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        PacketUtils.writeBig5String(buffer, detail.message);

        buffer.write('\u0000');


        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(detail.status, detail.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendExpiryRequest(FlagInfo request, String userId) {
        buffer.reset();
        if (!canSend(request)) {
            return;
        }

        buffer.write(0xF1);
        buffer.write(request.status);
        buffer.write(0x0E);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, request.message);
        buffer.write(0x00);

        int i = request.count;
        int year = i / 10000 - 1900;
        int month = (i / 100) % 100;
        int day = i % 100;

        buffer.write((byte) year);
        buffer.write((byte) month);
        buffer.write((byte) day);
        buffer.write(0);
        buffer.write(0);
        buffer.write(0);
        if (PayloadCache.getInstance().contains(request.status, request.enabled)) {
            buffer.write(0);
        } else {
            buffer.write(1);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(request.status, request.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendMultiContractSubscribe(ItemInfo item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE2);
        buffer.write(item.status);
        buffer.write(0x16);
        buffer.write(0);
        buffer.write(1);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        // Filter string
        PacketUtils.writeBig5String(buffer, "MULTI");
        for (int k = 0; k < 6; k++) {
            buffer.write(0x00);
        }
        buffer.write(0x00);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, item.message, lastPacket, lastPacket.length, true, false);
    }

    public static void sendMultipleContractList(StringArrayData item, String userId) {
        DebugLog.info("RDTest", "[RequestHandler][RequestMultipleContractList E2_1C]"
                + String.format(Locale.TAIWAN, "[%02X]", item.status));

        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE2);
        buffer.write(item.status);
        buffer.write(0x1C);
        buffer.write(0x01);
        buffer.write(0x01);
        buffer.write(0x10);

        // User id
        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        buffer.write(0x00);

        buffer.write(0x00);

        String[] hashCodes = item.names;
        int size = (hashCodes != null) ? hashCodes.length : 0;
        PacketUtils.writeShort(buffer, size);
        for (int i = 0; i < size; i++) {
            String hashCode = hashCodes[i];
            PacketUtils.writeBig5String(buffer, hashCode);
            buffer.write(0x00);
        }
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendVersionQuery(IntData item, String userId) {
        buffer.reset();
        buffer.write(0xF4);
        buffer.write(0xEE);
        buffer.write(1);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeLong(buffer, item.code);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0x10, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendStringQuery(IntListRequest item, String userId) {
        buffer.reset();

        buffer.write(0xE2);
        buffer.write(0x10);
        buffer.write(0x1D);
        buffer.write(0x01);
        buffer.write(0x01);
        buffer.write(0x01);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        // Symbol length followed by the symbol
        buffer.write((byte) PacketUtils.big5Length(item.message));
        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00);
        buffer.write(0x00);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.status, item.message, lastPacket, lastPacket.length, true, false);
    }


    public static void sendRangeRequest(SettingsRequest item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE4);
        buffer.write(0x10);
        buffer.write(0x03);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        //Report type
        buffer.write(item.mode);
        if (item.mode != 0xFF) {
            buffer.write(item.subType);

            buffer.write(0x00);
            PacketUtils.writeInt(buffer, item.count);
            if (item.name != null && item.name.length() > 0) {
                PacketUtils.writeBig5String(buffer, item.name);
            }
            buffer.write(0x00);
            PacketUtils.writeInt(buffer, item.tags.length);
            for (int i = 0; i < item.tags.length; i++) {
                PacketUtils.writeInt(buffer, item.ids[i]);
                PacketUtils.writeBig5String(buffer, item.tags[i]);
                buffer.write(0x00);
            }
        } else {
            PacketUtils.writeInt(buffer, item.count);
            PacketUtils.writeBig5String(buffer, item.tags[0]);
            buffer.write(0x00);
        }
        buffer.write(0x00);

        lastPacket = buffer.toByteArray();
        String hashCode = "" + item.count;
        EngineFacade.sendData((byte) 0x10, hashCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendSymbolOptions(SymbolCategoryList item, String userId) {
        buffer.reset();
        buffer.write(0xF3);
        buffer.write(0x10);
        buffer.write(0x05);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        buffer.write(0x01);

        PacketUtils.writeBig5String(buffer, item.message);
        buffer.write(0x00);

        buffer.write((byte) item.payload.length);
        for (int i = 0; i < item.payload.length; i++) {
            byte code = (byte) (item.payload[i] & 0xFF);

            buffer.write(code);
            if (item.selected == 0 &&
                    16 == SymbolManager.getInstance().getOriginalService(code)) {
                ArrayList<String> cfList = item.getCategoryNames();
                buffer.write(0x02);
                buffer.write((byte) cfList.size());

                for (String sSymbol : cfList) {
                    PacketUtils.writeBig5String(buffer, sSymbol);
                    buffer.write(0x00);
                }
            }
            else if (1 == item.selected &&
                    16 == SymbolManager.getInstance().getOriginalService(code)) {
                ArrayList<String> cfList = item.getAllCategoryNames();
                buffer.write(0x02);
                buffer.write((byte) cfList.size());

                for (String sSymbol : cfList) {
                    PacketUtils.writeBig5String(buffer, sSymbol);
                    buffer.write(0x00);
                }
            } else {
                buffer.write(0x00);
            }
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0x10, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendPortfolioRequest(ListPacket t, String userId) {
        LoginAuthInfo loginAuthInfo = AuthDataManager.getInstance().currentLoginInfo();
        if (loginAuthInfo == null) {
            return;
        }

        ArrayList<Byte> aMarketCode = loginAuthInfo.getAuthBytes();
        if (aMarketCode != null && !aMarketCode.isEmpty()) {
            buffer.reset();
            buffer.write(0xf3);
            buffer.write((byte) (0xf8));
            buffer.write(0x08);
            buffer.write(1);

            //user id
            PacketUtils.writePaddedBig5String(buffer, userId, 16);

            buffer.write(0x00);
            buffer.write((byte) t.getEntries().size());  // group list

            for (ListPacket.ListEntry qi : t.getEntries()) {
                buffer.write((byte) qi.getId());
                ArrayList<Byte> tempBytes = qi.getBytes();
                // A group without its own market codes falls back to the user's
                if (tempBytes == null || tempBytes.isEmpty()) {
                    tempBytes = aMarketCode;
                }
                buffer.write((byte) tempBytes.size());

                for (Byte b : tempBytes) {
                    buffer.write((byte) (b & 0xFF));
                }
                PacketUtils.writeShort(buffer, (byte) qi.getRetryDelay());
            }

            buffer.write((byte) PacketUtils.big5Length(t.message));
            PacketUtils.writeBig5String(buffer, t.message);
            buffer.write(0x00);

            buffer.write((byte) aMarketCode.size());

            int aMarketCount = aMarketCode.size();
            for (int i = 0; i < aMarketCount; i++) {
                byte code = (byte) (aMarketCode.get(i) & 0xFF);
                buffer.write(code);

                if (loginAuthInfo.getAuthData().isAvailable(code)) {
                    buffer.write(0x00);
                } else {
                    if (loginAuthInfo.getAuthData().checkSection(code, "05")) {
                        ArrayList<String> symbols = SymbolManager.getInstance().getSymbolSet(code).getExchanges();
                        buffer.write(0x03);
                        buffer.write((byte) symbols.size());
                        for (String symbol : symbols) {
                            PacketUtils.writeBig5String(buffer, symbol);
                            buffer.write(0x00);
                        }
                    } else if (loginAuthInfo.getAuthData().checkSection(code, "06")) {
                        ArrayList<String> cfSymbols = loginAuthInfo.getAuthData().getSectionNames(code, "06");
                        buffer.write(0x02);
                        buffer.write((byte) cfSymbols.size());
                        for (String symbol : cfSymbols) {
                            PacketUtils.writeBig5String(buffer, symbol);
                            buffer.write(0x00);
                        }
                    } else if (loginAuthInfo.getAuthData().checkSection(code, "04")) {
                        ArrayList<String> symbols = SymbolManager.getInstance().getSymbolSet(code).getExchanges();
                        buffer.write(0x03);
                        buffer.write((byte) symbols.size());
                        for (String symbol : symbols) {
                            PacketUtils.writeBig5String(buffer, symbol);
                            buffer.write(0x00);
                        }
                    } else {
                        buffer.write(0x00);
                    }
                }
            }
            lastPacket = buffer.toByteArray();
            EngineFacade.sendData((byte) 0xF8, "", lastPacket, lastPacket.length, true, false);
        }
    }
}
