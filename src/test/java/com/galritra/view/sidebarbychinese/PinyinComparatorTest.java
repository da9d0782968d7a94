package com.galritra.view.sidebarbychinese;

import static org.junit.Assert.assertEquals;

import com.galritra.AppTestRunner;
import com.galritra.entity.Login;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The contacts order (ContactsNewTab): names by the first letter of their pinyin, "#" last. */
@RunWith(AppTestRunner.class)
public class PinyinComparatorTest {

	private static Login named(String name) {
		Login login = new Login();
		login.showname = name;
		return login;
	}

	@Test
	public void chineseAndLatinNamesSortByPinyinWithOtherNamesLast() {
		assertEquals("zhangsanabc", CharacterParser.getInstance().getSelling("张三abc"));
		assertEquals("li si", CharacterParser.getInstance().getSelling("李 si"));

		List<Login> contacts = new ArrayList<Login>();
		for (String name : new String[] { "张三", "123", "bob", "阿里", "_x", "李四", "Carol" }) {
			contacts.add(named(name));
		}
		Collections.sort(contacts, new PinyinComparator());
		List<String> order = new ArrayList<String>();
		for (Login login : contacts) {
			order.add(login.getSortLetters() + ":" + login.showname);
		}
		assertEquals("[A:阿里, B:bob, C:Carol, L:李四, Z:张三, #:123, #:_x]", order.toString());
	}
}
