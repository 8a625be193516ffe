/*
 * Holds one task and converts it to and from the colon-joined text
 * id:completed:category:desc:duedate:note. storeLocal writes that text into the app's private
 * preferences under "task" plus the id.
 */
package com.eltara.app.data.task.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class Task {

    public int id;
    public int completed;
    public int category;
    public String desc;
    public String duedate;
    public String note;

    public void storeLocal(Context ctx) {

        SharedPreferences preferences = ctx.getSharedPreferences("EltaRaConnect", Context.MODE_PRIVATE);
        if(preferences == null) return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("task" + id, toString());
        editor.commit();

    }

    public void restore(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("EltaRaConnect", Context.MODE_PRIVATE);

    }

    @NonNull
    @Override
    public String toString() {

        return String.valueOf(id) + ":" + String.valueOf(completed) + ":"
                + String.valueOf(category) + ":" + desc
                + ":" + duedate + ":" + note;

    }

    /**
     * Empty input returns false with the fields unchanged; otherwise six colon-split parts fill
     * the fields in the order toString writes them.
     */
    public boolean parse(String src) {

        if(!src.isEmpty()) {

            // Keep trailing empty fields, e.g. an empty note
            String[] data = src.split(":", -1);
            // For 2:0:1:Buy:: the split gives six parts with the last two empty, so duedate and
            // note become empty strings.
            this.id = Integer.valueOf(data[0]);
            this.completed = Integer.valueOf(data[1]);
            this.category = Integer.valueOf(data[2]);
            this.desc = data[3];
            this.duedate = data[4];
            this.note = data[5];

            return true;

        }

        return false;

    }

}
