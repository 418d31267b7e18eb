/*
 * Holds the text fields of one entry, each starting as an empty string instead of null, and can be
 * written with Java serialization.
 */
package wellaBex.faiservice.analysis;

import java.io.Serializable;

public class FAISubjectsResData implements Serializable {

    public String m_text = "";
    public String m_btype = "";
    public String m_appactions = "";
    public String m_move = "";
    public String m_Entrance = "";
    public String m_content = "";
    public String m_goto = "";
}
