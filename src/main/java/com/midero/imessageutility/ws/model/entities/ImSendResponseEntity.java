/*
 * Gson model of a case response, made of the CaseId, Response and Info strings.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImSendResponseEntity {

    @Expose
	public String CaseId;

    @Expose
	public String Response;

    @Expose
	public String Info;

}
