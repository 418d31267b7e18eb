/*
 * Obtains the LevelTable for one market type, either from the table SymbolManager already holds or
 * by sending a request packet, and tracks progress in state. The constructor tries the held table
 * first and otherwise decides whether a request is needed. requestTable enqueues the request, and
 * applyResponse stores the returned table and marks it loaded.
 */
package app.pricing;

import java.util.ArrayList;
import java.util.Collections;

import request.Packet;
import request.RequestDispatcher;
import request.SessionPacket;

public class LevelTableLoader {
    private byte marketType = 0;
    private int state = 0;// 0->not request, 1->requested, 2->loaded

    private LevelTable table = null;

    /**
     * Only these original service types need a table; any other type counts as loaded, with no
     * table.
     */
    private final Byte[] validTypes = {
            (byte) 16, (byte) 17,
            (byte) 122, (byte) 1,
            (byte) 109, (byte) 106,
            (byte) 6, (byte) 22,
            (byte) 21, (byte) 105,
            (byte) 8, (byte) 14
    };

    private ArrayList<Byte> typeList = new ArrayList<Byte>();

    public LevelTableLoader(byte marketType) {
        this.marketType = marketType;
        Collections.addAll(this.typeList, this.validTypes);
        if (!loadCached()) {
            checkCachedState();
        }
    }

    public LevelTable getTable() {
        return table;
    }

    public boolean isLoaded() {
        return (state == 2);
    }

    public boolean applyResponse(SessionPacket response) {
        synchronized (this) {
            state = 2;
            table = response.session;// 缓存结果
        }
        return true;
    }

    public void requestTable() {
        synchronized (this) {
            // Sends only from state 0, so repeated calls while a request is pending or done send
            // nothing.
            if (state == 0) {
                Packet request = new SessionPacket(46);
                state = 1;
                request.status = marketType;
                request.message = "";

                boolean success = RequestDispatcher.getInstance().enqueue(
                        request);
                // Resets to 0 when enqueueing fails, so a later call can retry.
                if (!success) {
                    state = 0;
                }
            }
        }
    }

    public void checkCachedState() {
        state = 0;
        if (!this.typeList.contains(app.config.parser.SymbolManager
                .getInstance().getOriginalService(this.marketType))) {// types outside the list need no table
            state = 2;
        }
    }

    public boolean loadCached() {
        LevelTable table = app.config.parser.SymbolManager.getInstance()
                .getServiceInfo(this.marketType);
        if (table != null) {
            this.table = table;
            state = 2;
            return true;
        }
        return false;
    }
}
