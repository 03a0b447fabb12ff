/*
 * Shows File records as expandable rows inflated from file_item and sends each row's actions
 * elsewhere. onBindViewHolder writes the title, size, rate, date and the comment and view counts,
 * picks an icon and icon background from the file type, and registers the listeners. The More text
 * toggles the details panel linInfo and swaps the row's colours. Remove, share and password pass
 * the file id, plus the share or password value, to static methods on Files, and show-file asks
 * the system to open fileurl. The toggle reads the panel's visibility on each click, so the open
 * or closed state is held by the views themselves.
 */
package com.norsabex.app.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.fragments.Files;
import com.norsabex.app.model.File;
import com.norsabex.app.utils.SingleLineTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterFileList extends RecyclerView.Adapter<AdapterFileList.MyViewHolder> {
    List<File> itemList;
    Context context;
    int minimal = 0;
    public String numering = "";

    public AdapterFileList(List<File> items, Context context) {
        this.itemList = items;
        this.context = context;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView txtTitle, txtRate, txtView, txtComment, txtDate, txtMore;
        public SingleLineTextView txtSize;
        public LinearLayout linFileItem, linIcon, linInfo, linShare, linShowFile, linPassword, linRemove;
        ImageView imgIcon;

        public MyViewHolder(View view) {
            super(view);
            rootView = view;
            linFileItem = (LinearLayout) itemView.findViewById(R.id.linFileItem);
            linIcon = (LinearLayout) itemView.findViewById(R.id.linIcon);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtSize = (SingleLineTextView) itemView.findViewById(R.id.txtSize);
            txtMore = (TextView) itemView.findViewById(R.id.txtMore);
            linInfo = (LinearLayout) itemView.findViewById(R.id.linInfo);
            txtRate = (TextView) itemView.findViewById(R.id.txtRate);
            txtView = (TextView) itemView.findViewById(R.id.txtView);
            txtComment = (TextView) itemView.findViewById(R.id.txtComment);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            linShare = (LinearLayout) itemView.findViewById(R.id.linShare);
            linShowFile = (LinearLayout) itemView.findViewById(R.id.linShowFile);
            linPassword = (LinearLayout) itemView.findViewById(R.id.linPassword);
            linRemove = (LinearLayout) itemView.findViewById(R.id.linRemove);
        }
    }

    /**
     * Only the list reference changes; this method does not notify the adapter.
     */
    public void insertData(List<File> items) {
        itemList = items;
        int s = items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each file id becomes its own view type; onCreateViewHolder ignores it and always
        // inflates file_item.
        return itemList.get(position).id;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.file_item, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final File file = itemList.get(position);
        if (file != null) {
            holder.txtTitle.setText(file.title);
            holder.txtSize.setText(file.size);
            holder.txtRate.setText(file.rate);
            holder.txtDate.setText(file.date);
            // Concatenating with "" hands setText a String, so the value is shown as text; an int
            // passed directly would be read as a string-resource id.
            holder.txtComment.setText(file.comment + "");
            holder.txtView.setText(file.view + "");

            // Matching ignores case, so "Book" and "BOOK" both pick the book icon. These are six
            // separate ifs, but at most one can match. A type outside the six sets no icon or
            // background here, so the views keep whatever they already showed.
            if (file.type.equalsIgnoreCase("other")) {
                holder.linIcon.setBackgroundResource(R.drawable.bg_icon_all);
                // Picasso loads a bundled drawable resource here, not a remote URL.
                Picasso.with(G.context).load(R.drawable.files).into(holder.imgIcon);
            }
            if (file.type.equalsIgnoreCase("book")) {
                holder.linIcon.setBackgroundResource(R.drawable.bg_icon_book);
                Picasso.with(G.context).load(R.drawable.book).into(holder.imgIcon);
            }
            if (file.type.equalsIgnoreCase("music")) {
                holder.linIcon.setBackgroundResource(R.drawable.bg_icon_music);
                Picasso.with(G.context).load(R.drawable.music).into(holder.imgIcon);
            }
            if (file.type.equalsIgnoreCase("video")) {
                holder.linIcon.setBackgroundResource(R.drawable.bg_icon_video);
                Picasso.with(G.context).load(R.drawable.video).into(holder.imgIcon);
            }
            if (file.type.equalsIgnoreCase("app")) {
                holder.linIcon.setBackgroundResource(R.drawable.bg_icon_app);
                Picasso.with(G.context).load(R.drawable.app).into(holder.imgIcon);
            }
            if (file.type.equalsIgnoreCase("pic")) {
                holder.linIcon.setBackgroundResource(R.drawable.bg_icon_pic);
                Picasso.with(G.context).load(R.drawable.photo).into(holder.imgIcon);
            }

            holder.txtMore.setOnClickListener(view -> {
                // Expanded means linInfo is VISIBLE, so a click on an expanded row collapses it;
                // GONE or INVISIBLE counts as collapsed, so the click expands it.
                boolean isOpen = holder.linInfo.getVisibility() == View.VISIBLE;
                if (isOpen) {
                    holder.linInfo.setVisibility(View.GONE);
                    // Collapsing restores the plain row background and reapplies the same
                    // type-based icon background chosen at bind time, then resets the three text
                    // colours.
                    holder.linFileItem.setBackgroundResource(R.drawable.bg_file_item);
                    if (file.type.equalsIgnoreCase("other")) {
                        holder.linIcon.setBackgroundResource(R.drawable.bg_icon_all);
                    }
                    if (file.type.equalsIgnoreCase("book")) {
                        holder.linIcon.setBackgroundResource(R.drawable.bg_icon_book);
                    }
                    if (file.type.equalsIgnoreCase("music")) {
                        holder.linIcon.setBackgroundResource(R.drawable.bg_icon_music);
                    }
                    if (file.type.equalsIgnoreCase("video")) {
                        holder.linIcon.setBackgroundResource(R.drawable.bg_icon_video);
                    }
                    if (file.type.equalsIgnoreCase("app")) {
                        holder.linIcon.setBackgroundResource(R.drawable.bg_icon_app);
                    }
                    if (file.type.equalsIgnoreCase("pic")) {
                        holder.linIcon.setBackgroundResource(R.drawable.bg_icon_pic);
                    }
                    holder.txtMore.setTextColor(Color.parseColor("#2d365d"));
                    holder.txtTitle.setTextColor(Color.parseColor("#482aa7"));
                    holder.txtSize.setTextColor(Color.parseColor("#939aa4"));
                } else {
                    // Expanding shows the details, gives the whole row the bg_icon_pic drawable
                    // and turns the More, title and size text white; linIcon's background is not
                    // changed.
                    holder.linInfo.setVisibility(View.VISIBLE);
                    holder.linFileItem.setBackgroundResource(R.drawable.bg_icon_pic);
                    holder.txtMore.setTextColor(Color.parseColor("#ffffff"));
                    holder.txtTitle.setTextColor(Color.parseColor("#ffffff"));
                    holder.txtSize.setTextColor(Color.parseColor("#ffffff"));
                }
            });


            // Each action captures the File bound here and passes file.id to identify it.
            holder.linRemove.setOnClickListener(view -> {
                Files.RemoveFile(file.id);
            });
            holder.linShare.setOnClickListener(view -> {
                Files.ShareFile(file.id, file.share);
            });

            holder.linPassword.setOnClickListener(view -> {
                Files.PasswordFile(file.id, file.password);
            });

            // ACTION_VIEW lets any installed app that handles the URI open fileurl. With no such
            // app, the user is told so.
            holder.linShowFile.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file.fileurl));
                try {
                    // The view intent is started from G.thisActivity, not from the adapter's
                    // context field.
                    G.thisActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    G.ToastCustomRed(G.context, "برنامه ای برای باز کردن این فایل وجود ندارد");
                }
            });

        }

    }
}
