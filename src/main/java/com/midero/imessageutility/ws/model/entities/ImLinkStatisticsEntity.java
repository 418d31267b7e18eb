/*
 * Serializable Gson model of one statistics row: a Label, a Response string, and an int Count out
 * of an int Total.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class ImLinkStatisticsEntity implements Serializable {
	
	@Expose
	public String Label;

    @Expose
	public String Response;

    @Expose
    public int Count;
	
    @Expose
    public int Total;
    
  
}
