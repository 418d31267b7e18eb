package request;

import android.text.format.Time;

public class TimePacket extends Packet {
	/** 時間 */
	public Time timestamp = new Time();

	/** 標籤識別字串 */
	public String label;

	/** 類型*/
	public byte kind;

	/** 編號 */
	public int index;

	/** 參考值 */
	public String reference;

	/**
	 * 建構函式
	 *
	 * @param packetType 封包型別碼
	 */
	public TimePacket(int packetType) {
		super(packetType);
	}
}
