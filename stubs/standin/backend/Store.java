/*
 * Part of the backend stand-in (see BackendServer): the in-memory records, seeded from seed.json.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

	final JsonObject seed;
	final JsonArray users;
	final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	final List<String> forgetRequests = new ArrayList<String>();
	/** Every UserToken issued, to the userID it was issued to (a user's newest is kept on the user as "UserToken"). */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** Hours of maintenance still to go; 0 = the service is up. */
	public int maintenanceHours;
	private int nextId;

	Store(JsonObject seed) {
		this.seed = seed;
		this.users = seed.getAsJsonArray("users");
		for (JsonElement e : users) nextId = Math.max(nextId, e.getAsJsonObject().get("userID").getAsInt());
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private synchronized JsonObject find(String key, String value) {
		if (value == null) return null;
		for (JsonElement e : users) {
			JsonObject u = e.getAsJsonObject();
			if (value.equalsIgnoreCase(str(u, key))) return u;
		}
		return null;
	}

	/** By user name, or by the e-mail or phone that also serve as a name. */
	JsonObject userByName(String name) {
		JsonObject u = find("userName", name);
		if (u == null) u = find("userEmail", name);
		if (u == null) u = find("phone", name);
		return u;
	}

	JsonObject userByPhone(String phone) {
		return find("phone", phone);
	}

	JsonObject userById(String userID) {
		return find("userID", userID);
	}

	JsonObject userByUid(String uid) {
		return find("uid", uid);
	}

	synchronized JsonObject addUser(String userName, String password) {
		nextId++;
		JsonObject u = new JsonObject();
		u.addProperty("userID", String.valueOf(nextId));
		u.addProperty("uid", String.valueOf(500000 + nextId));
		u.addProperty("userName", userName);
		u.addProperty("password", password);
		u.addProperty("loginTimes", 0);
		u.add("categories", new JsonArray());
		users.add(u);
		return u;
	}

	/** Issues the user a new token for a sign-in; the earlier ones no longer count. */
	String newToken(JsonObject u) {
		String token = java.util.UUID.randomUUID().toString();
		synchronized (this) {
			u.addProperty("UserToken", token);
		}
		tokens.put(token, str(u, "userID"));
		return token;
	}

	/** The userID a token was issued to, or null for a token this server never issued. */
	String tokenOwner(String token) {
		return tokens.get(token);
	}

	/** Keeps the language ("lan") a request of a user (uid or UserID) was made in: the notices to the user are in it. */
	void noteLanguage(Map<String, String> form) {
		String lan = form.get("lan");
		if (lan == null || lan.isEmpty()) return;
		JsonObject u = form.get("uid") != null ? userByUid(form.get("uid")) : userById(form.getOrDefault("UserID", form.get("userid")));
		if (u != null) u.addProperty("lan", lan);
	}

	/** The user as the login reply carries it: everything but the password, the fields it lacks at their defaults. */
	JsonObject publicUser(JsonObject u) {
		JsonObject d = seed.getAsJsonObject("userDefaults").deepCopy();
		for (Map.Entry<String, JsonElement> e : u.entrySet()) d.add(e.getKey(), e.getValue().deepCopy());
		d.remove("password");
		d.remove("categories");
		d.remove("UserToken");
		return d;
	}

	/** The reply of a registration: the new account's name and password, which the app signs in with. */
	static JsonObject registered(JsonObject u) {
		JsonObject d = new JsonObject();
		d.addProperty("userName", str(u, "userName"));
		d.addProperty("passWord", str(u, "password"));
		d.addProperty("userID", str(u, "userID"));
		d.addProperty("uID", str(u, "uid"));
		d.addProperty("Score", 0);
		return d;
	}
}
