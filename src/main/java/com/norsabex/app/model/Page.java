package com.norsabex.app.model;

import java.io.Serializable;

/** A text page (about, rules). */
public class Page implements Serializable {
    public String title = "";
    /** HTML text. */
    public String content = "";
}
