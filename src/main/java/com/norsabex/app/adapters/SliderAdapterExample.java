/*
 * Feeds an auto-scrolling image slider from a list of SliderItem objects. renewItems, addItem and
 * deleteItem change that list and then call notifyDataSetChanged so the slider redraws.
 * onCreateViewHolder inflates one page, and onBindViewHolder fills it with the item's description
 * and Glide-loaded image. Tapping a page opens the item's link in a browser.
 */
package com.norsabex.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.model.SliderItem;
import com.norsabex.app.utils.RoundImageView;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapterExample extends
        SliderViewAdapter<SliderAdapterExample.SliderAdapterVH> {

    /**
     * Starts empty, so getCount returns 0 and nothing is bound until items are added or renewed.
     */
    private List<SliderItem> mSliderItems = new ArrayList<>();
    private Context context;

    public SliderAdapterExample(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list object itself, not a copy, so later addItem or deleteItem calls
     * change that same list.
     */
    public void renewItems(List<SliderItem> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /**
     * List.remove(int) throws IndexOutOfBoundsException when position is not in 0 to size minus 1.
     */
    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(SliderItem sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null root means the item layout's own layout_ attributes are not
        // applied by the inflater.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        // position comes from the slider and indexes mSliderItems directly, so it must stay within
        // getCount.
        final SliderItem sliderItem = mSliderItems.get(position);

        viewHolder.textViewDescription.setText(sliderItem.getDescription());
        viewHolder.textViewDescription.setTextSize(16);
        viewHolder.textViewDescription.setTextColor(Color.WHITE);
        Glide.with(viewHolder.itemView)
                .load(sliderItem.getImageUrl())
                .fitCenter()
                .into(viewHolder.imageViewBackground);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String linkUrl = sliderItem.getLinkUrl();

                // An empty link makes the tap do nothing. Otherwise the link is parsed as a Uri
                // for ACTION_VIEW and started from G.thisActivity rather than the adapter's
                // context.
                if (linkUrl.length() > 0) {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                    G.thisActivity.startActivity(browserIntent);
                }
            }
        });
    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return mSliderItems.size();
    }


    static class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        RoundImageView imageViewBackground;
        ImageView imageGifContainer;
        TextView textViewDescription;

        /**
         * Looks up the child views once per page so binding does not repeat findViewById.
         */
        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            imageGifContainer = itemView.findViewById(R.id.iv_gif_container);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }
}
