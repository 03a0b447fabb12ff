/*
 * Serializable holder of an int status, a message, a title and a Folder list that stays null until
 * assigned.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.Folder;

import java.io.Serializable;
import java.util.List;

public class CallbackFolder implements Serializable {
    public int status = 0;
    public String message = "";
    public String title = "";

    public List<Folder> list;
}
