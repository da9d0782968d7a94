/*
 * Runs a two-sided chat. The Session rule supplies the chat service and a peer for alice; bob
 * signs in, opens the chat her message started and picks a product through ChooseProductActivity.
 * waitForNames forces a layout of the RecyclerView so its rows exist before their texts are read,
 * and row picks a laid-out row by name. The message alice's peer receives is checked field by
 * field, and bob's own chat list must show the product card below her message.
 */
package com.galritra.activity;

import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.chat.ChatTestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** Sending one of my products in a chat (chat ▸ "+" ▸ product); its card shows the product's name. */
@RunWith(AppTestRunner.class)
public class ChooseProductJobTest {

	@Rule
	public final ChatTestSupport.Session session = new ChatTestSupport.Session();

	@Test
	public void bobFindsOneOfHisProductsAndSendsItToAlice() throws Exception {
		Activity main = signIn("bob", "bob123");
		session.chatService();
		// alice joins as user 501001 and bob is 501002; these are the ids fromId and toId must
		// carry.
		ChatTestSupport.Peer alice = session.peer("501001", "alice123");
		ChatMainActivity chat = ChatTestSupport.chatFromPeer(main, "bob", "501002", alice, "which lamps do you have?");

		chat.findViewById(R.id.chat_box_btn_add).performClick();
		chat.findViewById(R.id.chat_box_expra_btn_product).performClick();
		ChooseProductActivity choose = open(nextStarted(chat));
		RecyclerView list = ((PullToRefreshRecycleView) choose.findViewById(R.id.pull_list)).getRefreshableView();
		// the products of bob's halls only (alice's Cotton scarf is not among them)
		waitForNames(list, "[Desk lamp, Floor lamp]");
		// A row's visible texts are name, minimum order and price range; the range is joined by a
		// fullwidth tilde, so a single price of 40 reads "$40～$40".
		assertEquals("[Floor lamp, MOQ:1, $40\uff5e$40]", visibleTexts(row(list, "Floor lamp")).toString());

		EditText search = (EditText) choose.findViewById(R.id.group_search_edit);
		search.setText("floor");
		// The query is submitted through the editor's search action, as the keyboard's search key
		// would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForNames(list, "[Floor lamp]");
		row(list, "Floor lamp").performClick();

		JSONObject got = alice.waitForBody("Floor lamp");
		assertEquals("501002", got.getString("fromId"));
		assertEquals("501001", got.getString("toId"));
		assertEquals(9, got.getInt("type"));
		// The product travels as a JSON string inside content, so it is parsed a second time.
		JSONObject product = new JSONObject(got.getString("content"));
		assertEquals("3002", product.getString("ProductID"));
		assertEquals("Floor lamp", product.getString("ProductName"));
		assertEquals(40.0, product.getDouble("ProductPrice"), 0); // the price alice's card shows
		// his open chat shows his card with the product's name and price, below alice's earlier message (both stamped by the
		// server's clock)
		ListView messages = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		ChatTestSupport.waitForRow(messages, "Floor lamp");
		assertTrue(ChatTestSupport.rowWith(messages, "which lamps do you have?") < ChatTestSupport.rowWith(messages, "Floor lamp"));
		assertTrue(ChatTestSupport.rows(messages).get(ChatTestSupport.rowWith(messages, "Floor lamp")).contains("$40"));
	}

	/** Waits until the list, laid out, shows the products of these names. */
	private static void waitForNames(final RecyclerView list, final String names) {
		// Each poll measures and lays out the list at 1080×4000 so the adapter's rows become
		// children, then collects every row's first visible text; the string form of that list,
		// such as "[Floor lamp]", must equal names exactly, order included.
		waitFor("the products " + names, () -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1080, 4000);
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < list.getChildCount(); i++) shown.add(visibleTexts(list.getChildAt(i)).get(0));
			return shown.toString().equals(names);
		});
	}

	/**
	 * Throws an AssertionError naming the text when no laid-out child shows it.
	 */
	private static View row(RecyclerView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (visibleTexts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
		}
		throw new AssertionError("no row shows " + name);
	}
}
