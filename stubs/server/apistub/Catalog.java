// Stand-in for the app server's content store: games, tags, entities, videos and schedule, built from catalog.json.
package apistub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Catalog {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static final class Ent {
		int id;
		String game, tag, name, intro;
		final List<Vid> vids = new ArrayList<>();

		String key() {
			return tag + "_" + id;
		}
	}

	static final class Vid {
		int id, rank;
		String game, title, duration, intro, created;
		final List<Ent> tags = new ArrayList<>();
	}

	final String media;
	final JSONArray games = new JSONArray(), tags = new JSONArray();
	final List<String> gameSlugs = new ArrayList<>(), tagSlugs = new ArrayList<>();
	final Map<String, String> tagZh = new HashMap<>();
	final List<Ent> ents = new ArrayList<>();
	final Map<Integer, Ent> entById = new HashMap<>();
	final List<Vid> vids = new ArrayList<>(); // newest first
	final Map<Integer, Vid> vidById = new HashMap<>();
	final Map<String, List<JSONObject[]>> days = new HashMap<>(); // game -> day -> {header, matches...}
	final int daysPerPage;

	Catalog(String media) throws Exception {
		this.media = media;
		InputStream in = Catalog.class.getResourceAsStream("catalog.json");
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
		in.close();
		JSONObject src = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
		JSONArray t = src.getJSONArray("tags");
		for (int i = 0; i < t.length(); i++) {
			JSONObject o = t.getJSONObject(i);
			tags.put(o);
			tagSlugs.add(o.getString("tag_slug"));
			tagZh.put(o.getString("tag_slug"), o.getString("tag"));
		}
		JSONArray g = src.getJSONArray("games");
		Map<String, String> gameName = new HashMap<>();
		Map<String, Map<String, List<Ent>>> byTag = new HashMap<>();
		int nextId = 1;
		for (int i = 0; i < g.length(); i++) {
			String slug = g.getJSONObject(i).getString("slug");
			gameSlugs.add(slug);
			gameName.put(slug, g.getJSONObject(i).getString("game"));
			games.put(new JSONObject().put("game", gameName.get(slug)).put("slug", slug).put("logo", img("game", slug)));
			Map<String, List<Ent>> m = new HashMap<>();
			byTag.put(slug, m);
			for (String tag : tagSlugs) {
				JSONArray names = src.getJSONObject("names").getJSONObject(slug).getJSONArray(tag);
				List<Ent> l = new ArrayList<>();
				for (int k = 0; k < names.length(); k++) {
					Ent e = new Ent();
					e.id = nextId++;
					e.game = slug;
					e.tag = tag;
					e.name = names.getString(k);
					e.intro = fill(src.getString("intro"), "name", e.name, "game", gameName.get(slug), "tag", tagZh.get(tag));
					l.add(e);
					ents.add(e);
					entById.put(e.id, e);
				}
				m.put(tag, l);
			}
		}
		// Videos: each one tagged with one entity of every tag, spread evenly; index 0 is the newest.
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
		JSONArray titles = src.getJSONArray("titles");
		int perGame = src.getInt("videos_per_game"), vid = 101;
		for (int i = 0; i < perGame; i++) {
			for (int gi = 0; gi < gameSlugs.size(); gi++) {
				String slug = gameSlugs.get(gi);
				Map<String, List<Ent>> m = byTag.get(slug);
				int[] pick = {i, i + 3, i * 3, i * 5 + 1, i + 6};
				Vid v = new Vid();
				v.id = vid++;
				v.game = slug;
				for (int k = 0; k < tagSlugs.size(); k++) {
					List<Ent> l = m.get(tagSlugs.get(k));
					Ent e = l.get(pick[k % pick.length] % l.size());
					v.tags.add(e);
					e.vids.add(v);
				}
				List<Ent> teams = m.get("team");
				v.title = fill(titles.getString(i % titles.length()), "team", v.tags.get(0).name, "team2",
						teams.get((i + 1) % teams.size()).name, "player", v.tags.get(1).name, "hero", v.tags.get(2).name,
						"event", v.tags.get(3).name, "commentator", v.tags.get(4).name, "n", "" + (i + 1));
				v.intro = fill(src.getString("video_intro"), "title", v.title, "game", gameName.get(slug), "n", "" + (i + 1));
				v.duration = String.format(Locale.ROOT, "%02d:%02d", 3 + v.id % 17, v.id * 13 % 60);
				v.created = now.minusHours(i * 5 + gi).format(TIME);
				v.rank = v.id * 37 % 101;
				vids.add(v);
				vidById.put(v.id, v);
			}
		}
		// Schedule: consecutive days from today, a few matches a day, anchors taken from the commentators.
		JSONObject sc = src.getJSONObject("schedule");
		daysPerPage = sc.getInt("days_per_page");
		JSONArray stages = src.getJSONArray("stages"), platforms = src.getJSONArray("platforms"), hours = sc.getJSONArray("hours");
		LocalDate today = LocalDate.now();
		for (String slug : gameSlugs) {
			List<Ent> teams = byTag.get(slug).get("team"), events = byTag.get(slug).get("event"), anchors = byTag.get(slug).get("commentator");
			List<JSONObject[]> list = new ArrayList<>();
			for (int d = 0; d < sc.getInt("days"); d++) {
				LocalDate day = today.plusDays(d);
				JSONObject[] row = new JSONObject[sc.getInt("matches") + 1];
				row[0] = new JSONObject().put("date", day.format(DateTimeFormatter.ofPattern("MM-dd")) + " 星期" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1));
				for (int m = 1; m < row.length; m++) {
					int k = d * (row.length - 1) + m - 1;
					Ent home = teams.get(2 * k % teams.size()), away = teams.get((2 * k + 1) % teams.size());
					String event = events.get(d % events.size()).name, stage = stages.getString(k % stages.length());
					int status = d > 0 || m > 3 ? 0 : m == 3 ? 3 : 1;
					JSONArray an = new JSONArray();
					for (int a = 0; a < 2; a++) {
						Ent c = anchors.get((k + a * 3) % anchors.size());
						JSONObject p = platforms.getJSONObject((k + a) % platforms.length());
						an.put(new JSONObject().put("name", c.name).put("avatar", img(c.tag, "" + c.id)).put("platform", p.getString("name"))
								.put("platform_logo", img("platform", p.getString("slug"))).put("app_address", media + "/live/" + c.id + ".html")
								.put("if_app_jump", false));
					}
					row[m] = new JSONObject().put("event", event).put("stage_bo", stage).put("home_team", home.name)
							.put("home_logo", img("team", "" + home.id)).put("away_team", away.name).put("away_logo", img("team", "" + away.id))
							.put("score", status == 1 && m == 1 ? "1:0" : "").put("introduction", event + " " + stage + "：" + home.name + " 对阵 " + away.name)
							.put("status", status).put("start_time", hours.getString((m - 1) % hours.length())).put("anchors", an);
				}
				list.add(row);
			}
			days.put(slug, list);
		}
	}

	static String fill(String t, String... kv) {
		for (int i = 0; i < kv.length; i += 2) t = t.replace("{" + kv[i] + "}", kv[i + 1]);
		return t;
	}

	String img(String kind, String id) {
		return media + "/img/" + kind + "/" + id + ".png";
	}

	/** The chosen game, or every game when the slug is empty or unknown. */
	List<String> games(String game) {
		return gameSlugs.contains(game) ? Collections.singletonList(game) : gameSlugs;
	}

	Ent ent(String tag, String id) {
		try {
			Ent e = entById.get(Integer.parseInt(id.trim()));
			return e != null && (tag == null || tag.isEmpty() || tag.equals(e.tag)) ? e : null;
		} catch (RuntimeException ex) {
			return null;
		}
	}

	Vid vid(String id) {
		try {
			return vidById.get(Integer.parseInt(id.trim()));
		} catch (RuntimeException ex) {
			return null;
		}
	}

	List<Ent> ents(List<String> games, String tag) {
		List<Ent> l = new ArrayList<>();
		for (Ent e : ents) if (games.contains(e.game) && (tag == null || tag.isEmpty() || tag.equals(e.tag))) l.add(e);
		return l;
	}

	List<Vid> vids(List<String> games) {
		List<Vid> l = new ArrayList<>();
		for (Vid v : vids) if (games.contains(v.game)) l.add(v);
		return l;
	}

	/** Search: a case-insensitive substring of the names (one tag) or of the video titles ("video"). */
	List<Object> search(List<String> games, String type, String key) {
		String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
		List<Object> l = new ArrayList<>();
		if ("video".equals(type)) {
			for (Vid v : vids(games)) if (v.title.toLowerCase(Locale.ROOT).contains(k)) l.add(v);
		} else {
			for (Ent e : ents(games, type)) if (e.name.toLowerCase(Locale.ROOT).contains(k)) l.add(e);
		}
		return l;
	}

	List<JSONObject> schedule(List<String> games) throws Exception {
		List<JSONObject> a = new ArrayList<>();
		for (int d = 0; d < days.get(gameSlugs.get(0)).size(); d++) {
			JSONArray s = new JSONArray();
			String date = null;
			for (String g : games) {
				JSONObject[] row = days.get(g).get(d);
				date = row[0].getString("date");
				for (int m = 1; m < row.length; m++) s.put(row[m]);
			}
			a.add(new JSONObject().put("date", date).put("schedules", s));
		}
		return a;
	}
}
