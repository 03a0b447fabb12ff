/*
 * Serializable holder of an int status, a message, two ints named all and limit, and a File list
 * that starts null.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.File;

import java.io.Serializable;
import java.util.List;

public class CallbackFiles implements Serializable {
    public int status = 0;
    public String message = "";
    public int all = 0;
    public int limit = 0;

    public List<File> files;
}
