package com.midero.imessageutility.ws.model.entities;

import meta.annotation.QuoteItem;

public class ImExtraLinkKeyEntity {
    @QuoteItem
    public String MessageId;

    @QuoteItem
    public String ChatId;

    @QuoteItem
    public String CaseId;

}
