/*
 * Packet describing one page of Slot items: the list (null until assigned), a count, an index
 * range and a page number.
 */
package request;

import app.model.Slot;

import java.util.ArrayList;

public class ItemPage extends Packet 
{
  public ArrayList<Slot> items = null;
  public int count = 0;
  public int startIndex = 0;
  public int endIndex = 0;
  public int pageNo = 0;

  public ItemPage(int type) 
  { 
  	super(type); 
  }
}
