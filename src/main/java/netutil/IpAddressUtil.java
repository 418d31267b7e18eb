/*
 * Converts IPv4 addresses between dotted text and a packed int whose lowest byte is the first
 * octet. It also trims dotted addresses to their last two parts.
 */
package netutil;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpAddressUtil {
	public static int toUnsignedByte(final byte b) {
		// For negative b, b & 0x7F | 0x80 equals b & 0xFF, so -1 becomes 255.
		return b < 0 ? b & 0x7F | 0x80 : b; 
	}
	
	public static String longToIp(final long ip) {
	    final int[] octets = new int[4];

	    octets[3] = (int) ((ip >> 24) & 0xFF);
	    octets[2] = (int) ((ip >> 16) & 0xFF);
	    octets[1] = (int) ((ip >> 8) & 0xFF);
	    octets[0] = (int) ((ip >> 0) & 0xFF);

	    return Integer.toString(octets[0]) + "." + Integer.toString(octets[1])
	           + "." + Integer.toString(octets[2]) + "."
	           + Integer.toString(octets[3]);
	}
	
	public static int ipToInt(final String hostname) 
	throws UnknownHostException {
		int addr = 0;
		
		final InetAddress address = InetAddress.getByName(hostname);
		if(address.getHostAddress().equals(hostname)
		|| address.getHostName().equals(hostname)) {
			final byte[] bytes = address.getAddress();
			
			addr = (toUnsignedByte(bytes[3])) << 24;
			addr |= (toUnsignedByte(bytes[2])) << 16;
			addr |= (toUnsignedByte(bytes[1])) << 8;
			addr |= toUnsignedByte(bytes[0]);
		}

		return addr;
	}
	
	public static String resolveHostAddress(final String hostname) 
	throws UnknownHostException {
		String ip = null;
		
		final InetAddress address = InetAddress.getByName(hostname);
		if(address.getHostAddress().equals(hostname)
		|| address.getHostName().equals(hostname)) {
			ip = address.getHostAddress();
		}

		return address.getHostAddress();
	}
	
	public static String lastTwoSegments(final String ip) {
		String address = ip;
		
		if(null == address) address = "";
		else {
			final String[] segs = address.split("\\.");
			if(4 == segs.length) {
				address = String.format("%s.%s", segs[2], segs[3]);
			}
		}	
		
		return address;
	}
}
