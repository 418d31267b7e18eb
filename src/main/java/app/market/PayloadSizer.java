/*
 * Sums the byte widths of a field list once, at construction: types 0, 1, 5 give 1, 2, 8, types 2
 * to 4 give 4, and others add nothing. Example: types [0, 2, 5] give totalSize 13.
 */
package app.market;

import java.util.ArrayList;

class PayloadSizer
{
	public ArrayList<IntPair> items;
	public int count;
	public int totalSize;

	public PayloadSizer(ArrayList<IntPair> items) {
		this.count = 0;
		this.totalSize = 0;
		this.items = items;
		this.count = items.size();

		// byte width of each field type
		for (int i = 0; i < this.count; i++)
		{
			switch (this.items.get(i).type)
			{
				case 0: this.totalSize += 1; break;
				case 1: this.totalSize += 2; break;
				case 2: this.totalSize += 4; break;
				case 3: this.totalSize += 4; break;
				case 4: this.totalSize += 4; break;
				case 5: this.totalSize += 8; break;
				default: break;
			}
		}
	}
}
