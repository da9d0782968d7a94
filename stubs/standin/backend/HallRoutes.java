/*
 * Part of the backend stand-in (see BackendServer): halls (showrooms) and what hangs on them — the recommended
 * halls of the home tab, a hall's info and products, favourite halls and products, and the
 * applications to open a store in a hall. Seeded from seed-halls.json beside this file; its halls and products
 * are merged into the store's "halls" and "products" (seed.json) so that every route group sees the same records.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class HallRoutes implements BackendServer.RouteGroup {

	/** Application states: 1 under review, 2 accepted (a store in the hall), 3 rejected, 4 withdrawn. */
	static final int REVIEW = 1, ACCEPTED = 2, REJECTED = 3, WITHDRAWN = 4;

	private Store store;
	private JsonObject productDefaults;

	@Override
	public void addTo(BackendServer server, Map<String, BackendServer.Route> routes) {
		store = server.store();
		load();

		// home: top-level halls near the user, each with its child halls
		routes.put("hallabout/getrecommondhallinfo", f -> {
			String userID = BackendServer.need(f, "UserID");
			double lon = num(f.get("Longitude")), lat = num(f.get("Latitude"));
			List<JsonObject> top = new ArrayList<JsonObject>();
			for (JsonObject h : halls()) {
				if (h.get("PHallID").getAsLong() == 0) top.add(view(h, userID, lon, lat));
			}
			sortByDistance(top);
			for (JsonObject h : top) {
				JsonArray children = new JsonArray();
				for (JsonObject c : halls()) {
					if (c.get("PHallID").getAsLong() == h.get("HallID").getAsLong()) children.add(view(c, userID, lon, lat));
				}
				h.add("ReCommondShopsOutPutList", children);
			}
			return paged(top, f.get("PageIndex"), f.get("PageSize"));
		});

		// hall detail
		routes.put("hallabout/gethallinfo", f -> {
			String userID = f.get("UserID");
			JsonObject h = hall(BackendServer.need(f, "HallID"));
			JsonObject d = view(h, userID, 0, 0);
			d.addProperty("IsJoin", userID != null && mayApply(userID, h) ? 1 : 0);
			return d;
		});
		routes.put("hallabout/gethallallproduct", f -> {
			JsonObject h = hall(BackendServer.need(f, "HallID"));
			boolean featuredOnly = "1".equals(f.get("Type"));
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject p : products()) {
				if (p.get("HallID").getAsLong() != h.get("HallID").getAsLong()) continue;
				if (featuredOnly && !(p.has("Featured") && p.get("Featured").getAsBoolean())) continue;
				list.add(product(p, f.get("UserID")));
			}
			return paged(list, f.get("PageIndex"), f.get("PageSize"));
		});
		routes.put("hallabout/setcollecthall", f -> {
			String userID = user(f).get("userID").getAsString();
			JsonObject h = hall(BackendServer.need(f, "HallID"));
			setFavourite(store.userById(userID), "collectHalls", h.get("HallID").getAsString(), "1".equals(BackendServer.need(f, "IsCollect")));
			return new JsonObject();
		});
		// my following
		routes.put("hallabout/getmycollecthall", f -> {
			String userID = user(f).get("userID").getAsString();
			List<JsonObject> list = new ArrayList<JsonObject>();
			JsonArray favs = favourites("collectHalls", userID);
			for (int i = favs.size() - 1; i >= 0; i--) {
				JsonObject h = find(halls(), "HallID", favs.get(i).getAsString());
				if (h != null) list.add(view(h, userID, 0, 0));
			}
			return paged(list, f.get("PageIndex"), f.get("PageSize"));
		});
		routes.put("productabout/getmycollectproduct", f -> {
			String userID = user(f).get("userID").getAsString();
			List<JsonObject> list = new ArrayList<JsonObject>();
			JsonArray favs = favourites("collectProducts", userID);
			for (int i = favs.size() - 1; i >= 0; i--) {
				JsonObject p = find(products(), "HallProductID", favs.get(i).getAsString());
				if (p != null) list.add(product(p, userID));
			}
			return paged(list, f.get("PageIndex"), f.get("PageSize"));
		});

		// chat ▸ "+" ▸ product: the products of the halls the user owns, those whose name holds the keyword
		routes.put("service/getmyproductpagelistnew", f -> {
			String userID = user(f).get("userID").getAsString();
			String keyword = f.getOrDefault("KeyWord", "").trim().toLowerCase(java.util.Locale.ROOT);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject h : halls()) {
				if (!userID.equals(h.get("UserID").getAsString())) continue;
				for (JsonObject p : products()) {
					if (p.get("HallID").getAsLong() != h.get("HallID").getAsLong()) continue;
					if (!p.get("ProductName").getAsString().toLowerCase(java.util.Locale.ROOT).contains(keyword)) continue;
					list.add(myProduct(product(p, userID)));
				}
			}
			return paged(list, f.get("PageIndex"), f.get("PageSize"));
		});

		// my store in a hall
		routes.put("hallabout/getmyhallliststatus", f -> {
			String userID = user(f).get("userID").getAsString();
			JsonObject d = new JsonObject();
			for (int s = REVIEW; s <= WITHDRAWN; s++) d.addProperty(String.valueOf(s), 0);
			for (JsonObject j : joinsOf(userID)) {
				String s = j.get("Status").getAsString();
				d.addProperty(s, d.get(s).getAsInt() + 1);
			}
			return d;
		});
		routes.put("hallabout/getmyhalllistinfo", f -> {
			String userID = user(f).get("userID").getAsString();
			int status = Integer.parseInt(BackendServer.need(f, "Status"));
			List<JsonObject> list = new ArrayList<JsonObject>();
			if (status == ACCEPTED) {
				for (JsonObject h : halls()) {
					if (userID.equals(h.get("UserID").getAsString())) list.add(view(h, userID, 0, 0));
				}
			}
			for (JsonObject j : joinsOf(userID)) {
				if (j.get("Status").getAsInt() != status) continue;
				JsonObject h = find(halls(), "HallID", j.get("HallID").getAsString());
				if (h == null) continue;
				JsonObject d = view(h, userID, 0, 0);
				d.add("ID", j.get("ID"));
				list.add(d);
			}
			return paged(list, f.get("PageIndex"), f.get("PageSize"));
		});
		routes.put("hallabout/gethalllistinfo", f -> {
			String userID = user(f).get("userID").getAsString();
			String shopType = BackendServer.need(f, "ShopType");
			double lon = num(f.get("Longitude")), lat = num(f.get("Latitude"));
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject h : halls()) {
				int type = h.get("HallType").getAsInt();
				if ((type == 0 || shopType.equals(String.valueOf(type))) && mayApply(userID, h)) list.add(view(h, userID, lon, lat));
			}
			sortByDistance(list);
			return paged(list, f.get("PageIndex"), f.get("PageSize"));
		});
		routes.put("hallabout/getmyshopproducthall", f -> {
			JsonObject p = find(products(), "HallProductID", BackendServer.need(f, "ProductID"));
			List<JsonObject> list = new ArrayList<JsonObject>();
			if (p != null) {
				JsonObject h = find(halls(), "HallID", p.get("HallID").getAsString());
				if (h != null) list.add(view(h, null, 0, 0));
			}
			return paged(list, f.get("PageIndex"), f.get("PageSize"));
		});
		routes.put("hallabout/applicationtojoin", f -> {
			JsonObject u = user(f);
			String userID = u.get("userID").getAsString();
			JsonObject h = hall(BackendServer.need(f, "JoinID"));
			int shopType = Integer.parseInt(BackendServer.need(f, "ShopType"));
			int hallType = h.get("HallType").getAsInt();
			if (hallType != 0 && hallType != shopType) throw new BackendServer.Reply(1, "This hall does not take this type of store", new JsonObject());
			JsonObject j = null;
			for (JsonObject o : joinsOf(userID)) {
				if (o.get("HallID").getAsLong() == h.get("HallID").getAsLong()) j = o;
			}
			if (j == null && !mayApply(userID, h)) throw new BackendServer.Reply(1, "You cannot apply to this hall", new JsonObject());
			if (j != null && (j.get("Status").getAsInt() == REVIEW || j.get("Status").getAsInt() == ACCEPTED))
				throw new BackendServer.Reply(1, "You have already applied to this hall", new JsonObject());
			if (j == null) {
				j = new JsonObject();
				j.addProperty("ID", nextJoinId());
				j.addProperty("UserID", userID);
				j.add("HallID", h.get("HallID"));
				list("hallJoins").add(j);
			}
			j.addProperty("JoinHallType", shopType);
			j.addProperty("Status", REVIEW);
			j.addProperty("RealName", BackendServer.need(f, "RealName"));
			j.addProperty("Mobiel", BackendServer.need(f, "Mobiel"));
			j.addProperty("Email", BackendServer.need(f, "Email"));
			j.addProperty("JoinHallImg", f.getOrDefault("ShopImg", ""));
			j.addProperty("JoinHallAddress", f.getOrDefault("ShopAdress", ""));
			j.addProperty("JoinHallSize", f.getOrDefault("ShopSize", ""));
			updateHallType(u);
			return new JsonObject();
		});
		routes.put("hallabout/getmyjoinhallinfo", f -> {
			JsonObject j = join(BackendServer.need(f, "ID"));
			JsonObject h = hall(j.get("HallID").getAsString());
			JsonObject d = j.deepCopy();
			d.remove("UserID");
			d.add("HallName", h.get("HallName"));
			d.add("HallLog", h.get("HallLog"));
			d.add("HallType", h.get("HallType"));
			return d;
		});
		routes.put("hallabout/canceljoinhallinfo", f -> {
			JsonObject j = join(BackendServer.need(f, "ID"));
			if (j.get("Status").getAsInt() != REVIEW) throw new BackendServer.Reply(1, "Only an application under review can be withdrawn", new JsonObject());
			j.addProperty("Status", WITHDRAWN);
			JsonObject u = store.userById(j.get("UserID").getAsString());
			return new com.google.gson.JsonPrimitive(String.valueOf(updateHallType(u)));
		});
	}

	/**
	 * The hall side's decision on an application (the hall's staff decide in the back office, which the app
	 * does not reach): sets the state of the user's application to the hall and the user's HallType after it.
	 */
	public static void decide(BackendServer server, String userID, long hallID, int status) {
		Store store = server.store();
		synchronized (store) {
			for (JsonElement e : store.seed.getAsJsonArray("hallJoins")) {
				JsonObject j = e.getAsJsonObject();
				if (j.get("UserID").getAsString().equals(userID) && j.get("HallID").getAsLong() == hallID) {
					j.addProperty("Status", status);
				}
			}
			new HallRoutes().on(store).updateHallType(store.userById(userID));
		}
	}

	private HallRoutes on(Store s) {
		store = s;
		return this;
	}

	// ---------------------------------------------------------------- records

	/** Merges seed-halls.json into the store: halls and products by id, the lists of this part as they are. */
	private void load() {
		JsonObject seed;
		try (InputStream in = HallRoutes.class.getResourceAsStream("seed-halls.json")) {
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		synchronized (store) {
			merge(list("halls"), seed.getAsJsonArray("halls"), "HallID");
			merge(list("products"), seed.getAsJsonArray("products"), "HallProductID");
			productDefaults = seed.getAsJsonObject("productDefaults");
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("favourites").entrySet()) {
				JsonObject u = store.userById(e.getKey());
				for (Map.Entry<String, JsonElement> kind : e.getValue().getAsJsonObject().entrySet()) {
					for (JsonElement id : kind.getValue().getAsJsonArray()) setFavourite(u, kind.getKey(), id.getAsString(), true);
				}
			}
			for (JsonElement j : seed.getAsJsonArray("hallJoins")) list("hallJoins").add(j.deepCopy());
		}
	}

	private static void merge(JsonArray into, JsonArray from, String idKey) {
		for (JsonElement e : from) {
			JsonObject src = e.getAsJsonObject();
			JsonObject dst = find(into, idKey, src.get(idKey).getAsString());
			if (dst == null) {
				dst = new JsonObject();
				into.add(dst);
			}
			for (Map.Entry<String, JsonElement> s : src.entrySet()) dst.add(s.getKey(), s.getValue().deepCopy());
		}
	}

	/** A top-level list of the store's records, made empty when absent. */
	private JsonArray list(String key) {
		synchronized (store) {
			if (!store.seed.has(key)) store.seed.add(key, new JsonArray());
			return store.seed.getAsJsonArray(key);
		}
	}

	private List<JsonObject> halls() {
		return objects(list("halls"));
	}

	private List<JsonObject> products() {
		return objects(list("products"));
	}

	private static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		synchronized (a) {
			for (JsonElement e : a) out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static JsonObject find(Iterable<?> records, String key, String value) {
		for (Object o : records) {
			JsonObject r = (JsonObject) (o instanceof JsonElement ? ((JsonElement) o).getAsJsonObject() : o);
			if (r.has(key) && r.get(key).getAsString().equals(value)) return r;
		}
		return null;
	}

	private static boolean contains(JsonArray a, String value) {
		for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
		return false;
	}

	private JsonObject hall(String id) throws BackendServer.Reply {
		JsonObject h = find(halls(), "HallID", id);
		if (h == null) throw new BackendServer.Reply(1, "This hall does not exist", new JsonObject());
		return h;
	}

	private JsonObject join(String id) throws BackendServer.Reply {
		JsonObject j = find(list("hallJoins"), "ID", id);
		if (j == null) throw new BackendServer.Reply(1, "This application does not exist", new JsonObject());
		return j;
	}

	private JsonObject user(Map<String, String> f) throws BackendServer.Reply {
		return user(f, "UserID");
	}

	private JsonObject user(Map<String, String> f, String field) throws BackendServer.Reply {
		JsonObject u = store.userById(BackendServer.need(f, field));
		if (u == null) throw new BackendServer.Reply(1, "no such user", new JsonObject());
		return u;
	}

	/**
	 * A user's favourites, kept on the user record of Store ("collectHalls", "collectProducts": ids as strings),
	 * where the product routes keep the products a user follows too.
	 */
	private JsonArray favourites(String key, String userID) {
		JsonObject u = store.userById(userID);
		if (u == null) return new JsonArray();
		synchronized (u) {
			if (!u.has(key)) u.add(key, new JsonArray());
			return u.getAsJsonArray(key);
		}
	}

	private void setFavourite(JsonObject u, String key, String id, boolean on) {
		JsonArray a = favourites(key, u.get("userID").getAsString());
		synchronized (u) {
			for (java.util.Iterator<JsonElement> it = a.iterator(); it.hasNext();) {
				if (it.next().getAsString().equals(id)) it.remove();
			}
			if (on) a.add(id);
		}
	}

	private List<JsonObject> joinsOf(String userID) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject j : objects(list("hallJoins"))) if (j.get("UserID").getAsString().equals(userID)) out.add(j);
		return out;
	}

	private synchronized int nextJoinId() {
		int max = 7000;
		for (JsonObject j : objects(list("hallJoins"))) max = Math.max(max, j.get("ID").getAsInt());
		return max + 1;
	}

	/** Whether the user may apply for a store in the hall: not its owner, and no application under review or accepted. */
	private boolean mayApply(String userID, JsonObject h) {
		if (userID.equals(h.get("UserID").getAsString())) return false;
		for (JsonObject j : joinsOf(userID)) {
			int s = j.get("Status").getAsInt();
			if (j.get("HallID").getAsLong() == h.get("HallID").getAsLong() && (s == REVIEW || s == ACCEPTED)) return false;
		}
		return true;
	}

	/**
	 * The user's HallType after a change of their halls or applications: 0 the owner of a hall, 1/2 a store of
	 * that type in a hall, 5 an application under review, 4 none of these; and the HallID the main screen's centre
	 * button opens for 0-2: the first hall the user owns, else the hall of the store (0 for none).
	 */
	private int updateHallType(JsonObject u) {
		String userID = u.get("userID").getAsString();
		int type = 4;
		long hall = 0;
		for (JsonObject j : joinsOf(userID)) {
			int s = j.get("Status").getAsInt();
			if (s == ACCEPTED && j.get("JoinHallType").getAsInt() < type) {
				type = j.get("JoinHallType").getAsInt();
				hall = j.get("HallID").getAsLong();
			} else if (s == REVIEW && type == 4) type = 5;
		}
		for (JsonObject h : halls()) {
			if (userID.equals(h.get("UserID").getAsString()) && type != 0) {
				type = 0;
				hall = h.get("HallID").getAsLong();
			}
		}
		u.addProperty("HallType", type);
		u.addProperty("HallID", hall);
		return type;
	}

	// ---------------------------------------------------------------- answers

	/** The hall as the app reads it: its record, the distance from the given place, and whether the user follows it. */
	private JsonObject view(JsonObject h, String userID, double lon, double lat) {
		JsonObject d = h.deepCopy();
		double hLon = num(h.get("Longitude").getAsString()), hLat = num(h.get("Latitude").getAsString());
		boolean known = (lon != 0 || lat != 0) && (hLon != 0 || hLat != 0);
		d.addProperty("Distance", known ? Math.round(distanceKm(lat, lon, hLat, hLon) * 100) / 100.0 : -1);
		d.addProperty("IsCollect", userID != null && contains(favourites("collectHalls", userID), h.get("HallID").getAsString()) ? 1 : 2);
		return d;
	}

	private JsonObject product(JsonObject p, String userID) {
		JsonObject d = productDefaults.deepCopy();
		for (Map.Entry<String, JsonElement> e : p.entrySet()) d.add(e.getKey(), e.getValue().deepCopy());
		d.remove("Featured");
		JsonObject h = find(halls(), "HallID", p.get("HallID").getAsString());
		if (h != null) {
			d.add("HallName", h.get("HallName"));
			d.add("HallType", h.get("HallType"));
		}
		d.addProperty("IsCollect", userID != null && contains(favourites("collectProducts", userID), p.get("HallProductID").getAsString()) ? 1 : 0);
		return d;
	}

	/**
	 * A product as the lists of one's own products read it (ProductID, ImageUrl, ProductPrice, MinPrice/MaxPrice, BatchNum),
	 * and as the chat's product card reads it (the name in the app's language: ProductNameEN/CN/RU; a product has one name).
	 */
	private static JsonObject myProduct(JsonObject d) {
		double price = d.has("Price") ? d.get("Price").getAsDouble() : 0;
		JsonObject o = new JsonObject();
		o.add("ProductID", d.get("HallProductID"));
		o.add("ProductName", d.get("ProductName"));
		for (String lan : new String[] { "EN", "CN", "RU" }) o.add("ProductName" + lan, d.get("ProductName"));
		o.add("ImageUrl", d.get("ProductImg"));
		o.add("Currency", d.get("Currency"));
		o.addProperty("ProductPrice", price);
		o.addProperty("MinPrice", d.get("MinPrice").getAsDouble() > 0 ? d.get("MinPrice").getAsDouble() : price);
		o.addProperty("MaxPrice", d.get("MaxPrice").getAsDouble() > 0 ? d.get("MaxPrice").getAsDouble() : price);
		o.add("BatchNum", d.get("MinNum"));
		return o;
	}

	private static void sortByDistance(List<JsonObject> halls) {
		Collections.sort(halls, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				double x = a.get("Distance").getAsDouble(), y = b.get("Distance").getAsDouble();
				if (x < 0 || y < 0) return x < 0 && y < 0 ? 0 : (x < 0 ? 1 : -1);
				return Double.compare(x, y);
			}
		});
	}

	/** One page of the list with the paging the app reads ("pageInfo": PageIndex, TotalCount). */
	private static String paged(List<JsonObject> all, String pageIndex, String pageSize) {
		int page = pageIndex == null || pageIndex.isEmpty() ? 1 : Math.max(1, Integer.parseInt(pageIndex));
		int size = pageSize == null || pageSize.isEmpty() ? all.size() : Math.max(1, Integer.parseInt(pageSize));
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) data.add(all.get(i));
		JsonObject o = JsonParser.parseString(BackendServer.envelope(0, "", data)).getAsJsonObject();
		JsonObject info = new JsonObject();
		info.addProperty("PageIndex", page);
		info.addProperty("PageSize", size);
		info.addProperty("TotalCount", all.size());
		o.add("pageInfo", info);
		return o.toString();
	}

	private static double num(String s) {
		if (s == null || s.isEmpty()) return 0;
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
