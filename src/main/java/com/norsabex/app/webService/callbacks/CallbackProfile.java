/*
 * Serializable holder with an int status starting at 0 and seven strings starting empty; the
 * capitalised field names must be used exactly as spelled.
 */
package com.norsabex.app.webService.callbacks;

import java.io.Serializable;

public class CallbackProfile implements Serializable {
    public String message = "";
    public int status = 0;
    public String avatar = "";
    public String information = "";
    public String website = "";
    public String ShowProfile = "";
    public String Favorits = "";
    public String Tabadol = "";
}
