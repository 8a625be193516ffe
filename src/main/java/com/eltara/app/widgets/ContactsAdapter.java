/*
 * Feeds a list of user keys to a RecyclerView. Each new row inflates the contact item layout and
 * gets a ContactViewHolder carrying the shared click callback. Each bind hands the holder the key
 * at that position.
 */
package com.eltara.app.widgets;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eltara.app.R;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> {
    private Context _context = null;
    private ArrayList<String> _contacts = null;
    private OnContactClicked _onContactClickedListener = null;

    public ContactsAdapter(Context context, ArrayList<String> contacts, OnContactClicked listener) {
        super();
        // contacts must be non-null, since calling toString on it here would throw.
        Log.d("Contact List", contacts.toString());
        _context = context;
        // Stored by reference, so the item count and the keys follow later changes to the caller's
        // list.
        _contacts = contacts;
        _onContactClickedListener = listener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_list_item, parent, false);
        return new ContactViewHolder(view, _onContactClickedListener);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int pos) {
        contactViewHolder.bind(_contacts.get(pos));
    }

    @Override
    public int getItemCount() {
        return _contacts.size();
    }
}
