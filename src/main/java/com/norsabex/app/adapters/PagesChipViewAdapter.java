/*
 * Styles page-number chips. The chip whose text equals the current page gets the highlighted
 * layout and a green background, and every other chip gets the plain layout and the primary color.
 * The current page is read from static state each time a chip is asked for its layout or color, so
 * the chips have to be laid out again after the page changes for the highlight to move.
 */
package com.norsabex.app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.plumillonforge.android.chipview.ChipViewAdapter;
import com.norsabex.app.R;
import com.norsabex.app.activity.HomeActivity;
import com.norsabex.app.fragments.Files;
import com.norsabex.app.fragments.FilesShare;
import com.norsabex.app.model.myTag;

public class PagesChipViewAdapter extends ChipViewAdapter {
    public PagesChipViewAdapter ( Context context){

        super(context);


    }
    @Override
    public int getLayoutRes(int position){
        // The cast assumes every chip is a myTag whose text is a page label.
        myTag tag = (myTag) getChip(position);
        // The chip of the current page gets the highlighted layout
        if(tag.getText().equals(page())) return R.layout.chip_page_ac;
        else return R.layout.chip_page;

    }
    /** The page shown by the screen these chips are on: the shared files keep their own. */
    private static String page() {
        // Appending an empty string turns the page value into text so it can be compared with a
        // chip label; for example, page 3 matches a chip reading "3".
        return (HomeActivity.currentFragment instanceof FilesShare ? FilesShare.page : Files.page) + "";
    }
    @Override
    public int getBackgroundRes(int position) {

        return 0;
    }

    @Override
    public int getBackgroundColor(int position) {

        myTag tag = (myTag) getChip(position);
        // Uses the same comparison as getLayoutRes, so the highlighted layout and the green
        // background always go together.
        if(tag.getText().equals(page())) return  getColor(R.color.colorGreen);
        else return  getColor(R.color.colorPrimary);


    }

    @Override
    public int getBackgroundColorSelected(int position) {
        return 0;
    }

    @Override
    public void onLayout(View view, int position) {

        myTag tag = (myTag) getChip(position);
        // Type 2 chips get green text whether or not they are the current page.
        if(tag.getType()==2){
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setTextColor(getColor(R.color.colorGreen));


        }

    }

}
