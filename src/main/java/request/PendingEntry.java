/*
 * Bookkeeping for one request awaiting a reply: the request, when it was last sent, and how often
 * it was resent.
 */
package request;

class PendingEntry{

	public Packet request;
    public long timestamp;
    public int retries;

	public PendingEntry(){
		this.request = null;
		this.timestamp = 0L;
		this.retries = 0;
    }

}
