/*
 * Holds one wholesale price tier: a quantity range, a discount ratio, and a price string that is
 * normalised to two decimals when it is set.
 */
package com.galritra.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
* @ClassName BatchPrice
* @Description 批发价信息
**/
public class BatchPrice implements Serializable{
	/**
	 * 最大数
	 */
	private int MaxNum;
	
	public void setMaxNum(int maxNum){
		MaxNum = maxNum;
	}
	
	public void setMinNum(int minNum){
		MinNum = minNum;
	}
	
	/**
	 * Null or empty input stores an empty string. Any other text is parsed as a double and
	 * reformatted, so "12.5" becomes "12.50". Non-numeric text throws NumberFormatException.
	 */
	public void setPrice(String price){
		DecimalFormat df=new DecimalFormat("0.00");
		if (TextUtils.isEmpty(price)) {
			Price = "";
		}else{
			Price = df.format(Double.parseDouble(price));
		}
	}
	
	public void setDiscountRatio(int discountRatio){
		DiscountRatio = discountRatio;
	}
	
	public int getMaxNum(){
		return MaxNum;
	}
	
	public int getMinNum(){
		return MinNum;
	}
	
	public String getPrice(){
		return Price;
	}
	
	public int getDiscountRatio(){
		return DiscountRatio;
	}
	/**
	 * 最小数
	 */
	private int MinNum;
	
	/**
	 * 批发价
	 */
	private String Price;
	
	/**
	 * 折扣率
	 */
	private int DiscountRatio;
	
	
	

}
