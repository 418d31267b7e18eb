/*
 * Pairs a start value with the type code that PayloadSizer turns into a byte width.
 */
package app.market;

class IntPair
{
	public int start;
	public int type;

	public IntPair(int start, int type) {
		this.start = start;
		this.type = type;
	}
}
