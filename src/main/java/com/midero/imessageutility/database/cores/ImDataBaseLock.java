/*
 * Exposes one static zero-length byte array, LOCK, the same object everywhere.
 */
package com.midero.imessageutility.database.cores;

public class ImDataBaseLock {

    public static byte[] LOCK=new byte[0];

    public ImDataBaseLock() {
    }
}
