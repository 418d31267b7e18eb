/*
 * Holder for an indexed text label and its selected flag.
 */
package melreRen.fragment.HistoryTendencyView;

public class TendencyItem
{
	public int index = 0;
	public String label = "";
	public boolean selected = false;
}
