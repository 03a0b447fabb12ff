/*
 * Renders a list of Pakage items in a RecyclerView, one item_pakage row each, showing the package
 * title and wiring a buy control that opens an external browser view for that package. The list
 * reference is held as given and can be swapped with insertData; getItemCount and onBindViewHolder
 * both read that same reference, so it must be non-null before the adapter is attached.
 */
package com.norsabex.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.model.Pakage;

import java.util.List;

public class AdapterPakageList extends RecyclerView.Adapter<AdapterPakageList.MyViewHolder> {

    List<Pakage> itemList;
    Context context;
    int minimal=0;
    public  String numering="";

    public AdapterPakageList(List<Pakage> list, Context context) {
        itemList = list;
        this.context=context;
    }
    public AdapterPakageList(List<Pakage> list, Context context, int minimal) {
        itemList = list;
        this.context=context;
        this.minimal=minimal;
    }


    /**
     * Replaces the backing list reference only; no notify call is made here, so the RecyclerView
     * shows the new rows once the caller signals a data change.
     */
    public void insertData(List<Pakage> items){



        this.itemList = items;
        int s=items.size();


    }


    @Override
    public AdapterPakageList.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pakage, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // A null title skips all binding for that row, including the click listener.
        final Pakage pakage = itemList.get(position);
        if(pakage.title!=null) {
            holder.txtTitle.setText(pakage.title);
            holder.txtBuy.setOnClickListener(v -> {
                // The token from G is read when the button is clicked, not when the row is bound,
                // and the captured pakage supplies the code, so each row opens the page for its
                // own package.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloud-portal.example/pakages/"+ G.getToken()+"/"+ pakage.code));
                G.thisActivity.startActivity(intent);
            });

        }

    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * Caches the row's child views once per inflation so binding does not repeat findViewById
     * lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView txtPrice,txtBuy;
        TextView txtTitle,txtSpaceDesc;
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
