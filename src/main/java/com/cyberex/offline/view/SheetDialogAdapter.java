/*
 * A RecyclerView adapter for a sheet dialog's rows, each showing an icon, title and subtitle taken
 * from a StatusRecord. Items can be swapped through setItems, and taps are forwarded to a listener
 * along with the position.
 */
package com.cyberex.offline.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.model.StatusRecord;
import com.cyberex.offlinetest.R;

import java.util.List;

public class SheetDialogAdapter extends RecyclerView.Adapter<SheetDialogAdapter.SheetViewHolder> {

    private final Context context;
    private List<StatusRecord> items;
    private OnItemClickListener listener;

    public SheetDialogAdapter(Context context, List<StatusRecord> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(SheetViewHolder holder, int position) {
        if (items == null){
            return;
        }

        StatusRecord record = items.get(position);
        if (record == null){
            return;
        }
        // getCode is used directly as a drawable resource id, so it must name an existing
        // drawable.
        holder.iconView.setImageResource(record.getCode());
        holder.titleView.setText(record.getName());
        holder.subtitleView .setText(record.getValue());

        // A click handler is attached only if a listener is already set at bind time. Rows bound
        // before setOnItemClickListener get no handler until they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position);
                }
            });
        }
    }

    @Override
    public SheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sheet_dialog_item, parent, false);
        return new SheetViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<StatusRecord> items) {
        // When a list already exists, the new items are copied into it, so the list first handed
        // to the constructor is changed in place. No notify call is made, so the caller must call
        // notifyDataSetChanged for the rows to refresh.
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
        } else {
            this.items = items;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class SheetViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView subtitleView ;

        public SheetViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
