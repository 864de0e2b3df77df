package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's own HTTP server, which can't be had: a small working replacement written
 * from the app's callers (the addresses in com.sollaza.ariclass.http.httpUrl and the code that reads
 * the replies). It is not the real server and copies nothing of it. All state lives in memory and is
 * seeded from /stubserver/seed.json; every reply is built from that state, so logins, sign-ups,
 * point deductions, addresses and uploaded avatars all behave consistently within one run.
 * <p>
 * Conventions: every reply is HTTP 200 with a JSON body (except files/ and video), all ids and
 * numbers are strings, "status":"200" means done and any other status means refused. Objects carry
 * exactly the fields the app's beans accept. Parameters are read from the query string, a
 * url-encoded body or multipart text fields alike. Binds the loopback interface only.
 */
public class AirclassServer {
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final String[] USER = { "id", "status", "name", "integral", "grade", "tel", "email",
			"hospital", "positions", "departments", "province", "city" };
	private static final String[] PROFILE = { "name", "email", "province", "city", "hospital", "departments", "positions" };
	private static final String[] ADDRESS = { "recipients", "tel", "address", "code" };
	private static final Pattern IMG_SRC = Pattern.compile("src=\"(?!https?:)([^\"]+)\"");

	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Handler> routes = new HashMap<>();
	private Map<String, List<Map<String, String>>> db;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private int uploadCount;
	private final Map<String, String> faults = new HashMap<>();

	private interface Handler {
		Object handle(Req r);
	}

	/** One request: its parameters (query, form or multipart text), uploaded parts and Host. */
	private static class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		String host;

		String p(String name) {
			return params.get(name);
		}

		int num(String name, int dflt) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (RuntimeException e) {
				return dflt;
			}
		}
	}

	private AirclassServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "airclass-stub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::exchange);
		routes();
	}

	public static AirclassServer start(int port) throws IOException {
		AirclassServer s = new AirclassServer(port);
		s.http.start();
		return s;
	}

	public String baseUrl() {
		return "http://localhost:" + port() + "/";
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Throws away all state (including uploads) and reloads the seed. */
	public synchronized void reset() {
		try (InputStream in = AirclassServer.class.getResourceAsStream("/stubserver/seed.json")) {
			if (in == null)
				throw new IllegalStateException("resource /stubserver/seed.json not on the class path");
			db = JSON.readValue(in, new TypeReference<Map<String, List<Map<String, String>>>>() {});
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed.json", e);
		}
		for (Map<String, String> m : db.get("members"))
			for (String k : new String[] { "clientId", "client_device", "avatar" })
				m.putIfAbsent(k, "");
		uploads.clear();
		uploadCount = 0;
		faults.clear();
	}

	/**
	 * For the tests: until reset(), requests to this path get this body instead of the real reply, or
	 * fail with HTTP 500 when the body is null.
	 */
	public synchronized void fault(String path, String body) {
		faults.put(path, body);
	}

	/** A copy of the member's whole record (with password, clientId, client_device, avatar), or null. */
	public synchronized Map<String, String> member(String tel) {
		Map<String, String> m = find("members", "tel", tel);
		return m == null ? null : new LinkedHashMap<>(m);
	}

	public static void main(String[] args) throws IOException {
		AirclassServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Airclass stub server at " + s.baseUrl());
	}

	// ---- HTTP plumbing ----

	private void exchange(HttpExchange ex) throws IOException {
		try {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			String path = ex.getRequestURI().getPath().substring(1);
			Req r = request(ex);
			byte[] body;
			String type = "application/json; charset=UTF-8";
			synchronized (this) {
				if (faults.containsKey(path)) {
					if (faults.get(path) == null) {
						ex.sendResponseHeaders(500, -1);
						return;
					}
					body = faults.get(path).getBytes(UTF_8);
				} else if (path.startsWith("files/")) {
					String name = path.substring(6);
					body = uploads.get(name);
					if (body == null && !name.contains(".."))
						try (InputStream in = AirclassServer.class.getResourceAsStream("/stubserver/files/" + name)) {
							body = in == null ? null : in.readAllBytes();
						}
					type = mime(name);
				} else if (path.startsWith("video/")) {
					body = video(path.substring(6), r).getBytes(UTF_8);
					type = "text/html; charset=UTF-8";
				} else {
					Handler h = routes.get(path);
					body = h == null ? null : JSON.writeValueAsBytes(h.handle(r));
				}
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static Req request(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.host = ex.getRequestHeaders().getFirst("Host");
		if (r.host == null)
			r.host = "localhost:" + ex.getLocalAddress().getPort();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) // raw non-ASCII bytes arrive as ISO-8859-1 chars; undo that
			parseForm(query.chars().allMatch(c -> c < 256) ? new String(query.getBytes(ISO_8859_1), UTF_8) : query, r.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
			multipart(body, ct, r);
		else if (body.length > 0)
			parseForm(new String(body, UTF_8), r.params);
		return r;
	}

	/** Splits a query or form body on '&' into its name=value pairs. */
	private static void parseForm(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
		}
	}

	/** A minimal multipart/form-data reader: file parts go to r.files, text parts to r.params. */
	private static void multipart(byte[] body, String contentType, Req r) {
		String boundary = attr(contentType, "boundary");
		if (boundary == null)
			return;
		String s = new String(body, ISO_8859_1), delim = "--" + boundary;
		int pos = s.indexOf(delim);
		while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
			int headEnd = s.indexOf("\r\n\r\n", pos), next = headEnd < 0 ? -1 : s.indexOf("\r\n" + delim, headEnd);
			if (next < 0)
				break;
			String head = new String(s.substring(pos + delim.length(), headEnd).getBytes(ISO_8859_1), UTF_8);
			byte[] data = s.substring(headEnd + 4, next).getBytes(ISO_8859_1);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (name != null && fileName != null) {
				r.files.put(name, data);
				r.fileNames.put(name, fileName);
			} else if (name != null)
				r.params.put(name, new String(data, UTF_8));
			pos = next + 2;
		}
	}

	private static String attr(String header, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
		return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static String mime(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".gif") ? "image/gif" : "application/octet-stream";
	}

	// ---- state helpers ----

	private List<Map<String, String>> table(String name) {
		return db.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private Map<String, String> find(String table, String key, String value) {
		if (value == null)
			return null;
		return table(table).stream().filter(m -> value.equals(m.get(key))).findFirst().orElse(null);
	}

	private Map<String, String> byId(String table, String id) {
		return find(table, "id", id);
	}

	private String nextId(String table) {
		return String.valueOf(table(table).stream().mapToInt(m -> num(m.get("id"))).max().orElse(0) + 1);
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** A new object holding just the given fields of a record, in that order (absent ones left out). */
	private static Map<String, Object> pick(Map<String, String> rec, String... keys) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (String k : keys)
			if (rec.get(k) != null)
				o.put(k, rec.get(k));
		return o;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static Map<String, Object> status(boolean ok) {
		return obj("status", ok ? "200" : "300");
	}

	private static String abs(Req r, String file) {
		return "http://" + r.host + "/files/" + file;
	}

	// ---- endpoints ----

	private void routes() {
		routes.put("login", r -> {
			Map<String, String> m = find("members", "tel", r.p("tel"));
			if (m == null || !m.get("password").equals(r.p("password")))
				return status(false);
			m.put("clientId", nz(r.p("clientId")));
			m.put("client_device", nz(r.p("client_device")));
			return obj("status", "200", "user", pick(m, USER));
		});
		routes.put("signup", r -> {
			String tel = nz(r.p("tel")).trim(), pwd = r.p("password");
			if (tel.isEmpty() || pwd == null || pwd.isEmpty() || find("members", "tel", tel) != null)
				return status(false);
			Map<String, String> m = new LinkedHashMap<>();
			m.put("id", nextId("members"));
			m.put("status", "1");
			m.put("integral", "0");
			m.put("grade", "1");
			m.put("tel", tel);
			m.put("password", pwd);
			for (String k : PROFILE)
				m.put(k, nz(r.p(k)));
			m.put("clientId", "");
			m.put("client_device", "");
			m.put("avatar", "");
			table("members").add(m);
			return status(true);
		});
		routes.put("forget", r -> {
			Map<String, String> m = find("members", "tel", r.p("tel"));
			if (m == null)
				return status(false);
			System.out.println("---- mail to " + m.get("email") + " ----\nSubject: 空中课堂 密码找回\n\n" + m.get("name")
					+ " 您好，您的登录密码是：" + m.get("password") + "\n---- end of mail ----");
			return status(true);
		});
		routes.put("member", r -> {
			Map<String, String> m = byId("members", r.p("id"));
			return m == null ? status(false) : obj("status", "200", "user", pick(m, USER));
		});
		routes.put("member/update", r -> {
			Map<String, String> m = byId("members", r.p("user_id"));
			if (m != null)
				for (String k : PROFILE)
					if (r.p(k) != null)
						m.put(k, r.p(k));
			return status(m != null);
		});
		routes.put("password", r -> {
			Map<String, String> m = byId("members", r.p("user_id"));
			String newPwd = r.p("newpwd");
			if (m == null || !m.get("password").equals(r.p("pwd")) || newPwd == null || newPwd.isEmpty())
				return status(false);
			m.put("password", newPwd);
			return status(true);
		});
		routes.put("logout", r -> {
			Map<String, String> m = byId("members", r.p("id"));
			if (m != null)
				m.put("clientId", "");
			return status(true);
		});
		routes.put("avatar", r -> {
			Map<String, String> m = byId("members", r.p("id"));
			return m == null || nz(m.get("avatar")).isEmpty() ? status(false) : obj("status", "200", "imgUrl", m.get("avatar"));
		});
		routes.put("upload", r -> {
			Map<String, String> m = byId("members", r.p("id"));
			byte[] data = r.files.get("file");
			if (m == null || data == null || data.length == 0)
				return status(false);
			String ext = nz(r.fileNames.get("file")).replaceAll("^.*\\.", "").toLowerCase();
			String path = "avatars/" + m.get("id") + "-" + (++uploadCount) + "."
					+ (ext.matches("png|jpe?g|gif") ? ext : "jpg");
			uploads.put(path, data);
			m.put("avatar", path);
			return status(true);
		});
		routes.put("courses", r -> {
			List<Map<String, String>> all = table("courses");
			List<Object> out = new ArrayList<>();
			for (Map<String, String> c : all.subList(0, Math.max(0, Math.min(r.num("n", all.size()), all.size()))))
				out.add(pick(c, "id", "title", "status", "courseTime", "speakers", "imgUrl"));
			return obj("status", "200", "homeKV", List.of(), "courses", out);
		});
		routes.put("course", r -> {
			Map<String, String> c = byId("courses", r.p("id"));
			if (c == null)
				return status(false);
			Map<String, Object> o = pick(c, "title", "speakers");
			o.put("videoLink", "http://" + r.host + "/video/" + c.get("id"));
			o.putAll(pick(c, "addTime", "content", "imgUrl"));
			return obj("course", o);
		});
		routes.put("schedule", r -> obj("CourseList", table("schedule")));
		routes.put("departments", r -> obj("DepartmentList", table("departments")));
		routes.put("news", r -> {
			List<Object> out = new ArrayList<>();
			table("news").stream().sorted(Comparator.comparing((Map<String, String> n) -> n.get("addTime")).reversed())
					.limit(Math.max(0, r.num("n", Integer.MAX_VALUE))).forEach(n -> {
						Map<String, Object> o = pick(n, "id", "title", "addTime");
						o.put("imgUrl", abs(r, n.get("imgUrl")));
						out.add(o);
					});
			return obj("informations", out);
		});
		routes.put("news/detail", r -> {
			Map<String, String> n = byId("news", r.p("id"));
			if (n == null)
				return status(false);
			String content = IMG_SRC.matcher(n.get("content")).replaceAll(Matcher.quoteReplacement("src=\"" + abs(r, "")) + "$1\"");
			return obj("information", obj("title", n.get("title"), "lastUpdateTime", n.get("addTime"), "content", content,
					"imgUrl", abs(r, n.get("imgUrl"))));
		});
		routes.put("notifications", r -> {
			String user = nz(r.p("user_id"));
			List<Object> out = new ArrayList<>();
			for (Map<String, String> n : table("notifications"))
				if (nz(n.get("userId")).isEmpty() || n.get("userId").equals(user))
					out.add(pick(n, "id", "title", "sendTime", "content", "imgUrl"));
			return obj("informs", out);
		});
		routes.put("gifts", r -> {
			List<Map<String, String>> all = table("gifts");
			int size = Math.max(1, r.num("pageSize", 10)), from = Math.max(0, r.num("page", 0)) * size;
			List<Object> out = new ArrayList<>();
			for (int i = from; i < Math.min(all.size(), from + size); i++)
				out.add(pick(all.get(i), "id", "name", "grade", "imgUrl"));
			return obj("gifts", out);
		});
		routes.put("exchange", r -> {
			Map<String, String> m = byId("members", r.p("user_id")), g = byId("gifts", r.p("gift_id"));
			if (m == null || g == null)
				return status(false);
			if (num(m.get("grade")) < num(g.get("grade")))
				return obj("status", "等级不足");
			int price = num(g.get("price")), points = num(m.get("integral"));
			if (points < price)
				return obj("status", "积分不足");
			m.put("integral", String.valueOf(points - price));
			Map<String, String> e = new LinkedHashMap<>();
			e.put("id", nextId("exchanges"));
			e.put("userId", m.get("id"));
			e.put("giftId", g.get("id"));
			e.put("state", "0");
			table("exchanges").add(e);
			return status(true);
		});
		routes.put("mygifts", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> e : table("exchanges")) {
				Map<String, String> g = byId("gifts", e.get("giftId"));
				if (g != null && e.get("userId").equals(r.p("user_id")))
					out.add(obj("id", g.get("id"), "exchanges_id", e.get("id"), "name", g.get("name"), "grade", g.get("grade"),
							"imgUrl", g.get("imgUrl"), "exchangesStatus", e.get("state")));
			}
			return obj("gifts", out);
		});
		routes.put("sendgift/gift", r -> {
			Map<String, String> g = byId("gifts", r.p("id"));
			return g == null ? status(false) : obj("gift", pick(g, "name", "addTime", "imgUrl"));
		});
		routes.put("sendgift", r -> {
			Map<String, String> m = byId("members", r.p("user_id")), e = byId("exchanges", r.p("exchanges_id")),
					a = byId("addresses", r.p("address_id"));
			if (m == null || e == null || a == null || !m.get("id").equals(e.get("userId")) || !"0".equals(e.get("state"))
					|| !m.get("id").equals(a.get("userId")) || num(m.get("integral")) < 10)
				return status(false);
			m.put("integral", String.valueOf(num(m.get("integral")) - 10));
			e.put("state", "1");
			return status(true);
		});
		routes.put("addresses", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> a : table("addresses"))
				if (a.get("userId").equals(r.p("user_id")))
					out.add(pick(a, "id", "recipients", "tel", "address", "code", "defaultad"));
			return obj("addreses", out);
		});
		routes.put("address/default", r -> {
			Map<String, String> a = byId("addresses", r.p("id"));
			if (a == null || !a.get("userId").equals(r.p("user_id")))
				return status(false);
			for (Map<String, String> o : table("addresses"))
				if (o.get("userId").equals(a.get("userId")))
					o.put("defaultad", o == a ? "1" : "0");
			return status(true);
		});
		routes.put("address/delete", r -> status(table("addresses").remove(byId("addresses", r.p("id")))));
		routes.put("address/modify", r -> {
			Map<String, String> a = byId("addresses", r.p("id"));
			if (a != null)
				for (String k : ADDRESS)
					if (r.p(k) != null)
						a.put(k, r.p(k));
			return status(a != null);
		});
		routes.put("address/add", r -> {
			Map<String, String> m = byId("members", r.p("user_id"));
			if (m == null)
				return status(false);
			Map<String, String> a = new LinkedHashMap<>();
			a.put("id", nextId("addresses"));
			a.put("userId", m.get("id"));
			for (String k : ADDRESS)
				a.put(k, nz(r.p(k)));
			a.put("defaultad", "0");
			table("addresses").add(a);
			return status(true);
		});
	}

	/** The page a course's videoLink (video/{id}) opens (the app appends name, mobile, t and k to it). */
	private String video(String id, Req r) {
		Map<String, String> c = byId("courses", id);
		String title = c == null ? "没有这个课程" : c.get("title");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1><p>" + (c == null ? "" : esc(c.get("speakers")) + "，" + esc(c.get("courseTime")))
				+ "</p><p>观看者：" + esc(nz(r.p("name"))) + "</p></body></html>";
	}

	private static String esc(String s) {
		return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
