/*
 * Base type giving subclasses one public sort-letter field with plain accessors.
 */
package com.galritra.entity;

public class BaseEntity {
	public String sortLetters; // 显示数据拼音的首字母

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
}
