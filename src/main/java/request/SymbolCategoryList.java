/*
 * Packet that returns TWSE symbol category display names in enum declaration order, with a
 * selected index that starts at -1.
 */
package request;

import com.midero.aBkManager.aBkDefine;

import java.util.ArrayList;

public class SymbolCategoryList extends Packet
{
	public int selected = -1;
	public SymbolCategoryList(int type) { super(type); }
	
	public ArrayList<String> getCategoryNames()
	{
	  ArrayList<String> categoryNames=new ArrayList<String>();
	  
	  aBkDefine.TWSE_Symbol_Category[] cates = aBkDefine.TWSE_Symbol_Category.values();
	  for(aBkDefine.TWSE_Symbol_Category cate : cates)
	  {
	    // These two categories are left out, so this list is two entries shorter than the one from
	    // getAllCategoryNames.
	    if(cate==aBkDefine.TWSE_Symbol_Category.SYMBOL_CATE_10_S1_33 ||
	        cate==aBkDefine.TWSE_Symbol_Category.SYMBOL_CATE_10_S2_72)
	    {
	      continue;
	    }
	    categoryNames.add(cate.sgetValue());
	  }
	  return categoryNames;
	}
	
	public ArrayList<String> getAllCategoryNames()
	{
	  ArrayList<String> categoryNames=new ArrayList<String>();
	  
	  aBkDefine.TWSE_Symbol_Category[] cates = aBkDefine.TWSE_Symbol_Category.values();
	  for(aBkDefine.TWSE_Symbol_Category cate : cates)
	  {
	    // Every constant is included here, with none of the exclusions applied in
	    // getCategoryNames. Each call builds a new list.
	    categoryNames.add(cate.sgetValue());
	  }
	  return categoryNames;
	}
}
