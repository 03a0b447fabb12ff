/*
 * Serializable holder of three strings, message, status and other, each starting empty.
 */
package com.norsabex.app.webService.callbacks;

import java.io.Serializable;

public class CallbackVerify implements Serializable {
    public String message = "";
    public String status = "";
    public String other = "";
}
