package com.norsabex.app.model;

import com.plumillonforge.android.chipview.Chip;

/** A chip's label (a tag or a page number); type 2 shows the text in green. */
public class myTag implements Chip {

    private String text;
    private int type;

    public myTag(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
