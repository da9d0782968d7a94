package com.galritra.entity.home;

import java.util.List;

/**
 * The shopping cart: products that can be bought and products no longer on sale.
 */
public class ShopingCarEntity {
    public List<Product> normalProductList;
    public List<Product> invalidProductList;
}
