package com.galritra.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.entity.Login;
import com.galritra.view.sidebarbychinese.PinyinComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The contacts tab rows (ContactsNewTab): each name, and a letter header on the first row of its group. */
@RunWith(AppTestRunner.class)
public class ContactsTabAdapterTest {

	@Test
	public void rowsShowTheNameAndALetterHeaderOncePerGroup() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Login> contacts = new ArrayList<Login>();
		for (String name : new String[] { "李四", "bob", "99", "刘备", "Ben" }) {
			Login login = new Login();
			login.showname = name;
			login.userID = "1" + contacts.size();
			contacts.add(login);
		}
		Collections.sort(contacts, new PinyinComparator());
		ContactsTabAdapter adapter = new ContactsTabAdapter(activity, contacts);
		ListView list = new ListView(activity);

		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView letter = (TextView) row.findViewById(R.id.letter_text);
			String name = ((TextView) row.findViewById(R.id.username)).getText().toString();
			rows.add((letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "") + name);
		}
		assertEquals("[B bob, Ben, L 李四, 刘备, # 99]", rows.toString());

		// a recycled row takes the next contact's name and drops the header
		View recycled = adapter.getView(0, null, list);
		adapter.getView(1, recycled, list);
		assertEquals(View.GONE, recycled.findViewById(R.id.letter_text).getVisibility());
		assertEquals("Ben", ((TextView) recycled.findViewById(R.id.username)).getText().toString());
	}
}
