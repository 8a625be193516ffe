/*
 * Wraps a mutable list of Spotlight entries keyed by suid, with add, remove-by-suid and lookup on
 * the same list. clear swaps in a new empty list rather than emptying the old one, so a list
 * passed in earlier is not changed by it.
 */
package com.eltara.app.data;

import com.eltara.app.data.spotlight.model.Spotlight;

import java.util.ArrayList;
import java.util.Iterator;

public class EltaRaSpotlight {

    public ArrayList<Spotlight> spotlight = null;

    public EltaRaSpotlight() { this.spotlight = new ArrayList<Spotlight>(); }

    public EltaRaSpotlight(ArrayList<Spotlight> spotlight) { this.spotlight = spotlight; }

    public void clear() {

        this.spotlight = new ArrayList<Spotlight>();

    }

    public Spotlight getSpotlight(int i) {

        return spotlight.get(i);

    }

    public void setSpotlight(ArrayList<Spotlight> spotlight) { this.spotlight = spotlight; }

    public void addSpotlight(Spotlight spotlight) { this.spotlight.add(spotlight); }

    /**
     * Removes every entry whose suid matches, not just the first one.
     */
    public void delSpotlight(String suid) {

        // Remove through the iterator so the list can be changed while walking it
        Iterator<Spotlight> iterator = this.spotlight.iterator();

        while (iterator.hasNext()) {

            if (iterator.next().suid.equals(suid))

                iterator.remove();

        }

    }

    /**
     * Scans the whole list and returns true when any entry's suid equals the one given.
     */
    public boolean haveSpotlight(String suid) {

        boolean found = false;

        for(Spotlight spotlight: this.spotlight) {

            if (spotlight.suid.equals(suid))

                found = true;

        }

        return found;

    }

}
