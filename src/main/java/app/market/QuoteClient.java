/*
 * Routes a market-data client's calls to the network engine and the per-market symbol managers.
 * Outbound calls each build a request packet with a fixed one-byte opcode and hand it to the
 * shared RequestDispatcher, while lookups resolve a symbol to its market manager and read cached
 * data from it. init must run before connectToHost or any request, because it derives the node and
 * user names, sets up the singletons and starts ReceiveLoop. ReceiveLoop polls the engine, feeds
 * each received payload to the PacketDecoder and tracks the connected state. onResult queues
 * decoded results for getPendingPacket, and uninit clears the queue, stops the loop and releases
 * the singletons.
 */
package app.market;

import android.content.Context;
import android.text.TextUtils;

import app.config.parser.SymbolFileCache;
import app.config.parser.SymbolManager;
import app.fraction.RecordParser;
import app.log.DebugLog;
import app.model.ToggleState;
import app.pricing.LevelTableLoader;
import app.pricing.MarketManagerRegistry;
import app.pricing.MarketSymbolManager;
import app.symbols.SymbolDatabaseManager;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.OriginalSignalTickPriceVolumeData;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.RecordBatch;
import com.midero.aBkManager.symbol.StockRecord;
import com.midero.aBkManager.symbol.SymbolDataSet;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.aBkManager.symbol.Subscription;
import com.midero.aBkManager.symbol.TickPriceVolumeData;
import com.midero.aBkManager.symbol.TimedValue;
import com.midero.aBkManager.symbol.TradeFlowAggregator;
import net.ixvevel.PacketBuffer;
import netutil.DataListener;
import netutil.EngineFacade;
import request.FlagStringData;
import request.IntListPacket;
import request.ItemListRequest;
import request.ListPacket;
import request.ListRequest;
import request.LoginAuthInfo;
import request.Packet;
import request.PacketQueue;
import request.PlainData;
import request.RequestDispatcher;
import request.StringArrayData;
import request.StringArrayRequest;
import request.SymbolCategoryList;
import request.SymbolHolder;
import request.SymbolPacket;
import request.VersionPacket;
import request.VersionedRequest;

import java.util.ArrayList;

/**
 * Receives symbol lists and fetch-progress callbacks as a listener, and otherwise acts as the
 * client facade whose state is set up by init and torn down by uninit.
 */
class QuoteClient implements SymbolListener,
                                    SymbolFetchManager.ProgressListener {
    /**
     * Maps a device code to a short product suffix: 4 gives "AW", 5 gives "AS", 6 gives "TV", and
     * any other code gives null. init stores the result as productId, so for other device codes
     * productId is null when RequestDispatcher.init receives it.
     */
    private String suffixForType(int code) {
        String suffix = null;
        if (code != 4) {
            if (code != 5) {
                if (code != 6) {
                    return suffix;
                }
                return "TV";
            }
            return "AS";
        }
        return "AW";
    }
    /**
     * Holds the last value computed by productCodeFor, which prefixedName calls, so after init it
     * is the prefix shared by nodeName and userId; getProductCode returns it.
     */
    private String productCode = null;
    private Thread receiveThread = null;
    private DataListener statusListener;
    private PacketQueue packetQueue;
    /**
     * Both flags are read across threads: running controls the ReceiveLoop's outer loop, and
     * uninit clears it from the caller's thread. Nothing shown here reads active.
     */
    private volatile boolean running, active;
    /**
     * Read and written only on the receive thread, so it can flip between dead-connection handling
     * and the first successful poll without other threads touching it.
     */
    private boolean connected;
    /**
     * Built by init as the product code plus the node id; connectToHost passes it to the engine as
     * the node name.
     */
    private String nodeName;
    private String userId;
    private String productId;
    private String serverName;
    /**
     * Keeps the raw user id given to init, while userId holds the prefixed form that is sent to
     * the dispatcher and written to the log.
     */
    private String account;
    private String sessionId;
    /**
     * Created in init before the receive thread starts, because ReceiveLoop calls processPacket on
     * it for every non-empty payload.
     */
    private PacketDecoder packetHandler;
    /**
     * Puts the product code in front of the input. For example, idProd 4 yields "F03000", so input
     * "abc" becomes "F03000abc". An unknown product gives an empty code and returns the input
     * unchanged. As a side effect it also overwrites the productCode field.
     */
    private String prefixedName(String input, int idProd, int idDev) {
        String suffix = productCodeFor(idProd, idDev);
        return suffix + input;
    }
    /**
     * Starts with running and active set, not connected, an empty session id and a fresh result
     * queue; init must still supply the decoder and identity fields.
     */
    QuoteClient() {
        this.statusListener = null;
        this.packetQueue = new PacketQueue();
        this.running = true;
        this.active = true;
        this.connected = false;
        this.nodeName = null;
        this.userId = null;
        this.productId = null;
        this.serverName = null;
        this.account = null;
        this.sessionId = "";
        this.packetHandler = null;
        this.subscribedTypes = null;
    }
    /**
     * Returns false without doing anything for a service that SymbolManager does not report as
     * premium. For a premium service it creates the list on first use and calls routeSync with an
     * empty string only the first time that id is added. It returns true even when the id was
     * already subscribed.
     */
    public boolean addSubscription(byte idService) {
        if ( !SymbolManager.getInstance().isPremium(idService) ) {
            return false;
        }
        if ( null == subscribedTypes ) {
            subscribedTypes = new ArrayList<Byte>();
        }
        Boolean contains = subscribedTypes.contains(idService);
        if ( !contains ) {
            EngineFacade.routeSync(idService, "");
            subscribedTypes.add(idService);
        }
        return true;
    }
    /**
     * Returns false when no market manager serves the symbol; otherwise asks that manager to open
     * the key and returns true.
     */
    public boolean refreshSymbol(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            manager.openSymbol(symbolKey);
            return true;
        }
        return false;
    }
    /**
     * Opcode 0x38 request: range is stored as count, flags as offset and the query text as
     * version.
     */
    public void sendQueryRequest(int range, int flags, String query) {
        VersionedRequest filter = new VersionedRequest((byte) 0x38);
        filter.count = range;
        filter.offset = flags;
        filter.version = query;
        RequestDispatcher.getInstance().enqueue(filter);
    }
    /**
     * Picks the host, server name and secure flag for the numeric mode. Modes 6 and 7 also force
     * connType to 80. Any mode not listed leaves the host and server name empty. nodeName must
     * already be set by init, because it is sent as the node name. The fixed 2343 and 443 go to
     * the engine in the positions the log line labels PSPort and PSPortBackup, and connType is
     * logged as NMPort.
     */
    public void connectToHost(int mode, int connType) {
        String host = null;
        String psName = null;
        boolean isSsl = false;
        if ( 0 == mode ) {
            host = String.format("%s"+"10."+"%s7."+"1%s"+"."+"13%s", "2", "6", "4", "3");
            psName = String.format("%sS", "P");
            isSsl = false;
        }
        else if ( 1 == mode ) {
            host = String.format("%s"+"10."+"%s7."+"1%s"+".1%s"+"2", "2", "6", "4", "7");
            psName = String.format("%sQ201"+"-"+"%sS", "D", "P");
            isSsl = false;
        }
        else if ( 2 == mode ) {
            host = String.format("%s"+"10."+"%s7."+"1%s"+".19%s", "2", "6", "4", "3");
            psName = String.format("%sS", "P");
            isSsl = false;
        }
        else if ( 3 == mode ) {
            host = String.format("i%so%sf%s.m%sga%sim%s.%som.%sw", "w", "w", "1", "e", "t", "e", "c", "t");
            psName = String.format("%sPM-%sS", "G", "P");
            isSsl = false;
        }
        else if ( 4 == mode ) {
            host = String.format("c%sb%s1.%se%sat%sme.%som.%sw", "h", "f", "m", "g", "i", "c", "t");
            psName = String.format("%sPM-%sS", "G", "P");
            isSsl = false;
        }
        else if ( 5 == mode ) {
            host = String.format("%sw%sw%su%sn%sh%sn.m%sg%st%sm%s.c%sm.%sw", "i", "o", "y", "a", "c", "a", "e", "a", "i", "e", "o", "t");
            psName = String.format("%sP02-%sS", "T", "P");
            isSsl = false;
        }
        else if ( 6 == mode ) {
            host = String.format("%s02.3%s.1%s7.%s30", "2", "9", "0", "1");
            psName = String.format("%sP03-%sS", "T", "P");
            connType = 80;
            isSsl = false;
        }
        else if ( 7 == mode ) {
            host = String.format("%sww.%slcs%sock.%s%s%s", "w", "d", "t", "c", "o", "m");
            psName = String.format("%s%s%s01-%sS", "D", "L", "C", "P");
            connType = 80;
            isSsl = false;
        }
        else if ( 8 == mode ) {
            host = String.format("%sw%sw%sf%sr%su%se.m%sg%st%sm%s.c%sm.%sw", "i", "o", "g", "o", "t", "n", "e", "a", "i", "e", "o", "t");
            psName = String.format("%sP03-%sS", "T", "P");
            isSsl = false;
        }
        else if ( 9 == mode ) {
            host = String.format("i%sow%sat%say.m%sga%sime.c%sm.%sw", "w", "c", "h", "e", "t", "o", "t");
            psName = String.format("%sP%s%s-%sS", "T", "0", "2", "P");
            isSsl = false;
        }
        else if ( 10 == mode ) {
            host = String.format("%swow%sss.me%sati%se.co%s.t%s", "i", "y", "g", "m", "m", "w");
            psName = String.format("%sP%s%s-%sS", "T", "0", "2", "P");
            isSsl = false;
        }
        else if ( 11 == mode ) {
            host = String.format("t%s.s%sock%spp.%sin%snce.ya%soo.%se%s", "w", "t", "a", "f", "a", "h", "n", "t");
            psName = String.format("%sAHOO%sPP-%sS", "Y", "A", "P");
            isSsl = true;
        }
        else if ( 12 == mode ) {
            host = String.format("2%s0.%s7.1%s.1%s%s", "1", "6", "4", "7", "2");
            psName = String.format("%sQ201-%sS3", "D", "P");
            isSsl = true;
        }
        else if ( 13 == mode ) {
            host = String.format("i%so%ss%si%s.m%sga%sim%s.%som.%sw", "w", "w", "k", "s", "e", "t", "e", "c", "t");
            psName = String.format("%sP%s%s-%sS", "T", "0", "2", "P");
            isSsl = false;
        }
        else if ( 14 == mode ) {
            host = String.format("i%so%sf%si%s.m%sga%sim%s.%som.%sw", "w", "w", "e", "b", "e", "t", "e", "c", "t");
            psName = String.format("%sPM-%sS", "G", "P");
            isSsl = false;
        }
        else if ( 15 == mode ) {
            host = String.format("i%sow%sat%say%s.m%sga%sime.c%sm.%sw", "w", "c", "h", "g", "e", "t", "o", "t");
            psName = String.format("%sPM-%sS", "G", "P");
            isSsl = false;
        }
        else if ( 16 == mode ) {
            host = String.format("i%so%sf%sb.m%sga%sim%s.%som.%sw", "w", "w", "c", "e", "t", "e", "c", "t");
            psName = String.format("%sP%s%s-%sS", "T", "0", "2", "P");
            isSsl = false;
        }
        else if ( 17 == mode ) {
            host = String.format("i%so%sh%sra%s.m%sga%sim%s.%som.%sw", "w", "w", "e", "n", "e", "t", "e", "c", "t");
            psName = String.format("%sPM-%sS", "G", "P");
            isSsl = false;
        }
        else if ( 18 == mode ) {
            host = String.format("i%so%ss%s%ss%sa%sk.m%sga%sim%s.%som.%sw", "w", "w", "k", "i", "b", "n", "e", "t", "e", "c", "t");
            psName = String.format("%sPM-%sS", "G", "P");
            isSsl = false;
        }
        else if ( 19 == mode ) {
            host = String.format("i%so%sf%sis%s.m%sga%sim%s.%som.%sw", "w", "w", "e", "g", "e", "t", "e", "c", "t");
            psName = String.format("%sPM-%sS", "G", "P");
            isSsl = false;
        }
        else if ( 20 == mode ) {
            host = String.format("i%so%sb%s.m%sga%sim%s.%som.%sw", "w", "w", "aodf", "e", "t", "e", "c", "t");
            psName = String.format("%sP%s%s-%sS", "T", "0", "2", "P");
            isSsl = false;
        }
        else if ( 21 == mode ) {
            host = String.format("c%s%sor%sa%sp.m%sga%sim%s.%som.%sw", "o", "nc", "ds", "p", "e", "t", "e", "c", "t");
            psName = String.format("%sQ%s0%s-%sS", "D", "2", "2", "P");
            isSsl = false;
        }
        else if ( 22 == mode ) {
            host = String.format("i%so%sd%ss.m%sga%sim%s.%som.%sw", "w", "w", "c", "e", "t", "e", "c", "t");
            psName = String.format("%sP%s%s-%sS", "T", "0", "2", "P");
            isSsl = false;
        }
        else if ( 23 == mode ) {
            host = String.format("%s10.%s7.1%s.24%s", "2", "6", "4", "3");
            psName = String.format("%sQ202-%sS3", "D", "P");
            isSsl = false;
        }
        else if ( 24 == mode ) {
            host = String.format("1%s.%s.%s2.%s1", "0", "1", "4", "6");
            psName = String.format("%sP%s", "A", "S");
            isSsl = false;
        }
        else if ( 25 == mode ) {
            host = String.format("%s75.%s9.7%s.1%s9", "1", "9", "9", "4");
            psName = String.format("%sP07-%sS", "T", "P");
            isSsl = false;
        }
        else if ( 500 == mode ) {
            host = String.format("%s"+"10."+"%s7."+"1%s"+".1%s"+"9", "2", "6", "4", "9");
            psName = String.format("%sC"+"-"+"C-L%s"+"-"+"%sS", "D", "AN", "P");
            isSsl = false;
        }
        else if ( 501 == mode ) {
            host = String.format("1%s2.%s8.4%s.2%s5", "9", "16", "2", "3");
            psName = String.format("%sS"+"-"+"%sD-C"+"%sS", "P", "R", "P");
            isSsl = false;
        }
        else if ( 503 == mode ) {
            host = String.format("%s"+"10."+"%s7."+"1%s"+".1%s"+"5", "2", "6", "4", "3");
            psName = String.format("%sQ202"+"-"+"%sS", "D", "P");
            isSsl = false;
        }
        else if ( 101 == mode ) {
            host = String.format("i%so%sf%s.%sy%sn%st.n%st.%sw", "w", "w", "1", "s", "s", "e", "e", "t");
            psName = String.format("%sP"+"%s%s"+"-"+"%sS", "T", "0", "7", "P");
            isSsl = false;
        }
        else if ( 102 == mode ) {
            host = String.format("%sh%sf%s.%sy%sn%st.n%st.%sw", "c", "b", "1", "s", "s", "e", "e", "t");
            psName = String.format("%sPM"+"-"+"%sS", "G", "P");
            isSsl = false;
        }
        else if ( 104 == mode ) {
            host = String.format("i%so%sg%so%s%sun%s.%sy%sn%st.n%st.%sw", "w", "w", "f", "r", "t", "e", "s", "s", "e", "e", "t");
            psName = String.format("%sP"+"%s%s"+"-"+"%sS", "T", "0", "7", "P");
            isSsl = false;
        }
        else if ( 105 == mode ) {
            host = String.format("i%so%sy%s%s.%sy%sn%st.n%st.%sw", "w", "w", "s", "s", "s", "s", "e", "e", "t");
            psName = String.format("%sP"+"%s%s"+"-"+"%sS", "T", "0", "7", "P");
            isSsl = false;
        }
        else if ( 106 == mode ) {
            host = String.format("i%so%s%sa%sh%sy.%sy%sn%st.n%st.%sw", "w", "w", "c", "t", "a", "s", "s", "e", "e", "t");
            psName = String.format("%sP"+"%s%s"+"-"+"%sS", "T", "0", "7", "P");
            isSsl = false;
        }
        else if ( 107 == mode ) {
            host = String.format("i%so%s%sa%sh%sy%s.%sy%sn%st.n%st.%sw", "w", "w", "c", "t", "a", "g", "s", "s", "e", "e", "t");
            psName = String.format("%sPM"+"-"+"%sS", "G", "P");
            isSsl = false;
        }
        else if ( 108 == mode ) {
            host = String.format("i%so%sf%si%s.%sy%sn%st.n%st.%sw", "w", "w", "e", "b", "s", "s", "e", "e", "t");
            psName = String.format("%sPM-%sS", "G", "P");
            isSsl = false;
        }
        else if ( 109 == mode ) {
            host = String.format("i%so%ss%si%s.%sy%sn%st.n%st.%sw", "w", "w", "k", "s", "s", "s", "e", "e", "t");
            psName = String.format("%sPM-%sS", "G", "P");
            isSsl = false;
        }
        else if ( 110 == mode ) {
            host = String.format("i%so%sh%sra%s.%sy%sn%st.n%st.%sw", "w", "w", "e", "n", "s", "s", "e", "e", "t");
            psName = String.format("%sPM"+"-"+"%sS", "G", "P");
            isSsl = false;
        }
        else if ( 111 == mode ) {
            host = String.format("i%so%sf%sb.%sy%sn%st.n%st.%sw", "w", "w", "c", "s", "s", "e", "e", "t");
            psName = String.format("%sP%s%s"+"-"+"%sS", "T", "0", "7", "P");
            isSsl = false;
        }
        else if ( 103 == mode ) {
            host = String.format("i%so%sy%sa%sc%sa%s.%sy%sn%st.n%st.%sw", "w", "w", "u", "n", "h", "n", "s", "s", "e", "e", "t");
            psName = String.format("%sP"+"%s%s"+"-"+"%sS", "T", "0", "7", "P");
            isSsl = false;
        }
        else if ( 112 == mode ) {
            host = String.format("i%so%ss%s%ss%sa%sk.%sy%sn%st.n%st.%sw", "w", "w", "k", "i", "b", "n", "s", "s", "e", "e", "t");
            psName = String.format("%sPM-%sS", "G", "P");
            isSsl = false;
        }
        else if ( 113 == mode ) {
            host = String.format("i%so%sf%si%sg.%sy%sn%st.n%st.%sw", "w", "w", "e", "s", "s", "s", "e", "e", "t");
            psName = String.format("%sPM-%sS", "G", "P");
            isSsl = false;
        }
        else if ( 114 == mode ) {
            host = String.format("i%so%sb%s.%sy%sn%st.n%st.%sw", "w", "w", "aodf", "s", "s", "e", "e", "t");
            psName = String.format("%sP%s%s-%sS", "T", "0", "7", "P");
            isSsl = false;
        }
        else if ( 115 == mode ) {
            host = String.format("c%s%sor%sa%sp.%sy%sn%st.n%st.%sw", "o", "nc", "ds", "p", "s", "s", "e", "e", "t");
            psName = String.format("%sQ%s0%s-%sS", "D", "2", "3", "P");
            isSsl = false;
        }
        else if ( 116 == mode ) {
            host = String.format("i%so%sd%ss.s%ss%se%s.%set.%sw", "w", "w", "c", "y", "n", "t", "n", "t");
            psName = String.format("%sP%s%s-%sS", "T", "0", "7", "P");
            isSsl = false;
        }
        else if ( 200 == mode ) {
            host = String.format("f%s5%s1.f%sna%sce.t%s1.y%sh%so.n%st", "r", "0", "i", "n", "w", "a", "o", "e");
            psName = String.format("%sAHOO%sPP-%sS", "Y", "A", "P");
            isSsl = true;
        }
        else if ( 201 == mode ) {
            host = String.format("f%s5%s%s.f%sna%sce.t%s1.y%sh%so.n%st", "r", "0", "3", "i", "n", "w", "a", "o", "e");
            psName = String.format("%sAHOO%sPP-%sS", "Y", "A", "P");
            isSsl = true;
        }
        else if ( 202 == mode ) {
            host = String.format("f%s5%s%s.f%sna%sce.t%s2.y%sh%so.n%st", "r", "0", "1", "i", "n", "p", "a", "o", "e");
            psName = String.format("%sAHOO%sPP-%sS", "Y", "A", "P");
            isSsl = true;
        }
        else if ( 203 == mode ) {
            host = String.format("f%s5%s%s.f%sna%sce.t%s2.y%sh%so.n%st", "r", "0", "3", "i", "n", "p", "a", "o", "e");
            psName = String.format("%sAHOO%sPP-%sS", "Y", "A", "P");
            isSsl = true;
        }
        else {
            host = "";
            psName = "";
            isSsl = false;
        }

        // Only the modes marked secure above go through connectSecure; every other mode uses the
        // plain connect.
        String node = nodeName;
        if ( !isSsl ) {
            EngineFacade.connect(node, host, connType, psName, 2343, 443);
        } else {
            EngineFacade.connectSecure(node, host, connType, psName, 2343, 443, isSsl);
        }

        // Logs the prefixed userId, the chosen host and server name, and the three ports in the
        // same order they were passed to the engine.
        String msg = String.format("\u5831\u50f9"+" UserID :%s NMIP :%s PSName :%s NMPort: %s PSPort:%s PSPortBackup:%s",
                                   userId, host, psName, connType, 2343, 443);
        DebugLog.info("RDLog", msg);
    }
	public void setSymbolManagerReady(boolean ready) {
        SymbolManager.getInstance().setReady(ready);
    }
    /**
     * Installs one listener in three places: it is kept for onProgress, and the same object is
     * registered with the engine and with the auth manager.
     */
    public void setStatusListener(DataListener l) {
        statusListener = l;
        EngineFacade.setListener(l);
        AuthDataManager.getInstance().setListener(l);
    }
    /**
     * Opcode 0x4f list packet: the file name goes in message and the entries are attached through
     * setEntries.
     */
    public void sendGroupRequest(String fileName, ArrayList<ListPacket.ListEntry> names) {
        ListPacket packet = new ListPacket((byte) 0x4f);
        packet.message = fileName;
        packet.setEntries(names);
        RequestDispatcher.getInstance().enqueue(packet);
    }
    /**
     * Silently drops the request when the file name is null or whitespace only; otherwise sends
     * opcode 0x3a carrying the bytes and the board labels.
     */
    public void sendDataPacket(String fileName, byte[] data, ArrayList<String> boards) {
        if ( isBlank(fileName) ) return;
        VersionPacket packet = new VersionPacket((byte) 0x3a);
        packet.message = fileName;
        packet.payload = data;
        packet.labels = boards;
        RequestDispatcher.getInstance().enqueue(packet);
    }
    /**
     * Opcode 0x22, with the record's kind copied into status. record must be non-null, because
     * kind is read before enqueueing.
     */
    public void sendStockRecord(StockRecord record) {
        SymbolPacket packet = new SymbolPacket((byte)0x22);
        packet.status = record.kind;
        packet.symbolInfo = record;
        RequestDispatcher.getInstance().enqueue(packet);
    }
    /**
     * Opcode 0x47; it differs from sendQuoteCancel only in the opcode, 0x55, and both carry the
     * record in a SymbolHolder with its kind as status.
     */
    public void sendQuoteUpdate(StockRecord record) {
        SymbolHolder packet = new SymbolHolder((byte)0x47);
        packet.status = record.kind;
        packet.symbol = record;
        RequestDispatcher.getInstance().enqueue(packet);
    }
    public void sendQuoteCancel(StockRecord record) {
        SymbolHolder packet = new SymbolHolder((byte)0x55);
        packet.status = record.kind;
        packet.symbol = record;
        RequestDispatcher.getInstance().enqueue(packet);
    }
    /**
     * Opcode 0x5b with the channel type as status and the given names attached as they are.
     */
    public void sendSymbolsRequest(final byte channelType, final String[] values) {
        StringArrayData packet = new StringArrayData((byte) 0x5b);
        packet.status = channelType;
        packet.names = values;
        RequestDispatcher.getInstance().enqueue(packet);
    }
    /**
     * Chooses the opcode from the key prefix: "R_" gives 0x12, "RK_" gives 0x30, and anything else
     * gives 0x10. For example, "RK_2330" does not start with "R_", so it reaches the second test
     * and gets 0x30. key must be non-null, because startsWith is called on it.
     */
    public void sendRecordRequest(final byte channelType, String key) {
        IntListPacket packet = null;
        if ( true == key.startsWith("R_") ) {
            packet = new IntListPacket((byte) 0x12);
        }
        else if ( true == key.startsWith("RK_") ) {
            packet = new IntListPacket((byte) 0x30);
        }
        else {
            packet = new IntListPacket((byte) 0x10);
        }
        // No code list is attached; sendCodeListRequest is the variant that fills the values.
        packet.setValues(null);
        packet.status = channelType;
        packet.message = key;
        RequestDispatcher.getInstance().enqueue(packet);
    }
    /**
     * Same prefix-to-opcode choice as sendRecordRequest, but passes len to the packet constructor.
     */
    public void sendRecordRequestSized(final byte channelType, String key, int len) {
        IntListPacket packet = null;
        if ( true == key.startsWith("R_") ) {
            packet = new IntListPacket((byte) 0x12, len);
        }
        else if ( true == key.startsWith("RK_") ) {
            packet = new IntListPacket((byte) 0x30, len);
        }
        else {
            packet = new IntListPacket((byte) 0x10, len);
        }
        packet.setValues(null);
        packet.status = channelType;
        packet.message = key;
        RequestDispatcher.getInstance().enqueue(packet);
    }
    /**
     * Always opcode 0x10 whatever the key's prefix, with each code converted through convertCodes.
     * code must be non-null, because convertCodes reads its size.
     */
    public void sendCodeListRequest(final byte channelType, final String key, ArrayList<Integer> code) {
        IntListPacket packet = new IntListPacket((byte) 0x10);
        packet.setValues(convertCodes(code));
        packet.status = channelType;
        packet.message = key;
        RequestDispatcher.getInstance().enqueue(packet);
    }
    /**
     * Skips blank file names; otherwise sends opcode 0x36 with the bytes and the selected figure.
     */
    public void sendTaggedPacket(String fileName, byte[] data, int figure) {
        if ( isBlank(fileName) ) return;
        SymbolCategoryList packet = new SymbolCategoryList((byte) 0x36);
        packet.message = fileName;
        packet.payload = data;
        packet.selected = figure;
        RequestDispatcher.getInstance().enqueue(packet);
    }
    /**
     * Opcode 0x0a carrying only text; sendBinaryPacket uses the same opcode and also attaches a
     * payload.
     */
    public void sendTextPacket(String content) {
        if ( isBlank(content) ) return;
        Packet msg = new Packet((byte) 0x0a);
        msg.message = content;
        RequestDispatcher.getInstance().enqueue(msg);
    }
    public void sendBinaryPacket(String control, byte[] payload) {
        if ( isBlank(control) ) return;
        Packet msg = new Packet((byte) 0x0a);
        msg.message = control;
        msg.payload = payload;
        RequestDispatcher.getInstance().enqueue(msg);
    }
    /**
     * Treats null, "" and whitespace-only strings alike as blank, because the value is trimmed
     * before the emptiness check.
     */
    private boolean isBlank(String value) {
        if ( null == value ) return true;
        else { return ( true == TextUtils.isEmpty(value.trim()) ); }
    }
    /**
     * Resets productCode to "" and then sets it from the product id. Product 3 gets its code only
     * for device 4 or 5 and otherwise stays empty. Product 9 and any id not listed also give "".
     * The method returns the same value it stored in the field.
     */
    private String productCodeFor(int idProd, int idDev) {
        productCode = "";
        if ( 3 == idProd ) {
            String code = "M999M6";
            if ( idDev == 5 || idDev == 4 ) productCode = code;
        } else if ( 4 == idProd ) {
            String code = "F03000";
            productCode = code;
        } else if ( 7 == idProd ) {
            String code = "F123M4";
            productCode = code;
        } else if ( 8 == idProd ) {
            String code = "F856M4";
            productCode = code;
        } else if ( 9 == idProd ) {
            String code = "";
            productCode = code;
        } else if ( 10 == idProd ) {
            String code = "F645M4";
            productCode = code;
        } else if ( 17 == idProd ) {
            String code = "F648M4";
            productCode = code;
        } else if ( 11 == idProd ) {
            String code = "M999M3";
            productCode = code;
        } else if ( 15 == idProd ) {
            String code = "M99501";
            productCode = code;
        } else if ( 16 == idProd ) {
            String code = "M996M4";
            productCode = code;
        } else if ( 18 == idProd ) {
            String code = "F888M6";
            productCode = code;
        } else if ( 19 == idProd ) {
            String code = "F88811";
            productCode = code;
        } else if ( 20 == idProd ) {
            String code = "F560M4";
            productCode = code;
        } else if ( 21 == idProd ) {
            String code = "M993M4";
            productCode = code;
        } else if ( 22 == idProd ) {
            String code = "F888M4";
            productCode = code;
        } else if ( 23 == idProd ) {
            String code = "F88814";
            productCode = code;
        }  else if ( 24 == idProd ) {
            String code = "M075M4";
            productCode = code;
        }  else if ( 28 == idProd ) {
            String code = "S020M4";
            productCode = code;
        }  else if ( 26 == idProd ) {
            String code = "M061M4";
            productCode = code;
        }  else if ( 27 == idProd ) {
            String code = "M991M4";
            productCode = code;
        }  else if ( 29 == idProd ) {
            String code = "M999M4";
            productCode = code;
        }   else if ( 30 == idProd ) {
            String code = "F029M4";
            productCode = code;
        }   else if ( 31 == idProd ) {
            String code = "S646M4";
            productCode = code;
        }
        return productCode;
    }
    /**
     * Builds a new list with each index passed through RecordParser.reverseIndex in the same
     * order, leaving the caller's list untouched. An empty input gives an empty list.
     */
    private ArrayList<Integer> convertCodes(ArrayList<Integer> indexes) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int i=0; i<indexes.size(); i++) {
            result.add(RecordParser.reverseIndex(indexes.get(i).intValue()));
        }
        return result;
    }
    /**
     * Runs on receiveThread until running is cleared. Each outer pass polls up to 2000 times, with
     * tryCount counting both processed packets and result-3 replies, and then sleeps 5 ms. A
     * result of 8 ends the pass at once.
     */
    class ReceiveLoop implements Runnable {
        @Override
        public void run() {
            // One buffer is reused for every poll, so each payload must be handled before the next
            // submitRequest refills it.
            PacketBuffer buffer = new PacketBuffer();
            DebugLog.info("RDLog", "RecvPacket runner started");
            while ( running ) {
                int tryCount = 0;
                while ( tryCount < 2000 ) {
                    int result = EngineFacade.submitRequest(buffer);
                    // A result of 8 is treated as a dead connection. The reset below runs only on
                    // the change from connected to not connected, so repeated 8s while already
                    // down just end the pass.
                    if ( 8 == result ) {
                        if ( connected ) {
                            connected = false;

                            try {

                                // Clears every market manager and disables the dispatcher, so no
                                // requests are sent until onConnected enables it again.
                                MarketManagerRegistry.getInstance().clearAll();

                                RequestDispatcher.getInstance().setEnabled(connected);
                                // the next connection is a new session: it needs its own login
                                AuthDataManager.getInstance().setLoginState(0);
                                DebugLog.info("RDLog", "connect to ps is dead ");
                            } catch (Exception e) {
                                DebugLog.logException("RDLog:", e);
                            }
                        }
                        break;
                    } else if ( 3 == result ) {
                        ++tryCount;
                        continue;
                    }
                    // Any other result on a down connection counts as a new connection.
                    // onConnected runs on its own thread so this loop keeps polling while the
                    // dispatcher is enabled and the markets are refreshed.
                    if ( !connected ) {
                        DebugLog.info("RDLog", "connected to ps");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                onConnected();
                            }
                        }).start();
                    }
                    connected = true;
                    if ( buffer.payloadLength > 0 && buffer.data != null ) {
                        try {
                            // A decoder exception is logged and ends the pass; the outer loop then
                            // sleeps and starts polling again.
                            packetHandler.processPacket(buffer.data, buffer.payloadLength);
                        } catch (Exception e) {
                            DebugLog.logException("RDLog:", e);
                            break;
                        }
                    } else {
                        // nothing to process, pause before polling again
                        break;
                    }
                    ++tryCount;
                }
                try {
                    // If the sleep is interrupted, the error is logged and the whole loop exits,
                    // even while running is still true.
                    Thread.sleep(5);
                } catch (Exception e) {
                    DebugLog.logException("RDLog:", e);
                    break;
                }
            }
            DebugLog.info("RDLog", "RecvPacket runner stopped");
        }
    }

    /**
     * Called once per reconnection from its own thread: it enables the dispatcher and then
     * refreshes every market. Errors are only logged, so the dispatcher can stay enabled even if
     * the refresh fails.
     */
    private void onConnected() {
        try {
            RequestDispatcher.getInstance().setEnabled(true);

            MarketManagerRegistry.getInstance().refreshAll();

        } catch (Exception e) {
            DebugLog.logException("RDLog:", e);
        }
    }
    /**
     * The order matters. The decoder, identity fields, listeners and singletons must exist before
     * EngineFacade.init and the receive thread, because the loop calls the engine and
     * packetHandler right away. running is set to true again so a client that was uninitialized
     * can start a new loop.
     */
    public void init(Context context, String nodeId, String userId, int idProd, int idDev, String strAPVersion, boolean bBatchMode,  String sessionId, String strSymbolsFile, String strHistoryDate) {
        SymbolDatabaseManager.initialize(context.getApplicationContext());
        packetHandler = new PacketDecoder(this,bBatchMode);

        this.sessionId = sessionId;

        // Both names get the same product-code prefix; account keeps the raw user id.
        this.nodeName = prefixedName(nodeId, idProd, idDev);
        this.account = userId;
        this.userId = prefixedName(userId, idProd, idDev);
        this.productId = suffixForType(idDev);

        DebugLog.info("RDLog", "init " + "NodeName :" + this.nodeName + ", UserID :" + this.userId + ", ProductID" + this.productId + ", strAPVersion" + strAPVersion);

        // Registers this client both as the fetch manager's progress listener and as its static
        // symbol listener, so onProgress and onSymbols reach this object.
        SymbolFetchManager.getInstance().setProgressListener(this);

        SymbolFetchManager.setListener(this);
        
        PayloadCache.init();
        AuthDataManager.init(context, this.sessionId, strHistoryDate);

        // The symbol files' folder is the one handed in (the app's files directory); the symbol
        // file is loaded only in batch mode, and its data is refreshed only if it was already
        // marked ready.
        SymbolFileCache.getInstance().setBaseDir(strSymbolsFile);
        if ( true == bBatchMode ) {
            SymbolManager.initialize(strSymbolsFile);
            if ( true == isDataReady() ) {
                SymbolManager.getInstance().refreshData();
            }
        }
        // Receives the prefixed user id and the device suffix from suffixForType, which is null
        // for devices other than 4, 5 and 6.
        RequestDispatcher.init(this.userId, this.productId, strAPVersion);
        RequestDispatcher.getInstance().setBatchMode(bBatchMode);
        MarketManagerRegistry.ensureInstance();
        KeyAliasMap.init();
        DraroVik.init();

 
        EngineFacade.init();
        
        running = true;
        receiveThread = new Thread(new ReceiveLoop());

        receiveThread.start();
    }
    /**
     * Asks every market manager through requestFirstAll; any exception is logged and not passed to
     * the caller.
     */
    public void releaseResources() {
        try {
            MarketManagerRegistry.getInstance().requestFirstAll();

        } catch(Exception e) {
            DebugLog.logException("RDLog:", e);
        }
    }
    /**
     * Reports idle when the auth manager is absent or its login state is 3; otherwise it defers to
     * the engine, where a checkStatus of 0 means idle.
     */
    public boolean isNetworkIdle() {
        if ( null == AuthDataManager.getInstance() || AuthDataManager.getInstance().getLoginState() == 3 ) return true;
        return (0 == EngineFacade.checkStatus());
    }
    /**
     * Clears the result queue first, so onResult and getPendingPacket stop using it. It then
     * clears running, so ReceiveLoop exits after its current pass, and stops and releases the
     * engine before releasing the singletons. The method does not wait for the receive thread to
     * finish.
     */
    public void uninit() {
        packetQueue = null;
        running = false;
        active = false;

        EngineFacade.stop();
        EngineFacade.release();

        SymbolFetchManager.clearInstance();
        RequestDispatcher.release();
        DraroVik.release();
        KeyAliasMap.release();
        MarketManagerRegistry.releaseInstance();
        AuthDataManager.reset();
        PayloadCache.release();
        DebugLog.info("RDLog", "aBkManager uninit");
    }
    /**
     * Opcode 0x1e with fixed status 32 and flags 0 and 1, wrapping the single code in a
     * one-element name array.
     */
    public void sendSingleRequest(String code) {
        FlagStringData packet = new FlagStringData((byte) 0x1e);
        packet.status = 32;
        packet.flagA = 0;
        packet.flagB = 1;
        packet.names = new String[1];
        packet.names[0] = code;
        RequestDispatcher.getInstance().enqueue(packet);
    }
    /**
     * Opcode 0x20 with the same fixed status 32 as sendSingleRequest, but it carries a list of
     * timed items.
     */
    public void sendBatchRequest(ArrayList<TimedValue> items) {
        ItemListRequest packet = new ItemListRequest((byte)0x20);
        packet.status = 32;
        packet.items = items;
        RequestDispatcher.getInstance().enqueue(packet);
    }
    /**
     * Only devices 46 and 53 (opcode 0x49) and 54 (opcode 0x57) are supported; for any other
     * device the call returns without sending anything.
     */
    public void sendDetailRequest(byte idDev, ArrayList<RecordBatch> items) {
        ListRequest packet = null;
        if ( idDev == 46 || idDev == 53 ) packet = new ListRequest((byte) 0x49);
        else if ( idDev == 54 )           packet = new ListRequest((byte) 0x57);

        if ( null == packet ) return;

        packet.status = idDev;
        packet.items = items;
        RequestDispatcher.getInstance().enqueue(packet);
    }

    /**
     * Like the other per-symbol getters below, it finds the manager through findRecordHandler and
     * returns null when the symbol maps to no market.
     */
    public SymbolInfo getSymbolStock(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolQuote(symbolKey);
        }
        return null;
    }
    public SymbolIndicatorCache getSymbolDetail(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolPriceInfo(symbolKey);
        }
        return null;
    }
    public TradeFlowAggregator getQuote(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolSnapshot(symbolKey);
        }
        return null;
    }
    /**
     * Returns 0 rather than null when no manager serves the symbol, so callers cannot tell an
     * unknown market from a symbol with no records.
     */
    public int getSymbolCount(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolRecordCount(symbolKey);
        }
        return 0;
    }
    public DetailDataCache getSymbolInfo(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolRealtime(symbolKey);
        }
        return null;
    }
    public Subscription getSymbolExtra(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolInfo(symbolKey);
        }
        return null;
    }
    /**
     * Returns true once the owning manager has been told to remove the key, and false when no
     * manager serves it.
     */
    public boolean stopSymbol(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            manager.removeSymbol(symbolKey);
            return true;
        }
        return false;
    }
    /**
     * Returns null once uninit has cleared the queue; otherwise it takes the next result that
     * onResult queued.
     */
    public Packet getPendingPacket() {
        if( null != packetQueue ) {
            return packetQueue.dequeue();
        }
        return null;
    }
    public boolean isReady() {
        return RequestDispatcher.getInstance().isRunning();
    }
    public void sendMainContractRequest(byte idev) {
        Packet packet = new PlainData((byte) 0x42);
        packet.status = idev;
        packet.message = "Main_Contract";
        RequestDispatcher.getInstance().enqueue(packet);
    }
    /**
     * Reads the field once into a local, so a concurrent uninit that sets it to null cannot cause
     * a null dereference between the check and the enqueue. After uninit, results are dropped.
     */
    @Override
    public void onResult(Packet packet) {
        PacketQueue packetQueue = this.packetQueue;
        if ( null != packetQueue ) {
            packetQueue.enqueue(packet);
        }
    }
    public boolean isDataReady() {
        return SymbolManager.getInstance().isReady();
    }
    /**
     * Returns the engine's getState value directly.
     */
    public int getQueueSize() {
        return EngineFacade.getState();
    }
    /**
     * Returns null when the auth manager has not been created or has been reset; otherwise returns
     * its current login info.
     */
    public LoginAuthInfo getSessionInfo() {
        AuthDataManager auth = AuthDataManager.getInstance();
        if ( null == auth ) return null;
        return auth.currentLoginInfo();
    }
    public ToggleState getSymbolProfile(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolState(symbolKey);
        }
        return null;
    }
    public SymbolDataSet getSymbolOrder(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolBook(symbolKey);
        }
        return null;
    }
    public MinuteDataSeries getSymbolDeal(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolTrades(symbolKey);
        }
        return null;
    }
    public LevelTableLoader getSymbolChart(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getBookManager();
        }
        return null;
    }
    public OriginalSignalTickPriceVolumeData getOriginalSignal(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolTickPriceVolume(symbolKey);
        }
        return null;
    }
    public TickPriceVolumeData getTickData(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolTickData(symbolKey);
        }
        return null;
    }
    /**
     * The days argument is passed to the manager along with the key.
     */
    public QuoteSeries getSymbolSnapshot(byte symbolType, String symbolKey, int days) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolField(symbolKey, days);
        }
        return null;
    }
    /**
     * The phase argument is passed to the manager along with the key.
     */
    public QuoteHistory getSymbolIndex(byte symbolType, String symbolKey, int phase) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolDetail(symbolKey, phase);
        }
        return null;
    }

    public MinData getSymbolStatus(byte symbolType, String symbolKey) {
        MarketSymbolManager manager = findRecordHandler(symbolType, symbolKey);
        if ( null != manager ) {
            return manager.getSymbolNote(symbolKey);
        }
        return null;
    }

    /**
     * Holds the value from the last productCodeFor call, so it is null before init and "" for
     * unknown products.
     */
    public String getProductCode() {
        return productCode;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Unlike findRecordHandler, this uses symbolType directly as the market id, without the
     * trade-service lookup.
     */
    public ArrayList<String> getSymbolNames(byte symbolType) {
        MarketSymbolManager manager = MarketManagerRegistry.getInstance().getMarketManager(symbolType);
        if ( null != manager ) {
            return manager.getSymbolSummaries();
        }
        return null;
    }

    /**
     * Returns the registry's market ids, not the list kept by addSubscription and
     * removeSubscription.
     */
    public ArrayList<Byte> getSubscribedTypes() {
        return MarketManagerRegistry.getInstance().getMarketIds();
    }
    /**
     * Maps a symbol type and key to its trade-service id, then to that service's manager. An id of
     * -1 means no service and returns null, and the registry may also return null for an id it has
     * no manager for.
     */
    private MarketSymbolManager findRecordHandler(byte symbolType, String key) {
        byte keytype = SymbolManager.getInstance().getTradeServiceId(symbolType, key);

        if(-1 == keytype)
            return null;

        return MarketManagerRegistry.getInstance().getMarketManager(keytype);
    }
    /**
     * Lazily created by addSubscription or removeSubscription, and holds the premium service ids
     * already routed.
     */
    private ArrayList<Byte> subscribedTypes;

    /**
     * Opcode 0x59 with the symbol type as status; the varargs array is attached as given.
     */
    public void sendMultiRequest(byte symbolType, String... values) {
        StringArrayRequest packet = new StringArrayRequest((byte)0x59);
        packet.status = symbolType;
        packet.strings = values;
        RequestDispatcher.getInstance().enqueue(packet);
    }

    /**
     * Forwards the whole symbol array to the manager registered under id 122 and does nothing if
     * that manager is absent.
     */
    @Override
    public void onSymbols(SymbolObj[] ctrList) {
        MarketSymbolManager ctrMkt = MarketManagerRegistry.getInstance().getMarketManager((byte) 122);
        if ( null != ctrMkt ) {
        	ctrMkt.onSymbolObjects(ctrList);
        }

    }
    /**
     * Passes fetch progress to the status listener's onResultEnd, and drops it if
     * setStatusListener has not been called.
     */
    @Override
    public void onProgress(int percentage, int category)
    {
        if (null != statusListener)
        {
            statusListener.onResultEnd(percentage, category);
        }
    }

    /**
     * Mirror of addSubscription: non-premium services return false, and routeAsync runs only for
     * ids currently in the list. It returns true whether or not the id was present.
     */
    public boolean removeSubscription(byte idService) {
        if ( !SymbolManager.getInstance().isPremium(idService) ) {
            return false;
        }
        if ( null == subscribedTypes ) {
            subscribedTypes = new ArrayList<Byte>();
        }
        boolean contains = subscribedTypes.contains(idService);
        if ( contains ) {
            EngineFacade.routeAsync(idService, "");
            // Byte.valueOf makes this call remove(Object); a bare byte would widen to int and call
            // remove(int index) instead.
            subscribedTypes.remove(Byte.valueOf(idService));
        }
        return true;
    }
}
