/*
 * Holds one friend entry with ids, names, mobile, face image and user type, and derives from the
 * nickname the index letter that BaseEntity keeps for sorting.
 */
package com.galritra.entity;

import com.galritra.util.StringHelper;
import com.galritra.view.sidebarbychinese.CharacterParser;

public class InviteFriendEntity extends BaseEntity{

	private int UserId;

	private	String NickName;

	private	String RealName;

	private	String Mobile;

	private	String Faceimg;

	private	int Uid;

	private	int UserType;


	public void setUserId(int UserId){
		this.UserId = UserId;
	}
	public int getUserId(){
		return this.UserId;
	}
	public void setNickName(String NickName){
		this.NickName = NickName;
	}
	public String getNickName(){
		return this.NickName;
	}
	public void setRealName(String RealName){
		this.RealName = RealName;
	}
	public String getRealName(){
		return this.RealName;
	}
	public void setMobile(String Mobile){
		this.Mobile = Mobile;
	}
	public String getMobile(){
		return this.Mobile;
	}
	public void setFaceimg(String Faceimg){
		this.Faceimg = Faceimg;
	}
	public String getFaceimg(){
		return this.Faceimg;
	}
	public void setUid(int Uid){
		this.Uid = Uid;
	}
	public int getUid(){
		return this.Uid;
	}
	public void setUserType(int UserType){
		this.UserType = UserType;
	}
	public int getUserType(){
		return this.UserType;
	}
	@Override
	public String getSortLetters() {
		if (!StringHelper.isNullOrEmpty(sortLetters)) {
			return sortLetters;
		}
		String sortLetter = "";
		String sortName = CharacterParser.getInstance().getSelling(getNickName());

		if (sortName.length() > 0) {
			sortLetter = sortName.substring(0, 1).toUpperCase();
		} else {
			sortLetter = "#";
		}
		if (sortLetter.matches("[A-Z]")) {
			setSortLetters(sortLetter.toUpperCase());
		} else {
			setSortLetters("#");
		}
		return sortLetters;
	}
}
