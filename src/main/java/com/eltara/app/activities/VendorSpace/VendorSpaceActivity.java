/*
 * Lists vendor accounts from the Firebase "users" node and filters them by category. loadVendors
 * reads the node once and keeps the id of each user whose type equals GTA.VENDOR and whose avatar
 * is not empty. The ids go into _vendorListFull, with a parallel _vendorCategoryList. refilter
 * rebuilds _vendorList from these, and that list object is the one handed to the adapter, so a
 * refilter changes the rows shown. A single-choice dialog, opened from the filter button or the
 * category field, sets the category.
 */
package com.eltara.app.activities.VendorSpace;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.eltara.app.GTA;
import com.eltara.app.R;

import java.util.ArrayList;
import java.util.List;

public class VendorSpaceActivity extends AppCompatActivity {
    /**
     * Static, and replaced with a fresh reference on every onCreate.
     */
    private static DatabaseReference _dRefVendors;
    private RecyclerView _vendorListView;
    private VendorSpaceAdapter _vendorSpaceAdapter;
    /**
     * _vendorListFull and _vendorCategoryList stay aligned by index. _vendorList holds the visible
     * subset and is shared with the adapter by reference.
     */
    private List<String> _vendorList;
    private List<String> _vendorListFull;
    private List<Integer> _vendorCategoryList;
    private EditText _categoryField = null;
    private ImageView _filterButton = null;
    /**
     * CATEGORY_NONE means no filter: every loaded vendor is shown.
     */
    private int _userCategory = GTA.CATEGORY_NONE;
    private String[] _categories = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_space);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        _dRefVendors = FirebaseDatabase.getInstance().getReference().child("users");
        _categories = getResources().getStringArray(R.array.user_categories_withall);
        _filterButton = findViewById(R.id.filterButton);
        _filterButton.setClickable(true);
        _filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserCategory();
            }
        });
        _categoryField = findViewById(R.id.category);
        // TYPE_NULL keeps the keyboard from opening, so the field acts only as a trigger for the
        // category dialog.
        _categoryField.setInputType(InputType.TYPE_NULL);
        _categoryField.setText("All");
        _categoryField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // The dialog opens when the finger lifts. Returning false still lets the field
                // process the touch itself.
                if (MotionEvent.ACTION_UP == e.getAction()) {
                    getUserCategory();
                }
                return false;
            }
        });
        _vendorList = new ArrayList<>();
        _vendorListFull = new ArrayList<>();
        _vendorCategoryList = new ArrayList<>();
        _vendorListView = findViewById(R.id.vendor_list_view);
        loadVendors();
    }

    void loadVendors() {
        // The listener removes itself in its first callback, which makes this a one-time read.
        // Later database changes do not update the list.
        _dRefVendors.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                _dRefVendors.removeEventListener(this);
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    boolean hasAvatar = false;
                    String uuid = child.getKey();
                    // A user with no "type" key keeps -1 and is left out. A missing "category"
                    // stays CATEGORY_NONE.
                    int type = -1, category = GTA.CATEGORY_NONE;
                    for (DataSnapshot info : child.getChildren()) {
                        if (info.getKey().equals("type")) {
                            type = info.getValue(Integer.class);
                        } else if (info.getKey().equals("category")) {
                            category = info.getValue(Integer.class);
                        } else if (info.getKey().equals("avatar")) {
                            String avatar = info.getValue(String.class);
                            // An empty avatar string does not count, so such vendors are left out.
                            if (avatar.length() > 0) {
                                hasAvatar = true;
                            }
                        }
                    }
                    if (type == GTA.VENDOR && hasAvatar == true) {
                        _vendorListFull.add(uuid);
                        _vendorCategoryList.add(category);
                    }
                }
                // Applies any category the user picked before the data arrived, since setCategory
                // could run while the read was pending.
                refilter();
                // The adapter is created only after the first load and wraps _vendorList itself,
                // not a copy.
                _vendorSpaceAdapter = new VendorSpaceAdapter(_vendorList);
                _vendorListView.setLayoutManager(new LinearLayoutManager(VendorSpaceActivity.this));
                _vendorListView.setAdapter(_vendorSpaceAdapter);
                _vendorListView.setHasFixedSize(true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                _dRefVendors.removeEventListener(this);
            }
        });
    }

    private void copyFullList() {
        _vendorList.clear();
        for (int x = 0; x < _vendorListFull.size(); x++) {
            _vendorList.add(_vendorListFull.get(x));
        }
    }

    private void refilter() {
        if (_userCategory == GTA.CATEGORY_NONE) {
            copyFullList();
        } else {
            _vendorList.clear();
            for (int x = 0; x < _vendorListFull.size(); x++) {
                // For example, with categories [1, 2, 1] and category 1 chosen, the ids at indexes
                // 0 and 2 are kept.
                if (_vendorCategoryList.get(x) == _userCategory)
                    _vendorList.add(_vendorListFull.get(x));
            }
        }
        // Before the vendors have loaded there is no adapter yet; the load applies the category.
        if (_vendorSpaceAdapter != null) _vendorSpaceAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the chosen label and converts it with GTA.getCategoryInt before filtering.
     */
    private void setCategory(String desc) {
        _categoryField.setText(desc);
        _userCategory = GTA.getCategoryInt(desc);
        refilter();
    }

    private void getUserCategory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select A Category Type");
        // -1 leaves no item preselected. A pick applies the filter and closes the dialog at once.
        builder.setSingleChoiceItems(_categories, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                setCategory(_categories[item]);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
