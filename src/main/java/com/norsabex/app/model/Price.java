package com.norsabex.app.model;

import java.io.Serializable;

/** A price row; titr 1 marks a heading, dt is the trend (-1, 0, 1). */
public class Price implements Serializable {
    public int titr = 0;
    public String t = "";
    public String p = "";
    public String dt = "";
}
