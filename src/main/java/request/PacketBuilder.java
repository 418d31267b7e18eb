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

    public static void sendSymbolList(UploadRequest item, String userId) {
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
            buffer.write(item.listType);
            PacketUtils.writeBig5String(buffer, item.symbolCode);
            buffer.write(0);
            buffer.write((byte) aMarketCode.size());

            int aMarketCount = aMarketCode.size();
            for (int i = 0; i < aMarketCount; i++) {
                byte code = (byte) (aMarketCode.get(i) & 0xFF);
                buffer.write(code);

                if (loginAuthInfo.getAuthData().isExcluded(code)) {
                    buffer.write(0x00);
                } else {
                    if (loginAuthInfo.getAuthData().hasRule(code, "05")) {
                        ArrayList<String> symbols = SymbolManager.getInstance().getSymbolSet(code).getSymbols();
                        buffer.write(0x03);
                        buffer.write((byte) symbols.size());
                        for (String symbol : symbols) {
                            PacketUtils.writeBig5String(buffer, symbol);
                            buffer.write(0x00);
                        }
                    } else if (loginAuthInfo.getAuthData().hasRule(code, "06")) {
                        ArrayList<String> cfSymbols = loginAuthInfo.getAuthData().getRuleSymbols(code, "06");
                        buffer.write(0x02);
                        buffer.write((byte) cfSymbols.size());
                        for (String symbol : cfSymbols) {
                            PacketUtils.writeBig5String(buffer, symbol);
                            buffer.write(0x00);
                        }
                    } else if (loginAuthInfo.getAuthData().hasRule(code, "04")) {
                        ArrayList<String> symbols = SymbolManager.getInstance().getSymbolSet(code).getSymbols();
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
            buffer.write((byte) item.sortSymbols.size());
            for (int i = 0; i < item.sortSymbols.size(); i++) {
                buffer.write((byte) item.sortSymbols.get(i).length());    //Symbol length
                PacketUtils.writeBig5String(buffer, item.sortSymbols.get(i));
                buffer.write(0x00);
            }

            lastPacket = buffer.toByteArray();
            EngineFacade.sendData(license, "", lastPacket, lastPacket.length, true, false);
        }
    }

    public static void sendSpecialHistory(DeleteRequest detail, String userId) {
        DebugLog.info("RDTest", "[ResquestHandler][RequestSpecialHistory F2_03]"
                + String.format(Locale.TAIWAN, "[%02X]", detail.serviceId));

        buffer.reset();
        buffer.write(0xF2);
        buffer.write(detail.serviceId);
        buffer.write(3);
        buffer.write(1);
        buffer.write(1);
        buffer.write(1);
        buffer.write(16);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        buffer.write(0);
        buffer.write(Integer.valueOf(detail.symbolCode.length()).byteValue());
        PacketUtils.writeBig5String(buffer, detail.symbolCode);
        buffer.write(0);

        PacketUtils.writeShort(buffer, detail.count);
        buffer.write('A');
        for (int i = 0; i < 8; i++) {
            buffer.write(0);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(detail.serviceId, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendDateQuery(CommentRequest d, String userId) {
        buffer.reset();
        buffer.write(0xCA);
        buffer.write(d.serviceId);
        buffer.write(0x5A);
        buffer.write(1);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        buffer.write(1);

        buffer.write((byte) (d.record.index / 256));
        buffer.write((byte) (d.record.index % 256));
        buffer.write((byte) (d.record.date.year / 256));
        buffer.write((byte) (d.record.date.year % 256));
        buffer.write(d.record.date.month + 1);
        buffer.write(d.record.date.monthDay);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(d.serviceId, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendStockQuery(HistoryRequest detail, String userId) {
        buffer.reset();
        buffer.write(0xF3);
        buffer.write(detail.serviceId);
        buffer.write(0x02);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, MarketCodes.convertSymbolCode(detail.symbolCode, false));
        buffer.write(0x00);
        ArrayList<Integer> fieldIds = detail.getFieldIds();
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
        EngineFacade.sendData(detail.serviceId, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendQuoteSetup(StockTableAdapter item, String userId) {
        buffer.reset();
        buffer.write(0xF1);
        buffer.write(0x10);
        buffer.write(15);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0x10, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendPriceRequest(HistoryRequest detail, String userId) {
        buffer.reset();
        detail = parseCodeSuffix(detail);
        if (!canSend(detail)) {
            return;
        }

        buffer.write(0xF1);
        buffer.write(detail.serviceId);
        buffer.write(0x15);
        buffer.write(0);
        buffer.write(1);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeUtf8String(buffer, detail.symbolCode);
        buffer.write(0x00);
        buffer.write(detail.paramBytes[0]);
        int interval = detail.getInterval();
        if (interval > 0) {
            PacketUtils.writeInt(buffer, interval);
        } else if (16 == SymbolManager.getInstance().getOriginalService(detail.serviceId)) {
            PacketUtils.writeInt(buffer, 30);
        } else {
            PacketUtils.writeInt(buffer, 20);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(detail.serviceId, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendMultiSymbol(TagRequest d, String userId) {
        buffer.reset();
        if (!canSend(d)) {
            return;
        }

        buffer.write(0xE2);
        buffer.write(d.serviceId);
        buffer.write(0x0B);
        buffer.write(0);
        buffer.write(1);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, "MULTI");
        for (int k = 0; k < 5; k++) {
            buffer.write(0x00);
        }

        buffer.write((byte) d.filterType);
        buffer.write(1);

        PacketUtils.writeShort(buffer, 2020);
        PacketUtils.writeShort(buffer, d.symbols.size());
        for (int k = 0; k < d.symbols.size(); k++) {
            SymbolObj symbolObj = d.symbols.get(k);
            PacketUtils.writeBig5String(buffer, symbolObj.getSymbolId());
            buffer.write(0x00);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(d.serviceId, d.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendSimpleQuery(StockTableAdapter item, String userId) {
        buffer.reset();
        buffer.write(0xF3);
        buffer.write(0x10);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00); // End of symbol ID

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendByteQuery(StockTableAdapter item, byte[] aMarketCode, String userId) {

        buffer.reset();

        buffer.write(0xF3);
        buffer.write(0x10);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        PacketUtils.writeBig5String(buffer, item.symbolCode);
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

    public static void sendSymbolWithCode(StockTableAdapter item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xF1);
        buffer.write(item.serviceId);
        buffer.write(0x16);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeUtf8String(buffer, item.symbolCode);
        buffer.write(0x00);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, item.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendAccountInfo(QuoteItem item, String userId, String cName) {
        buffer.reset();
        buffer.write(0xEB);
        buffer.write(0xE0);
        buffer.write(12);
        buffer.write(0);

        // Version number
        PacketUtils.writeShort(buffer, item.version);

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

    public static void sendProductVersion(LogoutRequest item) {
        DebugLog.info("RDTest", String.format("shProductID=%04X / shCompanyID=%04X / sApVersion=%s", item.productId, item.companyId, item.apVersion));

        buffer.reset();
        buffer.write(0xB3);
        buffer.write(0x39);
        buffer.write(0x01);
        buffer.write(0x11);

        PacketUtils.writeShort(buffer, item.productId);
        PacketUtils.writeShort(buffer, item.companyId);
        PacketUtils.writeLong(buffer, parseVersion(item.apVersion));

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0x39, "", lastPacket, lastPacket.length, false, false);
    }

    public static void sendEmptyRequest() {

        buffer.reset();
        buffer.write(0);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0xA0, "", lastPacket, lastPacket.length, false, false);
    }

    public static void sendMarketData(NoticeRequest req, String userId) {
        buffer.reset();
        buffer.write(0xF3);
        buffer.write(req.getNoticeServiceId());
        buffer.write(0x07);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        if (req.multiple) {
            buffer.write(3);

            int j = req.items.size();
            buffer.write(j);
            for (int i = 0; i < j; i++) {
                NoticeRequest.QuoteItem item = req.items.get(i);
                buffer.write(item.category);
                buffer.write(item.noticeType);

                int l = req.getSymbolIndex(item.target);
                buffer.write(l / 256);
                buffer.write(l % 256);
                buffer.write(req.getLastFlag(item.target));
                buffer.write(req.getChipFlag(item.target));
                buffer.write(req.getVolumeFlag(item.target));
                buffer.write(req.getReferenceFlag(item.target));
                buffer.write(req.getAmountFlag(item.target));
            }
        } else {
            if (req.noticeType == 0x82) {
                buffer.write(2);
            } else {
                buffer.write(1);
            }

            buffer.write(req.getCategory());

            buffer.write(req.noticeType);
            int l = req.getSymbolIndex(req.target);
            buffer.write(l / 256);
            buffer.write(l % 256);
            buffer.write(req.getLastFlag(req.target));
            buffer.write(req.getChipFlag(req.target));
            buffer.write(req.getVolumeFlag(req.target));
            buffer.write(req.getReferenceFlag(req.target));
            buffer.write(req.getAmountFlag(req.target));
        }
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(req.serviceId, "", lastPacket, lastPacket.length, false, false);
    }

    public static void sendSymbolInfoList(ReadRequest req, String userId) {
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

        PacketUtils.writeLong(buffer, req.updateTime);
        byte length = (byte) req.items.size();
        buffer.write(length);

        int aListIdx;
        for (aListIdx = 0; aListIdx < length; aListIdx++) {
            ListItem e = req.items.get(aListIdx);
            PacketUtils.writeShort(buffer, e.id);
            buffer.write(e.type);
            PacketUtils.writeBig5String(buffer, e.name);
            buffer.write(0x00);

            PacketUtils.writeFloat(buffer, e.value);
            buffer.write(e.flag);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0x10, "", lastPacket, lastPacket.length, true, false);
    }

    private static boolean canSend(StockTableAdapter item) {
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

            if (!AuthDataManager.getInstance().currentLoginInfo().hasService(item.serviceId)) {
                return false;
            }
        }

        return true;
    }

    // Splits an optional ";type" suffix off the symbol code and maps the type to a period byte
    private static HistoryRequest parseCodeSuffix(HistoryRequest item) {
        int time = -1;

        String hashCode = item.symbolCode;
        int nIndex = hashCode.indexOf(";");
        int hashCodeLen = hashCode.length();

        if (nIndex < hashCodeLen && nIndex != -1) {
            String sType = hashCode.substring(nIndex + 1, hashCode.length());
            hashCode = hashCode.substring(0, nIndex);
            item.symbolCode = hashCode;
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
                item.paramBytes = new byte[1];
                item.paramBytes[0] = 0x01;
                break;
            case 2:
                item.paramBytes = new byte[1];
                item.paramBytes[0] = 0x02;
                break;
            case 3:
                item.paramBytes = new byte[1];
                item.paramBytes[0] = 0x03;
                break;
            case 4:
                item.paramBytes = new byte[1];
                item.paramBytes[0] = 0x04;
                break;
            case 5:
                item.paramBytes = new byte[1];
                item.paramBytes[0] = 0x01;
                break;
            case 6:
                item.paramBytes = new byte[1];
                item.paramBytes[0] = 0x01;
                break;
            case 7:
                item.paramBytes = new byte[1];
                item.paramBytes[0] = 0x05;
                break;
            default:
                item.serviceId = 0x10;
                item.paramBytes = new byte[1];
                item.paramBytes[0] = 0x01;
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

    public static void sendAccountSetting(FollowRequest item, String userId) {
        buffer.reset();
        buffer.write(0xF2);
        buffer.write(item.serviceId);
        buffer.write(5);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        if (!simulateMode) {
            item.usage = 1;
        }
        buffer.write(item.usage);
        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00);
        if (item.usage == 0x02) {
            for (int i = 0; i < 4; i++) {
                buffer.write(0);
            }
            buffer.write(item.tradeFlag);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, item.symbolCode, lastPacket, lastPacket.length, false, false);
    }

    public static void sendOrderRequest(LikeRequest item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xF1);
        buffer.write(item.serviceId);
        buffer.write(0x08);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00);                        //hash code end

        PacketUtils.writeLong(buffer, item.time);

        buffer.write((byte) aBkDefine.codeChars[item.dataType]);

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
        EngineFacade.sendData(item.serviceId, item.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendMultiContract(CollectRequest item, String userId) {
        buffer.reset();
        buffer.write(0xE2);
        buffer.write(item.serviceId);
        buffer.write(0x0A);
        buffer.write(0);
        buffer.write(2);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, "MULTI");
        for (int k = 0; k < 5; k++) {
            buffer.write(0x00);
        }

        String[] mHashCode = item.symbolCodes;
        int size = (mHashCode != null) ? mHashCode.length : 0;
        PacketUtils.writeShort(buffer, size);
        for (int i = 0; i < size; i++) {
            String hashCode = item.symbolCodes[i];
            PacketUtils.writeBig5String(buffer, hashCode);
            buffer.write(0x00);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendTimeSync(LoginRequest item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xF2);
        buffer.write(LoginRequest.resolveServiceId(item.serviceId, item.symbolCode));
        buffer.write(0x0C);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        buffer.write(1);
        buffer.write(PacketUtils.big5Length(item.symbolCode));
        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00);
        buffer.write((byte) (item.date / 10000 / 256));
        buffer.write((byte) (item.date / 10000 % 256));
        buffer.write((byte) ((item.date / 100) % 100));
        buffer.write((byte) (item.date % 100));

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, item.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendCancelQuery(FollowRequest item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE3);
        buffer.write(item.serviceId);
        buffer.write(0x01);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, item.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendDateSetting(MessageRequest item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE3);
        buffer.write(item.serviceId);
        buffer.write(0x05);
        buffer.write(0);
        buffer.write(1);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00);

        int i = item.date;
        int year = i / 10000;
        int month = (i / 100) % 100;
        int day = i % 100;

        buffer.write((byte) (year / 256));
        buffer.write((byte) (year % 256));
        buffer.write(month);
        buffer.write(day);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, item.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendSymbolQuery(StockTableAdapter item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE1);
        buffer.write(item.serviceId);
        buffer.write(0x22);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, item.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendHolidayQuery(final AvatarRequest item, final String userId) {
        buffer.reset();
        buffer.write(0xCA);
        buffer.write(item.serviceId);
        buffer.write('X');
        buffer.write('\u0001');
        buffer.write('\u0001');
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        buffer.write('\u0001');
        switch (item.requestType) {
            case 'G':
                buffer.write(0);
                buffer.write((byte) (item.record.date.year / 256));
                buffer.write((byte) (item.record.date.year % 256));
                buffer.write(item.record.date.month + 1);
                buffer.write(item.record.date.monthDay);
                break;
            case 'U':
                buffer.write(4);
                buffer.write(0);
                buffer.write((byte) item.record.rangeType);
                break;
        }
        buffer.write(0);
        buffer.write(0);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendArrayQuery(RatingRequest item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xCA);
        buffer.write(item.serviceId);
        buffer.write(0x47);
        buffer.write(1);
        buffer.write(1);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        buffer.write(item.count);
        buffer.write(item.flag);
        buffer.write((byte) item.names.length);
        for (int k = 0; k < item.names.length; k++) {
            PacketUtils.writeBig5String(buffer, item.names[k]);
            buffer.write(0x00);
        }
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendSymbolHistoryList(OfflineQueryRequest item, String userId) {
        buffer.reset();
        buffer.write(0xCA);
        buffer.write(item.serviceId);
        buffer.write(0x59);
        buffer.write(1);
        buffer.write(1);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        switch (item.requestType) {
            case 'I':
                buffer.write(1);
                break;
            case 'W':
                buffer.write(2);
                break;
            default:
                break;
        }

        buffer.write((byte) (item.batches.size() / 256));
        buffer.write((byte) (item.batches.size() % 256));

        for (int i = 0; i < item.batches.size(); i++) {
            RecordBatch record = item.batches.get(i);

            buffer.write((byte) (record.date.year / 256));
            buffer.write((byte) (record.date.year % 256));
            buffer.write(record.date.month + 1);
            buffer.write(record.date.monthDay);

            buffer.write((byte) (record.records.size() / 256));
            buffer.write((byte) (record.records.size() % 256));

            for (int j = 0; j < record.records.size(); j++) {
                StockRecord temp = record.records.get(j);

                buffer.write((byte) (temp.index / 256));
                buffer.write((byte) (temp.index % 256));
            }
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendTradeDates(SearchRequest item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xCA);
        buffer.write(item.serviceId);
        buffer.write(0x45);
        buffer.write(1);
        buffer.write(1);

        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        buffer.write((byte) (item.records.size() / 256));
        buffer.write((byte) (item.records.size() % 256));
        for (int i = 0; i < item.records.size(); i++) {
            buffer.write((byte) (item.records.get(i).date.year / 256));
            buffer.write((byte) (item.records.get(i).date.year % 256));
            buffer.write((item.records.get(i).date.month + 1));
            buffer.write(item.records.get(i).date.monthDay);

            buffer.write(0x00);

            buffer.write(1);

            buffer.write((byte) (item.records.get(i).index / 256));
            buffer.write((byte) (item.records.get(i).index % 256));
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendOrderWithPrices(ReportRequest item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xF1);
        buffer.write(item.serviceId);
        buffer.write(0x17);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00);                         //hash code end


        buffer.write((byte) aBkDefine.codeChars[item.dataType]);
        PacketUtils.writeShort(buffer, 16 * item.fieldIds.size());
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

        buffer.write((byte) item.dataType);
        buffer.write((byte) item.fieldIds.size());
        for (int i = 0; i < item.fieldIds.size(); i++) {
            PacketUtils.writeShort(buffer, item.fieldIds.get(i));
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, item.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendSimpleSymbol(StockTableAdapter item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xF3);
        buffer.write(item.serviceId);
        buffer.write(0x03);
        PacketUtils.writeBig5String(buffer, userId);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendQuoteList(StatusRequest item, String userId) {
        buffer.reset();
        buffer.write(0xF2);
        buffer.write(item.serviceId);
        buffer.write(0x0E);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        buffer.write(1);

        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00);

        int i = item.date;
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

        buffer.write(item.fieldIds.size());
        for (int j = 0; j < item.fieldIds.size(); j++) {
            buffer.write((byte) (item.fieldIds.get(j) / 256));
            buffer.write((byte) (item.fieldIds.get(j) % 256));
        }
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, item.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendMainContract(MainContractRequest op, String userId) {
        DebugLog.info("RDTest", "[ResquestHandler][RequestMainContract F2_04]"
                + String.format(Locale.TAIWAN, "[%02X]", op.serviceId));

        buffer.reset();
        buffer.write(0xF2);
        buffer.write(op.serviceId);
        buffer.write(4);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(op.serviceId, "", lastPacket, lastPacket.length, false, false);
    }

    public static void sendContractQuery(ProfileRequest item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE2);
        buffer.write(item.serviceId);
        buffer.write(0x05);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, item.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendMemoryRequest(FollowRequest detail, String userId) {
        DebugLog.warn("RDTest", "[ResquestHandler][RequestMemory E2_01]"
                + String.format(Locale.TAIWAN, "[%02X/%s]", detail.serviceId, detail.symbolCode));

        buffer.reset();
        buffer.write('\u00e2');
        buffer.write(detail.serviceId);
        buffer.write('\u0001');
        buffer.write('\u0000');
        buffer.write('\u0001');
        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        PacketUtils.writeBig5String(buffer, detail.symbolCode);

        buffer.write('\u0000');


        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(detail.serviceId, detail.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendExpiryRequest(CloudSettingLoader request, String userId) {
        buffer.reset();
        if (!canSend(request)) {
            return;
        }

        buffer.write(0xF1);
        buffer.write(request.serviceId);
        buffer.write(0x0E);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeBig5String(buffer, request.symbolCode);
        buffer.write(0x00);

        int i = request.date;
        int year = i / 10000 - 1900;
        int month = (i / 100) % 100;
        int day = i % 100;

        buffer.write((byte) year);
        buffer.write((byte) month);
        buffer.write((byte) day);
        buffer.write(0);
        buffer.write(0);
        buffer.write(0);
        if (PayloadCache.getInstance().contains(request.serviceId, request.cacheKey)) {
            buffer.write(0);
        } else {
            buffer.write(1);
        }

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(request.serviceId, request.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendMultiContractSubscribe(ProfileRequest item, String userId) {
        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE2);
        buffer.write(item.serviceId);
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
        EngineFacade.sendData(item.serviceId, item.symbolCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendMultipleContractList(ContractListRequest item, String userId) {
        DebugLog.info("RDTest", "[RequestHandler][RequestMultipleContractList E2_1C]"
                + String.format(Locale.TAIWAN, "[%02X]", item.serviceId));

        buffer.reset();
        if (!canSend(item)) {
            return;
        }

        buffer.write(0xE2);
        buffer.write(item.serviceId);
        buffer.write(0x1C);
        buffer.write(0x01);
        buffer.write(0x01);
        buffer.write(0x10);

        // User id
        PacketUtils.writePaddedBig5String(buffer, userId, 16);

        buffer.write(0x00);

        buffer.write(0x00);

        String[] hashCodes = item.symbolCodes;
        int size = (hashCodes != null) ? hashCodes.length : 0;
        PacketUtils.writeShort(buffer, size);
        for (int i = 0; i < size; i++) {
            String hashCode = hashCodes[i];
            PacketUtils.writeBig5String(buffer, hashCode);
            buffer.write(0x00);
        }
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendVersionQuery(ImageRequest item, String userId) {
        buffer.reset();
        buffer.write(0xF4);
        buffer.write(0xEE);
        buffer.write(1);
        buffer.write(0);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        PacketUtils.writeLong(buffer, item.version);

        lastPacket = buffer.toByteArray();
        EngineFacade.sendData((byte) 0x10, "", lastPacket, lastPacket.length, true, false);
    }

    public static void sendStringQuery(FeedRequest item, String userId) {
        buffer.reset();

        buffer.write(0xE2);
        buffer.write(0x10);
        buffer.write(0x1D);
        buffer.write(0x01);
        buffer.write(0x01);
        buffer.write(0x01);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        // Symbol length followed by the symbol
        buffer.write((byte) item.symbolCode.length());
        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00);
        buffer.write(0x00);
        lastPacket = buffer.toByteArray();
        EngineFacade.sendData(item.serviceId, item.symbolCode, lastPacket, lastPacket.length, true, false);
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
        buffer.write(item.reportType);
        if (item.reportType != 0xFF) {
            buffer.write(item.subType);

            buffer.write(0x00);
            PacketUtils.writeInt(buffer, item.rangeValue);
            if (item.fieldName != null && item.fieldName.length() > 0) {
                PacketUtils.writeBig5String(buffer, item.fieldName);
            }
            buffer.write(0x00);
            PacketUtils.writeInt(buffer, item.symbolCodes.length);
            for (int i = 0; i < item.symbolCodes.length; i++) {
                PacketUtils.writeInt(buffer, item.symbolValues[i]);
                PacketUtils.writeBig5String(buffer, item.symbolCodes[i]);
                buffer.write(0x00);
            }
        } else {
            PacketUtils.writeInt(buffer, item.rangeValue);
            PacketUtils.writeBig5String(buffer, item.symbolCodes[0]);
            buffer.write(0x00);
        }
        buffer.write(0x00);

        lastPacket = buffer.toByteArray();
        String hashCode = "" + item.rangeValue;
        EngineFacade.sendData((byte) 0x10, hashCode, lastPacket, lastPacket.length, true, false);
    }

    public static void sendSymbolOptions(CategoryListRequest item, String userId) {
        buffer.reset();
        buffer.write(0xF3);
        buffer.write(0x10);
        buffer.write(0x05);
        buffer.write(1);
        PacketUtils.writePaddedBig5String(buffer, userId, 16);
        buffer.write(0x01);

        PacketUtils.writeBig5String(buffer, item.symbolCode);
        buffer.write(0x00);

        buffer.write((byte) item.paramBytes.length);
        for (int i = 0; i < item.paramBytes.length; i++) {
            byte code = (byte) (item.paramBytes[i] & 0xFF);

            buffer.write(code);
            if (item.mode == 0 &&
                    16 == SymbolManager.getInstance().getOriginalService(code)) {
                ArrayList<String> cfList = item.getCurrentSymbols();
                buffer.write(0x02);
                buffer.write((byte) cfList.size());

                for (String sSymbol : cfList) {
                    PacketUtils.writeBig5String(buffer, sSymbol);
                    buffer.write(0x00);
                }
            }
            else if (1 == item.mode &&
                    16 == SymbolManager.getInstance().getOriginalService(code)) {
                ArrayList<String> cfList = item.getLegacySymbols();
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

    public static void sendPortfolioRequest(SettingRequest t, String userId) {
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
            buffer.write((byte) t.getGroups().size());  // group list

            for (SettingRequest.QuoteItem qi : t.getGroups()) {
                buffer.write((byte) qi.getType());
                ArrayList<Byte> tempBytes = qi.getMarketCodes();
                // A group without its own market codes falls back to the user's
                if (tempBytes == null || tempBytes.isEmpty()) {
                    tempBytes = aMarketCode;
                }
                buffer.write((byte) tempBytes.size());

                for (Byte b : tempBytes) {
                    buffer.write((byte) (b & 0xFF));
                }
                PacketUtils.writeShort(buffer, (byte) qi.getServiceId());
            }

            buffer.write((byte) PacketUtils.big5Length(t.symbolCode));
            PacketUtils.writeBig5String(buffer, t.symbolCode);
            buffer.write(0x00);

            buffer.write((byte) aMarketCode.size());

            int aMarketCount = aMarketCode.size();
            for (int i = 0; i < aMarketCount; i++) {
                byte code = (byte) (aMarketCode.get(i) & 0xFF);
                buffer.write(code);

                if (loginAuthInfo.getAuthData().isExcluded(code)) {
                    buffer.write(0x00);
                } else {
                    if (loginAuthInfo.getAuthData().hasRule(code, "05")) {
                        ArrayList<String> symbols = SymbolManager.getInstance().getSymbolSet(code).getSymbols();
                        buffer.write(0x03);
                        buffer.write((byte) symbols.size());
                        for (String symbol : symbols) {
                            PacketUtils.writeBig5String(buffer, symbol);
                            buffer.write(0x00);
                        }
                    } else if (loginAuthInfo.getAuthData().hasRule(code, "06")) {
                        ArrayList<String> cfSymbols = loginAuthInfo.getAuthData().getRuleSymbols(code, "06");
                        buffer.write(0x02);
                        buffer.write((byte) cfSymbols.size());
                        for (String symbol : cfSymbols) {
                            PacketUtils.writeBig5String(buffer, symbol);
                            buffer.write(0x00);
                        }
                    } else if (loginAuthInfo.getAuthData().hasRule(code, "04")) {
                        ArrayList<String> symbols = SymbolManager.getInstance().getSymbolSet(code).getSymbols();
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
