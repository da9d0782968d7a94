/*
 * Checks how contacts are shown as list rows. The first test builds a ContactsTabAdapter directly
 * over five sorted Login entries and reads each row's letter header and name. The other tests use
 * contactsOfAlice, which signs in, replaces the stored users with one contact per letter A to Z in
 * the database shared through DBHelper, and opens ContactsNewTab. They then drive the side bar on
 * three screens, the search dialog, and ChooseUserActivity over that stored data.
 */
package com.galritra.adapter;

import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.ChooseUserActivity;
import com.galritra.ContactsNewTab;
import com.galritra.ForWardMsgActivity;
import com.galritra.NewAddPersonActivity;
import com.galritra.R;
import com.galritra.db.DBHelper;
import com.galritra.db.GroupTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Group;
import com.galritra.entity.Login;
import com.galritra.support.AppTestSupport;
import com.galritra.view.sidebarbychinese.PinyinComparator;
import com.galritra.view.sidebarbychinese.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The contacts tab rows (ContactsNewTab): each name, and a letter header on the first row of its group; the side bar's
 * letters, and the rows of the contact search.
 */
@RunWith(AppTestRunner.class)
public class ContactsTabAdapterTest {

	@Test
	public void rowsShowTheNameAndALetterHeaderOncePerGroup() {
		// A bare Activity is enough here: the adapter only needs a context to inflate its rows.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Login> contacts = new ArrayList<Login>();
		// The names mix Chinese characters, lower and upper case Latin and a digit-led name, so
		// the sort produces several letter groups and a '#' group that the expected rows below
		// check.
		for (String name : new String[] { "李四", "bob", "99", "刘备", "Ben" }) {
			Login login = new Login();
			login.showname = name;
			// The id is built from the list size before the add, so the entries get "10" to "14",
			// one different id each.
			login.userID = "1" + contacts.size();
			contacts.add(login);
		}
		// The adapter is given the list already sorted, and the expected rows follow this sorted
		// order, with the '#' group after the letter groups.
		Collections.sort(contacts, new PinyinComparator());
		ContactsTabAdapter adapter = new ContactsTabAdapter(activity, contacts);
		ListView list = new ListView(activity);

		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the convertView makes the adapter inflate a fresh row each time, so
			// no row carries a header left over from another.
			View row = adapter.getView(i, null, list);
			TextView letter = (TextView) row.findViewById(R.id.letter_text);
			String name = ((TextView) row.findViewById(R.id.username)).getText().toString();
			// Each row becomes "letter name" when its header is visible and just "name" when it is
			// not, so one string list captures both headers and order.
			rows.add((letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "") + name);
		}
		assertEquals("[B bob, Ben, L 李四, 刘备, # 99]", rows.toString());

		// a recycled row takes the next contact's name and drops the header
		View recycled = adapter.getView(0, null, list);
		// Position 0 (bob) shows the B header; rebinding the same view for Ben, who is in the same
		// group, must hide that header and replace the name.
		adapter.getView(1, recycled, list);
		assertEquals(View.GONE, recycled.findViewById(R.id.letter_text).getVisibility());
		assertEquals("Ben", ((TextView) recycled.findViewById(R.id.username)).getText().toString());
	}

	/**
	 * One name per letter A to Z, so every letter on the side bar has exactly one contact to jump
	 * to.
	 */
	private static final String[] NAMES = { "Aaron", "Bella", "Carl", "Dora", "Emil", "Fay", "Gus", "Hana", "Ivo", "Jade",
			"Kate", "Liam", "Mia", "Nils", "Otto", "Pia", "Quinn", "Rosa", "Sven", "Tara", "Ugo", "Vera", "Walt", "Xena",
			"Yuri", "Zoe" };

	private static ContactsNewTab contactsOfAlice() {
		// Gives Aaron a picture address on the reserved example host, so the tests that don't look
		// at pictures still have one set.
		return contactsOfAlice("http://app.example/face/aaron.png");
	}

	/** Alice signed in, her contacts (one of each letter, Aaron with the picture given) stored on this device and already loaded from the server. */
	private static ContactsNewTab contactsOfAlice(String aaronsFace) {
		signIn("alice", "alice123");
		// Stores false for "alice" in that preferences file, and commit writes it synchronously,
		// so the value is already there when the tab starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("fist_login_share_prefrences", Context.MODE_PRIVATE)
				.edit().putBoolean("alice", false).commit();
		SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		UserTable users = new UserTable(db);
		// The database is shared by all tests, so the users of earlier tests are removed first;
		// otherwise their contacts would also appear in the letter groups.
		users.deleteAll();
		for (int i = 0; i < NAMES.length; i++) {
			Login friend = new Login();
			// uid and userID are the same string, "70000" for Aaron up to "700025" for Zoe.
			friend.uid = friend.userID = "7000" + i;
			friend.userName = NAMES[i];
			friend.markName = "";
			friend.isFriend = 1;
			if (i == 0) {
				friend.userSign = "Lamps and lighting";
				friend.userFace = aaronsFace;
			}
			users.insert(friend, 0);
		}
		return Robolectric.buildActivity(ContactsNewTab.class).setup().get();
	}

	@Test
	public void theSideBarShowsTheFirstContactOfTheLetterAtTheTop() {
		contactsOfAlice();
		Context app = RuntimeEnvironment.getApplication();
		// The same stored contacts are shown on three screens that use this list and side bar; the
		// add-person screen gets the chatgroupTAG extra the chat tab passes.
		for (Intent opening : Arrays.asList(new Intent(app, ContactsNewTab.class), new Intent(app, ForWardMsgActivity.class),
				new Intent(app, NewAddPersonActivity.class).putExtra("chatgroupTAG", true))) { // as the chat tab opens it
			Activity screen = AppTestSupport.open(opening);
			ListView list = ((PullToRefreshListView) screen.findViewById(R.id.contraact_new_listview)).getRefreshableView();
			SideBar bar = (SideBar) screen.findViewById(R.id.contract_sidrbar);
			// Runs posted main-thread work so the list and bar are laid out and filled before the
			// touch.
			shadowOf(Looper.getMainLooper()).idle();
			long now = SystemClock.uptimeMillis();
			// The y coordinate is the middle of slot 12, counted from 0, of the bar's evenly
			// spaced letters; for example, a 520-pixel bar with 26 letters gives 520 × 12.5 / 26 =
			// 250.
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4, bar.getHeight() * 12.5f / SideBar.letters.length, 0)); // M
			shadowOf(Looper.getMainLooper()).idle();
			// After the jump, the first child of the list must be the row holding Mia, the only M
			// contact.
			List<String> top = visibleTexts(list.getChildAt(0));
			assertTrue(screen.getClass().getSimpleName() + " " + top, top.contains("Mia"));
		}
	}

	@Test
	public void aSearchRowShowsTheUserNameAndNoSignatureOrAvatarOfTheRowBefore() throws Exception {
		// Writes a real 40×40 PNG to a temporary file, so an actual picture can be uploaded and
		// downloaded again.
		java.io.File picture = java.io.File.createTempFile("aaron", ".png");
		try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		AppTestSupport.backend();
		// The value returned by the upload becomes Aaron's userFace, so his search row asks for a
		// picture the backend can serve.
		final String face = com.galritra.global.GalriTraCommon.getGalriTraInfo().updataImage(picture.getPath());
		ContactsNewTab contacts = contactsOfAlice(face);
		contacts.findViewById(R.id.searchlayout).performClick();
		android.app.Dialog search = ShadowDialog.getLatestDialog();
		EditText text = (EditText) search.findViewById(R.id.searchcontent);
		ListView found = (ListView) search.findViewById(R.id.contact_list);
		text.setText("Aaron");
		// Binding Aaron's row starts loading his picture in the background.
		found.getAdapter().getView(0, null, found); // his picture is asked for
		text.setText("Bella");
		// Bella's row is bound while Aaron's picture is still loading; this is the row that must
		// not pick it up.
		View row = found.getAdapter().getView(0, null, found);
		// Waits until the download has finished and is cached under Aaron's face key, so a late
		// result would already have reached the wrong row.
		AppTestSupport.waitFor("Aaron's picture", () -> ((SearchUserListAdapter) found.getAdapter()).getImageBuffer().containsKey(face));
		// Only Bella's name is visible; Aaron's signature and other text must not remain on the
		// row.
		assertEquals("[Bella]", visibleTexts(row).toString());
		android.graphics.drawable.Drawable avatar = ((android.widget.ImageView) row.findViewById(R.id.headerimage)).getDrawable();
		// A null drawable maps to 0 and fails the check; the row must show the default avatar
		// resource, not Aaron's downloaded picture.
		assertEquals(R.drawable.avatar_default, avatar == null ? 0 : shadowOf(avatar).getCreatedFromResId());
	}

	@Test
	public void aChooseUserRowShowsTheUserNameOfAContactWithoutFirstOrLastName() {
		contactsOfAlice();
		Group friends = new Group();
		friends.id = 0;
		friends.teamName = "Friends";
		// Stores a group with id 0 so ChooseUserActivity has a group to list the contacts under.
		new GroupTable(DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()).insert(Arrays.asList(friends));
		ChooseUserActivity choose = Robolectric.buildActivity(ChooseUserActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) choose.findViewById(R.id.contact_list);
		// Child 0 of group 0 is taken as Aaron, the first of the stored names.
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("Aaron", ((TextView) row.findViewById(R.id.username)).getText().toString());
	}
}
