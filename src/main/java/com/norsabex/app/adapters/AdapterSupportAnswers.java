/*
 * Shows the messages of one support thread in ticket_item rows. Each row is colored by whether its
 * author is an admin, private messages get a red label, and the subject block is hidden on
 * replies. Avatars load through Picasso, with a default image when none is set, and the action
 * buttons are hidden on every bound row. The message id is used as the view type.
 */
package com.norsabex.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.app.G;
import com.norsabex.app.R;
import com.norsabex.app.model.Message;
import com.norsabex.app.utils.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterSupportAnswers extends RecyclerView.Adapter<AdapterSupportAnswers.MyViewHolder> {

    List<Message> itemList;
    Context context;
    /**
     * Set by the second constructor and then overwritten in onBindViewHolder with 1 or 0 from the
     * row being bound, so its value follows the most recently bound row.
     */
    int isAdmin=0;
    public  String numering="";

    public AdapterSupportAnswers(List<Message> list, Context context) {
        itemList = list;
        this.context=context;
    }
    public AdapterSupportAnswers(List<Message> list, Context context, int isAdmin) {
        itemList = list;
        this.context=context;
        this.isAdmin=isAdmin;
    }


    /**
     * Replaces the list reference only; the caller must signal a data change for the RecyclerView
     * to refresh.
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


        final Message answer = itemList.get(position);
        if(answer!=null) {
            // The body is parsed as HTML, so markup in the message is rendered as styled text
            // rather than shown as tags.
            holder.txtMessage.setText(Html.fromHtml(answer.message));
            holder.txtName.setText(answer.name);
            holder.txtDate.setText(answer.date);
            holder.txtTitle.setText(answer.title);
            holder.txtType.setText(answer.type);

            // Both branches set the background and the name color, which matters because holders
            // are recycled: without the else, a user's row could keep an admin row's styling.
            if(answer.admin){
                isAdmin=1;
                holder.linBox.setBackgroundResource(R.drawable.tiket_item_bg2);
                holder.txtName.setTextColor(Color.parseColor("#fe8866"));


            } else {
                isAdmin=0;
                holder.linBox.setBackgroundResource(R.drawable.tiket_item_bg);
                holder.txtName.setTextColor(Color.parseColor("#3f25ad"));

            }

            // The type is compared with one fixed literal; a match gets the red label bubble and
            // anything else the normal one.
            if(answer.type.equals("خصوصی")) {
                holder.viewLed.setBackgroundResource(R.drawable.bg_label_buble_red);
            } else {
                holder.viewLed.setBackgroundResource(R.drawable.bg_label_buble);
            }

            // Only messages not flagged as answers show the subject block; replies hide it.
            if(!answer.isanswer){
                holder.linSubject.setVisibility(View.VISIBLE);
            } else {
                holder.linSubject.setVisibility(View.GONE);
            }

            String url = "";
            // An empty avatar string falls back to the app-wide default avatar URL held in G.
            if(answer.avatar.length()>0){
                url = answer.avatar;

            } else {
                url = G.USER_AVATAR_DEFAULT;

            }

            // Picasso loads the image asynchronously into the round view; any exception thrown
            // while starting the request is swallowed and the row keeps whatever image it had.
            try {
                Picasso.with(G.context)
                        .load(url)
                        .into(holder.imgAvatar);
            } catch (Exception e) {
            }




holder.linBtns.setVisibility(View.GONE);

        }

    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * Holds every child view of ticket_item, including the reply and remove controls that this
     * adapter does not bind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        LinearLayout linBox,linSubject;
        TextView txtName,txtTitle,txtDate,txtType,txtMessage;
        LinearLayout linReplay,linRemove,linBtns;
        RoundImageView imgAvatar;
        View viewLed;
        public MyViewHolder(View itemView) {
            super(itemView);



            rootView=itemView;


            linBox=rootView.findViewById(R.id.linBox);
            linSubject=rootView.findViewById(R.id.linSubject);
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
