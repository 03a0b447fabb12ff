package com.norsabex.app.model;

import java.io.Serializable;

/** A package offer; code goes into its purchase address. */
public class Pakage implements Serializable {
    public String title = "";
    public String code = "";
}
