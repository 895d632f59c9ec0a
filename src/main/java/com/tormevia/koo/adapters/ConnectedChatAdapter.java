/*
 * Shows chat messages with one of two layouts. A message whose userAId equals the current user's
 * id, read from UserMigration at construction, gets view type 1 and the "self" layout; any other
 * message gets type 0 and the "other" layout. The message list and the user id are static, so each
 * two-argument construction replaces them for every instance. Callers look messages up by unique
 * key, newest first, and append new ones with add, which notifies the inserted position.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevia.koo.R;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.ChatModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.himanshusoni.chatmessageview.ChatMessageView;

public class ConnectedChatAdapter extends RecyclerView.Adapter<ConnectedChatAdapter.ChatViewHolder> {
    private final String logTag= "ConnectedChatAdapter";
    private Context context;
    /**
     * Static and set by each two-argument construction, so it is shared by all instances.
     */
    private static int currentUserId;
    /**
     * Static, so the no-argument constructor sees whatever list was set last, or null before any
     * set, which getItemCount turns into 0.
     */
    private static ArrayList<ChatModel> chatList;
    ConnectedChatAdapter self;

    public ConnectedChatAdapter() {
    }

    class ChatViewHolder extends RecyclerView.ViewHolder{
        ChatMessageView messageView;
        TextView messageText,timeText;
        ImageView statusIcon;

        ChatViewHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.chatMessageView);
            messageText = itemView.findViewById(R.id.tv_message);
            timeText = itemView.findViewById(R.id.tv_time);
            statusIcon = itemView.findViewById(R.id.status);
        }
    }

    public ConnectedChatAdapter(Context context, ArrayList<ChatModel> chatList){
        this.context = context;
        this.chatList = chatList;
        self=this;
        currentUserId = new UserMigration().getId();
    }

    @Override
    public int getItemCount() {
        return chatList == null ? 0 : chatList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return chatList.get(position).getUserAId() == currentUserId ? 1 : 0;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ?
                new ChatViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_connected_chat_self, parent, false)) :
                new ChatViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_connected_chat_other, parent, false));
    }
    /**
     * Scans from the newest message back. It returns the index only when the key exists and the
     * stored status is lower than newStatus. For example, stored 1 and new 3 gives the index,
     * while stored 3 and new 2 gives -1. A missing key also gives -1.
     */
    public int isChangeInStatus(String key, int newStatus){
        for (int i = chatList.size()-1; i >= 0; i--) {
            ChatModel cm = chatList.get(i);
            if (cm.getUniqueKey().compareTo(key)==0) {
                if (cm.getStatus() < newStatus)
                    return i;
                else
                    return -1;
            }
        }
        return -1;
    }

    /**
     * Returns the last index whose unique key equals key, or -1.
     */
    public int isMessagePresent(String key) {
        for (int i = chatList.size()-1; i >= 0; i--) {
            ChatModel cm = chatList.get(i);
            if (cm.getUniqueKey().compareTo(key)==0)
                return i;
        }
        return -1;
    }

    public void add(ChatModel chatModel) {
        chatList.add(chatModel);
        // After the append the new message sits at size minus 1, which is the position passed on.
        notifyItemInserted(chatList.size()-1);
    }


    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {

        ChatModel chatModel = chatList.get(position);

        // Made visible again because the view may be recycled.
        holder.messageText.setVisibility(View.VISIBLE);
        holder.messageText.setText(chatModel.getMessage());
        holder.timeText.setText(formatDate(chatModel.getDate()));

        // Status 0 to 3 selects the pending, sent, delivered or read icon. Other messages hide the
        // icon. The two view types keep self and other rows in separate holders, so a self row
        // never inherits INVISIBLE.
        if(chatModel.getUserAId() == currentUserId){
            if(chatModel.getStatus()==0)
                holder.statusIcon.setBackgroundResource(R.drawable.pending);
            else if(chatModel.getStatus()==1)
                holder.statusIcon.setBackgroundResource(R.drawable.sent);
            else if(chatModel.getStatus()==2)
                holder.statusIcon.setBackgroundResource(R.drawable.delivered);
            else if(chatModel.getStatus()==3)
                holder.statusIcon.setBackgroundResource(R.drawable.read);
        }
        else
            holder.statusIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" and writes the day, a short month name and 12-hour time with an
     * AM/PM marker. Both formats use the default zone, so the time is not shifted. On a parse
     * failure the input string is returned unchanged.
     */
    private String formatDate(String date) {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date parsed = input.parse(date);
            SimpleDateFormat output = new SimpleDateFormat("dd MMM, hh:mm a");
            date = output.format(parsed);
        } catch (ParseException e) {}
        return date;
    }
}
