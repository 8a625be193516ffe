package com.eltara.app;

import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;

/**
 * This interface is used as a callback to get deal information
 */

public interface DealUpdateListener {
    /**
     * Receives the loaded deal IDs, a found flag and any DatabaseError.
     */
    void onDealInfoLoaded(ArrayList<String> dealIDsArray, boolean dealsFound, DatabaseError error);
}
