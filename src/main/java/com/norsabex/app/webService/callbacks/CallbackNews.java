/*
 * Serializable holder of four strings, status included, and a NewsItem list that starts null;
 * CallbackNewsInfo has the same strings but one item.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.NewsItem;

import java.io.Serializable;
import java.util.List;

public class CallbackNews implements Serializable {
    public String message = "";
    public String status = "";
    public String update = "";
    public String today = "";

    public List<NewsItem> result;
}
