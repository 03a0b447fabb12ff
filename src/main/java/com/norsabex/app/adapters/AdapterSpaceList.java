/*
 * Lists storage space offers from Spaces items in a RecyclerView, each shown as a space_item card
 * with title, price and capacity, colored according to the item's level. Tapping the buy control
 * opens an external browser view built from the current token and the item id. The item id is also
 * the view type, so holders are recycled only between rows with equal ids. The backing list can be
 * swapped by insertData and is read directly when binding and counting.
 */
package com.norsabex.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.model.Spaces;

import java.util.List;

public class AdapterSpaceList extends RecyclerView.Adapter<AdapterSpaceList.MyViewHolder> {

    List<Spaces> itemList;
    Context context;
    int minimal=0;
    public  String numering="";

    public AdapterSpaceList(List<Spaces> list, Context context) {
        itemList = list;
        this.context=context;
    }



    /**
     * Replaces the list reference only; the caller must signal a data change for new rows to
     * appear.
     */
    public void insertData(List<Spaces> items){



        this.itemList = items;
        int s=items.size();


    }

    @Override
    public int getItemViewType(int position) {
        // Giving each distinct id its own view type means level colors set on one card are never
        // carried into a card with a different id.
        return itemList.get(position).id;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.space_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        final Spaces space = itemList.get(position);
        if(space!=null) {
            holder.txtTitle.setText(space.title);
            // Price and capacity get fixed Persian suffixes appended, so a price value of 50000 is
            // shown as 50000 followed by the currency word.
            holder.txtPrice.setText(space.price+" تومان");
            holder.txtSpaceDesc.setText(space.space+" گیگ فضا آپلود فایل تا حجم 2 گیگ");

            // Levels "1" to "4" each set a card background, a price badge background and a price
            // text color, with levels 2 and 4 sharing the same color value; any other level keeps
            // the layout's defaults.
            if(space.level.equals("1"))  {
                holder.linPakage.setBackgroundResource(R.drawable.bg_pakage_1);

                holder.txtPrice.setBackgroundResource(R.drawable.bg_pakage_price_1);
                holder.txtPrice.setTextColor(Color.parseColor("#29839f"));

            } else if(space.level.equals("2"))  {
                holder.linPakage.setBackgroundResource(R.drawable.bg_pakage_2);

                holder.txtPrice.setBackgroundResource(R.drawable.bg_pakage_price_2);
                holder.txtPrice.setTextColor(Color.parseColor("#934bef"));

            }
            else if(space.level.equals("3"))  {
                holder.linPakage.setBackgroundResource(R.drawable.bg_pakage_3);

                holder.txtPrice.setBackgroundResource(R.drawable.bg_pakage_price_3);
                holder.txtPrice.setTextColor(Color.parseColor("#b35971"));

            }
            else if(space.level.equals("4"))  {
                holder.linPakage.setBackgroundResource(R.drawable.bg_pakage_4);

                holder.txtPrice.setBackgroundResource(R.drawable.bg_pakage_price_4);
                holder.txtPrice.setTextColor(Color.parseColor("#934bef"));

            }

            holder.txtBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the final space and reads the token at click time, so
                    // each card opens the page for its own item id with the current token.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloud-portal-alt.example/pakages/"+ G.getToken()+"/"+ space.id));
                    G.thisActivity.startActivity(intent);
                }
            });

        }

    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * Caches the card's container, text and buy views once per inflation for reuse on every bind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView txtPrice,txtSpaceDesc,txtBuy;
        TextView txtTitle;
        LinearLayout linPakage;
        public MyViewHolder(View itemView) {
            super(itemView);



            rootView=itemView;


            linPakage=rootView.findViewById(R.id.linPakage);

            txtTitle=rootView.findViewById(R.id.txtTitle);
            txtPrice=rootView.findViewById(R.id.txtPrice);
            txtSpaceDesc=rootView.findViewById(R.id.txtSpaceDesc);
            txtBuy=rootView.findViewById(R.id.txtBuy);

        }

    }

}
