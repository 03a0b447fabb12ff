/*
 * Lists the user's support tickets in ticket_item rows, filling in the text, avatar and a private
 * or normal label, then showing remove and reply buttons according to per-ticket flags. The remove
 * button passes the ticket id to Support.showRemoveConfirm. The reply button hands the id and
 * title to SupportActivity.supportId and only then starts SupportActivity. The ticket id is also
 * the view type, and the list read by binding and counting can be swapped by insertData.
 */
package com.norsabex.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.activity.SupportActivity;
import com.norsabex.app.fragments.Support;
import com.norsabex.app.model.Message;
import com.norsabex.app.utils.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterSupportList extends RecyclerView.Adapter<AdapterSupportList.MyViewHolder> {

    List<Message> itemList;
    Context context;
    int minimal=0;
    public  String numering="";

    public AdapterSupportList(List<Message> list, Context context) {
        itemList = list;
        this.context=context;
    }
    public AdapterSupportList(List<Message> list, Context context, int minimal) {
        itemList = list;
        this.context=context;
        this.minimal=minimal;
    }


    /**
     * Replaces the list reference only; a data-change call from the caller is needed before the
     * RecyclerView shows the new tickets.
     */
    public void insertData(List<Message> items){



        this.itemList = items;
        int s=items.size();


    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).id;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        final Message ticket = itemList.get(position);
        if(ticket!=null) {
            // The body is parsed as HTML, so tags in the message render as formatting.
            holder.txtMessage.setText(Html.fromHtml(ticket.message));
            holder.txtName.setText(ticket.name);
            holder.txtDate.setText(ticket.date);
            holder.txtTitle.setText(ticket.title);
            holder.txtType.setText(ticket.type);


            // A type equal to the fixed literal gets the red label bubble; every other type gets
            // the normal bubble.
            if(ticket.type.equals("خصوصی")) {
                holder.viewLed.setBackgroundResource(R.drawable.bg_label_buble_red);
            } else {
                holder.viewLed.setBackgroundResource(R.drawable.bg_label_buble);
            }

            String url = "";
            // An empty avatar string falls back to G's default avatar URL.
            if(ticket.avatar.length()>0){
                url = ticket.avatar;

            } else {
                url = G.USER_AVATAR_DEFAULT;

            }

            // Any exception thrown while starting the Picasso request is ignored, leaving the
            // avatar view unchanged.
            try {
                Picasso.with(G.context)
                        .load(url)
                        .into(holder.imgAvatar);
            } catch (Exception e) {
            }


            // Each flag sets visibility in both branches, so a recycled holder never keeps another
            // ticket's buttons.
            if(ticket.remove) {
                holder.linRemove.setVisibility(View.VISIBLE);
            } else  {
                holder.linRemove.setVisibility(View.GONE);

            }

            if(ticket.answer) {
                holder.linReplay.setVisibility(View.VISIBLE);
            } else  {
                holder.linReplay.setVisibility(View.GONE);

            }

            // The button bar is hidden only when neither action applies; for example, remove false
            // and answer true shows the bar with just the reply button.
            if(!ticket.answer && !ticket.remove){
                holder.linBtns.setVisibility(View.GONE);
            } else {
                holder.linBtns.setVisibility(View.VISIBLE);
            }

            // Listeners are reassigned on every bind and capture the final ticket, so a recycled
            // row acts on the ticket it currently shows.
            holder.linRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Support.showRemoveConfirm(ticket.id,G.thisActivity);
                }
            });

            holder.linReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id and title are passed to SupportActivity before the intent starts it,
                    // and the launch goes through G.thisActivity rather than the adapter's
                    // context.
                    SupportActivity.supportId(ticket.id,ticket.title);
                    Intent i = new Intent(G.thisActivity,SupportActivity.class);
                    G.thisActivity.startActivity(i);
                }
            });

        }

    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * Holds the text, avatar, label and button views of ticket_item; the container and subject
     * views are not looked up because this adapter does not style them.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView txtName,txtTitle,txtDate,txtType,txtMessage;
        LinearLayout linReplay,linRemove,linBtns;
        RoundImageView imgAvatar;
        View viewLed;
        public MyViewHolder(View rootView) {
            super(rootView);

            this.rootView=rootView;

            txtName=rootView.findViewById(R.id.txtName);
            txtTitle=rootView.findViewById(R.id.txtTitle);
            txtDate=rootView.findViewById(R.id.txtDate);
            txtType=rootView.findViewById(R.id.txtType);
            txtMessage=rootView.findViewById(R.id.txtMessage);
            linReplay=rootView.findViewById(R.id.linReplay);
            linRemove=rootView.findViewById(R.id.linRemove);

            imgAvatar=rootView.findViewById(R.id.imgAvatar);
            viewLed=rootView.findViewById(R.id.viewLed);
            linBtns=rootView.findViewById(R.id.linBtns);

        }

    }

}
