package com.galritra.view.sidebarbychinese;

import android.icu.text.Transliterator;

/**
 * Spells Chinese characters in pinyin (lower case, no tone marks, syllables run together); any
 * other character is kept as it is. "张三abc" becomes "zhangsanabc".
 */
public class CharacterParser {
	private static CharacterParser instance;
	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				buffer.append(transliterator.transliterate(String.valueOf(c)).trim().toLowerCase());
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
