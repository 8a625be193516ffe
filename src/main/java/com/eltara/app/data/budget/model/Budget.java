/*
 * Holds one budget and converts it to and from the colon-joined text id:limit:spent:desc.
 * storeLocal writes that text into the app's private preferences under "budget" plus the id.
 */
package com.eltara.app.data.budget.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class Budget {

    public int id;
    public float limit;
    public float spent;
    public String desc;

    public void storeLocal(Context ctx) {

        SharedPreferences preferences = ctx.getSharedPreferences("EltaRaConnect", Context.MODE_PRIVATE);
        if(preferences == null) return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("budget" + id, toString());
        editor.commit();

    }

    public void restore(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("EltaRaConnect", Context.MODE_PRIVATE);

    }

    @NonNull
    @Override
    public String toString() {

        // For id 3, limit 50.0, spent 12.5 and desc Food this gives 3:50.0:12.5:Food.
        return String.valueOf(id) + ":" + String.valueOf(limit) + ":" + String.valueOf(spent)
                + ":" + desc;

    }

    /**
     * Empty input returns false and leaves the fields as they were; otherwise the first four
     * colon-split parts fill id, limit, spent and desc in order.
     */
    public boolean parse(String src) {

        if(!src.isEmpty()) {

            String[] data = src.split(":");
            this.id = Integer.valueOf(data[0]);
            this.limit = Float.valueOf(data[1]);
            this.spent = Float.valueOf(data[2]);
            this.desc= data[3];

            return true;

        }

        return false;

    }

}
