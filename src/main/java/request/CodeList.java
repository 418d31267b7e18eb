/*
 * Packet carrying a list of integer codes, null until assigned, with a size.
 */
package request;

import java.util.ArrayList;

public class CodeList extends Packet 
{
  public ArrayList<Integer> codes = null;
  public int size = 0;

  public CodeList(int type) { super(type); }
}
