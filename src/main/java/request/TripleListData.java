/*
 * Packet holding a mode, a list of Slot sources, a start and end range, and a list of int triples
 * built through addTriple.
 */
package request;

import app.model.Slot;

import java.util.ArrayList;

public class TripleListData extends Packet {
	
	public int mode = 0;
	public ArrayList<Slot> sources = null;
	public int start = 0;
	public int end = 0;
	public ArrayList<Triple> triples = null;
	
	public static class Triple {
		public int first = 0;
		public int second = 0;
		public int third = 0;
		public Triple(int a, int b, int c) {
			first = a;
			second = b;
			third = c;
		}
	}
	
	public TripleListData(int protocol) {
		super(protocol);
	}
	
	/**
	 * triples starts null, so a list must be assigned before the first call; each new triple is
	 * appended at the end.
	 */
	public void addTriple(int a, int b, int c) {
		Triple tuple = new Triple(a, b, c);
		triples.add(tuple);
	}

}
