/*
 * Holds one user's wallet and bank-card record as plain getters and setters. The four money
 * setters parse the incoming text as a double and store it again with exactly two decimal places,
 * so the getters return text such as "12.50". All other fields are stored and returned exactly as
 * given.
 */
package com.galritra.activity.wallet;

import java.text.DecimalFormat;

public class WalletEntry {

	private int UserID;
	private String USD;
	private String CNY;
	private boolean IsPassword;
	private int BankInfoID;
	private String CardholderName;
	private String BankName;
	private String BankCard;
	private String SWIFTIDP;
	private String CountryCode;
	private String FrozenUSD;
	private String FrozenCNY;
	private boolean IsBankInfo;
	
	private int RechargeInfoID;
	
	
	public void setUserID(int userID) {
		UserID = userID;
	}
	public String getUSD() {
		return USD;
	}
	public void setUSD(String uSD) {
		
		// The "0.00" pattern always prints two fraction digits and at least one integer digit, so
		// "3" becomes "3.00" and "0.5" becomes "0.50". Extra digits are rounded with
		// DecimalFormat's default half-even mode. Null or non-numeric input throws before the
		// field is assigned, so the old value stays. The decimal separator follows the default
		// locale.
		DecimalFormat df = new DecimalFormat("0.00");
		USD = df.format(Double.parseDouble(uSD));
	}
	public String getCNY() {
		return CNY;
	}
	public void setCNY(String cNY) {
		
		DecimalFormat df = new DecimalFormat("0.00");
		CNY = df.format(Double.parseDouble(cNY));
	}
	public void setIsPassword(boolean isPassword) {
		IsPassword = isPassword;
	}
	public int getUserID() {
		return UserID;
	}
	public boolean isIsPassword() {
		return IsPassword;
	}
	public void setBankInfoID(int bankInfoID) {
		BankInfoID = bankInfoID;
	}
	public void setCardholderName(String cardholderName) {
		CardholderName = cardholderName;
	}
	public void setBankName(String bankName) {
		BankName = bankName;
	}
	public void setBankCard(String bankCard) {
		BankCard = bankCard;
	}
	public void setSWIFTIDP(String sWIFTIDP) {
		SWIFTIDP = sWIFTIDP;
	}
	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}
	public int getBankInfoID() {
		return BankInfoID;
	}
	public String getCardholderName() {
		return CardholderName;
	}
	public String getBankName() {
		return BankName;
	}
	public String getBankCard() {
		return BankCard;
	}
	public String getSWIFTIDP() {
		return SWIFTIDP;
	}
	public String getCountryCode() {
		return CountryCode;
	}
	/**
	 * Uses the same two-decimal formatting as setUSD, and fails the same way on null or
	 * non-numeric text.
	 */
	public void setFrozenUSD(String frozenUSD) {
		DecimalFormat df = new DecimalFormat("0.00");
		FrozenUSD = df.format(Double.parseDouble(frozenUSD));
	}
	public void setFrozenCNY(String frozenCNY) {
		DecimalFormat df = new DecimalFormat("0.00");
		FrozenCNY = df.format(Double.parseDouble(frozenCNY));
	}
	public String getFrozenUSD() {
		return FrozenUSD;
	}
	public String getFrozenCNY() {
		return FrozenCNY;
	}
	/**
	 * Unlike isIsPassword, this flag's getter uses the get prefix.
	 */
	public boolean getIsBankInfo() {
		return IsBankInfo;
	}
	public void setIsBankInfo(boolean isBankInfo) {
		IsBankInfo = isBankInfo;
	}
	public int getRechargeInfoID() {
		return RechargeInfoID;
	}
	public void setRechargeInfoID(int rechargeInfoID) {
		RechargeInfoID = rechargeInfoID;
	}
	
	
}
