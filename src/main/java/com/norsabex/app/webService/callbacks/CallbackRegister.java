/*
 * Serializable holder of three strings, message, status and user, each starting empty.
 */
package com.norsabex.app.webService.callbacks;

import java.io.Serializable;

public class CallbackRegister implements Serializable {
    public String message = "";
    public String status = "";
    public String user = "";
}
