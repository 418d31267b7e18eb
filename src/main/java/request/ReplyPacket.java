package request;

import app.model.SlotBlock;
import java.util.ArrayList;

/**
 * 功能： 回覆封包類別
 * <p>
 * 說明： 此類別描述從主機端送回的回覆型封包內容，含子型態、件數、表列資料與兩組資料緩衝區。
 */
public class ReplyPacket extends Packet {

	/** 內容子型態 */
	public byte subType = 0x0;

	/** 內容資料件數 */
	public int count = 0;

	/** 索引值 */
	public int index = 0;

	/** 名稱列表 */
	public ArrayList<String> names = null;

	/** 資料表列 */
	public ArrayList<SlotBlock> items = null;

	/** 預留資料緩衝區 */
	public byte[] dataA = null;

	/** 預留資料緩衝區長度 */
	public int lengthA = 0;

	/** 預留資料緩衝區 */
	public byte[] dataB = null;

	/** 預留資料緩衝區長度 */
	public int lengthB = 0;

	/**
	 * 建構函式
	 *
	 * @param packetType 封包型別碼
	 */
	public ReplyPacket(int packetType) {
		// All list and buffer fields start null or 0 until they are set.
		super(packetType);
	}

	/**
	 * 設定資料緩衝區 A 與其長度
	 */
	public void setDataA(byte[] data, int length) {
		// The length is stored as given, not checked against data.length, so readers should use
		// lengthA rather than the array length.
		dataA = data;
		lengthA = length;
	}

	/**
	 * 設定資料緩衝區 B 與其長度
	 */
	public void setDataB(byte[] data, int length) {
		// Same rule as buffer A: the stored length may differ from the array length.
		dataB = data;
		lengthB = length;
	}
}
