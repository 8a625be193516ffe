/*
 * Holds one deal as public fields shaped for Firebase Realtime Database mapping. The created time
 * starts as the server timestamp placeholder, so the database fills it in on write. The no-arg
 * constructor and clear both set every string to empty and the category to CATEGORY_NONE. The
 * second constructor takes every value except created, and each setter replaces a single field.
 */
package com.eltara.app.data;

import com.eltara.app.GTA;
import com.google.firebase.database.ServerValue;

public class EltaRaDeal {

    public String duid = null;
    public String code = null;
    public String owner = null;
    public String description = null;
    /**
     * Typed Object so it can hold the ServerValue.TIMESTAMP placeholder here, or whatever value
     * setCreated is given.
     */
    public Object created = null;
    public String expire = null;
    public String imageUrl = null;
    /**
     * CATEGORY_NONE marks no category; clear and the no-arg constructor reset to it.
     */
    public int category = GTA.CATEGORY_NONE;

    public EltaRaDeal() {

        this.duid = "";
        this.code = "";
        this.owner = "";
        this.created = ServerValue.TIMESTAMP;
        this.description = "";
        this.expire = "";
        this.imageUrl = "";
        this.category = GTA.CATEGORY_NONE;

    }

    /**
     * Stores each argument as given, nulls included; created always starts as the server timestamp
     * placeholder.
     */
    public EltaRaDeal(String duid, String code, String owner, String description,
                          String expire, String imageUrl, int category) {

        this.duid = duid;
        this.code = code;
        this.owner = owner;
        this.created = ServerValue.TIMESTAMP;
        this.description = description;
        this.expire = expire;
        this.imageUrl = imageUrl;
        this.category = category;

    }

    public void clear() {

        this.duid = "";
        this.code = "";
        this.owner = "";
        this.created = ServerValue.TIMESTAMP;
        this.description = "";
        this.expire = "";
        this.imageUrl = "";
        this.category = GTA.CATEGORY_NONE;

    }

    public void setDuid(String duid) { this.duid = duid; }

    public void setCode(String code) { this.code = code; }

    public void setOwner(String owner) { this.owner = owner; }

    public void setCreated(Object created) { this.created = created; }

    public void setDescription(String description) { this.description = description; }

    public void setExpire(String expire) { this.expire = expire; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public void setCategory(int category) { this.category = category; }

}
