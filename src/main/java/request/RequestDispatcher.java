/*
 * Queues outgoing request packets in a fixed ring and sends them from a background thread,
 * handling login before anything else and handing many sent requests to RetryQueue so they can be
 * resent. Callers call init once, then setEnabled(true), then enqueue. The RequestRunner thread
 * drains the ring through dequeue every 50 ms. It groups consecutive type-64 packets of one
 * service into a MULTI batch and passes every other type to a PacketBuilder method. The
 * TimeoutRunner thread asks RetryQueue once a second whether a resend is due and pushes due
 * packets back into the same ring, so enqueue and dequeue share the dispatcher's lock. release
 * stops both threads and drops the singleton.
 */
package request;

import app.config.parser.SymbolManager;
import app.fraction.RecordParser;
import app.log.DebugLog;
import app.market.AuthDataManager;
import app.pricing.MarketManagerRegistry;
import app.pricing.MarketSymbolManager;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import net.ixvevel.PacketUtils;
import netutil.EngineFacade;

public class RequestDispatcher {
   /**
    * Set only by init and cleared by release, so getInstance returns null outside that span.
    */
   private static RequestDispatcher instance = null;
   // Ring buffer of pending requests; readIndex == writeIndex with a non-null slot means full
   private Packet[] requestRing = new Packet[1024];
   // Quote requests (type 64) of one service collected for a single MULTI request
   private Packet[] batch = new Packet[30];
   /**
    * Number of filled slots in batch; flushBatch reads batch[0], so every caller flushes only
    * while this is above zero.
    */
   private int batchCount = 0;
   /**
    * Next slot dequeue takes; it wraps from 1023 back to 0.
    */
   private int readIndex = 0;
   /**
    * Next slot enqueue fills; it wraps the same way as readIndex.
    */
   private int writeIndex = 0;
   /**
    * Set true by RequestRunner when it starts and false by stopThreads; processRequests checks it
    * on every pass.
    */
   private volatile boolean running = false;
   private boolean timeoutRunning = false;
   private Thread requestThread = null;
   private Thread timeoutThread = null;
   /**
    * Gate for both enqueue and processRequests; it starts false, so no packet is accepted or sent
    * until setEnabled(true).
    */
   private boolean enabled = false;
   private String appId = null;
   private String channel = null;
   private String extra = "";
   /**
    * Bytes of the last MULTI request built by flushBatch; they are kept after sending.
    */
   private byte[] payload = null;
   /**
    * Maps a service byte, after SymbolManager.getOriginalService, to the type ids written into
    * MULTI requests; flushBatch sends packets one by one for services missing here, and
    * matchesCommand can add entries.
    */
   private Hashtable<Byte, int[]> typeIdTable = new Hashtable();
   /**
    * Five bytes set by the constructor; type 10 and type 58 packets that bring no payload of their
    * own use them.
    */
   private byte[] defaultPayload = null;
   /**
    * When true, canSendBatch lets a MULTI request out only after the login checks pass;
    * setBatchMode copies it into PacketBuilder.simulateMode.
    */
   private boolean batchMode = false;
   /**
    * One type id list per service key in typeIdTable; flushBatch writes each list in the order it
    * is declared.
    */
   private static final int[] typeIdsType1 = new int[]{1057, 125, 404, 413, 129, 132, 133, 184, 185, 509, 508, 506, 507, 126, 130, 131, 101, 113, 102, 114, 103, 115, 104, 116, 105, 117, 106, 118, 107, 119, 108, 120, 109, 121, 110, 122, 111, 123, 112, 124, 758, 766, 759, 767, 760, 768, 761, 769, 762, 770, 763, 771, 764, 772, 765, 773, 645, 646, 647, 143, 206, 207, 871, 182, 734, 735, 736, 737, 431, 432, 433, 205, 632, 2020, 179, 1021, 1000, 894, 257, 258, 276, 277, 743, 745, 744, 746, 275, 235, 1005, 1040, 1041, 156, 157, 158, 159, 160};
   private static final int[] typeIdsType8 = new int[]{1057, 125, 404, 413, 129, 132, 133, 184, 185, 509, 508, 506, 507, 126, 130, 131, 101, 113, 102, 114, 103, 115, 104, 116, 105, 117, 106, 118, 107, 119, 108, 120, 109, 121, 110, 122, 111, 123, 112, 124, 758, 766, 759, 767, 760, 768, 761, 769, 762, 770, 763, 771, 764, 772, 765, 773, 645, 646, 647, 143, 206, 207, 871, 182, 734, 735, 736, 737, 431, 432, 433, 205, 632, 2020, 179, 1021, 1000, 894, 257, 258, 276, 277, 743, 745, 744, 746, 275, 235, 1005, 1040, 1041, 156, 157, 158, 159, 160, 1028};
   private static final int[] typeIdsType14 = new int[]{1057, 125, 404, 413, 129, 132, 133, 126, 130, 131, 101, 113, 102, 114, 103, 115, 104, 116, 105, 117, 106, 118, 107, 119, 108, 120, 109, 121, 110, 122, 645, 646, 647, 143, 206, 207, 137, 345, 138, 140, 574, 323, 324, 325, 326, 327, 182, 734, 735, 736, 737, 632, 2020, 179, 205, 871, 1021, 1000, 894, 257, 258, 276, 277, 743, 745, 744, 746, 275, 235, 156, 157, 158, 159, 160, 1028};
   private static final int[] typeIdsDefault = new int[]{1057, 505, 125, 404, 413, 129, 132, 133, 126, 130, 131, 101, 113, 102, 114, 103, 115, 104, 116, 105, 117, 106, 118, 107, 119, 108, 120, 109, 121, 110, 122, 645, 646, 647, 143, 423, 483, 145, 218, 219, 220, 685, 849, 850, 2020, 290, 182, 215, 530, 531, 532, 791, 792, 793, 533, 534, 535, 509, 508, 507, 506, 501, 1021, 656, 657, 658, 659, 660, 471, 632, 179, 177, 257, 258, 276, 277, 574, 345, 344, 150, 428, 229, 822, 275, 638, 468, 469, 340, 339, 287, 280, 878, 881, 882, 309, 889, 890, 891, 892, 893, 2017, 2018, 205, 743, 744, 745, 746, 880, 137, 1040, 144, 894, 156, 157, 158, 159, 160};
   private static final int[] typeIdsType17 = new int[]{1057, 505, 125, 401, 410, 129, 132, 133, 126, 130, 131, 101, 113, 102, 114, 103, 115, 104, 116, 105, 117, 106, 118, 107, 119, 108, 120, 109, 121, 110, 122, 645, 646, 647, 143, 880, 423, 483, 145, 218, 219, 220, 685, 849, 850, 2020, 290, 182, 215, 530, 531, 532, 791, 792, 793, 533, 534, 535, 509, 508, 507, 506, 501, 1021, 656, 657, 658, 659, 660, 471, 632, 179, 177, 257, 258, 276, 277, 574, 345, 344, 150, 428, 229, 822, 275, 638, 468, 469, 340, 339, 287, 280, 404, 413, 205, 743, 744, 745, 746, 137, 894, 156, 157, 158, 159, 160};
   private static final int[] typeIdsType22 = new int[]{125, 413, 129, 126, 130, 131, 101, 113, 102, 114, 103, 115, 104, 116, 105, 117, 106, 118, 107, 119, 108, 120, 109, 121, 110, 122, 645, 646, 647, 143, 423, 483, 721, 182, 1057, 505, 404, 145, 849, 850, 2020, 290, 215, 530, 531, 532, 791, 792, 793, 533, 534, 535, 509, 508, 507, 506, 501, 1021, 656, 657, 658, 659, 660, 471, 632, 179, 177, 721, 182, 127, 364, 365, 366, 367, 368, 369, 370, 371, 372, 275, 401, 1812, 1813, 1821, 1822, 1823, 1824, 1825, 1826, 1827, 1828, 1829, 1845, 1846, 1848, 1849, 1040, 894, 156, 157, 158, 159, 160};
   private static final int[] typeIdsType21 = new int[]{125, 401, 413, 129, 126, 130, 131, 101, 113, 102, 114, 103, 115, 104, 116, 105, 117, 106, 118, 107, 119, 108, 120, 109, 121, 110, 122, 645, 646, 647, 143, 423, 483, 721, 182, 1057, 505, 404, 145, 849, 850, 2020, 290, 215, 530, 531, 532, 791, 792, 793, 533, 534, 535, 509, 508, 507, 506, 501, 1021, 656, 657, 658, 659, 660, 471, 632, 179, 177, 127, 275, 144, 1821, 585, 586, 457, 456, 1812, 1813, 1821, 1822, 1823, 1824, 1825, 1826, 1827, 1828, 1829, 1845, 1846, 1848, 1849, 1040, 894, 156, 157, 158, 159, 160};
   private static final int[] typeIdsReserved = new int[]{125, 413, 129, 126, 130, 131, 101, 113, 102, 114, 103, 115, 104, 116, 105, 117, 106, 118, 107, 119, 108, 120, 109, 121, 110, 122, 645, 646, 647, 143, 144, 423, 483, 721, 182, 1057, 505, 404, 145, 849, 850, 2020, 290, 215, 530, 531, 532, 791, 792, 793, 533, 534, 535, 509, 508, 507, 506, 501, 1021, 656, 657, 658, 659, 660, 471, 632, 179, 177, 127, 275, 156, 157, 158, 159, 160};
   private static final int[] typeIdsType29 = new int[]{1019, 1057, 125, 184, 185, 129, 126, 130, 131, 144, 221, 156, 157, 158, 159, 160};
   private static final int[] typeIdsType30 = new int[]{1019, 1057, 125, 184, 185, 129, 126, 130, 131, 144, 221, 156, 157, 158, 159, 160};
   private static final int[] typeIdsType122 = new int[]{1057, 505, 125, 404, 413, 129, 132, 133, 126, 130, 131, 101, 113, 102, 114, 103, 115, 104, 116, 105, 117, 106, 118, 107, 119, 108, 120, 109, 121, 110, 122, 645, 646, 647, 143, 423, 483, 145, 218, 219, 220, 685, 849, 850, 1031, 182, 2020, 471, 632, 1021, 179, 177, 290, 275, 156, 157, 158, 159, 160};
   private static final int[] typeIdsType101 = new int[]{1057, 505, 404, 413, 129, 126, 130, 131, 645, 646, 647, 143, 423, 483, 182, 431, 432, 433, 144, 1019, 1827, 125, 275, 1021, 1812, 1813, 1821, 1822, 1823, 1824, 1825, 1826, 1828, 1829, 1845, 1846, 1848, 1849, 1040, 894, 156, 157, 158, 159, 160};
   private static final int[] typeIdsType65 = new int[]{1057, 125, 101, 102, 126, 130, 131, 129, 143, 431, 432, 433, 144, 1019, 156, 157, 158, 159, 160};
   private static final int[] typeIdsType109 = new int[]{1057, 125, 404, 413, 129, 132, 133, 126, 130, 131, 101, 113, 102, 114, 103, 115, 104, 116, 105, 117, 106, 118, 107, 119, 108, 120, 109, 121, 110, 122, 645, 646, 647, 143, 206, 207, 137, 345, 138, 140, 574, 323, 324, 325, 326, 327, 182, 734, 735, 736, 737, 632, 2020, 179, 205, 871, 1021, 1000, 894, 257, 258, 276, 277, 743, 745, 744, 746, 275, 235, 156, 157, 158, 159, 160};
   private static final int[] typeIdsType106 = new int[]{1057, 125, 404, 413, 129, 132, 133, 126, 130, 131, 101, 113, 102, 114, 103, 115, 104, 116, 105, 117, 106, 118, 107, 119, 108, 120, 109, 121, 110, 122, 645, 646, 647, 143, 206, 207, 137, 138, 140, 139, 574, 323, 324, 325, 326, 327, 182, 734, 735, 736, 737, 632, 2020, 179, 205, 871, 1021, 1000, 894, 257, 258, 743, 745, 744, 746, 275, 235, 156, 157, 158, 159, 160};
   private static final int[] typeIdsType6 = new int[]{1057, 125, 404, 413, 129, 132, 133, 126, 130, 131, 101, 113, 102, 114, 103, 115, 104, 116, 105, 117, 106, 118, 107, 119, 108, 120, 109, 121, 110, 122, 645, 646, 647, 143, 206, 207, 182, 734, 735, 736, 737, 431, 432, 433, 205, 871, 632, 2020, 179, 1021, 1000, 894, 743, 745, 744, 746, 275, 156, 157, 158, 159, 160};

   public RequestDispatcher(String id, String ch, String ext) {
      this.appId = id;
      this.channel = ch;
      this.extra = ext;
      this.typeIdTable.put(Byte.valueOf((byte)1), typeIdsType1);
      this.typeIdTable.put(Byte.valueOf((byte)8), typeIdsType8);
      this.typeIdTable.put(Byte.valueOf((byte)14), typeIdsType14);
      // Services 16 and 105 share typeIdsDefault, the same list matchesCommand gives to premium
      // services it finds unregistered.
      this.typeIdTable.put(Byte.valueOf((byte)16), typeIdsDefault);
      this.typeIdTable.put(Byte.valueOf((byte)17), typeIdsType17);
      this.typeIdTable.put(Byte.valueOf((byte)22), typeIdsType22);
      this.typeIdTable.put(Byte.valueOf((byte)21), typeIdsType21);
      this.typeIdTable.put(Byte.valueOf((byte)30), typeIdsType30);
      this.typeIdTable.put(Byte.valueOf((byte)101), typeIdsType101);
      this.typeIdTable.put(Byte.valueOf((byte)65), typeIdsType65);
      this.typeIdTable.put(Byte.valueOf((byte)122), typeIdsType122);
      this.typeIdTable.put(Byte.valueOf((byte)109), typeIdsType109);
      this.typeIdTable.put(Byte.valueOf((byte)106), typeIdsType106);
      this.typeIdTable.put(Byte.valueOf((byte)6), typeIdsType6);
      this.typeIdTable.put(Byte.valueOf((byte)29), typeIdsType29);
      this.typeIdTable.put(Byte.valueOf((byte)105), typeIdsDefault);

      // enqueue and dequeue treat a null slot as free, so both arrays must start out all-null.
      for(int i = 0; i < this.requestRing.length; ++i) {
         this.requestRing[i] = null;
      }

      for(int i = 0; i < this.batch.length; ++i) {
         this.batch[i] = null;
      }

      // Both worker threads start here, before init stores the instance; the request thread sends
      // nothing, and enqueue refuses packets, while enabled is false.
      this.requestThread = new Thread(this.new RequestRunner());
      this.requestThread.start();
      this.timeoutThread = new Thread(this.new TimeoutRunner());
      this.timeoutThread.start();
      this.defaultPayload = new byte[5];
      this.defaultPayload[0] = 16;
      this.defaultPayload[1] = 1;
      this.defaultPayload[2] = 109;
      this.defaultPayload[3] = 122;
      this.defaultPayload[4] = 106;
   }

   /**
    * Returns null before init and after release.
    */
   public static RequestDispatcher getInstance() {
      return instance;
   }

   /**
    * True only when a market manager exists for the packet's status byte, the packet has a
    * message, and that manager knows the message as a symbol; callers drop the packet on false.
    */
   private boolean checkAllowed(Packet info) {
      MarketSymbolManager symbolMgr = MarketManagerRegistry.getInstance().getMarketManager(info.status);
      if (symbolMgr != null && info.message != null) {
         String code = info.message;
         return symbolMgr.hasSymbol(code);
      } else {
         return false;
      }
   }

   class RequestRunner implements Runnable {
      @Override
      public void run() {
         RequestDispatcher.this.running = true;
         DebugLog.debug("RDLog", "RequestRunner started");

         // Each pass drains what it can and then sleeps 50 ms; an exception from processRequests
         // ends only that pass. An interrupt from stopThreads during the sleep lands in the catch
         // below and ends the thread.
         while(RequestDispatcher.this.running) {
            try {
               this.processRequests();
            } catch (Exception e) {
            }

            try {
               Thread.sleep(50L);
            } catch (Exception e) {
               DebugLog.logException("RDLog", e);
               RequestDispatcher.this.running = false;
               break;
            }
         }

         DebugLog.debug("RDLog", "RequestRunner stopped");
      }

      /**
       * Sends queued packets until the ring is empty, the dispatcher is disabled or stopped, or
       * RetryQueue reports no free capacity; no packet is dequeued while a login still has to be
       * sent.
       */
      public void processRequests() {
         while(true) {
            if (RequestDispatcher.this.enabled && RequestDispatcher.this.running) {
                // Setting state 1 before sending the login keeps the next pass from sending a
                // second login request.
                if (AuthDataManager.getInstance() != null && AuthDataManager.getInstance().getLoginState() == 0) {
                   AuthDataManager.getInstance().setLoginState(1);
                   PacketBuilder.sendLoginRequest(RequestDispatcher.this.channel, RequestDispatcher.this.appId, RequestDispatcher.this.extra);
                   AuthDataManager.getInstance().markActive();
                   continue;
                }

                // While login is in state 1 or 3 the loop keeps calling handlePendingLogin and
                // nothing is dequeued; it leaves this loop only after the state changes or the
                // dispatcher is disabled or released.
                if (AuthDataManager.getInstance() != null && (AuthDataManager.getInstance().getLoginState() == 1 || AuthDataManager.getInstance().getLoginState() == 3)) {
                   AuthDataManager.getInstance().expireState();
                   continue;
                }

               // Ends the pass without dequeuing; a partly filled batch stays where it is, since
               // batch and batchCount live on the dispatcher and carry over to the next pass.
               if (RetryQueue.getInstance().available() <= 0) break;

               Packet info = RequestDispatcher.this.dequeue();
               if (info != null) {
                  // Packets flagged hasPayload are taken off the ring and dropped, so they are
                  // neither sent nor tracked.
                  if (info.hasPayload) {
                     continue;
                  }

                  if (info.packetType == 64) {
                     // A batch holds one service only. For example, quote packets for services A,
                     // A, B send one MULTI of two for A, and B then starts a new batch.
                     if (0 != RequestDispatcher.this.batchCount && RequestDispatcher.this.batch[0].status != info.status) {
                        RequestDispatcher.this.flushBatch();
                        RequestDispatcher.this.clearBatch();
                     }

                     // A quote packet that fails checkAllowed is dropped here without retry
                     // tracking.
                     if (true == RequestDispatcher.this.checkAllowed(info)) {
                        RequestDispatcher.this.batch[RequestDispatcher.this.batchCount] = info;
                        ++RequestDispatcher.this.batchCount;
                     }

                     // Flushing at 30 fills the array exactly, so 31 allowed packets of one
                     // service go out as a batch of 30 and then a batch holding the 31st.
                     if (RequestDispatcher.this.batchCount == 30) {
                        RequestDispatcher.this.flushBatch();
                        RequestDispatcher.this.clearBatch();
                     }
                  } else {
                     // Any other type first sends the pending batch, so batched quotes still go
                     // out ahead of the packet that followed them in the ring.
                     if (0 != RequestDispatcher.this.batchCount) {
                        RequestDispatcher.this.flushBatch();
                        RequestDispatcher.this.clearBatch();
                     }

                     // Requests that end with "continue" are not tracked for retry
                     switch(info.packetType) {
                     case 3:
                        PacketBuilder.sendContractQuery((ItemInfo)info, RequestDispatcher.this.appId);
                        break;
                     case 5:
                        if (!RequestDispatcher.this.checkAllowed(info)) {
                           continue;
                        }

                        // Type 5 is tracked for retry right here, and the thread then pauses 5 ms
                        // before taking the next packet.
                        PacketBuilder.sendAccountSetting((IntValues)info, RequestDispatcher.this.appId);
                        RetryQueue.getInstance().enqueue(info);
                        RequestDispatcher.this.sleepQuietly(5);
                        continue;
                     case 7:
                        PacketBuilder.sendCancelQuery((IntValues)info, RequestDispatcher.this.appId);
                        continue;
                     case 8:
                        if (!RequestDispatcher.this.checkAllowed(info)) {
                           continue;
                        }

                        PacketBuilder.sendQuoteList((CodeList)info, RequestDispatcher.this.appId);
                        break;
                     case 10:
                        if (RequestDispatcher.this.defaultPayload == null) {
                           PacketBuilder.sendSimpleQuery(info, RequestDispatcher.this.appId);
                        } else {
                           // The packet's own payload wins; the shared default is used only when
                           // the packet has none, and it is not stored on the packet.
                           byte[] payload = info.payload;
                           if (payload == null) {
                              payload = RequestDispatcher.this.defaultPayload;
                              PacketBuilder.sendByteQuery(info, payload, RequestDispatcher.this.appId);
                           } else {
                              PacketBuilder.sendByteQuery(info, payload, RequestDispatcher.this.appId);
                           }
                        }
                        break;
                     case 12:
                        if (!RequestDispatcher.this.checkAllowed(info)) {
                           continue;
                        }

                        PacketBuilder.sendExpiryRequest((FlagInfo)info, RequestDispatcher.this.appId);
                        break;
                     case 14:
                        if (!RequestDispatcher.this.checkAllowed(info)) {
                           continue;
                        }

                        PacketBuilder.sendOrderWithPrices((IntegerListData)info, RequestDispatcher.this.appId);
                        break;
                     case 16:
                        PacketBuilder.sendStockQuery((IntListPacket)info, RequestDispatcher.this.appId);
                        break;
                     case 18:
                        PacketBuilder.sendQuoteSetup(info, RequestDispatcher.this.appId);
                        break;
                     case 20:
                        PacketBuilder.sendMultiSymbol((SymbolObjData)info, RequestDispatcher.this.appId);
                        break;
                     case 24:
                        PacketBuilder.sendRangeRequest((SettingsRequest)info, RequestDispatcher.this.appId);
                        break;
                     case 27:
                        PacketBuilder.sendAccountInfo((StatusPacket)info, RequestDispatcher.this.channel, RequestDispatcher.this.appId);
                        continue;
                     case 29:
                        PacketBuilder.sendEmptyRequest();
                        continue;
                     case 30:
                        PacketBuilder.sendArrayQuery((FlagStringData)info, RequestDispatcher.this.appId);
                        continue;
                     case 32:
                        PacketBuilder.sendTradeDates((ItemListRequest)info, RequestDispatcher.this.appId);
                        continue;
                     case 34:
                        PacketBuilder.sendDateQuery((SymbolPacket)info, RequestDispatcher.this.appId);
                        break;
                     case 36:
                        if (!RequestDispatcher.this.checkAllowed(info)) {
                           continue;
                        }

                        PacketBuilder.sendOrderRequest((Counter)info, RequestDispatcher.this.appId);
                        break;
                     case 38:
                        PacketBuilder.sendSymbolQuery(info, RequestDispatcher.this.appId);
                        continue;
                     case 40:
                        PacketBuilder.sendDateSetting((CountRequest)info, RequestDispatcher.this.appId);
                        break;
                     case 42:
                        PacketBuilder.sendVersionQuery((IntData)info, RequestDispatcher.this.appId);
                        continue;
                     case 44:
                        PacketBuilder.sendSymbolInfoList((IndexedListData)info, RequestDispatcher.this.appId);
                        continue;
                     case 46:
                        PacketBuilder.sendSimpleSymbol(info, RequestDispatcher.this.appId);
                        break;
                     case 48:
                        // Type 48 goes into RetryQueue before it is sent, while the cases that end
                        // with break are tracked after sending.
                        RetryQueue.getInstance().enqueue(info);
                        PacketBuilder.sendPriceRequest((IntListPacket)info, RequestDispatcher.this.appId);
                        continue;
                     case 50:
                        PacketBuilder.sendMultiContractSubscribe((ItemInfo)info, RequestDispatcher.this.appId);
                        break;
                     case 52:
                        if (!RequestDispatcher.this.checkAllowed(info)) {
                           continue;
                        }

                        PacketBuilder.sendSymbolWithCode(info, RequestDispatcher.this.appId);
                        break;
                     case 54:
                        PacketBuilder.sendSymbolOptions((SymbolCategoryList)info, RequestDispatcher.this.appId);
                        break;
                     case 56:
                        PacketBuilder.sendProductVersion((VersionedRequest)info);
                        continue;
                     case 58:
                        // Unlike type 10, the default is written into the packet itself, so a
                        // resent packet carries it too.
                        if (info.payload == null) {
                           info.payload = RequestDispatcher.this.defaultPayload;
                        }

                        PacketBuilder.sendSymbolList((VersionPacket)info, RequestDispatcher.this.appId);
                        break;
                     case 61:
                     case 83:
                        PacketBuilder.sendMarketData((ParsedPacket)info, RequestDispatcher.this.appId);
                        break;
                     case 66:
                        PacketBuilder.sendMainContract((PlainData)info, RequestDispatcher.this.appId);
                        break;
                     case 69:
                        if (!RequestDispatcher.this.checkAllowed(info)) {
                           continue;
                        }

                        PacketBuilder.sendSpecialHistory((SequencePacket)info, RequestDispatcher.this.appId);
                        continue;
                     case 71:
                     case 85:
                        PacketBuilder.sendHolidayQuery((SymbolHolder)info, RequestDispatcher.this.appId);
                        break;
                     case 73:
                     case 87:
                        PacketBuilder.sendSymbolHistoryList((ListRequest)info, RequestDispatcher.this.appId);
                        break;
                     case 76:
                        PacketBuilder.sendStringQuery((IntListRequest)info, RequestDispatcher.this.appId);
                        break;
                     case 79:
                        PacketBuilder.sendPortfolioRequest((ListPacket)info, RequestDispatcher.this.appId);
                        break;
                     case 81:
                        PacketBuilder.sendTimeSync((CodeMappingPacket)info, RequestDispatcher.this.appId);
                        break;
                     case 89:
                        PacketBuilder.sendMultiContract((StringArrayRequest)info, RequestDispatcher.this.appId);
                        break;
                     case 91:
                        PacketBuilder.sendMultipleContractList((StringArrayData)info, RequestDispatcher.this.appId);
                        break;
                     // Packets of any type not listed here are dropped.
                     default:
                        continue;
                     }

                     // Reached only by the cases that end with break, which hands each of those
                     // sent packets to RetryQueue.
                     RetryQueue.getInstance().enqueue(info);
                  }
                  continue;
               }

               // The ring has run dry, so a pending batch is sent now rather than waiting for a
               // packet that may not come.
               if (RequestDispatcher.this.batchCount != 0) {
                  RequestDispatcher.this.flushBatch();
                  RequestDispatcher.this.clearBatch();
               }
            }

            // Reached when enabled or running is false, or after the ring has been drained.
            return;
         }
      }
   }

   /**
    * An interruption is logged and swallowed, so the pause just ends early.
    */
   private void sleepQuietly(int ms) {
      try {
         Thread.sleep((long)ms);
      } catch (InterruptedException e) {
         DebugLog.logException("RDLog", e);
      }

   }

   /**
    * Clears both loop flags and interrupts both threads, so a runner that is asleep wakes and
    * exits instead of finishing its sleep.
    */
   private void stopThreads() {
      this.running = false;
      this.timeoutRunning = false;
      if (null != this.timeoutThread) {
         this.timeoutThread.interrupt();
      }

      if (null != this.requestThread) {
         this.requestThread.interrupt();
      }

   }

   /**
    * After sending, each batched packet is handed to RetryQueue. Only the count is reset; old
    * references stay in batch but are overwritten before they are read again.
    */
   private void clearBatch() {
      for(int i = 0; i < this.batchCount; ++i) {
         RetryQueue.getInstance().enqueue(this.batch[i]);
      }

      this.batchCount = 0;
   }

   /**
    * RetryQueue is created first because the worker threads the constructor starts use it. A
    * second call keeps the existing instance and ignores its new arguments.
    */
   public static void init(String id, String ch, String ext) {
      RetryQueue.ensureInstance();
      if (instance == null) {
         instance = new RequestDispatcher(id, ch, ext);
      }

   }

   // Sends the collected batch as one MULTI request, or one by one when the service has no field list
   private void flushBatch() {
      // batch[0] decides the service for the whole batch; this holds because a packet of another
      // service flushes the batch before it is added.
      byte type = this.batch[0].status;
      if (!this.typeIdTable.containsKey(SymbolManager.getInstance().getOriginalService(type))) {
         // A service with no type id list gets one sendMemoryRequest per packet, each packet cast
         // to IntValues.
         for(int i = 0; i < this.batchCount; ++i) {
            PacketBuilder.sendMemoryRequest((IntValues)this.batch[i], this.appId);
         }

      } else {
         int[] typeIds = this.typeIdTable.get(SymbolManager.getInstance().getOriginalService(type));
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // Fixed header layout: six single bytes, appId padded to 16, the MULTI name, five zero
         // bytes and then 255.
         stream.write(226);
         stream.write(this.batch[0].status);
         stream.write(11);
         stream.write(0);
         stream.write(1);
         stream.write(1);
         PacketUtils.writePaddedBig5String(stream, this.appId, 16);
         PacketUtils.writeBig5String(stream, "MULTI");
         stream.write(0);
         stream.write(0);
         stream.write(0);
         stream.write(0);
         stream.write(0);
         stream.write(255);
         // The list length goes out as one byte, followed by each id as a short; for service 29,
         // for example, this writes 16 and then sixteen shorts.
         stream.write((byte)typeIds.length);

         for(int typeId : typeIds) {
            PacketUtils.writeShort(stream, typeId);
         }

         // The symbol count follows as a short, then each symbol as text with a 0 byte after it.
         PacketUtils.writeShort(stream, this.batchCount);
         // A comma-joined copy of the messages used only for the log line; two codes X and Y give
         // "X,Y".
         String symbols = "";

         for(int i = 0; i < this.batchCount; ++i) {
            if (i == 0) {
               symbols = this.batch[i].message;
            } else {
               symbols = String.format("%s,%s", symbols, this.batch[i].message);
            }

            PacketUtils.writeBig5String(stream, this.batch[i].message);
            stream.write(0);
         }

         DebugLog.error("RDLog", "[商品]" + symbols);
         this.payload = stream.toByteArray();
         // With batchMode off the request always goes out; with it on, only when the login checks
         // pass. Either way clearBatch later hands the packets to RetryQueue.
         if (this.canSendBatch(type, this.channel)) {
            String code = this.batch[0].message;
            byte[] data = this.payload;
            EngineFacade.sendData(type, code, data, data.length, true, false);
         }

      }
   }

   /**
    * Also works when there is no instance, in which case only RetryQueue is released.
    */
   public static void release() {
      if (instance != null) {
         instance.stopThreads();
         instance = null;
      }

      RetryQueue.releaseInstance();
   }

   /**
    * With batchMode off this always allows sending; otherwise the login state must be 2,
    * AuthDataManager must be ready, and the current login must grant the service.
    */
   private boolean canSendBatch(byte service, String channel) {
      if (!this.batchMode) {
         return true;
      } else if (AuthDataManager.getInstance() == null) {
         return false;
      } else if (2 != AuthDataManager.getInstance().getLoginState()) {
         return false;
      } else {
         return true == AuthDataManager.getInstance().isReady() && AuthDataManager.getInstance().currentLoginInfo().checkPermission(service);
      }
   }

   public void setBatchMode(boolean enabled) {
      this.batchMode = enabled;
      PacketBuilder.simulateMode = this.batchMode;
   }

   /**
    * Once a second it asks RetryQueue whether a resend is due and, if so, moves every pending
    * packet back into the ring.
    */
   class TimeoutRunner implements Runnable {
      @Override
      public void run() {
         RequestDispatcher.this.timeoutRunning = true;
         DebugLog.debug("RDLog", "RequestTimeoutRunner started");

         while(true) {
            if (RequestDispatcher.this.timeoutRunning) {
               try {
                  if (null != RetryQueue.getInstance()) {
                     if (true == RetryQueue.getInstance().retryDue()) {
                        Packet[] pending = RetryQueue.getInstance().snapshot();
                        if (pending != null) {
                           for(int i = 0; i < pending.length; ++i) {
                              // The result of enqueue is not checked, and clearPending runs after
                              // the loop either way, so a packet the ring refuses because it is
                              // disabled or full stops being pending.
                              RequestDispatcher.this.enqueue(pending[i]);
                           }
                        }

                        RetryQueue.getInstance().clearPending();
                     }
                  }

                  // An interrupt from stopThreads during this sleep lands in the catch, which
                  // clears timeoutRunning and ends the loop.
                  Thread.sleep(1000L);
                  continue;
               } catch (InterruptedException e) {
                  DebugLog.logException("RDLog", e);
                  RequestDispatcher.this.timeoutRunning = false;
               }
            }

            DebugLog.debug("RDLog", "RequestTimeoutRunner stopped");
            return;
         }
      }
   }

   /**
    * Returns false when disabled or when the ring is full. Full means writeIndex has wrapped onto
    * readIndex and that slot still holds a packet; after 1024 enqueues with no dequeue, writeIndex
    * is back at 0, equal to readIndex, and slot 0 is filled.
    */
   public boolean enqueue(Packet info) {
      // Uses the same monitor as dequeue, so the timeout thread, the request thread and outside
      // callers can all use the ring at once.
      synchronized(this) {
         if (!this.enabled) {
            return false;
         } else if (this.readIndex == this.writeIndex && this.requestRing[this.writeIndex] != null) {
            return false;
         } else {
            this.requestRing[this.writeIndex] = info;
            ++this.writeIndex;
            if (1024 == this.writeIndex) {
               this.writeIndex = 0;
            }

            return true;
         }
      }
   }

   /**
    * Reports the enabled flag, not whether the worker threads are alive.
    */
   public boolean isRunning() {
      return this.enabled;
   }

   /**
    * Returns null when the slot at readIndex is empty, which is how an empty ring shows. The slot
    * is cleared before readIndex moves, so enqueue later sees it as free.
    */
   public Packet dequeue() {
      synchronized(this) {
         Packet info = null;
         if (this.requestRing[this.readIndex] != null) {
            info = this.requestRing[this.readIndex];
            this.requestRing[this.readIndex] = null;
            ++this.readIndex;
            if (1024 == this.readIndex) {
               this.readIndex = 0;
            }

         }

         return info;
      }
   }

   /**
    * Needs init first, because RetryQueue.getInstance() is called without a check. Disabling while
    * login is in state 1 resets it to 0, so the next enable sends a fresh login request.
    */
   public void setEnabled(boolean enabled) {
      RetryQueue.getInstance().setEnabled(enabled);
      this.enabled = enabled;
      if (!enabled && AuthDataManager.getInstance() != null && AuthDataManager.getInstance().getLoginState() == 1) {
         AuthDataManager.getInstance().setLoginState(0);
      }

   }

   /**
    * True when any type id registered for the service maps through RecordParser.lookupIndexPlain
    * to base. An unregistered premium service is given typeIdsDefault here, which also makes later
    * flushBatch calls for it build MULTI requests; any other unregistered service returns false.
    */
   public boolean matchesCommand(byte type, int base) {
      byte originalType = SymbolManager.getInstance().getOriginalService(type);
      if (!this.typeIdTable.containsKey(originalType)) {
         if (!SymbolManager.getInstance().isPremium(originalType)) {
            return false;
         }

         this.typeIdTable.put(originalType, typeIdsDefault);
      }

      int[] typeIds = this.typeIdTable.get(originalType);

      for(int typeId : typeIds) {
         if (RecordParser.lookupIndexPlain(typeId) == base) {
            return true;
         }
      }

      return false;
   }
}
