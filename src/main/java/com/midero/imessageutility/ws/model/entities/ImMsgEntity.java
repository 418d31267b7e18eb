/*
 * Serializable message record with no Gson annotations; every String starts as empty text except
 * ExtraLinks, which starts as null.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

public class ImMsgEntity implements Serializable{

    public String SayPhone  = "";
    public String ToPhone = "";
    /**
     * ChatID and MessageID start at -1 instead of 0 until they are assigned.
     */
    public int ChatID = -1;
    public int MessageID = -1; 
    public String Content = "";
    public String DataTime = "";
    public int ContentType=0;
    public String Funkey="";
    public String FunBody ="";
    public int ReceiverCount = 0;
    public String ExtraMsg = "";
    public String ExtraLinks = null;
    public int SeqID=0;
    public int SendStatus = 0;
    public String Account= "";
    public String SendImageTemp = "";
    /**
     * All three boolean flags start false.
     */
    public boolean IsMySpeaker = false;
    public boolean IsRead = false;
    public boolean IsSelect = false;
    public String FileId ="";
    
}
