/*
 * Shows WalletInfo items in a RecyclerView, each row inflated from item_recyclerview_wallet with a
 * name and an address. setWallets replaces the items and rebinds every row. onBindViewHolder fills
 * a row and wires two tap targets, the whole row and a handle icon, to the one WalletClickListener
 * given through setListener. Taps are dropped while no listener is set.
 */
package com.cyberex.offline.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.model.WalletInfo;
import com.cyberex.offlinetest.R;

import java.util.ArrayList;
import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.WalletViewHolder> {

    private List<WalletInfo> wallets;
    private Context context;

    /**
     * Callbacks for the two tap targets in a row; both receive the tapped view and the position
     * the row had when it was bound.
     */
    public interface WalletClickListener {
        void onItemClick(View view, int position);
        void onHandleClick(View view, int position);
    }

    private WalletClickListener listener;

    // The passed list is not used; items are supplied through setWallets.
    public WalletAdapter(Context context, List<WalletInfo> listWallet) {
        this.context = context;
        this.wallets = new ArrayList<WalletInfo>();
    }

    @Override
    public int getItemCount() {
        return wallets == null ? 0 : wallets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull WalletViewHolder holder, int position) {
        if (this.wallets == null) {
            return;
        }

        final WalletInfo wallet = wallets.get(position);
        if (wallet == null) {
            return;
        }

        holder.nameText.setText(wallet.getWalletName());
        holder.addressText.setText(wallet.getAddress());

        // Both handlers capture the position from this bind. The icon consumes its own tap, so a
        // handle tap does not also fire onItemClick.
        holder.handleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHandleClick(v, position);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @NonNull
    @Override
    public WalletViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_wallet, parent, false);
        return new WalletViewHolder(view);
    }

    /**
     * Copies the given items into the adapter's own list, so later edits to the caller's list stay
     * unseen until the next call.
     */
    public void setWallets(List<WalletInfo> wallets) {
        if (this.wallets != null) {
            this.wallets.clear();
            this.wallets.addAll(wallets);
        } else {
            this.wallets = wallets;
        }
        notifyDataSetChanged();
    }

    public void setListener(WalletClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the three row views once per inflated row, so binding does not repeat findViewById.
     */
    class WalletViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView addressText;
        ImageView handleIcon;

        public WalletViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_wallet_name);
            addressText = itemView.findViewById(R.id.tv_wallet_address);
            handleIcon = itemView.findViewById(R.id.iv_handle);
        }
    }
}
