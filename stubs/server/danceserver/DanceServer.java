// Stand-in for the dance app's JSON-over-HTTP backend (Staticdata.SERVICESURL + "/json/.../*.aspx"), plus the
// SMS gateway (/webservice/sms.php?method=Submit), the version-check server (/Default.aspx?id=1114 and the APK
// download), the payment page (/json/order/pay.aspx, a billing stand-in that always leaves the order unpaid) and
// the image host (/img/<name>). A small JDK HttpServer with an in-memory store seeded from seed.json beside this
// class; every reply is computed from the store and the request. What it "sends" (SMS, e-mail codes) is printed.
package danceserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DanceServer {

	private final HttpServer http;
	/**
	 * The whole data set, one JSON object of named arrays plus the "version" object; reset()
	 * replaces it wholesale, and the handlers read and change its objects in place while they hold
	 * this server's monitor.
	 */
	private JsonObject store;
	/**
	 * Image bytes by name, the part of the path after "/img/"; filled from the seed's paths and by
	 * uploads, and reset() does not clear it.
	 */
	private final Map<String, byte[]> images = new HashMap<>();
	/**
	 * Last SMS text per mobile and last e-mail code per address, read through lastSms and
	 * lastEmailCode; both are cleared by reset().
	 */
	private final Map<String, String> smsByMobile = new HashMap<>();
	private final Map<String, String> codeByEmail = new HashMap<>();
	private final Random random = new Random();
	/**
	 * Counter behind upload names such as "up1.jpg"; reset() leaves it alone, so names stay unique
	 * across resets and an upload never overwrites an earlier image.
	 */
	private int uploads;

	private DanceServer(HttpServer http) throws IOException {
		this.http = http;
		// The seed must be loaded first, because collectImages walks the store that reset() has
		// just read.
		reset();
		collectImages(store);
	}

	/** Puts the store back to the seed, so that each test starts from the same data. */
	public synchronized void reset() throws IOException {
		// Synchronized on the same monitor as the block in handle, so a reset never lands in the
		// middle of a request; images and the upload counter keep their contents.
		try (InputStream in = DanceServer.class.getResourceAsStream("seed.json")) {
			store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		smsByMobile.clear();
		codeByEmail.clear();
	}

	public static DanceServer start(int port) throws IOException {
		// Bound to the loopback address only; InetSocketAddress with port 0 lets the system pick a
		// free port, which url() then reports from getAddress().
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		DanceServer server = new DanceServer(http);
		http.createContext("/", server::handle);
		// Daemon threads do not keep the JVM alive, so a test can exit with the server still
		// running; main has to block on its own.
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "danceserver");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void applySettings() {
		// The SMS and version URLs carry exactly the paths and query that route and versionCheck
		// expect.
		System.setProperty("dance.server", url());
		System.setProperty("dance.adhost", url());
		System.setProperty("dance.sms", url() + "/webservice/sms.php?method=Submit");
		System.setProperty("dance.version", url() + "/Default.aspx?id=1114");
	}

	public synchronized String lastSms(String mobile) {
		// Null when nothing was sent to that mobile since the last reset.
		return smsByMobile.get(mobile);
	}

	public synchronized String lastEmailCode(String email) {
		return codeByEmail.get(email);
	}

	public static void main(String[] args) throws Exception {
		// Port from the first argument, else 8068; a latch that is never counted down blocks main
		// for good, which is needed because the server's threads are daemons.
		DanceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8068);
		System.out.println("dance server at " + server.url());
		new CountDownLatch(1).await();
	}

	// request handling

	/** A request's form fields (keys lower-cased) and uploaded files (field name lower-cased -> image URLs). */
	private static class Req {
		/**
		 * Keys are lower-cased on the way in, so "MemberId" and "memberid" are the same field, and
		 * a later value with the same key replaces an earlier one.
		 */
		final Map<String, String> fields = new HashMap<>();
		/**
		 * Keeps field names in upload order, which articleAdd relies on to keep images in the
		 * order they were sent.
		 */
		final Map<String, List<String>> files = new LinkedHashMap<>();

		String field(String name) {
			String v = fields.get(name.toLowerCase());
			// Absent and blank come out the same as "", which is why handlers test isEmpty; only
			// memberUpdate looks at fields itself to tell a sent-but-empty field from a missing
			// one.
			return v == null ? "" : v.trim();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = new Req();
			// Query fields are read first, so a body field of the same name overwrites them.
			readForm(ex.getRequestURI().getRawQuery(), r);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Object out;
			// Parsing stays inside the lock because readMultipart bumps the upload counter and
			// writes images, and every route handler reads or changes the shared store.
			synchronized (this) {
				if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
					// The boundary is everything after "boundary=" (9 characters), with quotes
					// removed.
					readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
				} else {
					readForm(new String(body, StandardCharsets.UTF_8), r);
				}
				out = route(path, r);
			}
			// Null from route (unknown path, missing image or a version query with the wrong id)
			// becomes a 404.
			if (out == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			} else if (out instanceof byte[]) {
				// Only image paths and the APK download return bytes; the type follows the path, a
				// ".png" suffix giving PNG and any other image JPEG.
				String image = path.endsWith(".png") ? "image/png" : "image/jpeg";
				send(ex, 200, path.startsWith("/img/") ? image : "application/vnd.android.package-archive", (byte[]) out);
			} else {
				String text = out.toString();
				// JSON objects go out as JSON, strings starting with an XML declaration (the SMS
				// reply) as XML, and any other string (the pay page) as HTML.
				String kind = out instanceof JsonObject ? "application/json" : text.startsWith("<?xml") ? "text/xml" : "text/html";
				send(ex, 200, kind + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from parsing or a handler becomes a 500 whose body is the exception's
			// text, and its stack trace is printed.
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// For HttpExchange a length of 0 means a chunked body and -1 means none, so an empty body
		// has to be sent as -1.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void readForm(String text, Req r) {
		if (text == null || text.isEmpty()) {
			return;
		}
		// Each pair is URL-decoded, so "+" becomes a space: "MemberId=7&kw=a+b" gives memberid "7"
		// and kw "a b"; a pair without "=" gives its key an empty value.
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			r.fields.put(k.toLowerCase(), v);
		}
	}

	/** Splits a multipart/form-data body: plain parts become fields, file parts are kept as images. */
	private void readMultipart(byte[] body, String boundary, Req r) {
		// Each part starts after a "--boundary" line; a delimiter followed straight by "--" closes
		// the body and ends the loop.
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			// Part headers end at the first blank line; content runs from after it to two bytes
			// before the next delimiter, dropping the CRLF that belongs to the delimiter.
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = headerParam(head, "name").toLowerCase();
			String filename = headerParam(head, "filename");
			// A part with a filename is kept as an image named "upN" plus its lower-cased
			// extension (".jpg" when the name has no dot), and the request only carries its
			// "/img/..." path under the lower-cased field name.
			if (head.contains("filename=")) {
				String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')).toLowerCase() : ".jpg";
				String stored = "up" + (++uploads) + ext;
				images.put(stored, content);
				r.files.computeIfAbsent(name, k -> new ArrayList<>()).add("/img/" + stored);
			} else {
				// Text parts decode as UTF-8 and overwrite a query field of the same name.
				r.fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		// Requiring ";" or a space before the key keeps "name" from matching inside
		// filename="..."; a missing parameter gives "".
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : "";
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		// Plain byte search for the first match at or after from; -1 when there is none, including
		// when the pattern is longer than what is left.
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private Object route(String path, Req r) {
		// An image name that was never seeded or uploaded gives null, hence a 404.
		if (path.startsWith("/img/")) {
			return images.get(path.substring(5));
		}
		JsonObject v = store.getAsJsonObject("version");
		if (path.equals("/download/" + text(v, "file"))) {
			// The APK body is the seed's "size" bytes from a fixed-seed Random, so every download
			// is byte-for-byte the same; the first two bytes are then set to "PK", the start of a
			// ZIP archive, which an APK is.
			byte[] apk = new byte[Integer.parseInt(text(v, "size"))];
			new Random(1114).nextBytes(apk);
			apk[0] = 'P';
			apk[1] = 'K';
			return apk;
		}
		// Only a leading "/json/" is stripped, so "/json/home/adlist.aspx" becomes
		// "home/adlist.aspx", while paths outside /json, such as the version check and the SMS
		// gateway, keep their leading slash in the cases below.
		switch (path.replaceFirst("^/json/", "")) {
		case "/Default.aspx": return versionCheck(r);
		case "/webservice/sms.php": return sms(r);
		case "order/pay.aspx": return payPage(r);
		case "home/adlist.aspx": return adList();
		case "home/iconlist.aspx": return iconList();
		case "home/signin.aspx": return signIn(r);
		case "area/list.aspx": return areaList(r);
		case "shop/list.aspx": return shopList(r);
		case "shop/detail.aspx": return shopDetail(r);
		case "shop/add.aspx": return shopAdd(r);
		case "product/list.aspx": return productList(r);
		case "product/detail.aspx": return productDetail(r);
		case "stock/getstock.aspx": return getStock(r);
		case "comment/list.aspx": return commentList(r);
		case "comment/add.aspx": return commentAdd(r);
		case "member/article/list.aspx": return articleList(r);
		case "member/article/add.aspx": return articleAdd(r);
		case "member/reply/list.aspx": return replyList(r);
		case "member/reply/add.aspx": return replyAdd(r);
		case "member/shoppingcar/list.aspx": return cartList(r);
		case "member/shoppingcar/add.aspx": return cartAdd(r);
		case "member/shoppingcar/delete.aspx": return cartDelete(r);
		case "order/add.aspx": return orderAdd(r);
		case "order/list.aspx": return orderList(r);
		case "order/update.aspx": return orderUpdate(r);
		case "news/list.aspx": return newsList(r);
		case "news/detail.aspx": return newsDetail(r);
		case "member/login.aspx": return login(r);
		case "member/register.aspx": return register(r);
		case "validate/email.aspx": return emailCode(r);
		case "member/changepwd.aspx": return changePassword(r);
		case "member/info/safebind.aspx": return safeBind(r);
		case "member/info/update.aspx": return memberUpdate(r);
		case "member/info/detail.aspx": return memberDetail(r);
		case "system/messagelist.aspx": return messageList();
		default: return null;
		}
	}

	// store helpers

	private List<JsonObject> all(String list) {
		// The list is a new one, so sorting it does not reorder the store, but its objects are the
		// store's own, so changing them changes the store.
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : store.getAsJsonArray(list)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonObject o : all(list)) {
			// An empty value never matches, so a missing request field finds nothing even when a
			// record has an empty key; the first match in store order wins.
			if (!value.isEmpty() && value.equals(text(o, key))) {
				return o;
			}
		}
		return null;
	}

	private String nextId(String list, String key) {
		// Next id is the largest numeric id plus one: ids 3 and 7 give "8", an empty list gives
		// "1"; an id that is not a number throws and the request becomes a 500.
		int max = 0;
		for (JsonObject o : all(list)) {
			max = Math.max(max, Integer.parseInt(text(o, key)));
		}
		return String.valueOf(max + 1);
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		// Missing keys and JSON nulls read as ""; numbers come back as their text, so "score": 12
		// reads "12".
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private String abs(String rel) {
		// Seed and upload paths such as "/img/a.png" become full URLs on this server; anything
		// else passes unchanged.
		return rel.startsWith("/") ? url() + rel : rel;
	}

	private static JsonObject reply(int res, String msg) {
		JsonObject o = new JsonObject();
		// Every JSON reply carries res and msg; the handlers here use 1 for success and 0 for a
		// refusal, with msg holding the text shown to the user.
		o.addProperty("res", res);
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonObject withElements(JsonObject o, JsonArray elements) {
		o.add("elements", elements);
		return o;
	}

	/** One page of items (ps per page, pn from 1); the reply's count is the number of rows on that page. */
	private static JsonObject paged(List<JsonObject> items, Req r) {
		// Page size defaults to 10 and page number to 1, with numbers below 1 raised to 1; with 23
		// items, ps=10 and pn=3 the loop takes items 20 to 22 and count is 3, while pn=4 gives an
		// empty page and the "no data" message.
		int ps = parseInt(r.field("ps"), 10);
		int pn = Math.max(1, parseInt(r.field("pn"), 1));
		JsonArray page = new JsonArray();
		for (int i = (pn - 1) * ps; i < Math.min(items.size(), pn * ps); i++) {
			page.add(items.get(i));
		}
		JsonObject o = withElements(reply(1, page.size() == 0 ? "暂无数据" : ""), page);
		o.addProperty("count", page.size());
		return o;
	}

	private static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/**
	 * Unlike parseInt this returns null on bad input, which km and the numeric checks use to tell
	 * "not a number" apart.
	 */
	private static Double parseDouble(String s) {
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String money(double d) {
		// Going through String.valueOf avoids the binary expansion of the double; 12.50 gives
		// "12.5" and 100.0 gives "100" (stripTrailingZeros makes 1E+2, toPlainString prints it
		// plainly).
		return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
	}

	private static String now(String pattern) {
		// Uses the JVM's default time zone; a new formatter each call because SimpleDateFormat
		// keeps state.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		// Copies the named keys as strings, missing ones as "", so numeric seed values reach the
		// client as text.
		return put(new JsonObject(), from, keys);
	}

	private static JsonObject put(JsonObject to, JsonObject from, String... keys) {
		for (String k : keys) {
			to.addProperty(k, text(from, k));
		}
		return to;
	}

	private static JsonObject with(JsonObject o, String key, String value) {
		o.addProperty(key, value);
		return o;
	}

	private JsonObject member(Req r) {
		return find("members", "memberid", r.field("memberid"));
	}

	/** [{"imgurl": absolute URL}, ...] for a list of seed-relative image paths. */
	private JsonArray imgList(JsonArray paths) {
		JsonArray a = new JsonArray();
		for (JsonElement img : paths) {
			a.add(with(new JsonObject(), "imgurl", abs(img.getAsString())));
		}
		return a;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> items) {
		// Sorts the given list in place by numeric id, highest first, which is the "newest first"
		// order of every list that uses it.
		items.sort(Comparator.comparingInt((JsonObject o) -> Integer.parseInt(text(o, "id"))).reversed());
		return items;
	}

	// home, areas

	private JsonObject adList() {
		JsonArray a = new JsonArray();
		int i = 0;
		for (JsonObject ad : all("ads")) {
			// pageindex is the ad's 1-based position in the seed order.
			a.add(with(with(pick(ad, "id", "toid"), "imageurl", abs(text(ad, "imageurl"))), "pageindex", String.valueOf(++i)));
		}
		return withElements(reply(1, ""), a);
	}

	private JsonObject iconList() {
		JsonArray a = new JsonArray();
		for (JsonObject icon : all("icons")) {
			a.add(with(pick(icon, "id", "name"), "imageurl", abs(text(icon, "imageurl"))));
		}
		return withElements(reply(1, ""), a);
	}

	private JsonObject signIn(Req r) {
		JsonObject m = member(r);
		if (m == null) {
			return reply(0, "请先登录");
		}
		String today = now("yyyy-MM-dd");
		// One sign-in per calendar day: signdate is compared with today's local date; a score of
		// "12" becomes "17" and both replies carry the score.
		if (today.equals(text(m, "signdate"))) {
			return put(reply(0, "今天已经签到过了，明天再来吧"), m, "score");
		}
		m.addProperty("signdate", today);
		m.addProperty("score", String.valueOf(parseInt(text(m, "score"), 0) + 5));
		return put(reply(1, "签到成功，积分+5，当前积分" + text(m, "score")), m, "score");
	}

	private JsonObject areaList(Req r) {
		String level = r.field("level");
		String father = r.field("fatherid").isEmpty() ? "0" : r.field("fatherid");
		JsonArray a = new JsonArray();
		for (JsonObject area : all("areas")) {
			// A level, when given, selects every area of that level whatever its parent; otherwise
			// the children of fatherid, which defaults to "0".
			if (level.isEmpty() ? father.equals(text(area, "fatherid")) : level.equals(text(area, "level"))) {
				a.add(pick(area, "id", "name", "fatherid", "level"));
			}
		}
		return withElements(reply(1, a.size() == 0 ? "暂无下级地区" : ""), a);
	}

	private String cityName(String cityid) {
		return text(find("areas", "id", cityid), "name");
	}

	private static String bareCity(String name) {
		// Drops a trailing 市 so that a city sent with or without it compares equal to the stored
		// name.
		return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
	}

	// shops, courses, stock

	/** Great-circle distance in km between the request's position and a shop, or null when either is unknown. */
	private static Double km(Req r, JsonObject shop) {
		Double lat1 = parseDouble(r.field("lat")), lng1 = parseDouble(r.field("lng"));
		Double lat2 = parseDouble(text(shop, "lat")), lng2 = parseDouble(text(shop, "lng"));
		if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) {
			return null;
		}
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		// Haversine formula with an Earth radius of 6371 km; any missing or non-numeric coordinate
		// on either side gives null.
		return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private static String distanceText(Double km) {
		// Under 1 km the distance is rounded to metres, e.g. 0.4567 gives "457m"; from 1 km it has
		// one decimal, e.g. 12.345 gives "12.3km"; unknown gives "".
		return km == null ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
	}

	private boolean inCity(JsonObject shop, String city) {
		// An empty city matches every shop; a shop whose cityid is not among the areas gets "" and
		// so never matches a non-empty city.
		return city.isEmpty() || bareCity(cityName(text(shop, "cityid"))).equals(bareCity(city));
	}

	private JsonObject shopList(Req r) {
		String kw = r.field("kw"), city = r.field("city"), order = r.field("order");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject shop : all("shops")) {
			// An empty keyword is contained in every string, so it filters nothing.
			if (inCity(shop, city) && (text(shop, "name").contains(kw) || text(shop, "address").contains(kw))) {
				Double d = km(r, shop);
				JsonObject o = with(pick(shop, "id", "name", "address", "score"), "logo", abs(text(shop, "logo")));
				// A temporary sort key; unknown distances get Double.MAX_VALUE so they sort after
				// all known ones.
				o.addProperty("km", d == null ? Double.MAX_VALUE : d);
				rows.add(with(o, "distance", distanceText(d)));
			}
		}
		if ("level".equals(order)) {
			rows.sort(Comparator.comparingDouble((JsonObject o) -> parseDouble(text(o, "score"))).reversed());
		} else if ("distance".equals(order)) {
			rows.sort(Comparator.comparingDouble(o -> o.get("km").getAsDouble()));
		}
		// The sort key is removed before paging so it never reaches the client; without an order
		// the rows keep store order.
		rows.forEach(o -> o.remove("km"));
		return paged(rows, r);
	}

	private JsonObject shopDetail(Req r) {
		JsonObject shop = find("shops", "id", r.field("id"));
		if (shop == null) {
			return reply(0, "机构不存在");
		}
		JsonObject o = put(reply(1, ""), shop, "id", "name", "address", "score", "mobile", "lat", "lng", "description");
		o.addProperty("logo", abs(text(shop, "logo")));
		return with(o, "city", cityName(text(shop, "cityid")));
	}

	private JsonObject shopAdd(Req r) {
		if (r.field("name").isEmpty()) {
			return reply(0, "请填写机构名称");
		}
		JsonObject shop = with(new JsonObject(), "id", nextId("shops", "id"));
		for (String k : new String[] { "name", "address", "mobile", "qq", "realname", "idnumber", "memberid" }) {
			shop.addProperty(k, r.field(k));
		}
		// The form's placeid is what shopList and shopDetail later look up as cityid.
		shop.addProperty("cityid", r.field("placeid"));
		// Coordinates are kept only when they parse as numbers, so km() sees this shop as unknown
		// otherwise.
		shop.addProperty("lat", parseDouble(r.field("lat")) == null ? "" : r.field("lat"));
		shop.addProperty("lng", parseDouble(r.field("lng")) == null ? "" : r.field("lng"));
		shop.addProperty("score", "0");
		shop.addProperty("description", "");
		for (String k : new String[] { "logo", "license", "idfront", "idback" }) {
			List<String> f = r.files.get(k);
			// Only the first upload of each image field is kept; a field with no upload stores "".
			shop.addProperty(k, f == null ? "" : f.get(0));
		}
		store.getAsJsonArray("shops").add(shop);
		System.out.println("[shop] new shop " + text(shop, "id") + " " + text(shop, "name"));
		return with(reply(1, "入驻申请已提交"), "id", text(shop, "id"));
	}

	private JsonObject productRow(JsonObject p) {
		// The shop is looked up per product; an unknown shop leaves shopname, mobile, lat and lng
		// as "".
		JsonObject shop = find("shops", "id", text(p, "shopid"));
		JsonObject o = pick(p, "id", "name", "price", "currentprice", "volume", "classdate", "cateid", "shopid");
		o.addProperty("imgurl", abs(text(p, "imgurl")));
		return put(with(o, "shopname", text(shop, "name")), shop, "mobile", "lat", "lng");
	}

	private JsonObject productList(Req r) {
		String kw = r.field("kw"), cate = r.field("cateid"), city = r.field("city"), shopid = r.field("shopid");
		boolean recommend = "recommend".equals(r.field("attr"));
		if (!shopid.isEmpty() && find("shops", "id", shopid) == null) {
			return reply(0, "机构不存在");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : all("products")) {
			JsonObject shop = find("shops", "id", text(p, "shopid"));
			if (text(p, "name").contains(kw) && (cate.isEmpty() || cate.equals(text(p, "cateid"))) && inCity(shop, city)
					&& (shopid.isEmpty() || shopid.equals(text(p, "shopid"))) && (!recommend || "1".equals(text(p, "recommend")))) {
				rows.add(productRow(p));
			}
		}
		if ("price".equals(r.field("order"))) {
			// Price sorts lowest first; volume sorts highest first with non-numbers counted as 0.
			rows.sort(Comparator.comparingDouble(o -> parseDouble(text(o, "price"))));
		} else if ("volume".equals(r.field("order"))) {
			rows.sort(Comparator.comparingInt((JsonObject o) -> parseInt(text(o, "volume"), 0)).reversed());
		}
		return paged(rows, r);
	}

	private JsonObject productDetail(Req r) {
		JsonObject p = find("products", "id", r.field("id"));
		if (p == null) {
			return reply(0, "课程不存在");
		}
		JsonObject o = reply(1, "");
		// The reply takes all product row fields at the top level beside res and msg.
		productRow(p).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		o.addProperty("des", text(p, "des"));
		// spec goes out as JSON text inside a string, not as a nested array.
		o.addProperty("spec", p.get("spec").toString());
		return o;
	}

	/** The stock entry of a product whose spec values (comma-separated, in group order) match the chosen ones. */
	private JsonObject matchStock(JsonObject p, JsonObject chosen) {
		JsonArray groups = p.getAsJsonArray("spec");
		for (JsonElement e : p.getAsJsonArray("stock")) {
			// Each stock entry lists its values comma-separated, by position, in the order of the
			// product's spec groups; a group the request did not choose counts as any value, and
			// the first stock that fits wins.
			String[] values = text(e.getAsJsonObject(), "spec").split(",");
			boolean match = true;
			for (int i = 0; i < groups.size() && i < values.length; i++) {
				String name = text(groups.get(i).getAsJsonObject(), "name");
				// With groups [级别, 时段], chosen {"级别":"初级"} matches the first stock whose first
				// value is 初级, whatever its second.
				if (chosen.has(name) && !values[i].equals(chosen.get(name).getAsString())) {
					match = false;
				}
			}
			if (match) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject stockOf(JsonObject p, String stockid) {
		for (JsonElement e : p.getAsJsonArray("stock")) {
			if (stockid.equals(text(e.getAsJsonObject(), "id"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** "级别:初级 时段:周六" for a stock entry. */
	private static String specText(JsonObject p, JsonObject stock) {
		String[] values = text(stock, "spec").split(",");
		StringBuilder b = new StringBuilder();
		JsonArray groups = p.getAsJsonArray("spec");
		for (int i = 0; i < groups.size() && i < values.length; i++) {
			// Stops at the shorter of groups and values, so an entry with fewer values just gives
			// fewer pairs.
			b.append(i == 0 ? "" : " ").append(text(groups.get(i).getAsJsonObject(), "name")).append(':').append(values[i]);
		}
		return b.toString();
	}

	private JsonObject getStock(Req r) {
		JsonObject p = find("products", "id", r.field("productid"));
		JsonObject chosen;
		try {
			// spec must be a JSON object of group name to value; empty or malformed text lands in
			// the catch, because JsonParser gives JsonNull or throws and getAsJsonObject throws on
			// anything else.
			chosen = JsonParser.parseString(r.field("spec")).getAsJsonObject();
		} catch (RuntimeException e) {
			return reply(0, "请选择规格");
		}
		// An unknown product or an empty choice is answered as out of stock, the same as no
		// matching entry.
		JsonObject stock = p == null || chosen.size() == 0 ? null : matchStock(p, chosen);
		if (stock == null) {
			return reply(0, "库存不足");
		}
		JsonObject o = with(with(reply(1, ""), "productid", text(p, "id")), "stockid", text(stock, "id"));
		return with(put(o, stock, "price", "spec"), "specstr", specText(p, stock));
	}

	// comments, board

	private JsonObject commentList(Req r) {
		String shopid = r.field("shopid"), productid = r.field("productid");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : newestFirst(all("comments"))) {
			if ((shopid.isEmpty() || shopid.equals(text(c, "shopid"))) && (productid.isEmpty() || productid.equals(text(c, "productid")))) {
				JsonObject o = pick(c, "id", "productid", "shopid", "name", "contents", "date", "productscore", "servicescore",
						"deliverscore", "qualityscore");
				rows.add(with(o, "face", abs(text(c, "face"))));
			}
		}
		return paged(rows, r);
	}

	/** A new comment, board message or reply by member m, with the request's contents, added to the list. */
	private JsonObject authored(String list, JsonObject m, Req r) {
		JsonObject o = with(new JsonObject(), "id", nextId(list, "id"));
		o.addProperty("memberid", text(m, "memberid"));
		String name = text(m, "nickname").isEmpty() ? text(m, "name") : text(m, "nickname");
		// Comments store the author under "name", articles and replies under "nickname"; the
		// nickname falls back to the login name when blank.
		o.addProperty(list.equals("comments") ? "name" : "nickname", name);
		put(o, m, "face");
		o.addProperty("date", now("yyyy-MM-dd HH:mm"));
		o.addProperty("contents", r.field("contents"));
		// The new object is already in the store, so properties callers add to it afterwards are
		// stored too.
		store.getAsJsonArray(list).add(o);
		return o;
	}

	private JsonObject commentAdd(Req r) {
		JsonObject m = member(r);
		// detailid carries an order id; the order must belong to the member who is posting.
		JsonObject order = find("orders", "id", r.field("detailid"));
		String[] scoreKeys = { "productscore", "servicescore", "deliverscore", "qualityscore" };
		if (m == null) {
			return reply(0, "请先登录");
		}
		if (order == null || !text(order, "memberid").equals(text(m, "memberid"))) {
			return reply(0, "订单不存在");
		}
		// Only an order with status "4" takes a comment; once commented it is set to "5", so a
		// second attempt gets the "already commented" message.
		if (!"4".equals(text(order, "status"))) {
			return reply(0, "5".equals(text(order, "status")) ? "该订单已评论" : "该订单暂不能评论");
		}
		for (String k : scoreKeys) {
			if (parseDouble(r.field(k)) == null) {
				return reply(0, "请为课程评分");
			}
		}
		// One comment per order item, each with the same contents and the same four scores, tied
		// to that item's product and shop.
		for (JsonElement e : order.getAsJsonArray("items")) {
			JsonObject p = find("products", "id", text(e.getAsJsonObject(), "productid"));
			JsonObject c = authored("comments", m, r);
			c.addProperty("productid", text(p, "id"));
			c.addProperty("shopid", text(p, "shopid"));
			for (String k : scoreKeys) {
				c.addProperty(k, r.field(k));
			}
		}
		order.addProperty("status", "5");
		return reply(1, "评论成功");
	}

	private JsonObject articleList(Req r) {
		String memberid = r.field("memberid");
		// A memberid that names no member is refused; an empty one lists every member's articles.
		if (!memberid.isEmpty() && member(r) == null) {
			return reply(0, "请先登录");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : newestFirst(all("articles"))) {
			if (memberid.isEmpty() || memberid.equals(text(a, "memberid"))) {
				JsonObject o = pick(a, "id", "memberid", "nickname", "date", "contents");
				o.addProperty("face", abs(text(a, "face")));
				o.addProperty("imglist", imgList(a.getAsJsonArray("imgs")).toString());
				rows.add(o);
			}
		}
		return paged(rows, r);
	}

	private JsonObject articleAdd(Req r) {
		JsonObject m = member(r);
		if (m == null) {
			return reply(0, "请先登录");
		}
		JsonArray imgs = new JsonArray();
		// Every uploaded file goes in, whatever its field name, in field order and then upload
		// order.
		r.files.values().forEach(list -> list.forEach(imgs::add));
		// Text or at least one image is enough.
		if (r.field("contents").isEmpty() && imgs.size() == 0) {
			return reply(0, "请输入留言内容");
		}
		JsonObject a = authored("articles", m, r);
		a.add("imgs", imgs);
		return with(reply(1, "发布成功"), "id", text(a, "id"));
	}

	private JsonObject replyList(Req r) {
		if (find("articles", "id", r.field("articleid")) == null) {
			return reply(0, "留言不存在");
		}
		JsonArray a = new JsonArray();
		for (JsonObject rep : all("replies")) {
			if (r.field("articleid").equals(text(rep, "articleid"))) {
				a.add(with(pick(rep, "id", "articleid", "nickname", "date", "contents"), "face", abs(text(rep, "face"))));
			}
		}
		// Not paged: every reply of the article, with count as the total.
		JsonObject o = withElements(reply(1, a.size() == 0 ? "暂无评论" : ""), a);
		o.addProperty("count", a.size());
		return o;
	}

	private JsonObject replyAdd(Req r) {
		JsonObject m = member(r);
		if (m == null) {
			return reply(0, "请先登录");
		}
		if (find("articles", "id", r.field("articleid")) == null) {
			return reply(0, "留言不存在");
		}
		if (r.field("contents").isEmpty()) {
			return reply(0, "请输入评论内容");
		}
		authored("replies", m, r).addProperty("articleid", r.field("articleid"));
		return reply(1, "评论成功");
	}

	// cart and orders

	private JsonObject cartList(Req r) {
		JsonObject m = member(r);
		Map<String, JsonObject> shops = new LinkedHashMap<>();
		for (JsonObject c : all("cart")) {
			// Only rows of the requesting member; without a valid member nothing is grouped and
			// the reply is a login refusal with an empty elements array.
			if (m == null || !text(c, "memberid").equals(text(m, "memberid"))) {
				continue;
			}
			JsonObject p = find("products", "id", text(c, "productid"));
			JsonObject stock = stockOf(p, text(c, "stockid"));
			JsonObject shop = find("shops", "id", text(p, "shopid"));
			// Rows are grouped by shop, in the order each shop first appears in the cart.
			JsonObject group = shops.computeIfAbsent(text(shop, "id"), id -> {
				JsonObject g = with(with(with(new JsonObject(), "shopid", id), "shopname", text(shop, "name")), "shoplogo", abs(text(shop, "logo")));
				g.add("products", new JsonArray());
				return g;
			});
			JsonObject o = put(pick(c, "id", "memberid", "productid", "buycount", "stockid"), p, "name", "price");
			o.addProperty("imgurl", abs(text(p, "imgurl")));
			put(o, stock, "spec").addProperty("specstr", specText(p, stock));
			// price is the product's price, while currentprice is the price of the chosen stock
			// entry.
			group.getAsJsonArray("products").add(with(o, "currentprice", text(stock, "price")));
		}
		JsonArray a = new JsonArray();
		shops.values().forEach(a::add);
		return withElements(m == null ? reply(0, "请先登录") : reply(1, a.size() == 0 ? "购物车是空的" : ""), a);
	}

	private JsonObject cartAdd(Req r) {
		JsonObject m = member(r);
		JsonObject p = find("products", "id", r.field("productid"));
		int count = parseInt(r.field("buycount"), 0);
		if (m == null) {
			return reply(0, "请先登录");
		}
		// A missing product, an unknown stock id, or a count that is zero, negative or not a
		// number all get the sold-out reply.
		if (p == null || stockOf(p, r.field("stockid")) == null || count <= 0) {
			return reply(0, "该课程规格已售罄");
		}
		for (JsonObject c : all("cart")) {
			// A row for the same member, product and stock only has its count raised; 2 in the
			// cart plus 3 gives 5.
			if (text(c, "memberid").equals(text(m, "memberid")) && text(c, "productid").equals(text(p, "id")) && text(c, "stockid").equals(r.field("stockid"))) {
				c.addProperty("buycount", String.valueOf(parseInt(text(c, "buycount"), 0) + count));
				return reply(1, "已加入购物车");
			}
		}
		JsonObject c = put(with(new JsonObject(), "id", nextId("cart", "id")), m, "memberid");
		store.getAsJsonArray("cart").add(with(with(with(c, "productid", text(p, "id")), "stockid", r.field("stockid")), "buycount", String.valueOf(count)));
		return reply(1, "已加入购物车");
	}

	private JsonObject cartDelete(Req r) {
		// The row is found by its cart id alone.
		JsonObject c = find("cart", "id", r.field("id"));
		if (c == null) {
			return reply(0, "该课程已不在购物车中");
		}
		store.getAsJsonArray("cart").remove(c);
		return reply(1, "删除成功");
	}

	private JsonObject orderAdd(Req r) {
		JsonObject m = member(r);
		if (m == null) {
			return reply(0, "请先登录");
		}
		JsonArray items = new JsonArray();
		// products is "productid_buycount_stockid" entries joined by commas, e.g. "3_2_31,5_1_50"
		// gives two items; blank entries are skipped.
		for (String item : r.field("products").split(",")) {
			String[] parts = item.trim().split("_");
			if (item.trim().isEmpty()) {
				continue;
			}
			JsonObject p = parts.length == 3 ? find("products", "id", parts[0]) : null;
			if (p == null || stockOf(p, parts[2]) == null || parseInt(parts[1], 0) <= 0) {
				// One bad entry refuses the whole order and nothing is stored.
				return reply(0, "课程信息有误：" + item.trim());
			}
			items.add(with(with(with(new JsonObject(), "productid", parts[0]), "buycount", parts[1]), "stockid", parts[2]));
		}
		if (items.size() == 0) {
			return reply(0, "请选择课程");
		}
		JsonObject order = put(with(new JsonObject(), "id", nextId("orders", "id")), m, "memberid");
		// Every new order starts with status "1".
		with(with(with(order, "receiver", r.field("receiver")), "payway", r.field("payway")), "status", "1");
		with(order, "date", now("yyyy-MM-dd HH:mm")).add("items", items);
		store.getAsJsonArray("orders").add(order);
		return with(reply(1, "下单成功"), "orderid", text(order, "id"));
	}

	private JsonObject orderRow(JsonObject order) {
		JsonArray goods = new JsonArray();
		double total = 0;
		List<String> shopnames = new ArrayList<>();
		for (JsonElement e : order.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			JsonObject p = find("products", "id", text(item, "productid"));
			JsonObject stock = stockOf(p, text(item, "stockid"));
			String shopname = text(find("shops", "id", text(p, "shopid")), "name");
			if (!shopnames.contains(shopname)) {
				shopnames.add(shopname);
			}
			JsonObject g = with(put(pick(item, "productid", "buycount", "stockid"), p, "name"), "spec", specText(p, stock));
			goods.add(with(put(g, stock, "price"), "imgurl", abs(text(p, "imgurl"))));
			// The total is computed each time from the current stock prices and is not stored: 2 ×
			// 99.5 plus 1 × 120 gives payprice "319".
			total += parseDouble(text(stock, "price")) * parseInt(text(item, "buycount"), 0);
		}
		JsonObject o = with(pick(order, "id", "status", "receiver", "date", "payway"), "payprice", money(total));
		// shopname lists each shop once in item order, joined by spaces; productlist is JSON text
		// inside a string.
		return with(with(o, "shopname", String.join(" ", shopnames)), "productlist", goods.toString());
	}

	private JsonObject orderList(Req r) {
		List<String> statuses = new ArrayList<>();
		// status takes a comma-separated list such as "1,4"; an empty one lists every status.
		for (String st : r.field("status").split(",")) {
			if (!st.trim().isEmpty()) {
				statuses.add(st.trim());
			}
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject order : newestFirst(all("orders"))) {
			if (r.field("memberid").equals(text(order, "memberid")) && (statuses.isEmpty() || statuses.contains(text(order, "status")))) {
				rows.add(orderRow(order));
			}
		}
		return paged(rows, r);
	}

	private JsonObject orderUpdate(Req r) {
		JsonObject order = find("orders", "id", r.field("orderid"));
		if (order == null || !text(order, "memberid").equals(r.field("memberid"))) {
			return reply(0, "订单不存在");
		}
		// the app only closes an order here; payment is the billing stand-in's, which never takes any
		if (!"10".equals(r.field("status"))) {
			return reply(0, "订单状态有误");
		}
		order.addProperty("status", "10");
		return reply(1, "订单已关闭");
	}

	/** Billing stand-in: shows the order and answers that it stays unpaid; the order is not changed. */
	private String payPage(Req r) {
		// The order id comes from the query or the form; the shown amount is orderRow's current
		// total.
		JsonObject order = find("orders", "id", r.field("orderid"));
		String body;
		if (order == null) {
			body = "<h3>订单不存在</h3>";
		} else {
			JsonObject row = orderRow(order);
			body = "<h3>订单支付</h3><p>订单号：" + text(row, "id") + "</p><p>机构：" + text(row, "shopname") + "</p><p>金额：￥" + text(row, "payprice")
					+ "</p><p>状态：待付款</p><p>支付未完成：这里是计费替身，不会收款，订单仍为待付款。</p>";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>" + body + "</body></html>";
	}

	// news, messages

	private JsonObject newsList(Req r) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject n : newestFirst(all("news"))) {
			// Every item is paged, newest first, with no filter.
			rows.add(with(pick(n, "id", "title", "date"), "imgurl", abs(text(n, "imgurl"))));
		}
		return paged(rows, r);
	}

	private JsonObject newsDetail(Req r) {
		JsonObject n = find("news", "id", r.field("id"));
		if (n == null) {
			return reply(0, "资讯不存在");
		}
		// The reply's elements are the news item's images as absolute URLs.
		JsonObject o = put(withElements(reply(1, ""), imgList(n.getAsJsonArray("imgs"))), n, "id", "title", "date", "contents");
		return with(o, "imgurl", abs(text(n, "imgurl")));
	}

	private JsonObject messageList() {
		JsonArray a = new JsonArray();
		// Not paged: every message, newest first.
		for (JsonObject msg : newestFirst(all("messages"))) {
			a.add(pick(msg, "id", "message", "senddate", "sender"));
		}
		return withElements(reply(1, ""), a);
	}

	// members

	/** The member whose login name, mobile or e-mail is the given account. */
	private JsonObject account(String name) {
		// Checked in the order login name, mobile, e-mail; the first member found wins.
		for (String k : new String[] { "name", "mobile", "email" }) {
			JsonObject m = find("members", k, name);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	private static boolean isMobile(String s) {
		// Eleven digits starting with 1.
		return s.matches("1\\d{10}");
	}

	private static boolean isEmail(String s) {
		return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private JsonObject login(Req r) {
		if (r.field("loginname").isEmpty() || r.field("loginpwd").isEmpty()) {
			return reply(0, "请输入用户名和密码");
		}
		JsonObject m = account(r.field("loginname"));
		// An unknown account and a wrong password give the same reply.
		if (m == null || !text(m, "password").equals(r.field("loginpwd"))) {
			return reply(0, "用户名或密码错误");
		}
		return with(reply(1, "登录成功"), "memberid", text(m, "memberid"));
	}

	private JsonObject register(Req r) {
		String name = r.field("loginname");
		if (name.isEmpty() || r.field("loginpwd").isEmpty()) {
			return reply(0, "请输入账号和密码");
		}
		// The new name must not already be anyone's login name, mobile, e-mail or nickname.
		if (account(name) != null || find("members", "nickname", name) != null) {
			return reply(0, "该账号已被注册");
		}
		JsonObject m = with(with(new JsonObject(), "memberid", nextId("members", "memberid")), "name", name);
		m.addProperty("password", r.field("loginpwd"));
		// A name that looks like a mobile fills mobile, one that looks like an e-mail fills email,
		// and any other becomes the nickname too, so login through account() finds the member
		// either way.
		m.addProperty("mobile", isMobile(name) ? name : "");
		m.addProperty("email", isEmail(name) ? name : "");
		m.addProperty("nickname", isMobile(name) || isEmail(name) ? "" : name);
		for (String k : new String[] { "realname", "gender", "birthday", "qq", "city", "signdate" }) {
			m.addProperty(k, "");
		}
		m.addProperty("score", "0");
		m.addProperty("face", text(store, "defaultface"));
		store.getAsJsonArray("members").add(m);
		System.out.println("[member] registered " + name + " as " + text(m, "memberid"));
		return with(reply(1, "注册成功"), "memberid", text(m, "memberid"));
	}

	private JsonObject emailCode(Req r) {
		String email = r.field("email");
		if (!isEmail(email)) {
			return reply(0, "邮箱格式不正确");
		}
		// Six digits, zero-padded, e.g. 42 gives "000042"; the code is kept for lastEmailCode and
		// also returned in the reply.
		String code = String.format("%06d", random.nextInt(1000000));
		codeByEmail.put(email, code);
		System.out.println("[email] to " + email + ": 您的验证码是：" + code);
		return with(reply(1, "验证码已发送到您的邮箱"), "code", code);
	}

	private JsonObject changePassword(Req r) {
		JsonObject m;
		// With a memberid the old password must match; without one the account is found by e-mail
		// when that field is given, else by mobile.
		if (!r.field("memberid").isEmpty()) {
			m = member(r);
			if (m == null) {
				return reply(0, "请先登录");
			}
			if (!text(m, "password").equals(r.field("oldpwd"))) {
				return reply(0, "原密码错误");
			}
		} else {
			m = !r.field("email").isEmpty() ? find("members", "email", r.field("email")) : find("members", "mobile", r.field("mobile"));
			if (m == null) {
				return reply(0, "该账号未注册");
			}
		}
		// Checked only after the account, so an account error is reported first.
		if (r.field("newpwd").isEmpty()) {
			return reply(0, "请输入新密码");
		}
		m.addProperty("password", r.field("newpwd"));
		return reply(1, "密码修改成功");
	}

	private JsonObject safeBind(Req r) {
		JsonObject m = member(r);
		if (m == null) {
			return reply(0, "请先登录");
		}
		// A valid e-mail wins when both fields are valid.
		String key = isEmail(r.field("email")) ? "email" : isMobile(r.field("mobile")) ? "mobile" : null;
		if (key == null) {
			return reply(0, "请输入正确的手机号或邮箱");
		}
		JsonObject other = find("members", key, r.field(key));
		// Re-binding the member's own value passes, because the check compares object identity
		// with the same stored member.
		if (other != null && other != m) {
			return reply(0, "email".equals(key) ? "该邮箱已被绑定" : "该手机号已被绑定");
		}
		m.addProperty(key, r.field(key));
		return reply(1, "绑定成功");
	}

	private JsonObject memberUpdate(Req r) {
		JsonObject m = member(r);
		if (m == null) {
			return reply(0, "请先登录");
		}
		boolean changed = false;
		for (String k : new String[] { "nickname", "realname", "qq", "gender", "birthday", "city" }) {
			// containsKey rather than field(), so a field sent empty clears the stored value
			// instead of being ignored.
			if (r.fields.containsKey(k)) {
				m.addProperty(k, r.field(k));
				changed = true;
			}
		}
		if (r.files.containsKey("face")) {
			// Only the first upload in the face field is used.
			m.addProperty("face", r.files.get("face").get(0));
			changed = true;
		}
		if (!changed) {
			return reply(0, "没有要修改的资料");
		}
		return with(reply(1, "修改成功"), "face", abs(text(m, "face")));
	}

	private JsonObject memberDetail(Req r) {
		JsonObject m = member(r);
		if (m == null) {
			return reply(0, "用户不存在");
		}
		JsonObject o = put(reply(1, ""), m, "memberid", "name", "nickname", "realname", "gender", "birthday", "qq", "city", "score", "mobile", "email");
		return with(o, "face", abs(text(m, "face")));
	}

	// SMS gateway, version check

	private String sms(Req r) {
		String mobile = r.field("mobile"), code, msg;
		// Both a bad number and an empty text give code "4081" with a message naming which check
		// failed.
		if (!isMobile(mobile) || r.field("content").isEmpty()) {
			code = "4081";
			msg = isMobile(mobile) ? "短信内容不能为空" : "手机号码格式错误";
		} else {
			smsByMobile.put(mobile, r.field("content"));
			System.out.println("[sms] to " + mobile + ": " + r.field("content"));
			code = "2";
			msg = "提交成功";
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SubmitResult xmlns=\"http://106.ihuyi.cn/\"><code>" + code + "</code><msg>" + msg
				+ "</msg><smsid>" + (code.equals("2") ? String.valueOf(smsByMobile.size()) : "0") + "</smsid></SubmitResult>";
	}

	private JsonObject versionCheck(Req r) {
		// Any other id gives null, which handle answers with a 404.
		if (!"1114".equals(r.field("id"))) {
			return null;
		}
		JsonObject v = store.getAsJsonObject("version");
		// The Url points at the download path that route serves from the same version object.
		return with(pick(v, "Version"), "Url", url() + "/download/" + text(v, "file"));
	}

	// placeholder images

	/** Makes a one-colour PNG for every "/img/..." path named in the seed. */
	private void collectImages(JsonElement e) {
		// Walks the seed recursively; any string value starting "/img/" names an image.
		if (e.isJsonObject()) {
			e.getAsJsonObject().entrySet().forEach(en -> collectImages(en.getValue()));
		} else if (e.isJsonArray()) {
			e.getAsJsonArray().forEach(this::collectImages);
		} else if (e.isJsonPrimitive() && e.getAsString().startsWith("/img/")) {
			String name = e.getAsString().substring(5);
			// computeIfAbsent gives a name seen twice one image; the colour comes from the name's
			// hash, and since String.hashCode is fixed the same name gets the same colour on every
			// run; the mask and OR leave bit 0x40 set in each channel.
			images.computeIfAbsent(name, n -> png(0x404040 | (n.hashCode() & 0xBFBFBF)));
		}
	}

	private static byte[] png(int rgb) {
		// A 64 × 48 image filled with the one colour.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
