/*
 * Part of the backend stand-in (see BackendServer): company certification, the business-circle notices a
 * type-72 push names and the keep-alive's last-message time. The form's fields are saved on the
 * supplier's approval kept by SampleRoutes (which its Service/GetSupplierApproveInfoNewCate reads); the tags a
 * company may pick and the business-circle notices are seeded from seed-certification.json; the category tree is
 * ProfileRoutes'. The last-message times live in memory.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.backend.BackendServer.Reply;

class CertificationRoutes implements BackendServer.RouteGroup {

	/** The fields of Service/UpdateSupplierApproveInfo by updatetype: {request field, approval key}, ... */
	private static final Map<String, String[]> UPDATES = Map.of(
			"supname", new String[] { "supname", "Name" },
			"supstate", new String[] { "state", "State", "country", "Country" },
			"supaddress", new String[] { "address", "Address" },
			"supphone", new String[] { "phonesymbol", "PhoneSymbol", "phone", "Phone" },
			"supface", new String[] { "faceimage", "Face" },
			"supapproveimg", new String[] { "approveimage", "Licence" });

	private Store store;
	private Map<String, JsonObject> approvals;
	private JsonObject seed;
	/** The send time of the last message a user received, as the keep-alive sent it: userID -> time. */
	final Map<String, String> lastTimes = new ConcurrentHashMap<String, String>();

	@Override
	public void addTo(BackendServer server, Map<String, BackendServer.Route> routes) {
		store = server.store();
		approvals = server.group(SampleRoutes.class).approvals;
		seed = TrendRoutes.load("seed-certification.json");

		// each field of the certification form, saved on the approval
		routes.put("service/updatesupplierapproveinfo", f -> {
			String[] fields = UPDATES.get(f.getOrDefault("updatetype", ""));
			if (fields == null) throw new Reply(1, "Unknown updatetype", new JsonObject());
			JsonObject a = approval(BackendServer.need(f, "supplierid"));
			for (int i = 0; i < fields.length; i += 2) {
				String value = BackendServer.need(f, fields[i]);
				synchronized (a) {
					a.addProperty(fields[i + 1], value);
				}
			}
			return new JsonObject();
		});
		// the tags a company may pick and its own, ticked where the approval has them
		routes.put("service/getcompanylable", f -> {
			JsonObject a = approval(BackendServer.need(f, "UserID"));
			JsonArray list = new JsonArray();
			synchronized (a) {
				JsonArray own = a.getAsJsonArray("Labels").deepCopy();
				for (JsonElement e : seed.getAsJsonArray("labels")) {
					JsonObject t = e.getAsJsonObject().deepCopy();
					t.addProperty("IsCheck", own.remove(t.get("LableName")) ? 1 : 0);
					list.add(t);
				}
				for (JsonElement name : own) {
					JsonObject t = new JsonObject();
					t.addProperty("ID", 0);
					t.add("LableName", name);
					t.addProperty("IsCheck", 1);
					list.add(t);
				}
			}
			return list;
		});
		// LableInfo: the ticked tags, [{ID, LableName, IsCheck}]
		routes.put("service/savecompanylable", f -> {
			JsonObject a = approval(BackendServer.need(f, "UserID"));
			JsonArray names = new JsonArray();
			try {
				for (JsonElement e : JsonParser.parseString(BackendServer.need(f, "LableInfo")).getAsJsonArray())
					names.add(e.getAsJsonObject().get("LableName").getAsString());
			} catch (RuntimeException e) {
				throw new Reply(1, "The tags are not readable", new JsonObject());
			}
			synchronized (a) {
				a.add("Labels", names);
			}
			return new JsonObject();
		});
		// UpdateKey ApplyAuthStatus: the certification is handed in and is under review
		routes.put("service/updatecompanyinfoaddscore", f -> {
			String userId = BackendServer.need(f, "UserID");
			JsonObject u = store.userById(userId);
			if (u == null) throw new Reply(1, "no such user", new JsonObject());
			if (!"ApplyAuthStatus".equals(f.get("UpdateKey"))) throw new Reply(1, "Unknown UpdateKey", new JsonObject());
			JsonObject a = approval(userId);
			synchronized (a) {
				a.addProperty("Status", SampleRoutes.REVIEW);
			}
			synchronized (store) {
				u.addProperty("authstatus", SampleRoutes.REVIEW);
				u.addProperty("approvestatus", SampleRoutes.REVIEW);
			}
			return new JsonObject();
		});

		// the business-circle notice a type-72 push names
		routes.put("service/getbusinesscirclebyid", f -> {
			String id = BackendServer.need(f, "id");
			for (JsonElement e : seed.getAsJsonArray("businessCircles"))
				if (id.equals(Store.str(e.getAsJsonObject(), "ID"))) return e.deepCopy();
			throw new Reply(1, "This notice does not exist", new JsonObject());
		});

		// the keep-alive's send time of the last message received
		routes.put("service/updateoraddlasttime", f -> {
			String userId = BackendServer.need(f, "userid");
			if (store.userById(userId) == null) throw new Reply(1, "no such user", new JsonObject());
			lastTimes.put(userId, BackendServer.need(f, "lasttime"));
			return new JsonObject();
		});
	}

	/** The user's approval, a new one (not applied) when the user has none yet. */
	private JsonObject approval(String userId) throws Reply {
		if (store.userById(userId) == null) throw new Reply(1, "This supplier does not exist", new JsonObject());
		synchronized (approvals) {
			JsonObject a = approvals.get(userId);
			if (a == null) {
				a = new JsonObject();
				a.addProperty("UserID", userId);
				a.addProperty("Status", 0);
				a.addProperty("State", "");
				a.addProperty("Address", "");
				a.addProperty("Licence", "");
				a.add("CompanyImages", new JsonArray());
				a.add("Labels", new JsonArray());
				approvals.put(userId, a);
			}
			return a;
		}
	}
}
