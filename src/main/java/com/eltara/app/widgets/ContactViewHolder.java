/*
 * Shows one contact row: bind takes a user key, reads that user's node under "users" once, and
 * copies its fields into a reused user object while the label and round image fill in. Clicking
 * the row passes that object to the callback given at construction, so its fields are whatever the
 * read has filled in so far. A single listener, built in the constructor, is shared by every bind,
 * and bind first detaches it from the previous bind's reference. createEventListener must
 * therefore run before the first bind.
 */
package com.eltara.app.widgets;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.eltara.app.R;
import com.eltara.app.data.EltaRaUser;

public class ContactViewHolder extends RecyclerView.ViewHolder {
    private CircleImageView _image = null;
    private TextView _label = null;
    /**
     * This one object is reused across binds and cleared at each, so no field keeps the previous
     * contact's value.
     */
    private EltaRaUser _boundContact = new EltaRaUser();
    private ValueEventListener _valueListener = null;
    /**
     * Reference of the latest bind; the next bind and the listener's own callbacks detach the
     * listener from it.
     */
    private DatabaseReference _dUser = null;
    private OnContactClicked _onContactClicked = null;

    public ContactViewHolder(final View itemView, OnContactClicked listener) {
        super(itemView);
        _onContactClicked = listener;
        _image = itemView.findViewById(R.id.rounded_iv_profile);
        _label = itemView.findViewById(R.id.tv_label);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_boundContact != null && _onContactClicked != null) {
                    _onContactClicked.onContactClicked(_boundContact);
                }
            }
        });

        // Built once here, so every bind attaches and detaches the same listener object.
        createEventListener();
    }

    public void bind(String contact) {
        // A read still pending for the contact bound before is dropped, and its name and avatar
        // are taken off the row.
        if (_dUser != null) _dUser.removeEventListener(_valueListener);
        _boundContact.clear();
        _label.setText("");
        Glide.with(itemView.getContext()).clear(_image);
        _boundContact.uuid = contact;
        // Kept in a field so the next bind, and the listener itself, can remove the listener from
        // this exact reference.
        _dUser = FirebaseDatabase.getInstance().getReference("users").child(_boundContact.uuid);
        // A single-value read, so the row shows one snapshot and does not follow later edits to
        // the user node.
        _dUser.addListenerForSingleValueEvent(_valueListener);
    }

    public void createEventListener() {
        _valueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Detaches from the reference of the current bind before any child is read.
                _dUser.removeEventListener(_valueListener);
                // Children are matched by key, and unknown keys are ignored; a key absent from the
                // node leaves that field as bind left it.
                for (DataSnapshot dChild : dataSnapshot.getChildren()) {
                    if(dChild.getKey().equals("name")) {
                        _boundContact.name = dChild.getValue(String.class);
                        // The label is set only when a name child exists, so a user without one
                        // keeps the blank label from bind.
                        _label.setText(_boundContact.name);
                    } else if(dChild.getKey().equals("phone")) {
                        _boundContact.phone = dChild.getValue(String.class);
                    } else if(dChild.getKey().equals("email")) {
                        _boundContact.email = dChild.getValue(String.class);
                    } else if(dChild.getKey().equals("address")) {
                        _boundContact.address = dChild.getValue(String.class);
                    } else if(dChild.getKey().equals("site")) {
                        _boundContact.site = dChild.getValue(String.class);
                    } else if(dChild.getKey().equals("avatar")) {
                        // Each bind clears the avatar, so the one read here is always loaded.
                        if(_boundContact.avatar.length() == 0) {
                            _boundContact.avatar = dChild.getValue(String.class);
                            loadNewAvatar(_boundContact.avatar);
                        }
                        else if(!dChild.getValue(String.class).equals(_boundContact.avatar)) {
                            _boundContact.avatar = dChild.getValue(String.class);
                            loadNewAvatar(_boundContact.avatar);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed or denied read, the row keeps the blank label and cleared image set
                // by bind.
                _dUser.removeEventListener(_valueListener);
            }
        };
    }

    /**
     * Loads the URL held by the bound contact, which both callers pass as the argument too, using
     * the blank profile drawable while loading and on error.
     */
    void loadNewAvatar(String avatar) {
        Glide.with(itemView.getContext())
                .load(_boundContact.avatar)
                .apply(new RequestOptions().centerCrop()
                        .error(R.drawable.blank_profile)
                        .placeholder(R.drawable.blank_profile))
                .into(_image);
    }
}
