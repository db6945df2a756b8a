/*
 * Stand-in for the app's own server, which can't be had here. It is NOT part of the app.
 * - HTTP backend: answers the /fums/... endpoints the app calls (Config.mUrlTest) and serves the files
 *   under the resource URL /res/... (Config.mDownResUrl), from its stored state, seeded by stubs/seed.json
 *   and the app's assets/ (sprite and image zips are built from assets/sprite at request time).
 * - Message center (CUserData.imCenter): logs in to the XMPP server (prosody, stubs/prosody.cfg.lua) as
 *   "center" and relays each message to the users it names; creates the XMPP account of each user.
 * - Sina / QQ / Renren share platforms: /sina, /qq, /renren (oauth/authorize, statuses/update,
 *   friendships/create and destroy, users/show).
 * Start: java -cp ... stub.BackendStub [port]   or, in a test, BackendStub.start(port) ... stop().
 * Settings (system properties): garnetia.xmpp (XMPP domain/host, default localhost),
 * garnetia.seed (default stubs/seed.json), garnetia.assets (default assets).
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendStub implements HttpHandler {
	public static final String CENTER = "center", CENTER_PASSWORD = "center-pw";
	public static final String[] PLATFORMS = { "sina", "qq", "renren" };

	public final String domain = System.getProperty("garnetia.xmpp", "localhost");
	public final File assets = new File(System.getProperty("garnetia.assets", "assets"));
	public final JsonObject seed;
	// Stored state (tests may read it): users by id, fairies by id, footprints in id order, uploaded
	// files by path under /res, blessing texts by key, share tokens by access token, share posts and follows.
	public final Map<String, JsonObject> users = new LinkedHashMap<>();
	public final Map<String, JsonObject> fairies = new LinkedHashMap<>();
	public final List<JsonObject> footprints = new ArrayList<>();
	public final Map<String, byte[]> uploads = new LinkedHashMap<>();
	public final Map<String, String> blessings = new LinkedHashMap<>();
	public final Map<String, JsonObject> shareTokens = new LinkedHashMap<>();
	public final List<JsonObject> sharePosts = new ArrayList<>();
	public final TreeSet<String> shareFollows = new TreeSet<>();
	private long lastFootprintId, lastShareUid = 10000;
	private HttpServer server;
	private volatile XMPPTCPConnection center;
	private final Gson gson = new Gson();

	public BackendStub() throws IOException {
		File f = new File(System.getProperty("garnetia.seed", "stubs/seed.json"));
		seed = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static final Map<Integer, BackendStub> RUNNING = new HashMap<>();

	/** One per port and JVM: each test's sandbox asks for it again and gets the running one. */
	public static synchronized BackendStub start(int port) throws IOException {
		if (RUNNING.containsKey(port)) return RUNNING.get(port);
		BackendStub s = new BackendStub();
		s.server = HttpServer.create(new InetSocketAddress(port), 0);
		s.server.createContext("/", s);
		s.server.start();
		s.connectCenter();
		RUNNING.put(port, s);
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		synchronized (BackendStub.class) {
			RUNNING.remove(port());
		}
		server.stop(0);
		if (center != null) center.disconnect();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("BackendStub on port " + port + ", XMPP domain " + System.getProperty("garnetia.xmpp", "localhost"));
	}

	// ---------------------------------------------------------------- HTTP
	@Override
	public void handle(HttpExchange ex) throws IOException {
		Object r;
		try {
			URI uri = ex.getRequestURI();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = form(uri.getRawQuery());
			Map<String, byte[]> files = new HashMap<>();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("application/x-www-form-urlencoded")) p.putAll(form(new String(body, StandardCharsets.UTF_8)));
			if (ct.startsWith("multipart/form-data")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
			String host = ex.getRequestHeaders().getFirst("Host");
			synchronized (this) {
				r = route(uri.getPath(), p, new String(body, StandardCharsets.UTF_8), files, "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = 500;
		}
		byte[] out;
		String type = "application/json; charset=UTF-8";
		int status = 200;
		if (r instanceof Integer) {
			status = (Integer) r;
			out = ("{\"error\":" + status + "}").getBytes(StandardCharsets.UTF_8);
		} else if (r instanceof URI) { // the page also links to where it redirects
			ex.getResponseHeaders().set("Location", r.toString());
			status = 302;
			out = ("<html><body><a href=\"" + esc(r.toString()) + "\">OK</a></body></html>").getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=UTF-8";
		} else if (r instanceof byte[]) {
			out = (byte[]) r;
			type = ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : out.length > 0 && out[0] == '<' ? "text/html; charset=UTF-8" : "application/octet-stream";
		} else {
			out = gson.toJson((JsonElement) r).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) ex.getResponseBody().write(out);
		ex.close();
	}

	/** Returns a JsonElement (JSON reply), byte[] (file), URI (redirect) or Integer (error status). */
	Object route(String path, Map<String, String> p, String body, Map<String, byte[]> files, String base) throws Exception {
		if (path.startsWith("/res/")) return file(path.substring(5), base);
		for (String pf : PLATFORMS) if (path.startsWith("/" + pf + "/")) return share(pf, path.substring(pf.length() + 2), p);
		JsonObject r = ok(), b = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
		JsonObject user = users.get(str(p, "userId"));
		switch (path) {
		case "/fums/api/system/dataVersion": // E1: versions change whenever the served data changes
			r.addProperty("figureVersion", version("figures"));
			r.addProperty("actionVersion", version("actions"));
			r.addProperty("recordTypeVersion", version("recordTypes"));
			return r;
		case "/fums/api/figure/figureList": // E2
			r.add("figureList", seed.get("figures"));
			return r;
		case "/fums/api/action/actionList": { // E3: the actions whose version the client doesn't have
			Map<Integer, Long> have = new HashMap<>();
			for (JsonElement e : arr(b, "actionVersionList")) have.put(num(e, "actionCode"), lng(e, "version"));
			JsonArray list = new JsonArray();
			for (JsonElement a : arr(seed, "actions")) {
				Long v = have.get(num(a, "code"));
				if (v == null || v != a.getAsJsonObject().get("attrVersion").getAsLong()) list.add(a);
			}
			r.add("actionList", list);
			return r;
		}
		case "/fums/api/record/recordTypeList": // E4
			r.add("recordTypes", seed.get("recordTypes"));
			return r;
		case "/fums/api/figure/figureResources": return figureResources(b, r); // E5
		case "/fums/api/greetings/getGreetings": { // E6
			JsonArray all = seed.getAsJsonObject("greetings").getAsJsonArray(str(p, "type")), page = new JsonArray();
			for (int i = Math.max(0, num(p, "offset")), n = 0; all != null && i < all.size() && n < num(p, "limit"); i++, n++) page.add(all.get(i));
			r.add("greetingsList", page);
			return r;
		}
		case "/fums/api/image/upload": { // E7
			if (!files.containsKey("image")) return fail(-204, "no image");
			String f = "upload/" + (user != null ? str(p, "userId") : "guest") + "/" + id(12) + ".png";
			uploads.put(f, files.get("image"));
			r.addProperty("image", "/" + f);
			return r;
		}
		case "/fums/api/micro/sendBlessingData": { // E8
			String key = id(8);
			blessings.put(key, str(b, "contentText"));
			r.addProperty("keyCode", key);
			return r;
		}
		case "/fums/m": // the page a blessing SMS links to
			return html("祝福", blessings.getOrDefault(str(p, "k"), "这条祝福已不在了"));
		case "/fums/api/version/update": { // E9 (read directly as CheckVersionResult)
			JsonObject v = seed.getAsJsonObject("version");
			r.addProperty("needUpdate", num(v, "versionCode") > num(p, "vnum"));
			r.addProperty("forceUpdate", v.get("forceUpdate").getAsBoolean());
			r.addProperty("url", base + "/res/apk/" + str(v, "versionName") + ".apk");
			r.addProperty("versionName", str(v, "versionName"));
			r.addProperty("versionNumber", num(v, "versionCode"));
			JsonObject props = new JsonObject();
			props.addProperty("size", "" + apk().length);
			r.add("props", props);
			return r;
		}
		case "/fums/api/opi/img": { // E10
			if (!"wait_welcome".equals(str(p, "typeName"))) return fail(-204, "unknown image type");
			long t = seed.getAsJsonObject("welcome").get("updateTime").getAsLong();
			String[] wh = str(p, "resolution").split("\\*");
			r.addProperty("isNeedUpdate", t > lng(p, "updateTime"));
			r.addProperty("imgUrl", "welcome/" + (wh.length == 2 ? toInt(wh[0]) + "x" + toInt(wh[1]) : "480x800") + ".png");
			r.addProperty("updateTime", t);
			return r;
		}
		case "/fums/api/footprint/getByFairy": return footprintsByFairy(p, r); // E11
		case "/fums/app/list": { // E12 (size -1: all from offset)
			JsonArray all = arr(seed, "apps"), page = new JsonArray();
			for (int i = Math.max(0, num(p, "offset")); i < all.size() && (num(p, "size") < 0 || page.size() < num(p, "size")); i++) {
				JsonObject a = all.get(i).getAsJsonObject().deepCopy();
				a.addProperty("image", base + "/res/apps/" + i + ".png");
				a.addProperty("url", base + "/res/apps/" + i + ".html");
				page.add(a);
			}
			r.add("applications", page);
			return r;
		}
		case "/fums/user/msgreg": { // register: one account per mobile (or per device when no mobile)
			if (str(p, "deviceId").isEmpty()) return fail(-301, "no deviceId");
			JsonObject u = findUser(p);
			if (u == null) {
				u = new JsonObject();
				u.addProperty("userId", id(12));
				u.addProperty("password", id(8));
				u.addProperty("mobile", str(p, "mobile"));
				u.add("contacts", new JsonObject());
				users.put(str(u, "userId"), u);
			}
			u.addProperty("deviceId", str(p, "deviceId"));
			return account(u);
		}
		case "/fums/user/login": {
			JsonObject u = findUser(p);
			if (u == null) return fail(-203, "no such user");
			if (p.containsKey("password") && !str(p, "password").equals(str(u, "password"))) return fail(-202, "wrong password");
			u.addProperty("deviceId", str(p, "deviceId"));
			if (p.containsKey("imsi")) u.addProperty("imsi", str(p, "imsi"));
			return account(u);
		}
		case "/fums/rela/relation_verify": // the XMPP relations can be made once the user has an XMPP account
			if (user == null) return fail(-203, "no such user");
			r.addProperty("relationSynched", user.has("xmpp"));
			return r;
		case "/fums/fairy/fairy_query": { // the fairy asked for, else the user's own (null: none yet)
			if (user == null) return fail(-203, "no such user");
			JsonObject f = fairies.get(str(p, "fairyId"));
			r.add("fairyData", f != null ? f : fairies.get(str(user, "fairyId")));
			return r;
		}
		case "/fums/api/footprint/add": // footprints the app uploads for its fairy
			for (JsonElement e : arr(b, "footprints")) {
				JsonObject f = e.getAsJsonObject();
				if (str(f, "fromFairyId").isEmpty()) f.addProperty("fromFairyId", str(p, "fairyId"));
				storeFootprint(f);
			}
			return r;
		case "/fums/weather/weatherinfo": { // the seeded forecast of that area, from today on
			JsonArray days = seed.getAsJsonObject("weather").getAsJsonObject("areas").getAsJsonArray(str(p, "area")), list = new JsonArray();
			if (days == null) return fail(-204, "unknown area");
			Calendar c = Calendar.getInstance();
			for (JsonElement d : days) {
				JsonObject w = new JsonObject();
				JsonArray a = d.getAsJsonArray();
				w.addProperty("dayOfWeek", "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
				w.addProperty("conditionCode", a.get(0).getAsString());
				w.addProperty("condition", arr(seed.getAsJsonObject("weather"), "conditions").get(a.get(0).getAsInt()).getAsString());
				w.addProperty("low", a.get(1).getAsString());
				w.addProperty("high", a.get(2).getAsString());
				list.add(w);
				c.add(Calendar.DAY_OF_YEAR, 1);
			}
			r.add("weatherList", list);
			return r;
		}
		}
		// The rest need the user's password.
		if (user == null) return path.startsWith("/fums/") ? fail(-203, "no such user") : 404;
		if (!str(p, "password").equals(str(user, "password"))) return fail(-202, "wrong password");
		JsonObject contacts = user.getAsJsonObject("contacts");
		switch (path) {
		case "/fums/rela/import_contacts":
			for (JsonElement e : arr(b, "addedContacts")) contacts.addProperty(str(e, "mobile"), str(e, "name"));
			for (JsonElement e : arr(b, "updatedContacts")) {
				contacts.remove(str(e, "mobile"));
				contacts.addProperty(str(e, "newMobile"), str(e, "name"));
			}
			for (JsonElement e : arr(b, "deletedContacts")) contacts.remove(str(e, "mobile"));
			r.addProperty("contactCount", contacts.size());
			return r;
		case "/fums/fairy/contact_fairies": { // the fairies of the user's contacts who are users
			JsonArray list = new JsonArray();
			for (String mobile : contacts.keySet())
				for (JsonObject u : users.values())
					if (u != user && !digits(mobile).isEmpty() && digits(mobile).equals(digits(str(u, "mobile"))) && fairies.containsKey(str(u, "fairyId"))) {
						JsonObject f = fairies.get(str(u, "fairyId")).deepCopy();
						f.addProperty("mobile", mobile);
						f.addProperty("name", contacts.get(mobile).getAsString());
						list.add(f);
					}
			r.add("fairyData", list);
			r.addProperty("synchDate", System.currentTimeMillis());
			return r;
		}
		case "/fums/fairy/fairy_post": {
			JsonObject f = b.getAsJsonObject("fairyData");
			if (f == null) return fail(-204, "no fairyData");
			if (str(f, "fairyId").isEmpty()) f.addProperty("fairyId", id(12));
			f.addProperty("userId", str(user, "userId"));
			fairies.put(str(f, "fairyId"), f);
			user.addProperty("fairyId", str(f, "fairyId"));
			r.addProperty("fairyId", str(f, "fairyId"));
			return r;
		}
		}
		return 404;
	}

	private JsonObject findUser(Map<String, String> p) {
		for (JsonObject u : users.values())
			if (str(p, "mobile").isEmpty() ? str(p, "deviceId").equals(str(u, "deviceId")) : str(p, "mobile").equals(str(u, "mobile"))) return u;
		return null;
	}

	/** Login/register reply: the account, its XMPP account (created on the XMPP server) and the center. */
	private JsonObject account(JsonObject u) {
		connectCenter();
		if (!u.has("xmpp") && createXmppAccount(str(u, "userId"), str(u, "password"))) u.addProperty("xmpp", true);
		JsonObject r = ok();
		for (String k : new String[] { "userId", "password", "mobile", "fairyId" }) r.addProperty(k, u.has(k) ? str(u, k) : null);
		r.addProperty("xmppAccount", str(u, "userId") + "@" + domain);
		r.addProperty("xmppPassword", str(u, "password"));
		r.addProperty("imCenter", CENTER);
		return r;
	}

	private JsonObject figureResources(JsonObject b, JsonObject r) throws IOException {
		Map<String, Integer> have = new HashMap<>(); // "figure:action" -> version the client has (-9999: images)
		for (JsonElement e : arr(b, "actionResList")) have.put(num(e, "figureCode") + ":" + num(e, "actionCode"), num(e, "resourceVersion"));
		for (JsonElement e : arr(b, "imageDataList")) have.put(num(e, "figureCode") + ":-9999", num(e, "version"));
		JsonArray imgs = new JsonArray(), acts = new JsonArray();
		for (JsonElement c : arr(b, "figureCodes")) {
			JsonObject f = null;
			for (JsonElement e : arr(seed, "figures")) if (num(e, "code") == c.getAsInt()) f = e.getAsJsonObject();
			if (f == null) continue; // a figure the server no longer has: the client deletes it
			int code = num(f, "code"), v = num(f, "version"), n = 0;
			for (JsonElement a : arr(seed, "spriteActions")) {
				String name = str(f, "sign") + str(a, "sign");
				if (!new File(assets, "sprite/" + name + ".bin").exists() || have.getOrDefault(code + ":" + num(a, "code"), 0) >= v) continue;
				JsonObject d = new JsonObject();
				d.addProperty("figureCode", code);
				d.addProperty("actionCode", num(a, "code"));
				d.addProperty("resourceVersion", v);
				d.addProperty("resourcePath", "sprite/" + code + "/" + name + ".zip");
				d.addProperty("fileSize", spriteZip(str(f, "sign"), name).length);
				acts.add(d);
				n++;
			}
			if (n == 0 || have.getOrDefault(code + ":-9999", 0) < v) { // keeps the figure listed
				JsonObject d = new JsonObject();
				d.addProperty("figureCode", code);
				d.addProperty("version", v);
				d.addProperty("image", "sprite/" + code + "/" + str(f, "sign") + "_img.zip");
				d.addProperty("fileSize", spriteZip(str(f, "sign"), null).length);
				imgs.add(d);
			}
		}
		r.add("imageResourceList", imgs);
		r.add("actionResourceList", acts);
		return r;
	}

	private JsonObject footprintsByFairy(Map<String, String> p, JsonObject r) {
		String fairy = str(p, "fairyId");
		long index = lng(p, "index");
		boolean older = "o".equals(str(p, "type"));
		JsonArray page = new JsonArray();
		int remain = 0;
		for (int i = footprints.size() - 1; i >= 0; i--) { // newest first
			JsonObject f = footprints.get(i);
			long id = f.get("id").getAsLong();
			boolean mine = fairy.equals(str(f, "fromFairyId")) || (f.has("toUserMap") && f.getAsJsonObject("toUserMap").toString().contains("\"" + fairy + "\""));
			if (!mine || (older ? id >= index : id <= index)) continue;
			if (page.size() < num(p, "size")) page.add(f);
			else remain++;
		}
		r.add("footprintList", page);
		r.addProperty("now", System.currentTimeMillis());
		r.addProperty("remainCount", remain);
		return r;
	}

	/** Stores a footprint once (by footprintId), giving it a server id and time. */
	synchronized JsonObject storeFootprint(JsonObject f) {
		for (JsonObject o : footprints) if (!str(f, "footprintId").isEmpty() && str(f, "footprintId").equals(str(o, "footprintId"))) return o;
		f.addProperty("id", ++lastFootprintId);
		if (lng(f, "createTime") == 0) f.addProperty("createTime", System.currentTimeMillis());
		footprints.add(f);
		return f;
	}

	// ---------------------------------------------------------------- files under /res
	private Object file(String path, String base) throws IOException {
		if (path.contains("..")) return 404;
		if (uploads.containsKey(path)) return uploads.get(path);
		String[] s = path.split("/");
		if (s[0].equals("sprite") && s.length == 3 && s[2].endsWith(".zip")) { // sprite/<figureCode>/<name>.zip
			for (JsonElement f : arr(seed, "figures"))
				if (s[1].equals(str(f, "code"))) {
					String name = s[2].substring(0, s[2].length() - 4);
					if (name.equals(str(f, "sign") + "_img")) return spriteZip(str(f, "sign"), null);
					if (name.startsWith(str(f, "sign")) && new File(assets, "sprite/" + name + ".bin").exists()) return spriteZip(str(f, "sign"), name);
				}
			return 404;
		}
		if (path.matches("welcome/\\d+x\\d+\\.png")) {
			String[] wh = path.substring(8, path.length() - 4).split("x");
			return png(Math.min(2048, toInt(wh[0])), Math.min(2048, toInt(wh[1])), color(seed.getAsJsonObject("welcome")));
		}
		if (path.matches("apps/\\d+\\.(png|html)")) {
			int i = toInt(path.substring(5, path.indexOf('.')));
			if (i >= arr(seed, "apps").size()) return 404;
			JsonObject a = arr(seed, "apps").get(i).getAsJsonObject();
			return path.endsWith(".png") ? png(72, 72, color(a)) : html(str(a, "name"), str(a, "description"));
		}
		if (path.equals("apk/" + str(seed.getAsJsonObject("version"), "versionName") + ".apk")) return apk();
		File f = new File(assets, path); // icons (image/...), scripts (anim/..., foot/...)
		return f.isFile() ? Files.readAllBytes(f.toPath()) : 404;
	}

	/**
	 * Zip of one sprite (name = sign + action sign: its .bin, chunks and the .sp images it names) or,
	 * with name null, the figure's image package (every .sp image its sprites name).
	 */
	byte[] spriteZip(String sign, String name) throws IOException {
		File dir = new File(assets, "sprite");
		TreeSet<String> files = new TreeSet<>();
		for (JsonElement a : arr(seed, "spriteActions")) {
			String n = sign + str(a, "sign");
			File bin = new File(dir, n + ".bin");
			if (!bin.isFile() || (name != null && !name.equals(n))) continue;
			if (name != null) files.add(n + ".bin");
			try { // a sprite that is incomplete is zipped as it is
				int chunks = Files.readAllBytes(bin.toPath())[0] & 0xff;
				ByteArrayOutputStream payload = new ByteArrayOutputStream();
				for (int i = 0; i < chunks; i++) {
					if (name != null) files.add(n + "_" + i + ".bin");
					payload.write(Files.readAllBytes(new File(dir, n + "_" + i + ".bin").toPath()));
				}
				DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(payload.toByteArray()));
				in.readUnsignedByte();
				in.readBoolean();
				for (int i = 0, count = in.readShort(); i < count; i++) { // image names P.ext -> P.sp (and dress variants P_k.sp)
					String img = in.readUTF();
					String p = img.substring(0, img.lastIndexOf('.')), group = p.replaceAll("_\\d+$", "_");
					for (String f : dir.list())
						if (f.equals(p + ".sp") || (!group.equals(p) && f.matches(java.util.regex.Pattern.quote(group) + "\\d+\\.sp"))) files.add(f);
				}
			} catch (IOException | RuntimeException e) {
				System.err.println("BackendStub: sprite " + n + ": " + e);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (String f : files) {
				if (!new File(dir, f).isFile()) continue;
				ZipEntry e = new ZipEntry(f);
				e.setTime(0);
				z.putNextEntry(e);
				z.write(Files.readAllBytes(new File(dir, f).toPath()));
			}
		}
		return out.toByteArray();
	}

	/** The update package: a zip built here, named after the seeded version. */
	byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			ZipEntry e = new ZipEntry("version.txt");
			e.setTime(0);
			z.putNextEntry(e);
			z.write(seed.getAsJsonObject("version").toString().getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/** A solid-colour PNG (plain placeholder art). */
	static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] row = new byte[1 + 3 * w];
		for (int i = 0; i < w; i++) {
			row[1 + 3 * i] = (byte) (rgb >> 16);
			row[2 + 3 * i] = (byte) (rgb >> 8);
			row[3 + 3 * i] = (byte) rgb;
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			for (int y = 0; y < h; y++) z.write(row);
		}
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(d, "IDAT", idat.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	private static int color(JsonObject o) {
		return Integer.parseInt(str(o, "color").substring(1), 16);
	}

	private static byte[] html(String title, String text) {
		return ("<html><head><meta charset=\"UTF-8\"></head><body><h1>" + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- share platforms
	/**
	 * oauth/authorize?client_id=..&redirect_uri=..&response_type=token[&state=..] redirects back with access_token,
	 * expires_in, uid and the state given; statuses/update (access_token, status, optional pic = picture URL),
	 * friendships/create / destroy (access_token, uid = whom, default the app's own account) and
	 * users/show (access_token; id and name) record what they get. A token it doesn't know, of another
	 * platform or expired gets {"error":"invalid_token"}.
	 */
	private Object share(String pf, String op, Map<String, String> p) {
		JsonObject r = new JsonObject(), t = shareTokens.get(str(p, "access_token"));
		if (op.equals("oauth/authorize")) {
			// Any non-empty client_id and redirect_uri are accepted here, with no check against a
			// registered client, whereas an OAuth 2.0 authorization server rejects a client_id it
			// does not know.
			if (str(p, "client_id").isEmpty() || str(p, "redirect_uri").isEmpty() || !"token".equals(str(p, "response_type"))) return 400;
			t = new JsonObject();
			t.addProperty("platform", pf);
			t.addProperty("uid", "" + ++lastShareUid);
			t.addProperty("name", str(seed.getAsJsonObject("share"), pf) + str(t, "uid"));
			t.addProperty("access_token", id(16));
			t.addProperty("expires_in", seed.getAsJsonObject("share").get("expiresIn").getAsLong());
			t.addProperty("issued", System.currentTimeMillis());
			shareTokens.put(str(t, "access_token"), t);
			StringBuilder s = new StringBuilder(str(p, "redirect_uri")).append(str(p, "redirect_uri").contains("?") ? "&" : "?");
			for (String k : new String[] { "access_token", "expires_in", "uid" }) s.append(k).append('=').append(enc(str(t, k))).append('&');
			if (p.containsKey("state")) s.append("state=").append(enc(str(p, "state"))).append('&');
			// This stub adds access_token, expires_in, uid and state to the query string of the
			// redirect, whereas the OAuth 2.0 token response type puts them in the URI fragment.
			return URI.create(s.substring(0, s.length() - 1));
		}
		if (t == null || !pf.equals(str(t, "platform")) || System.currentTimeMillis() > lng(t, "issued") + 1000 * lng(t, "expires_in")) {
			r.addProperty("error", "invalid_token");
			return r;
		}
		r.addProperty("uid", str(t, "uid"));
		r.addProperty("name", str(t, "name"));
		String whom = p.containsKey("uid") ? str(p, "uid") : str(seed.getAsJsonObject("share"), "official");
		switch (op) {
		case "statuses/update":
			r.addProperty("id", sharePosts.size() + 1);
			r.addProperty("platform", pf);
			r.addProperty("text", str(p, "status"));
			if (p.containsKey("pic")) r.addProperty("picUrl", str(p, "pic"));
			r.addProperty("time", System.currentTimeMillis());
			sharePosts.add(r);
			return r;
		case "friendships/create":
		case "friendships/destroy":
			if (op.endsWith("create")) shareFollows.add(pf + ":" + str(t, "uid") + ":" + whom);
			else shareFollows.remove(pf + ":" + str(t, "uid") + ":" + whom);
			r.addProperty("target", whom);
			r.addProperty("following", op.endsWith("create"));
			return r;
		case "users/show":
			r.addProperty("id", str(t, "uid"));
			r.addProperty("following", shareFollows.contains(pf + ":" + str(t, "uid") + ":" + whom));
			return r;
		}
		return 404;
	}

	// ---------------------------------------------------------------- XMPP: accounts and the center
	/** In-band registration request (jabber:iq:register). */
	static class Register extends IQ {
		final String user, password;

		Register(String user, String password) {
			super("query", "jabber:iq:register");
			this.user = user;
			this.password = password;
			setType(Type.set);
		}

		@Override
		protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
			xml.rightAngleBracket();
			xml.element("username", user).element("password", password);
			return xml;
		}
	}

	private XMPPTCPConnection connection(String user, String password) throws Exception {
		XMPPTCPConnectionConfiguration.Builder b = XMPPTCPConnectionConfiguration.builder().setXmppDomain(domain)
				.setHostAddress(InetAddress.getByName(domain)).setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		if (user != null) b.setUsernameAndPassword(user, password).setResource("stub" + port()); // one center session per stand-in
		XMPPTCPConnection c = new XMPPTCPConnection(b.build());
		c.connect();
		return c;
	}

	/** Creates the account on the XMPP server; true when it exists afterwards. */
	boolean createXmppAccount(String user, String password) {
		try {
			XMPPTCPConnection c = connection(null, null);
			try {
				Register r = new Register(user, password);
				c.createStanzaCollectorAndSend(new StanzaIdFilter(r.getStanzaId()), r).nextResultOrThrow();
			} finally {
				c.disconnect();
			}
			return true;
		} catch (XMPPException.XMPPErrorException e) {
			return e.getStanzaError().getCondition() == StanzaError.Condition.conflict;
		} catch (Exception e) {
			System.err.println("BackendStub: no XMPP account for " + user + ": " + e);
			return false;
		}
	}

	/** Logs the center in (creating its account once); it relays every message with a body. */
	void connectCenter() {
		if (center != null) return;
		try {
			createXmppAccount(CENTER, CENTER_PASSWORD);
			XMPPTCPConnection c = connection(CENTER, CENTER_PASSWORD);
			c.login();
			c.addAsyncStanzaListener(s -> relay((Message) s), MessageWithBodiesFilter.INSTANCE);
			ReconnectionManager.getInstanceFor(c).enableAutomaticReconnection();
			center = c;
		} catch (Exception e) {
			System.err.println("BackendStub: message center not connected: " + e);
		}
	}

	/**
	 * The body is the app's FootprintData JSON (CSendMsg.getSmackMsg()): it is stored as a footprint
	 * (server id and time added) and sent on to every user id in its toUserMap.
	 */
	synchronized void relay(Message m) {
		JsonObject f;
		try {
			f = JsonParser.parseString(m.getBody()).getAsJsonObject();
		} catch (Exception e) {
			return;
		}
		if (!f.has("toUserMap") || !f.get("toUserMap").isJsonObject()) return;
		// not for this stand-in's users: another stand-in's center on the same XMPP server takes it
		if (java.util.Collections.disjoint(users.keySet(), f.getAsJsonObject("toUserMap").keySet())) return;
		f = storeFootprint(f);
		for (String to : f.getAsJsonObject("toUserMap").keySet()) {
			try {
				center.sendStanza(center.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom(to + "@" + domain))
						.ofType(m.getType()).setBody(gson.toJson(f)).build());
			} catch (Exception e) {
				System.err.println("BackendStub: relay to " + to + " failed: " + e);
			}
		}
	}

	// ---------------------------------------------------------------- helpers
	private long version(String key) {
		return seed.get(key).toString().hashCode() & 0xffffffffL;
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("code", 200);
		r.addProperty("message", "ok");
		return r;
	}

	private static JsonObject fail(int code, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		r.addProperty("message", message);
		return r;
	}

	private static JsonArray arr(JsonObject o, String k) {
		return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
	}

	private static String str(JsonElement o, String k) {
		JsonElement e = o.getAsJsonObject().get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String str(Map<String, String> p, String k) {
		return p.getOrDefault(k, "");
	}

	private static int num(JsonElement o, String k) {
		return toInt(str(o, k));
	}

	private static int num(Map<String, String> p, String k) {
		return toInt(str(p, k));
	}

	private static long lng(JsonElement o, String k) {
		try {
			return Long.parseLong(str(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long lng(Map<String, String> p, String k) {
		try {
			return Long.parseLong(str(p, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A phone number as digits only, without the country code 86 before 11 digits. */
	private static String digits(String mobile) {
		return mobile.replaceAll("\\D", "").replaceFirst("^86(?=\\d{11}$)", "");
	}

	private static String id(int n) {
		return UUID.randomUUID().toString().replace("-", "").substring(0, n);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	/** multipart/form-data: text parts into p, file parts (with a filename) into files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		String s = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + boundary;
		for (int at = s.indexOf(sep); at >= 0;) {
			int next = s.indexOf("\r\n" + sep, at + sep.length()), head = s.indexOf("\r\n\r\n", at);
			if (next < 0 || head < 0 || head > next) break;
			String h = s.substring(at, head), name = h.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			byte[] data = java.util.Arrays.copyOfRange(body, head + 4, next);
			if (h.contains("filename=")) files.put(name, data);
			else p.put(name, new String(data, StandardCharsets.UTF_8));
			at = next + 2;
		}
	}
}
