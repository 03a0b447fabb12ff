/*
 * Serializable holder of only a String message and a String status, both starting empty.
 */
package com.norsabex.app.webService.callbacks;

import java.io.Serializable;

public class CallbackRegisterNumber implements Serializable {
    public String message = "";
    public String status = "";
}
