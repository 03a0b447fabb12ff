/*
 * Serializable holder of an int status, a message and a Message list that starts null.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.Message;

import java.io.Serializable;
import java.util.List;

public class CallbackSupport implements Serializable {
    public int status = 0;
    public String message = "";

    public List<Message> messages;
}
