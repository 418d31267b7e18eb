/*
 * Holds a type byte, an android Time and an int value, each set by the constructor but left
 * public.
 */
package com.midero.aBkManager.symbol;

import android.text.format.Time;

public class TimedValue 
{
	public byte type;
	public Time time;
	public int value;
	
	public TimedValue(byte t,Time c,int v)
	{
		type = t;
		time = c;
		value = v;
	}
}
