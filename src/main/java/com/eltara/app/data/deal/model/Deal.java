package com.eltara.app.data.deal.model;

/**
 * Same fields as EltaRaDeal plus an int id, without the created time.
 */
public class Deal {

    public int id;
    public String duid;
    public String code;
    public String owner;
    public String desc;
    public String expire;
    public String imageUrl;
    public int category;

}
