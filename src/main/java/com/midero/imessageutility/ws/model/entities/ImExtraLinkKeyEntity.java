/*
 * Gson data holder of three string ids: message, chat and case.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImExtraLinkKeyEntity {
    @Expose
    public String MessageId;

    @Expose
    public String ChatId;

    @Expose
    public String CaseId;

}
