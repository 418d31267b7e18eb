/*
 * Caches one PayloadSizer per byte key in 512 slots, with the flag choosing the upper half. For
 * example, key 5 maps to slot 5, or to slot 261 when the flag is set.
 */
package app.market;

import java.util.ArrayList;

public class PayloadCache {
	private static PayloadCache instance;
	private static final int MAX_CAPACITY = 512;
	private PayloadSizer[] blocks = new PayloadSizer[MAX_CAPACITY];

	public PayloadCache() {
		for (int i = 0; i < MAX_CAPACITY; i++) {
			blocks[i] = null;
		}
	}

	public static void init() {
		if (instance == null) {
			instance = new PayloadCache();
		}
	}

	public static void release() {
		if (instance != null) {
			instance = null;
		}
	}

	public static PayloadCache getInstance() {
		return instance;
	}

	public PayloadSizer get(byte key, boolean flag) {
		int index;
		if (true == flag) index = (int)key + 256;
		else index = (int)key;
		synchronized (this) {
			return blocks[index];
		}
	}

	public boolean contains(byte key, boolean flag) {
		return get(key, flag) != null ? true: false;
	}

	/**
	 * The first put for a slot wins; later puts for the same key and flag leave the cached sizer
	 * unchanged.
	 */
	public void put(byte key, boolean flag, ArrayList<IntPair> values) {
		int index;
		if (true == flag) index = (int)key + 256;
		else index = (int)key;
		synchronized (this) {
			if (blocks[index] == null) {
				blocks[index] = new PayloadSizer(values);
			}
		}
	}
}
