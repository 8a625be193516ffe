/*
 * Plain record of one purchase: ids, product sku, amount and date text.
 */
package com.eltara.app.data;

public class Purchase {

    public String puid;
    public int id;
    public String sku;
    public float amount;
    public String date;

}
