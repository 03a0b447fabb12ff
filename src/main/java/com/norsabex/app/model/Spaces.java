package com.norsabex.app.model;

import java.io.Serializable;

/** A storage package for sale. */
public class Spaces implements Serializable {
    public int id = 0;
    public String title = "";
    public String price = "";
    public String space = "";
    /** 1 to 4, picks the colours. */
    public String level = "";
}
