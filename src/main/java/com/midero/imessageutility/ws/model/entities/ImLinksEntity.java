/*
 * Gson model of one link: CaseId, an int LinkType, Value, Label and a MyResponse string; unlike
 * ImLinkResponseEntity, it is not Serializable.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImLinksEntity {
	@Expose
	public String CaseId;
	@Expose
	public int LinkType;
	@Expose
	public String Value;
	@Expose
	public String Label;
	@Expose
	public String MyResponse;

}
