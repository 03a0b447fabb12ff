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


    public void insertData(List<Message> users){



        this.itemList = users;
        int rand=users.size();


    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).id;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        final Message user = (Message) itemList.get(position);
        if(user!=null) {
            holder.txtMessage.setText(Html.fromHtml(user.message));
            holder.txtName.setText(user.name);
            holder.txtDate.setText(user.date);
            holder.txtTitle.setText(user.title);
            holder.txtType.setText(user.type);


            if(user.type.equals("خصوصی")) {
                holder.viewLed.setBackgroundResource(R.drawable.bg_label_buble_red);
            } else {
                holder.viewLed.setBackgroundResource(R.drawable.bg_label_buble);
            }

            String url = "";
            if(user.avatar.length()>0){
                url = user.avatar;

            } else {
                url = G.USER_AVATAR_DEFAULT;

            }

            try {
                Picasso.with(G.context)
                        .load(url)
                        .into(holder.imgAvatar);
            } catch (Exception e) {
            }


            if(user.remove==true) {
                holder.linRemove.setVisibility(View.VISIBLE);
            } else  {
                holder.linRemove.setVisibility(View.GONE);

            }

            if(user.answer==true) {
                holder.linReplay.setVisibility(View.VISIBLE);
            } else  {
                holder.linReplay.setVisibility(View.GONE);

            }

            if(user.answer==false && user.remove==false){
                holder.linBtns.setVisibility(View.GONE);
            } else {
                holder.linBtns.setVisibility(View.VISIBLE);
            }

            holder.linRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Support.showRemoveConfirm(user.id,G.thisActivity);
                }
            });

            holder.linReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SupportActivity.supportId(user.id,user.title);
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
