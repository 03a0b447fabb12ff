/*
 * Serializable holder whose status is a String, not an int, and whose boxed close flag starts
 * false.
 */
package com.norsabex.app.webService.callbacks;

import java.io.Serializable;

public class CallbackForget implements Serializable {
    public String message = "";
    public String status = "";
    public String rkey = "";
    public Boolean close = false;
}
