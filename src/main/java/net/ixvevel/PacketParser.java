package net.ixvevel;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Parses incoming stream data into packets.
 * Handling sub-packet and small(split) packet.
 */
public class PacketParser {

	PacketQueue outQueue = null;
	PacketQueue inQueue = null;

	public LoginRequest decoder;

	byte state = 0x01;
	int pendingLength = 0;
	int lineFill = 0;
	int headerFill = 0;

	int bodyFill = 0;
	int bodyExpected = 0;
	final int max_size = 0x11800;
	byte buffer[] = new byte[max_size];
	byte lineBuffer[] = new byte[0x200];
	byte headerBuffer[] = new byte[8];
	byte bodyBuffer[] = new byte[max_size];

	public PacketParser() {
		outQueue = new PacketQueue();
		inQueue = new PacketQueue();
		decoder = new LoginRequest();
	}

	/**
	 * The first two body bytes are a little-endian sequence number that must equal the count of
	 * pieces already held; e.g. the third piece must carry bytes 02 00. A mismatch drops every
	 * held piece and returns -1, which makes feed fail.
	 */
	int handleSubPacket(byte data[], int dataSize, int flags) {
		int offset = 2;
		int ticket = PacketUtils.unsigned(data[0])
				+ (PacketUtils.unsigned(data[1]) * 0x100);
		int size = dataSize - offset;
		if (ticket != inQueue.usedSpace()) {
			inQueue.clear();
			return -1;
		}
		inQueue.offerBytes(data, offset, size, flags);
		// A piece with flag 0x04 causes all held pieces to be joined in arrival order and queued
		// as one chunk with this last piece's flags; otherwise 0 is returned and collecting
		// continues.
		if ((flags & 4) > 0) {
			ByteArrayOutputStream bt = new ByteArrayOutputStream();
			ByteChunk bc = new ByteChunk();
			while (inQueue.poll(bc) > 0) {
				bt.write(bc.data, 0, bc.size());
			}
			inQueue.clear();
			return outQueue.offer(bt, flags);

		}
		return 0;
	}

	boolean collectLineByte(byte b) {
		if (lineFill >= 0x200)
			return false;
		lineBuffer[lineFill++] = b;
		if (lineFill <= 4)
			return true;

		byte[] endMark = "\r\n\r\n".getBytes();
		int endMarkSize = endMark.length;
		byte[] temp = new byte[endMarkSize];
		System.arraycopy(lineBuffer, lineFill - endMarkSize, temp, 0,
				endMarkSize);
		// A trailing \r\n\r\n completes the text header, and the parser moves on to binary header
		// collection in state 1.
		if (true == PacketUtils.hasPrefix(temp, endMark, endMarkSize)) {
			// Client end collect http header.
			String clientHttpResponse = new String(lineBuffer);
			setState(0x01);
			Arrays.fill(lineBuffer, (byte) 0);
		}
		return true;
	}

	boolean collectBodyByte(byte b) {
		if (bodyFill >= max_size)
			return false;
		bodyBuffer[bodyFill++] = b;
		// Once the body reaches the length the header gave, type and checksum are checked, unknown
		// flag bits are rejected, and the body is queued.
		if (bodyFill == bodyExpected) {
			if (!PacketUtils.verifyPacket(headerBuffer, bodyBuffer,
					bodyExpected))
				return false;
			int packetflags = PacketUtils.unsigned(headerBuffer[1]);
			// Flags of 0, or with any of bits 0x01, 0x02 or 0x04 set, pass; e.g. 0x08 alone fails
			// but 0x0A passes.
			if (packetflags != 0 && (packetflags & 0x01) == 0
					&& (packetflags & 0x02) == 0 && (packetflags & 0x04) == 0)
				return false;
			int r;
			if (headerBuffer[0] == 0x11) // sub packet
			{
				r = handleSubPacket(bodyBuffer, bodyFill, packetflags);
			} else {
				r = outQueue.offerBytes(bodyBuffer, 0, bodyFill, packetflags);
			}
			if (r < 0)
				return false;
			reset();
		}
		return true;
	}

	boolean collectHeaderByte(byte b) {
		if (headerFill >= 8)
			return false;
		headerBuffer[headerFill++] = b;
		// Header bytes 4 to 7 give the body length; a length above 0x11800 fails before any body
		// byte is stored.
		if (headerFill == 8) {
			setState(0x02);
			bodyExpected = PacketUtils.readTrailingInt(headerBuffer, 8);
			if (bodyExpected > max_size)
				return false;
		}
		return true;
	}

	void parseStandardPacket(ByteArrayInputStream stream, PacketBuffer packet) {
		// command is overwritten with 0, so a standard packet leaves parsePacket with command 0,
		// not 10000 or 10003.
		packet.command = 0;
		packet.typeCode = stream.read();
		packet.subType = stream.read();
		packet.label = PacketUtils.readString(stream);
		packet.payloadLength = (int) PacketUtils.readUnsignedInt(stream);
		int ds = stream.available();
		// The copy takes ds, the bytes left in the stream, and runs only when the declared length
		// is between 1 and the array size.
		if (packet.payloadLength <= 0 || packet.payloadLength > packet.data.length
				|| ds > packet.data.length) {
			packet.payloadLength = 0;
		} else {
			for (int i = 0; i < ds; i++)
				packet.data[i] = (byte) stream.read();
			if ((packet.flags & 0x01) > 0) {
				PacketUtils.inflatePayload(packet);
			}
			packet.capacity = packet.data.length;
		}
	}

	void parseExtendedPacket(ByteArrayInputStream stream, PacketBuffer packet) {
		packet.command = 2;
		PacketUtils.readUnsignedShort(stream);
		packet.typeCode = stream.read();
		packet.subType = stream.read();
		packet.label = PacketUtils.readString(stream);
		packet.detail = PacketUtils.readString(stream);
		packet.payloadLength = (int) PacketUtils.readUnsignedInt(stream);
		int ds = stream.available();
		// making sure that the bytearray is the right size
		if (packet.payloadLength == ds && ds <= packet.data.length) {
			for (int i = 0; i < ds; i++)
				packet.data[i] = (byte) stream.read();

			// Decryption runs before inflation, so the Inflater sees the decrypted bytes.
			if ((packet.flags & 0x02) > 0) {
				decoder.decrypt(packet.data, packet.payloadLength);
			}
			if ((packet.flags & 0x01) > 0) {
				PacketUtils.inflatePayload(packet);
			}
			packet.capacity = packet.data.length;
		} else {
			packet.payloadLength = 0;
		}
	}

	/**
	 * Detects the protocol of the pending data.
	 *
	 * @return 0 : text header ending with an empty line, 1 : binary packet,
	 *         -1 : unknown
	 */
	int detectProtocol() {
		// A text header wins when the data holds \r\n\r\n and the bytes up to it decode as
		// nonempty UTF-8. Malformed UTF-8 decodes to an empty string and falls through to the
		// first-byte test for 0x99 or 0x11.
		if (pendingLength > 0) {
			byte[] endMark = "\r\n\r\n".getBytes();
			int lenHeader = PacketUtils.indexOfBytes(buffer, endMark);
			if (-1 != lenHeader) {
				byte[] headerBuffer = new byte[lenHeader + endMark.length];
				System.arraycopy(buffer, 0, headerBuffer, 0, headerBuffer.length);
				String strHeader = PacketUtils.decodeString(headerBuffer, "UTF-8");
				if (!TextUtils.isEmpty(strHeader)) {
					return 0;
				}
				// else, try to parse headerBuffer as a binary packet.
			}
			if (PacketUtils.unsigned(buffer[0]) == 0x99
					|| PacketUtils.unsigned(buffer[0]) == 0x11)
				return 1;
		}
		return -1;
	}

	/**
	 * Takes the next chunk from outQueue. With a positive timeout, waits up to
	 * timeout milliseconds for data; otherwise polls once.
	 *
	 * @param chunk
	 *            the data will be stored in this chunk.
	 * @param timeout
	 *            the max time to wait for the data in milliseconds.
	 * @return -3 : timeout, otherwise the size of the chunk (0 : no data)
	 */
	int pollChunk(ByteChunk chunk, long timeout) {
		int r = 0;

		// With a timeout this busy-polls without sleeping; e.g. a timeout of 500 returns -3 once
		// more than 500 ms pass with outQueue still empty.
		if (timeout > 0) {
			long since = System.currentTimeMillis();
			do {
				long end = System.currentTimeMillis();
				if ((end - since) > timeout) {
					return -3;
				}
			} while (outQueue.poll(chunk) == 0);
			if (chunk != null)
				r = chunk.size();
		} else {
			r = outQueue.poll(chunk);
		}

		return r;
	}

	void reset() {
		state = 0x01;
		bodyExpected = 0;
		headerFill = 0;
		bodyFill = 0;
		lineFill = 0;
		pendingLength = 0;
	}

	public int parsePacket(ByteChunk chunk, PacketBuffer packet) {
		packet.payloadLength = 0;
		ByteArrayInputStream stream = new ByteArrayInputStream(chunk.data, 0,
				chunk.data.length);
		packet.flags = chunk.flags;
		// The command is a little-endian short, so 10000 arrives as bytes 10 27.
		packet.command = PacketUtils.readUnsignedShort(stream);

		switch (packet.command) {
		case 10000:
		case 10003:
			parseStandardPacket(stream, packet);
			break;
		case 10002:
			parseExtendedPacket(stream, packet);
			break;
		case 10009:
			packet.payloadLength = 0;
			break;
		default:
			break;
		}
		return 0;
	}

	int feed(byte[] newData, int dataLen) {
		// Only in state -1 is the protocol sniffed from this read. Data of 0x11800 bytes or more,
		// or of unknown protocol, is dropped with a result of 0. Once the protocol is found, the
		// state is set and the same bytes are replayed through feedBytes.
		if (state == -1) {
			pendingLength = dataLen;
			if (dataLen >= max_size) {
				return 0;
			}
			System.arraycopy(newData, 0, buffer, 0, dataLen);
			int protocol = detectProtocol();
			if (protocol == 0 || protocol == 1) {
				setState(protocol);
				byte[] pendingData = new byte[pendingLength];
				System.arraycopy(buffer, 0, pendingData, 0, pendingLength);
				pendingLength = 0;
				Arrays.fill(buffer, (byte) 0);
				return feedBytes(pendingData, pendingData.length);
			}
		} else {
			return feedBytes(newData, dataLen);
		}
		return 0;
	}

	/**
	 * A state change applies from the very next byte, so one read may finish a packet and start
	 * the next. Any collector failure returns -1 at once, leaving the rest of the read
	 * unprocessed.
	 */
	int feedBytes(byte[] newData, int dataLen) {
		for (int i = 0; i < dataLen; i++) {
			byte b = newData[i];

			switch (state) {
			case 0:
				if (!collectLineByte(b))
					return -1;
				break;
			case 1:
				if (!collectHeaderByte(b))
					return -1;
				break;

			case 2:
				if (!collectBodyByte(b))
					return -1;
				break;
			}
		}

		return dataLen;
	}

	void setState(int s) {
		state = (byte) s;
	}
}
