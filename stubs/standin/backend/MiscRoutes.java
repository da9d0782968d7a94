/*
 * Part of the backend stand-in (see BackendServer): the dial code of the SMS codes sent, QR scan
 * look-ups, share points, the Baidu push binding and the GCM registrations, hall cameras,
 * scanned-page records, business opportunities and shake. Sample codes, cameras per hall,
 * opportunities and the lucky draw are seeded from seed-misc.json; the users are those of Store. Points, draws,
 * bindings and records live in memory.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MiscRoutes implements BackendServer.RouteGroup {

	private Store store;
	private JsonObject seed;
	/** Points a user has earned by sharing and publishing: userID -> points. */
	private final Map<String, Integer> points = new HashMap<String, Integer>();
	/** Codes and pages a user has scanned, oldest first. */
	private final Map<String, List<String>> scanned = new HashMap<String, List<String>>();
	/** Baidu push bindings: userID -> "userId,channelId", per push host. */
	private final Map<String, String> pushBindings = new HashMap<String, String>();
	/** The dial code (zone) the last SMS code to a phone number went out under: phone -> zone. */
	private final Map<String, String> smsZones = new HashMap<String, String>();
	/** GCM registrations: userID -> registration id. */
	private final Map<String, String> gcmRegistrations = new HashMap<String, String>();
	/** The business opportunities, oldest first. */
	private final List<JsonObject> opportunities = new ArrayList<JsonObject>();
	/** Lucky draws a user has made: userID -> count. */
	private final Map<String, Integer> draws = new HashMap<String, Integer>();
	/** Awards still to be won: AwardID -> stock. */
	private final Map<String, Integer> stock = new HashMap<String, Integer>();
	/** For each user, the index in Store's users of the last user a shake brought up. */
	private final Map<String, Integer> lastShaken = new HashMap<String, Integer>();
	private int nextOpportunity;

	@Override
	public void addTo(final BackendServer server, Map<String, BackendServer.Route> routes) {
		store = server.store();
		seed = TrendRoutes.load("seed-misc.json");
		JsonObject opp = seed.getAsJsonObject("opportunities");
		for (JsonElement e : opp.getAsJsonArray("list")) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			opportunities.add(o);
			nextOpportunity = Math.max(nextOpportunity, o.get("OpportunityID").getAsInt());
		}
		for (JsonElement e : luck().getAsJsonArray("awards")) {
			JsonObject a = e.getAsJsonObject();
			stock.put(a.get("AwardID").getAsString(), a.get("stock").getAsInt());
		}

		// an SMS code goes out to the phone number under the dial code (zone) the app names
		final BackendServer.Route sms = routes.get("service/smssendmsgsanto");
		routes.put("service/smssendmsgsanto", f -> {
			Object answer = sms.answer(f);
			synchronized (this) {
				smsZones.put(f.get("phone"), f.getOrDefault("zone", ""));
			}
			return answer;
		});

		// QR scan: a printed sample code leads to its product; any other text is read as a user name
		routes.put("service/getproductidbysamid", f -> {
			String code = BackendServer.need(f, "sampleid");
			for (JsonElement e : seed.getAsJsonArray("sampleCodes")) {
				JsonObject s = e.getAsJsonObject();
				if (code.equals(s.get("SampleID").getAsString())) return s.get("ProductID");
			}
			return new JsonPrimitive("");
		});
		routes.put("service/isexistsuser", f -> {
			return new JsonPrimitive(store.userByName(BackendServer.need(f, "VCodeValue")) != null ? "1" : "0");
		});
		// the in-app page records what the user scanned to open it
		routes.put("service/vcoderecord", f -> {
			String userID = user(BackendServer.need(f, "UserID"));
			String code = BackendServer.need(f, "VCodeValue");
			synchronized (this) {
				List<String> list = scanned.get(userID);
				if (list == null) scanned.put(userID, list = new ArrayList<String>());
				list.add(code);
			}
			return new JsonObject();
		});

		// share: points for a completed share, by what was shared (Type)
		routes.put("service/shareaddscore", f -> {
			String userID = user(BackendServer.need(f, "UserID"));
			JsonElement award = seed.getAsJsonObject("shareScores").get(BackendServer.need(f, "Type"));
			int n = award == null ? 0 : award.getAsInt();
			addPoints(userID, n);
			return new JsonPrimitive(n);
		});
		routes.put("service/getmyscore", f -> {
			String userID = user(BackendServer.need(f, "UserID"));
			synchronized (this) {
				Integer n = points.get(userID);
				return new JsonPrimitive(n == null ? 0 : n);
			}
		});

		// Baidu push: the app reports the push ids of the signed-in user to both push hosts
		routes.put("user/usermobile.ashx#updatebaiduuserid", f -> {
			String userID = user(BackendServer.need(f, "user_id"));
			String ids = BackendServer.need(f, "baiduID");
			if (ids.split(",").length != 2) return yl(1, "baiduID must be userId,channelId");
			synchronized (this) {
				pushBindings.put(userID, ids);
			}
			return yl(0, "");
		});

		// GCM: the app saves the signed-in user's registration id (SaveAppUser) and has the push server unbind it
		// from the user at sign-out (…/UnbindEndpointFromUser/<user name>, legacy envelope)
		routes.put("user/index/action", f -> {
			String userID = user(BackendServer.need(f, "userid"));
			String token = BackendServer.need(f, "usertoken");
			synchronized (this) {
				gcmRegistrations.put(userID, token);
			}
			JsonObject d = new JsonObject();
			d.addProperty("doResult", "success");
			return d;
		});
		routes.put("api/endpoint/unbindendpointfromuser/*", f -> {
			JsonObject u = store.userByName(f.get("/*"));
			String token = BackendServer.need(f, "EndpointToken");
			JsonObject o = new JsonObject();
			synchronized (this) {
				boolean bound = u != null && token.equals(gcmRegistrations.get(Store.str(u, "userID")));
				if (bound) gcmRegistrations.remove(Store.str(u, "userID"));
				o.addProperty("code", bound ? 0 : 1);
				o.addProperty("msg", bound ? "" : "no such registration for the user");
			}
			o.add("data", new JsonObject());
			return o.toString();
		});

		// hall cameras
		routes.put("service/gethallcanmeralist", f -> {
			int hall = intOf(BackendServer.need(f, "hallid"));
			JsonArray a = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("cameras")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("HallID").getAsInt() == hall) a.add(c.deepCopy());
			}
			return a;
		});

		// business opportunities
		routes.put("service/getopportunityexample", f -> {
			JsonObject d = new JsonObject();
			d.addProperty("ExampleContent", opp.get("example").getAsString());
			return d;
		});
		// The app opens the publisher when this answers "true": the user is still under today's limit.
		routes.put("service/myopportunityisupperlimit", f -> {
			String userID = user(BackendServer.need(f, "UserID"));
			return new JsonPrimitive(String.valueOf(publishedToday(userID) < opp.get("dailyLimit").getAsInt()));
		});
		routes.put("service/pubopportunityaddscore", f -> {
			String userID = user(BackendServer.need(f, "UserID"));
			String type = BackendServer.need(f, "BOTypeID");
			if (!"1".equals(type) && !"2".equals(type)) throw new BackendServer.Reply(1, "Choose selling or buying", new JsonObject());
			String content = f.getOrDefault("Content", "").trim();
			String audios = f.getOrDefault("Audios", "");
			if (content.isEmpty() && audios.isEmpty()) throw new BackendServer.Reply(1, "The opportunity is empty", new JsonObject());
			int limit = opp.get("dailyLimit").getAsInt();
			List<JsonObject> matched;
			synchronized (this) {
				if (publishedToday(userID) >= limit)
					throw new BackendServer.Reply(1, "You may publish " + limit + " opportunities a day", new JsonObject());
				JsonObject o = new JsonObject();
				o.addProperty("OpportunityID", ++nextOpportunity);
				o.addProperty("UserID", userID);
				o.addProperty("BOTypeID", type);
				o.addProperty("Content", content);
				o.addProperty("Images", f.getOrDefault("Images", ""));
				o.addProperty("Audios", audios);
				o.addProperty("Day", today());
				opportunities.add(o);
				matched = matches(o);
			}
			// the owners of the opportunities it matches are told of a new match to theirs (content: their opportunity)
			for (JsonObject m : matched)
				server.group(ChatRoutes.class).notice(Store.str(store.userById(str(m, "UserID")), "uid"), ChatRoutes.NOTICE_NEW_MATCH,
						Store.str(store.userById(userID), "uid"), str(m, "OpportunityID"));
			int n = opp.get("score").getAsInt();
			addPoints(userID, n);
			return new JsonPrimitive(n);
		});

		// the user's opportunities, newest first, each with the count of its matches: the others' opportunities of the
		// other kind (selling 1 / buying 2); and the matches of one of them
		routes.put("service/getmyopportunitypagelist", f -> {
			String userID = user(BackendServer.need(f, "UserID"));
			JsonArray mine = new JsonArray();
			synchronized (this) {
				for (int i = opportunities.size() - 1; i >= 0; i--) {
					JsonObject o = opportunities.get(i);
					if (userID.equals(str(o, "UserID"))) mine.add(opportunityJson(o, matches(o).size()));
				}
			}
			return page(mine, f.get("PageIndex"), f.get("PageSize"));
		});
		routes.put("service/getopportunitylist", f -> {
			String id = BackendServer.need(f, "OpportunityID");
			JsonArray found = new JsonArray();
			synchronized (this) {
				for (JsonObject o : opportunities) {
					if (!id.equals(str(o, "OpportunityID"))) continue;
					for (JsonObject m : matches(o)) found.add(opportunityJson(m, matches(m).size()));
				}
			}
			return page(found, f.get("PageIndex"), f.get("PageSize"));
		});
		// its owner deletes an opportunity, or tops it (TopType 1: first in the owner's list)
		routes.put("service/deleteopportunity", f -> {
			synchronized (this) {
				opportunities.remove(own(BackendServer.need(f, "OpportunityID"), BackendServer.need(f, "UserID")));
			}
			return new JsonObject();
		});
		routes.put("service/setopportunityownertop", f -> {
			synchronized (this) {
				JsonObject o = own(BackendServer.need(f, "OpportunityID"), BackendServer.need(f, "UserID"));
				if ("1".equals(f.get("TopType"))) {
					opportunities.remove(o);
					opportunities.add(o);
				}
			}
			return new JsonObject();
		});
		// the owner of a match row (by user name, or userid), with the one asking as a friend or not: the match screen
		// opens a chat with them, the user page shows them with their categories; no posts or rooms are kept for it here
		routes.put("service/getsupplierdetailbyid", f -> {
			JsonObject u = store.userById(f.get("userid"));
			if (u == null) u = store.userByName(f.get("username"));
			if (u == null) throw new BackendServer.Reply(1, "no such user", new JsonObject());
			JsonObject own = store.userById(f.get("ownuserid"));
			JsonObject d = store.publicUser(u);
			d.addProperty("authStatus", d.get("authstatus").getAsInt());
			d.addProperty("isFriend", own != null && server.group(ChatRoutes.class).areFriends(Store.str(own, "uid"), Store.str(u, "uid")) ? 1 : 0);
			d.add("Categorys", u.getAsJsonArray("categories").deepCopy());
			d.add("Dynamics", new JsonArray());
			d.add("ChatRooms", new JsonArray());
			return d;
		});

		// shake: meet another user; the lucky draw with a fixed number of draws per user
		routes.put("service/getrandomuser", f -> {
			String userID = user(BackendServer.need(f, "UserID"));
			JsonObject u = nextOtherUser(userID);
			JsonObject d = new JsonObject();
			if (u == null) return d;
			JsonObject p = store.publicUser(u);
			d.addProperty("username", Store.str(p, "userName"));
			d.addProperty("userface", Store.str(p, "userFace"));
			d.addProperty("usersign", Store.str(p, "userSign"));
			String nick = (str(p, "firstName") + " " + str(p, "lastName")).trim();
			d.addProperty("nickname", nick);
			return d;
		});
		routes.put("service/getlucktimes", f -> {
			String userID = user(BackendServer.need(f, "UserID"));
			JsonObject d = new JsonObject();
			d.addProperty("CanTimes", String.valueOf(drawsLeft(userID)));
			d.addProperty("CountDown", luck().get("CountDown").getAsString());
			d.addProperty("LuckName", luck().get("LuckName").getAsString());
			return d;
		});
		routes.put("service/getluckresult", f -> {
			String userID = user(BackendServer.need(f, "UserID"));
			if (luck().get("CountDown").getAsInt() != 0) throw new BackendServer.Reply(1, "The draw has not begun", new JsonObject());
			JsonObject d = new JsonObject();
			d.addProperty("UserID", userID);
			synchronized (this) {
				if (drawsLeft(userID) <= 0) {
					d.addProperty("Status", false);
					d.addProperty("CanTimes", "0");
					d.addProperty("Message", "You have no draws left");
					return d;
				}
				draws.put(userID, drawsMade(userID) + 1);
				d.addProperty("CanTimes", String.valueOf(drawsLeft(userID)));
				// each draw wins the first award still in stock
				for (JsonElement e : luck().getAsJsonArray("awards")) {
					JsonObject a = e.getAsJsonObject();
					String id = a.get("AwardID").getAsString();
					if (stock.get(id) > 0) {
						stock.put(id, stock.get(id) - 1);
						d.addProperty("Status", true);
						d.addProperty("AwardID", id);
						d.addProperty("AwardName", a.get("AwardName").getAsString());
						d.addProperty("AwardPic", a.get("AwardPic").getAsString());
						d.addProperty("ProPath", a.get("ProPath").getAsString());
						d.addProperty("Message", "You won: " + a.get("AwardName").getAsString());
						server.group(AccountRoutes.class).prizeWon(userID, a.get("AwardName").getAsString());
						return d;
					}
				}
				d.addProperty("Status", false);
				d.addProperty("Message", "No prize this time, all awards are gone");
				return d;
			}
		});
	}

	synchronized String smsZone(String phone) {
		return smsZones.get(phone);
	}

	private JsonObject luck() {
		return seed.getAsJsonObject("luckDraw");
	}

	/** The userID of a known user, or the stand-in's error reply. */
	private String user(String userID) throws BackendServer.Reply {
		JsonObject u = store.userById(userID);
		if (u == null) throw new BackendServer.Reply(1, "no such user", new JsonObject());
		return Store.str(u, "userID");
	}

	private synchronized void addPoints(String userID, int n) {
		Integer old = points.get(userID);
		points.put(userID, (old == null ? 0 : old) + n);
	}

	private synchronized int drawsMade(String userID) {
		Integer n = draws.get(userID);
		return n == null ? 0 : n;
	}

	private synchronized int drawsLeft(String userID) {
		return Math.max(0, luck().get("drawsPerUser").getAsInt() - drawsMade(userID));
	}

	private synchronized int publishedToday(String userID) {
		int n = 0;
		String day = today();
		for (JsonObject o : opportunities) {
			if (userID.equals(o.get("UserID").getAsString()) && day.equals(o.get("Day").getAsString())) n++;
		}
		return n;
	}

	/** The user's opportunity of that id, or the stand-in's error reply. */
	private synchronized JsonObject own(String id, String userID) throws BackendServer.Reply {
		for (JsonObject o : opportunities) {
			if (id.equals(str(o, "OpportunityID")) && userID.equals(str(o, "UserID"))) return o;
		}
		throw new BackendServer.Reply(1, "no such opportunity of yours", new JsonObject());
	}

	private synchronized List<JsonObject> matches(JsonObject o) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject m : opportunities) {
			if (!str(m, "UserID").equals(str(o, "UserID")) && !str(m, "BOTypeID").equals(str(o, "BOTypeID"))) found.add(m);
		}
		return found;
	}

	/** An opportunity as the match screens read it (SendInfo). */
	private JsonObject opportunityJson(JsonObject o, int matchCount) {
		JsonObject d = new JsonObject();
		d.addProperty("OpportunityID", str(o, "OpportunityID"));
		d.addProperty("BOType", str(o, "BOTypeID"));
		d.addProperty("CreateTime", str(o, "Day"));
		d.addProperty("Content", str(o, "Content"));
		d.addProperty("Images", str(o, "Images"));
		d.addProperty("Audios", str(o, "Audios"));
		d.addProperty("UserID", str(o, "UserID"));
		JsonObject u = store.userById(str(o, "UserID"));
		d.addProperty("UserName", u == null ? "" : str(u, "userName"));
		d.addProperty("UserFace", u == null ? "" : str(store.publicUser(u), "userFace"));
		d.addProperty("MapperCount", String.valueOf(matchCount));
		return d;
	}

	/** A page (1-based, PageSize rows) of the list. */
	private static JsonArray page(JsonArray all, String index, String size) throws BackendServer.Reply {
		int i = index == null ? 1 : Math.max(1, intOf(index)), n = size == null ? 10 : Math.max(1, intOf(size));
		JsonArray a = new JsonArray();
		for (int k = (i - 1) * n; k < all.size() && k < i * n; k++) a.add(all.get(k));
		return a;
	}

	/** The users of Store in turn, skipping the one who shakes. */
	private synchronized JsonObject nextOtherUser(String userID) {
		JsonArray users = store.users;
		Integer last = lastShaken.get(userID);
		int start = last == null ? -1 : last;
		for (int step = 1; step <= users.size(); step++) {
			int i = (start + step) % users.size();
			JsonObject u = users.get(i).getAsJsonObject();
			if (!userID.equals(Store.str(u, "userID"))) {
				lastShaken.put(userID, i);
				return u;
			}
		}
		return null;
	}

	/** The envelope of the legacy .ashx web API: {code, msg, data}. */
	private static String yl(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		o.addProperty("data", "");
		return o.toString();
	}

	private static String today() {
		return BackendServer.chinaTime("yyyy-MM-dd");
	}

	private static int intOf(String s) throws BackendServer.Reply {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new BackendServer.Reply(1, "not a number: " + s, new JsonObject());
		}
	}

	private static String str(JsonObject o, String key) {
		String s = Store.str(o, key);
		return s == null ? "" : s;
	}
}
