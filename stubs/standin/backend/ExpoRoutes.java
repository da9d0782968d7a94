/*
 * Part of the backend stand-in (see BackendServer): the exhibition halls — experience pavilions
 * (HallType 1) and industrial belts (HallType 3), their exhibitors and products, their events with
 * praise, sign-up and comments, and the trends of a hall. Pavilions and events live in memory, seeded
 * from seed-expo.json; exhibitors are the users of Store, a pavilion's products are the products of its
 * exhibitors' halls (Store's "halls" and "products"), and a hall's trends are the trends its exhibitors
 * published (kept by TrendRoutes, reached through its routes). Each event's chat room is a room of ChatRoutes and of
 * the chat server.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class ExpoRoutes implements BackendServer.RouteGroup {

	/** Event states: 1 open for sign-up, 2 over. */
	static final int OPEN = 1, OVER = 2;

	private Store store;
	private final List<JsonObject> pavilions = new ArrayList<JsonObject>();
	private final List<JsonObject> parties = new ArrayList<JsonObject>();
	/** The newest trend a user has seen in a hall, as "userID>hallID" -> CreateTime. */
	private final Map<String, Long> seen = new HashMap<String, Long>();

	@Override
	public void addTo(BackendServer server, Map<String, BackendServer.Route> routes) {
		store = server.store();
		JsonObject seed = TrendRoutes.load("seed-expo.json");
		for (JsonElement e : seed.getAsJsonArray("pavilions")) pavilions.add(e.getAsJsonObject().deepCopy());
		for (JsonElement e : seed.getAsJsonArray("parties")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			// its photos, named in the seed, are kept as the uploaded files are (plain pictures of one colour)
			JsonArray pictures = new JsonArray();
			for (JsonElement name : p.getAsJsonArray("images")) pictures.add(server.group(TrendRoutes.class).addFile(name.getAsString(), SampleRoutes.picture()));
			p.add("images", pictures);
			parties.add(p);
		}
		// each event's chat room (PartyRoomCode), kept by the server, which lets those who join it in on the chat server
		// and then invites them (inviteUser with uid "0", ChatRoutes: its notice has their app enter the room made)
		final Set<String> eventRooms = new HashSet<String>();
		for (JsonObject p : parties) {
			server.group(ChatRoutes.class).serverRoom(Store.str(p, "PartyRoomCode"), Store.str(p, "PartyName"));
			eventRooms.add(Store.str(p, "PartyRoomCode"));
		}
		final BackendServer.Route invite = routes.get("user/index/action#inviteuser");
		routes.put("user/index/action#inviteuser", f -> {
			if ("0".equals(f.get("uid")) && eventRooms.contains(f.get("roomID")))
				letIntoEventRoom(f.get("roomID"), f.get("invitedUids").split(","));
			return invite.answer(f);
		});

		// the list of pavilions or belts, by keywords and by a product shown in them
		routes.put("service/getexperiencehallinformation", f -> {
			String type = f.getOrDefault("HallType", "");
			String words = f.getOrDefault("keyWords", "").trim().toLowerCase(Locale.ROOT);
			String product = f.getOrDefault("ProductID", "");
			List<JsonObject> found = new ArrayList<JsonObject>();
			synchronized (this) {
				for (JsonObject p : pavilions) {
					if (!type.isEmpty() && !type.equals(Store.str(p, "HallType"))) continue;
					if (!words.isEmpty() && !(TrendRoutes.str(p, "HallName") + " " + TrendRoutes.str(p, "HallAddress") + " "
							+ TrendRoutes.str(p, "catgory")).toLowerCase(Locale.ROOT).contains(words)) continue;
					if (!product.isEmpty() && !productIds(p).contains(product)) continue;
					JsonObject d = new JsonObject();
					for (String k : new String[] { "HallID", "HallName", "HallImage", "HallAddress", "CoutryName", "catgory" })
						d.add(k, p.get(k).deepCopy());
					found.add(d);
				}
			}
			JsonObject d = new JsonObject();
			d.add("HallList", page(found, f.get("pageIndex"), f.get("pageSize")));
			return d;
		});
		// the exhibitors of a pavilion ("see more")
		routes.put("service/getseemore", f -> {
			JsonObject p = pavilion(BackendServer.need(f, "hallID"));
			String words = f.getOrDefault("keyWords", "").trim().toLowerCase(Locale.ROOT);
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject s : exhibitors(p)) {
				if (!words.isEmpty() && !TrendRoutes.str(s, "SupplierName").toLowerCase(Locale.ROOT).contains(words)) continue;
				found.add(s);
			}
			JsonObject d = new JsonObject();
			d.add("SuppierLists", page(found, f.get("pageIndex"), f.get("pageSize")));
			return d;
		});
		// one pavilion: its picture, texts, exhibitors and products
		routes.put("service/getpavilioncontent", f -> {
			JsonObject p = pavilion(BackendServer.need(f, "hallID"));
			JsonObject d = new JsonObject();
			synchronized (this) {
				d.add("HallID", p.get("HallID").deepCopy());
				d.add("MainImage", p.get("MainImage").deepCopy());
				d.add("JD", p.get("JD").deepCopy());
				d.add("WD", p.get("WD").deepCopy());
				d.add("lang", p.get("lang").deepCopy());
				d.add("AnnexList", p.get("AnnexList").deepCopy());
			}
			JsonArray suppliers = new JsonArray();
			for (JsonObject s : exhibitors(p)) {
				JsonObject r = s.deepCopy();
				r.remove("Address");
				suppliers.add(r);
			}
			d.addProperty("SuppierCount", suppliers.size());
			d.add("SuppierList", suppliers);
			JsonArray products = new JsonArray();
			for (JsonObject pr : products(p)) {
				JsonObject r = new JsonObject();
				r.add("ProductID", pr.get("HallProductID").deepCopy());
				r.addProperty("ProductName", TrendRoutes.str(pr, "ProductName"));
				r.addProperty("ProductImage", TrendRoutes.str(pr, "ProductImage"));
				products.add(r);
			}
			d.add("ProductList", products);
			return d;
		});
		// the products shown in a pavilion, page by page
		routes.put("service/getproductinfolist", f -> {
			JsonObject p = pavilion(BackendServer.need(f, "hallID"));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject pr : products(p)) {
				JsonObject r = new JsonObject();
				r.addProperty("ProductID", Store.str(pr, "HallProductID"));
				r.addProperty("ProductName", TrendRoutes.str(pr, "ProductName"));
				r.addProperty("ProductImage", TrendRoutes.str(pr, "ProductImage"));
				r.addProperty("Currency", "USD");
				r.addProperty("MinSalePrice", TrendRoutes.str(pr, "Price"));
				r.addProperty("MaxSalePrice", TrendRoutes.str(pr, "Price"));
				String moq = TrendRoutes.str(pr, "MinNum");
				r.addProperty("ProductFirstBatchNum", moq.isEmpty() ? "1" : moq);
				found.add(r);
			}
			return page(found, f.get("pageIndex"), f.get("pageSize"));
		});

		// events of a pavilion
		routes.put("service/getopartypagelist", f -> {
			String hall = f.getOrDefault("HallID", "");
			List<JsonObject> found = new ArrayList<JsonObject>();
			synchronized (this) {
				for (JsonObject e : parties) {
					if (!hall.isEmpty() && !hall.equals(Store.str(e, "HallID"))) continue;
					JsonObject d = new JsonObject();
					for (String k : new String[] { "PartyID", "PartyName", "PartyImage", "HoldAddress", "HoldTime", "SignBegin", "SignEnd", "Status" })
						d.add(k, e.get(k).deepCopy());
					d.addProperty("SignCount", e.getAsJsonArray("signs").size());
					d.addProperty("StatusRemark", e.get("Status").getAsInt() == OVER ? "Over" : "Open for sign-up");
					found.add(d);
				}
			}
			return page(found, f.get("PageIndex"), f.get("PageSize"));
		});
		routes.put("service/getopartydetail", f -> {
			JsonObject e = party(BackendServer.need(f, "PartyID"));
			JsonPrimitive me = new JsonPrimitive(f.getOrDefault("UserID", ""));
			JsonObject d = new JsonObject();
			synchronized (this) {
				// the page ends with the control that joins the event's chat room through the app's bridge (htmlApi.JoinRoom)
				d.addProperty("PartyDes", Store.str(e, "PartyDes") + "\n<p><button onclick=\"htmlApi.JoinRoom('"
						+ BackendServer.escape(Store.str(e, "PartyRoomCode")) + "')\">Join the event's chat</button></p>");
				d.addProperty("IsPraise", e.getAsJsonArray("praises").contains(me) ? "1" : "0");
				d.addProperty("PraiseCount", e.getAsJsonArray("praises").size());
				d.add("ShareContent", e.get("ShareContent").deepCopy());
				d.add("PartyRoomCode", e.get("PartyRoomCode").deepCopy());
				boolean canSign = e.get("Status").getAsInt() == OPEN && !e.getAsJsonArray("signs").contains(me);
				d.addProperty("IsCanSign", canSign ? "1" : "0");
			}
			return d;
		});
		// comments of an event, newest first
		routes.put("service/getpartycommentpagelist", f -> {
			JsonObject e = party(BackendServer.need(f, "PartyID"));
			List<JsonObject> found = new ArrayList<JsonObject>();
			synchronized (this) {
				JsonArray comments = e.getAsJsonArray("comments");
				for (int i = comments.size() - 1; i >= 0; i--) {
					JsonObject c = comments.get(i).getAsJsonObject();
					JsonObject u = store.userById(Store.str(c, "UserID"));
					JsonObject d = new JsonObject();
					d.addProperty("UserID", Store.str(c, "UserID"));
					d.addProperty("FaceImage", TrendRoutes.str(u, "userFace"));
					d.addProperty("UserName", TrendRoutes.showName(u));
					d.add("CommentTime", c.get("CommentTime").deepCopy());
					d.add("CommentContent", c.get("Content").deepCopy());
					d.addProperty("AuthStatus", u == null ? "0" : TrendRoutes.str(store.publicUser(u), "authstatus"));
					found.add(d);
				}
			}
			return page(found, f.get("PageIndex"), f.get("PageSize"));
		});
		// praise (OperType 1) or take it back (0); answers the new count
		routes.put("service/partypraise", f -> {
			JsonObject e = party(BackendServer.need(f, "PartyID"));
			JsonPrimitive me = new JsonPrimitive(Store.str(user(f), "userID"));
			JsonObject d = new JsonObject();
			synchronized (this) {
				JsonArray praises = e.getAsJsonArray("praises");
				if ("0".equals(f.get("OperType"))) {
					praises.remove(me);
				} else if (!praises.contains(me)) {
					praises.add(me);
				}
				d.addProperty("PraiseCount", praises.size());
			}
			return d;
		});
		routes.put("service/partysign", f -> {
			JsonObject e = party(BackendServer.need(f, "PartyID"));
			JsonPrimitive me = new JsonPrimitive(Store.str(user(f), "userID"));
			synchronized (this) {
				if (e.get("Status").getAsInt() != OPEN) throw new BackendServer.Reply(1, "Sign-up for this event is closed", new JsonObject());
				JsonArray signs = e.getAsJsonArray("signs");
				if (signs.contains(me)) throw new BackendServer.Reply(1, "You have already signed up for this event", new JsonObject());
				signs.add(me);
			}
			return new JsonObject();
		});
		routes.put("service/addpartycomment", f -> {
			JsonObject e = party(BackendServer.need(f, "PartyID"));
			JsonObject u = user(f);
			String content = f.getOrDefault("Content", "").trim();
			if (content.isEmpty()) throw new BackendServer.Reply(1, "The comment is empty", new JsonObject());
			JsonObject c = new JsonObject();
			c.addProperty("UserID", Store.str(u, "userID"));
			c.addProperty("Content", content);
			c.addProperty("CommentTime", BackendServer.chinaTime("yyyy-MM-dd HH:mm"));
			synchronized (this) {
				e.getAsJsonArray("comments").add(c);
			}
			return new JsonObject();
		});
		// pictures of the pavilion's past events
		routes.put("service/partyhistory", f -> {
			String hall = f.getOrDefault("HallID", "");
			List<JsonObject> found = new ArrayList<JsonObject>();
			synchronized (this) {
				for (JsonObject e : parties) {
					if (!hall.isEmpty() && !hall.equals(Store.str(e, "HallID"))) continue;
					if (e.get("Status").getAsInt() != OVER) continue;
					JsonArray images = e.getAsJsonArray("images");
					JsonObject d = new JsonObject();
					d.add("ID", e.get("PartyID").deepCopy());
					d.add("PartyName", e.get("PartyName").deepCopy());
					d.addProperty("DefaultImage", images.size() > 0 ? server.baseUrl() + images.get(0).getAsString() : TrendRoutes.str(e, "PartyImage"));
					JsonArray urls = new JsonArray();
					for (JsonElement path : images) urls.add(server.baseUrl() + path.getAsString());
					d.add("Images", urls);
					found.add(d);
				}
			}
			return page(found, f.get("PageIndex"), f.get("PageSize"));
		});

		// the trends of a hall: those its exhibitors published, with how many came since the user last refreshed
		routes.put("service/gethalldynamicinfo", f -> {
			JsonObject p = pavilion(BackendServer.need(f, "HallID"));
			JsonObject u = user(f);
			Set<Integer> authors = new HashSet<Integer>();
			for (JsonElement x : p.getAsJsonArray("exhibitors")) authors.add(TrendRoutes.intOf(Store.str(x.getAsJsonObject(), "UserID"), 0));
			Map<String, String> all = new HashMap<String, String>();
			all.put("PageIndex", "1");
			all.put("PageSize", String.valueOf(Integer.MAX_VALUE / 2));
			List<JsonObject> found = new ArrayList<JsonObject>();
			long newest = 0;
			for (JsonElement x : (JsonArray) routes.get("bussinessabout/gethistorysigel").answer(all)) {
				JsonObject t = x.getAsJsonObject();
				if (!authors.contains(t.get("UserID").getAsInt())) continue;
				found.add(t);
				newest = Math.max(newest, t.get("CreateTime").getAsLong());
			}
			String key = Store.str(u, "userID") + ">" + Store.str(p, "HallID");
			int fresh = 0;
			synchronized (this) {
				Long last = seen.get(key);
				if (last == null || "refresh".equals(f.get("Type"))) {
					seen.put(key, newest);
				} else {
					for (JsonObject t : found) if (t.get("CreateTime").getAsLong() > last) fresh++;
				}
			}
			JsonObject info = new JsonObject();
			StringBuilder banners = new StringBuilder();
			for (JsonElement x : p.getAsJsonArray("Banners")) banners.append(banners.length() > 0 ? "," : "").append(x.getAsString());
			info.addProperty("HallImg", banners.toString());
			JsonObject d = new JsonObject();
			d.add("DynamicInfo", page(found, f.get("pageIndex"), f.get("pageSize")));
			d.add("HallInfo", info);
			d.addProperty("DynamicCount", fresh);
			return d;
		});
		routes.put("service/likeshalldynamic", f -> routes.get("bussinessabout/likeclikdynamic").answer(f));
		routes.put("service/savetalkingrepley", f -> routes.get("bussinessabout/savetalkingdynamic").answer(f));
	}

	// ---------------------------------------------------------------- records

	private synchronized JsonObject pavilion(String id) throws BackendServer.Reply {
		for (JsonObject p : pavilions) if (Store.str(p, "HallID").equals(id)) return p;
		throw new BackendServer.Reply(1, "This hall does not exist", new JsonObject());
	}

	private synchronized JsonObject party(String id) throws BackendServer.Reply {
		for (JsonObject e : parties) if (Store.str(e, "PartyID").equals(id)) return e;
		throw new BackendServer.Reply(1, "This event does not exist", new JsonObject());
	}

	private JsonObject user(Map<String, String> f) throws BackendServer.Reply {
		JsonObject u = store.userById(f.get("UserID"));
		if (u == null) throw new BackendServer.Reply(1, "Please sign in first", new JsonObject());
		return u;
	}

	/** The exhibitors as the app's supplier entities read them: ID, SupplierName, FaceImage, Address (the booth). */
	/**
	 * The event's room on the chat server, made by the server's account ("notice") when new; the invited users become
	 * its owners beside the server, as the app then grants itself the membership (XmppManager.inviteUser), which the
	 * chat server lets only an owner do (an owner who is not the last one may step down to member).
	 */
	private synchronized void letIntoEventRoom(String roomId, String[] uids) throws BackendServer.Reply {
		XMPPTCPConnection c = null;
		try {
			c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(ChatRoutes.XMPP_DOMAIN).setHost("127.0.0.1").setPort(ChatRoutes.xmppPort())
					.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled)
					.setUsernameAndPassword(ChatRoutes.NOTICE_ACCOUNT, ChatRoutes.NOTICE_PASSWORD).build());
			c.connect().login();
			MultiUserChat muc = MultiUserChatManager.getInstanceFor(c)
					.getMultiUserChat(JidCreate.entityBareFrom(roomId + "@conference." + ChatRoutes.XMPP_DOMAIN));
			MultiUserChat.MucCreateConfigFormHandle created = muc.createOrJoin(Resourcepart.from(ChatRoutes.NOTICE_ACCOUNT));
			if (created != null) created.makeInstant();
			List<Jid> owners = new ArrayList<Jid>();
			for (String uid : uids) owners.add(JidCreate.entityBareFrom(uid.trim() + "@" + ChatRoutes.XMPP_DOMAIN));
			muc.grantOwnership(owners);
			muc.leave();
		} catch (Exception e) {
			throw new BackendServer.Reply(1, "the chat server did not take the room " + roomId + ": " + e, new JsonObject());
		} finally {
			if (c != null) c.disconnect();
		}
	}

	private List<JsonObject> exhibitors(JsonObject p) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement x : p.getAsJsonArray("exhibitors")) {
			JsonObject u = store.userById(Store.str(x.getAsJsonObject(), "UserID"));
			if (u == null) continue;
			JsonObject s = new JsonObject();
			s.addProperty("ID", Long.parseLong(Store.str(u, "userID")));
			s.addProperty("SupplierName", TrendRoutes.companyName(u));
			s.addProperty("FaceImage", TrendRoutes.str(u, "userFace"));
			s.addProperty("Address", TrendRoutes.str(x.getAsJsonObject(), "Booth"));
			list.add(s);
		}
		return list;
	}

	/** The products of the halls that the pavilion's exhibitors own. */
	private List<JsonObject> products(JsonObject p) {
		Set<String> owners = new HashSet<String>();
		for (JsonElement x : p.getAsJsonArray("exhibitors")) owners.add(Store.str(x.getAsJsonObject(), "UserID"));
		Set<String> halls = new HashSet<String>();
		List<JsonObject> list = new ArrayList<JsonObject>();
		synchronized (store) {
			JsonArray hallList = store.seed.getAsJsonArray("halls");
			JsonArray products = store.seed.getAsJsonArray("products");
			if (hallList == null || products == null) return list;
			for (JsonElement e : hallList) {
				JsonObject h = e.getAsJsonObject();
				if (owners.contains(Store.str(h, "UserID"))) halls.add(Store.str(h, "HallID"));
			}
			for (JsonElement e : products) {
				JsonObject pr = e.getAsJsonObject();
				if (halls.contains(Store.str(pr, "HallID"))) list.add(pr);
			}
		}
		return list;
	}

	private Set<String> productIds(JsonObject p) {
		Set<String> ids = new HashSet<String>();
		for (JsonObject pr : products(p)) ids.add(Store.str(pr, "HallProductID"));
		return ids;
	}

	private static JsonArray page(List<JsonObject> all, String pageIndex, String pageSize) {
		int index = Math.max(1, TrendRoutes.intOf(pageIndex, 1));
		int size = Math.max(1, TrendRoutes.intOf(pageSize, 10));
		JsonArray a = new JsonArray();
		for (int i = (index - 1) * size; i < all.size() && i < (long) index * size; i++) a.add(all.get(i));
		return a;
	}
}
