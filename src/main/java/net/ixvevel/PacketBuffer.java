/*
 * Holds one packet's header numbers, two text fields and a preallocated payload byte array, all
 * set to defaults on construction.
 */
package net.ixvevel;

public class PacketBuffer {

    public int command;
    public int typeCode;
    public int subType;
    public String label;
    public String detail;
    public byte[] data;
    public int payloadLength;
    public int capacity;
    public int flags; // 0x00: none, 0x01: compression, 0x02: encryption, 0x04: split

    public PacketBuffer() {
        int size = 0x11800; // maximum packet size
        data = new byte[size];
        typeCode = 0;
        subType = 0;
        payloadLength = 0;
        flags = 0x0;
        // The capacity field equals data.length because both come from the same size value, while
        // payloadLength starts at zero.
        capacity = size;
        command = 10000;
        label = new String();
        detail = new String();
    }
}
