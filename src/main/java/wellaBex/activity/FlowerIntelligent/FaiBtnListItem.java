/*
 * Serializable holder for the three strings of one button entry, set through the vSet methods.
 */
package wellaBex.activity.FlowerIntelligent;

import java.io.Serializable;

public class FaiBtnListItem implements Serializable {

    /**
     * No constructor sets defaults, so any field that is never set stays null, unlike in
     * FaiActionListItem.
     */
    public String m_strResText_Item;
    public String m_strResBType_Item;
    public String m_strResAppActions_Item;

    public void vSetResText(String m_strResText_Item) {
        this.m_strResText_Item = m_strResText_Item;
    }

    public void vSetResBType(String m_strResBType_Item) {
        this.m_strResBType_Item = m_strResBType_Item;
    }

    public void vSetResAppActions(String m_strResAppActions_Item) {
        this.m_strResAppActions_Item = m_strResAppActions_Item;
    }

}
