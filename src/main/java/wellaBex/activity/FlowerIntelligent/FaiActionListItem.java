/*
 * Serializable holder for the five strings of one action entry, filled through the vSet setters
 * and read through its public fields.
 */
package wellaBex.activity.FlowerIntelligent;

import java.io.Serializable;

public class FaiActionListItem implements Serializable {

    public String m_strResMove_Item;
    public String m_strResText_Item;
    public String m_strResContent_Item;
    public String m_strResGoto_Item;
    public String m_strResEntrance_Item;

    /**
     * Every field starts as an empty string, so a field that is never set reads as empty rather
     * than null.
     */
    public FaiActionListItem() {
        m_strResMove_Item = "";
        m_strResText_Item = "";
        m_strResContent_Item = "";
        m_strResGoto_Item = "";
        m_strResEntrance_Item = "";
    }

    public void vSetResMove(String m_strResMove_Item) {
        this.m_strResMove_Item = m_strResMove_Item;
    }

    public void vSetResText(String m_strResText_Item) {
        this.m_strResText_Item = m_strResText_Item;
    }

    public void vSetResContent(String m_strResContent_Item) {
        this.m_strResContent_Item = m_strResContent_Item;
    }

    public void vSetResGoto(String m_strResGoto_Item) {
        this.m_strResGoto_Item = m_strResGoto_Item;
    }

    public void vSetResEntrance(String m_strResEntrance_Item) {
        this.m_strResEntrance_Item = m_strResEntrance_Item;
    }

}
