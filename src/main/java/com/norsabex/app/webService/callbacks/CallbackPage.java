/*
 * Serializable holder of a String message and status and one Page result, null until set.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.Page;

import java.io.Serializable;

public class CallbackPage implements Serializable {
    public String message = "";
    public String status = "";
    public Page result;
}
