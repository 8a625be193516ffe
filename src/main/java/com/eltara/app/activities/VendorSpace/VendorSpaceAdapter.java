/*
 * Binds vendor ids to list rows. Each bind reads that user's node under Firebase "users" once,
 * builds an EltaRaUser from the keys it recognises, and fills the row through
 * ViewHolder.setUserData. Tapping a row opens VendorView with the id. The context saved in
 * onCreateViewHolder is used for the destroyed-screen check, for Glide and for starting
 * VendorView.
 */
package com.eltara.app.activities.VendorSpace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.eltara.app.GTA;
import com.eltara.app.R;
import com.eltara.app.data.EltaRaUser;

import java.util.List;

public class VendorSpaceAdapter extends RecyclerView.Adapter<VendorSpaceAdapter.ViewHolder> {
    /**
     * The caller's list is held directly, so its changes appear after the caller notifies this
     * adapter.
     */
    public List<String> vendor_list;
    public Context context;
    /**
     * Static, and rebuilt on each construction.
     */
    private static DatabaseReference _dRefVendor;

    public VendorSpaceAdapter(List<String> vendor_list) {
        this.vendor_list = vendor_list;
        _dRefVendor = FirebaseDatabase.getInstance().getReference().child("users");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vendor_list_item, parent, false);
        // Later cast to Activity, so the parent must belong to an activity.
        context = parent.getContext();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder is not reused, so the asynchronous read below fills only the row it was
        // started for and not a row that now shows another vendor.
        holder.setIsRecyclable(false);
        final String uuid = vendor_list.get(position);
        // Every bind issues a new read, including when a row scrolls back into view.
        _dRefVendor.child(uuid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                EltaRaUser user = new EltaRaUser();
                user.uuid = uuid;
                // Unrecognised keys are skipped. Missing keys leave that field at the EltaRaUser
                // default.
                for (DataSnapshot info : dataSnapshot.getChildren()) {
                    if (info.getKey().equals("name")) {
                        user.name = info.getValue(String.class);
                    } else if (info.getKey().equals("email")) {
                        user.email = info.getValue(String.class);
                    } else if (info.getKey().equals("phone")) {
                        user.phone = info.getValue(String.class);
                    } else if (info.getKey().equals("address")) {
                        user.address = info.getValue(String.class);
                    } else if (info.getKey().equals("site")) {
                        user.site = info.getValue(String.class);
                    } else if (info.getKey().equals("header")) {
                        user.header = info.getValue(String.class);
                    } else if (info.getKey().equals("avatar")) {
                        user.avatar = info.getValue(String.class);
                    } else if (info.getKey().equals("category")) {
                        user.category = info.getValue(Integer.class);
                    } else if (info.getKey().equals("deals")) {
                        // Each child of "deals" is added as a string in the order returned.
                        for(DataSnapshot deal : info.getChildren()) {
                            user.addDeal(deal.getValue(String.class));
                        }
                    }
                }
                // The list's screen may have closed while the vendor was read
                if (!((Activity) context).isDestroyed()) holder.setUserData(user);
                _dRefVendor.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                _dRefVendor.removeEventListener(this);
            }
        });
        // Set on every bind so the tap uses this row's uuid, sent under VendorView.VENDOR_INFO.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent vendorIntent = new Intent(context, VendorView.class);
                vendorIntent.putExtra(VendorView.VENDOR_INFO, uuid);
                context.startActivity(vendorIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the shared list, so it reflects the latest refilter.
        return vendor_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView vendorName;
        private TextView vendorCategory;
        private ImageView vendorImage;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        /**
         * Looks up the row views on each call. Glide shows blank_profile until the avatar loads.
         */
        public void setUserData(EltaRaUser user) {
            vendorCategory = mView.findViewById(R.id.vendor_category);
            vendorCategory.setText(GTA.getCategoryDesc(user.category));
            vendorImage = mView.findViewById(R.id.vendor_user_image);
            vendorName = mView.findViewById(R.id.vendor_user_name);
            vendorName.setText(user.name);
            RequestOptions placeholderOptions = new RequestOptions();
            placeholderOptions.placeholder(R.drawable.blank_profile);
            Glide.with(context).applyDefaultRequestOptions(placeholderOptions).load(user.avatar).into(vendorImage);
        }
    }
}
