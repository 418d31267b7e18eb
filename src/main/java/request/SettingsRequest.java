/*
 * Packet of query settings: type, mode and sub-type bytes, a count, a name, tags and ids.
 */
package request;

public class SettingsRequest extends Packet {
   public byte queryType = 0;
   public byte mode = 0;
   public byte subType = 0;
   public int count = 0;
   public String name = null;
   public String[] tags = null;
   public int[] ids = null;

   public SettingsRequest(int type) {
      super(type);
   }
}
