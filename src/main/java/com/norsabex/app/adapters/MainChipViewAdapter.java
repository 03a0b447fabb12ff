/*
 * Supplies a chip view library with the look of closable chips: each chip uses the chip_close
 * layout on a red background with no background resource and no selected color. Chips whose myTag
 * type is 2 get green text.
 */
package com.norsabex.app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.plumillonforge.android.chipview.ChipViewAdapter;
import com.norsabex.app.R;
import com.norsabex.app.model.myTag;

public class MainChipViewAdapter extends ChipViewAdapter {
    public MainChipViewAdapter ( Context context){

        super(context);


    }
    @Override
    public int getLayoutRes(int position){
        return R.layout.chip_close;

    }
    @Override
    public int getBackgroundRes(int position) {

        return 0;
    }

    @Override
    public int getBackgroundColor(int position) {

        return  getColor(R.color.colorRed);


    }

    @Override
    public int getBackgroundColorSelected(int position) {
        return 0;
    }

    @Override
    public void onLayout(View view, int position) {

        // The cast assumes every chip in the list is a myTag; text1 is the standard text view id
        // inside the chip layout.
        myTag tag = (myTag) getChip(position);
        if(tag.getType()==2){
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setTextColor(getColor(R.color.colorGreen));


        }

    }

}
