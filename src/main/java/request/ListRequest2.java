/*
 * Packet that carries a list of RecordHeader items, which stays null until something assigns it.
 */
package request;

import java.util.ArrayList;

public class ListRequest2 extends Packet {
   public ArrayList<RecordHeader> items = null;

   public ListRequest2(int type) {
      super(type);
   }
}
