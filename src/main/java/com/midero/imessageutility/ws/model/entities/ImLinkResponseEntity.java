/*
 * Gson model that pairs a case's CaseId, Label, LinkType, Value and TotalAccount with per-option
 * counts read from the JSON key LinkStatistics.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One link response case with its per-option statistics; both are Serializable.
 */
public class ImLinkResponseEntity implements Serializable{

    @Expose
	public String CaseId;

    @Expose
	public String Label;
	
    @Expose
	public int TotalAccount;

    @Expose
	public int LinkType;
	
    @Expose
	public String Value;
    
    /**
     * Null when the JSON has no LinkStatistics key; its elements must stay Serializable for Java
     * serialization of this object to work.
     */
    @Expose
    @SerializedName("LinkStatistics")
    public  ArrayList<ImLinkStatisticsEntity>  alLinkStatisticsList;
	
}
