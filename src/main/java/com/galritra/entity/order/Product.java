/*
 * Order-side product that turns a chosen product into an inquiry (InquireOrder) with a buy count
 * and a unit price. setInquireOrder must run first; addBuyCount and setBuyCount do nothing while
 * inquireOrder is null. Each of the three calls ends in setPrice, which derives the price from min
 * and max price, the quantity tiers, and finally the productPrice string.
 */
package com.galritra.entity.order;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galritra.entity.PropRelation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Product implements Serializable {
    @SerializedName("ProductID")
    public long productId;

    @SerializedName("ProductName")
    public String productName;

    /**
     * Defaults to "0", so the fallback parse in setPrice yields 0 when the server sends no price.
     */
    @SerializedName("ProductPrice")
    public String productPrice = "0";

    /**
     * Default currency when the JSON has none; only the platform branch of setInquireOrder copies
     * it.
     */
    @SerializedName("Currency")
    public String currency = "$";

    @SerializedName("ImageUrl")
    public String imageUrl;

    /**
     * Not annotated and null until setInquireOrder runs.
     */
    public InquireOrder inquireOrder;

    @SerializedName("PropRelation")
    public List<PropRelation> propRelations;
    //100-300(意思就是 买数量在 100-300件之间的 售价都是这个)
    //300-400(买300-400件之间的 售价就是这个)
    //400-0( 意思就是 买数量超过 400件的 售价都是这个)
    @SerializedName("BachPrice")
    public List<BachPrice> bachPrice;

    @SerializedName("BatchNum")
    public String batchNum;

    @SerializedName("MaxPrice")
    public double maxPrice;

    @SerializedName("MinPrice")
    public double minPrice;



    public class BachPrice implements Serializable {
        @SerializedName("Price")
        public double price;

        @SerializedName("MinNum")
        public int minNum;

        @SerializedName("MaxNum")
        public int maxNum;
    }

    public class Spec {
        @SerializedName("ColorList")
        public List<String> colorList;

        @SerializedName("SizeList")
        public List<String> sizeList;
    }

    /***
     * 设置询盘的产品属性
     *
     * @param buyCount
     */
    public void setInquireOrder(int buyCount, String productSpec, List<PropRelation> selectAttrs) {
        // Each call builds a new InquireOrder, dropping the earlier one with its count and price.
        inquireOrder = new InquireOrder();
        inquireOrder.ProductName = productName;
        // A non-empty spec marks a custom product: type 2, a fixed ProductID of 1, currency "$",
        // and an image list holding only imageUrl when there is one.
        if (!TextUtils.isEmpty(productSpec)) {
            inquireOrder.ProductType = 2; // 自定义
            inquireOrder.ProductSpec = productSpec;
            inquireOrder.ProductID = 1;
            inquireOrder.ProductCurrency = "$";
            if (inquireOrder.ProductImgList == null)
                inquireOrder.ProductImgList = new ArrayList<>();
            if (!TextUtils.isEmpty(imageUrl)) {
                inquireOrder.ProductImgList.clear();
                inquireOrder.ProductImgList.add(imageUrl);
            }
        } else {
            // Platform product: the real ID and currency are used, and the chosen attributes are
            // also stored as Gson JSON in ProductSpec; if selectAttrs is null, ProductSpec stays
            // null.
            inquireOrder.ProductType = 1; // 平台
            inquireOrder.ProductID = productId;
            inquireOrder.ProductCurrency = currency;
            inquireOrder.selectAttributes = selectAttrs;
            if (selectAttrs != null) {
                inquireOrder.ProductSpec = new Gson().toJson(selectAttrs);
            }
        }
        inquireOrder.BuyCount = buyCount;
        // Runs last because it reads the BuyCount set just above.
        setPrice();
    }

    /***
     * 增加数量
     *
     * @param add
     */
    public void addBuyCount(int add) {
        if (inquireOrder != null) {
            inquireOrder.BuyCount += add;
            setPrice();
        }
    }

    public void setBuyCount(int buyCount) {
        if (inquireOrder != null) {
            inquireOrder.BuyCount = buyCount;
            setPrice();
        }
    }

    private void setPrice() {
        if (inquireOrder != null) {
            // When both prices are unset they are both 0, so this branch sets 0 and the string
            // fallback below decides the price.
            if (minPrice == maxPrice) {
                // 如果最大价格和最小价格一样, 则不存在阶梯价格
                inquireOrder.ProductPrice = minPrice;
            } else if (this.bachPrice != null && this.bachPrice.size() > 0) {
                for (BachPrice bachPrice : bachPrice) {
                    if (bachPrice.maxNum < bachPrice.minNum) {
                        if (inquireOrder.BuyCount >= bachPrice.minNum) {
                            inquireOrder.ProductPrice = bachPrice.price;
                            break;
                        }
                    } else if (inquireOrder.BuyCount >= bachPrice.minNum && inquireOrder.BuyCount < bachPrice.maxNum) {
                        inquireOrder.ProductPrice = bachPrice.price;
                        break;
                    }
                }
            } else {
                // 如果价格和起批量都为空时，做一下容错
                inquireOrder.ProductPrice = minPrice;
            }
            // A zero price falls back to parsing productPrice; if the parse fails, the stack trace
            // is printed and the price stays 0.
            if (inquireOrder.ProductPrice == 0) {
                try {
                    inquireOrder.ProductPrice = Double.parseDouble(this.productPrice);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inquiry payload built by setInquireOrder; ProductType is 1 for platform and 2 for custom.
     */
    public class InquireOrder implements Serializable {
        public long ProductID;
        public String ProductName;
        public String ProductSpec;
        public List<String> ProductImgList;
        public double ProductPrice;
        public int BuyCount;
        public String ProductCurrency;
        public int ProductType;
        public List<PropRelation> selectAttributes;
    }
}
