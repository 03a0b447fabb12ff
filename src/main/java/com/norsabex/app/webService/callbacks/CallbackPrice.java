/*
 * Serializable holder of four strings, an int uptime starting at zero, and a Price list that stays
 * null until set.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.Price;

import java.io.Serializable;
import java.util.List;

public class CallbackPrice implements Serializable {
    public String message = "";
    public String status = "";
    public String update = "";
    public String today = "";
    public int uptime = 0;

    public List<Price> result;
}
