/*
 * Shows Price entries in a RecyclerView that is expected to use a StaggeredGridLayoutManager,
 * choosing one of three row layouts by the minimal value given at construction. Each entry's titr
 * serves as its view type: the pre-draw listener in onCreateViewHolder turns it into a column
 * span, and onBindViewHolder uses it again to style heading rows. The price text color follows the
 * entry's dt direction value. The list reference is read by getItemViewType, onBindViewHolder and
 * getItemCount, so it must be non-null once attached.
 */
package com.norsabex.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.model.Price;
import com.norsabex.app.utils.SingleLineTextView;
import com.norsabex.app.utils.TextViewIranSansPersian;

import java.util.List;

public class AdapterPriceList extends RecyclerView.Adapter<AdapterPriceList.MyViewHolder> {

    List<Price> itemList;
    Context context;
    /**
     * Layout selector read in onCreateViewHolder: 1 picks the mini layout, 2 the mini
     * left-to-right layout, and any other value, including the default 0, the home layout.
     */
    int minimal=0;
    public  String numering="";

    public AdapterPriceList(List<Price> list, Context context) {
        itemList = list;
        this.context=context;
    }
    public AdapterPriceList(List<Price> list, Context context, int minimal) {
        itemList = list;
        this.context=context;
        this.minimal=minimal;
    }


    /**
     * Replaces the list reference only; the caller must signal a data change for the RecyclerView
     * to pick up the new rows.
     */
    public void insertData(List<Price> items){



        this.itemList = items;
        int s=items.size();


    }

    @Override
    public int getItemViewType(int position) {
        // Because titr is the view type, RecyclerView keeps separate holder pools per titr; a
        // holder made for a titr 2 row is never rebound to a titr 0 row.
        return itemList.get(position).titr;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view;
        if (minimal == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.price_mini_item, parent, false);

        } else if (minimal == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.price_mini_item_ltr, parent, false);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.price_home_item, parent, false);

        }


        // Once laid out, set the staggered-grid span by view type: 0/1 single column, 2 full width
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                Log.i(G.LOG_TAG+"_rand_b",viewType+"");
                // The instanceof guard skips all span handling when the item is not laid out by a
                // staggered grid manager.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

                    // View types other than 0, 1 and 2 fall through with the params unchanged,
                    // though they are still reapplied below.
                    switch (viewType) {
                        case 0:
                        case 1:
                            lp.setFullSpan(false);
                            // Copies the measured width into the params so the cell keeps its
                            // current width once the params are set again.
                            lp.width = view.getWidth();
                            break;
                        case 2:
                            lp.setFullSpan(true);
                            break;
                    }
                    view.setLayoutParams(lp);
                    // Span assignments are invalidated so the staggered manager recomputes columns
                    // with the new full-span flag; the cast relies on parent being the
                    // RecyclerView that owns this item.
                    RecyclerView.LayoutManager rvLayoutManager = ((RecyclerView) parent).getLayoutManager();
                    ((StaggeredGridLayoutManager) rvLayoutManager).invalidateSpanAssignments();
                }

                // Removing the listener makes this adjustment run once per inflated view;
                // returning true lets the current frame draw.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }

        });

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        final Price price = itemList.get(position);
        if(price.t!=null) {
            holder.txtPriceTitle.setText(price.t);
            holder.txtPrice.setText(price.p);
            // The tags let code holding only the view recover the item's titr and title without
            // going through the list position.
            holder.rootView.setTag(price.titr);
            holder.txtPriceTitle.setTag(price.t);


            // dt chooses the price color: "-1" gives one fixed color, "1" another, and any other
            // value gives white.
            if(price.dt.equals("-1")) holder.txtPrice.setTextColor(Color.parseColor("#C72C1C"));
            else if (price.dt.equals("1")) holder.txtPrice.setTextColor(Color.parseColor("#1ebc61"));
            else holder.txtPrice.setTextColor(Color.parseColor("#FFFFFF"));
            // titr 1 marks a heading row: it swaps the box background, centers a black title,
            // hides the price and sets the box height to 45 dp converted to pixels by G.dpToPx.
            // None of this is reset in other branches, but since titr is also the view type, a
            // holder styled here is only rebound to other titr 1 rows.
            if(price.titr==1){

                holder.linBordered.setBackground(ContextCompat.getDrawable(context,R.drawable.price_home2));

                holder.txtPriceTitle.setGravity(Gravity.CENTER);
holder.txtPrice.setVisibility(View.GONE);
holder.txtPriceTitle.setTextColor(Color.parseColor("#000000"));
        ViewGroup.LayoutParams lp = holder.linBordered.getLayoutParams();
        lp.height =G.dpToPx(45,G.thisActivity);

                holder.linBordered.setLayoutParams(lp);

            }







        }

    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * Holds the title, price and bordered box views, found once per inflation; the two text views
     * use the app's own text view types.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextViewIranSansPersian txtPrice;
        SingleLineTextView txtPriceTitle;
        ImageView imgPrice;
        LinearLayout linBordered;
        public MyViewHolder(View itemView) {
            super(itemView);



            rootView=itemView;


            txtPriceTitle=rootView.findViewById(R.id.txtPriceTitle);
            txtPrice=rootView.findViewById(R.id.txtPrice);
            linBordered=rootView.findViewById(R.id.linBordered);

        }

    }

}
