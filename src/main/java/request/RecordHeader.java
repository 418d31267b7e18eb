/*
 * Plain holder for one record's type, flags, name, float value and status.
 */
package request;

public class RecordHeader {
	public short type;
	public byte  flags;
	public String name;
	public float value;
	public byte  status;
}
