/*
 * Plain holder of a total, the int values IsCompleteData and IsVip, an image string and a text,
 * each read and written through its own getter and setter with no checks.
 */
package com.galritra.entity;

public class IntegralGetEntity{

	private int total;

	private	int IsCompleteData;

	private	int IsVip;

	private String Img;

	private	String Text;

	public void setTotal(int total){
		this.total = total;
	}
	public int getTotal(){
		return this.total;
	}
	public void setIsCompleteData(int IsCompleteData){
		this.IsCompleteData = IsCompleteData;
	}
	public int getIsCompleteData(){
		return this.IsCompleteData;
	}
	public void setIsVip(int IsVip){
		this.IsVip = IsVip;
	}
	public int getIsVip(){
		return this.IsVip;
	}
	public void setImg(String Img){
		this.Img = Img;
	}
	public String getImg(){
		return this.Img;
	}
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
}
