/*
 * Serializable holder of an int status, a message and a list of Comment objects.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.Comment;

import java.io.Serializable;
import java.util.List;

public class CallbackComment implements Serializable {
    public int status = 0;
    public String message = "";

    public List<Comment> comments;
}
