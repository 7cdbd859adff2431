/*
 * A RecyclerView adapter that shows message records as a title and a formatted time, and reports
 * taps to an optional listener with the tapped position. It keeps the caller's list by reference
 * instead of copying it.
 */
package com.cyberex.offline.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.model.TimestampedName;
import com.cyberex.offlinetest.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private Context context;
    private List<TimestampedName> messages;
    private OnMessageClickListener listener;

    public MessageAdapter(Context context, List<TimestampedName> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        // At most 100 rows are shown: a list of 250 messages displays only its first 100, in list
        // order.
        return messages == null ? 0 : Math.min(messages.size(), 100);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (messages == null){
            return;
        }

        TimestampedName message = messages.get(position);
        if (message == null){
            return;
        }

        holder.titleView.setText(message.getName());
        // SimpleDateFormat with no arguments uses the default locale's pattern; the timestamp is
        // read as milliseconds since the epoch, as Date requires.
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        String formattedTime = dateFormat.format(new Date(message.getTimestamp()));
        holder.subtitleView.setText(formattedTime);

        // The listener is read at click time, so one set after binding still receives clicks. The
        // position reported is the one captured when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_item_message,
                parent, false);
        return new MessageViewHolder(view);
    }

    public void setOnItemClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView ;

        public MessageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_records_title);
            subtitleView = itemView.findViewById(R.id.tv_records_subtitle);
        }
    }

    public interface OnMessageClickListener {
        void onItemClick(View view, int position);
    }
}
