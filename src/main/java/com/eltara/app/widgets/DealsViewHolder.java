/*
 * Shows one deal row: bind attaches a listener to deals/<key>, which copies the deal's fields into
 * a reused deal object and shows its description and image. The listener then reads the owner's
 * user node and replaces the label with the owner's name. Clicking opens DealViewer with the bound
 * deal key. A single listener, created in the constructor, is shared by every bind; bind detaches
 * it from the previous reference, and the listener detaches itself after its first callback.
 */
package com.eltara.app.widgets;

import android.content.Intent;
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
import com.eltara.app.activities.VendorActivities.DealViewer;
import com.eltara.app.data.EltaRaDeal;

public class DealsViewHolder extends RecyclerView.ViewHolder {
    private CircleImageView _image = null;
    private TextView _label = null;
    /**
     * Reused and not cleared by bind, so a field missing from a newer deal keeps the older deal's
     * value.
     */
    private EltaRaDeal _boundDeal = new EltaRaDeal();
    private ValueEventListener _valueListener = null;
    private DatabaseReference _dDeal = null;

    public DealsViewHolder(final View itemView) {
        super(itemView);
        _image = itemView.findViewById(R.id.rounded_iv_profile);
        _label = itemView.findViewById(R.id.tv_label);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_boundDeal != null) {
                    Intent i = new Intent(itemView.getContext(), DealViewer.class);
                    // Only the deal key travels in the intent.
                    i.putExtra(DealViewer.EXTRA_DUID, _boundDeal.duid);
                    itemView.getContext().startActivity(i);
                }
            }
        });
        createEventListener();
    }

    public void bind(String deal) {
        // A recycled holder stops listening to the deal it showed before.
        if (_dDeal != null) _dDeal.removeEventListener(_valueListener);
        _boundDeal.duid = deal;
        _dDeal = FirebaseDatabase.getInstance().getReference("deals").child(_boundDeal.duid);
        // Added as a continuous listener, but it removes itself at the end of its first
        // onDataChange or onCancelled, so each bind gets one read.
        _dDeal.addValueEventListener(_valueListener);
    }

    public void createEventListener() {
        _valueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Captured so that the nested owner callback, which may run after a later bind,
                // can compare against the reference this read started from.
                final DatabaseReference dDeal = _dDeal;
                for (DataSnapshot dChild : dataSnapshot.getChildren()) {
                    if(dChild.getKey().equals("desc")) {
                        _boundDeal.description = dChild.getValue(String.class);
                        // The description shows first, and the owner's name overwrites it once
                        // that read returns a name.
                        _label.setText(_boundDeal.description);
                    } else if(dChild.getKey().equals("code")) {
                        _boundDeal.code = dChild.getValue(String.class);
                    } else if(dChild.getKey().equals("owner")) {
                        _boundDeal.owner = dChild.getValue(String.class);
                    }  else if(dChild.getKey().equals("created")) {
                        // Read untyped, so whatever form the stored value has, such as a number or
                        // a map, is kept as is.
                        _boundDeal.created = dChild.getValue(Object.class);
                    } else if(dChild.getKey().equals("expire")) {
                        _boundDeal.expire = dChild.getValue(String.class);
                    } else if(dChild.getKey().equals("category")) {
                        _boundDeal.category = dChild.getValue(Integer.class);
                    } else if(dChild.getKey().equals("imageUrl")) {
                        // An empty URL means no image has been loaded yet; otherwise the image
                        // reloads only when the URL changes, so two reads with the same URL load
                        // once.
                        if(_boundDeal.imageUrl.length() == 0) {
                            _boundDeal.imageUrl = dChild.getValue(String.class);
                            loadNewImageUrl(_boundDeal.imageUrl);
                        }
                        else if(!dChild.getValue(String.class).equals(_boundDeal.imageUrl)) {
                            _boundDeal.imageUrl = dChild.getValue(String.class);
                            loadNewImageUrl(_boundDeal.imageUrl);
                        }
                    }
                }

                // The listener is removed from the same reference it was added to
                final DatabaseReference dRefVendor = FirebaseDatabase.getInstance().getReference().child("users").child(_boundDeal.owner);
                // Started after the loop, so it uses the owner value left by this snapshot; the
                // nested listener reads that vendor's node for its name.
                dRefVendor
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot dChild : dataSnapshot.getChildren()) {
                                    // Only while this row still shows the same deal
                                    if(dChild.getKey().equals("name") && dDeal == _dDeal) {
                                        _label.setText(dChild.getValue(String.class));
                                    }
                                }

                                // Removed after the first snapshot, so the vendor node is read
                                // only once per deal read.
                                dRefVendor.removeEventListener(this);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                dRefVendor.removeEventListener(this);
                            }
                        });

                // Detached last, after the vendor read is started, so this listener handles one
                // snapshot per bind.
                _dDeal.removeEventListener(_valueListener);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read, the row keeps whatever label and image it showed before.
                _dDeal.removeEventListener(_valueListener);
            }
        };
    }

    /**
     * Loads the deal's image URL into the round view, using the blank profile drawable as the
     * placeholder and on error.
     */
    void loadNewImageUrl(String imageUrl) {
        Glide.with(itemView.getContext())
                .load(_boundDeal.imageUrl)
                .apply(new RequestOptions().centerCrop()
                        .error(R.drawable.blank_profile)
                        .placeholder(R.drawable.blank_profile))
                .into(_image);
    }
}
