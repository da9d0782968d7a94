/*
 * Part of the backend stand-in (see BackendServer): the sample centre and the votes of group chats.
 * Samples, their applications, the samples suppliers offer (reviewed outside the app) and the votes live in
 * memory, seeded from seed-samples.json; suppliers and voters are the users of Store, the products offered and
 * the halls to collect a sample from are Store's "products" and "halls". A supplier's approval (certification,
 * reviewed outside the app) is seeded there too and sets the user's "authstatus" and "approvestatus", which the login
 * reply carries.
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
	/** Review states of an offered sample: 1 under review, 2 approved (in the centre), 3 refused. */
	static final int REVIEW = 1, APPROVED = 2, REFUSED = 3;

	/** Samples offered by suppliers: {SampleID, ProductID, UserID, AreaInfo, SampleName, SampleImg, BasePrice, Status, CreateTime}. */
	private final List<JsonObject> offers = new ArrayList<JsonObject>();
	/** The areas a sample can be offered in: {AreaID, AreaName}. */
	private JsonArray areas;
	/**
	 * Suppliers' approvals by UserID: {UserID, Status (0 not applied, or as REVIEW/APPROVED/REFUSED), State, Address, Licence,
	 * CompanyImages[], Labels[]}, and what the certification form saved over the user's own fields (Name, Country,
	 * PhoneSymbol, Phone, Face); CertificationRoutes keeps them.
	 */
	final Map<String, JsonObject> approvals = new java.util.HashMap<String, JsonObject>();
	private int nextSample;
	/** The votes, newest first. */
	private final List<JsonObject> votes = new ArrayList<JsonObject>();
	private int nextVote;

	@Override
	public void addTo(BackendServer server, Map<String, BackendServer.Route> routes) {
		store = server.store();
		JsonObject seed = TrendRoutes.load("seed-samples.json");
		for (JsonElement e : seed.getAsJsonArray("samples")) {
			JsonObject s = e.getAsJsonObject().deepCopy();
			// its pictures, named in the seed, are kept as the uploaded files are (plain pictures of one colour)
			JsonArray pictures = new JsonArray();
			for (JsonElement name : s.getAsJsonArray("imgsrcs")) pictures.add(server.group(TrendRoutes.class).addFile(name.getAsString(), picture()));
			s.add("imgsrcs", pictures);
			samples.add(s);
			nextSample = Math.max(nextSample, s.get("SampleID").getAsInt());
		}
		for (JsonElement e : seed.getAsJsonArray("offers")) {
			offers.add(e.getAsJsonObject().deepCopy());
			nextSample = Math.max(nextSample, e.getAsJsonObject().get("SampleID").getAsInt());
		}
		areas = seed.getAsJsonArray("areas");
		for (JsonElement e : seed.getAsJsonArray("approvals")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			approvals.put(Store.str(a, "UserID"), a);
			JsonObject u = store.userById(Store.str(a, "UserID"));
			if (u != null) synchronized (store) {
				u.addProperty("authstatus", a.get("Status").getAsInt());
				u.addProperty("approvestatus", a.get("Status").getAsInt());
			}
		}
		for (JsonElement e : seed.getAsJsonArray("votes")) {
			JsonObject v = e.getAsJsonObject().deepCopy();
			votes.add(0, v);
			nextVote = Math.max(nextVote, v.get("VoteID").getAsInt());
		}

		// sample centre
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
				for (String k : new String[] { "SampleName", "SampleDesc", "SampleCount", "BasePrice", "Currency", "AreaList" })
					d.add(k, s.get(k).deepCopy());
				JsonArray pictures = new JsonArray();
				for (JsonElement path : s.getAsJsonArray("imgsrcs")) pictures.add(server.baseUrl() + path.getAsString());
				d.add("imgsrcs", pictures);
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
			String areaText = BackendServer.need(f, "AreaInfo");
			if (store.userById(userId) == null) throw new BackendServer.Reply(1, "no such user", new JsonObject());
			JsonObject product = null;
			for (JsonObject p : productsOf(userId)) if (Store.str(p, "HallProductID").equals(productId)) product = p;
			if (product == null) throw new BackendServer.Reply(1, "This product is not in your halls", new JsonObject());
			JsonElement areaList;
			try {
				areaList = JsonParser.parseString(areaText);
			} catch (RuntimeException e) {
				throw new BackendServer.Reply(1, "The areas are not readable", new JsonObject());
			}
			if (!areaList.isJsonArray() || areaList.getAsJsonArray().size() == 0) throw new BackendServer.Reply(1, "Choose at least one area", new JsonObject());
			for (JsonElement a : areaList.getAsJsonArray()) {
				if (!a.isJsonObject() || areaName(Store.str(a.getAsJsonObject(), "AreaID")) == null || TrendRoutes.intOf(Store.str(a.getAsJsonObject(), "Num"), 0) < 1)
					throw new BackendServer.Reply(1, "Each area needs a known area and at least one sample", new JsonObject());
			}
			JsonObject o = new JsonObject();
			o.addProperty("ProductID", productId);
			o.addProperty("UserID", userId);
			o.add("AreaInfo", areaList);
			o.addProperty("SampleName", TrendRoutes.str(product, "ProductName"));
			o.addProperty("SampleImg", TrendRoutes.str(product, "ProductImage"));
			o.addProperty("BasePrice", product.has("Price") ? product.get("Price").getAsDouble() : 0);
			o.addProperty("Status", REVIEW);
			o.addProperty("CreateTime", now());
			synchronized (this) {
				o.addProperty("SampleID", ++nextSample);
				offers.add(o);
			}
			return new JsonObject();
		});
		// the halls of the sample's supplier, where it can be collected
		routes.put("service/getareahall", f -> {
			JsonObject s = sample(BackendServer.need(f, "SampleID"));
			String supplierId = Store.str(s, "SupplierID");
			JsonObject supplier = store.userById(supplierId);
			int index = TrendRoutes.intOf(f.get("PageIndex"), 1);
			int size = TrendRoutes.intOf(f.get("PageSize"), 10);
			int n = 0;
			JsonArray a = new JsonArray();
			synchronized (store) {
				JsonArray halls = store.seed.getAsJsonArray("halls");
				if (halls != null) {
					for (JsonElement e : halls) {
						JsonObject h = e.getAsJsonObject();
						if (!supplierId.equals(Store.str(h, "UserID"))) continue;
						// the supplier's halls of the page asked for
						if (n++ < (index - 1) * size || n > index * size) continue;
						JsonObject d = new JsonObject();
						d.add("HallID", h.get("HallID").deepCopy());
						d.addProperty("HallName", TrendRoutes.str(h, "HallName"));
						String address = TrendRoutes.str(h, "HallAddress");
						d.addProperty("HallAddress", address.isEmpty() ? TrendRoutes.str(h, "Address") : address);
						d.addProperty("CoutryName", TrendRoutes.str(h, "CountyName"));
						d.addProperty("Phone", TrendRoutes.str(supplier, "phone"));
						a.add(d);
					}
				}
			}
			return a;
		});
		// the products a supplier may offer as samples: those of the supplier's halls
		routes.put("service/getuserproductlistnew", f -> {
			String userId = BackendServer.need(f, "UserID");
			if (store.userById(userId) == null) throw new BackendServer.Reply(1, "no such user", new JsonArray());
			List<JsonObject> all = productsOf(userId);
			int index = TrendRoutes.intOf(f.get("pageIndex"), 1);
			int size = TrendRoutes.intOf(f.get("pageSize"), 10);
			JsonArray a = new JsonArray();
			for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) {
				JsonObject p = all.get(i);
				JsonObject d = new JsonObject();
				d.addProperty("ProductID", TrendRoutes.intOf(Store.str(p, "HallProductID"), 0));
				d.addProperty("ProductName", TrendRoutes.str(p, "ProductName"));
				d.addProperty("ProductUrl", "http://oc.store.example/Product/Detail/" + Store.str(p, "HallProductID"));
				JsonArray images = new JsonArray();
				images.add(TrendRoutes.str(p, "ProductImage"));
				d.add("ProductImages", images);
				d.addProperty("ProductPrice", p.has("Price") ? p.get("Price").getAsDouble() : 0);
				d.addProperty("BatchPrice", TrendRoutes.str(p, "Price"));
				d.addProperty("Currency", "USD");
				d.addProperty("IsFavorite", 0);
				d.addProperty("AppUpload", 1);
				d.addProperty("Status", 1);
				d.addProperty("Cid", 0);
				d.addProperty("CName", "");
				a.add(d);
			}
			return a;
		});
		routes.put("service/getarealist", f -> areas.deepCopy());
		// the samples a supplier offered, by review state (0 = all), with the count of each state
		routes.put("service/getmysampleinfo", f -> {
			String userId = BackendServer.need(f, "UserID");
			int status = TrendRoutes.intOf(f.get("Status"), 0);
			List<JsonObject> mine = new ArrayList<JsonObject>();
			int[] counts = new int[4];
			synchronized (this) {
				for (JsonObject s : samples) {
					if (!userId.equals(Store.str(s, "SupplierID"))) continue;
					JsonObject d = new JsonObject();
					for (String k : new String[] { "SampleID", "SampleName", "SampleImg", "BasePrice", "CreateTime" }) d.add(k, s.get(k).deepCopy());
					d.addProperty("Status", APPROVED);
					d.add("OnLinTime", s.get("CreateTime").deepCopy());
					mine.add(d);
				}
				for (JsonObject o : offers) {
					if (!userId.equals(Store.str(o, "UserID"))) continue;
					JsonObject d = new JsonObject();
					for (String k : new String[] { "SampleID", "SampleName", "SampleImg", "BasePrice", "CreateTime", "Status" }) d.add(k, o.get(k).deepCopy());
					d.addProperty("OnLinTime", o.get("Status").getAsInt() == APPROVED ? Store.str(o, "CreateTime") : "");
					mine.add(0, d);
				}
			}
			List<JsonObject> shown = new ArrayList<JsonObject>();
			for (JsonObject d : mine) {
				counts[d.get("Status").getAsInt()]++;
				if (status == 0 || status == d.get("Status").getAsInt()) shown.add(d);
			}
			int index = TrendRoutes.intOf(f.get("pageIndex"), 1);
			int size = TrendRoutes.intOf(f.get("pageSize"), 10);
			JsonArray list = new JsonArray();
			for (int i = (index - 1) * size; i < shown.size() && i < index * size; i++) list.add(shown.get(i));
			JsonObject page = new JsonObject();
			page.addProperty("PageIndex", index);
			page.addProperty("PageSize", size);
			page.addProperty("TotalCount", shown.size());
			page.addProperty("TotalPage", (shown.size() + size - 1) / size);
			JsonObject d = new JsonObject();
			d.addProperty("AllCount", mine.size());
			d.addProperty("referendumStausCount", counts[REVIEW]);
			d.addProperty("IsTrueCount", counts[APPROVED]);
			d.addProperty("FaildCount", counts[REFUSED]);
			d.add("pageinfo", page);
			d.add("MySampleInfo", list);
			return d;
		});
		// the supplier's company as approved: the user's own fields, the rest from the approval
		routes.put("service/getsupplierapproveinfonewcate", f -> {
			String id = BackendServer.need(f, "supplierid");
			JsonObject u = store.userById(id);
			if (u == null) throw new BackendServer.Reply(1, "This supplier does not exist", new JsonObject());
			JsonObject a = approvals.get(id);
			JsonObject d = new JsonObject();
			d.addProperty("supid", id);
			d.addProperty("supname", saved(a, "Name", TrendRoutes.str(u, "companyName")));
			d.addProperty("supname_en", saved(a, "Name", TrendRoutes.str(u, "companyName")));
			d.addProperty("faceimage", saved(a, "Face", TrendRoutes.str(u, "userFace")));
			d.addProperty("country", saved(a, "Country", TrendRoutes.str(u, "userCountryName")));
			d.addProperty("phonesymbol", saved(a, "PhoneSymbol", TrendRoutes.str(u, "phonesymbol")));
			d.addProperty("phone", saved(a, "Phone", TrendRoutes.str(u, "phone")));
			d.addProperty("email", TrendRoutes.str(u, "userEmail"));
			d.addProperty("UserType", TrendRoutes.intOf(TrendRoutes.str(store.publicUser(u), "userType"), 1));
			StringBuilder ids = new StringBuilder(), names = new StringBuilder();
			JsonArray category = new JsonArray();
			synchronized (store) {
				for (JsonElement e : u.getAsJsonArray("categories")) {
					JsonObject c = e.getAsJsonObject();
					ids.append(ids.length() == 0 ? "" : ",").append(Store.str(c, "Cid"));
					names.append(names.length() == 0 ? "" : ",").append(Store.str(c, "CategoryName"));
					JsonObject row = new JsonObject();
					row.addProperty("CategoryName", Store.str(c, "CategoryName"));
					category.add(row);
				}
			}
			d.addProperty("cateids", ids.toString());
			d.addProperty("catenames", names.toString());
			d.add("Category", category);
			String state = a == null ? "" : TrendRoutes.str(a, "State");
			String address = a == null ? "" : TrendRoutes.str(a, "Address");
			d.addProperty("state", state);
			d.addProperty("state_en", state);
			d.addProperty("address", address);
			d.addProperty("address_en", address);
			d.addProperty("isvip", a == null ? 0 : a.get("Status").getAsInt());
			d.addProperty("comfirimage", a == null ? "" : TrendRoutes.str(a, "Licence"));
			StringBuilder images = new StringBuilder();
			JsonArray labels = new JsonArray();
			if (a != null) {
				for (JsonElement e : a.getAsJsonArray("CompanyImages")) images.append(images.length() == 0 ? "" : ",").append(e.getAsString());
				for (JsonElement e : a.getAsJsonArray("Labels")) {
					JsonObject row = new JsonObject();
					row.addProperty("LableName", e.getAsString());
					labels.add(row);
				}
			}
			d.addProperty("comimages", images.toString());
			d.add("CompanyLable", labels);
			// the certification screen reads these two as "filled in"
			d.addProperty("IsNullCompanyLable", labels.size() > 0);
			d.addProperty("IsNullProductLable", !productsOf(id).isEmpty());
			return d;
		});
		// withdraws an offered sample while it is under review
		routes.put("service/cancelsample", f -> {
			String id = BackendServer.need(f, "SampleID");
			synchronized (this) {
				for (JsonObject o : offers) {
					if (!id.equals(Store.str(o, "SampleID"))) continue;
					if (o.get("Status").getAsInt() != REVIEW) throw new BackendServer.Reply(1, "Only a sample under review can be withdrawn", new JsonObject());
					offers.remove(o);
					return new JsonObject();
				}
			}
			throw new BackendServer.Reply(1, "This sample does not exist", new JsonObject());
		});
		// the experience report on a received sample: four scores, the pictures' addresses joined with commas, a text
		routes.put("service/addexperiencereport", f -> {
			sample(BackendServer.need(f, "SampleID"));
			BackendServer.need(f, "ReceiveID");
			return new JsonObject();
		});

		// votes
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
		// the vote's page (Vote/VoteWeb?VoteID=, on vote.example and oc.example): its theme and options with their counts
		routes.put("vote/voteweb", f -> {
			String voteId = BackendServer.need(f, "VoteID");
			synchronized (this) {
				for (JsonObject v : votes) {
					if (!voteId.equals(Store.str(v, "VoteID"))) continue;
					StringBuilder body = new StringBuilder("<ul>");
					for (JsonElement e : v.getAsJsonArray("Voteoption")) {
						JsonObject o = e.getAsJsonObject();
						body.append("<li>").append(BackendServer.escape(Store.str(o, "OptionName"))).append(" (")
								.append(o.get("OptionNumber").getAsInt()).append(")</li>");
					}
					return BackendServer.page(Store.str(v, "Votetheme"), body.append("</ul>").toString());
				}
			}
			return BackendServer.page("Vote", "<p>This vote has been deleted.</p>");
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

	/** The products of the halls the user owns (Store's "halls" and "products"). */
	private List<JsonObject> productsOf(String userId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		synchronized (store) {
			JsonArray halls = store.seed.getAsJsonArray("halls");
			JsonArray products = store.seed.getAsJsonArray("products");
			if (halls == null || products == null) return list;
			java.util.Set<String> own = new java.util.HashSet<String>();
			for (JsonElement e : halls) if (userId.equals(Store.str(e.getAsJsonObject(), "UserID"))) own.add(Store.str(e.getAsJsonObject(), "HallID"));
			for (JsonElement e : products) if (own.contains(Store.str(e.getAsJsonObject(), "HallID"))) list.add(e.getAsJsonObject());
		}
		return list;
	}

	/** What the certification form saved on the approval under that key, else the user's own value. */
	private static String saved(JsonObject approval, String key, String own) {
		return approval != null && approval.has(key) ? Store.str(approval, key) : own;
	}

	private String areaName(String areaId) {
		for (JsonElement e : areas) if (Store.str(e.getAsJsonObject(), "AreaID").equals(areaId)) return Store.str(e.getAsJsonObject(), "AreaName");
		return null;
	}

	/** A small PNG picture of one colour. */
	static byte[] picture() {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) for (int y = 0; y < 120; y++) image.setRGB(x, y, 0x5b8fc7);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(image, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static String now() {
		return BackendServer.chinaTime("yyyy-MM-dd HH:mm");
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
