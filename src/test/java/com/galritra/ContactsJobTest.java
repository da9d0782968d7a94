package com.galritra;

import static com.galritra.activity.chat.ChatTestSupport.waitForRow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.galritra.activity.chat.ChatTestSupport;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.service.SnsService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** A friend request from alice, notified to bob and accepted by him, makes each one a contact of the other. */
@RunWith(AppTestRunner.class)
public class ContactsJobTest {

	private SnsService service;

	/** The request below needs alice and bob (and carol) not to be friends yet: another test may have made them friends. */
	@Before
	public void endFriendshipOfAliceAndBob() throws Exception {
		ChatTestSupport.unfriend("501001", "501002"); // "not a friend" when they are not
		ChatTestSupport.unfriend("501001", "501003");
	}

	@After
	public void tearDown() {
		ChatTestSupport.stop(service);
	}

	/**
	 * Signs in and opens the contacts from the chat tab's header; once they are loaded from the server,
	 * starts the chat service (which then gets what the chat server kept for the user).
	 */
	private ContactsNewTab contactsOf(String name, String password) {
		ChatTestSupport.stop(service);
		Activity main = signIn(name, password);
		main.findViewById(R.id.message_rb).performClick();
		main.findViewById(R.id.nav_header_back_btn).performClick();
		ContactsNewTab contacts = open(nextStarted(main));
		// the screen loads them on its first opening after a sign-in and then marks them loaded (the local
		// tables may still hold the contacts that an earlier sign-in stored)
		final SharedPreferences loaded = RuntimeEnvironment.getApplication()
				.getSharedPreferences("fist_login_share_prefrences", Context.MODE_PRIVATE);
		waitFor("the contacts of " + name + " from the server", () -> !loaded.getBoolean(name, true));
		service = ChatTestSupport.chatService();
		return contacts;
	}

	private static ListView contactList(ContactsNewTab contacts) {
		return ((PullToRefreshListView) contacts.findViewById(R.id.contraact_new_listview)).getRefreshableView();
	}

	@Test
	public void friendRequestAcceptedMakesBothContacts() throws Exception {
		ContactsNewTab contacts = contactsOf("alice", "alice123");
		contacts.findViewById(R.id.cancelbtn).performClick();
		assertEquals(ManageGroupActivity.class.getName(), nextStarted(contacts).getComponent().getClassName());
		contacts.findViewById(R.id.new_friend).performClick();
		NewFriendActivity newFriend = open(nextStarted(contacts));
		newFriend.findViewById(R.id.new_friend_search).performClick();
		FindActivity find = open(nextStarted(newFriend));
		EditText id = (EditText) find.findViewById(R.id.add_by_id_textbox);
		id.setText("bob");
		pressEnter(id);
		Intent card = nextStarted(find);
		assertEquals(CompInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("bob", card.getStringExtra("userName"));
		CompInfoActivity company = open(card);
		final android.widget.Button addFriend = (android.widget.Button) company.findViewById(R.id.delete_friend);
		waitFor("bob's card", () -> company.getString(R.string.add_friends).equals(addFriend.getText().toString()));
		addFriend.performClick(); // "add friend" while not friends
		waitFor("the request sent", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull("a second company page", shadowOf(find).getNextStartedActivity()); // Enter searched once

		// bob gets the request when his chat service logs in, and accepts it
		ContactsNewTab bobsContacts = contactsOf("bob", "bob123");
		android.app.NotificationManager notifications = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the request's notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
		bobsContacts.findViewById(R.id.new_friend).performClick();
		NewFriendActivity requests = open(nextStarted(bobsContacts));
		ListView list = (ListView) requests.findViewById(R.id.recommend_listview_chat_tab);
		waitForRow(list, "alice");
		list.getAdapter().getView(0, null, list).findViewById(R.id.processed_choose).performClick();
		ListView bobsList = contactList(bobsContacts);
		waitForRow(bobsList, "Alice");

		ChatTestSupport.befriend("501001", "501003"); // carol is her friend too
		ContactsNewTab alicesContacts = contactsOf("alice", "alice123");
		ListView alicesList = contactList(alicesContacts);
		waitForRow(alicesList, "Bob");
		// carol, her other friend, unfriends her: the server's notice takes carol off her open contacts
		waitForRow(alicesList, "Carol");
		ChatTestSupport.unfriend("501003", "501001");
		waitFor("carol gone from alice's contacts", () -> !ChatTestSupport.rows(alicesList).toString().contains("Carol"));

		// alice deletes bob, her only friend: he is no longer listed
		int row = ChatTestSupport.rowWith(alicesList, "Bob");
		alicesList.performItemClick(alicesList.getAdapter().getView(row, null, alicesList), row, row);
		CompInfoActivity bobsCard = open(nextStarted(alicesContacts));
		final android.widget.Button delete = (android.widget.Button) bobsCard.findViewById(R.id.delete_friend);
		waitFor("bob's card", () -> bobsCard.findViewById(R.id.bottom_layout).getVisibility() == android.view.View.VISIBLE);
		assertEquals(bobsCard.getString(R.string.delete_friend), delete.getText().toString());
		delete.performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.done).performClick(); // OK
		waitFor("bob gone from alice's contacts", () -> !ChatTestSupport.rows(alicesList).toString().contains("Bob"));
	}

	/** A press and release of Enter in the text box, as a keyboard sends them. */
	private static void pressEnter(EditText box) {
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void newFriendGroupIsListedAndADuplicateNameIsRefusedWithTheServersMessage() {
		Activity main = signIn("alice", "alice123");
		main.findViewById(R.id.message_rb).performClick();
		main.findViewById(R.id.nav_header_back_btn).performClick(); // contacts ▸ manage groups
		ContactsNewTab contacts = open(nextStarted(main));
		contacts.findViewById(R.id.cancelbtn).performClick();
		ManageGroupActivity groups = open(nextStarted(contacts));
		groups.findViewById(R.id.nav_header_right_btn).performClick();
		AddGroupActivity add = open(nextStarted(groups));
		EditText name = (EditText) add.findViewById(R.id.single_field_text_box);
		name.setText("Suppliers");
		pressEnter(name);
		waitFor("the new group to be saved", add::isFinishing);
		// the list reloads from the local groups when shown again
		ManageGroupActivity shown = Robolectric.buildActivity(ManageGroupActivity.class).setup().get();
		waitForRow((ListView) shown.findViewById(R.id.group_list), "Suppliers");
		assertNotEquals("Enter asked once", "a group of this name exists", ShadowToast.getTextOfLatestToast());

		AddGroupActivity again = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
		((EditText) again.findViewById(R.id.single_field_text_box)).setText("suppliers");
		again.findViewById(R.id.nav_header_right_btn).performClick();
		waitFor("the server's refusal", () -> "a group of this name exists".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}
}
