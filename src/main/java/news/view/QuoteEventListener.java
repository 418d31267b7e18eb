/*
 * Declares callbacks for decoded quote-feed packets, text notices and connection state. There is
 * one method per packet or message kind. None has a default, so every BrokerListener
 * implementation must supply all of them. Most message callbacks lead with a byte res, and many
 * pair it with a String.
 */
package news.view;

import java.util.ArrayList;

import app.pricing.LevelTable;

import request.MapRequest;
import request.SymbolList;
import request.SymbolObjListData;
import request.TimePacket;
import request.LoginAuthInfo;
import request.SymbolGroup3;
import request.TimedText;
import request.SymbolListPacket;
import request.ExtendedRequest;
import request.ReplyPacket;
import request.ByteSymbolData;
import request.StatusPacket;
import request.DataPacket;
import request.SymbolIndex;
import request.CountPacket;
import request.SymbolBuffer;
import request.SymbolGroup2;

public interface QuoteEventListener {
    /**
     * Connection state also arrives through onConnected, so an implementation may hear both
     * booleans.
     */
    void setConnectionState(boolean connected);

    /**
     * Shares SymbolGroup3 with onKlineUpdate, so one packet type feeds two callbacks.
     */
    void onSnapshot(SymbolGroup3 snapshot);

    void onTickUpdate(ExtendedRequest request);

    void onDepthUpdate(TimedText packet);

    void onKlineUpdate(SymbolGroup3 packet);

    void onVolumeUpdate(SymbolIndex packet);

    void onFutureUpdate(SymbolBuffer packet);

    void onRealtimeUpdate(CountPacket packet);

    void onIndexUpdate(DataPacket packet);

    void onRankUpdate(ReplyPacket packet);

    void onAlertUpdate(StatusPacket packet);

    void onTradeUpdate(SymbolGroup2 packet);

    /**
     * Same packet type as onMarketData.
     */
    void onQuoteReply(SymbolObjListData packet);

    void onMarketData(SymbolObjListData packet);

    /**
     * request.SymbolList, shared with onOrderStatus; not the app.dataset type used by NewsView.
     */
    void onOrderReply(SymbolList orderList);

    void onSymbolUpdate(ByteSymbolData packet);

    void onAccountChanged(MapRequest request);

    void onOrderStatus(SymbolList orderList);

    void onPositionUpdate(TimePacket packet);

    void onBalanceUpdate(LoginAuthInfo balanceInfo);

    void onStatusChange(SymbolListPacket packet);

    /**
     * Both res and status are bytes, so swapped arguments still compile; keep the order.
     */
    void onFlagUpdate(byte res, String command, int type, byte status);

    void onPushMessage(byte res, LevelTable packet);

    /**
     * Same shape as onQuoteUpdate: byte, String, then an ArrayList<Integer>.
     */
    void onListUpdate(byte res, String command, ArrayList<Integer> codeList);

    void onQuoteUpdate(byte res, String command, ArrayList<Integer> indexList);

    void onLoginResult(byte res, String message);

    void onConnected(boolean success);

    void onServerMessage(byte res, String message);

    void onCodeResult(byte res, String command, int errorCode);

    void onWarning(byte res, String message);

    void onTextNotice(byte res, String message);

    void onErrorCode(byte res, String errorCode);

    void onSystemMessage(byte res, String message);

    void onReplyText(byte res, String quote);

    void onMessage(byte res, String message);

    void onAnnouncement(byte res, String message);

    void onNewsMessage(byte res, String message);

    void onTradeMessage(byte res, String message);
}
