/*
 * Stand-in for the ChipView library (com.plumillonforge.android.chipview), which no package
 * registry here serves: holds a ChipView's chips and says how each one looks.
 */
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class ChipViewAdapter {

    private final Context mContext;
    List<Chip> mChipList = new ArrayList<>();

    public ChipViewAdapter(Context context) {
        mContext = context;
    }

    public Chip getChip(int position) {
        return mChipList.get(position);
    }

    /** The colour value of a colour resource. */
    public int getColor(int colorRes) {
        return ContextCompat.getColor(mContext, colorRes);
    }

    /** The layout of the chip; its android.R.id.text1 TextView shows the chip's text. */
    public abstract int getLayoutRes(int position);

    /** A drawable for the chip's background, or 0 for a rounded shape of getBackgroundColor. */
    public abstract int getBackgroundRes(int position);

    public abstract int getBackgroundColor(int position);

    public abstract int getBackgroundColorSelected(int position);

    /** Called with each chip's view once its text and background are set. */
    public abstract void onLayout(View view, int position);
}
