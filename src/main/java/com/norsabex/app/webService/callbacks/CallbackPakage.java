/*
 * Serializable holder of a String message and status plus a Pakage list that starts null.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.Pakage;

import java.io.Serializable;
import java.util.List;

public class CallbackPakage implements Serializable {
    public String message = "";
    public String status = "";
    public List<Pakage> result;
}
