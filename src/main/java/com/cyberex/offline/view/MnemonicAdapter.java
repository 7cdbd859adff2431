/*
 * Shows a list of AccountRecord entries in a RecyclerView, one row each, with a one-based number
 * and an EditText. Rows whose record is active display their label read-only. All other rows are
 * cleared, made editable, and passed to the listener so it can work with the input field. The list
 * is held by reference and refilled in place by setItems, while the listener is held only weakly.
 */
package com.cyberex.offline.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.model.AccountRecord;
import com.cyberex.offlinetest.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class MnemonicAdapter extends RecyclerView.Adapter<MnemonicAdapter.MnemonicViewHolder> {

    private Context context;

    private List<AccountRecord> items;
    /**
     * Held weakly so the adapter does not keep the listener reachable; once it is collected,
     * editable rows are still bound but no callback fires.
     */
    private WeakReference<MnemonicListener> listenerRef;

    public MnemonicAdapter(Context context, List<AccountRecord> initialItems, MnemonicListener listener) {
        this.context = context;
        this.items = initialItems;
        this.listenerRef = listener != null ? new WeakReference<>(listener) : null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data exists.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(MnemonicViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        AccountRecord item = items.get(position);
        if (item == null) {
            return;
        }
        // The record index is zero-based and shown one-based, so index 0 is displayed as "1.".
        holder.itemIdView.setText(item.getIndex() + 1 + ".");
        holder.contentView.setText(item.getLabel());
        holder.contentView.setTag("TV_CONTENT_TAG");
        // Rows are recycled, so each branch sets focusability explicitly; otherwise a reused
        // holder would keep the previous row's editable state.
        if (item.isActive()) { // non-editable
            holder.contentView.setText(item.getLabel());
            holder.contentView.setFocusable(false);
            holder.contentView.setFocusableInTouchMode(false);
        } else { // editable
            holder.contentView.setText("");
            // The field takes the record index as its view id and the next index as its focus-down
            // target, so focus moving down from the field with id 2 goes to the view with id 3
            // when that row is bound.
            holder.contentView.setId(item.getIndex());
            holder.contentView.setNextFocusDownId(item.getIndex() + 1);
            // Skips the callback when no listener was given or it has already been collected.
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onEditableItemBound(holder.contentView);
            }
            holder.contentView.setFocusable(true);
            holder.contentView.setFocusableInTouchMode(true);

        }

    }


    @Override
    public MnemonicAdapter.MnemonicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_item_mnemonic,
                parent, false);
        return new MnemonicAdapter.MnemonicViewHolder(view);
    }


    /**
     * When a list already exists, its contents are replaced in place, so the list first given to
     * the constructor is modified; otherwise the new list is kept by reference.
     */
    public void setItems(List<AccountRecord> items) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
        } else {
            this.items = items;
        }
    }

    /**
     * Looks up the number label and input field once per inflated row so binding can reuse them.
     */
    class MnemonicViewHolder extends RecyclerView.ViewHolder {
        TextView itemIdView;
        EditText contentView;

        public MnemonicViewHolder(View view) {
            super(view);
            itemIdView = view.findViewById(R.id.item_id);
            contentView = view.findViewById(R.id.item_content);
        }
    }
}
