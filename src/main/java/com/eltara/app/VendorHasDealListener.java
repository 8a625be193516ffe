/*
 * Reports whether a vendor has deals, together with any database error from the lookup.
 */
package com.eltara.app;

import com.google.firebase.database.DatabaseError;

public interface VendorHasDealListener {
    void onVendorHasDeal(boolean vendorHasDeals, DatabaseError databaseError);
}
