/*
 * Part of the backend stand-in (see BackendServer): the sample centre (J19) and the votes of group chats (J20).
 * Samples, their applications and the votes live in memory, seeded from seed-samples.json; suppliers and
 * voters are the users of Store.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SampleRoutes implements BackendServer.RouteGroup {

	/** The code the app's vote list reads as "no vote in this room yet". */
	static final int NO_VOTES = 500042;

	private Store store;
	private final List<JsonObject> samples = new ArrayList<JsonObject>();
	/** Samples offered by suppliers, waiting for review: {ProductID, UserID, AreaInfo, CreateTime}. */
	private final List<JsonObject> offers = new ArrayList<JsonObject>();
	/** The votes, newest first. */
	private final List<JsonObject> votes = new ArrayList<JsonObject>();
	private int nextVote;

	@Override
	public void addTo(BackendServer server, Map<String, BackendServer.Route> routes) {
		store = server.store();
		JsonObject seed = TrendRoutes.load("seed-samples.json");
		for (JsonElement e : seed.getAsJsonArray("samples")) samples.add(e.getAsJsonObject().deepCopy());
		for (JsonElement e : seed.getAsJsonArray("votes")) {
			JsonObject v = e.getAsJsonObject().deepCopy();
			votes.add(0, v);
			nextVote = Math.max(nextVote, v.get("VoteID").getAsInt());
		}

		// J19 sample centre
		routes.put("service/getsamplelistinfo", f -> {
			int index = TrendRoutes.intOf(f.get("pageIndex"), 1);
			int size = TrendRoutes.intOf(f.get("pageSize"), 10);
			JsonArray list = new JsonArray();
			synchronized (this) {
				for (int i = (index - 1) * size; i < samples.size() && i < index * size; i++) {
					JsonObject s = samples.get(i);
					JsonObject d = new JsonObject();
					for (String k : new String[] { "SampleID", "SampleName", "SampleImg", "SampleCount", "BasePrice", "AreaList" })
						d.add(k, s.get(k).deepCopy());
					list.add(d);
				}
			}
			JsonObject d = new JsonObject();
			d.add("SampleCenterList", list);
			return d;
		});
		routes.put("service/getsampledetail", f -> {
			JsonObject s = sample(BackendServer.need(f, "SampleID"));
			String userId = f.getOrDefault("UserID", "");
			JsonObject supplier = store.userById(Store.str(s, "SupplierID"));
			JsonObject d = new JsonObject();
			synchronized (this) {
				for (String k : new String[] { "SampleName", "SampleDesc", "SampleCount", "BasePrice", "Currency", "AreaList", "imgsrcs" })
					d.add(k, s.get(k).deepCopy());
				d.addProperty("Isreceive", applied(s, userId) ? 1 : 0);
				d.addProperty("SupplierID", Long.parseLong(Store.str(s, "SupplierID")));
				d.addProperty("SupplierName", TrendRoutes.companyName(supplier));
				JsonArray users = new JsonArray();
				for (JsonElement a : s.getAsJsonArray("applicants")) {
					JsonObject u = store.userById(a.getAsJsonObject().get("UserID").getAsString());
					JsonObject r = new JsonObject();
					r.addProperty("UserID", Long.parseLong(Store.str(u, "userID")));
					r.addProperty("faceImg", TrendRoutes.str(u, "userFace"));
					users.add(r);
				}
				d.add("UserInfo", users);
			}
			return d;
		});
		routes.put("service/receivedaddsample", f -> {
			JsonObject s = sample(BackendServer.need(f, "SampleID"));
			String userId = BackendServer.need(f, "UserID");
			if (store.userById(userId) == null) throw new BackendServer.Reply(1, "no such user", new JsonObject());
			if (userId.equals(Store.str(s, "SupplierID"))) throw new BackendServer.Reply(1, "You cannot apply for your own sample", new JsonObject());
			String way = f.getOrDefault("RecivedType", "0");
			if ("1".equals(way) && f.getOrDefault("ShippingAdressID", "").isEmpty())
				throw new BackendServer.Reply(1, "Choose a shipping address", new JsonObject());
			synchronized (this) {
				if (applied(s, userId)) throw new BackendServer.Reply(1, "You have already applied for this sample", new JsonObject());
				if (s.get("SampleCount").getAsInt() <= 0) throw new BackendServer.Reply(1, "No samples are left", new JsonObject());
				JsonObject a = new JsonObject();
				a.addProperty("UserID", userId);
				for (String k : new String[] { "MyName", "MyCounTry", "MyAdressDetail", "MyPhone", "CertifiedMaterial", "RecivedType", "HallID", "ShippingAdressID" })
					a.addProperty(k, f.getOrDefault(k, ""));
				s.getAsJsonArray("applicants").add(a);
				s.addProperty("SampleCount", s.get("SampleCount").getAsInt() - 1);
			}
			return new JsonObject();
		});
		routes.put("service/applicationdeliverysample", f -> {
			String productId = BackendServer.need(f, "ProductID");
			String userId = BackendServer.need(f, "UserID");
			String areas = BackendServer.need(f, "AreaInfo");
			if (store.userById(userId) == null) throw new BackendServer.Reply(1, "no such user", new JsonObject());
			JsonElement areaList;
			try {
				areaList = JsonParser.parseString(areas);
			} catch (RuntimeException e) {
				throw new BackendServer.Reply(1, "The areas are not readable", new JsonObject());
			}
			if (!areaList.isJsonArray() || areaList.getAsJsonArray().size() == 0) throw new BackendServer.Reply(1, "Choose at least one area", new JsonObject());
			JsonObject o = new JsonObject();
			o.addProperty("ProductID", productId);
			o.addProperty("UserID", userId);
			o.add("AreaInfo", areaList);
			o.addProperty("CreateTime", System.currentTimeMillis());
			synchronized (this) {
				offers.add(o);
			}
			return new JsonObject();
		});

		// J20 votes
		routes.put("service/getvotelist", f -> {
			String room = f.getOrDefault("RoomCode", "");
			String userId = f.getOrDefault("UserID", "");
			int index = TrendRoutes.intOf(f.get("PageIndex"), 1);
			int size = TrendRoutes.intOf(f.get("PageSize"), 5);
			List<JsonObject> inRoom = new ArrayList<JsonObject>();
			synchronized (this) {
				for (JsonObject v : votes) if (room.equals(Store.str(v, "RoomCode"))) inRoom.add(v);
			}
			JsonObject page = new JsonObject();
			page.addProperty("PageIndex", index);
			page.addProperty("PageSize", size);
			page.addProperty("TotalCount", inRoom.size());
			page.addProperty("TotalPage", (inRoom.size() + size - 1) / size);
			JsonArray list = new JsonArray();
			for (int i = (index - 1) * size; i < inRoom.size() && i < index * size; i++) list.add(render(inRoom.get(i), userId));
			JsonObject d = new JsonObject();
			d.add("pageinfo", page);
			d.add("GetVoteOutPut", list);
			if (inRoom.isEmpty()) throw new BackendServer.Reply(NO_VOTES, "There is no vote in this group yet", d);
			return d;
		});
		routes.put("service/addinitiatevote", f -> {
			JsonObject u = store.userById(BackendServer.need(f, "UserID"));
			if (u == null) throw new BackendServer.Reply(1, "no such user", new JsonObject());
			String theme = f.getOrDefault("Votetheme", "").trim();
			if (theme.length() < 2) throw new BackendServer.Reply(1, "The theme needs at least two characters", new JsonObject());
			String room = BackendServer.need(f, "RoomCode");
			JsonArray options = new JsonArray();
			try {
				int n = 0;
				for (JsonElement e : JsonParser.parseString(BackendServer.need(f, "Voteoption")).getAsJsonArray()) {
					JsonObject o = new JsonObject();
					o.addProperty("OptionID", String.valueOf(++n));
					o.addProperty("OptionName", e.getAsJsonObject().get("optionName").getAsString());
					o.addProperty("OptionNumber", 0);
					options.add(o);
				}
			} catch (RuntimeException e) {
				throw new BackendServer.Reply(1, "The options are not readable", new JsonObject());
			}
			if (options.size() < 2) throw new BackendServer.Reply(1, "A vote needs at least two options", new JsonObject());
			long start = Long.parseLong(BackendServer.need(f, "StartTime"));
			long end = Long.parseLong(BackendServer.need(f, "EndTime"));
			if (end <= start) throw new BackendServer.Reply(1, "The vote must end after it starts", new JsonObject());
			JsonObject v = new JsonObject();
			synchronized (this) {
				v.addProperty("VoteID", ++nextVote);
				v.addProperty("UserID", Store.str(u, "userID"));
				v.addProperty("RoomCode", room);
				v.addProperty("Votetheme", theme);
				v.addProperty("VoteType", TrendRoutes.intOf(f.get("VoteType"), 1));
				v.addProperty("AmVote", TrendRoutes.intOf(f.get("AmVote"), 0));
				v.addProperty("Isopen", TrendRoutes.intOf(f.get("Isopen"), 0));
				String img = f.getOrDefault("ThemeImge", "");
				v.addProperty("ThemeImge", "null".equals(img) ? "" : img);
				v.addProperty("StartTime", String.valueOf(start));
				v.addProperty("EndTime", String.valueOf(end));
				v.add("Voteoption", options);
				votes.add(0, v);
			}
			return render(v, Store.str(u, "userID"));
		});
		routes.put("service/deletevote", f -> {
			String userId = BackendServer.need(f, "UserID");
			String voteId = BackendServer.need(f, "VoteID");
			synchronized (this) {
				for (JsonObject v : votes) {
					if (!voteId.equals(Store.str(v, "VoteID"))) continue;
					if (!userId.equals(Store.str(v, "UserID")))
						throw new BackendServer.Reply(1, "Only the creator may delete this vote", new JsonObject());
					votes.remove(v);
					return new JsonObject();
				}
			}
			throw new BackendServer.Reply(1, "This vote has been deleted", new JsonObject());
		});
	}

	private synchronized JsonObject sample(String id) throws BackendServer.Reply {
		for (JsonObject s : samples) if (Store.str(s, "SampleID").equals(id)) return s;
		throw new BackendServer.Reply(1, "This sample does not exist", new JsonObject());
	}

	private static boolean applied(JsonObject sample, String userId) {
		for (JsonElement a : sample.getAsJsonArray("applicants"))
			if (userId.equals(a.getAsJsonObject().get("UserID").getAsString())) return true;
		return false;
	}

	/** The vote as the app's VoteEntity reads it, with its creator's name and face. */
	private JsonObject render(JsonObject v, String userId) {
		JsonObject u = store.userById(Store.str(v, "UserID"));
		JsonObject d = v.deepCopy();
		d.addProperty("UserID", TrendRoutes.intOf(Store.str(v, "UserID"), 0));
		d.addProperty("UserName", TrendRoutes.showName(u));
		d.addProperty("FaceImge", TrendRoutes.str(u, "userFace"));
		d.addProperty("IsVote", 0);
		return d;
	}
}
