/*
 * Builds a fixed array of empty Slot objects plus one spare Slot. The array is sized either
 * directly or by slotCount, which resolves the service id to its original service through
 * SymbolManager and maps it, with the chart flag, to a count.
 */
package app.model;

import app.config.parser.SymbolManager;

public class SlotGroup {
	public Slot[] slots = null;

	/** 備用 slot */
	public Slot spare = null;

	public SlotGroup(final byte serviceId, boolean isChart) {
		super();
		final int slotCount = slotCount(serviceId, isChart);

		this.slots = new Slot[slotCount];
		for (int i = 0; i < slotCount; i++) {
			this.slots[i] = new Slot();
		}

		this.spare = new Slot();
	}

	public SlotGroup(int size) {

		slots = new Slot[size];
		for( int i = 0; i < size; i++ ) {
			slots[i] = new Slot();
		}
		spare = new Slot();
	}

	/**
	 * 回傳 slot 個數
	 */
	public static int slotCount(final byte _serviceId, boolean isChart) {

		final boolean isAlias = SymbolManager.getInstance().isAliasService(_serviceId);
		final byte serviceId = SymbolManager.getInstance().getOriginalService(_serviceId);


		// In chart mode only service 21 differs (4 slots). Outside chart mode, an alias of 16 or
		// 22 gets 6 while the original service gets 7. For example, original 16 with isChart false
		// returns 7.
		if( true == isChart ) {

			if ( 21 == serviceId ) {
				return 4;
			}

			return 6;
		}

		switch (serviceId) {
			case 1:
			case 8:
				return 8;

			case 16:
			case 22:
				if ( isAlias ) {
					return 6;
				} else {
					return 7;
				}

			case 101:
				return 4;

		}

		return 6;
	}
}
