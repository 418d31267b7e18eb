/*
 * Package-private wrapper whose Slot is built field by field from the source, copying isSet, kind,
 * value, width and id.
 */
package com.midero.aBkManager.symbol;

import app.model.Slot;

class RecordHolder
{
	public Slot slot;
	
	public RecordHolder(Slot source)
	{
		slot = new Slot();
		slot.isSet = source.isSet;
		slot.kind = source.kind;
		slot.value = source.value;
		slot.width = source.width;
		slot.id = source.id;
	}
}
