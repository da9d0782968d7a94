/*
 * Feeds hand-built reply strings to OstateEntity, OstateEntityList and OstateNomalEntity, and
 * checks what they produce. On success the entity or list is filled; on failure the object is left
 * null and the server's message is kept. Code -200 sends the ACTION_OTHER_LOGIN sticky broadcast,
 * and a successful reply updates the signed-in user's token held by GalritraCenter. Both the
 * sticky broadcast and the token are state of the application that outlives a single parse.
 */
package com.galritra.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.galritra.AppTestRunner;
import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.compInfo.ComContract;
import com.galritra.global.GalriTraCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The state envelope rules of the Ostate* parsers (backend-api.md §2.1), as the screens read them. */
@RunWith(AppTestRunner.class)
public class OstateRulesTest {

	/**
	 * For example, reply(0, "", "{}") gives
	 * {"state":{"code":0,"errorMsg":"","message":""},"data":{}}. The message goes into both
	 * errorMsg and message without escaping, so it must not contain quotes.
	 */
	private static String reply(int code, String message, String data) {
		return "{\"state\":{\"code\":" + code + ",\"errorMsg\":\"" + message + "\",\"message\":\"" + message
				+ "\"},\"data\":" + data + "}";
	}

	private static Intent otherLoginBroadcast(Application app) {
		// Registering a null receiver returns the current sticky intent for the action, or null,
		// without subscribing, which makes this a read-only check.
		return app.registerReceiver(null, new IntentFilter(StringsApp.ACTION_OTHER_LOGIN));
	}

	@Test
	public void successFillsTheEntityAsTheContactsPageReadsIt() {
		// SupplierAbout/GetSupplierContact, parsed as CompInfoFragment21 does
		String contact = "{\"name\":\"Lamp Co\",\"phone\":\"020-1234\",\"email\":\"a@lamp.example\","
				+ "\"childrenSupplierModelList\":[{\"uid\":501002,\"name\":\"bob\",\"faceimg\":\"http://f/b.png\"}]}";
		// Code 0 fills the entity from data, down to the nested list of child suppliers.
		OstateEntity<ComContract> entity = OstateEntity.getOstateEntity(reply(0, "", contact), new ComContract());
		assertEquals("bob", entity.obj.getChildrenSupplierModelList().get(0).getName());

		OstateEntityList<Category> list = OstateEntityList.getOstateEntityList(
				reply(0, "", "[{},{}]"), new Category());
		// Each element of the data array gives one entry, even an empty object.
		assertEquals(2, list.objs.size());
	}

	@Test
	public void failureGivesTheServersMessageAndNoEntity() {
		OstateEntity<ComContract> entity = OstateEntity.getOstateEntity(reply(1, "no such supplier", "{}"),
				new ComContract());
		assertNull(entity.obj);
		assertEquals("no such supplier", entity.message);
		OstateNomalEntity nomal = new OstateNomalEntity(reply(3, "busy", "{}"));
		assertEquals(3, nomal.code);
		assertEquals("busy", nomal.message);
		assertNull(nomal.data);
		// A string that can't be parsed leaves the code at -1.
		assertEquals(-1, new OstateNomalEntity("").code);
	}

	@Test
	public void otherLoginSendsTheStickyBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		assertNull(otherLoginBroadcast(app));
		OstateNomalEntity nomal = new OstateNomalEntity(reply(-200, "signed in elsewhere", "{}"));
		assertEquals(-200, nomal.code);
		// For -200 the server's message is dropped and the message is left empty.
		assertEquals("", nomal.message);
		assertNotNull(otherLoginBroadcast(app));

		// Removes the sticky intent so the next check proves that OstateEntity also sends it, not
		// only OstateNomalEntity.
		app.removeStickyBroadcast(new Intent(StringsApp.ACTION_OTHER_LOGIN));
		OstateEntity<ComContract> entity = OstateEntity.getOstateEntity(reply(-200, "x", "{}"), new ComContract());
		assertNull(entity.obj);
		assertNotNull(otherLoginBroadcast(app));
	}

	@Test
	public void successRefreshesTheSignedInUsersToken() {
		Application app = RuntimeEnvironment.getApplication();
		Login me = new Login();
		me.userID = "1001";
		// Saves a login so a signed-in user exists whose token can be refreshed.
		GalriTraCommon.saveLoginResult(app, me);
		// Dropping the reply's leading brace puts UserToken at the top level, next to state and
		// data: {"UserToken":"t-1","state":…}.
		OstateEntity.getOstateEntity("{\"UserToken\":\"t-1\"," + reply(0, "", "{}").substring(1), new ComContract());
		assertEquals("t-1", GalritraCenter.getInstance().helper.getUserToken());
		// For OstateNomalEntity the token is read from inside data.
		new OstateNomalEntity(reply(0, "", "{\"UserToken\":\"t-2\"}"));
		assertEquals("t-2", GalritraCenter.getInstance().helper.getUserToken());
		// a failed reply keeps the token
		new OstateNomalEntity(reply(5, "no", "{\"UserToken\":\"t-3\"}"));
		assertEquals("t-2", GalritraCenter.getInstance().helper.getUserToken());
	}
}
