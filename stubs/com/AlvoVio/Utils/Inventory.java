/*
 * Stand-in for the store's in-app billing helper (not rebuilt, see README): the items the user
 * owns, by SKU. The stand-in store's inventory is empty.
 */
package com.AlvoVio.Utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** The purchase of this SKU, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
