package com.norsabex.app.model;

import java.io.Serializable;

/** A support ticket, or one message of a ticket's conversation. */
public class Message implements Serializable {
    public int id = 0;
    public String name = "";
    public String title = "";
    /** HTML text. */
    public String message = "";
    public String date = "";
    public String type = "";
    public String avatar = "";
    /** Written by staff. */
    public boolean admin = false;
    public boolean isanswer = false;
    /** The ticket may be removed / answered. */
    public boolean remove = false;
    public boolean answer = false;
}
