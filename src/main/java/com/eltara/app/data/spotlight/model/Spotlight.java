/*
 * Holds one spotlight entry and decides from its expire text whether it has expired.
 */
package com.eltara.app.data.spotlight.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Spotlight {

    public int id;
    public String suid;
    public String desc;
    public String expire;
    public String owner;
    public String imageUrl;
    public int category;

    /**
     * Parses expire as dd-MM-yyyy, which gives midnight at the start of that day, so the entry
     * counts as expired from that midnight on; text that fails to parse leaves the result true.
     */
    public boolean isExpired() {

        boolean b = true;

        Calendar currentCal = Calendar.getInstance();
        Calendar expireCal = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Date expireDt;

        try {

            expireDt = df.parse(this.expire);

            expireCal.setTime(expireDt);

            b = !expireCal.after(currentCal);

        }
        catch (ParseException e) { e.printStackTrace(); }

        return b;

    }

}
