package com.galritra.view.sidebarbychinese;

import com.galritra.entity.BaseEntity;

import java.util.Comparator;

/**
 * Orders entries by their sort letter (the first letter of their name's pinyin), A to Z, with "#"
 * (names that start with no letter) after all letters.
 */
public class PinyinComparator implements Comparator<BaseEntity> {

	@Override
	public int compare(BaseEntity o1, BaseEntity o2) {
		String s1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String s2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		boolean other1 = "#".equals(s1);
		boolean other2 = "#".equals(s2);
		if (other1 || other2) {
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		return s1.compareToIgnoreCase(s2);
	}
}
