/*
 * Part of the backend stand-in (see BackendServer): the routes of chat, contacts, translation and
 * notifications and the product and hall rooms of "ask the seller", seeded from seed-chat.json
 * beside this file. Friends, friend requests, friend groups (teams), rooms and news live in memory.
 * Like the app's own server, it tells users about friend requests, their answers and unfriendings by an XMPP notice
 * (a message of type normal whose body is {"type","content","userId","time","lan"}) sent through the chat server stand-in (Prosody, see
 * ../xmpp/start.sh) from the account "notice", which also enters the rooms made here and logs what is written in them; it answers Dinodirect/OpenFire/GetHost with that
 * server's "host:port". Translation is computed with the small word table of the seed.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ChatRoutes implements BackendServer.RouteGroup {

	/** The chat server's domain and address (Prosody of ../xmpp, port from XMPP_PORT). */
	static final String XMPP_DOMAIN = "localhost";
	static final String NOTICE_ACCOUNT = "notice";
	static final String NOTICE_PASSWORD = "notice123";

	/** Notice types the app's SystemNotifiy knows: a friend request, its acceptance, its refusal, an unfriending. */
	static final int NOTICE_FRIEND_REQUEST = 2;
	static final int NOTICE_FRIEND_DELETED = 6;
	static final int NOTICE_FRIEND_ADDED = 7;
	static final int NOTICE_FRIEND_REFUSED = 8;
	/** Room notices SystemNotifiy knows: a member removed, the room dissolved, members added, a member left. */
	static final int NOTICE_ROOM_MEMBER_REMOVED = 20;
	static final int NOTICE_ROOM_DISSOLVED = 21;
	static final int NOTICE_ROOM_MEMBERS_ADDED = 22;
	static final int NOTICE_ROOM_MEMBER_LEFT = 23;
	/** The room changed (e.g. its creator): SystemNotifiy reloads it. */
	static final int NOTICE_ROOM_CHANGED = 25;
	/** A new match to one's business opportunity (content: its OpportunityID): SystemNotifiy marks it unread. */
	static final int NOTICE_NEW_MATCH = 113;

	private Store store;
	private JsonObject seed;
	/** Friendships as "smallerUid|largerUid". */
	private final Set<String> friends = new HashSet<String>();
	/** Open friend requests as "fromUid>toUid". */
	private final Set<String> requests = new LinkedHashSet<String>();
	/** The friend groups: {teamID, owner, teamName, members[]}. */
	private final List<JsonObject> teams = new ArrayList<JsonObject>();
	private int nextTeamId;
	/** The chat rooms: {roomID, roomName, uid (creator), roomType, members[]}. */
	private final List<JsonObject> rooms = new ArrayList<JsonObject>();
	/** The chat translation language each user chose (uid to language code). */
	private final Map<String, String> chatLanguages = new java.util.HashMap<String, String>();
	/** Messages sent into rooms (MessageInfo JSON, toId = the room). */
	private final List<JsonObject> chatLogs = new ArrayList<JsonObject>();
	private XMPPTCPConnection noticeConnection;

	static int xmppPort() {
		String port = System.getProperty("standin.xmpp.port", System.getenv("XMPP_PORT"));
		return port == null || port.isEmpty() ? 5222 : Integer.parseInt(port.trim());
	}

	@Override
	public void addTo(BackendServer server, Map<String, BackendServer.Route> routes) {
		store = server.store();
		InputStream in = ChatRoutes.class.getResourceAsStream("seed-chat.json");
		seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		try {
			in.close();
		} catch (IOException e) {
			// read already
		}
		for (JsonElement pair : seed.getAsJsonArray("friends")) {
			JsonArray p = pair.getAsJsonArray();
			friends.add(pair(p.get(0).getAsString(), p.get(1).getAsString()));
		}
		for (JsonElement t : seed.getAsJsonArray("teams")) {
			JsonObject team = t.getAsJsonObject().deepCopy();
			teams.add(team);
			nextTeamId = Math.max(nextTeamId, team.get("teamID").getAsInt());
		}

		// where the chat server is
		routes.put("dinodirect/openfire/gethost", f -> XMPP_DOMAIN + ":" + xmppPort());

		// chat rooms and what they received while the user was offline
		for (JsonElement r : seed.getAsJsonArray("rooms"))
			rooms.add(r.getAsJsonObject().deepCopy());
		for (JsonElement l : seed.getAsJsonArray("chatLogs"))
			chatLogs.add(l.getAsJsonObject().deepCopy());
		routes.put("user/index/action#createroomandinviteusers", f -> {
			String uid = BackendServer.need(f, "uid");
			String roomId = BackendServer.need(f, "roomID");
			synchronized (this) {
				if (room(roomId) != null)
					throw new BackendServer.Reply(1, "the room exists", new JsonObject());
				JsonObject room = new JsonObject();
				room.addProperty("roomID", roomId);
				room.addProperty("roomName", "");
				room.addProperty("uid", uid);
				room.addProperty("roomType", 0);
				JsonArray members = new JsonArray();
				members.add(uid);
				for (String invited : f.getOrDefault("invitedUids", "").split(","))
					if (!invited.trim().isEmpty() && !invited.trim().equals(uid))
						members.add(invited.trim());
				room.add("members", members);
				rooms.add(room);
				roomNotice(room, NOTICE_ROOM_MEMBERS_ADDED, uid, null);
			}
			logRoom(roomId);
			return new JsonObject();
		});
		routes.put("user/index/action#getroomfullbyroom", f -> {
			String uid = BackendServer.need(f, "uid");
			synchronized (this) {
				return roomJson(memberRoom(BackendServer.need(f, "roomID"), uid), uid);
			}
		});
		routes.put("user/index/action#getroomuserlist", f -> {
			String uid = BackendServer.need(f, "uid");
			synchronized (this) {
				return roomJson(memberRoom(BackendServer.need(f, "roomID"), uid), uid).get("roomUsers");
			}
		});
		// inviteUser comes with uid "0" too (the app's event rooms: the server itself invites)
		routes.put("user/index/action#inviteuser", f -> {
			String uid = BackendServer.need(f, "uid");
			String roomId = BackendServer.need(f, "roomID");
			synchronized (this) {
				JsonObject room = "0".equals(uid) ? existingRoom(roomId) : memberRoom(roomId, uid);
				for (String invited : BackendServer.need(f, "invitedUids").split(",")) {
					invited = invited.trim();
					if (store.userByUid(invited) == null)
						throw new BackendServer.Reply(1, "no such user: " + invited, new JsonObject());
					if (!isMember(room, invited))
						room.getAsJsonArray("members").add(invited);
				}
				roomNotice(room, NOTICE_ROOM_MEMBERS_ADDED, uid, null);
			}
			return new JsonObject();
		});
		routes.put("user/index/action#deluserfromroom", f -> removeFromRoom(BackendServer.need(f, "uid"),
				BackendServer.need(f, "roomID"), new String[] { BackendServer.need(f, "toUid") }));
		routes.put("user/index/action#delusersfromroom", f -> removeFromRoom(BackendServer.need(f, "uid"),
				BackendServer.need(f, "roomID"), BackendServer.need(f, "toUids").split(",")));
		routes.put("user/index/action#exitroom", f -> {
			String uid = BackendServer.need(f, "uid");
			synchronized (this) {
				JsonObject room = memberRoom(BackendServer.need(f, "roomID"), uid);
				removeMember(room, uid);
				if (room.getAsJsonArray("members").size() == 0)
					rooms.remove(room);
				else
					roomNotice(room, NOTICE_ROOM_MEMBER_LEFT, uid, null);
			}
			return new JsonObject();
		});
		routes.put("user/index/action#delroom", f -> {
			String uid = BackendServer.need(f, "uid");
			synchronized (this) {
				JsonObject room = memberRoom(BackendServer.need(f, "roomID"), uid);
				if (!room.get("uid").getAsString().equals(uid))
					throw new BackendServer.Reply(1, "only the room's creator can dissolve it", new JsonObject());
				rooms.remove(room);
				roomNotice(room, NOTICE_ROOM_DISSOLVED, uid, uid);
			}
			return new JsonObject();
		});
		routes.put("user/index/action#updateroomusermarkname", f -> {
			String uid = BackendServer.need(f, "uid");
			synchronized (this) {
				JsonObject room = memberRoom(BackendServer.need(f, "roomID"), uid);
				if (!room.has("markNames"))
					room.add("markNames", new JsonObject());
				room.getAsJsonObject("markNames").addProperty(uid, f.getOrDefault("roomMarkName", ""));
			}
			return new JsonObject();
		});
		routes.put("service/addorupdatechatroom", f -> {
			String name = f.getOrDefault("ChatName", "").trim();
			if (name.isEmpty())
				throw new BackendServer.Reply(1, "Please enter a name", new JsonObject());
			synchronized (this) {
				existingRoom(BackendServer.need(f, "ChatID")).addProperty("roomName", name);
			}
			return new JsonObject();
		});
		// the three-party room of a product (buyer, the product's seller, the help desk), one per
		// buyer and product; the buyer made it, so it is its creator until it hands the room over
		routes.put("chatabout/setproductchat", f -> {
			JsonObject product = seedRecord("products", "HallProductID", BackendServer.need(f, "HallProductID"));
			if (product == null)
				throw new BackendServer.Reply(1, "no such product", new JsonObject());
			return threePartyRoom("productID", product.get("HallProductID").getAsString(),
					product.get("HallID").getAsString(), BackendServer.need(f, "BuyerID"));
		});
		// the same for a hall (its owner is the seller), one per buyer and hall
		routes.put("chatabout/sethallchat", f -> threePartyRoom("hallID", BackendServer.need(f, "HallID").trim(),
				BackendServer.need(f, "HallID"), BackendServer.need(f, "BuyerID")));
		routes.put("chatabout/getthreeproductchat", f -> {
			synchronized (this) {
				return productChatJson(productRoom(BackendServer.need(f, "RoomID")), false);
			}
		});
		// type 0 mutes the member (SupplierID, a uid of the room), 1 lets it speak again
		routes.put("chatabout/threeproductchatgaginterface", f -> {
			String type = BackendServer.need(f, "type").trim();
			String uid = BackendServer.need(f, "SupplierID").trim();
			if (!"0".equals(type) && !"1".equals(type))
				throw new BackendServer.Reply(1, "unknown type: " + type, new JsonObject());
			synchronized (this) {
				JsonObject room = productRoom(BackendServer.need(f, "RoomID"));
				if (!isMember(room, uid))
					throw new BackendServer.Reply(1, "not a member of this room", new JsonObject());
				JsonArray muted = room.getAsJsonArray("noCanSay");
				com.google.gson.JsonPrimitive id = new com.google.gson.JsonPrimitive(Integer.parseInt(uid));
				muted.remove(id);
				if ("0".equals(type))
					muted.add(id);
			}
			return new JsonObject();
		});
		// the creator hands the room over to another member; the others reload the room (notice 25)
		routes.put("service/changegroupholder", f -> {
			String uid = BackendServer.need(f, "Uid");
			String to = BackendServer.need(f, "ToUid");
			synchronized (this) {
				JsonObject room = memberRoom(BackendServer.need(f, "RoomCode"), uid);
				if (!room.get("uid").getAsString().equals(uid))
					throw new BackendServer.Reply(1, "only the room's creator can hand it over", new JsonObject());
				if (!isMember(room, to))
					throw new BackendServer.Reply(1, "not a member of this room", new JsonObject());
				room.addProperty("uid", to);
				roomNotice(room, NOTICE_ROOM_CHANGED, uid, null);
			}
			return new JsonObject();
		});
		routes.put("user/index/action#getroomfullbyuid", f -> {
			String uid = BackendServer.need(f, "uid");
			JsonArray d = new JsonArray();
			synchronized (this) {
				for (JsonObject room : rooms)
					if (room.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(uid)))
						d.add(roomJson(room, uid));
			}
			return d;
		});
		routes.put("chatlogs/index/action#getlogbyrooms", f -> {
			String uid = BackendServer.need(f, "uid");
			JsonArray asked = JsonParser.parseString(f.getOrDefault("roomsJson", "[]")).getAsJsonArray();
			JsonArray d = new JsonArray();
			synchronized (this) {
				for (JsonElement a : asked) {
					JsonObject q = a.getAsJsonObject();
					String roomId = q.get("RoomID").getAsString();
					JsonObject room = room(roomId);
					if (room == null || !room.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(uid)))
						continue;
					long begin = q.has("Begin") ? q.get("Begin").getAsLong() : 0;
					long end = q.has("End") ? q.get("End").getAsLong() : Long.MAX_VALUE;
					JsonArray contents = new JsonArray();
					for (JsonObject m : chatLogs) {
						long t = m.get("sendTime").getAsLong();
						if (roomId.equals(Store.str(m, "toId")) && t > begin && t <= end)
							contents.add(m.deepCopy());
					}
					JsonObject r = new JsonObject();
					r.addProperty("RoomID", roomId);
					r.add("Contents", contents);
					d.add(r);
				}
			}
			return d;
		});
		routes.put("chatlogs/index/action#changecachetime", f -> new JsonObject());
		routes.put("chatabout/getmychatcontent", f -> {
			String cur = BackendServer.need(f, "curId");
			String other = BackendServer.need(f, "otherId");
			boolean room = "1".equals(f.get("isGroupChat"));
			long before = Long.parseLong(f.getOrDefault("beginDateStamp", "0").trim().isEmpty() ? "0" : f.get("beginDateStamp").trim());
			int count = Integer.parseInt(f.getOrDefault("totalCount", "20").trim());
			List<JsonObject> found = new ArrayList<JsonObject>();
			synchronized (this) {
				for (JsonObject m : chatLogs) {
					String from = Store.str(m, "fromId"), to = Store.str(m, "toId");
					boolean between = room ? other.equals(to)
							: (cur.equals(from) && other.equals(to)) || (other.equals(from) && cur.equals(to));
					if (between && (before <= 0 || m.get("sendTime").getAsLong() < before))
						found.add(m);
				}
			}
			Collections.sort(found, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(a.get("sendTime").getAsLong(), b.get("sendTime").getAsLong());
				}
			});
			JsonArray contents = new JsonArray();
			for (JsonObject m : found.subList(Math.max(0, found.size() - count), found.size()))
				contents.add(m.toString());
			JsonObject d = new JsonObject();
			d.add("ContentJson", contents);
			return d;
		});
		routes.put("user/index/action#changeappchatlang", f -> {
			String uid = BackendServer.need(f, "uid");
			String lan = BackendServer.need(f, "chatlang");
			synchronized (this) {
				chatLanguages.put(uid, lan);
			}
			return new JsonObject();
		});
		routes.put("user/index/action#getappchatlang", f -> {
			String lan;
			synchronized (this) {
				lan = chatLanguages.get(BackendServer.need(f, "uid"));
			}
			return new com.google.gson.JsonPrimitive(lan == null ? "" : lan);
		});
		// the picture, voice or file of a chat message (f_upload), kept where the trends' uploads are
		final Map<String, BackendServer.Route> allRoutes = routes;
		routes.put("file/index/action#upload", f -> {
			String uid = BackendServer.need(f, "uid");
			if (store.userByUid(uid) == null)
				throw new BackendServer.Reply(1, "no such user: " + uid, new JsonObject());
			Map<String, String> upload = new java.util.HashMap<String, String>(f);
			upload.put("file", BackendServer.need(f, "f_upload"));
			upload.put("file:bytes", f.get("f_upload:bytes"));
			JsonArray urls = (JsonArray) allRoutes.get("service/uploadmultiplefiles").answer(upload);
			JsonObject d = new JsonObject();
			d.addProperty("photoUrl", urls.get(0).getAsString());
			return d;
		});
		// the chat screen's header: orders still open between the two users, and the partner's main account
		final OrderRoutes orderRoutes = server.group(OrderRoutes.class);
		routes.put("orderservice/getdoingcount", f -> {
			String own = BackendServer.need(f, "OwnUserID");
			String other = BackendServer.need(f, "ToUserID");
			int open = 0;
			for (JsonObject o : orderRoutes.ordersBetween(own, other)) {
				int stage = o.get("OrderStatus").getAsInt() / 10;
				if (stage != OrderRoutes.COMPLETED / 10 && stage != OrderRoutes.CANCELLED / 10)
					open++;
			}
			return new com.google.gson.JsonPrimitive(String.valueOf(open));
		});
		routes.put("supplierabout/getparentsupplier", f -> {
			JsonObject u = store.userById(BackendServer.need(f, "UserID"));
			if (u == null)
				throw new BackendServer.Reply(1, "no such user", new JsonObject());
			JsonObject parent = store.userById(Store.str(u, "parentUserID"));
			JsonObject d = new JsonObject();
			d.addProperty("isPrimaryAccount", parent != null);
			if (parent != null) {
				JsonObject p = store.publicUser(parent);
				JsonObject supplier = new JsonObject();
				supplier.addProperty("uid", Integer.parseInt(Store.str(p, "uid")));
				supplier.addProperty("UserID", Integer.parseInt(Store.str(p, "userID")));
				String company = Store.str(p, "companyName");
				supplier.addProperty("name", company == null || company.isEmpty() ? Store.str(p, "userName") : company);
				supplier.addProperty("supimg", Store.str(p, "userFace"));
				supplier.addProperty("countrycode", Store.str(p, "userCountry"));
				d.add("SupplierInfoModel", supplier);
			}
			return d;
		});
		routes.put("hallabout/gethallidbyuid", f -> {
			JsonObject u = store.userByUid(BackendServer.need(f, "Uid"));
			if (u == null)
				throw new BackendServer.Reply(1, "no such user: " + f.get("Uid"), new com.google.gson.JsonPrimitive(0));
			long hall = 0;
			for (JsonElement h : store.seed.getAsJsonArray("halls"))
					if (Store.str(u, "userID").equals(Store.str(h.getAsJsonObject(), "UserID")))
						hall = h.getAsJsonObject().get("HallID").getAsLong();
			return new com.google.gson.JsonPrimitive(hall);
		});

		// a notice one user's app has the server pass on to another (its type and content as given), e.g. asking a translator
		routes.put("snotice/index/action#customsendnotice", f -> {
			notice(BackendServer.need(f, "touid"), Integer.parseInt(BackendServer.need(f, "type")), BackendServer.need(f, "uid"),
					f.getOrDefault("content", ""));
			return new JsonObject();
		});

		// contacts and friend requests
		routes.put("friend/index/action#get_f_list2", f -> groupsOf(BackendServer.need(f, "uid")));
		routes.put("friend/index/action#to_friend", f -> {
			String uid = BackendServer.need(f, "uid");
			String fuid = BackendServer.need(f, "fuid");
			if (store.userByUid(fuid) == null || uid.equals(fuid))
				throw new BackendServer.Reply(1, "no such user", new JsonObject());
			if (areFriends(uid, fuid))
				throw new BackendServer.Reply(1, "already friend, don't need to add again", new JsonObject());
			synchronized (this) {
				requests.add(uid + ">" + fuid);
			}
			notice(fuid, NOTICE_FRIEND_REQUEST, uid, "");
			return new JsonObject();
		});
		routes.put("friend/index/action#be_friend", f -> {
			String uid = BackendServer.need(f, "uid");
			String fuid = BackendServer.need(f, "fuid");
			acceptRequest(fuid, uid);
			notice(fuid, NOTICE_FRIEND_ADDED, uid, "");
			return new JsonObject();
		});
		routes.put("friend/index/action#be_friendnonotice", f -> {
			acceptRequest(BackendServer.need(f, "fuid"), BackendServer.need(f, "uid"));
			return new JsonObject();
		});
		routes.put("friend/index/action#refuse_f", f -> {
			String uid = BackendServer.need(f, "uid");
			String from = BackendServer.need(f, "toUid");
			boolean open;
			synchronized (this) {
				open = requests.remove(from + ">" + uid);
			}
			if (!open)
				throw new BackendServer.Reply(1, "no such friend request", new JsonObject());
			notice(from, NOTICE_FRIEND_REFUSED, uid, "");
			return new JsonObject();
		});
		routes.put("friend/index/action#del_friend", f -> {
			String uid = BackendServer.need(f, "uid");
			String fuid = BackendServer.need(f, "fuid");
			synchronized (this) {
				if (!friends.remove(pair(uid, fuid)))
					throw new BackendServer.Reply(1, "not a friend", new JsonObject());
				for (JsonObject team : teams)
					removeMember(team, team.get("owner").getAsString().equals(uid) ? fuid : uid);
			}
			notice(fuid, NOTICE_FRIEND_DELETED, uid, "");
			return new JsonObject();
		});
		routes.put("friend/index/action#addteam", f -> {
			String uid = BackendServer.need(f, "uid");
			String name = BackendServer.need(f, "teamName");
			JsonObject team = new JsonObject();
			synchronized (this) {
				for (JsonObject t : teams)
					if (t.get("owner").getAsString().equals(uid) && t.get("teamName").getAsString().equalsIgnoreCase(name))
						throw new BackendServer.Reply(1, "a group of this name exists", new JsonObject());
				team.addProperty("teamID", ++nextTeamId);
				team.addProperty("owner", uid);
				team.addProperty("teamName", name);
				team.add("members", new JsonArray());
				teams.add(team);
			}
			return groupJson(team, uid);
		});
		routes.put("friend/index/action#delteam", f -> {
			int id = Integer.parseInt(BackendServer.need(f, "teamID"));
			synchronized (this) {
				if (!teams.remove(team(id)))
					throw new BackendServer.Reply(1, "no such group", new JsonObject());
			}
			return new JsonObject();
		});
		routes.put("friend/index/action#addteammembers", f -> moveToTeam(BackendServer.need(f, "uid"),
				BackendServer.need(f, "teamID"), BackendServer.need(f, "fuids").split(",")));
		routes.put("friend/index/action#addteammember", f -> moveToTeam(BackendServer.need(f, "uid"),
				BackendServer.need(f, "teamID"), new String[] { BackendServer.need(f, "fuid") }));
		routes.put("user/index/action#find_user_byname", f -> {
			JsonObject u = store.userByName(BackendServer.need(f, "userName").trim());
			if (u == null)
				throw new BackendServer.Reply(1, "The user does not exist", new JsonObject());
			JsonObject d = store.publicUser(u);
			String uid = f.get("uid");
			d.addProperty("isFriend", uid != null && areFriends(uid, Store.str(u, "uid")) ? 1 : 0);
			return d;
		});

		// translation
		routes.put("service/translate", f -> {
			String target = BackendServer.need(f, "target").toLowerCase(Locale.ROOT);
			String content = BackendServer.need(f, "content");
			JsonObject table = seed.getAsJsonObject("words").getAsJsonObject(target);
			if (table == null)
				throw new BackendServer.Reply(1, "cannot translate into " + target, new JsonObject());
			JsonArray translations = new JsonArray();
			for (String line : content.split("\n")) {
				JsonObject t = new JsonObject();
				t.addProperty("translatedText", translate(line, table));
				translations.add(t);
			}
			JsonObject d = new JsonObject();
			d.add("translations", translations);
			return d;
		});
		// the help desk's questions; code 0 is the greeting a new user's chat with it starts with
		routes.put("service/getquslist", f -> seed.getAsJsonArray("helpQuestions").deepCopy());
		routes.put("common/gettargetlanguage", f -> {
			JsonObject d = new JsonObject();
			d.addProperty("time", seed.get("languagesTime").getAsString());
			d.add("list", seed.getAsJsonArray("languages").deepCopy());
			return d;
		});

		// voice translation needs speech recognition, which this stand-in has not: 600010, the code the chat shows as
		// a voice that can't be translated
		routes.put("service/nuanceasrtts", f -> {
			BackendServer.need(f, "OriginalAudioFileURL");
			throw new BackendServer.Reply(600010, "Speech recognition is not available on this stand-in", new JsonObject());
		});

		// news headlines and pushed news; a news item's page (its LinkPath)
		routes.put("news/detail", f -> {
			String id = BackendServer.need(f, "NewsID");
			for (JsonObject n : newsNewestFirst())
				if (n.get("NewsID").getAsString().equals(id))
					return BackendServer.page(Store.str(n, "NewsTitle"), "<p>" + BackendServer.escape(Store.str(n, "NewsContent")) + "</p>");
			return BackendServer.page("News", "<p>This news item has been removed.</p>");
		});
		routes.put("service/getnewspageinfo", f -> {
			int page = Math.max(1, Integer.parseInt(f.getOrDefault("pageindex", "1").trim()));
			int size = seed.get("newsPageSize").getAsInt();
			List<JsonObject> news = newsNewestFirst();
			JsonArray d = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(news.size(), page * size); i++)
				d.add(news.get(i).deepCopy());
			return d;
		});
		routes.put("service/getpushnews", f -> {
			String id = BackendServer.need(f, "NewsID");
			for (JsonObject n : newsNewestFirst()) {
				if (n.get("NewsID").getAsString().equals(id)) {
					JsonObject d = new JsonObject();
					d.addProperty("Type", n.get("Type").getAsString());
					d.addProperty("Content", n.get("NewsTitle").getAsString() + "\n" + n.get("NewsContent").getAsString());
					d.addProperty("Link", n.get("LinkPath").getAsString());
					d.addProperty("ImagePath", n.get("NewsImages").getAsString());
					return d;
				}
			}
			throw new BackendServer.Reply(1, "no such news", new JsonObject());
		});
	}

	// ---------------------------------------------------------------- rooms

	private JsonObject room(String roomId) {
		for (JsonObject r : rooms)
			if (r.get("roomID").getAsString().equals(roomId))
				return r;
		return null;
	}

	/** A room the server itself keeps, such as an exhibition event's: no members until the server invites them. */
	synchronized void serverRoom(String roomId, String roomName) {
		if (room(roomId) != null)
			return;
		JsonObject room = new JsonObject();
		room.addProperty("roomID", roomId);
		room.addProperty("roomName", roomName);
		room.addProperty("uid", "0");
		room.addProperty("roomType", 0);
		room.add("members", new JsonArray());
		rooms.add(room);
	}

	private JsonObject existingRoom(String roomId) throws BackendServer.Reply {
		JsonObject room = room(roomId);
		if (room == null)
			throw new BackendServer.Reply(1, "the room does not exist", new JsonObject());
		return room;
	}

	/** The room, which the user must be a member of. */
	private JsonObject memberRoom(String roomId, String uid) throws BackendServer.Reply {
		JsonObject room = existingRoom(roomId);
		if (!isMember(room, uid))
			throw new BackendServer.Reply(1, "you are not a member of this room", new JsonObject());
		return room;
	}

	/** A record of the store's seed list (the halls and products HallRoutes merged in) by its id. */
	/** The room of the buyer about a product or a hall (key productID / hallID), made on the first ask. */
	private JsonObject threePartyRoom(String key, String id, String hallId, String buyerId) throws BackendServer.Reply {
		JsonObject buyer = store.userById(buyerId);
		if (buyer == null)
			throw new BackendServer.Reply(1, "no such user", new JsonObject());
		JsonObject hall = seedRecord("halls", "HallID", hallId);
		JsonObject seller = hall == null ? null : store.userById(Store.str(hall, "UserID"));
		JsonObject helper = store.userByName("helper");
		if (seller == null || helper == null)
			throw new BackendServer.Reply(1, "there is no seller", new JsonObject());
		String buyerUid = Store.str(buyer, "uid");
		if (buyerUid.equals(Store.str(seller, "uid")))
			throw new BackendServer.Reply(1, "this is your own", new JsonObject());
		synchronized (this) {
			JsonObject room = null;
			for (JsonObject r : rooms)
				if (id.equals(Store.str(r, key)) && buyerUid.equals(Store.str(r, "buyerId")))
					room = r;
			boolean isNew = room == null;
			if (isNew) {
				room = new JsonObject();
				// a new id each time a room is made (a dissolved room's name may still be taken on the chat server)
				room.addProperty("roomID", key.replace("ID", "") + id + "_" + buyerUid + "_" + System.currentTimeMillis());
				room.addProperty("roomName", "");
				room.addProperty("uid", buyerUid);
				room.addProperty("roomType", 1);
				room.addProperty(key, id);
				room.addProperty("buyerId", buyerUid);
				room.addProperty("salerId", Store.str(seller, "uid"));
				room.addProperty("helperId", Store.str(helper, "uid"));
				room.add("noCanSay", new JsonArray());
				JsonArray members = new JsonArray();
				members.add(buyerUid);
				members.add(Store.str(seller, "uid"));
				members.add(Store.str(helper, "uid"));
				room.add("members", members);
				rooms.add(room);
				logRoom(room.get("roomID").getAsString());
			}
			return productChatJson(room, isNew);
		}
	}

	private JsonObject seedRecord(String list, String key, String id) {
		JsonArray a;
		synchronized (store) {
			a = store.seed.getAsJsonArray(list);
		}
		if (a == null)
			return null;
		synchronized (a) {
			for (JsonElement e : a)
				if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(id.trim()))
					return e.getAsJsonObject();
		}
		return null;
	}

	/** The room, which must be the three-party room of a product. */
	private JsonObject productRoom(String roomId) throws BackendServer.Reply {
		JsonObject room = existingRoom(roomId);
		if (!room.has("buyerId"))
			throw new BackendServer.Reply(1, "not a product chat", new JsonObject());
		return room;
	}

	/** A product room as the app's ProductChat reads it (rooomId sic). */
	private static JsonObject productChatJson(JsonObject room, boolean isNew) {
		JsonObject d = new JsonObject();
		d.addProperty("rooomId", room.get("roomID").getAsString());
		d.addProperty("isNew", isNew);
		d.addProperty("buyerId", room.get("buyerId").getAsString());
		d.addProperty("salerId", room.get("salerId").getAsString());
		d.addProperty("helperId", room.get("helperId").getAsString());
		d.add("noCanSay", room.getAsJsonArray("noCanSay").deepCopy());
		return d;
	}

	private static boolean isMember(JsonObject room, String uid) {
		return room.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(uid));
	}

	/** The creator removes members; each removed one and the rest are told (notice 20, userId = the removed). */
	private synchronized JsonObject removeFromRoom(String uid, String roomId, String[] uids) throws BackendServer.Reply {
		JsonObject room = memberRoom(roomId, uid);
		if (!room.get("uid").getAsString().equals(uid))
			throw new BackendServer.Reply(1, "only the room's creator can remove members", new JsonObject());
		for (String removed : uids) {
			removed = removed.trim();
			if (removed.isEmpty() || !isMember(room, removed))
				continue;
			roomNotice(room, NOTICE_ROOM_MEMBER_REMOVED, uid, removed);
			removeMember(room, removed);
		}
		return new JsonObject();
	}

	/**
	 * Tells the room's members but the sender about a change of the room (notice with its roomID); userId
	 * names the member it is about, or the sender when null.
	 */
	private void roomNotice(JsonObject room, int type, String fromUid, String aboutUid) {
		for (JsonElement m : room.getAsJsonArray("members"))
			if (!m.getAsString().equals(fromUid))
				notice(m.getAsString(), type, aboutUid == null ? fromUid : aboutUid, "", room.get("roomID").getAsString());
	}

	private JsonObject roomJson(JsonObject room, String uid) {
		JsonObject d = new JsonObject();
		d.addProperty("roomID", room.get("roomID").getAsString());
		d.addProperty("roomName", room.get("roomName").getAsString());
		d.addProperty("uid", room.get("uid").getAsString());
		d.addProperty("roomType", room.get("roomType").getAsInt());
		d.addProperty("isCreator", room.get("uid").getAsString().equals(uid) ? 1 : 0);
		if (room.has("productID"))
			d.addProperty("productID", room.get("productID").getAsString());
		JsonArray users = new JsonArray();
		for (JsonElement m : room.getAsJsonArray("members")) {
			JsonObject u = store.userByUid(m.getAsString());
			if (u == null)
				continue;
			JsonObject user = store.publicUser(u);
			JsonObject markNames = room.getAsJsonObject("markNames");
			user.addProperty("roomMarkName", markNames != null && markNames.has(m.getAsString())
					? markNames.get(m.getAsString()).getAsString() : "");
			users.add(user);
		}
		d.add("roomUsers", users);
		return d;
	}

	// ---------------------------------------------------------------- friends

	private static String pair(String a, String b) {
		return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
	}

	synchronized boolean areFriends(String a, String b) {
		return friends.contains(pair(a, b));
	}

	private void acceptRequest(String from, String uid) throws BackendServer.Reply {
		synchronized (this) {
			if (!requests.remove(from + ">" + uid) && !friends.contains(pair(from, uid)))
				throw new BackendServer.Reply(1, "no such friend request", new JsonObject());
			requests.remove(uid + ">" + from);
			friends.add(pair(from, uid));
		}
	}

	private JsonObject team(int id) {
		for (JsonObject t : teams)
			if (t.get("teamID").getAsInt() == id)
				return t;
		return null;
	}

	private static void removeMember(JsonObject team, String uid) {
		JsonArray members = team.getAsJsonArray("members");
		for (int i = members.size() - 1; i >= 0; i--)
			if (members.get(i).getAsString().equals(uid))
				members.remove(i);
	}

	/** Moves the friends into the owner's team (a friend is in at most one team of the owner). */
	private synchronized JsonObject moveToTeam(String uid, String teamId, String[] fuids) throws BackendServer.Reply {
		JsonObject team = team(Integer.parseInt(teamId.trim()));
		if (team == null || !team.get("owner").getAsString().equals(uid))
			throw new BackendServer.Reply(1, "no such group", new JsonObject());
		for (String fuid : fuids) {
			fuid = fuid.trim();
			if (fuid.isEmpty())
				continue;
			if (!friends.contains(pair(uid, fuid)))
				throw new BackendServer.Reply(1, "not a friend: " + fuid, new JsonObject());
			for (JsonObject t : teams)
				if (t.get("owner").getAsString().equals(uid))
					removeMember(t, fuid);
			team.getAsJsonArray("members").add(fuid);
		}
		return new JsonObject();
	}

	/** The user's friend groups: its teams, then "My friends" (teamID 0) with the friends in no team. */
	private synchronized JsonArray groupsOf(String uid) {
		JsonArray groups = new JsonArray();
		Set<String> placed = new HashSet<String>();
		for (JsonObject team : teams) {
			if (!team.get("owner").getAsString().equals(uid))
				continue;
			groups.add(groupJson(team, uid));
			for (JsonElement m : team.getAsJsonArray("members"))
				placed.add(m.getAsString());
		}
		JsonObject rest = new JsonObject();
		rest.addProperty("teamID", 0);
		rest.addProperty("owner", uid);
		rest.addProperty("teamName", "My friends");
		JsonArray members = new JsonArray();
		for (String f : friends) {
			String[] p = f.split("\\|");
			String other = p[0].equals(uid) ? p[1] : p[1].equals(uid) ? p[0] : null;
			if (other != null && !placed.contains(other))
				members.add(other);
		}
		rest.add("members", members);
		groups.add(groupJson(rest, uid));
		return groups;
	}

	private JsonObject groupJson(JsonObject team, String uid) {
		JsonObject g = new JsonObject();
		g.addProperty("teamID", team.get("teamID").getAsInt());
		g.addProperty("teamName", team.get("teamName").getAsString());
		JsonArray users = new JsonArray();
		for (JsonElement m : team.getAsJsonArray("members")) {
			JsonObject u = store.userByUid(m.getAsString());
			if (u == null)
				continue;
			JsonObject d = store.publicUser(u);
			d.addProperty("isFriend", areFriends(uid, m.getAsString()) ? 1 : 0);
			users.add(d);
		}
		g.add("userList", users);
		return g;
	}

	/**
	 * Sends the user a notice over XMPP from the account "notice", as the app's server does. The chat
	 * server keeps it while the user is offline. When the chat server can't be reached it is only logged.
	 */
	void notice(String toUid, int type, String fromUid, String content) {
		notice(toUid, type, fromUid, content, null);
	}

	/** A notice about a room carries its roomID. */
	private synchronized void notice(String toUid, int type, String fromUid, String content, String roomId) {
		JsonObject body = new JsonObject();
		body.addProperty("type", type);
		body.addProperty("content", content);
		body.addProperty("userId", fromUid);
		body.addProperty("time", System.currentTimeMillis());
		if (roomId != null)
			body.addProperty("roomID", roomId);
		// in the language the user last used the app in (the app notifies only of notices in its language)
		JsonObject to = store.userByUid(toUid);
		body.addProperty("lan", to == null ? "" : Store.str(store.publicUser(to), "lan"));
		try {
			noticeConnection();
			MessageBuilder message = MessageBuilder.buildMessage()
					.to(JidCreate.entityBareFrom(toUid + "@" + XMPP_DOMAIN))
					.ofType(Message.Type.normal)
					.setBody(body.toString());
			noticeConnection.sendStanza(message.build());
		} catch (Exception e) {
			System.out.println("[backend stand-in] notice to " + toUid + " not sent: " + e);
			noticeConnection = null;
		}
	}

	/** The notice account's session on the chat server, logged in on first use and again after a failure. */
	private synchronized XMPPTCPConnection noticeConnection() throws Exception {
		if (noticeConnection == null || !noticeConnection.isAuthenticated()) {
			if (noticeConnection != null)
				noticeConnection.disconnect();
			noticeConnection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(XMPP_DOMAIN).setHost("127.0.0.1").setPort(xmppPort())
					.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled)
					.setUsernameAndPassword(NOTICE_ACCOUNT, NOTICE_PASSWORD).build());
			noticeConnection.connect().login();
		}
		return noticeConnection;
	}

	/**
	 * The notice account enters a room made here once its maker has made it on the chat server (the app makes it right
	 * after this server's answer), and logs the messages written in it: the history GetLogByRooms answers from.
	 */
	private void logRoom(final String roomId) {
		Thread t = new Thread(() -> {
			try {
				org.jivesoftware.smackx.muc.MultiUserChatManager mucs =
						org.jivesoftware.smackx.muc.MultiUserChatManager.getInstanceFor(noticeConnection());
				org.jxmpp.jid.EntityBareJid jid = JidCreate.entityBareFrom(roomId + "@conference." + XMPP_DOMAIN);
				for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
					try {
						mucs.getRoomInfo(jid);
					} catch (org.jivesoftware.smack.XMPPException.XMPPErrorException notYet) {
						continue;
					}
					org.jivesoftware.smackx.muc.MultiUserChat muc = mucs.getMultiUserChat(jid);
					muc.addMessageListener(m -> heard(roomId, m.getBody()));
					muc.join(muc.getEnterConfigurationBuilder(org.jxmpp.jid.parts.Resourcepart.from(NOTICE_ACCOUNT))
							.requestNoHistory().build());
					return;
				}
			} catch (Exception e) {
				System.out.println("[backend stand-in] room " + roomId + " not logged: " + e);
			}
		}, "room log " + roomId);
		t.setDaemon(true);
		t.start();
	}

	/** Logs a message (the app's MessageInfo JSON) heard in the room, once per rawPacketId. */
	private synchronized void heard(String roomId, String body) {
		try {
			JsonObject m = JsonParser.parseString(body).getAsJsonObject();
			if (!m.has("sendTime") || !roomId.equals(Store.str(m, "toId")))
				return;
			for (JsonObject l : chatLogs)
				if (m.has("rawPacketId") && Store.str(m, "rawPacketId").equals(Store.str(l, "rawPacketId")))
					return;
			chatLogs.add(m);
		} catch (RuntimeException notAMessage) {
			// a body that is not the app's message
		}
	}

	// ---------------------------------------------------------------- translation and news

	/** Replaces each word of the table found in the text (whole words, longest first, case ignored). */
	static String translate(String text, JsonObject table) {
		List<String> keys = new ArrayList<String>(table.keySet());
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		StringBuilder pattern = new StringBuilder();
		for (String key : keys) {
			if (pattern.length() > 0)
				pattern.append('|');
			boolean letters = key.codePoints().allMatch(c -> Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN);
			pattern.append(letters ? "(?<!\\p{L})" + Pattern.quote(key) + "(?!\\p{L})" : Pattern.quote(key));
		}
		if (pattern.length() == 0)
			return text;
		Matcher m = Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String word = null;
			for (String key : keys)
				if (key.equalsIgnoreCase(m.group())) {
					word = table.get(key).getAsString();
					break;
				}
			m.appendReplacement(out, Matcher.quoteReplacement(word == null ? m.group() : word));
		}
		m.appendTail(out);
		return out.toString();
	}

	private List<JsonObject> newsNewestFirst() {
		List<JsonObject> news = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray("news"))
			news.add(e.getAsJsonObject());
		Collections.sort(news, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("CreateTime").getAsString().compareTo(a.get("CreateTime").getAsString());
			}
		});
		return news;
	}
}
