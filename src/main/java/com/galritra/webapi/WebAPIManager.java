package com.galritra.webapi;

/**
 * The root address of the field-sales web API (User/UserMobile.ashx ...), the same root the
 * other web API calls use.
 */
public class WebAPIManager {

	public static String sWebAPIRootUrl = "http://api.example/";
}
