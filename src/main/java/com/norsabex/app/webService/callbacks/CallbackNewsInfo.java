/*
 * Serializable holder of the same four strings as CallbackNews with a single NewsItem result, null
 * until assigned.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.NewsItem;

import java.io.Serializable;

public class CallbackNewsInfo implements Serializable {
    public String message = "";
    public String status = "";
    public String update = "";
    public String today = "";

    public NewsItem result;
}
