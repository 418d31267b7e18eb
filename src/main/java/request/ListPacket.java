package request;

import java.util.ArrayList;

/**
 * 功能： 封包類別(含表列元素)
 */
public class ListPacket extends Packet {

	/**
	 * 表列元素類別
	 */
	public static class ListEntry {
		/** 表列元素代號 */
		private final int id;

		/** 延誤時間 */
		private int retryDelay = 100;

		/** 額外的存取資料 */
		private ArrayList<Byte> bytes = null;

		/**
		 * 建構函式
		 */
		public ListEntry(int id) {
			// The id is fixed at construction. The retry delay starts at 100 and the extra bytes
			// start null.
			this.id = id;
		}

		/**
		 * 取得元素代號
		 *
		 * @return 取得表列元素代號
		 */
		public int getId() {
			return id;
		}

		/**
		 * 取得延誤時間
		 *
		 * @return 取得延誤時間
		 */
		public int getRetryDelay() {
			return retryDelay;
		}

		/**
		 * 取得額外封包內容
		 *
		 * @return 取得額外封包內容
		 */
		public ArrayList<Byte> getBytes() {
			// Returns the stored list itself, so changes made by the caller affect this entry. It
			// may be null.
			return bytes;
		}
		/**
		 * 設定延誤時間
		 *
		 * @param retryDelay 延誤時間
		 */
		public void setRetryDelay(int retryDelay) {
			this.retryDelay = retryDelay;
		}

		/**
		 * 設定額外的封包內容
		 *
		 * @param bytes 欲設定的額外封包內容
		 */
		public void setBytes(ArrayList<Byte> bytes) {
			this.bytes = bytes;
		}
	}

	/** 內含表列資料 */
	private ArrayList<ListEntry> entries = new ArrayList<ListEntry>();

	/**
	 * 建構函式
	 *
	 * @param packetType 封包型別碼
	 */
	public ListPacket(int packetType) {
		super(packetType);
	}

	/**
	 * 傳回元素集合
	 *
	 * @return 傳回表列元素
	 */
	public ArrayList<ListEntry> getEntries() {
		// Returns the live list, not a copy.
		return entries;
	}

	/**
	 * 指派元素集合
	 *
	 * @param entries 欲指派的表列資料
	 */
	public void setEntries(ArrayList<ListEntry> entries) {
		this.entries = entries;
	}
}
