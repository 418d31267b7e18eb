/*
 * Package-private callback set for quote consumers. It covers record additions, replacements and
 * removals as FiveSlotSet, slot updates and six-slot events with a completed flag, a price range
 * with digit count, and start, pause, stop and resume signals.
 */
package com.midero.aBkManager.symbol;

import app.model.FiveSlotSet;
import app.model.Slot;
import app.model.SixSlotRecord;

interface QuoteListener
{
	public void onAdd(FiveSlotSet record);
	public void onReplace(FiveSlotSet record);
	public void onRemove(FiveSlotSet record);	
	public void onUpdate(Slot id,Slot time,Slot date,boolean completed);
	public void onEvent(SixSlotRecord timeAtom,Slot idAtom,boolean completed);
	public void onRange(double floor,double ceiling,byte digits);
	public void onStart();
	public void onPause();
	public void onStop();
	public void onResume();
}
