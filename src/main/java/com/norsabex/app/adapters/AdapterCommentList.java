/*
 * Binds a list of Comment objects to rows inflated from comment_item, one row per list entry.
 * onBindViewHolder fills the text fields, renders the message as HTML, loads an avatar with
 * Picasso and shows the activation control only for inactive comments. The remove, activate, edit
 * and reply controls pass the bound comment's id (edit also passes its message) to static methods
 * on Comments, so the actions run there rather than in the adapter.
 */
package com.norsabex.app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.fragments.Comments;
import com.norsabex.app.model.Comment;
import com.norsabex.app.utils.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterCommentList extends RecyclerView.Adapter<AdapterCommentList.MyViewHolder> {
    List<Comment> itemList;
    Context context;
    int minimal = 0;
    public String numering = "";

    public AdapterCommentList(List<Comment> items, Context context) {
        this.itemList = items;
        this.context = context;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView txtName, txtTitle, txtMessage, txtDate, txtType;
        public LinearLayout linReplay, linRemove, linBtns, linActive, linEdit;
        public MaterialRippleLayout relActive;
        public RoundImageView imgAvatar;
        public View viewLed;


        public MyViewHolder(View view) {
            super(view);
            rootView = view;
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtType = (TextView) itemView.findViewById(R.id.txtType);
            txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
            linReplay = (LinearLayout) itemView.findViewById(R.id.linReplay);
            linRemove = (LinearLayout) itemView.findViewById(R.id.linRemove);
            imgAvatar = (RoundImageView) itemView.findViewById(R.id.imgAvatar);
            viewLed = (View) itemView.findViewById(R.id.viewLed);
            linBtns = (LinearLayout) itemView.findViewById(R.id.linBtns);
            relActive = (MaterialRippleLayout) itemView.findViewById(R.id.relActive);
            linActive = (LinearLayout) itemView.findViewById(R.id.linActive);
            linEdit = (LinearLayout) itemView.findViewById(R.id.linEdit);
        }
    }

    /**
     * Replaces the backing list by reference; no notify call is made here.
     */
    public void insertData(List<Comment> items) {
        itemList = items;
        int s = items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The comment id serves as the view type, so items with different ids land in different
        // holder pools; onCreateViewHolder ignores the type and always inflates comment_item.
        return itemList.get(position).id;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.comment_item, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Comment comment = itemList.get(position);
        if (comment != null) {
            // Html.fromHtml turns markup in the message into styled text instead of showing the
            // tags literally.
            holder.txtMessage.setText(Html.fromHtml(comment.message));
            holder.txtName.setText(comment.name);
            holder.txtDate.setText(comment.date);
            holder.txtTitle.setText(comment.title);
            holder.txtType.setText(comment.type);
            // An empty avatar falls back to the default: avatar "" has length 0 and loads
            // G.USER_AVATAR_DEFAULT, while any non-empty value is loaded as given.
            String image = G.USER_AVATAR_DEFAULT;
            if (comment.avatar.length() > 0)
                image = comment.avatar;
            // Any exception thrown while starting the load is caught, so the visibility and
            // listener setup below still runs.
            try {
                Picasso.with(G.context).load(image).into(holder.imgAvatar);
            } catch (Exception e) {

            }

            // Both branches set visibility because holders are reused, so the control's state
            // always matches the comment now bound.
            if (comment.active) {
                holder.relActive.setVisibility(View.GONE);
            } else {
                holder.relActive.setVisibility(View.VISIBLE);
            }

            holder.linRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Comments.showRemoveConfirm(comment.id, G.thisActivity);
                }
            });
            // Each listener captures the comment bound at this call, so a reused holder acts on
            // the comment it was most recently bound to.
            holder.linActive.setOnClickListener(view -> {
                Comments.activeComment(comment.id);
            });

            holder.linEdit.setOnClickListener(view -> {
                Comments.editComment(comment.message, comment.id);
            });

            holder.linReplay.setOnClickListener(view -> {
                Comments.addComment(comment.id);
            });
        }

    }
}
