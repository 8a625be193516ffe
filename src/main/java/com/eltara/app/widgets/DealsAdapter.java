/*
 * Lists deal keys in a RecyclerView and reuses the contact item layout, so each deal row gets the
 * same round image and label. Each holder is bound to the key at its position.
 */
package com.eltara.app.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eltara.app.R;

import java.util.ArrayList;

public class DealsAdapter extends RecyclerView.Adapter<DealsViewHolder> {
    private Context _context = null;
    private ArrayList<String> _deals = null;

    public DealsAdapter(Context context, ArrayList<String> deals) {
        super();
        _context = context;
        // Stored by reference; getItemCount reads the list's current size each time.
        _deals = deals;
    }

    @Override
    public DealsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_list_item, parent, false);
        return new DealsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DealsViewHolder dealsViewHolder, int pos) {
        dealsViewHolder.bind(_deals.get(pos));
    }

    @Override
    public int getItemCount() {
        return _deals.size();
    }
}
