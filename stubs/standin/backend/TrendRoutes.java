/*
 * Part of the backend stand-in (see BackendServer): the trends feed and the company/supplier page.
 * Trends, likes, comments and the "about me" notices live in memory, seeded from seed-trends.json; the
 * suppliers are the users of Store, with the company details of seed-trends.json.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves the trends feed, the "about me" notices, file uploads and the company/supplier page from
 * memory: addTo must run first, as it takes the Store from the server, loads seed-trends.json and
 * puts each handler into the shared route map. The trends are kept newest first by CreateTime. A
 * like or a comment on someone else's trend adds an unread notice for the trend's author, and
 * paging a user's notices marks the returned ones read. Lists are paged from PageIndex 1 with
 * PageSize 10 by default. Supplier replies join a Store user with the supplier details of
 * seed-trends.json and the halls and products of Store's seed. Friendship is asked of the
 * "friend/index/action#get_f_list2" route, so it is never reported unless another group has
 * registered that route.
 */
class TrendRoutes implements BackendServer.RouteGroup {

	private Store store;
	private JsonObject seed;
	/** The trends, newest first. */
	private final List<JsonObject> trends = new ArrayList<JsonObject>();
	/** Notices of likes and comments on a user's trends: userID of the trend's owner -> notices, newest first. */
	private final Map<String, List<JsonObject>> notices = new java.util.HashMap<String, List<JsonObject>>();
	/** Suppliers a user follows, as "userID>supplierID". */
	private final Set<String> follows = new HashSet<String>();
	/** All routes, for the friend list that the contacts part (ChatRoutes) keeps. */
	private Map<String, BackendServer.Route> routes;
	private int nextId;
	private int nextNotice;
	private int nextFile;
	/** The uploaded files by their path under the root ("files/<n>-<name>"). */
	private final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	static JsonObject load(String name) {
		InputStream in = TrendRoutes.class.getResourceAsStream(name);
		try {
			try {
				return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void addTo(final BackendServer server, Map<String, BackendServer.Route> routes) {
		store = server.store();
		this.routes = routes;
		seed = load("seed-trends.json");
		for (JsonElement e : seed.getAsJsonArray("trends")) {
			JsonObject t = e.getAsJsonObject().deepCopy();
			trends.add(t);
			nextId = Math.max(nextId, t.get("DynamicID").getAsInt());
		}
		sortTrends();

		// trends
		routes.put("bussinessabout/gethistorysigel", f -> {
			int index = intOf(f.get("PageIndex"), 1);
			int size = intOf(f.get("PageSize"), 10);
			JsonArray a = new JsonArray();
			synchronized (this) {
				for (int i = (index - 1) * size; i < trends.size() && i < index * size; i++) a.add(render(trends.get(i)));
			}
			return a;
		});
		routes.put("bussinessabout/getuserispush", f -> {
			return new JsonPrimitive(mayPublish(BackendServer.need(f, "UserID")));
		});
		routes.put("bussinessabout/publishdynamic", f -> {
			JsonObject u = user(BackendServer.need(f, "UserID"));
			String content = f.getOrDefault("Content", "").trim();
			String images = f.getOrDefault("ImgUrl", "");
			if (content.isEmpty() && images.isEmpty()) throw new BackendServer.Reply(1, "The trend is empty", new JsonObject());
			if (!mayPublish(Store.str(u, "userID")))
				throw new BackendServer.Reply(1, "You may not publish trends", new JsonObject());
			JsonObject t = new JsonObject();
			synchronized (this) {
				t.addProperty("DynamicID", ++nextId);
				t.addProperty("UserID", Store.str(u, "userID"));
				t.addProperty("DynamicContent", content);
				t.addProperty("DynamicImg", images);
				t.addProperty("CreateTime", System.currentTimeMillis());
				t.add("likes", new JsonArray());
				t.add("talks", new JsonArray());
				trends.add(t);
				sortTrends();
			}
			return new JsonObject();
		});
		routes.put("bussinessabout/getdynamicdetailbyid", f -> {
			JsonObject t = trend(BackendServer.need(f, "DynamicID"));
			synchronized (this) {
				return render(t);
			}
		});
		routes.put("bussinessabout/likeclikdynamic", f -> {
			JsonObject t = trend(BackendServer.need(f, "DynamicID"));
			JsonObject u = user(BackendServer.need(f, "UserID"));
			JsonPrimitive id = new JsonPrimitive(Store.str(u, "userID"));
			synchronized (this) {
				JsonArray likes = t.getAsJsonArray("likes");
				if ("0".equals(f.get("Status"))) {
					likes.remove(id);
				} else if (!likes.contains(id)) {
					likes.add(id);
					notice(t, u, 0, "", null);
				}
			}
			return new JsonObject();
		});
		routes.put("bussinessabout/savetalkingdynamic", f -> {
			JsonObject t = trend(BackendServer.need(f, "DynamicID"));
			JsonObject u = user(BackendServer.need(f, "UserID"));
			String content = BackendServer.need(f, "Content");
			String reply = f.getOrDefault("ReplyUserID", "0");
			JsonObject replyUser = store.userById(reply);
			synchronized (this) {
				JsonObject talk = new JsonObject();
				talk.addProperty("UserID", Store.str(u, "userID"));
				talk.addProperty("ReplyUserID", replyUser == null ? "0" : reply);
				talk.addProperty("Content", content);
				talk.addProperty("CreatTime", System.currentTimeMillis());
				t.getAsJsonArray("talks").add(talk);
				notice(t, u, 1, content, replyUser);
				return render(t);
			}
		});
		routes.put("bussinessabout/deletedynamic", f -> {
			JsonObject t = trend(BackendServer.need(f, "DynamicID"));
			if (!Store.str(t, "UserID").equals(f.get("UserID")))
				throw new BackendServer.Reply(1, "Only the author may delete this trend", new JsonObject());
			synchronized (this) {
				trends.remove(t);
			}
			return new JsonObject();
		});
		routes.put("bussinessabout/getdynamicinfoaboutmecount", f -> {
			int count = 0;
			synchronized (this) {
				for (JsonObject n : noticesOf(BackendServer.need(f, "UserID"))) if (!n.get("read").getAsBoolean()) count++;
			}
			return new JsonPrimitive(count);
		});
		routes.put("bussinessabout/getdynamicinfoaboutme", f -> {
			int index = intOf(f.get("PageIndex"), 1);
			int size = intOf(f.get("PageSize"), 10);
			JsonArray a = new JsonArray();
			synchronized (this) {
				List<JsonObject> mine = noticesOf(BackendServer.need(f, "UserID"));
				for (int i = (index - 1) * size; i < mine.size() && i < index * size; i++) {
					JsonObject n = mine.get(i);
					n.addProperty("read", true);
					JsonObject d = n.deepCopy();
					d.remove("read");
					a.add(d);
				}
			}
			return a;
		});
		routes.put("bussinessabout/gethallidbyuserid", f -> {
			JsonObject u = user(BackendServer.need(f, "UserID"));
			JsonObject d = new JsonObject();
			d.addProperty("hallid", hallOf(Store.str(u, "userID")));
			d.addProperty("isfrend", areFriends(f.get("uid"), Store.str(u, "uid")));
			return d;
		});
		routes.put("service/uploadmultiplefiles", f -> {
			// net.HttpMultipartPost sends its file as "FileInfo1" and reads the address from data.doResult
			boolean fileInfo = f.get("FileInfo1") != null;
			String part = f.get("o2oWebImg") != null ? "o2oWebImg" : fileInfo ? "FileInfo1" : "file";
			String file = f.get(part);
			if (file == null || file.isEmpty()) throw new BackendServer.Reply(1, "No file was sent", new JsonArray());
			String name = file.replaceAll("^.*[/\\\\]", "").replaceAll(":\\d+$", "");
			JsonArray a = new JsonArray();
			String bytes = f.get(part + ":bytes");
			a.add(server.baseUrl() + addFile(name, bytes == null ? new byte[0] : bytes.getBytes(StandardCharsets.ISO_8859_1)));
			if (!fileInfo) return a;
			JsonObject d = new JsonObject();
			d.addProperty("doResult", a.get(0).getAsString());
			return d;
		});

		// company / supplier page
		routes.put("supplierabout/getsupplierinfo", f -> {
			JsonObject u = store.userById(f.get("supplierid"));
			if (u == null) u = store.userByName(f.get("username"));
			if (u == null) return BackendServer.envelope(1, "This supplier does not exist", JsonNull.INSTANCE);
			String id = Store.str(u, "userID");
			JsonObject extra = supplier(id);
			JsonObject own = store.userById(f.get("ownuserid"));
			JsonObject d = new JsonObject();
			d.addProperty("uid", Integer.parseInt(Store.str(u, "uid")));
			d.addProperty("UserID", Integer.parseInt(id));
			d.addProperty("name", companyName(u));
			d.addProperty("supimg", str(u, "userFace"));
			d.addProperty("countrycode", str(u, "userCountry"));
			d.addProperty("countryaddress", str(extra, "countryaddress"));
			d.addProperty("shareUrl", str(extra, "shareUrl"));
			synchronized (this) {
				d.addProperty("isFavorite", own != null && follows.contains(Store.str(own, "userID") + ">" + id) ? 1 : 0);
				d.addProperty("isFriend", own != null && areFriends(Store.str(own, "uid"), Store.str(u, "uid")) ? 1 : 0);
			}
			d.addProperty("isvip", extra.has("isvip") ? extra.get("isvip").getAsInt() : 0);
			d.addProperty("ExportRatio", str(extra, "ExportRatio"));
			d.addProperty("ForeignTraders", extra.has("ForeignTraders") ? extra.get("ForeignTraders").getAsInt() : 0);
			d.add("CateList", categories(u, extra));
			for (String list : new String[] { "LableList", "DeliveryWayList", "PayWayList", "ExportModelList" }) {
				d.add(list, extra.has(list) ? extra.get(list).deepCopy() : new JsonArray());
			}
			JsonArray products = new JsonArray();
			for (JsonObject p : productsOf(id)) {
				JsonObject q = new JsonObject();
				q.add("ProductID", p.get("ProductID"));
				q.add("ProductName", p.get("ProductName"));
				q.add("ProductImage", p.get("ProductImage"));
				products.add(q);
			}
			d.add("ProductList", products);
			return d;
		});
		routes.put("supplierabout/getsuppliercontact", f -> {
			JsonObject u = supplierUser(BackendServer.need(f, "supplierid"));
			JsonObject extra = supplier(Store.str(u, "userID"));
			JsonObject d = extra.has("contact") ? extra.getAsJsonObject("contact").deepCopy() : new JsonObject();
			d.addProperty("faceimg", str(u, "userFace"));
			d.add("childrenSupplierModelList", new JsonArray());
			return d;
		});
		routes.put("supplierabout/getsupplierintroduce", f -> {
			JsonObject u = supplierUser(BackendServer.need(f, "supplierid"));
			JsonObject extra = supplier(Store.str(u, "userID"));
			return extra.has("introduce") ? extra.getAsJsonObject("introduce").deepCopy() : new JsonObject();
		});
		routes.put("service/payattentionsupplierinfo", f -> {
			JsonObject s = supplierUser(BackendServer.need(f, "supplierID"));
			JsonObject u = user(BackendServer.need(f, "userID"));
			String key = Store.str(u, "userID") + ">" + Store.str(s, "userID");
			synchronized (this) {
				if ("1".equals(f.get("IsDelete"))) follows.add(key);
				else follows.remove(key);
			}
			return new JsonObject();
		});
		routes.put("service/getuserproductlistbysupplier", f -> {
			JsonObject u = supplierUser(BackendServer.need(f, "UserID"));
			int index = intOf(f.get("PageIndex"), 1);
			int size = intOf(f.get("PageSize"), 10);
			List<JsonObject> all = productsOf(Store.str(u, "userID"));
			JsonArray a = new JsonArray();
			for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) a.add(all.get(i));
			return a;
		});
	}

	// ---------------------------------------------------------------- trends

	/** An uploaded file's bytes by its path under the root (lower case, as the routes are keyed), or null. */
	byte[] file(String path) {
		return files.get(path);
	}

	/** Keeps the file and returns its path under the root ("files/<n>-<name>"), where the stand-in serves it. */
	synchronized String addFile(String name, byte[] bytes) {
		String path = "files/" + (++nextFile) + "-" + name;
		files.put(path.toLowerCase(java.util.Locale.ROOT), bytes);
		return path;
	}

	private boolean mayPublish(String userId) {
		for (JsonElement e : seed.getAsJsonArray("publishers")) {
			if (e.getAsString().equals(userId)) return true;
		}
		return false;
	}

	private void sortTrends() {
		trends.sort((a, b) -> Long.compare(b.get("CreateTime").getAsLong(), a.get("CreateTime").getAsLong()));
	}

	private synchronized JsonObject trend(String id) throws BackendServer.Reply {
		for (JsonObject t : trends) if (t.get("DynamicID").getAsString().equals(id)) return t;
		throw new BackendServer.Reply(1, "This trend has been deleted", new JsonObject());
	}

	private JsonObject user(String userId) throws BackendServer.Reply {
		JsonObject u = store.userById(userId);
		if (u == null) throw new BackendServer.Reply(1, "no such user", new JsonObject());
		return u;
	}

	/** The trend as the app's Trends entity reads it, with the names and faces of its users. */
	private JsonObject render(JsonObject t) {
		JsonObject u = store.userById(Store.str(t, "UserID"));
		JsonObject d = new JsonObject();
		d.add("DynamicID", t.get("DynamicID"));
		d.add("DynamicImg", t.get("DynamicImg"));
		d.add("DynamicContent", t.get("DynamicContent"));
		d.addProperty("UserName", showName(u));
		d.addProperty("findUid", intOf(u == null ? null : Store.str(u, "uid"), 0));
		d.addProperty("CountryCode", str(u, "userCountry"));
		d.addProperty("FaceImg", str(u, "userFace"));
		d.addProperty("UserID", intOf(Store.str(t, "UserID"), 0));
		JsonArray likes = t.getAsJsonArray("likes");
		JsonArray talks = t.getAsJsonArray("talks");
		d.addProperty("likesCount", likes.size());
		d.addProperty("TalkingCount", talks.size());
		d.addProperty("CreateTime", t.get("CreateTime").getAsString());
		JsonArray imgs = new JsonArray();
		for (String s : str(t, "DynamicImg").split(",")) if (!s.isEmpty()) imgs.add(s);
		d.add("CatImg", imgs);
		JsonArray likeInfo = new JsonArray();
		for (JsonElement e : likes) {
			JsonObject l = new JsonObject();
			l.addProperty("UserID", intOf(e.getAsString(), 0));
			l.addProperty("UserName", showName(store.userById(e.getAsString())));
			likeInfo.add(l);
		}
		d.add("LikesInfoList", likeInfo);
		JsonArray talkInfo = new JsonArray();
		// newest first, as the app adds a new comment at the top
		for (int i = talks.size() - 1; i >= 0; i--) {
			JsonObject c = talks.get(i).getAsJsonObject();
			JsonObject r = new JsonObject();
			r.addProperty("UserID", intOf(Store.str(c, "UserID"), 0));
			r.addProperty("UserName", showName(store.userById(Store.str(c, "UserID"))));
			JsonObject replyUser = store.userById(Store.str(c, "ReplyUserID"));
			r.addProperty("ReplyUserID", intOf(Store.str(c, "ReplyUserID"), 0));
			r.addProperty("ReplyUserName", replyUser == null ? "" : showName(replyUser));
			r.add("Content", c.get("Content"));
			r.addProperty("CreatTime", c.get("CreatTime").getAsString());
			talkInfo.add(r);
		}
		d.add("TalkInfoList", talkInfo);
		return d;
	}

	/** Tells the trend's author (unless the actor is the author) that someone liked (type 0) or commented (type 1). */
	private void notice(JsonObject t, JsonObject actor, int type, String content, JsonObject replyUser) {
		String owner = Store.str(t, "UserID");
		if (owner.equals(Store.str(actor, "userID"))) return;
		JsonObject n = new JsonObject();
		n.addProperty("ID", ++nextNotice);
		n.addProperty("Type", type);
		n.addProperty("ReplyContent", content);
		String img = str(t, "DynamicImg");
		boolean pic = str(t, "DynamicContent").isEmpty() && !img.isEmpty();
		n.addProperty("PicOrText", pic ? 1 : 0);
		n.addProperty("Conent", pic ? img.split(",")[0] : str(t, "DynamicContent"));
		n.add("DynamicID", t.get("DynamicID"));
		n.addProperty("UserID", intOf(Store.str(actor, "userID"), 0));
		n.addProperty("UserName", showName(actor));
		n.addProperty("UID", intOf(Store.str(actor, "uid"), 0));
		n.addProperty("ReplyUserName", replyUser == null ? "" : showName(replyUser));
		n.addProperty("ReplyUserID", replyUser == null ? 0 : intOf(Store.str(replyUser, "userID"), 0));
		n.addProperty("ReplyUID", replyUser == null ? 0 : intOf(Store.str(replyUser, "uid"), 0));
		n.addProperty("CreatTime", BackendServer.chinaTime("yyyy-MM-dd HH:mm"));
		n.addProperty("faceimg", str(actor, "userFace"));
		n.addProperty("read", false);
		noticesOf(owner).add(0, n);
	}

	private List<JsonObject> noticesOf(String userId) {
		List<JsonObject> list = notices.get(userId);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			notices.put(userId, list);
		}
		return list;
	}

	// ---------------------------------------------------------------- suppliers

	private JsonObject supplierUser(String userId) throws BackendServer.Reply {
		JsonObject u = store.userById(userId);
		if (u == null) throw new BackendServer.Reply(1, "This supplier does not exist", new JsonObject());
		return u;
	}

	private JsonObject supplier(String userId) {
		JsonObject all = seed.getAsJsonObject("suppliers");
		return all.has(userId) ? all.getAsJsonObject(userId) : new JsonObject();
	}

	private static JsonArray categories(JsonObject u, JsonObject extra) {
		if (extra.has("CateList")) return extra.getAsJsonArray("CateList").deepCopy();
		JsonArray a = new JsonArray();
		if (u.has("categories")) {
			for (JsonElement e : u.getAsJsonArray("categories")) {
				JsonObject c = e.getAsJsonObject();
				JsonObject d = new JsonObject();
				d.add("TypeID", c.get("Cid"));
				d.add("TypeName", c.get("CategoryName"));
				d.addProperty("ParentID", "0");
				d.addProperty("ImgPath", "");
				a.add(d);
			}
		}
		return a;
	}

	/** The products in the halls the supplier owns (the halls and products of Store's seed). */
	private List<JsonObject> productsOf(String userId) {
		Set<String> halls = new HashSet<String>();
		JsonArray hallList = store.seed.getAsJsonArray("halls");
		if (hallList != null) {
			for (JsonElement e : hallList) {
				JsonObject h = e.getAsJsonObject();
				if (userId.equals(Store.str(h, "UserID"))) halls.add(Store.str(h, "HallID"));
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonArray products = store.seed.getAsJsonArray("products");
		if (products == null) return list;
		for (JsonElement e : products) {
			JsonObject p = e.getAsJsonObject();
			if (!halls.contains(Store.str(p, "HallID"))) continue;
			JsonObject d = new JsonObject();
			d.addProperty("ProductID", Store.str(p, "HallProductID"));
			d.addProperty("ProductName", str(p, "ProductName"));
			d.addProperty("ProductImage", str(p, "ProductImage"));
			JsonArray images = new JsonArray();
			if (!str(p, "ProductImage").isEmpty()) images.add(str(p, "ProductImage"));
			d.add("ProductImages", images);
			String moq = str(p, "MinNum");
			d.addProperty("BatchNum", moq.isEmpty() ? "1" : moq);
			d.addProperty("Currency", "USD");
			d.addProperty("ProductPrice", str(p, "Price"));
			d.addProperty("MinPrice", str(p, "Price"));
			d.addProperty("MaxPrice", str(p, "Price"));
			list.add(d);
		}
		return list;
	}

	private long hallOf(String userId) {
		JsonArray hallList = store.seed.getAsJsonArray("halls");
		if (hallList != null) {
			for (JsonElement e : hallList) {
				JsonObject h = e.getAsJsonObject();
				if (userId.equals(Store.str(h, "UserID"))) return h.get("HallID").getAsLong();
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- helpers

	/** Whether the two users are friends, as the friend list of the contacts part tells. */
	private boolean areFriends(String uid, String otherUid) throws BackendServer.Reply {
		BackendServer.Route list = routes.get("friend/index/action#get_f_list2");
		if (uid == null || otherUid == null || list == null) return false;
		Map<String, String> form = new java.util.HashMap<String, String>();
		form.put("uid", uid);
		for (JsonElement g : (JsonArray) list.answer(form)) {
			JsonArray users = g.getAsJsonObject().getAsJsonArray("userList");
			if (users == null) continue;
			for (JsonElement e : users) {
				JsonObject u = e.getAsJsonObject();
				if (otherUid.equals(Store.str(u, "uid")) && !"0".equals(Store.str(u, "isFriend"))) return true;
			}
		}
		return false;
	}

	static String str(JsonObject o, String key) {
		String s = o == null ? null : Store.str(o, key);
		return s == null ? "" : s;
	}

	static int intOf(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return fallback;
		}
	}

	static String companyName(JsonObject u) {
		String c = str(u, "companyName");
		return c.isEmpty() ? showName(u) : c;
	}

	/** The name the app shows for a user: first and last name, else the user name. */
	static String showName(JsonObject u) {
		if (u == null) return "";
		String n = (str(u, "firstName") + " " + str(u, "lastName")).trim();
		return n.isEmpty() ? str(u, "userName") : n;
	}
}
