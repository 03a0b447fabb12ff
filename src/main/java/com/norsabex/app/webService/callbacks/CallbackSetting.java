/*
 * Serializable holder of an int status starting at 0 and fourteen strings starting empty; even
 * SpaceUsagePer and SpaceUsage are strings, so any numeric use needs parsing first.
 */
package com.norsabex.app.webService.callbacks;

import java.io.Serializable;

public class CallbackSetting implements Serializable {
    public String message = "";
    public int status = 0;
    public String UserName = "";
    public String Name = "";
    public String Mobile = "";
    public String Email = "";
    public String HesabType = "";
    public String LastLogin = "";
    public String SpaceUsagePer = "";
    public String SpaceUsage = "";

    public String Index = "";
    public String Commenting = "";

    public String EmailSub = "";
    public String AlertNewsLatter = "";

    public String NewComment = "";
}
