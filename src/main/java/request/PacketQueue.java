/*
 * A fixed ring buffer of 2048 packet slots guarded by the instance monitor. enqueue writes at tail
 * and dequeue reads at head, and each wraps to 0 after slot 2047. A null slot marks free space.
 */
package request;

import app.config.parser.SymbolManager;

/**
 * 功能： 封包佇列類別
 *
 * 說明：
 * 以固定容量的環狀陣列存放封包，放入與取出皆以同步方式處理；佇列已滿時不再放入新封包。
 */
public class PacketQueue {

    /** 佇列可放置封包元件,目前最大上限設計 2048 個 */
    private static final int CAPACITY = 2048;

    /** 封包集合 */
    public Packet[] slots = new Packet[CAPACITY];

    /** 取出索引位置 */
    public int head = 0;

    /** 放入索引位置 */
    public int tail = 0;

    /**
     * 建構函式
     */
    public PacketQueue() {

        // 做基本佇列最大數設定
        for (int i = 0; i< CAPACITY; i++) {
            slots[i] = null;
        }

    }

    /**
     * 封包放入佇列
     *
     * @param packet 欲放入的封包內容
     */
    public void enqueue(Packet packet) {
        synchronized(this) {
            // The queue is full when tail has caught up with head and that slot is still occupied;
            // the packet is then dropped without notice.
            if ((head == tail) && (null != slots[tail])) {
                return;
            }

            // 存放原始封包服務別
            packet.status = SymbolManager.getInstance().getOriginalService(packet.status);
            // A null packet fails with NullPointerException on the status line above, before any
            // slot changes.
            slots[tail++] = packet;

            // Wraps after slot 2047.
            if (CAPACITY ==  tail) {
                tail = 0;
            }
        }
    }

    /**
     * 封包取出佇列
     *
     * @return 取回封包，佇列為空時為 null
     */
    public Packet dequeue() {
        synchronized(this) {
            Packet pk = null;
            // A null slot at head means the queue is empty; clearing the slot after reading marks
            // it free for enqueue.
            if (null != slots[head]) {
                pk = slots[head];
                slots[head] = null;

                if (CAPACITY == ++head) {
                    head = 0;
                }
            }
            return pk;
        }
    }
}
