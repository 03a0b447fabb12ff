/*
 * Stand-in for the ChipView library (com.plumillonforge.android.chipview), which no package
 * registry here serves: told of a tap on a chip.
 */
package com.plumillonforge.android.chipview;

public interface OnChipClickListener {
    void onChipClick(Chip chip);
}
