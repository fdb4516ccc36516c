/*
 * Stand-in for the store's in-app billing helper (not rebuilt, see README): one owned item.
 * The stand-in store sells nothing, so the app never makes one; only tests do.
 */
package com.AlvoVio.Utils;

public class Purchase {
    String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() { return mSku; }

    @Override
    public String toString() { return "Purchase: " + mSku; }
}
