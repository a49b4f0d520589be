// Stand-in for the app's REST server (the one services/SharedService and services/AdditionalService
// talk to), written for the tests and the start command. A small HTTP server on the JDK's
// com.sun.net.httpserver and Gson: it serves every endpoint of those two interfaces from a seed data
// file (default stubs/server/seed-data.json) and keeps what is posted, put or deleted in memory.
// Start: java -cp <classes>:<gson-2.8.5.jar> com.taltenor.carexs.stubserver.StandInServer [port [seed file]]
package com.taltenor.carexs.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The app's REST server, in memory. Dates go out in the app's formats: DateTime "yyyy-MM-dd'T'HH:mm",
 * LocalDate "yyyy-MM-dd", Timestamp "yyyy-MM-dd'T'HH:mm:ss.SSS+hh:mm" (local zone).
 * <p>
 * Seed file: JSON (comments allowed) with the lists users, patients, careParties, sharingRelationships,
 * inrValues, treatmentNotices, treatmentPlans, treatmentMedications, medicationAdvices,
 * medicationMoments, notes, availableApps and registrationInvitations, each holding objects in the app's
 * JSON shapes; patientDefaults is merged into every patient. In every string "{today}", "{today+N}" and
 * "{today-N}" become that date (yyyy-MM-dd), and a trailing "{zone}" becomes the local zone's offset at
 * that time. A moment with "_days":[N,...] stands for one moment per day today+N, "{day}" being that
 * date and the id getting "-yyyyMMdd" appended.
 */
public class StandInServer {

	private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
	private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
	private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?\\}");
	private static final List<String> SUBS = Arrays.asList("preparation", "verification", "administration");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final Map<String, List<JsonObject>> data = new HashMap<>();
	private final Map<String, JsonObject> tokens = new HashMap<>();
	private final Map<String, JsonArray> recorded = new HashMap<>();
	private int seq = 1000;
	private volatile boolean log;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String seed = args.length > 1 ? args[1] : "stubs/server/seed-data.json";
		StandInServer server = start(port, seed);
		server.log = true;
		System.out.println("Stand-in REST server on http://localhost:" + server.port() + " with " + seed);
	}

	/** Loads the seed file and serves on the port (0: any free port, see port()) until stop(). */
	public static StandInServer start(int port, String seedPath) throws IOException {
		return new StandInServer(port, seedPath);
	}

	private StandInServer(int port, String seedPath) throws IOException {
		load(seedPath);
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** What was recorded: "password_reset_request", "send_username", "selfregistration_request", "user". */
	public synchronized JsonArray recorded(String kind) {
		return recorded.containsKey(kind) ? recorded.get(kind).deepCopy() : new JsonArray();
	}

	// ---------------------------------------------------------------- seed

	private void load(String seedPath) throws IOException {
		JsonObject seed;
		try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), UTF_8)) {
			seed = new JsonParser().parse(reader).getAsJsonObject(); // lenient: comments are allowed
		}
		for (String key : Arrays.asList("users", "careParties", "sharingRelationships", "inrValues", "treatmentNotices",
				"treatmentPlans", "treatmentMedications", "medicationAdvices", "notes", "availableApps", "registrationInvitations")) {
			for (JsonObject o : objects(seed, key)) {
				list(key).add(resolve(o, null).getAsJsonObject());
			}
		}
		JsonObject defaults = seed.has("patientDefaults") ? seed.getAsJsonObject("patientDefaults") : new JsonObject();
		for (JsonObject p : objects(seed, "patients")) {
			list("patients").add(resolve(merge(p, defaults), null).getAsJsonObject());
		}
		for (JsonObject m : objects(seed, "medicationMoments")) {
			JsonElement days = m.remove("_days");
			if (days == null) {
				list("moments").add(fillMoment(resolve(m, null).getAsJsonObject()));
				continue;
			}
			for (JsonElement d : days.getAsJsonArray()) {
				LocalDate day = LocalDate.now().plusDays(d.getAsInt());
				JsonObject c = resolve(m.deepCopy(), day).getAsJsonObject();
				c.addProperty("id", str(c, "id") + "-" + day.format(DateTimeFormatter.BASIC_ISO_DATE));
				list("moments").add(fillMoment(c));
			}
		}
	}

	private static List<JsonObject> objects(JsonObject seed, String key) {
		List<JsonObject> out = new ArrayList<>();
		if (seed.has(key)) {
			for (JsonElement e : seed.getAsJsonArray(key)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** Adds what o lacks from the defaults, also inside nested objects. */
	private static JsonObject merge(JsonObject o, JsonObject defaults) {
		for (Map.Entry<String, JsonElement> e : defaults.entrySet()) {
			JsonElement own = o.get(e.getKey());
			if (own == null) {
				o.add(e.getKey(), e.getValue().deepCopy());
			} else if (own.isJsonObject() && e.getValue().isJsonObject()) {
				merge(own.getAsJsonObject(), e.getValue().getAsJsonObject());
			}
		}
		return o;
	}

	private static JsonElement resolve(JsonElement e, LocalDate day) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				f.setValue(resolve(f.getValue(), day));
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, resolve(a.get(i), day));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString();
			if (day != null) {
				s = s.replace("{day}", day.toString());
			}
			Matcher m = TODAY.matcher(s);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(sb, LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""))).toString());
			}
			s = m.appendTail(sb).toString();
			if (s.endsWith("{zone}")) {
				s = LocalDateTime.parse(s.substring(0, s.length() - 6)).atZone(ZoneId.systemDefault()).format(TS);
			}
			return new JsonPrimitive(s);
		}
		return e;
	}

	// ---------------------------------------------------------------- HTTP

	private record Res(int status, JsonElement body, Map<String, String> headers) {
	}

	private static final class HttpError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static final class Req {
		final HttpExchange ex;
		final String method;
		final String[] seg;
		final Map<String, String> q = new HashMap<>();
		final JsonElement body;
		List<String> args;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod().toUpperCase();
			String[] raw = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/+");
			seg = new String[raw.length];
			for (int i = 0; i < raw.length; i++) {
				seg[i] = decode(raw[i]);
			}
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String kv : query.split("&")) {
					int i = kv.indexOf('=');
					if (!kv.isEmpty()) {
						q.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
					}
				}
			}
			try (InputStream in = ex.getRequestBody()) {
				String text = new String(in.readAllBytes(), UTF_8);
				body = text.isBlank() ? JsonNull.INSTANCE : new JsonParser().parse(text);
			}
		}

		/** Percent-decoding only: a '+' stays a plus (Retrofit sends a plus as %2B, a space as %20). */
		static String decode(String s) {
			return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
		}

		String arg(int i) {
			return args.get(i);
		}

		/** A query parameter, null when absent or empty. */
		String param(String name) {
			String v = q.get(name);
			return v == null || v.isEmpty() ? null : v;
		}

		String required(String name) {
			String v = param(name);
			if (v == null) {
				throw new HttpError(400, "query parameter " + name + " is required");
			}
			return v;
		}

		JsonObject json() {
			if (!body.isJsonObject()) {
				throw new HttpError(400, "a JSON object body is required");
			}
			return body.getAsJsonObject().deepCopy();
		}

		/** Matches "METHOD /path/with/*" and keeps the '*' parts in args. */
		boolean is(String spec) {
			String[] ms = spec.split(" ", 2);
			String[] ps = ms[1].substring(1).split("/");
			if (!ms[0].equals(method) || ps.length != seg.length) {
				return false;
			}
			List<String> found = new ArrayList<>();
			for (int i = 0; i < ps.length; i++) {
				if (ps[i].equals("*")) {
					found.add(seg[i]);
				} else if (!ps[i].equals(seg[i])) {
					return false;
				}
			}
			args = found;
			return true;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Res res;
		try {
			Req req = new Req(ex);
			synchronized (this) {
				res = route(req);
			}
		} catch (HttpError e) {
			res = error(e.status, e.getMessage());
		} catch (RuntimeException e) { // a body or parameter of the wrong shape
			res = error(400, "bad request: " + e);
		}
		if (log) {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status());
		}
		if (res.headers() != null) {
			res.headers().forEach((k, v) -> ex.getResponseHeaders().set(k, v));
		}
		byte[] bytes = res.body() == null ? null : GSON.toJson(res.body()).getBytes(UTF_8);
		if (bytes != null) {
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		ex.sendResponseHeaders(res.status(), bytes == null ? -1 : bytes.length);
		if (bytes != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
		ex.close();
	}

	private static Res error(int status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("message", message);
		return new Res(status, o, null);
	}

	private static Res ok(JsonElement body) {
		return new Res(200, body, null);
	}

	private static Res created(JsonObject body) {
		return new Res(201, body.deepCopy(), null);
	}

	private static Res none() {
		return new Res(204, null, null);
	}

	private Res route(Req r) {
		// without a token
		if (r.is("POST /api/sessions")) {
			return login(r);
		}
		if (r.is("POST /api/users/*/password_reset_request")) {
			return record("password_reset_request", object("username", r.arg(0)));
		}
		if (r.is("POST /api/send_username")) {
			JsonObject body = r.json();
			requiredField(body, "email");
			return record("send_username", body);
		}
		if (r.is("GET /api/available_apps")) {
			String platform = r.param("platform");
			JsonArray out = new JsonArray();
			for (JsonObject app : list("availableApps")) {
				if (platform == null || !app.has("platform") || platform.equalsIgnoreCase(str(app, "platform"))) {
					out.add(app.deepCopy());
				}
			}
			return ok(out);
		}
		if (r.is("POST /api/v2/pv-patient-app/selfregistration_request")) {
			JsonObject body = r.json();
			requiredField(body, "bsn");
			LocalDate.parse(requiredField(body, "dateOfBirth"));
			return record("selfregistration_request", body);
		}
		if (r.is("GET /api/v2/pv-patient-app/registration_invitations/*")) {
			return ok(object("patientships", find("registrationInvitations", "token", r.arg(0)).get("patientships").deepCopy()));
		}
		if (r.is("POST /api/v2/pv-patient-app/user")) {
			return registerUser(r.json());
		}

		String token = bearer(r);
		JsonObject user = tokens.get(token);
		if (r.is("DELETE /api/sessions/current")) {
			tokens.remove(token);
			return none();
		}
		if (r.is("GET /api/users/current")) {
			JsonObject u = user.deepCopy();
			u.remove("username");
			u.remove("password");
			return ok(u);
		}

		// patients and care parties
		if (r.is("GET /api/v3/patients")) {
			return searchPatients(r);
		}
		if (r.is("GET /api/v3/patients/*")) {
			return ok(patientOut(find("patients", "id", r.arg(0))));
		}
		if (r.is("GET /api/v2/anticoagulation/employee/patient_search")) {
			String number = r.required("patientNumber");
			List<JsonObject> hits = new ArrayList<>();
			for (JsonObject p : list("patients")) {
				if (number.equalsIgnoreCase(str(p, "id")) || number.equals(str(p, "bsn"))) {
					hits.add(patientOut(p));
				}
			}
			return paged(r, hits);
		}
		if (r.is("GET /api/v2/patient_registry/employee/patient_sharing_relationships")) {
			String pid = find("patients", "id", r.required("patientId")).get("id").getAsString();
			JsonArray out = new JsonArray();
			for (JsonObject rel : list("sharingRelationships")) {
				if (pid.equals(str(rel, "patient.id"))) {
					JsonObject c = rel.deepCopy();
					c.add("careParty", find("careParties", "id", str(rel, "careParty.id")).deepCopy());
					out.add(c);
				}
			}
			return ok(out);
		}
		if (r.is("GET /api/care_parties/*")) {
			return ok(find("careParties", "id", r.arg(0)).deepCopy());
		}

		// anticoagulation
		if (r.is("GET /api/v2/anticoagulation/inr_values")) {
			return paged(r, timed(list("inrValues"), r, "patient.id", StandInServer::inrTime));
		}
		if (r.is("POST /api/v2/anticoagulation/inr_values")) {
			JsonObject v = r.json();
			find("patients", "id", requiredField(v, "patient.id"));
			inrTime(v); // the trusted measurement must be there, with a valid measuredAt
			v.addProperty("id", "INR" + ++seq);
			v.add("_history", array(history(user, null)));
			list("inrValues").add(v);
			return created(v);
		}
		if (r.is("GET /api/v2/anticoagulation/employee/treatment_notices")) {
			return paged(r, timed(list("treatmentNotices"), r, "patientId", n -> ts(str(n, "_history.0.timestamp"))));
		}
		if (r.is("POST /api/v2/anticoagulation/employee/treatment_notices")) {
			JsonObject n = r.json();
			find("patients", "id", requiredField(n, "patientId"));
			if (!n.has("notices") || !n.get("notices").isJsonArray()) {
				throw new HttpError(400, "notices is required");
			}
			n.add("_history", array(history(user, object("_type", "Create"))));
			list("treatmentNotices").add(n);
			return created(n);
		}
		if (r.is("GET /api/v2/anticoagulation/employee/treatment_plans/current")) {
			String pid = find("patients", "id", r.required("patientId")).get("id").getAsString();
			for (JsonObject plan : list("treatmentPlans")) {
				if (pid.equals(str(plan, "patient.id"))) {
					JsonObject c = plan.deepCopy();
					c.remove("patient");
					return ok(c);
				}
			}
			return ok(new JsonObject());
		}
		if (r.is("GET /api/anticoagulation_treatment_medications")) {
			return ok(array(list("treatmentMedications")));
		}

		// notes
		if (r.is("GET /api/notes")) {
			String pid = r.required("patientId");
			String mid = r.param("medicationAdministrationId");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject n : list("notes")) {
				if (pid.equals(str(n, "patientId")) && (mid == null || mid.equals(str(n, "medicationAdministrationId")))) {
					out.add(n);
				}
			}
			out.sort(Comparator.comparing((JsonObject n) -> ts(str(n, "timestamp"))).reversed());
			return ok(array(out));
		}
		if (r.is("POST /api/notes")) {
			return postNote(r.json(), user);
		}

		// medication
		if (r.is("GET /api/medication_advices")) {
			String pid = r.required("patientId");
			LocalDate from = date(r.param("fromDate")), to = date(r.param("toDate"));
			boolean changes = "CHANGES_SUMMARY".equalsIgnoreCase(r.param("view"));
			JsonArray out = new JsonArray();
			for (JsonObject a : list("medicationAdvices")) {
				if (pid.equals(str(a, "patient.id")) && overlaps(a, from, to)) {
					JsonObject c = a.deepCopy();
					if (!changes) {
						c.remove("changesSummary");
					}
					out.add(c);
				}
			}
			return ok(out);
		}
		if (r.is("GET /api/medication_administration_moments")) {
			return ok(array(findMoments(r)));
		}
		if (r.is("GET /api/medication_administration_moments/*")) {
			return ok(find("moments", "id", r.arg(0)).deepCopy());
		}
		if (r.is("POST /api/medication_administration_moments")) {
			JsonObject m = r.json();
			find("patients", "id", requiredField(m, "patientId.id"));
			dt(requiredField(m, "referenceAdministrationTime.localISO"));
			m.addProperty("id", "MAM" + ++seq);
			m.add("_history", new JsonArray());
			m.remove("_allowedActions");
			fillMoment(m);
			for (String kind : SUBS) {
				if (m.has(kind)) {
					applySub(m, kind, m.getAsJsonObject(kind), user);
				}
			}
			list("moments").add(m);
			return created(m);
		}
		if (r.is("PUT /api/medication_administration_moments/*/*") && SUBS.contains(r.arg(1))) {
			JsonObject m = find("moments", "id", r.arg(0));
			applySub(m, r.arg(1), r.json(), user);
			return ok(m.deepCopy());
		}
		if (r.is("DELETE /api/medication_administration_moments/*/*") && SUBS.contains(r.arg(1))) {
			JsonObject m = find("moments", "id", r.arg(0));
			JsonElement old = m.remove(r.arg(1));
			if (old == null) {
				throw new HttpError(404, "moment " + r.arg(0) + " has no " + r.arg(1));
			}
			String type = r.arg(1).equals("administration") ? "DeleteAdministrationRegistration" : r.arg(1).equals("preparation") ? "DeletePrepare" : "DeleteVerification";
			JsonObject op = object("_type", type);
			copy(old.getAsJsonObject(), op, "medicationAdviceVersion");
			prepend(m, history(user, op));
			return none();
		}
		if (r.is("GET /api/medication_status_history/*")) {
			return ok(statusHistory(r.arg(0)));
		}
		throw new HttpError(404, "no endpoint " + r.method + " " + r.ex.getRequestURI().getPath());
	}

	// ---------------------------------------------------------------- sessions and users

	private Res login(Req r) {
		for (String h : r.ex.getRequestHeaders().getOrDefault("Authorization", List.of())) {
			if (!h.regionMatches(true, 0, "Basic ", 0, 6)) {
				continue;
			}
			String credentials;
			try {
				credentials = new String(Base64.getDecoder().decode(h.substring(6).trim()), UTF_8);
			} catch (IllegalArgumentException e) {
				break;
			}
			int colon = credentials.indexOf(':');
			for (JsonObject u : list("users")) {
				if (colon > 0 && credentials.substring(0, colon).equalsIgnoreCase(str(u, "username"))
						&& credentials.substring(colon + 1).equals(str(u, "password"))) {
					String token = UUID.randomUUID().toString().replace("-", "");
					tokens.put(token, u);
					JsonObject o = object("accessToken", token);
					o.addProperty("access_token", token);
					return ok(o);
				}
			}
		}
		throw new HttpError(400, "wrong username or password");
	}

	/** The request's known Bearer token. */
	private String bearer(Req r) {
		for (String h : r.ex.getRequestHeaders().getOrDefault("Authorization", List.of())) {
			if (h.regionMatches(true, 0, "Bearer ", 0, 7) && tokens.containsKey(h.substring(7).trim())) {
				return h.substring(7).trim();
			}
		}
		throw new HttpError(401, "a valid Bearer token is required");
	}

	private Res registerUser(JsonObject body) {
		JsonObject invitation = find("registrationInvitations", "token", requiredField(body, "registrationToken"));
		String username = requiredField(body, "username");
		String password = null;
		for (JsonElement c : body.getAsJsonArray("credentials")) {
			if ("password".equals(str(c, "_type"))) {
				password = str(c, "password");
			}
		}
		if (password == null || password.isEmpty()) {
			throw new HttpError(400, "a password credential is required");
		}
		for (JsonObject u : list("users")) {
			if (username.equalsIgnoreCase(str(u, "username"))) {
				throw new HttpError(400, "username " + username + " is taken");
			}
		}
		JsonObject u = object("id", "U" + ++seq);
		u.addProperty("username", username);
		u.addProperty("password", password);
		u.add("person", object("fullName", object("lastName", username)));
		u.add("_allowedActions", new JsonArray());
		list("users").add(u);
		list("registrationInvitations").remove(invitation);
		JsonObject rec = body.deepCopy();
		rec.remove("credentials");
		return record("user", rec);
	}

	private Res record(String kind, JsonObject what) {
		what.addProperty("recordedAt", now());
		recorded.computeIfAbsent(kind, k -> new JsonArray()).add(what);
		return none();
	}

	private static JsonObject actor(JsonObject user) {
		JsonObject a = object("id", str(user, "id"));
		a.addProperty("displayName", fullName(user.getAsJsonObject("person").getAsJsonObject("fullName")));
		if (user.has("role")) {
			a.add("role", user.get("role"));
		}
		return a;
	}

	private static String fullName(JsonObject name) {
		StringBuilder sb = new StringBuilder();
		for (String k : Arrays.asList("firstName", "tussenvoegsel", "lastName")) {
			String part = str(name, k);
			if (part != null && !part.isEmpty()) {
				sb.append(sb.length() > 0 ? " " : "").append(part);
			}
		}
		return sb.toString();
	}

	private static JsonObject history(JsonObject user, JsonObject operation) {
		JsonObject h = object("timestamp", now());
		h.add("actor", actor(user));
		if (operation != null) {
			h.add("operation", operation);
		}
		return h;
	}

	// ---------------------------------------------------------------- patients

	private Res searchPatients(Req r) {
		String text = r.param("text");
		boolean inCareOnly = "IN_CARE".equalsIgnoreCase(r.param("careStatus"));
		List<JsonObject> hits = new ArrayList<>();
		for (JsonObject p : list("patients")) {
			if ((!inCareOnly || inCare(p)) && matches(p, text)) {
				hits.add(patientOut(p));
			}
		}
		return paged(r, hits);
	}

	private static boolean matches(JsonObject p, String text) {
		if (text == null || text.isBlank()) {
			return true;
		}
		String hay = (fullName(p.getAsJsonObject("fullName")) + " " + str(p, "bsn") + " " + str(p, "id")).toLowerCase();
		for (String word : text.toLowerCase().trim().split("\\s+")) {
			if (!hay.contains(word)) {
				return false;
			}
		}
		return true;
	}

	private static boolean inCare(JsonObject p) {
		LocalDate today = LocalDate.now();
		String from = str(p, "effective.from"), to = str(p, "effective.to");
		return (from == null || !LocalDate.parse(from).isAfter(today)) && (to == null || !LocalDate.parse(to).isBefore(today))
				&& !"DECEASED".equalsIgnoreCase(str(p, "livingStatus.status"))
				&& !"TEMPORARY_OUT_OF_CARE".equalsIgnoreCase(str(p, "temporaryOutCare.status"));
	}

	/** The patient with its careParty filled in from the care parties. */
	private JsonObject patientOut(JsonObject p) {
		JsonObject c = p.deepCopy();
		String partyId = str(p, "careParty.id");
		for (JsonObject party : list("careParties")) {
			if (partyId != null && partyId.equals(str(party, "id"))) {
				c.add("careParty", party.deepCopy());
			}
		}
		return c;
	}

	/** One page (page 1-based, perPage; all on one page without perPage) with the X-PAGINATION-* headers. */
	private static Res paged(Req r, List<JsonObject> all) {
		int total = all.size();
		int perPage = r.param("perPage") == null ? Math.max(total, 1) : Integer.parseInt(r.param("perPage"));
		int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
		if (perPage < 1 || page < 1) {
			throw new HttpError(400, "page and perPage must be at least 1");
		}
		int pages = Math.max(1, (total + perPage - 1) / perPage);
		int first = (int) Math.min((long) (page - 1) * perPage, total);
		Map<String, String> headers = new LinkedHashMap<>();
		headers.put("X-PAGINATION-PAGE", String.valueOf(page));
		headers.put("X-PAGINATION-TOTAL", String.valueOf(total));
		headers.put("X-PAGINATION-PAGES", String.valueOf(pages));
		headers.put("X-PAGINATION-PER-PAGE", String.valueOf(perPage));
		return new Res(200, array(all.subList(first, Math.min(first + perPage, total))), headers);
	}

	// ---------------------------------------------------------------- INR values, notices, notes

	private static Instant inrTime(JsonObject v) {
		int trusted = v.has("trustedMeasurementIndex") ? v.get("trustedMeasurementIndex").getAsInt() : 0;
		return ts(requiredField(v, "inrMeasurements." + trusted + ".measuredAt"));
	}

	/** Those of the patientId with after <= time < before, newest first. */
	private static List<JsonObject> timed(List<JsonObject> all, Req r, String patientPath, Function<JsonObject, Instant> time) {
		String pid = r.param("patientId");
		Instant after = r.param("after") == null ? null : ts(r.param("after"));
		Instant before = r.param("before") == null ? null : ts(r.param("before"));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : all) {
			Instant t = time.apply(o);
			if ((pid == null || pid.equals(str(o, patientPath))) && (after == null || !t.isBefore(after)) && (before == null || t.isBefore(before))) {
				out.add(o);
			}
		}
		out.sort(Comparator.comparing(time).reversed());
		return out;
	}

	/** Stores a note under the patient or administration moment that its context (any *_CONTEXT value) names. */
	private Res postNote(JsonObject n, JsonObject user) {
		for (JsonElement e : n.entrySet().stream().map(Map.Entry::getValue).toList()) {
			if (!e.isJsonObject()) {
				continue;
			}
			String type = null, id = null;
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				if (f.getValue().isJsonPrimitive() && f.getValue().getAsString().toUpperCase().endsWith("_CONTEXT")) {
					type = f.getValue().getAsString().toUpperCase();
				} else if (f.getValue().isJsonPrimitive() && f.getKey().toLowerCase().endsWith("id")) {
					id = f.getValue().getAsString();
				}
			}
			if (type != null && id != null && type.contains("ADMINISTRATION")) {
				n.addProperty("medicationAdministrationId", id);
				n.addProperty("patientId", str(find("moments", "id", id), "patientId.id"));
			} else if (type != null && id != null && type.contains("PATIENT")) {
				n.addProperty("patientId", id);
			}
		}
		find("patients", "id", requiredField(n, "patientId"));
		n.addProperty("id", "N" + ++seq);
		n.addProperty("timestamp", now());
		n.add("author", actor(user));
		list("notes").add(n);
		return created(n);
	}

	// ---------------------------------------------------------------- medication

	private static boolean overlaps(JsonObject advice, LocalDate from, LocalDate to) {
		LocalDateTime lo = from == null ? LocalDateTime.MIN : from.atStartOfDay();
		LocalDateTime hi = to == null ? LocalDateTime.MAX : to.plusDays(1).atStartOfDay();
		for (JsonElement h : advice.getAsJsonArray("history")) {
			String f = str(h, "effective.from"), t = str(h, "effective.to");
			if ((f == null || dt(f).isBefore(hi)) && (t == null || dt(t).isAfter(lo))) {
				return true;
			}
		}
		return false;
	}

	private List<JsonObject> findMoments(Req r) {
		List<String> pids = Arrays.asList(r.required("patientIds").split(","));
		LocalDate from = date(r.param("fromDate")), to = date(r.param("toDate"));
		boolean latest = "LATEST_UPDATED".equalsIgnoreCase(r.param("view"));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : list("moments")) {
			LocalDate d = dt(str(m, "referenceAdministrationTime.localISO")).toLocalDate();
			if (pids.contains(str(m, "patientId.id")) && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))
					&& (!latest || m.getAsJsonArray("_history").size() > 0)) {
				out.add(m);
			}
		}
		if (latest) {
			out.sort(Comparator.comparing((JsonObject m) -> ts(str(m, "_history.0.timestamp"))).reversed());
		} else {
			out.sort(Comparator.comparing((JsonObject m) -> dt(str(m, "referenceAdministrationTime.localISO"))));
		}
		return out;
	}

	/**
	 * Completes a moment from its advice: medicationAdvice.versions (the one effective at the reference
	 * time flagged, with doseUnit), _allowedActions, _history, and the sub-records' _allowedActions.
	 */
	private JsonObject fillMoment(JsonObject m) {
		JsonArray history = find("medicationAdvices", "id", requiredField(m, "medicationAdvice.id")).getAsJsonArray("history");
		LocalDateTime ref = dt(requiredField(m, "referenceAdministrationTime.localISO"));
		JsonObject effective = null; // the version covering the reference time, else the highest
		for (JsonElement e : history) {
			JsonObject h = e.getAsJsonObject();
			if (effective == null || (!covers(effective, ref) && (covers(h, ref) || h.get("version").getAsInt() > effective.get("version").getAsInt()))) {
				effective = h;
			}
		}
		int version = effective.get("version").getAsInt();
		JsonObject advice = m.getAsJsonObject("medicationAdvice");
		JsonArray versions = advice.has("versions") ? advice.getAsJsonArray("versions") : new JsonArray();
		advice.add("versions", versions);
		JsonObject match = null;
		for (JsonElement v : versions) {
			if (v.getAsJsonObject().get("version").getAsInt() == version) {
				match = v.getAsJsonObject();
			}
		}
		if (match == null) {
			match = new JsonObject();
			match.addProperty("version", version);
			match.add("dose", doseOf(m, versions));
			versions.add(match);
		}
		for (JsonElement e : versions) {
			JsonObject v = e.getAsJsonObject();
			v.addProperty("isEffectiveAtReferenceAdministrationTime", v == match);
			for (JsonElement h : history) {
				if (!v.has("doseUnit") && h.getAsJsonObject().has("doseUnit") && str(h, "version").equals(str(v, "version"))) {
					v.add("doseUnit", h.getAsJsonObject().get("doseUnit").deepCopy());
				}
			}
		}
		if (!m.has("_allowedActions")) {
			m.add("_allowedActions", effective.has("_allowedActions") ? effective.get("_allowedActions").deepCopy() : new JsonArray());
		}
		if (!m.has("_history")) {
			m.add("_history", new JsonArray());
		}
		for (String kind : SUBS) {
			if (m.has(kind) && !m.getAsJsonObject(kind).has("_allowedActions")) {
				m.getAsJsonObject(kind).add("_allowedActions", array(new JsonPrimitive("delete")));
			}
		}
		if (m.has("preparation") && !m.getAsJsonObject("preparation").has("status")) {
			m.getAsJsonObject("preparation").addProperty("status", "Prepared");
		}
		return m;
	}

	private static boolean covers(JsonObject h, LocalDateTime ref) {
		String f = str(h, "effective.from"), t = str(h, "effective.to");
		return (f == null || !ref.isBefore(dt(f))) && (t == null || ref.isBefore(dt(t)));
	}

	private static JsonElement doseOf(JsonObject m, JsonArray versions) {
		for (JsonElement v : versions) {
			if (v.getAsJsonObject().has("dose")) {
				return v.getAsJsonObject().get("dose");
			}
		}
		for (String kind : SUBS) {
			if (str(m, kind + ".dose") != null) {
				return m.getAsJsonObject(kind).get("dose");
			}
		}
		return new JsonPrimitive(1);
	}

	/** Puts an administration, preparation or verification on the moment, with its history entry first. */
	private void applySub(JsonObject m, String kind, JsonObject sub, JsonObject user) {
		if (str(sub, "actualAdministrationTime") != null) {
			dt(str(sub, "actualAdministrationTime"));
		}
		JsonObject s = sub.deepCopy();
		if (kind.equals("verification") && !s.has("firstPerson")) {
			s.add("firstPerson", object("displayName", str(actor(user), "displayName")));
		}
		m.add(kind, s);
		fillMoment(m);
		String type = kind.equals("administration") ? "Administrate" : kind.equals("preparation") ? "Prepare"
				: "OfflinePerson".equals(str(s, "secondPerson._type")) ? "VerifyOffline" : "RequestVerification";
		JsonObject op = object("_type", type);
		copy(s, op, "dose", "actualAdministrationTime", "medicationAdviceVersion", "secondPerson");
		prepend(m, history(user, op));
	}

	private static void prepend(JsonObject m, JsonObject entry) {
		JsonArray h = array(entry);
		h.addAll(m.has("_history") ? m.getAsJsonArray("_history") : new JsonArray());
		m.add("_history", h);
	}

	/** The status history of one moment, or of all moments of a patient, newest first. */
	private JsonObject statusHistory(String id) {
		List<JsonObject> of = new ArrayList<>();
		String pid = null;
		for (JsonObject m : list("moments")) {
			if (id.equals(str(m, "id"))) {
				of.add(m);
				pid = str(m, "patientId.id");
			}
		}
		if (of.isEmpty()) {
			pid = find("patients", "id", id).get("id").getAsString();
			for (JsonObject m : list("moments")) {
				if (pid.equals(str(m, "patientId.id"))) {
					of.add(m);
				}
			}
		}
		List<JsonObject> entries = new ArrayList<>();
		for (JsonObject m : of) {
			for (JsonElement h : m.getAsJsonArray("_history")) {
				entries.add(h.getAsJsonObject());
			}
		}
		entries.sort(Comparator.comparing((JsonObject h) -> ts(str(h, "timestamp"))).reversed());
		JsonObject out = object("id", id);
		out.add("patient", object("id", pid));
		out.add("_history", array(entries));
		return out;
	}

	// ---------------------------------------------------------------- helpers

	private List<JsonObject> list(String key) {
		return data.computeIfAbsent(key, k -> new ArrayList<>());
	}

	private JsonObject find(String key, String field, String value) {
		for (JsonObject o : list(key)) {
			if (value != null && value.equals(str(o, field))) {
				return o;
			}
		}
		throw new HttpError(404, key + ": no " + field + " " + value);
	}

	/** The string at a dotted path ("patient.id", "_history.0.timestamp"), or null. */
	private static String str(JsonElement e, String path) {
		for (String k : path.split("\\.")) {
			if (e != null && e.isJsonArray()) {
				int i = Integer.parseInt(k);
				e = i < e.getAsJsonArray().size() ? e.getAsJsonArray().get(i) : null;
			} else if (e != null && e.isJsonObject()) {
				e = e.getAsJsonObject().get(k);
			} else {
				return null;
			}
		}
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	private static String requiredField(JsonObject o, String path) {
		String v = str(o, path);
		if (v == null) {
			throw new HttpError(400, path + " is required");
		}
		return v;
	}

	private static JsonObject object(String key, Object value) {
		JsonObject o = new JsonObject();
		o.add(key, value instanceof JsonElement ? (JsonElement) value : new JsonPrimitive(String.valueOf(value)));
		return o;
	}

	private static JsonArray array(JsonElement... items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) {
			a.add(e);
		}
		return a;
	}

	private static JsonArray array(Collection<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) {
			a.add(o.deepCopy());
		}
		return a;
	}

	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys) {
			if (from.has(k) && !from.get(k).isJsonNull()) {
				to.add(k, from.get(k).deepCopy());
			}
		}
	}

	private static String now() {
		return ZonedDateTime.now().format(TS);
	}

	/** A Timestamp ("2024-05-01T08:30:00.000+02:00", a Z also read) as an instant. */
	private static Instant ts(String s) {
		return OffsetDateTime.parse(s).toInstant();
	}

	/** A DateTime ("2024-05-01T08:30"). */
	private static LocalDateTime dt(String s) {
		return LocalDateTime.parse(s, DT);
	}

	private static LocalDate date(String s) {
		return s == null ? null : LocalDate.parse(s);
	}
}
