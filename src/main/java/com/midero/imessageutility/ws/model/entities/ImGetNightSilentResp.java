/*
 * Gson response with a UniqueId, an int NightSilent value, and BeginTime and EndTime kept as raw
 * strings.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetNightSilentResp {

    @Expose
    public String UniqueId;
    
    @Expose
    public int NightSilent;
    
    @Expose
    public String BeginTime;
    
    @Expose
    public String EndTime;
}
