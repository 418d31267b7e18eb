/*
 * Describes one column of a stock quote grid: its title, description, width and sort order, what a
 * tap or long press on it leads to, and whether it is pinned or sortable. The defaults give an
 * unpinned, unsortable column whose tap and long press go nowhere. Values are set field by field
 * through the setters or all at once through the full constructor.
 */
package melreRen.fragment.quote;

public class T_StockGridQuoteColumn {

    /**
     * Each constant's trailing comment marks it as the buy side, the sell side, or neither.
     */
    public enum  E_StockGridQuoteColumnBSType {
        GRID_QUOTE_COL_BSTYPE_BUY, // 買
        GRID_QUOTE_COL_BSTYPE_SELL, // 賣
        GRID_QUOTE_COL_BSTYPE_NONE // 無
    }

    /**
     * The possible targets for a column's tap or long press; GRID_QUOTE_COL_GOTO_NOWHERE is the
     * default for both.
     */
    public enum E_StockGridQuoteColumnGoto{
        GRID_QUOTE_COL_GOTO_ORDER, // 下單
        GRID_QUOTE_COL_GOTO_OVERVIEW, // 看盤
        GRID_QUOTE_COL_GOTO_OVERVIEW_BulletinInfo, // 進入個股公告資訊
        GRID_QUOTE_COL_GOTO_NOWHERE,
        GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING,
        GRID_QUOTE_COL_GOTO_ADD_PORTFOLIO // 新增至商品組別裡
    }

     /**
      * Stays -1 unless set by setSortOrder or the full constructor.
      */
     protected int sortOrder = -1;

     protected String name = "欄位";
     protected String description = "";
     /**
      * A width of 67 applies when the no-argument constructor is used and nothing is set
      * afterwards.
      */
     protected int width = 67;
     protected E_StockGridQuoteColumnGoto clickGoto = E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE;
     protected E_StockGridQuoteColumnGoto longClickGoto = E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE;
     protected boolean pinned = false;
     protected boolean sortable = false;

    /**
     * Keeps every field at its declared default.
     */
    public T_StockGridQuoteColumn() {

    }
    /**
     * Every argument goes through its setter, so a subclass that overrides a setter also changes
     * how construction behaves.
     */
    public T_StockGridQuoteColumn(String name, String description, int width,int sortOrder,
                                  E_StockGridQuoteColumnGoto clickGoto,
                                  E_StockGridQuoteColumnGoto longClickGoto, boolean pinned, boolean sortable) {
        setName(name);
        setDescription(description);
        setWidth(width);
        setSortOrder(sortOrder);
        setClickGoto(clickGoto);
        setLongClickGoto(longClickGoto);
        setPinned(pinned);
        setSortable(sortable);
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isSortable() {
        return sortable;
    }

    public E_StockGridQuoteColumnGoto getClickGoto() {
        return clickGoto;
    }

    public E_StockGridQuoteColumnGoto getLongClickGoto() {
        return longClickGoto;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getWidth() {
        return width;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
    public void setClickGoto(E_StockGridQuoteColumnGoto clickGoto) {
        this.clickGoto = clickGoto;
    }

    public void setLongClickGoto(E_StockGridQuoteColumnGoto longClickGoto) {
        this.longClickGoto = longClickGoto;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }
}
