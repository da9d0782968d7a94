/*
 * Part of the backend stand-in (see BackendServer): the routes of the product detail, the shopping cart, the
 * check-out, the orders and the shipping addresses. The halls and products are those of seed.json
 * ("halls", "products", same ids); seed-orders.json beside this file adds what these screens need of them (specs,
 * price tiers, stock, pick-up places) and the users' addresses, cart lines and orders. Records live in memory: what is added
 * to the cart is listed, an order placed is in the order list, a cancelled order shows cancelled.
 * Favourite products are kept on the user records of the store ("collectProducts": [HallProductID]), which HallRoutes
 * seeds and lists; the stock and order limits of seed-orders.json are written into the shared product records.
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.backend.BackendServer.need;

class OrderRoutes implements BackendServer.RouteGroup {

	/** Order status codes: the tens digit is the stage the order lists and tabs group by (1..6). */
	static final int AWAITING_REPLY = 11, TO_PAY_AT_HALL = 12, VOUCHER_DUE_AT_HALL = 13, VOUCHER_SENT_AT_HALL = 14,
			QUOTED = 21, VOUCHER_DUE = 23, VOUCHER_SENT = 24, DELIVERED = 41, COMPLETED = 51, CANCELLED = 61;

	private Store store;
	private JsonObject seed;
	/** Cart lines: ID (trolley id), UserID, HallProductID, StoreID (spec id), Count, CreateTime. */
	private final JsonArray trolley = new JsonArray();
	private JsonArray addresses;
	private JsonArray orders;
	/** Pushes sent from the order screens (remind the seller, urge delivery). */
	final List<String> pushes = new ArrayList<String>();
	private int nextId = 9000;

	@Override
	public void addTo(BackendServer server, Map<String, BackendServer.Route> routes) {
		store = server.store();
		try (InputStream in = OrderRoutes.class.getResourceAsStream("seed-orders.json")) {
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		synchronized (store) {
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("productDetails").entrySet()) {
				for (JsonElement r : store.seed.getAsJsonArray("products")) {
					if (!r.getAsJsonObject().get("HallProductID").getAsString().equals(e.getKey())) continue;
					for (String k : new String[] { "Stock", "MinNum", "MinPrice", "MaxPrice", "OldPrice" }) {
						r.getAsJsonObject().add(k, e.getValue().getAsJsonObject().get(k).deepCopy());
					}
				}
			}
		}
		addresses = seed.getAsJsonArray("addresses");
		orders = seed.getAsJsonArray("orders");
		trolley.addAll(seed.getAsJsonArray("trolley"));
		for (JsonArray a : new JsonArray[] { addresses, orders }) {
			for (JsonElement e : a) {
				for (String k : new String[] { "AddressID", "OrderID" }) {
					if (e.getAsJsonObject().has(k)) nextId = Math.max(nextId, e.getAsJsonObject().get(k).getAsInt());
				}
			}
		}

		// product detail
		routes.put("productabout/gethallproductdetails", f -> detail(need(f, "HallProductID"), f.get("UserID")));
		routes.put("productabout/setcollectproduct", f -> {
			JsonObject u = user(f);
			product(need(f, "HallProductID"));
			setCollected(u, need(f, "HallProductID"), "1".equals(need(f, "IsCollect")));
			return new com.google.gson.JsonPrimitive(true);
		});
		routes.put("hallabout/setarrivalreminder", f -> {
			JsonObject u = user(f);
			JsonObject p = product(need(f, "HallProductID"));
			if (extra(p).get("Stock").getAsInt() > 0) throw new BackendServer.Reply(1, "This product is in stock", null);
			list(u, "arrivalReminders").add(p.get("HallProductID").getAsString());
			return new JsonObject();
		});
		routes.put("orderabout/getisexsitintrolley", f -> new com.google.gson.JsonPrimitive(!cartOf(need(f, "UserID")).isEmpty()));
		routes.put("orderabout/addtrolley", f -> {
			JsonObject u = user(f);
			String pid = need(f, "HallProductID");
			JsonObject p = product(pid);
			long spec = Long.parseLong(need(f, "StoreID"));
			if (spec(p, spec) == null) throw new BackendServer.Reply(1, "Please choose a colour and size", null);
			int count = Integer.parseInt(need(f, "Count"));
			synchronized (this) {
				JsonObject line = null;
				for (JsonObject l : cartOf(u.get("userID").getAsString())) {
					if (l.get("HallProductID").getAsString().equals(pid) && l.get("StoreID").getAsLong() == spec) line = l;
				}
				int total = count + (line == null ? 0 : line.get("Count").getAsInt());
				checkCount(p, total);
				if (line == null) {
					line = new JsonObject();
					line.addProperty("ID", String.valueOf(++nextId));
					line.addProperty("UserID", u.get("userID").getAsString());
					line.addProperty("HallProductID", pid);
					line.addProperty("StoreID", spec);
					line.addProperty("CreateTime", now());
					trolley.add(line);
				}
				line.addProperty("Count", total);
			}
			return new JsonObject();
		});

		// cart
		routes.put("orderabout/gettrolleylist", f -> {
			JsonObject u = user(f);
			JsonArray normal = new JsonArray(), invalid = new JsonArray();
			for (JsonObject l : cartOf(u.get("userID").getAsString())) {
				JsonObject item = cartItem(l, u);
				(item.get("Status").getAsInt() == 1 ? normal : invalid).add(item);
			}
			JsonObject d = new JsonObject();
			d.add("normalProductList", normal);
			d.add("invalidProductList", invalid);
			return d;
		});
		routes.put("orderabout/edittrolleycount", f -> {
			JsonObject l = line(need(f, "UserID"), need(f, "TrolleyID"));
			checkCount(product(l.get("HallProductID").getAsString()), Integer.parseInt(need(f, "Count")));
			l.addProperty("Count", Integer.parseInt(f.get("Count")));
			return new JsonObject();
		});
		routes.put("orderabout/deletetrolleylist", f -> {
			String userId = need(f, "UserID");
			for (String id : ids(need(f, "TrolleyIDList"))) remove(line(userId, id));
			return new JsonObject();
		});
		routes.put("orderabout/cleartrolley", f -> {
			JsonObject u = user(f);
			for (JsonObject l : cartOf(u.get("userID").getAsString())) {
				if (status(product(l.get("HallProductID").getAsString())) != 1) remove(l);
			}
			return new JsonObject();
		});
		routes.put("orderabout/settlementverification", f -> {
			String userId = need(f, "UserID");
			for (String id : ids(need(f, "TrolleyIDList"))) {
				JsonObject l = line(userId, id);
				JsonObject p = product(l.get("HallProductID").getAsString());
				if (status(p) != 1) throw new BackendServer.Reply(1, p.get("ProductName").getAsString() + " is no longer on sale", null);
				checkCount(p, l.get("Count").getAsInt());
			}
			return new JsonObject();
		});
		routes.put("productabout/setcollectproductlist", f -> {
			JsonObject u = user(f);
			for (String id : ids(need(f, "TrolleyIDList"))) {
				JsonObject l = line(u.get("userID").getAsString(), id);
				setCollected(u, l.get("HallProductID").getAsString(), true);
				remove(l);
			}
			return new JsonObject();
		});

		// check-out
		routes.put("orderabout/gethalladress", f -> {
			JsonArray a = new JsonArray();
			JsonObject h = hall(need(f, "HallID"));
			if (h != null) a.add(pickUpPlace(h));
			return a;
		});
		routes.put("orderabout/createorder", f -> {
			JsonObject u = user(f);
			JsonObject p = product(need(f, "HallProductID"));
			long spec = Long.parseLong(need(f, "ProductStoreID"));
			if (spec(p, spec) == null) throw new BackendServer.Reply(1, "Please choose a colour and size", null);
			int count = Integer.parseInt(need(f, "Count"));
			checkCount(p, count);
			JsonObject line = new JsonObject();
			line.addProperty("HallProductID", p.get("HallProductID").getAsString());
			line.addProperty("StoreID", spec);
			line.addProperty("Count", count);
			List<JsonObject> lines = new ArrayList<JsonObject>();
			lines.add(line);
			placeOrder(u, p.get("HallID").getAsString(), lines, f.get("OrderGetType"), f.get("PayType"), f.get("AddressID"),
					f.get("TakeHallID"), f.get("Note"));
			return new JsonObject();
		});
		routes.put("orderabout/createorderbytrolley", f -> {
			JsonObject u = user(f);
			String userId = u.get("userID").getAsString();
			JsonArray list = JsonParser.parseString(need(f, "OrderList")).getAsJsonArray();
			List<List<JsonObject>> perOrder = new ArrayList<List<JsonObject>>();
			for (JsonElement e : list) {
				List<JsonObject> lines = new ArrayList<JsonObject>();
				for (JsonElement id : e.getAsJsonObject().getAsJsonArray("TrolleyIDList")) lines.add(line(userId, id.getAsString()));
				if (lines.isEmpty()) throw new BackendServer.Reply(1, "No products to order", null);
				perOrder.add(lines);
			}
			for (int i = 0; i < list.size(); i++) {
				JsonObject o = list.get(i).getAsJsonObject();
				placeOrder(u, o.get("HallID").getAsString(), perOrder.get(i), str(o, "OrderGetType"), str(o, "PayType"),
						str(o, "AddressID"), str(o, "TakeHallID"), str(o, "Note"));
				for (JsonObject l : perOrder.get(i)) remove(l);
			}
			return new JsonObject();
		});
		routes.put("orderabout/createiwishorder", f -> {
			JsonObject u = user(f);
			JsonObject p = product(need(f, "HallProductID"));
			JsonObject wish = new JsonObject();
			wish.addProperty("UserID", u.get("userID").getAsString());
			wish.addProperty("HallProductID", p.get("HallProductID").getAsString());
			wish.addProperty("Count", f.getOrDefault("Count", "0"));
			wish.addProperty("AddressID", f.getOrDefault("AddressID", ""));
			list(u, "wishes").add(wish);
			return new JsonObject();
		});

		// my orders
		routes.put("orderabout/getorderstatussize", f -> {
			String userId = need(f, "UserID");
			int type = Integer.parseInt(f.getOrDefault("Type", "0"));
			int[] counts = new int[7];
			for (JsonObject o : ordersOf(userId, type)) {
				counts[0]++;
				counts[o.get("OrderStatus").getAsInt() / 10]++;
			}
			JsonArray a = new JsonArray();
			JsonArray names = seed.getAsJsonArray("stageNames");
			for (int i = 0; i < counts.length; i++) {
				JsonObject s = new JsonObject();
				s.addProperty("OrderStatus", i);
				s.addProperty("OrderStatusName", names.get(i).getAsString());
				s.addProperty("Count", counts[i]);
				a.add(s);
			}
			return a;
		});
		routes.put("orderabout/getorderlist", f -> {
			String userId = need(f, "UserID");
			int type = Integer.parseInt(f.getOrDefault("Type", "0"));
			int stage = Integer.parseInt(f.getOrDefault("OrderStatus", "0"));
			String words = f.get("KeyWords") == null ? "" : f.get("KeyWords").toLowerCase(Locale.ROOT);
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject o : ordersOf(userId, type)) {
				if (stage != 0 && o.get("OrderStatus").getAsInt() / 10 != stage) continue;
				if (!words.isEmpty() && !matches(o, words)) continue;
				found.add(0, o);
			}
			int page = Math.max(1, Integer.parseInt(f.getOrDefault("PageIndex", "1")));
			int size = Math.max(1, Integer.parseInt(f.getOrDefault("PageSize", "20")));
			JsonArray a = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) a.add(view(found.get(i), type));
			JsonObject pageInfo = new JsonObject();
			pageInfo.addProperty("PageIndex", page);
			pageInfo.addProperty("TotalCount", found.size());
			JsonObject answer = JsonParser.parseString(BackendServer.envelope(0, "", a)).getAsJsonObject();
			answer.add("pageInfo", pageInfo);
			return answer.toString();
		});
		routes.put("orderabout/getorderinfonew", f -> view(order(need(f, "OrderID")), Integer.parseInt(f.getOrDefault("Type", "0"))));
		routes.put("orderservice/getcontextlist", f -> {
			JsonArray reasons = seed.getAsJsonObject("reasons").getAsJsonArray(need(f, "GroupKey"));
			return reasons == null ? new JsonArray() : reasons.deepCopy();
		});
		routes.put("orderabout/cancelorder", f -> {
			JsonObject o = buyersOrder(f);
			int s = o.get("OrderStatus").getAsInt();
			if (s != AWAITING_REPLY && s != TO_PAY_AT_HALL && s != QUOTED)
				throw new BackendServer.Reply(1, "This order can no longer be cancelled", null);
			String reason = null;
			for (JsonElement r : seed.getAsJsonObject("reasons").getAsJsonArray("CannelOrder")) {
				if (r.getAsJsonObject().get("ID").getAsString().equals(need(f, "ReasonID"))) reason = r.getAsJsonObject().get("Context").getAsString();
			}
			if (reason == null) throw new BackendServer.Reply(1, "Please choose a reason", null);
			String note = f.get("Note");
			o.addProperty("CancelRecord", "Cancelled by the buyer: " + reason + (note == null || note.isEmpty() ? "" : " (" + note + ")"));
			setStatus(o, CANCELLED);
			return new JsonObject();
		});
		routes.put("orderabout/comfirminquireorder", f -> {
			JsonObject o = buyersOrder(f);
			int s = o.get("OrderStatus").getAsInt();
			if (s == QUOTED) setStatus(o, VOUCHER_DUE);
			else if (s == TO_PAY_AT_HALL) setStatus(o, VOUCHER_DUE_AT_HALL);
			else throw new BackendServer.Reply(1, "This order is not waiting for payment", null);
			return new JsonObject();
		});
		routes.put("orderabout/comfirmreceipt", f -> {
			JsonObject o = buyersOrder(f);
			if (o.get("OrderStatus").getAsInt() / 10 != DELIVERED / 10) throw new BackendServer.Reply(1, "This order has not been delivered", null);
			setStatus(o, COMPLETED);
			return new JsonObject();
		});
		routes.put("orderabout/savepayvoucher", f -> {
			JsonObject o = buyersOrder(f);
			int s = o.get("OrderStatus").getAsInt();
			if (s == VOUCHER_DUE || s == VOUCHER_SENT) setStatus(o, VOUCHER_SENT);
			else if (s == VOUCHER_DUE_AT_HALL || s == VOUCHER_SENT_AT_HALL) setStatus(o, VOUCHER_SENT_AT_HALL);
			else throw new BackendServer.Reply(1, "This order takes no payment voucher now", null);
			o.addProperty("PayVoucher", need(f, "PayVoucher"));
			return new JsonObject();
		});
		routes.put("common/sendpushmessage", f -> {
			JsonObject o = order(need(f, "OrderID"));
			String from = need(f, "OwnUserID"), to = need(f, "ToUserID");
			boolean parties = from.equals(o.get("BuyerID").getAsString()) && to.equals(sellerOf(o).get("userID").getAsString())
					|| to.equals(o.get("BuyerID").getAsString()) && from.equals(sellerOf(o).get("userID").getAsString());
			if (!parties) throw new BackendServer.Reply(1, "You can only remind the other party of this order", null);
			synchronized (pushes) {
				pushes.add(from + ">" + to + " type " + f.getOrDefault("Type", "0") + " order " + o.get("OrderNo").getAsString());
			}
			return new JsonObject();
		});

		// the order an order_status push names, as the legacy detail lookup gives it
		routes.put("order/index/action#get_order_detail", f -> legacyOrder(order(need(f, "orderid"))));

		// addresses
		routes.put("orderabout/getshippingaddresslist", f -> {
			JsonArray a = new JsonArray();
			for (JsonObject ad : addressesOf(need(f, "UserID"))) {
				JsonObject c = ad.deepCopy();
				c.remove("UserID");
				a.add(c);
			}
			return a;
		});
		routes.put("orderabout/updateshippingaddress", f -> {
			JsonObject u = user(f);
			String userId = u.get("userID").getAsString();
			String id = f.getOrDefault("AddressID", "0");
			JsonObject ad;
			synchronized (this) {
				if (id.isEmpty() || "0".equals(id)) {
					ad = new JsonObject();
					ad.addProperty("AddressID", String.valueOf(++nextId));
					ad.addProperty("UserID", userId);
					ad.addProperty("IsDefault", addressesOf(userId).isEmpty());
					addresses.add(ad);
				} else {
					ad = address(userId, id);
				}
				ad.addProperty("Name", need(f, "Name"));
				ad.addProperty("Phone", need(f, "Phone"));
				ad.addProperty("CountryCode", need(f, "CountryCode"));
				ad.addProperty("Country", f.getOrDefault("Country", ""));
				ad.addProperty("State", f.getOrDefault("State", ""));
				ad.addProperty("City", f.getOrDefault("City", ""));
				ad.addProperty("Address", need(f, "Address"));
				ad.addProperty("PostCode", f.getOrDefault("PostCode", ""));
				if ("1".equals(f.get("IsDefault"))) makeDefault(userId, ad);
			}
			return new JsonObject();
		});
		routes.put("orderabout/deleteshippingaddress", f -> {
			String id = need(f, "AddressID");
			synchronized (this) {
				for (Iterator<JsonElement> it = addresses.iterator(); it.hasNext();) {
					if (it.next().getAsJsonObject().get("AddressID").getAsString().equals(id)) {
						it.remove();
						return new JsonObject();
					}
				}
			}
			throw new BackendServer.Reply(1, "No such address", null);
		});
		routes.put("orderabout/setdefaultshippingaddress", f -> {
			String userId = need(f, "UserID");
			synchronized (this) {
				makeDefault(userId, address(userId, need(f, "AddressID")));
			}
			return new JsonObject();
		});
	}

	// ---------------------------------------------------------------- products

	private JsonObject user(Map<String, String> f) throws BackendServer.Reply {
		JsonObject u = store.userById(need(f, "UserID"));
		if (u == null) throw new BackendServer.Reply(1, "Please sign in again", null);
		return u;
	}

	/** The shared product record (seed.json, merged with seed-halls.json by HallRoutes). */
	private JsonObject product(String id) throws BackendServer.Reply {
		for (JsonElement e : store.seed.getAsJsonArray("products")) {
			if (e.getAsJsonObject().get("HallProductID").getAsString().equals(id)) return e.getAsJsonObject();
		}
		throw new BackendServer.Reply(1, "This product does not exist", null);
	}

	/**
	 * The product as these screens need it: defaults, then the fields of the shared product record (seed.json and
	 * seed-halls.json), then what seed-orders.json adds (specs, price tiers, stock, status).
	 */
	private JsonObject extra(JsonObject p) {
		JsonObject x = new JsonObject();
		double price = p.has("Price") ? p.get("Price").getAsDouble() : 0;
		x.addProperty("ProductID", p.get("HallProductID").getAsInt());
		x.addProperty("Status", 1);
		x.addProperty("Sales", 0);
		x.addProperty("Stock", 100);
		x.addProperty("MinNum", 1);
		x.addProperty("OldPrice", 0);
		x.addProperty("MinPrice", price);
		x.addProperty("MaxPrice", price);
		x.addProperty("Currency", "USD");
		x.addProperty("CountryCode", "CN");
		x.addProperty("CountryName", "China");
		x.addProperty("BrandLogo", "");
		x.addProperty("ProductDesc", "");
		x.add("ImageUrl", new JsonArray());
		for (String k : new String[] { "Stock", "MinNum", "OldPrice", "Currency", "CountryCode", "CountryName" }) {
			if (p.has(k) && !p.get(k).isJsonNull()) x.add(k, p.get(k).deepCopy());
		}
		if (Store.str(p, "ProductImg") != null && !Store.str(p, "ProductImg").isEmpty()) x.getAsJsonArray("ImageUrl").add(Store.str(p, "ProductImg"));
		JsonObject order = new JsonObject();
		order.add("ColorList", new JsonArray());
		order.add("SizeList", new JsonArray());
		x.add("SpecOrder", order);
		JsonObject only = new JsonObject();
		only.addProperty("ID", p.get("HallProductID").getAsLong());
		only.addProperty("Color", "");
		only.addProperty("Size", "");
		JsonArray specs = new JsonArray();
		specs.add(only);
		x.add("SpecList", specs);
		JsonObject tier = new JsonObject();
		tier.addProperty("MinNum", x.get("MinNum").getAsInt());
		tier.addProperty("MaxNum", 0);
		tier.addProperty("Price", price);
		JsonArray tiers = new JsonArray();
		tiers.add(tier);
		x.add("ProductPriceList", tiers);
		JsonObject mine = seed.getAsJsonObject("productDetails").getAsJsonObject(p.get("HallProductID").getAsString());
		if (mine != null) {
			for (Map.Entry<String, JsonElement> e : mine.entrySet()) x.add(e.getKey(), e.getValue().deepCopy());
		}
		return x;
	}

	private JsonObject hall(String id) {
		for (JsonElement e : store.seed.getAsJsonArray("halls")) {
			if (e.getAsJsonObject().get("HallID").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	/** 1 = on sale; 2 = off the shelves or out of stock. */
	private int status(JsonObject p) {
		JsonObject x = extra(p);
		return x.get("Status").getAsInt() == 1 && x.get("Stock").getAsInt() > 0 ? 1 : 2;
	}

	private JsonObject spec(JsonObject p, long id) {
		for (JsonElement e : extra(p).getAsJsonArray("SpecList")) {
			if (e.getAsJsonObject().get("ID").getAsLong() == id) return e.getAsJsonObject();
		}
		return null;
	}

	private void checkCount(JsonObject p, int count) throws BackendServer.Reply {
		JsonObject x = extra(p);
		if (count < x.get("MinNum").getAsInt()) throw new BackendServer.Reply(1, "The minimum order is " + x.get("MinNum").getAsInt(), null);
		if (count > x.get("Stock").getAsInt()) throw new BackendServer.Reply(1, "Only " + x.get("Stock").getAsInt() + " left in stock", null);
	}

	/** The unit price for a quantity: the tier with MinNum <= count < MaxNum, a MaxNum of 0 having no upper bound. */
	private double unitPrice(JsonObject p, int count) {
		for (JsonElement e : extra(p).getAsJsonArray("ProductPriceList")) {
			JsonObject t = e.getAsJsonObject();
			int max = t.get("MaxNum").getAsInt();
			if (count >= t.get("MinNum").getAsInt() && (count < max || max == 0)) return t.get("Price").getAsDouble();
		}
		return extra(p).get("MinPrice").getAsDouble();
	}

	private JsonArray list(JsonObject u, String name) {
		synchronized (u) {
			if (!u.has(name)) u.add(name, new JsonArray());
			return u.getAsJsonArray(name);
		}
	}

	private boolean contains(JsonArray a, String value) {
		for (JsonElement e : a) {
			if (e.getAsString().equals(value)) return true;
		}
		return false;
	}

	/** The user's favourite products, kept on the user record as "collectProducts" (which HallRoutes seeds and lists). */
	private JsonArray favourites(String userId) {
		JsonObject u = store.userById(userId);
		if (u == null) return new JsonArray();
		synchronized (u) {
			if (!u.has("collectProducts")) u.add("collectProducts", new JsonArray());
			return u.getAsJsonArray("collectProducts");
		}
	}

	private void setCollected(JsonObject u, String productId, boolean on) {
		JsonArray a = favourites(u.get("userID").getAsString());
		synchronized (u) {
			for (Iterator<JsonElement> it = a.iterator(); it.hasNext();) {
				if (it.next().getAsString().equals(productId)) it.remove();
			}
			if (on) a.add(productId);
		}
	}

	private JsonObject detail(String productId, String userId) throws BackendServer.Reply {
		JsonObject p = product(productId);
		JsonObject x = extra(p);
		JsonObject h = hall(p.get("HallID").getAsString());
		JsonObject d = x.deepCopy();
		d.addProperty("HallProductID", p.get("HallProductID").getAsInt());
		d.addProperty("ProductName", p.get("ProductName").getAsString());
		JsonObject hb = new JsonObject();
		hb.addProperty("HallID", h.get("HallID").getAsInt());
		hb.addProperty("HallName", h.get("HallName").getAsString());
		hb.addProperty("HallType", Store.str(h, "HallType") == null ? 0 : h.get("HallType").getAsInt());
		hb.addProperty("CreateTime", "2016-01-01 00:00:00");
		hb.addProperty("HallLog", "");
		d.add("Hall", hb);
		JsonObject owner = store.userById(h.get("UserID").getAsString());
		d.addProperty("HallUid", owner == null ? 0 : owner.get("uid").getAsInt());
		JsonObject u = userId == null ? null : store.userById(userId);
		// The owner of the hall sees his own product without the buy buttons.
		d.addProperty("State", u != null && u.get("userID").getAsString().equals(h.get("UserID").getAsString()) ? 1 : 0);
		d.addProperty("IsCollect", u != null && contains(favourites(u.get("userID").getAsString()), productId) ? 1 : 2);
		d.addProperty("IsArrivalWarn", u != null && contains(list(u, "arrivalReminders"), productId) ? 1 : 2);
		return d;
	}

	// ---------------------------------------------------------------- cart

	private List<JsonObject> cartOf(String userId) {
		List<JsonObject> a = new ArrayList<JsonObject>();
		synchronized (this) {
			for (JsonElement e : trolley) {
				if (e.getAsJsonObject().get("UserID").getAsString().equals(userId)) a.add(e.getAsJsonObject());
			}
		}
		return a;
	}

	private JsonObject line(String userId, String trolleyId) throws BackendServer.Reply {
		for (JsonObject l : cartOf(userId)) {
			if (l.get("ID").getAsString().equals(trolleyId)) return l;
		}
		throw new BackendServer.Reply(1, "This product is no longer in your cart", null);
	}

	private synchronized void remove(JsonObject line) {
		trolley.remove(line);
	}

	private static List<String> ids(String list) {
		List<String> a = new ArrayList<String>();
		for (String s : list.split(",")) {
			if (!s.trim().isEmpty()) a.add(s.trim());
		}
		return a;
	}

	/** A cart line or an order line as the app's product entity reads it. */
	private JsonObject cartItem(JsonObject line, JsonObject u) throws BackendServer.Reply {
		JsonObject p = product(line.get("HallProductID").getAsString());
		JsonObject x = extra(p);
		JsonObject h = hall(p.get("HallID").getAsString());
		JsonObject s = spec(p, line.get("StoreID").getAsLong());
		JsonObject i = new JsonObject();
		if (line.has("ID")) i.addProperty("ID", line.get("ID").getAsString());
		i.addProperty("HallProductID", p.get("HallProductID").getAsLong());
		i.addProperty("HallID", h.get("HallID").getAsInt());
		i.addProperty("HallName", h.get("HallName").getAsString());
		i.addProperty("HallType", Store.str(h, "HallType") == null ? 0 : h.get("HallType").getAsInt());
		i.addProperty("StoreID", line.get("StoreID").getAsLong());
		i.addProperty("ProductName", p.get("ProductName").getAsString());
		i.addProperty("ProductImg", x.getAsJsonArray("ImageUrl").size() > 0 ? x.getAsJsonArray("ImageUrl").get(0).getAsString() : "");
		i.addProperty("OldPrice", x.get("OldPrice").getAsDouble());
		i.addProperty("Price", unitPrice(p, line.get("Count").getAsInt()));
		i.addProperty("MinPrice", x.get("MinPrice").getAsDouble());
		i.addProperty("MaxPrice", x.get("MaxPrice").getAsDouble());
		i.addProperty("MinNum", x.get("MinNum").getAsInt());
		String color = s == null ? "" : Store.str(s, "Color"), size = s == null ? "" : Store.str(s, "Size");
		i.addProperty("Color", color);
		i.addProperty("Size", size);
		i.addProperty("Spec", (color + " " + size).trim());
		i.addProperty("Count", line.get("Count").getAsInt());
		i.addProperty("Status", status(p));
		i.addProperty("CreateTime", Store.str(line, "CreateTime"));
		i.addProperty("CountryCode", x.get("CountryCode").getAsString());
		i.addProperty("CountryName", x.get("CountryName").getAsString());
		i.addProperty("Currency", x.get("Currency").getAsString());
		i.addProperty("Stock", x.get("Stock").getAsInt());
		i.addProperty("IsCollect", u != null && contains(favourites(u.get("userID").getAsString()), p.get("HallProductID").getAsString()) ? 1 : 2);
		i.add("ProductPriceList", x.getAsJsonArray("ProductPriceList").deepCopy());
		return i;
	}

	// ---------------------------------------------------------------- addresses

	private List<JsonObject> addressesOf(String userId) {
		List<JsonObject> a = new ArrayList<JsonObject>();
		synchronized (this) {
			for (JsonElement e : addresses) {
				if (e.getAsJsonObject().get("UserID").getAsString().equals(userId)) a.add(e.getAsJsonObject());
			}
		}
		return a;
	}

	private JsonObject address(String userId, String id) throws BackendServer.Reply {
		for (JsonObject a : addressesOf(userId)) {
			if (a.get("AddressID").getAsString().equals(id)) return a;
		}
		throw new BackendServer.Reply(1, "No such address", null);
	}

	private void makeDefault(String userId, JsonObject ad) {
		for (JsonObject a : addressesOf(userId)) a.addProperty("IsDefault", a == ad);
	}

	private JsonObject pickUpPlace(JsonObject h) {
		JsonObject a = new JsonObject();
		JsonObject owner = store.userById(h.get("UserID").getAsString());
		JsonObject x = seed.getAsJsonObject("pickUp").getAsJsonObject(h.get("HallID").getAsString());
		a.addProperty("HallID", h.get("HallID").getAsInt());
		a.addProperty("HallName", h.get("HallName").getAsString());
		a.addProperty("HallAddress", h.get("Address").getAsString());
		a.addProperty("Mobile", owner == null ? "" : Store.str(owner, "phone"));
		a.addProperty("OpenTimes", x == null ? "" : x.get("OpenTimes").getAsString());
		return a;
	}

	// ---------------------------------------------------------------- orders

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String now() {
		return BackendServer.chinaTime("yyyy-MM-dd HH:mm:ss");
	}

	private static String money(double d) {
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(d);
	}

	/**
	 * Places one order of a hall. Delivery (OrderGetType 1) needs an address of the buyer in the country the product
	 * is sold to and is paid by transfer; its freight is quoted by the seller, so it waits for the seller's reply.
	 * Pick-up (2) needs a pick-up place of the hall; paid by transfer it is to be paid at once, paid on arrival it
	 * waits for the seller.
	 */
	private void placeOrder(JsonObject u, String hallId, List<JsonObject> lines, String getType, String payType, String addressId,
			String takeHallId, String note) throws BackendServer.Reply {
		JsonObject h = hall(hallId);
		if (h == null) throw new BackendServer.Reply(1, "This hall does not exist", null);
		int method = getType == null ? 0 : Integer.parseInt(getType);
		int pay = payType == null ? 0 : Integer.parseInt(payType);
		JsonObject o = new JsonObject();
		JsonArray products = new JsonArray();
		double amount = 0;
		String currency = null;
		for (JsonObject l : lines) {
			JsonObject p = product(l.get("HallProductID").getAsString());
			if (!p.get("HallID").getAsString().equals(hallId)) throw new BackendServer.Reply(1, "All products of an order must come from one hall", null);
			if (status(p) != 1) throw new BackendServer.Reply(1, p.get("ProductName").getAsString() + " is no longer on sale", null);
			checkCount(p, l.get("Count").getAsInt());
			JsonObject item = cartItem(l, null);
			item.remove("ID");
			item.remove("IsCollect");
			products.add(item);
			amount += unitPrice(p, l.get("Count").getAsInt()) * l.get("Count").getAsInt();
			currency = extra(p).get("Currency").getAsString();
		}
		String countryCode = products.get(0).getAsJsonObject().get("CountryCode").getAsString();
		if (method == 1) {
			if (pay != 1) throw new BackendServer.Reply(1, "Delivered orders are paid by transfer", null);
			JsonObject ad = address(u.get("userID").getAsString(), addressId == null ? "" : addressId);
			if (!countryCode.equals(Store.str(ad, "CountryCode"))) throw new BackendServer.Reply(1, "This product cannot be delivered to that address", null);
			JsonObject a = new JsonObject();
			a.addProperty("ID", ad.get("AddressID").getAsString());
			a.addProperty("PostNo", Store.str(ad, "PostCode"));
			a.addProperty("FullName", Store.str(ad, "Name"));
			a.addProperty("Address", Store.str(ad, "Address"));
			a.addProperty("Phone", Store.str(ad, "Phone"));
			o.add("Address", a);
			o.addProperty("FreightAmount", "To be quoted");
			o.addProperty("TotalMoney", "To be quoted");
			o.addProperty("OrderStatus", AWAITING_REPLY);
		} else if (method == 2) {
			if (pay != 1 && pay != 2) throw new BackendServer.Reply(1, "Please choose a pay mode", null);
			JsonObject take = takeHallId == null ? null : hall(takeHallId);
			if (take == null || !take.get("HallID").getAsString().equals(hallId)) throw new BackendServer.Reply(1, "Please choose a pick-up place", null);
			JsonObject place = pickUpPlace(take);
			JsonObject t = place.deepCopy();
			t.addProperty("Name", place.get("HallName").getAsString());
			t.addProperty("Tel", place.get("Mobile").getAsString());
			t.addProperty("Address", place.get("HallAddress").getAsString());
			o.add("TakeHall", t);
			o.addProperty("FreightAmount", money(0));
			o.addProperty("TotalMoney", money(amount));
			o.addProperty("OrderStatus", pay == 1 ? TO_PAY_AT_HALL : AWAITING_REPLY);
		} else {
			throw new BackendServer.Reply(1, "Please choose a delivery mode", null);
		}
		synchronized (this) {
			int id = ++nextId;
			o.addProperty("OrderID", String.valueOf(id));
			o.addProperty("OrderNo", "GT" + BackendServer.chinaTime("yyyyMMdd") + id);
			o.addProperty("BuyerID", u.get("userID").getAsString());
			o.addProperty("HallID", h.get("HallID").getAsLong());
			o.addProperty("OrderMethod", method);
			o.addProperty("PayType", pay);
			o.addProperty("OrderAmount", money(amount));
			o.addProperty("Currency", currency);
			o.addProperty("Note", note == null ? "" : note);
			o.addProperty("CreateTime", now());
			o.add("OrderProductModelList", products);
			orders.add(o);
		}
	}

	/** The orders the user placed (type 0) or received as a seller (else); read by AccountRoutes for the wallet overview. */
	List<JsonObject> ordersOf(String userId, int type) {
		List<JsonObject> a = new ArrayList<JsonObject>();
		synchronized (this) {
			for (JsonElement e : orders) {
				JsonObject o = e.getAsJsonObject();
				String who = type == 0 ? o.get("BuyerID").getAsString() : sellerOf(o).get("userID").getAsString();
				if (who.equals(userId)) a.add(o);
			}
		}
		return a;
	}

	/** The orders each of the two users (userIDs) placed in a hall of the other; read by ChatRoutes. */
	List<JsonObject> ordersBetween(String userId, String otherId) {
		List<JsonObject> a = new ArrayList<JsonObject>();
		for (String[] pair : new String[][] { { userId, otherId }, { otherId, userId } }) {
			for (JsonObject o : ordersOf(pair[0], 0)) {
				JsonObject seller = sellerOf(o);
				if (seller != null && pair[1].equals(seller.get("userID").getAsString())) a.add(o);
			}
		}
		return a;
	}

	private JsonObject sellerOf(JsonObject o) {
		JsonObject h = hall(o.get("HallID").getAsString());
		return store.userById(h.get("UserID").getAsString());
	}

	private boolean matches(JsonObject o, String words) {
		if (o.get("OrderNo").getAsString().toLowerCase(Locale.ROOT).contains(words)) return true;
		if (hall(o.get("HallID").getAsString()).get("HallName").getAsString().toLowerCase(Locale.ROOT).contains(words)) return true;
		for (JsonElement p : o.getAsJsonArray("OrderProductModelList")) {
			if (p.getAsJsonObject().get("ProductName").getAsString().toLowerCase(Locale.ROOT).contains(words)) return true;
		}
		return false;
	}

	/** The order as the legacy detail lookup gives it: its time in Unix seconds (China time), amounts as text. */
	private JsonObject legacyOrder(JsonObject o) {
		JsonObject d = new JsonObject();
		synchronized (this) {
			d.addProperty("orderNo", o.get("OrderNo").getAsString());
			d.addProperty("orderStatus", seed.getAsJsonObject("statusNames").get(o.get("OrderStatus").getAsString()).getAsString());
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
			time.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
			try {
				d.addProperty("orderCreatedTime", String.valueOf(time.parse(o.get("CreateTime").getAsString()).getTime() / 1000));
			} catch (java.text.ParseException e) {
				throw new IllegalStateException(e);
			}
			boolean express = o.get("OrderMethod").getAsInt() == 1;
			JsonObject to = express ? o.getAsJsonObject("Address") : o.getAsJsonObject("TakeHall");
			d.addProperty("deliveryWay", express ? "Express delivery" : "Pick up at the hall");
			d.addProperty("congisee", to.get(express ? "FullName" : "Name").getAsString());
			d.addProperty("congiseeAddr", to.get("Address").getAsString());
			d.addProperty("contctNum", to.get(express ? "Phone" : "Tel").getAsString());
			d.addProperty("deliveryFee", o.get("FreightAmount").getAsString());
			d.addProperty("shopsTotalAmount", o.get("OrderAmount").getAsString());
			d.addProperty("orderTotalAmount", o.get("TotalMoney").getAsString());
			JsonArray items = new JsonArray();
			for (JsonElement e : o.getAsJsonArray("OrderProductModelList")) {
				JsonObject p = e.getAsJsonObject(), c = new JsonObject();
				c.addProperty("productIMG", p.get("ProductImg").getAsString());
				c.addProperty("productName", p.get("ProductName").getAsString());
				c.addProperty("salePrice", money(p.get("Price").getAsDouble()));
				c.addProperty("productQuantity", p.get("Count").getAsInt());
				items.add(c);
			}
			d.add("commodityList", items);
		}
		return d;
	}

	private JsonObject order(String id) throws BackendServer.Reply {
		synchronized (this) {
			for (JsonElement e : orders) {
				if (e.getAsJsonObject().get("OrderID").getAsString().equals(id)) return e.getAsJsonObject();
			}
		}
		throw new BackendServer.Reply(1, "This order does not exist", null);
	}

	private JsonObject buyersOrder(Map<String, String> f) throws BackendServer.Reply {
		JsonObject o = order(need(f, "OrderID"));
		if (!o.get("BuyerID").getAsString().equals(need(f, "UserID"))) throw new BackendServer.Reply(1, "This is not your order", null);
		return o;
	}

	private synchronized void setStatus(JsonObject o, int status) {
		o.addProperty("OrderStatus", status);
	}

	/** The order as the viewer sees it: UserID and Uid name the other party (the seller for a purchase, the buyer for a sale). */
	private JsonObject view(JsonObject o, int type) {
		JsonObject v;
		synchronized (this) {
			v = o.deepCopy();
		}
		JsonObject other = type == 0 ? sellerOf(o) : store.userById(o.get("BuyerID").getAsString());
		v.remove("BuyerID");
		v.addProperty("UserID", other.get("userID").getAsLong());
		v.addProperty("Uid", other.get("uid").getAsLong());
		v.addProperty("HallName", hall(o.get("HallID").getAsString()).get("HallName").getAsString());
		int status = o.get("OrderStatus").getAsInt();
		v.addProperty("OrderStatusName", seed.getAsJsonObject("statusNames").get(String.valueOf(status)).getAsString());
		v.addProperty("POrderStatusName", seed.getAsJsonArray("stageNames").get(status / 10).getAsString());
		int method = o.get("OrderMethod").getAsInt();
		v.addProperty("GetTypeName", method == 1 ? "Express delivery" : "Pick up at the hall");
		v.addProperty("PayTypeName", o.get("PayType").getAsInt() == 1 ? "Bank transfer" : "Pay on arrival");
		v.addProperty("CollectionAccount", seed.getAsJsonObject("collectionAccounts").get(o.get("HallID").getAsString()).getAsString());
		if (!v.has("CancelRecord")) v.add("CancelRecord", com.google.gson.JsonNull.INSTANCE);
		if (!v.has("PayVoucher")) v.addProperty("PayVoucher", "");
		return v;
	}
}
