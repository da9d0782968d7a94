/*
 * Exercises the hall detail screen against the backend: opening a hall by id, paging through its
 * products, more products and ratings, following and unfollowing it with toasts as the signal,
 * reaching a chat room from the contact button, and an unknown id. The Session rule supplies the
 * chat service, and the room the contact test asks for is kept in askedRoom so the After step can
 * dissolve it on the server. unfollowAndReload is public and reusable: it finds a card by its
 * text, climbs to its RecyclerView and then to the pull-to-refresh container, and waits until a
 * reload no longer shows the name.
 */
package com.galritra.hall;

import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.EnterpriseProductsListActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.chat.ChatTestSupport;
import com.galritra.activity.order.OrderTests;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A hall shows its products; following it puts it in My following, beside the followed products. */
@RunWith(AppTestRunner.class)
public class HallJobTest {

	/**
	 * Stays null unless the contact test reached the chat screen; set from the room extra of the
	 * started intent.
	 */
	private String askedRoom;
	@Rule
	public final ChatTestSupport.Session session = new ChatTestSupport.Session();

	@After
	public void dissolveTheAskedRoom() throws Exception { // the server outlives the test
		// Dissolved as uid 501001, the same uid the contact test uses to query the room.
		if (askedRoom != null) ChatTestSupport.dissolveRoom(askedRoom, "501001");
	}

	@Test
	public void hallShowsItsProductsAndAFollowedHallIsInMyFollowing() {
		Activity main = signIn("alice", "alice123");
		// hall_id is passed as a long; 2001 is the hall the assertions below know as Lamp Hall.
		HallDetailActivity hall = open(new Intent(main, HallDetailActivity.class).putExtra("hall_id", 2001L));
		// Waits read the decor view, which waitForText measures and lays out at 1080 by 1920
		// before collecting visible texts.
		View root = hall.getWindow().getDecorView();
		waitForText(root, "Lamp Hall");
		waitForText(root, "Desk lamp");
		((ViewPager) hall.findViewById(R.id.vp_hall_detail)).setCurrentItem(1);
		// Each page change is followed by a wait so that page's own load can finish before its
		// texts are read.
		waitForText(root, "Floor lamp");
		((ViewPager) hall.findViewById(R.id.vp_hall_detail)).setCurrentItem(2);
		waitForText(root, "4.8");
		assertEquals(96, ((android.widget.ProgressBar) hall.findViewById(R.id.pb_service_attitude)).getProgress());
		assertEquals("100%", ((android.widget.TextView) hall.findViewById(R.id.tv_positive_proportion)).getText().toString());

		hall.findViewById(R.id.btn_favorite).performClick();
		// The toast is compared with the collot_success string resolved from resources, not a
		// literal.
		waitFor("the follow toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return RuntimeEnvironment.getApplication().getString(R.string.collot_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});

		main.findViewById(R.id.rl_my_following).performClick();
		// My following is started from the main screen, so the intent is taken from main's started
		// activities rather than the hall's.
		Intent following = nextStarted(main);
		assertEquals(EnterpriseProductsListActivity.class.getName(), following.getComponent().getClassName());
		EnterpriseProductsListActivity list = open(following);
		View listRoot = list.getWindow().getDecorView();
		waitForText(listRoot, "Lamp Hall");
		// Read without a wait, as it arrives in the same list load as the name waited for above.
		assertTrue(visibleTexts(listRoot).contains("Craft Pavilion"));
		// unfollowed in My following, the hall stays unfollowed when the list is pulled down again
		unfollowAndReload(listRoot, "Lamp Hall", R.id.hall_colloct_check);
		((ViewPager) list.findViewById(R.id.money_detail_viewpager)).setCurrentItem(1);
		waitForText(listRoot, "Desk lamp"); // the product she follows from the start (ProductJobTest follows another)
		main.findViewById(R.id.rl_my_following).performClick();
		// A freshly opened list makes its own request, so it shows what the server holds after the
		// unfollow.
		View again = open(nextStarted(main)).getWindow().getDecorView();
		waitForText(again, "Craft Pavilion");
		assertFalse(visibleTexts(again).contains("Lamp Hall"));
	}

	/** Unticks the follow box of the card showing the name in My following, then pulls its list down to reload it. */
	public static void unfollowAndReload(final View root, final String name, int box) {
		// Walks up from the view showing the name to its nearest RecyclerView ancestor; if there
		// is none, a cast fails once the walk leaves the view tree.
		View shown = OrderTests.withText(root, name);
		ViewGroup list = (ViewGroup) shown.getParent();
		while (!(list instanceof RecyclerView)) list = (ViewGroup) list.getParent();
		// The box is looked up only within the row that rowOf returns for that view, so another
		// card's box is never clicked.
		OrderTests.rowOf(shown, list).findViewById(box).performClick();
		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.cancel_collot_success));
		View pull = list;
		while (!(pull instanceof PullToRefreshBase)) pull = (View) pull.getParent();
		((PullToRefreshBase<?>) pull).setRefreshing();
		// Passes only once the reloaded rows lack the name, showing the unfollow held on the
		// server.
		waitFor("the list without " + name, () -> !visibleTexts(root).contains(name));
	}

	@Test
	public void contactingTheHallOpensTheRoomWithItsOwner() throws Exception {
		Activity main = signIn("alice", "alice123");
		session.chatService();
		HallDetailActivity hall = open(new Intent(main, HallDetailActivity.class).putExtra("hall_id", 2001L));
		waitForText(hall.getWindow().getDecorView(), "Lamp Hall");
		hall.findViewById(R.id.btn_contact).performClick();
		Intent chat = nextStarted(hall);
		assertEquals(ChatMainActivity.class.getName(), chat.getComponent().getClassName());
		// Kept before any assertion runs, so the After step dissolves the room even if the checks
		// below fail.
		askedRoom = chat.getStringExtra("room");
		// the server made the room of this buyer and hall, with the hall's owner and the help desk in it
		org.json.JSONArray users = new org.json.JSONObject(ChatTestSupport.backendPost("dinodirect/user/Index/action",
				"action", "getRoomFullByRoom", "uid", "501001", "roomID", askedRoom)).getJSONObject("data").getJSONArray("roomUsers");
		java.util.List<String> uids = new java.util.ArrayList<String>();
		for (int i = 0; i < users.length(); i++) uids.add(users.getJSONObject(i).getString("uid"));
		// uids keep the order the server lists them in, so this string comparison also fixes that
		// order.
		assertEquals("[501001, 501002, 309152]", uids.toString());
		open(chat);
	}

	@Test
	public void aFollowedHallShowsTheFollowedIcon() {
		Activity main = signIn("alice", "alice123");
		HallDetailActivity hall = open(new Intent(main, HallDetailActivity.class).putExtra("hall_id", 2001L));
		waitForText(hall.getWindow().getDecorView(), "Lamp Hall");
		hall.findViewById(R.id.btn_favorite).performClick();
		waitForToast(hall.getString(R.string.collot_success));
		// A second screen for the same id reads the follow state anew from the server.
		HallDetailActivity again = open(new Intent(main, HallDetailActivity.class).putExtra("hall_id", 2001L));
		waitForText(again.getWindow().getDecorView(), "Lamp Hall");
		ImageButton icon = (ImageButton) again.findViewById(R.id.btn_favorite);
		// getCreatedFromResId tells which drawable resource the button's image was made from.
		assertEquals(R.drawable.ic_favorite_highlight, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// unfollowed again, as the seed has it
		icon.performClick();
		waitForToast(again.getString(R.string.cancel_collot_success));
	}

	@Test
	public void unknownHallShowsTheServersMessageAndNoPages() {
		Activity main = signIn("alice", "alice123");
		// 9999 matches no hall; the server's message is shown as the toast, word for word.
		HallDetailActivity hall = open(new Intent(main, HallDetailActivity.class).putExtra("hall_id", 9999L));
		waitFor("the error toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "This hall does not exist".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// No adapter is set at all, so the pager has no pages rather than empty ones.
		assertEquals(null, ((ViewPager) hall.findViewById(R.id.vp_hall_detail)).getAdapter());
	}
}
