/*
 * One purchase lot of a holding, kept as four strings: share, date, price and note. dateForInt is
 * an int copy of the date set by the repository and used only for ordering; it and the delete flag
 * are left out of the saved file.
 */
package wellaBex.ui.dialog.stockmanage.data;

import java.io.Serializable;

public class AddStockManageInventoryData implements Serializable, Comparable<AddStockManageInventoryData>  {
    private String share = "";
    private String date = "";
    private String price = "";
    private String note = "";
    @SkipSerialize
    private int dateForInt = 0;
    /**
     * Runtime flag read and set through isShowDelete and setShowDelete; not saved.
     */
    @SkipSerialize
    private boolean isShowDelete = false;

    public AddStockManageInventoryData() {

    }

    public AddStockManageInventoryData(String share, String date, String price, String note, int dateForInt) {
        this.share = share;
        this.date = date;
        this.price = price;
        this.note = note;
        this.dateForInt = dateForInt;
    }

    /**
     * Negates the natural Integer order so larger dateForInt values sort first: 300 against 120
     * gives a negative result, placing 300 before 120.
     */
    @Override
    public int compareTo(AddStockManageInventoryData other) {
        return -this.getDateForInt().compareTo(other.getDateForInt());
    }

    public String getDate() {
        return date;
    }

    public Integer getDateForInt() { return dateForInt; }

    public String getNote() {
        return note;
    }

    public String getPrice() {
        return price;
    }

    public String getShare() {
        return share;
    }

    public boolean isShowDelete() {
        return isShowDelete;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateForInt(int i) { this.dateForInt = i; }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public void setShowDelete(boolean showDelete) {
        isShowDelete = showDelete;
    }
}
