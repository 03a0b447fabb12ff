/*
 * Serializable holder of four strings and two boxed Integer fields, loop and user, that start at 0
 * rather than null.
 */
package com.norsabex.app.webService.callbacks;

import java.io.Serializable;

public class CallbackStatus implements Serializable {
    public String message = "";
    public String status = "";
    public String update = "";
    public String update_message = "";

    public Integer loop = 0;
    public Integer user = 0;
}
