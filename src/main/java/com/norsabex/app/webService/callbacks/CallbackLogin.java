/*
 * Serializable holder of string fields, status among them as a String, plus a Login result that
 * stays null until set.
 */
package com.norsabex.app.webService.callbacks;

import com.norsabex.app.model.Login;

import java.io.Serializable;

public class CallbackLogin implements Serializable {
    public String message = "";
    public String user = "";
    public String status = "";
    public String name = "";
    public String mobile = "";

    public Login result;
}
