package com.norsabex.app.model;

import java.io.Serializable;

/** A comment on one of the user's shared files. */
public class Comment implements Serializable {
    public int id = 0;
    public String name = "";
    public String title = "";
    /** HTML text. */
    public String message = "";
    public String date = "";
    public String type = "";
    public String avatar = "";
    public boolean active = false;
}
