/*
 * Renders folders as tappable titles from folder_item and highlights the folder whose id equals
 * G.ACTIVE_FOLDER. A tap logs the folder's id and parent, then calls Home.changeFolder followed by
 * Home.showItems with the same id and title. Navigation and item loading are therefore done in
 * Home, in that order.
 */
package com.norsabex.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.fragments.Home;
import com.norsabex.app.model.Folder;

import java.util.List;

public class AdapterFolderList extends RecyclerView.Adapter<AdapterFolderList.MyViewHolder> {
    List<Folder> itemList;
    Context context;
    int minimal = 0;
    public String numering = "";

    public AdapterFolderList(List<Folder> items, Context context) {
        this.itemList = items;
        this.context = context;
    }

    public AdapterFolderList(List<Folder> items, Context context, int minimal) {
        this.itemList = items;
        this.context = context;
        this.minimal = minimal;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public LinearLayout linFolder;
        public TextView txtTitle;

        public MyViewHolder(View view) {
            super(view);
            rootView = view;
            linFolder = (LinearLayout) itemView.findViewById(R.id.linFolder);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        }
    }

    /**
     * Replaces the list by reference without notifying the adapter.
     */
    public void insertData(List<Folder> items) {
        itemList = items;
        int s = items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The folder id doubles as the view type; onCreateViewHolder inflates folder_item
        // regardless.
        return itemList.get(position).id;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.folder_item, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Folder folder = itemList.get(position);
        if (folder != null) {

            holder.txtTitle.setText(folder.title);
            // The tag holds the id as a String, so id 7 is stored as "7" and must be parsed back
            // to compare as a number.
            holder.txtTitle.setTag("" + folder.id);
            // Returning true consumes the long press, so releasing after it does not also fire the
            // click listener below.
            holder.txtTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            holder.txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("98share_log",folder.id+"");
                    Log.i("98share_log_parent",folder.parent+"");
                    // changeFolder receives the parent as well, and it runs before showItems loads
                    // the folder's contents.
                    Home.changeFolder(folder.id, folder.title, folder.parent);
                    Home.showItems(folder.id, folder.title);
                }
            });

            // Both branches set the background and the text colour, so a reused holder never keeps
            // another folder's active style. The active folder gets folder_bg_ac with blue text,
            // and every other folder gets folder_bg with white text.
            if (folder.id == G.ACTIVE_FOLDER) {
                holder.txtTitle.setBackgroundResource(R.drawable.folder_bg_ac);
                holder.txtTitle.setTextColor(Color.parseColor("#2a48c2"));
            } else {
                holder.txtTitle.setBackgroundResource(R.drawable.folder_bg);
                holder.txtTitle.setTextColor(Color.parseColor("#ffffff"));
            }

        }

    }
}
