package com.galritra.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.galritra.AppTestRunner;
import com.galritra.entity.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The chat session list is kept in SessionTable of OChat_OED.db. */
@RunWith(AppTestRunner.class)
public class SessionTableTest {

	@Test
	public void storedSessionIsReadBackAndIsUniquePerPartner() {
		SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		SessionTable table = new SessionTable(db);
		// other tests share the database (DBHelper is a singleton): a partner id of this test's own
		String partner = "session-test-" + System.nanoTime();
		Session session = new Session();
		session.setFromId(partner);
		session.setContent("hello bob");
		session.setUnreadNum(2);
		session.setSendTime(1000L);
		table.insert(session);

		Session read = table.query(partner);
		assertEquals("hello bob", read.getContent());
		assertEquals(2, read.getUnreadNum());
		assertEquals(1000L, read.getSendTime());
		// a second session with the same partner is refused by the primary key
		assertFalse(table.insert(session));
		assertNull(table.query("nobody"));
	}
}
