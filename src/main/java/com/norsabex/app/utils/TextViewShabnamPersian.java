/*
 * A TextView set in the face stored under shabnam_persian in G.fontList; every constructor ends in
 * the three-argument one.
 */
package com.norsabex.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norsabex.app.G;

public class TextViewShabnamPersian extends TextView {

    public TextViewShabnamPersian(Context context) {
        this(context, null);
    }

    public TextViewShabnamPersian(Context context, AttributeSet attrs) {
        // textViewStyle is the default style the platform's TextView uses itself, so inflated
        // views keep the theme's TextView look.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewShabnamPersian(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(G.fontList.get("shabnam_persian"));
    }
}
