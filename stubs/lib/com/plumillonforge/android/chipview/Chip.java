/*
 * Stand-in for the ChipView library (com.plumillonforge.android.chipview), which no package
 * registry here serves: one item of a ChipView.
 */
package com.plumillonforge.android.chipview;

public interface Chip {
    String getText();
}
