/*
 * Tracks sent requests until their replies arrive and schedules resends for those that stay
 * unanswered. enqueue stores each request under a key built from its type code and the fields that
 * tell requests of that type apart, so an identical request sent again keeps the first entry and
 * its timer. A periodic caller runs retryDue, which moves due requests into pending and drops most
 * types after three resends, reporting the timeout; the caller then reads pending with snapshot
 * and empties it with clearPending. Replies clear their entry through remove, which maps the reply
 * code to its request code and rebuilds the same key from the reply's fields.
 */
package request;

import app.market.SymbolFetchManager;
import app.pricing.MarketManagerRegistry;
import app.pricing.MarketSymbolManager;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class RetryQueue{

	/**
	 * Single shared instance, created on the first getInstance or ensureInstance; after
	 * releaseInstance the next getInstance builds a new, empty queue.
	 */
	private static RetryQueue instance = null;
	/**
	 * retryDue does nothing while this is false; enqueue and removal work either way.
	 */
	public boolean enabled = false;
	/**
	 * Resend interval for type 27 requests only: 5 s until the first such resend, then 60 s for
	 * every type 27 entry from then on.
	 */
	private long retryInterval = 5* 1000;
	/**
	 * Reported capacity, read only by available; enqueue does not consult it.
	 */
	private int kQueueLimit= 200;
	/**
	 * Requests waiting for a reply, keyed by the string enqueue builds; removeEntry must rebuild
	 * exactly the same string to clear one.
	 */
	public Hashtable<String, PendingEntry> entries = null;
	/**
	 * Requests whose resend is due, appended by retryDue and emptied only by clearPending.
	 */
	public ArrayList<Packet> pending = null;
	
	// maps an incoming code to the code whose pending entry it clears, -1 if none
	public int[] codes = null;
	
	/**
	 * The code must lie in 0–92, the table's length, or the array access throws.
	 */
	private int mapCode ( int code ){
		return codes[code];
    }
	
	public static void ensureInstance(){
		if( instance == null){
			instance = new RetryQueue();
		}
	}
	
	public static void releaseInstance(){
		if( instance != null){
			instance = null;
		}
    }
	
	public static RetryQueue getInstance(){
		RetryQueue.ensureInstance();
		return instance;
	}
	
	public RetryQueue(){
		
		int i;
		this.pending = new ArrayList<Packet>();
		this.entries = new Hashtable<String, PendingEntry>();
		// Every code starts unmapped, so replies of types with no matching request are ignored by
		// removeEntry.
		codes = new int[93];
		for(i=0;i< 93;i++){
			codes[i]= -1;
		}
		
		// Each reply code maps to the code one below it, e.g. a reply of type 6 clears the pending
		// request of type 5.
		codes[6]=5;
		codes[65]=64;
		codes[4]=3;
		codes[51]=50;
		codes[9]=8;
		codes[15]=14;
		codes[37]=36;
		codes[70]=69;
		codes[13]=12;
		codes[25]=24;
		codes[53]=52;
		codes[11]=10;
		codes[17]=16;
		codes[41]=40;
		codes[59]=58;
		codes[55]=54;
		codes[80]=79;
		codes[21]=20;
		codes[19]=18;
		codes[49]=48;
		codes[35]=34;
		codes[47]=46;
		codes[62]=61;
		codes[84]=83;
		codes[67]=66;
		codes[82]=81;
		codes[72]=71;
		codes[86]=85;
		codes[74]=73;
		codes[88]=87;
		codes[92]=91;
		codes[77]=76;
		codes[90]=89;
	}

	/**
	 * Adds r unless an entry with the same key is already waiting; a duplicate leaves the first
	 * entry's timestamp and retry count untouched, so sending the same request again does not
	 * postpone its timeout. A null message counts as an empty string in the key.
	 */
	public void enqueue( Packet r ) {
		
		String url = "";
		if( r.message != null){
			url = r.message;
		}
			
		int code = r.packetType;
		String key;
		// Key fields per type must match what removeEntry builds from the reply; e.g. a default
		// request of type 3 with status 2 and message "x" gets "32x", which a type 4 reply with
		// the same status and message rebuilds.
		switch (code) {
            case 16:
            case 48:
            case 18:
            case 10:
            case 58:
            case 54:
            case 79:
            case 66: {
                // These types are keyed by code and message alone, without status.
                key = "" + code + url;
                break;
            }

            case 14: {
                // The list index tells apart type 14 requests sharing status and message; the
                // reply carries it back in its mode field.
                IntegerListData request = (IntegerListData) r;
                key = "" + code + r.status + url + request.index;
                break;
            }

            case 36: {
                // Position and length are matched against the reply's mode and extra.
                Counter counter = (Counter) r;
                key = "" + code + r.status + url + counter.position + counter.length;
                break;
            }

            case 24: {
                SettingsRequest request = (SettingsRequest) r;
                key = "" + code + request.name;
                break;
            }

            case 20: {
                SymbolObjData request = (SymbolObjData) r;
                key = "" + code + request.code;
                break;
            }

            case 34: {
                SymbolPacket request = (SymbolPacket) r;
                key = "" + code + request.symbolInfo.seq;
                break;
            }

            case 61:
            case 83: {
                ParsedPacket request = (ParsedPacket) r;
                key = "" + code + request.mode + request.status;
                break;
            }

            case 69: {
                SequencePacket request = (SequencePacket) r;
                key = "" + code + r.status + url + request.sequence;
                break;
            }

            case 71: {
                SymbolHolder request = (SymbolHolder) r;
                key = "" + code + request.symbol.kind;
                break;
            }

            case 85: {
                SymbolHolder request = (SymbolHolder) r;
                key = "" + code + request.symbol.seq;
                break;
            }

            case 73:
            case 87: {
                ListRequest request = (ListRequest) r;
                key = "" + code + request.status;
                break;
            }

            case 91: {
                StringArrayData request = (StringArrayData) r;
                key = "" + code + request.status;
                break;
            }

            case 89: {
                // Key is the code followed by each string and a comma, e.g. strings {"A","B"} give
                // "89A,B,"; a null array gives just "89".
                StringArrayRequest lists = (StringArrayRequest) r;
                String allList = "";
                if (lists.strings != null) {
                    for (int i = 0; i < lists.strings.length; i++) {
                        allList = allList + lists.strings[i];
                        allList = allList + ",";
                    }
                }
                key = code + allList;

                break;
            }

            default: {
                key = "" + code + r.status + url;
                break;
            }
        }
		
		// Only the check-and-insert needs the lock; the key is built from the request alone.
		synchronized(this){
			if( false==this.entries.containsKey(key) ){
				PendingEntry entry = new PendingEntry();
				entry.request = r;
				entry.timestamp = System.currentTimeMillis();
				entry.retries = 0;
				
				this.entries.put(key, entry);
            }
        }
    }
	
	/**
	 * Resends due requests by appending them to pending and expires those that have used up their
	 * retries. Returns true when pending holds anything, including requests added by earlier
	 * passes that clearPending has not yet removed.
	 */
	public boolean retryDue() {
		if(false == this.enabled){
			return false;
        }
		
		// The whole scan, including the timeout callbacks below, runs under this object's lock;
		// removeEntry takes the same lock again, which Java allows for the thread already holding
		// it.
		synchronized(this){
			
			PendingEntry entry = null;
			Enumeration<PendingEntry> iter = this.entries.elements();
			long now = System.currentTimeMillis();
			
			while(iter.hasMoreElements()){
				
				entry = iter.nextElement();
				// Example for a default type enqueued at 0 ms: passes at 6000, 12000 and 18000 ms
				// resend it and bring retries to 3; the next pass at any later time drops it and
				// reports the timeout without waiting another interval.
				if( entry.retries  < 3 ){
					long expect;
					int code = entry.request.packetType;
					switch (code) {
					case 27: {
						// never expires: the retry count is reset on every pass
						expect = this.retryInterval;
						entry.retries = 0;
						break;
	                 }
					case 29: {
						expect = 15000L;
						break;
                    }
					default: {
						expect = 6000L;
						break;
                    }
                    }
					
					// The timestamp moves to now on resend, so the next interval counts from the
					// resend, not from enqueue.
					long diff = now - entry.timestamp;
					if ( diff >= expect) {
						entry.timestamp = now;
						this.pending.add( entry.request);
						
						// After the first type 27 resend, all type 27 entries wait 60 s between
						// resends.
						if (27 == entry.request.packetType) {
							this.retryInterval = 60 * 1000;
                        }
						
						entry.retries++;
                    }
                    
                }else {
					// out of retries: drop the entry and report the failure
					this.removeEntry(entry.request, true);
					
					// The market manager is picked by the request's status and given the request's
					// message and type; the fetch manager is told in every case, even when no
					// market manager is found or the message is null.
					MarketManagerRegistry registry = MarketManagerRegistry.getInstance(); 
					if( registry != null){
						MarketSymbolManager mgr = registry.getMarketManager( entry.request.status );
						if(mgr!=null){
						   if (null != entry.request.message){ 
							 mgr.applyResponse(entry.request.message,entry.request.packetType);
						   }
                          }
                    }
					SymbolFetchManager.getInstance().onTimeout( entry.request);
                }
                
            }
			return ( pending.size()!=0);
		}
		
	}
	
	/**
	 * Empties the resend list once the caller has taken it with snapshot; entries stay in the map
	 * and keep their retry counts.
	 */
	public void clearPending() {
	
		synchronized(this){
			this.pending.clear();
        }
    }
	
	/**
	 * Clears the entry for a reply packet, whose code first goes through the reply-to-request
	 * table.
	 */
	public void remove( Packet packet ) {
		this.removeEntry(packet, false);
    }
	
	/**
	 * With mapped false, packet is a reply: its code is translated and the key is rebuilt from the
	 * reply's fields. With mapped true, packet is the stored request itself, as retryDue passes
	 * it, and the key uses the same fields enqueue used. A key that is not present is ignored.
	 */
	public void removeEntry( Packet packet, boolean mapped ) {
	
		int code = packet.packetType;
		String message = packet.message;
		if( message == null){
			message = "";
		}
		String url;
		if( true != mapped){
			code = mapCode( code );
        }
		
		// Reply codes with no request type end here without touching the map.
		if( code == -1){
			return;
        }
		
		
		switch (code) {
		case 14:
		{
			
			if( true != mapped){
				TripleListData request = (TripleListData) packet;
				// The reply's mode stands where the request had its list index.
				url = "" + code + request.status + message + request.mode;
            }else{
				IntegerListData request = (IntegerListData) packet;
				url = "" + code + request.status + message + request.index;
            }
			break;
         }
		case 36:{
			
			if( true != mapped){
				ExtendedRequest request = (ExtendedRequest) packet;
				// The reply's mode and extra must equal the request's position and length.
				url = "" + code + request.status + message + request.mode + request.extra;
            }else{
				Counter request = (Counter) packet;
				url = "" + code + request.status + message + request.position + request.length;
            }
			break;
         }
		case 24:{
			
			if( true != mapped){
				SymbolListPacket request = (SymbolListPacket) packet;
				// The reply's market field must equal the request's name.
				url = "" + code + request.market;
            }else{
				SettingsRequest request = (SettingsRequest) packet;
				url = "" + code + request.name;
            }
			break;
         }
		case 20:{
			
			if( true != mapped){
				SymbolListPacket request = (SymbolListPacket) packet;
				url = "" + code + request.market;
            }else{
				SymbolObjData request = (SymbolObjData) packet;
				url = "" + code + request.code;
            }
			break;
         }
		case 16:
		case 48:
		case 18:
			{
			
			if( true != mapped){
				// Replies of these types carry the key text in their market field, which must
				// equal the request's message.
				SymbolListPacket request = (SymbolListPacket) packet;
				url = "" + code + request.market;
            }else{
				url = "" + code + message;
            }
			break;
         }
		case 10:
		case 58:
		case 54:
			{
			
			if( true != mapped){
				SymbolGroup2 request = (SymbolGroup2) packet;
				url = "" + code + request.title;
            }else{
				url = "" + code + message;
            }
			break;
         }
		case 34:{
			
			if( true != mapped){
				TimePacket request = (TimePacket) packet;
				// The reply's index must equal the request's symbol sequence number.
				url = "" + code + request.index;
            }else{
				SymbolPacket request = (SymbolPacket) packet;
				url = "" + code + request.symbolInfo.seq;
            }
			break;
         }
		case 61:
		case 83:{
			if( true != mapped){
				LogPacket request = (LogPacket) packet;
				// The section id takes the place of the request's mode.
				url = "" + code + request.sectionId + request.status;
            }else{
				ParsedPacket request = (ParsedPacket) packet;
				url = "" + code + request.mode + request.status;
            }
			break;
         }
		case 66:{
			
			if( true != mapped){
				SymbolObjListData request = (SymbolObjListData) packet;
				url = "" + code + request.title;
            }else{
				url = "" + code + message;
            }
			break;
         }
		case 79:{
			
			if( true != mapped){
				DataPacket request = (DataPacket) packet;
				url = "" + code + request.getText();
            }else{
				url = "" + code + message;
            }
			break;
         }
		case 69:{
			
			if( true != mapped){
				CountPacket request = (CountPacket) packet;
				// The reply's count must equal the request's sequence.
				url = "" + code + request.status + message + request.count;
            }else{
				SequencePacket request = (SequencePacket) packet;
				url = "" + code + request.status + message + request.sequence;
            }
			break;
         }
		case 71:{
			
			if( true != mapped){
				SymbolGroup3 request = (SymbolGroup3) packet;
				url = "" + code + request.status;
            }else{
				SymbolHolder request = (SymbolHolder) packet;
				url = "" + code + request.symbol.kind;
            }
			break;
         }
		case 85:{
			
			if( true != mapped){
				SymbolGroup3 request = (SymbolGroup3) packet;
				url = "" + code + request.type;
            }else{
				SymbolHolder request = (SymbolHolder) packet;
				url = "" + code + request.symbol.seq;
            }
			break;
         }
		case 73:
		case 87:{
			
			if( true != mapped){
				SymbolList request = (SymbolList) packet;
				url = "" + code + request.status;
            }else{
				ListRequest request = (ListRequest) packet;
				url = "" + code + request.status;
            }
			break;
         }
		case 91:{
			
			if( true != mapped){
				SymbolIndex request = (SymbolIndex) packet;
				url = "" + code + request.status;
            }else{
				StringArrayData request = (StringArrayData) packet;
				url = "" + code + request.status;
            }
			break;
         }
		case 89:
			{
			
			if( true != mapped){
				// Group names in the reply's first-added order must equal the request's strings in
				// order, e.g. groups added as "A" then "B" give "89A,B,".
				SortedGroupRequest request = (SortedGroupRequest) packet;
				String allList = "";
				for(int i=0;i<request.sortedKeys.size();i++){
					allList = allList + request.sortedKeys.get(i);
					allList = allList + ",";
                }
				
				url = code + allList;
            }else{
				StringArrayRequest request = (StringArrayRequest) packet;
				String allList = "";
				if(request.strings != null){
					for(int i=0;i<request.strings.length;i++){
						allList = allList + request.strings[i];
						allList = allList + ",";
                    }
                }
				
				url = code + allList;
            }
			
			break;
         }
		default:{
			// Same code, status and message key as the default case in enqueue.
			url = "" + code + packet.status + message;
			break;
         }
        }
		
		String key = url;
		synchronized(this){
			if(this.entries.containsKey(key)){
				this.entries.remove(key);
			}
		}
	}

	/**
	 * Copies pending into a new array under the lock, so the caller can iterate it while retryDue
	 * keeps appending.
	 */
	public Packet[] snapshot() {
		
		synchronized(this){
			Packet[] array = new Packet[this.pending.size()] ;
			this.pending.toArray(array);
			return array;
		}
	}

	/**
	 * Empties and drops both collections when the object is finalized.
	 */
	@Override
	public void finalize() {
		
		this.entries.clear();
		this.entries = null;
		
		this.pending.clear();
		this.pending = null;
	}

	/**
	 * 200 minus the number of waiting entries; negative once more than 200 are stored.
	 */
	public int available() {
		synchronized(this){
			return this.kQueueLimit - this.entries.size();
        }
	}

	/**
	 * Entries are kept while scanning is off and their timestamps do not move, so several may fall
	 * due on the first pass after enabling.
	 */
	public void setEnabled(boolean e) {
		this.enabled = e;
	}
}
