/*
 * Serializable holder of a chat id and message id with their read and receiver counts; it has no
 * Gson annotations.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

public class ImIsReadEntity implements Serializable{

	public int ChatId;
    public int MessageId;
    public int ReadCount;  //已讀數
    public int ReceiverNum;  //  接收者數
    
}
