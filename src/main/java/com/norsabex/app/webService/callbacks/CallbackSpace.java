/*
 * Serializable holder of a String message and status and a Spaces list, null until set.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.Spaces;

import java.io.Serializable;
import java.util.List;

public class CallbackSpace implements Serializable {
    public String message = "";
    public String status = "";
    public List<Spaces> spaces;
}
