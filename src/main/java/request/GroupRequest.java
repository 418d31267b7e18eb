/*
 * Holds one page of Slot entries along with the overall total and the index of that page.
 */
package request;

import app.model.Slot;
import java.util.ArrayList;

public class GroupRequest extends Packet {
   public ArrayList<Slot> entries = new ArrayList();
   public int total = 0;
   public int pageIndex = 0;

   public GroupRequest(int type) {
      super(type);
   }
}
