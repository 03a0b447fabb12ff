package com.norsabex.app.model;

import java.io.Serializable;

/** A folder; parent is the id of the folder that holds it. */
public class Folder implements Serializable {
    public int id = 0;
    public String title = "";
    public int parent = 0;
}
