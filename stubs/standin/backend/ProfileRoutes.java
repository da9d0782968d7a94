/*
 * Part of the backend stand-in (see BackendServer): the product categories a user deals in.
 * The category tree is seeded from seed-profile.json beside this file. A user's choice is kept on the Store's
 * user as "userCategory" (comma-separated TypeIDs, which the login reply carries) and as "categories"
 * ([{Cid, CategoryName}], which Service/GetUserCategory lists). Service/UpdateUserInfo is AccountRoutes' route:
 * this group answers only its UpdateType "category" and hands every other update on to it, so this group must
 * come after AccountRoutes in BackendServer.GROUPS. Service/RegValidate checks a user name, e-mail or phone
 * number against the Store's users before it is taken (a new phone number of the profile, a registration).
 * Service/GetItemTopTypeListByNew lists the tree a level at a time for the certification's category screen.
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
import java.util.Map;

import standin.backend.BackendServer.Reply;
import standin.backend.BackendServer.Route;

class ProfileRoutes implements BackendServer.RouteGroup {

	private JsonArray categories;
	private Store store;

	@Override
	public void addTo(BackendServer server, Map<String, Route> routes) {
		try (InputStream in = ProfileRoutes.class.getResourceAsStream("seed-profile.json")) {
			categories = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
					.getAsJsonArray("categories");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		store = server.store();
		// The login reply carries the seeded users' categories as their ids.
		synchronized (store) {
			for (JsonElement e : store.users) {
				JsonObject u = e.getAsJsonObject();
				if (u.has("userCategory") || !u.has("categories")) continue;
				StringBuilder ids = new StringBuilder();
				for (JsonElement c : u.getAsJsonArray("categories")) {
					ids.append(ids.length() == 0 ? "" : ",").append(c.getAsJsonObject().get("Cid").getAsString());
				}
				u.addProperty("userCategory", ids.toString());
			}
		}

		// The top level only; with "isnotall" (the category tree screen) every level, each naming its parent.
		routes.put("service/getproducttoptypelist", f -> {
			boolean all = f.containsKey("isnotall");
			JsonArray a = new JsonArray();
			for (JsonElement c : categories) {
				if (all || "0".equals(c.getAsJsonObject().get("ParentID").getAsString())) a.add(c.deepCopy());
			}
			return a;
		});

		// The children of one type ("isnotall" = its TypeID, "0" the top), for the certification's level-4 category
		// screen; below a level-2 type also the level 4 under its children, as that screen lists both at once.
		routes.put("service/getitemtoptypelistbynew", f -> {
			String parent = BackendServer.need(f, "isnotall");
			JsonArray a = new JsonArray();
			for (JsonElement c : categories) {
				JsonObject up = category(c.getAsJsonObject().get("ParentID").getAsString());
				if (parent.equals(c.getAsJsonObject().get("ParentID").getAsString())
						|| c.getAsJsonObject().get("Level").getAsInt() == 4 && up != null && parent.equals(up.get("ParentID").getAsString())) a.add(c.deepCopy());
			}
			return a;
		});

		// Each field sent non-empty must be free: no user may have it yet.
		routes.put("service/regvalidate", f -> {
			String name = f.getOrDefault("UserName", "").trim();
			String email = f.getOrDefault("UserEmail", "").trim();
			String phone = f.getOrDefault("Telephone", "").trim();
			if (name.isEmpty() && email.isEmpty() && phone.isEmpty()) throw new Reply(1, "missing field Telephone", new JsonObject());
			if (!name.isEmpty() && store.userByName(name) != null) throw new Reply(1, "This user name is taken", new JsonObject());
			if (!email.isEmpty() && store.userByName(email) != null) throw new Reply(1, "This e-mail is already registered", new JsonObject());
			if (!phone.isEmpty()) {
				if (!phone.matches("\\d{6,15}")) throw new Reply(1, "The phone number is not valid", new JsonObject());
				if (store.userByPhone(phone) != null) throw new Reply(1, "This phone number is already registered", new JsonObject());
			}
			return new JsonObject();
		});

		final Route account = routes.get("service/updateuserinfo");
		if (account == null) throw new IllegalStateException("ProfileRoutes must follow AccountRoutes in GROUPS");
		routes.put("service/updateuserinfo", f -> "category".equals(f.get("UpdateType")) ? saveCategories(f) : account.answer(f));
	}

	/** Fancy = the chosen TypeIDs, comma-separated; none sent clears the choice. */
	private JsonObject saveCategories(Map<String, String> f) throws Reply {
		JsonObject u = store.userById(BackendServer.need(f, "UserID"));
		if (u == null) throw new Reply(1, "no such user", new JsonObject());
		String fancy = f.getOrDefault("Fancy", "").trim();
		JsonArray chosen = new JsonArray();
		if (!fancy.isEmpty()) {
			for (String id : fancy.split(",")) {
				JsonObject c = category(id.trim());
				if (c == null) throw new Reply(1, "Unknown category " + id, new JsonObject());
				JsonObject row = new JsonObject();
				row.addProperty("Cid", c.get("TypeID").getAsString());
				row.addProperty("CategoryName", c.get("TypeName").getAsString());
				chosen.add(row);
			}
		}
		synchronized (store) {
			u.addProperty("userCategory", fancy);
			u.add("categories", chosen);
		}
		return store.publicUser(u);
	}

	private JsonObject category(String typeId) {
		for (JsonElement c : categories) {
			if (c.getAsJsonObject().get("TypeID").getAsString().equals(typeId)) return c.getAsJsonObject();
		}
		return null;
	}
}
