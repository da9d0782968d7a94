/*
 * Wraps a home Product as a shopping-car entry for a multi-type list, storing the item type and
 * two flags, isCheck and isfouces.
 */
package com.galritra.entity.home;

import com.galritra.adapter.baserecycler.entity.MultiItemEntity;

public class ShopingCarItem extends MultiItemEntity {

    public Product product;
    public boolean isCheck;
    public boolean isfouces;

    /**
     * childNode goes into the inherited itemType field, which chooses how the list shows this
     * entry.
     */
    public ShopingCarItem(Product product, int childNode) {
        this.product = product;
        this.itemType = childNode;
    }

}
