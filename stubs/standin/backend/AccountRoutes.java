/*
 * Part of the backend stand-in (see BackendServer): the routes of the user's own account — wallet (balances,
 * funds detail, top-up, bank card, withdrawal, trade password; the overview and transaction list of the wallet push's
 * User/UserMobile.ashx), invitations (a sign-up with a user's code joins them) and lottery records (with the prizes won by shaking), the profile
 * edits, the settings (password, language, feedback) and the app version checks (About's and the background one, from
 * one record) with its APK download.
 * Seeded from seed-account.json beside this file; the profile edits change the users of the Store.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.backend.BackendServer.Reply;
import standin.backend.BackendServer.Route;

/**
 * Each route is a lambda from the request's field map to a reply, put into the server's route map
 * under a lower-case path key, and a refusal is thrown as a Reply carrying a code and message.
 * Mutable state is the JSON tree parsed from seed-account.json: wallets, transactions, invitations
 * and lottery are references into it, so top-ups, withdrawals, trade password changes, invitations
 * and prizes edit it in memory, and this class never writes it back. Users belong to the server's
 * Store, and the profile routes change those JsonObjects in place. addTo must run before any route
 * or before invited and prizeWon are called from other groups, because it loads the seed and takes
 * the store.
 */
class AccountRoutes implements BackendServer.RouteGroup {

	/** Trade password check (changeType) values the wallet screens send. */
	private static final String CHANGE = "1", SET = "2", VERIFY = "3", RESET = "4";
	/**
	 * Checked with >= in checkTradePassword, so the third wrong entry locks: tries go 0 to 1 (code
	 * 2), 1 to 2 (code 2), then 2 to 3 (code 1).
	 */
	private static final int MAX_TRIES = 3;

	/**
	 * The parsed seed is the live state, not only the start state, because its arrays and wallets
	 * are edited in place.
	 */
	private JsonObject seed;
	private JsonObject wallets;
	private JsonArray transactions;
	/**
	 * Top-up orders from service/recharge, each stored with Paid false; recording one leaves the
	 * wallet balance unchanged.
	 */
	private final List<JsonObject> recharges = new ArrayList<JsonObject>();
	/**
	 * Package-visible so other backend classes can read submitted suggestions; appends synchronize
	 * on the list itself.
	 */
	final List<JsonObject> feedback = new ArrayList<JsonObject>();
	/**
	 * One counter serves both recharge order numbers and new transaction IDs; it is
	 * pre-incremented under the lock on this, so the first value handed out is 9001.
	 */
	private int nextId = 9000;
	private Store store;
	/**
	 * Prefix of download URLs; the seed's apkPath is appended to it with no separator added.
	 */
	private String fixedRoot;

	@Override
	public void addTo(BackendServer server, Map<String, Route> routes) {
		// The resource is resolved relative to this class's package, and try-with-resources closes
		// the stream once parsing ends.
		try (InputStream in = AccountRoutes.class.getResourceAsStream("seed-account.json")) {
			// getAsJsonObject throws IllegalStateException if the top-level JSON value is not an
			// object.
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			// Wrapped unchecked because addTo declares no checked exceptions; this also covers a
			// failure while closing the stream.
			throw new IllegalStateException(e);
		}
		// Must be set before any route runs, since user() and the profile routes read it.
		store = server.store();
		// References into seed, not copies, so writes through wallets and transactions also change
		// seed.
		wallets = seed.getAsJsonObject("wallets");
		transactions = seed.getAsJsonArray("transactions");
		fixedRoot = "http://service.example/";
		// Each add method only registers lambdas; addUpgrade is the exception that reads its seed
		// record now, the others read the seed at request time.
		addWallet(routes);
		addInvitations(routes);
		addProfile(routes);
		addSettings(routes);
		addUpgrade(routes);
		addWalletWebApi(server, routes);
	}

	// ---------------------------------------------------------------- helpers

	private static String now() {
		// The minute-precision, zero-padded pattern makes DealsDate strings sort lexically in time
		// order, which the date filter of gettransactionlist relies on.
		return BackendServer.chinaTime("yyyy-MM-dd HH:mm");
	}

	private static String money(double v) {
		// Locale.ROOT keeps a dot as decimal separator whatever the default locale; 3.5 gives
		// "3.50" and 0.004 gives "0.00".
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private JsonObject user(Map<String, String> f) throws Reply {
		// An id not found in the Store answers code 1 with an empty data object.
		JsonObject u = store.userById(BackendServer.need(f, "UserID", "userid"));
		if (u == null) throw new Reply(1, "no such user", new JsonObject());
		return u;
	}

	/** The wallet of a user; a user without one gets an empty wallet on first use. */
	private synchronized JsonObject wallet(String userID) {
		// Gson returns null for an absent key, which is what triggers creation; the method is
		// synchronized so two first uses cannot create two wallets.
		JsonObject w = wallets.getAsJsonObject(userID);
		if (w == null) {
			w = new JsonObject();
			w.addProperty("USD", 0.0);
			w.addProperty("CNY", 0.0);
			w.addProperty("FrozenUSD", 0.0);
			w.addProperty("FrozenCNY", 0.0);
			// Stored as JSON null rather than left out; bank() treats null and absent the same
			// way.
			w.add("tradePassword", null);
			w.add("bank", null);
			wallets.add(userID, w);
		}
		return w;
	}

	private static JsonObject bank(JsonObject w) {
		JsonElement b = w.get("bank");
		// A missing key and a JSON null both mean no card is bound.
		return b == null || b.isJsonNull() ? null : b.getAsJsonObject();
	}

	private static String tradePassword(JsonObject w) {
		return Store.str(w, "tradePassword");
	}

	private static String currency(Map<String, String> f) throws Reply {
		// Upper-cased with Locale.ROOT, so "usd" is accepted; only USD and CNY, the wallet's
		// balance keys, pass.
		String c = BackendServer.need(f, "CurrencyType").toUpperCase(Locale.ROOT);
		if (!c.equals("USD") && !c.equals("CNY")) throw new Reply(1, "Unknown currency " + c, new JsonObject());
		return c;
	}

	private static double amount(Map<String, String> f, String key) throws Reply {
		try {
			double v = Double.parseDouble(BackendServer.need(f, key));
			// Zero and negative amounts go through the same catch as unparseable text, so all
			// three answer the same message.
			if (v <= 0) throw new NumberFormatException();
			return v;
		} catch (NumberFormatException e) {
			throw new Reply(1, "The amount is not valid", new JsonObject());
		}
	}

	private JsonObject transaction(int id) {
		// Linear scan: every transaction needs an integer ID, since get("ID") is read on each one
		// before a match.
		for (JsonElement e : transactions) {
			if (e.getAsJsonObject().get("ID").getAsInt() == id) return e.getAsJsonObject();
		}
		return null;
	}

	/** A page (1-based) of a list. */
	private static JsonArray page(List<JsonObject> all, Map<String, String> f, String indexKey, String sizeKey) {
		// Defaults are page 1 with 10 rows.
		int index = 1, size = 10;
		try {
			// Values below 1 are raised to 1; a non-numeric value stops parsing there, so a good
			// index with a bad size keeps the parsed index and size 10.
			index = Math.max(1, Integer.parseInt(f.getOrDefault(indexKey, "1")));
			size = Math.max(1, Integer.parseInt(f.getOrDefault(sizeKey, "10")));
		} catch (NumberFormatException ignored) {
		}
		JsonArray a = new JsonArray();
		// Worked: 25 items, page 2 of size 10 gives items 10 to 19, page 3 gives 20 to 24, page 4
		// an empty array.
		for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) a.add(all.get(i));
		return a;
	}

	// ---------------------------------------------------------------- wallet

	private void addWallet(Map<String, Route> routes) {
		routes.put("service/getmypurse", f -> {
			// The id is read from the Store record, not the request, so the wallet key is the
			// stored userID.
			String id = user(f).get("userID").getAsString();
			JsonObject w = wallet(id);
			JsonObject d = new JsonObject();
			// Requires numeric userIDs; a non-numeric one throws NumberFormatException here.
			d.addProperty("UserID", Integer.parseInt(id));
			d.addProperty("USD", money(w.get("USD").getAsDouble()));
			d.addProperty("CNY", money(w.get("CNY").getAsDouble()));
			d.addProperty("FrozenUSD", money(w.get("FrozenUSD").getAsDouble()));
			d.addProperty("FrozenCNY", money(w.get("FrozenCNY").getAsDouble()));
			// IsPassword is true as soon as any trade password string exists.
			d.addProperty("IsPassword", tradePassword(w) != null);
			JsonObject b = bank(w);
			d.addProperty("IsBankInfo", b != null);
			// The bound card's fields are copied into the reply next to its derived BankInfoID.
			if (b != null) putBank(d, b, id);
			return d;
		});
		routes.put("service/getfundsdetail", f -> {
			String id = user(f).get("userID").getAsString();
			String currency = currency(f);
			List<JsonObject> mine = new ArrayList<JsonObject>();
			// The running balance is rebuilt from this user's transactions in this currency in
			// list order, without reading the wallet's stored balance; +100 then -30 give Balance
			// 100.00 then 70.00.
			double balance = 0;
			for (JsonElement e : transactions) {
				JsonObject t = e.getAsJsonObject();
				if (id.equals(Store.str(t, "UserID")) && currency.equals(Store.str(t, "CurrencyType"))) {
					double v = t.get("DealsNumber").getAsDouble();
					balance += "-".equals(Store.str(t, "OutorIn")) ? -v : v;
					JsonObject row = t.deepCopy();
					row.addProperty("DealsNumber", money(v));
					row.addProperty("Balance", money(balance));
					// Transactions created by saverechargeinfo carry no DealsNo, so their numeric
					// ID stands in.
					row.addProperty("DealsNo", Store.str(t, "DealsNo") == null ? String.valueOf(t.get("ID").getAsInt()) : Store.str(t, "DealsNo"));
					// Removed from a deep copy, so the stored transaction keeps its UserID.
					row.remove("UserID");
					// Front insertion lists newest first while each row keeps the balance as it
					// stood after that transaction.
					mine.add(0, row);
				}
			}
			JsonObject d = new JsonObject();
			d.add("InfoList", page(mine, f, "pageIndex", "pageSize"));
			// TotalCount counts all matching rows, not just the returned page.
			d.addProperty("TotalCount", mine.size());
			return d;
		});
		routes.put("moneyabout/getaccessdetailsbydetailid", f -> {
			JsonObject t;
			try {
				// An unparseable ID and an unknown one both end in the same "No such transaction"
				// reply.
				t = transaction(Integer.parseInt(BackendServer.need(f, "ID")));
			} catch (NumberFormatException e) {
				t = null;
			}
			if (t == null) throw new Reply(1, "No such transaction", new JsonObject());
			JsonObject d = new JsonObject();
			d.addProperty("name", Store.str(t, "DealsName"));
			JsonArray steps = new JsonArray();
			// The first step is always marked 1; a withdrawal adds a payout step marked 1 only
			// when Status is "done", and saverechargeinfo creates them "pending", so new ones show
			// 0.
			steps.add(step("Submitted", Store.str(t, "DealsDate"), 1));
			if ("cashing".equals(Store.str(t, "DealsType"))) {
				steps.add(step("Paid out to the bank card", "", "done".equals(Store.str(t, "Status")) ? 1 : 0));
			}
			d.add("statusModel", steps);
			return d;
		});
		routes.put("service/recharge", f -> {
			String id = user(f).get("userID").getAsString();
			double count = amount(f, "RechargeCount");
			// Runs after amount(), so an invalid amount is reported first; the code only has to be
			// non-empty, not in cashingCountries.
			if (BackendServer.need(f, "CountryCode").isEmpty()) throw new Reply(1, "Choose a country", new JsonObject());
			JsonObject r = new JsonObject();
			synchronized (this) {
				// Order number is "RC" + userID + counter: user 12 with nextId at 9000 gives
				// RC129001.
				r.addProperty("OrderNo", "RC" + id + (++nextId));
			}
			r.addProperty("UserID", id);
			r.addProperty("CurrencyType", currency(f));
			r.addProperty("RechargeCount", money(count));
			r.addProperty("CountryCode", f.get("CountryCode"));
			r.addProperty("Paid", false);
			recharges.add(r);
			JsonObject d = new JsonObject();
			d.addProperty("OrderNo", r.get("OrderNo").getAsString());
			return d;
		});
		routes.put("service/countryiscashing", f -> {
			user(f);
			String code = BackendServer.need(f, "CountryCode");
			boolean supported = false;
			// Case-insensitive match against the seed's cashingCountries; the loop checks every
			// entry even after a hit.
			for (JsonElement c : seed.getAsJsonArray("cashingCountries")) {
				if (c.getAsString().equalsIgnoreCase(code)) supported = true;
			}
			JsonObject d = new JsonObject();
			d.addProperty("IsSupport", supported);
			return d;
		});
		routes.put("service/savebankinfo", f -> {
			// Replaces any card already bound: a wallet holds one card.
			JsonObject w = wallet(user(f).get("userID").getAsString());
			JsonObject b = new JsonObject();
			b.addProperty("CardholderName", BackendServer.need(f, "CardholderName"));
			b.addProperty("BankName", BackendServer.need(f, "BankName"));
			b.addProperty("BankCard", BackendServer.need(f, "BankCard"));
			// SWIFTID is optional and defaults to empty; it is stored under the key SWIFTIDP.
			b.addProperty("SWIFTIDP", f.getOrDefault("SWIFTID", ""));
			b.addProperty("CountryCode", BackendServer.need(f, "CountryCode"));
			w.add("bank", b);
			return new JsonObject();
		});
		routes.put("service/getbankinfo", f -> {
			String id = user(f).get("userID").getAsString();
			JsonObject b = bank(wallet(id));
			if (b == null) throw new Reply(1, "No bank card is bound", new JsonObject());
			JsonObject d = new JsonObject();
			putBank(d, b, id);
			return d;
		});
		routes.put("service/saverechargeinfo", f -> {
			String id = user(f).get("userID").getAsString();
			JsonObject w = wallet(id);
			// The app must send the id bankId derives for this user: for userID 12345 that is
			// 82345.
			if (bank(w) == null || !String.valueOf(bankId(id)).equals(f.get("BankInfoID")))
				throw new Reply(1, "The bank card is not bound to this wallet", new JsonObject());
			String currency = currency(f);
			double count = amount(f, "RechargeCount");
			// The balance check and both updates share one lock on this, so two concurrent
			// withdrawals cannot both pass the check against the same balance.
			synchronized (this) {
				double balance = w.get(currency).getAsDouble();
				if (count > balance) throw new Reply(1, "The amount is more than the balance", new JsonObject());
				// A withdrawal moves the amount from available to frozen: USD 100 and FrozenUSD 0
				// with a withdrawal of 40 become 60 and 40.
				w.addProperty(currency, balance - count);
				w.addProperty("Frozen" + currency, w.get("Frozen" + currency).getAsDouble() + count);
				JsonObject t = new JsonObject();
				t.addProperty("ID", ++nextId);
				t.addProperty("UserID", id);
				t.addProperty("CurrencyType", currency);
				t.addProperty("OutorIn", "-");
				t.addProperty("DealsNumber", count);
				t.addProperty("DealsType", "cashing");
				t.addProperty("DealsName", "Withdrawal to " + bank(w).get("BankName").getAsString());
				t.addProperty("DealsDate", now());
				t.addProperty("Status", "pending");
				// Appended to the seed's list, so it appears in getfundsdetail, the access detail
				// and the web API transaction list.
				transactions.add(t);
				JsonObject d = new JsonObject();
				d.addProperty("RechargeInfoID", t.get("ID").getAsInt());
				return d;
			}
		});
		routes.put("service/changesettradepassword", f -> {
			JsonObject u = user(f);
			JsonObject w = wallet(u.get("userID").getAsString());
			// changeType picks the branch; VERIFY only checks a password and changes nothing.
			String type = BackendServer.need(f, "changeType");
			String current = tradePassword(w);
			String next = f.getOrDefault("NewPassword", "");
			if (VERIFY.equals(type)) {
				if (current == null) throw new Reply(2, "No trade password is set", new JsonObject());
				// For VERIFY the candidate is NewPassword, defaulting to "", which counts as a
				// wrong try if it does not match.
				checkTradePassword(w, current, next);
				return new JsonObject();
			}
			if (SET.equals(type)) {
				if (current != null) throw new Reply(2, "A trade password is already set", new JsonObject());
			} else if (CHANGE.equals(type)) {
				if (current == null) throw new Reply(2, "No trade password is set", new JsonObject());
				// A missing OldPassword is null, which never equals the current password, so it
				// counts as a wrong try.
				checkTradePassword(w, current, f.get("OldPassword"));
			} else if (RESET.equals(type)) {
				String phone = BackendServer.need(f, "Phone");
				// The phone must be the one stored on this account before the SMS code is even
				// looked at.
				if (!phone.equals(Store.str(u, "phone")))
					throw new Reply(2, "The phone number does not belong to this account", new JsonObject());
				String code = f.get("ValCode");
				// The code is looked up in store.smsCodes by phone number.
				if (code == null || !code.equals(store.smsCodes.get(phone)))
					throw new Reply(2, "The verification code is wrong", new JsonObject());
				// Removed before the six-digit check, so a reset refused for a bad new password
				// needs a fresh code.
				store.smsCodes.remove(phone);
			} else {
				throw new Reply(2, "Unknown change type " + type, new JsonObject());
			}
			// Applies to SET, CHANGE and RESET, after the old password or SMS check has already
			// passed.
			if (!next.matches("\\d{6}")) throw new Reply(2, "The trade password must be 6 digits", new JsonObject());
			w.addProperty("tradePassword", next);
			// Clearing wrongTries unlocks the password; RESET never calls checkTradePassword, so
			// it works while locked.
			w.addProperty("wrongTries", 0);
			return new JsonObject();
		});
	}

	/**
	 * A wrong trade password answers code 2; after MAX_TRIES wrong ones in a row the password is locked
	 * (code 1, the screens then offer the reset) until it is reset by SMS.
	 */
	private static synchronized void checkTradePassword(JsonObject w, String current, String given) throws Reply {
		// A wallet without wrongTries counts as 0; being static synchronized, this locks on the
		// class, not on the route group.
		int tries = w.has("wrongTries") ? w.get("wrongTries").getAsInt() : 0;
		// Once locked, even the right password answers code 1.
		if (tries >= MAX_TRIES) throw new Reply(1, "Too many wrong tries: reset the trade password", new JsonObject());
		if (!current.equals(given)) {
			w.addProperty("wrongTries", ++tries);
			if (tries >= MAX_TRIES) throw new Reply(1, "Too many wrong tries: reset the trade password", new JsonObject());
			throw new Reply(2, "The trade password is wrong", new JsonObject());
		}
		// A right password clears the count, so only consecutive wrong entries lock.
		w.addProperty("wrongTries", 0);
	}

	private static JsonObject step(String name, String time, int check) {
		JsonObject s = new JsonObject();
		s.addProperty("name", name);
		s.addProperty("CreateTime", time);
		// Check is 1 for a step reached and 0 for one still pending, as the access-detail route
		// sets it.
		s.addProperty("Check", check);
		return s;
	}

	/** One bank card per wallet: its id is derived from the owner. */
	private static int bankId(String userID) {
		// userID "12345" gives 80000 + 2345 = 82345; ids that differ by a multiple of 10000 get
		// the same card id.
		return 80000 + Integer.parseInt(userID) % 10000;
	}

	private void putBank(JsonObject d, JsonObject b, String userID) {
		d.addProperty("BankInfoID", bankId(userID));
		// Deep copies keep later edits to the reply from reaching the stored card.
		for (Map.Entry<String, JsonElement> e : b.entrySet()) d.add(e.getKey(), e.getValue().deepCopy());
	}

	// ---------------------------------------------------------------- invitations, lottery

	private void addInvitations(Map<String, Route> routes) {
		routes.put("userabout/getinvitelist", f -> {
			// InviteID is the inviter's userID; it is not checked against the Store here.
			String inviter = BackendServer.need(f, "InviteID");
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonElement e : seed.getAsJsonArray("invitations")) {
				JsonObject i = e.getAsJsonObject();
				if (!inviter.equals(Store.str(i, "InviteID"))) continue;
				// Time is split at spaces into date and clock parts; a Time with no space gives an
				// empty TimeHourMinites.
				String[] time = Store.str(i, "Time").split(" ");
				JsonObject row = new JsonObject();
				row.addProperty("IncomeType", i.get("IncomeType").getAsInt());
				row.addProperty("Myoney", money(i.get("Myoney").getAsDouble()));
				row.addProperty("TimeYearMonth", time[0]);
				row.addProperty("TimeHourMinites", time.length > 1 ? time[1] : "");
				row.addProperty("UserName", Store.str(i, "UserName"));
				mine.add(row);
			}
			// Answers the bare page array with no total; rows keep seed order, so older
			// invitations come first.
			return page(mine, f, "PageIndex", "PageSize");
		});
		routes.put("userabout/getinvitemoney", f -> {
			String inviter = BackendServer.need(f, "InviteID");
			double total = 0, notCredited = 0;
			for (JsonElement e : seed.getAsJsonArray("invitations")) {
				JsonObject i = e.getAsJsonObject();
				if (!inviter.equals(Store.str(i, "InviteID"))) continue;
				total += i.get("Myoney").getAsDouble();
				// TotalAmount sums every reward, NotAccount only those with Credited false: 5
				// credited and 5 not give 10.00 and 5.00.
				if (!i.get("Credited").getAsBoolean()) notCredited += i.get("Myoney").getAsDouble();
			}
			JsonObject d = new JsonObject();
			d.addProperty("TotalAmount", money(total));
			d.addProperty("NotAccount", money(notCredited));
			return d;
		});
		routes.put("service/getmylotterydetail", f -> {
			String id = user(f).get("userID").getAsString();
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonElement e : seed.getAsJsonArray("lottery")) {
				JsonObject l = e.getAsJsonObject();
				if (!id.equals(Store.str(l, "UserID"))) continue;
				JsonObject row = new JsonObject();
				row.addProperty("Name", Store.str(l, "Name"));
				row.addProperty("CreateTime", Store.str(l, "CreateTime"));
				// Front insertion lists the newest prize first.
				mine.add(0, row);
			}
			return page(mine, f, "PageIndex", "PageSize");
		});
	}

	/** A sign-up with a user's invitation code (their userID) joins that user's invitations, not yet credited. */
	void invited(String inviteCode, JsonObject newUser) {
		// The code is trimmed and looked up as a userID; a null or unknown code does nothing.
		JsonObject inviter = inviteCode == null ? null : store.userById(inviteCode.trim());
		if (inviter == null) return;
		JsonObject i = new JsonObject();
		i.addProperty("InviteID", Store.str(inviter, "userID"));
		i.addProperty("UserName", Store.str(newUser, "userName"));
		// The reward comes from the seed's inviteReward and stays not credited, so it counts in
		// NotAccount.
		i.addProperty("Myoney", seed.get("inviteReward").getAsDouble());
		i.addProperty("IncomeType", 1);
		i.addProperty("Time", now());
		i.addProperty("Credited", false);
		// Locks on this, the same lock as prizeWon and the wallet routes' blocks.
		synchronized (this) {
			seed.getAsJsonArray("invitations").add(i);
		}
	}

	/** A prize the user won in the lucky draw (MiscRoutes) joins the user's lottery record. */
	synchronized void prizeWon(String userID, String name) {
		JsonObject l = new JsonObject();
		l.addProperty("UserID", userID);
		l.addProperty("Name", name);
		l.addProperty("CreateTime", now());
		seed.getAsJsonArray("lottery").add(l);
	}

	// ---------------------------------------------------------------- the wallet push's web API

	/** Type codes of the wallet screen's filter: 1 top-up, 2 order, 3 frozen, 4 withdrawal, 5 refund. */
	private static String typeCode(JsonObject t) {
		String type = Store.str(t, "DealsType");
		// Any other DealsType, including none, maps to "2", order.
		if ("recharge".equals(type)) return "1";
		if ("frozen".equals(type)) return "3";
		if ("cashing".equals(type)) return "4";
		if ("refund".equals(type)) return "5";
		return "2";
	}

	/** The {status, info, data} envelope of User/UserMobile.ashx. */
	private static String qy(JsonElement data) {
		JsonObject o = new JsonObject();
		// status is always 1 with an empty info; refusals are thrown as Reply before reaching
		// here.
		o.addProperty("status", 1);
		o.addProperty("info", "");
		o.add("data", data);
		// Returns serialized text, which the routes of this API give back instead of a JSON tree.
		return o.toString();
	}

	private static boolean listed(String filter, String code) {
		// Null, empty or "0" means no filter; otherwise a comma list, so "1,4" keeps top-ups and
		// withdrawals.
		if (filter == null || filter.isEmpty() || "0".equals(filter)) return true;
		for (String c : filter.split(",")) if (c.trim().equals(code)) return true;
		return false;
	}

	private void addWalletWebApi(BackendServer server, Map<String, Route> routes) {
		routes.put("user/usermobile.ashx#getoverviewinfo", f -> {
			// The uid field is wrapped in a one-entry map under UserID so user() can look it up.
			String id = user(Map.of("UserID", BackendServer.need(f, "uid"))).get("userID").getAsString();
			JsonObject w = wallet(id);
			double withdrawn = 0;
			for (JsonElement e : transactions) {
				JsonObject t = e.getAsJsonObject();
				// Sums every USD withdrawal, pending or done.
				if (id.equals(Store.str(t, "UserID")) && "cashing".equals(Store.str(t, "DealsType")) && "USD".equals(Store.str(t, "CurrencyType")))
					withdrawn += t.get("DealsNumber").getAsDouble();
			}
			JsonObject d = new JsonObject();
			d.addProperty("wallet", money(w.get("USD").getAsDouble()));
			d.addProperty("frozen", money(w.get("FrozenUSD").getAsDouble()));
			d.addProperty("withdrawal", money(withdrawn));
			// the order figures: the user's orders by stage (the tens digit of OrderStatus, OrderRoutes)
			List<JsonObject> orders = server.group(OrderRoutes.class).ordersOf(id, 0);
			int[] stages = new int[10];
			// Stage is OrderStatus / 10, so 31 counts in stage 3; OrderStatus must stay below 100
			// to fit the ten stages.
			for (JsonObject o : orders) stages[o.get("OrderStatus").getAsInt() / 10]++;
			d.addProperty("all_count", orders.size());
			d.addProperty("unpaid_count", stages[2]);
			d.addProperty("processing_count", stages[3]);
			d.addProperty("dispatched_count", stages[4]);
			d.addProperty("cancelled_count", stages[6]);
			// The last order is the final element in the order ordersOf returns.
			JsonObject last = orders.isEmpty() ? null : orders.get(orders.size() - 1);
			d.addProperty("last_order_id", last == null ? 0 : last.get("OrderID").getAsInt());
			d.addProperty("last_order_code", last == null ? "" : Store.str(last, "OrderNo"));
			d.addProperty("last_order_product", "");
			d.addProperty("appOrderStatus", last == null ? "" : last.get("OrderStatus").getAsString());
			d.addProperty("last_order_payment_status", "");
			d.addProperty("agency_portrait_url", "");
			d.addProperty("agency_id", 0);
			d.addProperty("real_name", "");
			d.addProperty("agency_name", "");
			return qy(d);
		});
		routes.put("user/usermobile.ashx#gettransactionlist", f -> {
			String id = user(Map.of("UserID", BackendServer.need(f, "uid"))).get("userID").getAsString();
			String from = f.getOrDefault("time_from", ""), to = f.getOrDefault("time_to", "");
			// A missing or empty bound means 0 or Double.MAX_VALUE; non-numeric text throws
			// NumberFormatException, not caught here.
			double min = f.getOrDefault("amount_min", "").isEmpty() ? 0 : Double.parseDouble(f.get("amount_min"));
			double max = f.getOrDefault("amount_max", "").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(f.get("amount_max"));
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonElement e : transactions) {
				JsonObject t = e.getAsJsonObject();
				// time_from is compared with the full DealsDate, so a bare day includes that whole
				// day; time_to is compared with its first ten characters, so the end day is
				// included too.
				String date = Store.str(t, "DealsDate");
				double v = t.get("DealsNumber").getAsDouble();
				// Pending maps to status "2" and anything else, including no Status, to "1".
				String status = "pending".equals(Store.str(t, "Status")) ? "2" : "1";
				// the old wallet screen (WalletActivity) shows every amount in USD: its rows are those in USD
				if (!id.equals(Store.str(t, "UserID")) || !"USD".equals(Store.str(t, "CurrencyType"))
						|| !listed(f.get("type"), typeCode(t)) || !listed(f.get("status"), status)
						|| (!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.substring(0, 10).compareTo(to) > 0)
						|| v < min || v > max) continue;
				JsonObject row = new JsonObject();
				String type = Store.str(t, "DealsType");
				// Top-ups and refunds become enum names; other DealsType values pass through
				// unchanged.
				row.addProperty("option", "recharge".equals(type) ? "E_Enum_OrderType_Recharge"
						: "refund".equals(type) ? "E_Enum_OrderType_OrderRefund" : type);
				// Signed by OutorIn, so withdrawals show as negative counts.
				row.addProperty("count", ("-".equals(Store.str(t, "OutorIn")) ? -v : v));
				row.addProperty("status", Store.str(t, "Status") == null ? "done" : Store.str(t, "Status"));
				row.addProperty("time", date);
				// Newest first, then paged by page_num and page_size.
				mine.add(0, row);
			}
			return qy(page(mine, f, "page_num", "page_size"));
		});
	}

	// ---------------------------------------------------------------- profile

	/** The user field each profile item of EditUserInfoAddScore / GetMyUserInfoStatus edits. */
	private static String itemField(String type) {
		// Only these three items map to a field; any other Type answers "Unknown item".
		if ("UserSin".equals(type)) return "userSign";
		if ("UserName".equals(type)) return "firstName";
		if ("UserFaceImg".equals(type)) return "userFace";
		return null;
	}

	private boolean locked(String userID, String type) {
		JsonArray items = seed.getAsJsonObject("lockedItems").getAsJsonArray(userID);
		// Locks come from the seed's lockedItems object keyed by userID; a user with no entry has
		// nothing locked.
		return items != null && items.contains(new JsonPrimitive(type));
	}

	private void addProfile(Map<String, Route> routes) {
		routes.put("service/getmyuserinfostatus", f -> {
			JsonObject u = user(f);
			String type = BackendServer.need(f, "Type");
			if (itemField(type) == null) throw new Reply(1, "Unknown item " + type, new JsonObject());
			// Answers a bare number: 1 locked, 0 editable.
			return new JsonPrimitive(locked(u.get("userID").getAsString(), type) ? 1 : 0);
		});
		routes.put("service/edituserinfoaddscore", f -> {
			JsonObject u = user(f);
			String type = BackendServer.need(f, "Type");
			String field = itemField(type);
			if (field == null) throw new Reply(1, "Unknown item " + type, new JsonObject());
			if (locked(u.get("userID").getAsString(), type)) throw new Reply(1, "This item can no longer be edited", new JsonObject());
			String content = BackendServer.need(f, "Contant").trim();
			// Read before the write, so only filling an empty field earns points, once.
			boolean firstFill = Store.str(u, field) == null || Store.str(u, field).isEmpty();
			if ("UserName".equals(type)) {
				// The UserName item sets firstName and blanks lastName.
				u.addProperty("firstName", content);
				u.addProperty("lastName", "");
			} else {
				u.addProperty(field, content);
				// A face image is kept in both userFace and faceImage.
				if ("UserFaceImg".equals(type)) u.addProperty("faceImage", content);
			}
			int score = firstFill ? seed.get("editScore").getAsInt() : 0;
			// editScore of 10 added to a score of 50 gives 60; a user without score starts from 0.
			if (score > 0) u.addProperty("score", (u.has("score") ? u.get("score").getAsInt() : 0) + score);
			JsonObject d = new JsonObject();
			d.addProperty("data", 3);
			d.addProperty("Score", score);
			return d;
		});
		// True while the one allowed user name change is still unused.
		routes.put("service/checkusername", f -> new JsonPrimitive(!user(f).has("userNameChanged")));
		routes.put("service/updateusername", f -> {
			JsonObject u = user(f);
			String name = BackendServer.need(f, "UserName").trim();
			if (u.has("userNameChanged")) throw new Reply(1, "The user name can be changed only once", new JsonObject());
			// A letter then 3 to 19 more characters: 4 to 20 in total.
			if (!name.matches("[A-Za-z][A-Za-z0-9_]{3,19}"))
				throw new Reply(1, "A user name has 4 to 20 letters, digits or _ and starts with a letter", new JsonObject());
			JsonObject other = store.userByName(name);
			// Identity comparison lets a user keep their own name.
			if (other != null && other != u) throw new Reply(1, "This user name is taken", new JsonObject());
			u.addProperty("userName", name);
			// The flag makes the change one-time; checkusername answers false afterwards.
			u.addProperty("userNameChanged", true);
			return new JsonObject();
		});
		routes.put("service/updateuserinfobacknum", f -> {
			JsonObject u = user(f);
			String type = f.getOrDefault("UpdateType", "");
			// a first birthday or e-mail earns the points a first profile item does
			String filled = "birthday".equals(type) ? "birthday" : "email".equals(type) ? "userEmail" : null;
			// Computed before the write, so points are reported only for a first birthday or
			// e-mail.
			boolean firstFill = filled != null && (Store.str(u, filled) == null || Store.str(u, filled).isEmpty());
			if ("birthday".equals(type)) {
				String birthday = BackendServer.need(f, "Birthday");
				String[] ymd = birthday.split("-");
				// Expects yyyy-MM-dd; fewer than three parts or an impossible date throws,
				// uncaught here.
				if (java.time.LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])).isAfter(java.time.LocalDate.now()))
					throw new Reply(1, "The birthday cannot be in the future", new JsonObject());
				u.addProperty("birthday", birthday);
			} else if ("email".equals(type)) {
				String email = BackendServer.need(f, "UserEmail").trim();
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Reply(1, "The e-mail address is not valid", new JsonObject());
				// E-mail uniqueness is checked through userByName.
				JsonObject other = store.userByName(email);
				if (other != null && other != u) throw new Reply(1, "This e-mail is already registered", new JsonObject());
				u.addProperty("userEmail", email);
			} else if ("sex".equals(type)) {
				String sex = BackendServer.need(f, "Sex");
				if (!sex.equals("1") && !sex.equals("2")) throw new Reply(1, "Unknown sex " + sex, new JsonObject());
				u.addProperty("sex", Integer.parseInt(sex));
			} else if (type.isEmpty() && f.containsKey("CountryCode")) {
				u.addProperty("userCountry", BackendServer.need(f, "CountryCode"));
				u.addProperty("userCountryName", BackendServer.need(f, "CountryName"));
			} else {
				throw new Reply(1, "Unknown update " + type, new JsonObject());
			}
			JsonObject d = new JsonObject();
			// The points are only reported; this route does not add them to the user's score.
			d.addProperty("AddScore", firstFill ? seed.get("editScore").getAsInt() : 0);
			return d;
		});
		routes.put("service/updateuserinfo", f -> {
			JsonObject u = user(f);
			String type = f.getOrDefault("UpdateType", "");
			if ("usersign".equals(type)) {
				// Sign defaults to empty, so a usersign update without Sign clears the signature.
				u.addProperty("userSign", f.getOrDefault("Sign", ""));
				if (f.containsKey("FirstName")) u.addProperty("firstName", f.get("FirstName"));
				if (f.containsKey("LastName")) u.addProperty("lastName", f.get("LastName"));
			} else if ("phone".equals(type)) {
				String phone = BackendServer.need(f, "Telephone");
				JsonObject other = store.userByPhone(phone);
				if (other != null && other != u) throw new Reply(1, "This phone number is already registered", new JsonObject());
				u.addProperty("phone", phone);
				// The stored phonesymbol is kept when PhoneSymbol is absent.
				u.addProperty("phonesymbol", f.getOrDefault("PhoneSymbol", Store.str(u, "phonesymbol")));
			} else if ("sex".equals(type)) {
				// Any integer is stored here; the 1-or-2 check of updateuserinfobacknum does not
				// apply.
				u.addProperty("sex", Integer.parseInt(BackendServer.need(f, "Sex")));
			} else {
				throw new Reply(1, "Unknown update " + type, new JsonObject());
			}
			// Answers the Store's public view of the edited user.
			return store.publicUser(u);
		});
		routes.put("service/getapprove", f -> {
			JsonObject u = store.publicUser(user(f));
			JsonObject d = new JsonObject();
			// authstatus is read from the public view, so it must be present there.
			d.addProperty("Status", u.get("authstatus").getAsInt());
			return d;
		});
	}

	// ---------------------------------------------------------------- settings

	private void addSettings(Map<String, Route> routes) {
		// The app counts a non-empty errorMsg as success (see backend-api.md): a refusal carries none.
		routes.put("service/upatepassword", f -> {
			// Looked up by name or e-mail; an unknown user or wrong old password answers an empty
			// message, which the app treats as failure.
			JsonObject u = store.userByName(BackendServer.need(f, "nameoremail"));
			if (u == null || !Store.str(u, "password").equals(f.get("OldPassword"))) throw new Reply(1, "", new JsonObject());
			String next = BackendServer.need(f, "Password");
			// A new password under 6 characters is refused the same way.
			if (next.length() < 6) throw new Reply(1, "", new JsonObject());
			u.addProperty("password", next);
			// Success is the envelope with code 0 and a non-empty message.
			return BackendServer.envelope(0, "The password has been changed", new JsonObject());
		});
		routes.put("user/index/action#changeapplang", f -> {
			JsonObject u = store.userById(BackendServer.need(f, "userid"));
			String lan = BackendServer.need(f, "lan");
			// lan is required even for an unknown user, who gets false rather than a Reply.
			if (u == null) return new JsonPrimitive(false);
			u.addProperty("appLang", lan);
			return new JsonPrimitive(true);
		});
		routes.put("service/feedbacksuggest", f -> {
			String text = BackendServer.need(f, "suggestcontent").trim();
			// Text that is blank after trimming is refused.
			if (text.isEmpty()) throw new Reply(1, "Please write your suggestion", new JsonObject());
			JsonObject s = new JsonObject();
			for (String k : new String[] { "suggestcontent", "name", "email", "tel", "images", "source", "appversion" })
				s.addProperty(k, f.getOrDefault(k, ""));
			s.addProperty("time", now());
			synchronized (feedback) {
				feedback.add(s);
			}
			return new JsonObject();
		});
		routes.put("service/getprojectmanagerinfo", f -> {
			// The manager is the user whose id the seed names in projectManagerUserID.
			JsonObject m = store.userById(seed.get("projectManagerUserID").getAsString());
			if (m == null) throw new Reply(1, "No project manager", new JsonObject());
			return store.publicUser(m);
		});
	}

	// ---------------------------------------------------------------- upgrade

	private void addUpgrade(Map<String, Route> routes) {
		// Captured once at registration, so both checks and the download answer from the same
		// record.
		final JsonObject latest = seed.getAsJsonObject("latestVersion");
		routes.put("service/getlatestversion", f -> {
			JsonObject d = new JsonObject();
			d.addProperty("VersionNum", latest.get("VersionNum").getAsInt());
			d.addProperty("IsMust", latest.get("IsMust").getAsInt());
			d.addProperty("DownloadURL", fixedRoot + latest.get("apkPath").getAsString());
			d.addProperty("Remark", latest.get("Remark").getAsString());
			d.addProperty("VersionType", latest.get("VersionType").getAsString());
			// Deep copy, so a caller cannot change the seed's list.
			d.add("UserIds", latest.getAsJsonArray("UserIds").deepCopy());
			return d;
		});
		// the background check (AppUpgradeService) answers from the same record, in the legacy envelope
		// {code, message, data} with the fields AppUpgradeCheckAPI reads
		routes.put("service/appupgradecheck", f -> {
			JsonObject d = new JsonObject();
			d.addProperty("versionName", latest.get("VersionName").getAsString());
			d.addProperty("versionCode", latest.get("VersionNum").getAsInt());
			JsonArray changes = new JsonArray();
			changes.add(latest.get("Remark").getAsString());
			d.add("changes", changes);
			// Only IsMust 1 forces the update; any other value gives false.
			d.addProperty("isForce", latest.get("IsMust").getAsInt() == 1);
			d.addProperty("packageUrl", fixedRoot + latest.get("apkPath").getAsString());
			JsonObject o = new JsonObject();
			o.addProperty("code", 0);
			o.addProperty("message", "");
			o.add("data", d);
			return o.toString();
		});
		// The package itself: no build of the app can be had here, so the body names the version it stands for.
		routes.put(latest.get("apkPath").getAsString().toLowerCase(Locale.ROOT), f -> {
			StringBuilder b = new StringBuilder("stand-in package of version ")
					.append(latest.get("VersionName").getAsString()).append(" (").append(latest.get("VersionNum").getAsInt()).append(")\n");
			while (b.length() < 64 * 1024) b.append(latest.get("Remark").getAsString()).append('\n');
			return b.toString();
		});
	}
}
