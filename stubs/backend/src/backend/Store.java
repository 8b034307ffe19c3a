/*
 * Backend stand-in (stubs/backend): the state and the rules of the stand-in server. The catalogue
 * comes from seed.json; connections, users, sessions, favourites, coupons, cards, reservations,
 * memberships and phone numbers live in memory. Every reply is built from the request and this
 * state; a refusal is {"success":false,"error":{"code":..,"message":..}} with HTTP 200.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final class Connection {
		String uuid, os;
		long expires;
		User user;
	}

	static final class User {
		String email, firstName, lastName;
		final Set<Integer> favorites = new LinkedHashSet<>();
		final Map<String, JsonObject> coupons = new LinkedHashMap<>();
		final Set<String> usedCoupons = new HashSet<>();
		final Map<Integer, JsonObject> cards = new HashMap<>();
		final List<JsonObject> memberships = new ArrayList<>(), payments = new ArrayList<>();
		final JsonArray phoneNumbers = new JsonArray();
	}

	static final class Reservation {
		int id, propertyId, roomId, periodId, type, state = 1, paid;
		String code, paymentCardId, sessionDeviceId, coupon, comment, feedback;
		Integer rate, reasonId;
		long reservationTime, arrivalTime, checkinTime, checkoutTime;
		User user;
	}

	static final ZoneId MEXICO_CITY = ZoneId.of("America/Mexico_City");
	static final SecureRandom RANDOM = new SecureRandom();
	static Store current;
	/** The payment service behind the server: it answers unpaid unless a test's own call (BackendServer.paid) says paid. */
	static volatile boolean paid;

	final JsonObject seed;
	final Map<Integer, JsonObject> properties = new LinkedHashMap<>(), categories = new HashMap<>(), amenities = new LinkedHashMap<>();
	final Map<String, Connection> connections = new HashMap<>();
	final Map<String, User> sessions = new HashMap<>(), users = new HashMap<>(), phoneRequesters = new HashMap<>();
	final Map<String, double[]> positions = new HashMap<>();
	final Map<Integer, Reservation> reservations = new LinkedHashMap<>();
	final Map<String, String[]> phoneRequests = new HashMap<>();
	final Set<String> usedMembershipCodes = new HashSet<>();
	/** The codes of memberships bought at a store, with their type. */
	final Map<String, Integer> storeCodes = new HashMap<>();
	int sequence = 500;
	String lastPhoneCode;

	Store(String json) {
		seed = JsonParser.parseString(json).getAsJsonObject();
		for (JsonElement e : seed.getAsJsonArray("properties")) {
			properties.put(number(e, "id"), e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			categories.put(number(e, "id"), e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("amenities")) {
			amenities.put(number(e, "id"), e.getAsJsonObject());
		}
	}

	static synchronized void load(String json) {
		current = new Store(json);
	}

	static synchronized JsonObject handle(String method, String path, Req r) {
		String name = path.replaceFirst("^/webresources/v([23])/", "$1 ");
		try {
			return current.dispatch("GET".equals(method) ? "GET " + name : name, r);
		} catch (Fail e) {
			return refusal(e.code, e.getMessage());
		}
	}

	JsonObject dispatch(String call, Req r) {
		switch (call) {
			case "2 login": return login(r);
			case "2 validateConnection": return validateConnection(r);
			case "2 authenticate": return authenticate(r);
			case "2 availability": return availability(r, false);
			case "2 availabilityCriteria": return availability(r, true);
			case "2 availabilityFavorites": return favoriteOptions(r);
			case "3 availabilityMembership": return membershipOptions(r);
			case "2 availabilityOption": return availabilityOption(r, false);
			case "2 priceAvailabilityOption": return availabilityOption(r, true);
			case "2 amenities": return amenities(r);
			case "2 favorites/add": return favorite(r, true);
			case "2 favorites/delete": return favorite(r, false);
			case "2 campaignInfo": return campaignInfo(r);
			case "2 coupon/list": return ok("coupons", unused(needUser(r)));
			case "2 coupon/register": return couponRegister(r);
			case "2 properties": return properties(r);
			case "2 payment/register/card": return registerCard(r);
			case "2 reservation/create": return reservationCreate(r);
			case "2 reservation/info": return ok("reservation", json(ownReservation(r)));
			case "2 reservation/rate": return reservationRate(r);
			case "2 reservation/cancel": return ok("reservation", json(cancel(r)));
			case "3 reservation/cancel": cancel(r); return ok();
			case "GET 3 reservation/cancellation-reasons": return cancellationReasons(r);
			case "GET 3 membership": return memberships(r);
			case "3 membership/assign": return membershipAssign(r);
			case "2 membership/payMembershipWithCard": return membershipByCard(r);
			case "2 membership/requestMembershipPaymentStore": return membershipByStore(r);
			case "3 user/phone-number": return phoneNumber(r);
			case "3 user/phone-number/verify": return phoneNumberVerify(r);
			case "GET 3 user": return user(r);
			case "GET 3 advertising": return advertising(r);
			case "/desk/checkin": return desk(r, true);
			case "/desk/checkout": return desk(r, false);
			default: return null;
		}
	}

	/** {"success":true} with the given keys and values. */
	static JsonObject ok(Object... pairs) {
		JsonObject reply = new JsonObject();
		reply.addProperty("success", true);
		for (int i = 0; i < pairs.length; i += 2) {
			reply.add((String) pairs[i], (JsonElement) pairs[i + 1]);
		}
		return reply;
	}

	static JsonObject refusal(int code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonObject reply = new JsonObject();
		reply.addProperty("success", false);
		reply.add("error", error);
		return reply;
	}

	// ---- connections and sessions

	JsonObject login(Req r) {
		JsonObject client = seed.getAsJsonObject("client");
		if (!text(client, "username").equals(r.text("username")) || !text(client, "password").equals(r.text("password"))) {
			throw new Fail(1001, "Usuario o contraseña de la aplicación incorrectos.");
		}
		Connection connection = new Connection();
		connection.uuid = r.text("uuid");
		connection.os = r.text("os");
		connection.expires = now() + number(seed, "connectionMinutes") * 60000L;
		String token = newToken();
		connections.put(token, connection);
		return ok("connection", tokenOf(token));
	}

	JsonObject validateConnection(Req r) {
		if (connection(r.token()) == null) {
			throw refusal(r.token());
		}
		return ok();
	}

	JsonObject authenticate(Req r) {
		Connection connection = connection(r.token());
		if (connection == null) {
			throw refusal(r.token());
		}
		String email = r.text("email");
		if (!"1".equals(r.text("authenticationType"))) {
			throw new Fail(3101, "Tipo de autenticación no válido.");
		}
		if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail(3102, "El correo electrónico no es válido.");
		}
		email = email.trim().toLowerCase();
		User user = users.get(email);
		if (user == null) {
			user = new User();
			user.email = email;
			user.firstName = r.text("firstName");
			user.lastName = r.text("lastName");
			users.put(email, user);
		}
		String session = newToken();
		sessions.put(session, user);
		connection.user = user;
		JsonObject reply = ok("session", tokenOf(session));
		reply.addProperty("email", user.email);
		reply.addProperty("firstName", user.firstName);
		reply.addProperty("lastName", user.lastName);
		return reply;
	}

	Connection connection(String token) {
		Connection connection = token == null ? null : connections.get(token);
		return connection != null && connection.expires > now() ? connection : null;
	}

	Fail refusal(String token) {
		if (token == null || token.isEmpty()) {
			return new Fail(2002, "Falta el token de conexión.");
		}
		return connections.containsKey(token) ? new Fail(2004, "La conexión ha expirado.") : new Fail(2003, "La conexión no es válida.");
	}

	/** The user behind an account token, or behind a connection token that an authenticate linked. */
	User userOf(String token) {
		User user = token == null ? null : sessions.get(token);
		Connection connection = connection(token);
		return user != null || connection == null ? user : connection.user;
	}

	/** Refuses unless the token is a live connection token or an account token. */
	String valid(Req r) {
		String token = r.token();
		if (token == null || !sessions.containsKey(token) && connection(token) == null) {
			throw refusal(token);
		}
		return token;
	}

	User needUser(Req r) {
		User user = userOf(valid(r));
		if (user == null) {
			throw new Fail(2016, "Sesión de usuario no válida. Inicia sesión con tu correo.");
		}
		return user;
	}

	// ---- availability

	/** availability and availabilityCriteria: within radius km of the search point (not for named hotels or rooms), distances from it. */
	JsonObject availability(Req r, boolean criteria) {
		String token = valid(r);
		String session = r.text("session");
		User user = session == null ? null : userOf(session);
		double latitude = r.decimal("latitude"), longitude = r.decimal("longitude"), radius = r.decimal("radius");
		double[] from = r.text("currentLatitude") != null && r.text("currentLongitude") != null
				? new double[] {r.decimal("currentLatitude"), r.decimal("currentLongitude")} : new double[] {latitude, longitude};
		positions.put(token, from);
		if (session != null) {
			positions.put(session, from);
		}
		boolean named = criteria && (!ids(r, "propertyIds").isEmpty() || !ids(r, "roomIds").isEmpty());
		List<JsonObject> chosen = new ArrayList<>();
		for (JsonObject property : properties.values()) {
			if ((named || radius <= 0 || distance(latitude, longitude, property) <= radius) && (!criteria || matches(property, r))) {
				chosen.add(property);
			}
		}
		return options(chosen, user, new double[] {latitude, longitude});
	}

	JsonObject favoriteOptions(Req r) {
		User user = needUser(r);
		List<JsonObject> chosen = new ArrayList<>();
		for (Integer id : user.favorites) {
			chosen.add(properties.get(id));
		}
		return options(chosen, user, at(r));
	}

	JsonObject membershipOptions(Req r) {
		User user = userOf(valid(r));
		List<JsonObject> chosen = new ArrayList<>();
		for (JsonObject property : properties.values()) {
			if (property.get("membership").getAsBoolean()) {
				chosen.add(property);
			}
		}
		return options(chosen, user, at(r));
	}

	double[] at(Req r) {
		double[] from = new double[] {r.decimal("latitude"), r.decimal("longitude")};
		positions.put(r.token(), from);
		return from;
	}

	/** Bookable options go to guaranteedAvailabilityOptions, the others to availabilityOptions; nearest first. */
	JsonObject options(List<JsonObject> chosen, User user, double[] from) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject property : chosen) {
			all.add(option(property, user, distance(from[0], from[1], property)));
		}
		Collections.sort(all, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(property(a, "proximity").get("distance").getAsDouble(), property(b, "proximity").get("distance").getAsDouble());
			}
		});
		JsonArray guaranteed = new JsonArray(), others = new JsonArray();
		for (JsonObject option : all) {
			(property(option, "availabilityDetail").get("bookable").getAsBoolean() ? guaranteed : others).add(option);
		}
		return ok("guaranteedAvailabilityOptions", guaranteed, "availabilityOptions", others);
	}

	static JsonObject property(JsonObject option, String key) {
		return option.getAsJsonObject("property").getAsJsonObject(key);
	}

	/** The top of the app's price slider ("$2,000+"): an endPrice there sets no upper limit. */
	static final int PRICE_TOP = 2000;

	/** The criteria: ids of hotels, rooms, categories, amenities (all of them), stay type with hours, price range. */
	boolean matches(JsonObject property, Req r) {
		Set<Integer> propertyIds = ids(r, "propertyIds"), categoryIds = ids(r, "categoryIds"), roomIds = ids(r, "roomIds"), amenityIds = ids(r, "amenityIds");
		if (!propertyIds.isEmpty() && !propertyIds.contains(number(property, "id"))
				|| !categoryIds.isEmpty() && !categoryIds.contains(number(property, "category"))) {
			return false;
		}
		String stayType = r.text("stayType"), endPrice = r.text("endPrice") != null && r.decimal("endPrice") >= PRICE_TOP ? null : "endPrice";
		for (JsonElement room : property.getAsJsonArray("rooms")) {
			Set<Integer> has = new HashSet<>();
			for (JsonElement id : room.getAsJsonObject().getAsJsonArray("amenities")) {
				has.add(id.getAsInt());
			}
			for (JsonElement id : room.getAsJsonObject().getAsJsonArray("attractions")) {
				has.add(id.getAsInt());
			}
			if (!roomIds.isEmpty() && !roomIds.contains(number(room, "id")) || !has.containsAll(amenityIds)) {
				continue;
			}
			for (JsonElement period : room.getAsJsonObject().getAsJsonArray("reservationPeriods")) {
				int type = number(period, "type");
				boolean stay = stayType == null || "1".equals(stayType) && type == 1 && within(r, "initHours", "endHours", number(period, "hours"))
						|| "2".equals(stayType) && type != 1;
				if (stay && within(r, "initPrice", endPrice, number(period, "amount"))) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean within(Req r, String low, String high, int value) {
		return (r.text(low) == null || value >= r.decimal(low)) && (high == null || r.text(high) == null || value <= r.decimal(high));
	}

	/** A comma list of ids, "4,7," or "" as the app sends them. */
	static Set<Integer> ids(Req r, String name) {
		Set<Integer> ids = new HashSet<>();
		for (String id : (r.text(name) == null ? "" : r.text(name)).split(",")) {
			try {
				if (!id.trim().isEmpty()) {
					ids.add(Integer.valueOf(id.trim()));
				}
			} catch (NumberFormatException e) {
				throw new Fail(3002, "Falta un dato o no es válido: " + name + ".");
			}
		}
		return ids;
	}

	/** The option of a property as the app reads it, priced and marked for this user. Option ids are 100 + the property id. */
	JsonObject option(JsonObject source, User user, double km) {
		JsonObject membership = membershipFor(user, source);
		JsonObject property = source.deepCopy();
		int id = number(property, "id"), total = 0, lowest = Integer.MAX_VALUE, lowestSpecial = Integer.MAX_VALUE;
		property.remove("email");
		property.add("category", categories.get(number(property, "category")));
		property.addProperty("favorite", user != null && user.favorites.contains(id));
		JsonObject proximity = new JsonObject();
		proximity.addProperty("distance", Math.round(km * 100) / 100.0);
		property.add("proximity", proximity);
		deepLink(property, "property", id);
		for (JsonElement element : property.getAsJsonArray("rooms")) {
			JsonObject room = element.getAsJsonObject();
			int quantity = room.remove("quantity").getAsInt(), low = Integer.MAX_VALUE, lowSpecial = Integer.MAX_VALUE;
			room.add("amenities", amenityList(room.getAsJsonArray("amenities")));
			room.add("attractions", amenityList(room.getAsJsonArray("attractions")));
			for (JsonElement period : room.getAsJsonArray("reservationPeriods")) {
				low = Math.min(low, number(period, "amount"));
				if (membership != null) {
					int special = discounted(membership, number(period, "amount"));
					period.getAsJsonObject().addProperty("specialAmount", special);
					lowSpecial = Math.min(lowSpecial, special);
				}
			}
			boolean bookable = property.getAsJsonArray("paymentTypes").size() > 0 && quantity > 0 && low != Integer.MAX_VALUE;
			room.add("availabilityDetail", detail(bookable, quantity));
			room.add("price", price(low, lowSpecial));
			deepLink(room, "room", number(room, "id"));
			total += bookable ? quantity : 0;
			lowest = Math.min(lowest, low);
			lowestSpecial = Math.min(lowestSpecial, lowSpecial);
		}
		property.add("availabilityDetail", detail(total > 0, total));
		JsonObject option = new JsonObject();
		option.addProperty("id", 100 + id);
		option.add("property", property);
		option.add("price", price(lowest == Integer.MAX_VALUE ? 0 : lowest, lowestSpecial));
		option.add("coupons", couponsFor(user, source));
		if (membership != null) {
			option.add("membership", membership);
		}
		return option;
	}

	JsonObject propertyOfOption(Req r) {
		JsonObject property = properties.get(r.number("availabilityOptionId") - 100);
		if (property == null) {
			throw new Fail(3001, "La opción de disponibilidad no existe.");
		}
		return property;
	}

	/** availabilityOption, or priceAvailabilityOption (priced: for the user behind the token, room and period checked). */
	JsonObject availabilityOption(Req r, boolean priced) {
		String token = valid(r), session = r.text("session");
		User user = priced ? needUser(r) : session == null ? null : userOf(session);
		JsonObject property = propertyOfOption(r);
		if (priced) {
			period(room(property, r.number("roomId")), r.number("reservationPeriodId"));
		}
		double[] from = positions.get(session != null && positions.containsKey(session) ? session : token);
		JsonObject option = option(property, user, from == null ? 0 : distance(from[0], from[1], property));
		if (priced && couponsTaken(property)) {
			// Priced where the hotel takes coupons: each period's specialAmount is what reservation/create charges with a coupon.
			for (JsonElement room : option.getAsJsonObject("property").getAsJsonArray("rooms")) {
				for (JsonElement period : room.getAsJsonObject().getAsJsonArray("reservationPeriods")) {
					JsonObject p = period.getAsJsonObject();
					int special = couponed(user, p.has("specialAmount") ? number(p, "specialAmount") : number(p, "amount")).paid;
					if (special < number(p, "amount")) {
						p.addProperty("specialAmount", special);
					}
				}
			}
		}
		return ok("availabilityOption", option);
	}

	static boolean couponsTaken(JsonObject property) {
		boolean taken = false;
		for (JsonElement type : property.getAsJsonArray("paymentTypes")) {
			taken |= type.getAsJsonObject().get("applyCoupons").getAsBoolean();
		}
		return taken;
	}

	/** The amount less the user's first unused coupon (coupon null if none). */
	static Reservation couponed(User user, int amount) {
		Reservation s = new Reservation();
		s.paid = amount;
		for (Map.Entry<String, JsonObject> coupon : user.coupons.entrySet()) {
			if (s.coupon == null && !user.usedCoupons.contains(coupon.getKey())) {
				s.coupon = coupon.getKey();
				int value = number(coupon.getValue(), "value");
				s.paid = Math.max(0, number(coupon.getValue(), "type") == 1 ? s.paid - value : s.paid - Math.round(s.paid * value / 100f));
			}
		}
		return s;
	}

	static JsonObject room(JsonObject property, int roomId) {
		for (JsonElement room : property.getAsJsonArray("rooms")) {
			if (number(room, "id") == roomId) {
				return room.getAsJsonObject();
			}
		}
		throw new Fail(3003, "La habitación no pertenece a este hotel.");
	}

	static JsonObject period(JsonObject room, int periodId) {
		for (JsonElement period : room.getAsJsonArray("reservationPeriods")) {
			if (number(period, "id") == periodId) {
				return period.getAsJsonObject();
			}
		}
		throw new Fail(3004, "El periodo de estancia no existe para esta habitación.");
	}

	JsonArray amenityList(JsonArray ids) {
		JsonArray list = new JsonArray();
		for (JsonElement id : ids) {
			list.add(amenities.get(id.getAsInt()));
		}
		return list;
	}

	static JsonObject detail(boolean bookable, int quantity) {
		JsonObject detail = new JsonObject();
		detail.addProperty("bookable", bookable);
		detail.addProperty("quantity", quantity);
		return detail;
	}

	static JsonObject price(int amount, int special) {
		JsonObject price = new JsonObject();
		price.add("fare", fare(amount));
		if (special != Integer.MAX_VALUE) {
			price.add("specialFare", fare(special));
		}
		return price;
	}

	static JsonObject fare(int amount) {
		JsonObject fare = new JsonObject();
		fare.addProperty("amount", amount);
		return fare;
	}

	void deepLink(JsonObject target, String type, int id) {
		for (Map.Entry<String, JsonElement> link : seed.getAsJsonObject("deepLinks").entrySet()) {
			if (type.equals(text(link.getValue(), "type")) && number(link.getValue(), "id") == id) {
				JsonObject url = new JsonObject();
				url.addProperty("url", "https://links.example/" + link.getKey());
				target.add("deeplink", url);
			}
		}
	}

	/** Haversine distance in km from a point to a property. */
	static double distance(double latitude, double longitude, JsonObject property) {
		double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(property.get("latitude").getAsDouble());
		double dLng = Math.toRadians(property.get("longitude").getAsDouble() - longitude);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	// ---- catalogue

	JsonObject amenities(Req r) {
		valid(r);
		JsonArray list = new JsonArray();
		for (JsonObject amenity : amenities.values()) {
			if (r.text("type") == null || r.text("type").equals(text(amenity, "type"))) {
				list.add(amenity);
			}
		}
		return ok("amenities", list, "version", seed.get("amenitiesVersion"));
	}

	JsonObject properties(Req r) {
		valid(r);
		JsonArray list = new JsonArray();
		for (JsonObject property : properties.values()) {
			JsonObject item = new JsonObject();
			for (String key : new String[] {"id", "name", "latitude", "longitude"}) {
				item.add(key, property.get(key));
			}
			list.add(item);
		}
		return ok("properties", list, "version", seed.get("propertiesVersion"));
	}

	JsonObject favorite(Req r, boolean add) {
		User user = needUser(r);
		int id = r.number("propertyId");
		if (!properties.containsKey(id)) {
			throw new Fail(3005, "El hotel no existe.");
		}
		if (add) {
			user.favorites.add(id);
		} else {
			user.favorites.remove(id);
		}
		return ok();
	}

	/** The ads of a section; the membership offers (types 3 and 4) and the bubble that opens them (type 5) not to members. */
	JsonObject advertising(Req r) {
		User user = userOf(valid(r));
		JsonElement section = seed.getAsJsonObject("advertising").get(String.valueOf(r.number("section")));
		JsonArray list = new JsonArray();
		for (JsonElement ad : section == null ? new JsonArray() : section.getAsJsonArray()) {
			int type = number(ad.getAsJsonObject().get("advertisingType"), "id");
			if (type != 3 && type != 4 && type != 5 || activeMembership(user) == null) {
				list.add(ad);
			}
		}
		return ok("advertisingList", list);
	}

	JsonObject cancellationReasons(Req r) {
		valid(r);
		JsonObject reasons = seed.getAsJsonObject("cancellationReasons");
		return ok("cancellationReasons", reasons.get("reasons"), "version", reasons.get("version"));
	}

	// ---- coupons

	JsonObject campaignInfo(Req r) {
		valid(r);
		for (JsonElement campaign : seed.getAsJsonArray("campaigns")) {
			if (number(campaign, "id") == r.number("campaignId")) {
				return ok("campaign", campaign);
			}
		}
		throw new Fail(3301, "La campaña no existe.");
	}

	static JsonArray unused(User user) {
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonObject> coupon : user.coupons.entrySet()) {
			if (!user.usedCoupons.contains(coupon.getKey())) {
				list.add(coupon.getValue());
			}
		}
		return list;
	}

	/** The user's unused coupons where the hotel takes coupons with some payment type. */
	static JsonArray couponsFor(User user, JsonObject property) {
		for (JsonElement type : property.getAsJsonArray("paymentTypes")) {
			if (user != null && type.getAsJsonObject().get("applyCoupons").getAsBoolean()) {
				return unused(user);
			}
		}
		return new JsonArray();
	}

	/** Status 2: registered; 1: registered, but the chosen hotel and payment type take no coupons. */
	JsonObject couponRegister(Req r) {
		User user = needUser(r);
		String code = r.text("code") == null ? "" : r.text("code").trim().toUpperCase();
		JsonObject found = null;
		for (JsonElement coupon : seed.getAsJsonArray("coupons")) {
			found = text(coupon, "code").equals(code) ? coupon.getAsJsonObject() : found;
		}
		if (found == null) {
			throw new Fail(3401, "El código de promoción no existe.");
		}
		if (found.has("expires") && Instant.parse(text(found, "expires")).toEpochMilli() < now()) {
			throw new Fail(3402, "La promoción ya terminó.");
		}
		if (user.coupons.containsKey(code)) {
			throw new Fail(3403, "Ya usaste este código de promoción.");
		}
		int status = 2;
		if (r.text("availabilityOptionId") != null) {
			JsonObject type = r.text("reservationType") == null ? null : paymentType(propertyOfOption(r), r.number("reservationType"));
			status = type != null && type.get("applyCoupons").getAsBoolean() ? 2 : 1;
		}
		JsonObject coupon = found.deepCopy();
		coupon.remove("expires");
		coupon.addProperty("status", status);
		user.coupons.put(code, coupon);
		JsonArray list = new JsonArray();
		list.add(coupon);
		return ok("coupons", list);
	}

	static JsonObject paymentType(JsonObject property, int id) {
		for (JsonElement type : property.getAsJsonArray("paymentTypes")) {
			if (number(type, "id") == id) {
				return type.getAsJsonObject();
			}
		}
		return null;
	}

	// ---- cards and reservations

	JsonObject registerCard(Req r) {
		JsonObject card = card(needUser(r), r.text("cardToken"), r.text("providerId"), r.text("sessionDeviceId"));
		JsonObject id = new JsonObject();
		id.add("id", card.get("id"));
		return ok("paymentCard", id);
	}

	JsonObject card(User user, String cardToken, String providerId, String sessionDeviceId) {
		if (cardToken == null || cardToken.trim().isEmpty()) {
			throw new Fail(3501, "La tarjeta no es válida.");
		}
		JsonObject card = new JsonObject();
		card.addProperty("id", ++sequence);
		card.addProperty("cardToken", cardToken);
		card.addProperty("providerId", providerId);
		card.addProperty("sessionDeviceId", sessionDeviceId);
		user.cards.put(sequence, card);
		return card;
	}

	/** Type 1 pays cash at the hotel; 2 (prepaid, charged by the payment service) and 3 (card guarantee) need a card the user registered. */
	JsonObject reservationCreate(Req r) {
		User user = needUser(r);
		JsonObject property = propertyOfOption(r), room = room(property, r.number("roomId"));
		JsonObject period = period(room, r.number("reservationPeriodId"));
		int type = r.number("reservationType");
		JsonObject paymentType = paymentType(property, type);
		if (paymentType == null) {
			throw new Fail(3603, "Este hotel no acepta esa forma de pago.");
		}
		if (number(room, "quantity") <= 0) {
			throw new Fail(3604, "La habitación ya no está disponible.");
		}
		String cardId = r.text("paymentCardId");
		if (type != 1 && (cardId == null || !cardId.matches("\\d+") || !user.cards.containsKey(Integer.valueOf(cardId)))) {
			throw new Fail(3602, "Registra una tarjeta para esta forma de pago.");
		}
		if (type == 2) {
			charge();
		}
		JsonObject membership = membershipFor(user, property);
		int amount = membership == null ? number(period, "amount") : discounted(membership, number(period, "amount"));
		Reservation s = couponed(paymentType.get("applyCoupons").getAsBoolean() ? user : new User(), amount);
		if (s.coupon != null) {
			user.usedCoupons.add(s.coupon);
		}
		room.addProperty("quantity", number(room, "quantity") - 1);
		s.id = ++sequence;
		s.user = user;
		s.propertyId = number(property, "id");
		s.roomId = number(room, "id");
		s.periodId = number(period, "id");
		s.type = type;
		s.paymentCardId = cardId;
		s.sessionDeviceId = r.text("sessionDeviceId");
		s.code = "SN" + (100000 + RANDOM.nextInt(900000)) + (char) ('A' + RANDOM.nextInt(26));
		s.reservationTime = now();
		s.arrivalTime = s.reservationTime + number(seed, "arrivalMinutes") * 60000L;
		s.checkoutTime = checkout(period, s.arrivalTime);
		reservations.put(s.id, s);
		return ok("reservation", json(s));
	}

	/** Hour stays end so many hours after the start; night stays at the next checkout hour (Mexico City). */
	static long checkout(JsonObject period, long start) {
		if (number(period, "type") == 1) {
			return start + number(period, "hours") * 3600000L;
		}
		ZonedDateTime from = Instant.ofEpochMilli(start).atZone(MEXICO_CITY), end = from.with(LocalTime.parse(text(period, "checkout")));
		return (end.isAfter(from) ? end : end.plusDays(1)).toInstant().toEpochMilli();
	}

	Reservation ownReservation(Req r) {
		User user = needUser(r);
		Reservation s = reservations.get(r.number("reservationId"));
		if (s == null || s.user != user) {
			throw new Fail(3701, "La reservación no existe.");
		}
		return s;
	}

	JsonObject reservationRate(Req r) {
		Reservation s = ownReservation(r);
		int rate = r.number("rate");
		if (s.state != 4) {
			throw new Fail(3702, "Solo puedes calificar una estancia terminada.");
		}
		if (rate < 1 || rate > 5) {
			throw new Fail(3703, "La calificación debe ser de 1 a 5.");
		}
		s.rate = rate;
		s.comment = r.text("comment");
		return ok();
	}

	/** Both cancel calls: only before checkin; the v3 call also gives a reason and feedback. */
	Reservation cancel(Req r) {
		Reservation s = ownReservation(r);
		if (s.state != 1 && s.state != 2) {
			throw new Fail(3704, "La reservación ya no se puede cancelar.");
		}
		if (r.text("reasonId") != null) {
			boolean known = false;
			for (JsonElement reason : seed.getAsJsonObject("cancellationReasons").getAsJsonArray("reasons")) {
				known |= number(reason, "id") == r.number("reasonId");
			}
			if (!known) {
				throw new Fail(3705, "El motivo de cancelación no es válido.");
			}
			s.reasonId = r.number("reasonId");
		}
		s.feedback = r.text("feedback");
		s.state = 5;
		release(s);
		return s;
	}

	void release(Reservation s) {
		JsonObject room = room(properties.get(s.propertyId), s.roomId);
		room.addProperty("quantity", number(room, "quantity") + 1);
	}

	/** The hotel's desk: checkin moves a created or assigned reservation to 3, checkout a checked-in one to 4. */
	JsonObject desk(Req r, boolean checkin) {
		Reservation s = reservations.get(r.number("reservationId"));
		if (s == null) {
			throw new Fail(3701, "La reservación no existe.");
		}
		if (checkin ? s.state != 1 && s.state != 2 : s.state != 3) {
			throw new Fail(3706, checkin ? "La reservación no espera llegada." : "La reservación no tiene checkin.");
		}
		if (checkin) {
			s.state = 3;
			s.checkinTime = now();
			s.checkoutTime = checkout(period(room(properties.get(s.propertyId), s.roomId), s.periodId), s.checkinTime);
		} else {
			s.state = 4;
			s.checkoutTime = now();
			release(s);
		}
		return ok("reservation", json(s));
	}

	JsonObject json(Reservation s) {
		JsonObject o = new JsonObject(), contact = new JsonObject(), property = properties.get(s.propertyId);
		o.addProperty("id", s.id);
		o.addProperty("code", s.code);
		o.addProperty("email", s.user.email);
		o.addProperty("reservationTime", iso(s.reservationTime));
		o.addProperty("arrivalTime", iso(s.arrivalTime));
		if (s.checkinTime > 0) {
			o.addProperty("checkinTime", iso(s.checkinTime));
		}
		o.addProperty("checkoutTime", iso(s.checkoutTime));
		o.addProperty("currentTime", iso(now()));
		o.add("type", idOf(s.type));
		o.add("currentState", idOf(s.state));
		o.add("paidFare", fare(s.paid));
		contact.addProperty("email", text(property, "email"));
		for (JsonElement phone : property.getAsJsonArray("phones")) {
			if (phone.getAsJsonObject().get("primary").getAsBoolean()) {
				contact.addProperty("phone", text(phone, "cityCode").replaceFirst("^01", "") + text(phone, "number"));
			}
		}
		o.add("contactInfo", contact);
		o.add("version", seed.getAsJsonObject("cancellationReasons").get("version"));
		return o;
	}

	static JsonObject idOf(int id) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		return o;
	}

	/** For tests: a reservation (the last one for id -1) as the app sees it, plus what only the server keeps. */
	static synchronized JsonObject reservation(int id) {
		List<Reservation> all = new ArrayList<>(current.reservations.values());
		Reservation s = id < 0 ? (all.isEmpty() ? null : all.get(all.size() - 1)) : current.reservations.get(id);
		if (s == null) {
			return null;
		}
		JsonObject o = current.json(s);
		o.addProperty("roomId", s.roomId);
		o.addProperty("reservationPeriodId", s.periodId);
		o.addProperty("paymentCardId", s.paymentCardId);
		o.addProperty("sessionDeviceId", s.sessionDeviceId);
		o.addProperty("coupon", s.coupon);
		o.addProperty("rate", s.rate);
		o.addProperty("comment", s.comment);
		o.addProperty("reasonId", s.reasonId);
		o.addProperty("feedback", s.feedback);
		return o;
	}

	// ---- memberships

	JsonObject memberships(Req r) {
		JsonArray list = new JsonArray();
		JsonObject active = activeMembership(needUser(r));
		if (active != null) {
			list.add(active);
		}
		return ok("memberships", list);
	}

	static JsonObject activeMembership(User user) {
		for (JsonObject membership : user == null ? new ArrayList<JsonObject>() : user.memberships) {
			if (Instant.parse(text(membership, "expirationDate")).toEpochMilli() > now()) {
				return membership;
			}
		}
		return null;
	}

	static JsonObject membershipFor(User user, JsonObject property) {
		return property.get("membership").getAsBoolean() ? activeMembership(user) : null;
	}

	/** discountType 1 takes the discount off in pesos, any other type as a percentage. */
	static int discounted(JsonObject membership, int amount) {
		JsonObject type = membership.getAsJsonObject("membershipType");
		float discount = type.get("discount").getAsFloat();
		return Math.max(0, number(type, "discountType") == 1 ? Math.round(amount - discount) : amount - Math.round(amount * discount / 100f));
	}

	/** A new membership of a type; its "price" is for the caller to take out. */
	JsonObject membership(User user, String code, int typeId, String owner) {
		JsonObject type = null, shown = new JsonObject(), membership = new JsonObject();
		for (JsonElement element : seed.getAsJsonArray("membershipTypes")) {
			type = number(element, "id") == typeId ? element.getAsJsonObject() : type;
		}
		if (type == null) {
			throw new Fail(3804, "El tipo de membresía no existe.");
		}
		for (String key : new String[] {"id", "name", "discount", "discountType"}) {
			shown.add(key, type.get(key));
		}
		membership.addProperty("code", code);
		membership.addProperty("owner", owner == null || owner.isEmpty() ? user.email : owner);
		membership.addProperty("expirationDate", iso(now() + number(type, "days") * 86400000L));
		membership.add("membershipType", shown);
		membership.add("price", type.get("price"));
		return membership;
	}

	/** Only the code of a membership bought at a store, once the payment service answers paid; each is used once. */
	JsonObject membershipAssign(Req r) {
		User user = needUser(r);
		String code = r.text("membershipCode") == null ? "" : r.text("membershipCode").replaceAll("\\s", "");
		Integer type = paid ? storeCodes.get(code) : null;
		if (type == null) {
			throw new Fail(3801, "El código de membresía no es válido.");
		}
		if (!usedMembershipCodes.add(code)) {
			throw new Fail(3802, "El código de membresía ya fue usado.");
		}
		JsonObject membership = membership(user, code, type, user.firstName);
		membership.remove("price");
		user.memberships.add(0, membership);
		return ok("membership", membership);
	}

	/** Pays a new membership with a registered card (cardId) or a new one (cardToken), if the payment service charges it; it is active at once. */
	JsonObject membershipByCard(Req r) {
		User user = needUser(r);
		JsonObject membership = membership(user, luhn("69" + digits(13)), r.number("membershipType"), r.text("customerName"));
		String cardId = r.text("cardId");
		JsonObject card = cardId == null || cardId.isEmpty() ? card(user, r.text("cardToken"), r.text("providerId"), r.text("sessionDeviceId"))
				: user.cards.get(r.number("cardId"));
		if (card == null) {
			throw new Fail(3501, "La tarjeta no es válida.");
		}
		charge();
		JsonObject payment = payment(user, membership, r);
		payment.add("cardId", card.get("id"));
		payment.addProperty("providerId", r.text("providerId"));
		payment.addProperty("sessionDeviceId", r.text("sessionDeviceId"));
		user.memberships.add(0, membership);
		return ok("membership", membership, "status", idOf(1));
	}

	/** A membership waiting for its payment at a store (references for providers 1 and 3); it is not active. */
	JsonObject membershipByStore(Req r) {
		User user = needUser(r);
		JsonObject membership = membership(user, luhn("69" + digits(13)), r.number("membershipType"), r.text("customerName"));
		JsonObject payment = payment(user, membership, r), providerReferences = new JsonObject();
		storeCodes.put(text(membership, "code"), r.number("membershipType"));
		JsonArray references = new JsonArray();
		for (int provider : new int[] {1, 3}) {
			String reference = digits(provider == 1 ? 18 : 14);
			JsonObject item = new JsonObject();
			item.addProperty("providerId", provider);
			item.addProperty("barcodeUrl", "https://127.0.0.1:8443/img/barcode-" + reference + ".png");
			item.addProperty("reference", reference);
			references.add(item);
		}
		payment.add("references", references);
		providerReferences.add("references", references);
		JsonObject reply = ok("membership", membership, "providerReferences", providerReferences);
		if (user.phoneNumbers.size() > 0) {
			reply.add("phoneNumber", user.phoneNumbers.get(0));
		}
		return reply;
	}

	/** The payment service's answer to a charge: refused while it answers unpaid. */
	static void charge() {
		if (!paid) {
			throw new Fail(3503, "El pago no fue aceptado.");
		}
	}

	static JsonObject payment(User user, JsonObject membership, Req r) {
		JsonObject payment = new JsonObject();
		payment.addProperty("membershipCode", text(membership, "code"));
		payment.add("amount", membership.remove("price"));
		payment.addProperty("customerEmail", r.text("customerEmail"));
		user.payments.add(payment);
		return payment;
	}

	/** The body followed by its Luhn check digit. */
	static String luhn(String body) {
		int sum = 0;
		for (int i = 0; i < body.length(); i++) {
			int digit = (body.charAt(body.length() - 1 - i) - '0') * (i % 2 == 0 ? 2 : 1);
			sum += digit > 9 ? digit - 9 : digit;
		}
		return body + (10 - sum % 10) % 10;
	}

	// ---- user and phone numbers

	JsonObject user(Req r) {
		User user = needUser(r);
		JsonObject o = new JsonObject();
		o.addProperty("email", user.email);
		o.addProperty("firstName", user.firstName);
		o.addProperty("lastName", user.lastName);
		o.add("phoneNumbers", user.phoneNumbers);
		return ok("user", o);
	}

	/** Takes {"phoneNumber":{"countryCode","number"}} (or a plain number) and keeps a code to verify. */
	JsonObject phoneNumber(Req r) {
		User user = needUser(r);
		JsonElement given = r.json.get("phoneNumber");
		JsonObject phone = given != null && given.isJsonObject() ? given.getAsJsonObject() : new JsonObject();
		String countryCode = phone.has("countryCode") ? text(phone, "countryCode") : "52";
		String number = phone.has("number") ? text(phone, "number") : given != null && given.isJsonPrimitive() ? given.getAsString() : "";
		if (!number.replaceAll("\\D", "").matches("\\d{10}")) {
			throw new Fail(3901, "El número de teléfono debe tener 10 dígitos.");
		}
		String requestId = newToken();
		lastPhoneCode = digits(6);
		phoneRequests.put(requestId, new String[] {countryCode, number.replaceAll("\\D", ""), lastPhoneCode});
		phoneRequesters.put(requestId, user);
		JsonObject reply = ok();
		reply.addProperty("requestId", requestId);
		reply.addProperty("requiresValidation", true);
		return reply;
	}

	JsonObject phoneNumberVerify(Req r) {
		User user = needUser(r);
		String requestId = String.valueOf(r.text("requestId"));
		String[] request = phoneRequests.get(requestId);
		if (request == null || phoneRequesters.get(requestId) != user) {
			throw new Fail(3902, "La solicitud de verificación no existe.");
		}
		if (!request[2].equals(r.text("code"))) {
			throw new Fail(3903, "El código de verificación no es correcto.");
		}
		phoneRequests.remove(requestId);
		JsonObject phone = new JsonObject();
		phone.addProperty("countryCode", request[0]);
		phone.addProperty("number", request[1]);
		user.phoneNumbers.add(phone);
		return ok();
	}

	static synchronized String lastPhoneCode() {
		return current.lastPhoneCode;
	}

	/** For tests: the user of this email with its registered cards (id, cardToken, ...) and memberships (newest first); null if unknown. */
	static synchronized JsonObject account(String email) {
		User user = current.users.get(email);
		if (user == null) {
			return null;
		}
		JsonArray cards = new JsonArray();
		for (JsonObject card : user.cards.values()) {
			cards.add(card);
		}
		JsonArray memberships = new JsonArray();
		for (JsonObject membership : user.memberships) {
			memberships.add(membership);
		}
		JsonObject o = new JsonObject();
		o.addProperty("email", user.email);
		o.add("cards", cards);
		o.add("memberships", memberships);
		return o;
	}

	// ---- deep links (port 443)

	static synchronized boolean deepLinkClient(String authorization) {
		byte[] client = text(current.seed, "deepLinkClient").getBytes(StandardCharsets.UTF_8);
		return ("Basic " + Base64.getEncoder().encodeToString(client)).equals(authorization);
	}

	static synchronized JsonObject validate(Req r) {
		String token = r.text("token");
		JsonElement link = token == null ? null : current.seed.getAsJsonObject("deepLinks").get(token);
		if (link == null) {
			return refusal(4001, "El enlace no es válido.");
		}
		JsonObject param = new JsonObject(), deeplink = new JsonObject();
		param.addProperty("name", "id");
		param.add("value", link.getAsJsonObject().get("id"));
		JsonArray params = new JsonArray();
		params.add(param);
		deeplink.add("type", link.getAsJsonObject().get("type"));
		deeplink.add("params", params);
		return ok("deeplink", deeplink);
	}

	// ---- small helpers

	static int number(JsonElement o, String key) {
		return o.getAsJsonObject().get(key).getAsInt();
	}

	static String text(JsonElement o, String key) {
		return o.getAsJsonObject().get(key).getAsString();
	}

	static JsonObject tokenOf(String token) {
		JsonObject o = new JsonObject();
		o.addProperty("token", token);
		return o;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String iso(long millis) {
		return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
	}

	static String newToken() {
		return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
	}

	static String digits(int count) {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < count; i++) {
			digits.append(RANDOM.nextInt(10));
		}
		return digits.toString();
	}
}
