/*
 * A TextView set in the face stored under sans in G.fontList; every constructor ends in the
 * three-argument one.
 */
package com.norsabex.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norsabex.app.G;

public class TextViewIranSansPersian extends TextView {

    public TextViewIranSansPersian(Context context) {
        this(context, null);
    }

    public TextViewIranSansPersian(Context context, AttributeSet attrs) {
        // Passing textViewStyle, as the platform's own two-argument constructor does, keeps the
        // theme's TextView styling for inflated views.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewIranSansPersian(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(G.fontList.get("sans"));
    }
}
