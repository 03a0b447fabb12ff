package com.norsabex.app.model;

import java.io.Serializable;

/** A file of the user's, as listed by the files and shared-files screens. */
public class File implements Serializable {
    public int id = 0;
    public String title = "";
    public String size = "";
    public String rate = "";
    public String date = "";
    public int comment = 0;
    public int view = 0;
    /** other, book, music, video, app or pic. */
    public String type = "";
    public String share = "";
    public String password = "";
    public String fileurl = "";
}
