/*
 * Integer ids for the bindable properties listener, position, selectedSymbol and symbol, with 0
 * meaning all properties.
 */
package com.midero.wellaBex;

/**
 * Data-binding property ids (what the data-binding compiler writes as BR for the app package).
 */
public class BR {
  public static final int _all = 0;

  public static final int listener = 1;

  public static final int position = 2;

  public static final int selectedSymbol = 3;

  public static final int symbol = 4;
}
