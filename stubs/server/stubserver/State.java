// Stand-in for the app's own API server, which can't be had: the stub server's state, seeded from stub-seed.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's data; tests may change any field (lock on this object while the server runs). */
public class State {

	public static class User {
		public String id, email, password, nickname;
	}

	public static class Video {
		public String uuid, owner, category, status, title, description, tags;
		public int plays, favs, comments;
		/** upload time, epoch ms */
		public long time;
		/** segment durations in seconds */
		public final List<Integer> segments = new ArrayList<Integer>();
		/** the uploaded file (its only segment), null for seeded videos */
		public byte[] data;
	}

	public static class Comment {
		public String id, uuid, userId, text;
		public boolean anonymous;
		public long time;
	}

	public static class Token {
		public String userId;
		/** epoch ms */
		public long expires;
	}

	public static class Activity {
		public String name, appkey, eventId;
	}

	/** newest app version, its upgrade code ("1" may wait, "2" forced) and message */
	public String version, upgrade, message;
	/** lifetime of a login token */
	public long tokenSeconds;
	public final List<String> sensitiveWords = new ArrayList<String>();
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Video> videos = new LinkedHashMap<String, Video>();
	public final List<Comment> comments = new ArrayList<Comment>();
	/** user id to collected video ids, oldest first */
	public final Map<String, List<String>> collections = new HashMap<String, List<String>>();
	public final Map<String, Token> tokens = new HashMap<String, Token>();
	public final List<Activity> activities = new ArrayList<Activity>();
	int seq = 1;

	static State seed() throws Exception {
		InputStream in = State.class.getResourceAsStream("/stub-seed.json");
		JSONObject o = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		State s = new State();
		long now = System.currentTimeMillis();
		JSONObject v = o.getJSONObject("version");
		s.version = v.getString("name");
		s.upgrade = v.getString("upgrade");
		s.message = v.getString("message");
		s.tokenSeconds = o.getLong("tokenSeconds");
		JSONArray a = o.getJSONArray("sensitiveWords");
		for (int i = 0; i < a.length(); i++) {
			s.sensitiveWords.add(a.getString(i));
		}
		a = o.getJSONArray("activities");
		for (int i = 0; i < a.length(); i++) {
			Activity t = new Activity();
			t.name = a.getJSONObject(i).getString("name");
			t.appkey = a.getJSONObject(i).getString("appkey");
			t.eventId = a.getJSONObject(i).getString("event_id");
			s.activities.add(t);
		}
		a = o.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			User u = new User();
			u.id = j.getString("id");
			u.email = j.getString("email");
			u.password = j.getString("password");
			u.nickname = j.getString("nickname");
			s.users.put(u.id, u);
		}
		a = o.getJSONArray("videos");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Video t = new Video();
			t.uuid = j.getString("uuid");
			t.owner = j.getString("owner");
			t.category = j.getString("category");
			t.status = j.getString("status");
			t.title = j.getString("title");
			t.description = j.getString("description");
			t.tags = j.getString("tags");
			t.plays = j.getInt("plays");
			t.favs = j.getInt("favs");
			t.time = now - j.getLong("minutesAgo") * 60000;
			JSONArray g = j.getJSONArray("segments");
			for (int k = 0; k < g.length(); k++) {
				t.segments.add(g.getInt(k));
			}
			s.videos.put(t.uuid, t);
		}
		a = o.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			s.addComment(j.getString("uuid"), j.getString("user"), j.getString("text"), j.optBoolean("anonymous"),
					now - j.getLong("minutesAgo") * 60000);
		}
		a = o.getJSONArray("collections");
		for (int i = 0; i < a.length(); i++) {
			s.collected(a.getJSONObject(i).getString("user")).add(a.getJSONObject(i).getString("uuid"));
		}
		return s;
	}

	void addComment(String uuid, String userId, String text, boolean anonymous, long time) {
		Comment c = new Comment();
		c.id = String.valueOf(seq++);
		c.uuid = uuid;
		c.userId = userId;
		c.text = text;
		c.anonymous = anonymous;
		c.time = time;
		comments.add(c);
		videos.get(uuid).comments++;
	}

	List<String> collected(String userId) {
		List<String> l = collections.get(userId);
		if (l == null) {
			collections.put(userId, l = new ArrayList<String>());
		}
		return l;
	}

	/** the user whose unexpired token this is, or null */
	User auth(String token) {
		Token t = token == null ? null : tokens.get(token);
		return t != null && t.expires > System.currentTimeMillis() ? users.get(t.userId) : null;
	}
}
