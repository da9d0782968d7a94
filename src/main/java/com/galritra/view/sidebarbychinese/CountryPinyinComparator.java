/*
 * Orders countries by the uppercased first letter of their name only. Names starting with # go
 * before letters and names starting with @ go after them. Names that share a first letter compare
 * equal, and an empty name throws.
 */
package com.galritra.view.sidebarbychinese;

import android.annotation.SuppressLint;

import com.galritra.entity.CountryPhone;

import java.util.Comparator;

public class CountryPinyinComparator implements Comparator<CountryPhone> {
	    
	    
	    @SuppressLint("DefaultLocale")
		@Override
	    public int compare(CountryPhone o1, CountryPhone o2) {
	    	if(o1.country.substring(0,1).toUpperCase().equals(o2.country.substring(0,1).toUpperCase())) {
	            return 0;
	        } else if(o1.country.substring(0,1).toUpperCase().equals("@")
	                || o2.country.substring(0,1).toUpperCase().equals("#")) {
	            return 1;
	        } else if(o1.country.substring(0,1).toUpperCase().equals("#")
	                || o2.country.substring(0,1).toUpperCase().equals("@")) {
	            return -1;
	        } else {
	            return o1.country.substring(0,1).toUpperCase().compareTo(o2.country.substring(0,1).toUpperCase());
	        }
	    }
	    

}
