// Stand-in for the app's HTTP API server (EsBaseApp.BASE_URL + the EsRes paths) and the media host its answers point to.
package apistub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import apistub.Catalog.Ent;
import apistub.Catalog.Vid;

public class ApiServer {
	static final int PAGE = 6;
	static final Pattern NAME = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\"");
	private final HttpServer http;
	private final ExecutorService pool;
	private final String host;
	final Catalog cat;
	final Accounts acc;

	interface Row<T> {
		Object json(T t) throws Exception;
	}

	private ApiServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
		host = "http://127.0.0.1:" + http.getAddress().getPort();
		cat = new Catalog(host + "/media");
		acc = new Accounts(host + "/media");
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "apistub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::exchange);
		http.start();
	}

	/** Starts on a free port of 127.0.0.1. */
	public static ApiServer start() {
		try {
			return new ApiServer(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The value for EsBaseApp.BASE_URL, e.g. http://127.0.0.1:8080/v1. */
	public String baseUrl() {
		return host + "/v1";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized String lastSmsCode(String mobile) {
		return acc.lastCode.get(mobile);
	}

	/** Follow keys "<tag>_<id>" of a user, oldest first (null for an unknown user). */
	public synchronized List<String> followsOf(String username) {
		Accounts.User u = acc.byName(username);
		return u == null ? null : new ArrayList<>(u.follows);
	}

	/** Favourite video ids of a user, oldest first (null for an unknown user). */
	public synchronized List<Integer> favoritesOf(String username) {
		Accounts.User u = acc.byName(username);
		return u == null ? null : new ArrayList<>(u.favorites.keySet());
	}

	/** The user object as the User endpoints send it (token ""), or null. */
	public synchronized JSONObject userByName(String username) {
		try {
			Accounts.User u = acc.byName(username);
			return u == null ? null : acc.json(u, "");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		ApiServer s;
		try {
			s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.out.println("[apistub] BASE_URL = " + s.baseUrl());
	}

	static JSONObject st(int code, String msg) throws Exception {
		return new JSONObject().put("status", new JSONObject().put("code", code).put("message", msg));
	}

	static <T> JSONObject paged(List<T> all, int page, int size, Row<T> row) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = Math.max(0, (page - 1) * size); page > 0 && i < all.size() && i < page * size; i++) a.put(row.json(all.get(i)));
		return st(200, "ok").put("page_info", new JSONObject().put("current_page", page).put("total_page", (all.size() + size - 1) / size))
				.put("data", a);
	}

	// ---- transport

	private void exchange(HttpExchange x) {
		try {
			String path = x.getRequestURI().getPath();
			if (path.startsWith("/media/")) {
				media(x, path.substring(7));
				return;
			}
			if (!path.startsWith("/v1/")) {
				send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), p);
			InputStream in = x.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(buf.toByteArray(), ct, p, files);
			else form(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
			JSONObject res;
			try {
				synchronized (this) {
					res = path.startsWith("/v1/user/") ? acc.handle(path.substring(3), p, files) : api(path.substring(3), p);
				}
			} catch (Exception e) {
				e.printStackTrace();
				res = st(500, "服务器错误");
			}
			send(x, 200, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			try {
				if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (Exception e) {
				// a malformed pair is left out
			}
		}
	}

	static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = ct.substring(ct.toLowerCase(Locale.ROOT).indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int he = part.indexOf("\r\n\r\n");
			if (he < 0) continue;
			String head = part.substring(0, he), data = part.substring(he + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			Matcher m = NAME.matcher(head);
			if (!m.find()) continue;
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) files.put(m.group(1), bytes);
			else p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
	}

	// ---- API (everything but /user/*)

	private static int page(Map<String, String> p) {
		try {
			return Integer.parseInt(p.get("page").trim());
		} catch (RuntimeException e) {
			return 1;
		}
	}

	private JSONObject entJson(Ent e, Accounts.User u) throws Exception {
		return new JSONObject().put("id", e.id).put("name", e.name).put("avatar", cat.img(e.tag, "" + e.id)).put("introduction", e.intro)
				.put("follow", u != null && u.follows.contains(e.key()) ? 1 : 0);
	}

	private JSONObject vidJson(Vid v) throws Exception {
		return new JSONObject().put("id", v.id).put("title", v.title).put("cover", cat.img("cover", "" + v.id)).put("duration", v.duration)
				.put("introduction", v.intro).put("created_at", v.created);
	}

	private String download(Vid v) {
		return host + "/media/v/" + v.id + (v.id % 2 == 0 ? ".mp4" : "/index.m3u8");
	}

	private Object item(Object o) throws Exception {
		if (o instanceof Vid) {
			Vid v = (Vid) o;
			return new JSONObject().put("id", v.id).put("name", v.title).put("avatar", cat.img("cover", "" + v.id)).put("duration", v.duration);
		}
		Ent e = (Ent) o;
		return new JSONObject().put("id", e.id).put("name", e.name).put("avatar", cat.img(e.tag, "" + e.id)).put("duration", "");
	}

	private List<Ent> follows(Accounts.User u, String tag) {
		List<Ent> l = new ArrayList<>();
		for (String k : u.follows) {
			Ent e = cat.ent(null, k.substring(k.lastIndexOf('_') + 1));
			if (e != null && (tag == null || tag.equals(e.tag))) l.add(e);
		}
		Collections.reverse(l);
		return l;
	}

	private JSONObject api(String path, Map<String, String> p) throws Exception {
		List<String> games = cat.games(p.get("game"));
		Accounts.User u = acc.user(p.get("token"));
		int page = page(p);
		switch (path) {
			case "/app:init":
				return st(200, "ok").put("data", new JSONObject().put("tags", cat.tags).put("games", cat.games));
			case "/schedule":
				return paged(cat.schedule(games), page, cat.daysPerPage, d -> d);
			case "/video:list": {
				List<Vid> l = cat.vids(games);
				if ("recommend".equals(p.get("type"))) l.sort((a, b) -> b.rank - a.rank);
				return paged(l, page, PAGE, v -> new JSONObject().put("id", v.id).put("title", v.title).put("cover", cat.img("cover", "" + v.id))
						.put("duration", v.duration).put("intro", v.intro).put("url", "").put("flash_url", "").put("download_url", download(v))
						.put("play_control", 0));
			}
			case "/video:detail": {
				Vid v = cat.vid(p.get("id"));
				if (v == null) return st(404, "视频不存在");
				JSONObject d = vidJson(v).put("play_status", v.id % 5 == 0 ? 2 : 1)
						.put("url", v.id % 5 == 0 ? host + "/media/page/" + v.id + ".html" : download(v)).put("download_url", download(v))
						.put("user_favorite", u != null && u.favorites.containsKey(v.id) ? 1 : 0);
				JSONArray tags = new JSONArray(), rec = new JSONArray();
				List<Vid> seen = new ArrayList<>();
				seen.add(v);
				for (Ent e : v.tags) {
					tags.put(new JSONObject().put("id", e.id).put("name", e.name).put("tag", e.tag));
					for (Vid r : e.vids) {
						if (seen.size() > 4 || seen.contains(r)) continue;
						seen.add(r);
						rec.put(new JSONObject().put("id", r.id).put("title", r.title).put("cover", cat.img("cover", "" + r.id)).put("duration", r.duration));
					}
				}
				return st(200, "ok").put("data", d.put("tag_info", tags).put("recommend_info", rec));
			}
			case "/video:userfollow:list": {
				List<Object[]> rows = new ArrayList<>();
				for (Vid v : cat.vids(games))
					for (Ent e : v.tags) if (u != null && u.follows.contains(e.key())) rows.add(new Object[] {v, e});
				return paged(rows, page, PAGE, r -> {
					Vid v = (Vid) r[0];
					Ent e = (Ent) r[1];
					return new JSONObject().put("video_info", vidJson(v)).put("category_info", new JSONObject().put("id", e.id)
							.put("avatar", cat.img(e.tag, "" + e.id)).put("name", e.name).put("category", e.tag).put("category_zh", cat.tagZh.get(e.tag)));
				}).put("user_follow", u != null && !u.follows.isEmpty() ? 1 : 0);
			}
			case "/video:recommendFollow": {
				List<Ent> l = new ArrayList<>();
				for (int i = 0; l.size() < 24; i++)
					for (String tag : cat.tagSlugs) {
						List<Ent> t = cat.ents(games, tag);
						if (i < t.size() && l.size() < 24) l.add(t.get(i));
					}
				return paged(l, page, 8, e -> new JSONObject().put("id", e.id).put("name", e.name).put("avatar", cat.img(e.tag, "" + e.id))
						.put("category", e.tag));
			}
			case "/discovery:tags":
				return st(200, "ok").put("data", cat.tags);
			case "/discovery":
				return paged(cat.ents(games, p.containsKey("tag_slug") ? p.get("tag_slug") : p.get("tag")), page, PAGE, e -> entJson(e, u));
			case "/discovery:detail": {
				Ent e = cat.ent(p.get("tag_slug"), "" + p.get("id"));
				if (e == null) return st(404, "内容不存在");
				JSONObject r = paged(e.vids, page, PAGE, this::vidJson);
				return r.put("data", entJson(e, u).put("videos", r.get("data")));
			}
			case "/discovery:search": {
				JSONArray a = new JSONArray();
				List<String> types = new ArrayList<>(cat.tagSlugs);
				types.add("video");
				for (String type : types) {
					List<Object> l = cat.search(games, type, p.get("key"));
					if (l.isEmpty()) continue;
					JSONArray items = new JSONArray();
					for (int i = 0; i < l.size() && i < 4; i++) items.put(item(l.get(i)));
					if (l.size() > 4) items.put(new JSONObject().put("id", 0).put("name", "").put("avatar", "").put("duration", ""));
					a.put(new JSONObject().put("category", type).put("item", items));
				}
				return st(200, "ok").put("data", a);
			}
			case "/discovery:searchMore":
				return paged(cat.search(games, p.get("type"), p.get("key")), page, PAGE, this::item);
		}
		if (u == null) return st(401, "登录已失效，请重新登录");
		switch (path) {
			case "/userfollow/submit": {
				List<String> done = new ArrayList<>();
				for (String k : ("" + p.get("result")).split(",")) {
					int i = k.trim().lastIndexOf('_');
					Ent e = i < 0 ? null : cat.ent(k.trim().substring(0, i), k.trim().substring(i + 1));
					if (e == null) continue;
					u.follows.remove(e.key());
					u.follows.add(e.key());
					done.add(e.key());
				}
				if (done.isEmpty()) return st(400, "关注对象不存在");
				return st(200, "关注成功").put("data", new JSONObject().put("result", String.join(",", done)));
			}
			case "/userfollow/remove": {
				String k = p.get("tag") + "_" + p.get("id");
				return (u.follows.remove(k) ? st(200, "已取消关注") : st(400, "还没有关注")).put("data", new JSONObject().put("result", k));
			}
			case "/userfollow/list":
			case "/userfollow/me":
				return paged(follows(u, path.endsWith("me") ? null : "" + p.get("tag")), path.endsWith("me") ? 1 : page, path.endsWith("me") ? 8 : PAGE,
						e -> entJson(e, u).put("id", "" + e.id).put("tag", e.tag));
			case "/userfavorite/submit": {
				Vid v = cat.vid("" + p.get("id"));
				if (v == null) return st(404, "视频不存在");
				if (u.favorites.containsKey(v.id)) return st(407, "已经收藏过了");
				u.favorites.put(v.id, LocalDateTime.now().format(Catalog.TIME));
				return st(200, "收藏成功");
			}
			case "/userfavorite/remove": {
				int n = 0;
				for (String id : ("" + p.get("ids")).split(",")) {
					Vid v = cat.vid(id);
					if (v != null && u.favorites.remove(v.id) != null) n++;
				}
				return n == 0 ? st(406, "还没有收藏该视频") : st(200, "已取消收藏");
			}
			case "/userfavorite/list":
			case "/userfavorite/me": {
				List<Vid> l = new ArrayList<>();
				for (Integer id : u.favorites.keySet()) l.add(0, cat.vidById.get(id));
				return paged(l, path.endsWith("me") ? 1 : page, PAGE, v -> new JSONObject().put("id", "" + v.id).put("name", v.title)
						.put("duration", v.duration).put("created_at", u.favorites.get(v.id)).put("cover", cat.img("cover", "" + v.id)));
			}
		}
		return st(404, "接口不存在");
	}

	// ---- media: placeholder images, video files with Range, HLS playlists and segments, web pages

	private void media(HttpExchange x, String path) throws Exception {
		Matcher m;
		if (path.startsWith("img/")) {
			send(x, 200, "image/png", png(path.hashCode() & 0x9F9F9F | 0x404040));
		} else if (path.startsWith("avatar/") && acc.avatars.containsKey(path.substring(7).replace(".png", ""))) {
			send(x, 200, "image/png", acc.avatars.get(path.substring(7).replace(".png", "")));
		} else if ((m = Pattern.compile("v/(\\d+)(\\.mp4|/index\\.m3u8|/seg(\\d+)\\.ts)").matcher(path)).matches() && cat.vid(m.group(1)) != null) {
			int id = Integer.parseInt(m.group(1)), segs = 4 + id % 3;
			if (m.group(2).equals(".mp4")) {
				ranged(x, "video/mp4", blob(id, 64 * 1024 + id % 7 * 1024, false));
			} else if (m.group(3) == null) {
				StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
				for (int i = 0; i < segs; i++) s.append("#EXTINF:4.0,\nseg").append(i).append(".ts\n");
				send(x, 200, "application/vnd.apple.mpegurl", s.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
			} else if (Integer.parseInt(m.group(3)) < segs) {
				ranged(x, "video/mp2t", blob(id * 100 + Integer.parseInt(m.group(3)), 188 * 80, true));
			} else {
				send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} else if ((m = Pattern.compile("(page|live)/(\\d+)\\.html").matcher(path)).matches()) {
			Vid v = m.group(1).equals("page") ? cat.vid(m.group(2)) : null;
			Ent e = v == null ? cat.ent("commentator", m.group(2)) : null;
			String title = v != null ? v.title : e != null ? e.name + " 的直播间" : null;
			if (title == null) send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else send(x, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
					+ title + "</h1><p>" + (v != null ? v.intro : e.intro) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		} else {
			send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 200 with the whole body, or 206 for "Range: bytes=N-[M]" (a start past the end gives an empty 206); never 304 or 416. */
	static void ranged(HttpExchange x, String type, byte[] b) throws IOException {
		String r = x.getRequestHeaders().getFirst("Range");
		int from = 0, to = b.length - 1, code = 200;
		if (r != null && r.startsWith("bytes=")) {
			try {
				String[] se = r.substring(6).split("-", -1);
				from = Math.min(Integer.parseInt(se[0].trim()), b.length);
				if (se.length > 1 && !se[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(se[1].trim()));
				code = 206;
				x.getResponseHeaders().set("Content-Range", from < b.length ? "bytes " + from + "-" + to + "/" + b.length : "bytes */" + b.length);
			} catch (RuntimeException e) {
				from = 0;
			}
		}
		int n = Math.max(0, to - from + 1);
		x.getResponseHeaders().set("Content-Type", type);
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		x.sendResponseHeaders(code, n == 0 ? -1 : n);
		x.getResponseBody().write(b, from, n);
	}

	/** Deterministic bytes: an MP4 "ftyp" header, or 188-byte MPEG-TS packets with their sync byte. */
	static byte[] blob(long seed, int len, boolean ts) {
		byte[] b = new byte[len];
		new Random(seed).nextBytes(b);
		if (ts) for (int i = 0; i < len; i += 188) b[i] = 0x47;
		else System.arraycopy("\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(StandardCharsets.ISO_8859_1), 0, b, 0, 24);
		return b;
	}

	/** A 48x48 one-colour PNG. */
	static byte[] png(int rgb) throws IOException {
		int w = 48;
		byte[] raw = new byte[w * (w * 3 + 1)];
		for (int i = 0; i < raw.length; i++) raw[i] = i % (w * 3 + 1) == 0 ? 0 : (byte) (rgb >> (16 - (i % (w * 3 + 1) - 1) % 3 * 8));
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
