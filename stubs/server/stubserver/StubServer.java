// Stand-in for the app's own API server, which can't be had: a small working HTTP server on this machine.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The stub API server on 127.0.0.1: every answer is computed from {@link #state()} and the request, in the JSON shape that
 * the app's parsers read; it also serves the media that its answers link to (PNG images, .mp4 segments, the .apk).
 */
public class StubServer implements HttpHandler {

	private static final Comparator<State.Video> NEWEST = Comparator.comparingLong((State.Video v) -> v.time).reversed();
	private static final Comparator<State.Video> MOST_PLAYED = Comparator.comparingInt((State.Video v) -> v.plays).reversed();

	private final State state;
	private final HttpServer server;
	private final String url;

	private StubServer(int port) throws Exception {
		state = State.seed();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Starts a server with fresh seeded state; port 0 takes a free port. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** base URL, ending in "/" */
	public String url() {
		return url;
	}

	/** the live state (lock on it to change it while requests may run) */
	public State state() {
		return state;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().substring(1), type = "application/json; charset=utf-8";
		int code = 200;
		byte[] out;
		try {
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> q = form(x.getRequestURI().getRawQuery());
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
				q.putAll(form(new String(body, "UTF-8")));
			}
			Object r;
			synchronized (state) {
				r = path.equals("api/upload") ? upload(ct, body) : answer(path, q, x);
			}
			if (r == null) {
				code = 404;
				out = "not found".getBytes("UTF-8");
			} else if (r instanceof byte[]) {
				out = (byte[]) r;
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
						: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8";
			} else {
				out = r.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes("UTF-8");
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	private Object answer(String path, Map<String, String> q, HttpExchange x) throws Exception {
		State s = state;
		State.User me = s.auth(q.get("access_token")), u = s.users.get(q.get("userid"));
		State.Video v = q.get("uuid") == null ? null : s.videos.get(q.get("uuid"));
		String[] p = path.split("/");
		long now = System.currentTimeMillis();
		switch (path) {
		case "api/login":
			for (State.User w : s.users.values()) {
				if (w.email.equalsIgnoreCase(q.get("username")) && w.password.equals(q.get("password"))) {
					State.Token t = new State.Token();
					t.userId = w.id;
					t.expires = now + s.tokenSeconds * 1000;
					String token = UUID.randomUUID().toString().replace("-", "");
					s.tokens.put(token, t);
					return new JSONObject().put("access_token", token).put("expires_in", s.tokenSeconds).put("user_id", w.id);
				}
			}
			return fail("用户名或密码错误");
		case "api/register":
			for (State.User w : s.users.values()) {
				if (w.email.equalsIgnoreCase(q.get("email"))) {
					return fail("该邮箱已被注册");
				}
			}
			State.User n = new State.User();
			n.id = String.valueOf(1001 + s.users.size());
			n.email = q.get("email");
			n.password = q.get("password");
			String nick = q.get("nickname");
			n.nickname = nick == null || nick.isEmpty() ? n.email.substring(0, n.email.indexOf('@')) : nick;
			s.users.put(n.id, n);
			return ok().put("user_id", n.id);
		case "api/user":
			if (u == null) {
				return fail("用户不存在");
			}
			return ok().put("data", new JSONObject().put("userid", u.id).put("username", u.nickname)
					.put("headpic", url + "media/avatar/" + u.id + ".png")
					.put("videocount", "" + videos(w -> w.owner.equals(u.id), NEWEST).size())
					.put("favcount", "" + s.collected(u.id).size()));
		case "api/rank":
			return page(videos(w -> "approved".equals(w.status), MOST_PLAYED), q, false);
		case "api/videos":
			return page(videos(w -> "approved".equals(w.status) && w.category.equals(q.get("categoryid")), NEWEST), q, false);
		case "api/search":
			String k = q.get("keyword").toLowerCase();
			return page(videos(w -> "approved".equals(w.status) && (w.title + "\n" + w.description + "\n" + w.tags)
					.toLowerCase().contains(k), NEWEST), q, false);
		case "api/playinfo":
			if (v == null) {
				return fail("视频不存在");
			}
			v.plays++;
			JSONArray segs = new JSONArray();
			for (int i = 0; i < v.segments.size(); i++) {
				segs.put(new JSONObject().put("url", url + "media/video/" + v.uuid + "/" + i + ".mp4")
						.put("duration", "" + v.segments.get(i)));
			}
			return ok().put("data", new JSONObject().put("imagePath", url + "media/cover/" + v.uuid + ".png")
					.put("videoList", new JSONObject().put("videoList", segs)));
		case "api/comments":
			List<State.Comment> cs = new ArrayList<State.Comment>();
			for (State.Comment c : s.comments) {
				if (c.uuid.equals(q.get("uuid"))) {
					cs.add(c);
				}
			}
			cs.sort(Comparator.comparingLong((State.Comment c) -> c.time).reversed());
			JSONArray a = new JSONArray();
			for (State.Comment c : cs) {
				a.put(new JSONObject().put("tid", c.uuid).put("cid", c.id).put("uid", c.userId)
						.put("uname", c.anonymous ? "匿名用户" : s.users.get(c.userId).nickname)
						.put("anonymous", c.anonymous ? "1" : "0").put("content", c.text).put("pubdate", date(c.time)));
			}
			return ok().put("total", "" + cs.size()).put("content", a);
		case "api/comment/add":
			if (u == null || v == null) {
				return fail(u == null ? "请先登录" : "视频不存在");
			}
			s.addComment(v.uuid, u.id, q.get("content"), "1".equals(q.get("anonymous")), now);
			return ok();
		case "api/verify":
			boolean t = sensitive(q.get("title")), d = sensitive(q.get("description"));
			return t || d ? new JSONObject().put("status", "novalid").put("msg", t && d ? "title,description" : t ? "title" : "description")
					: ok();
		case "api/collect":
			if (me == null || v == null) {
				return fail(me == null ? "请先登录" : "视频不存在");
			}
			if (s.collected(me.id).contains(v.uuid)) {
				return fail("您已经收藏过该视频");
			}
			s.collected(me.id).add(v.uuid);
			v.favs++;
			return ok();
		case "api/user/collections":
			if (me == null || !me.id.equals(q.get("userid"))) {
				return fail("请先登录");
			}
			List<State.Video> l = new ArrayList<State.Video>();
			for (String id : s.collected(me.id)) {
				l.add(0, s.videos.get(id));
			}
			return page(l, q, true);
		case "api/user/uploads":
			if (me == null) {
				return fail("请先登录");
			}
			return page(videos(w -> w.owner.equals(me.id), "new".equals(q.get("sortby")) ? NEWEST : MOST_PLAYED), q, true);
		case "api/video/delete":
			if (me == null || v == null || !v.owner.equals(me.id)) {
				return fail("没有权限");
			}
			s.videos.remove(v.uuid);
			s.comments.removeIf(c -> c.uuid.equals(v.uuid));
			for (List<String> c : s.collections.values()) {
				c.remove(v.uuid);
			}
			return ok().put("data", new JSONObject().put("msg", "ok"));
		case "api/video/update":
			if (me == null || v == null || !v.owner.equals(me.id)) {
				return fail("没有权限");
			}
			v.title = q.get("title");
			v.description = q.get("description");
			return ok().put("data", "success");
		case "api/upgrade":
			return ok().put("data", new JSONObject().put("appName", "paike").put("appVersion", s.version)
					.put("upgradeUrl", url + "media/app/paike-" + s.version + ".apk").put("message", s.message)
					.put("upgrade", s.upgrade).put("userip", x.getRemoteAddress().getAddress().getHostAddress()));
		case "api/activities":
			JSONArray acts = new JSONArray();
			for (State.Activity e : s.activities) {
				acts.put(new JSONObject().put("name", e.name).put("appkey", e.appkey).put("event_id", e.eventId));
			}
			return ok().put("total", "" + s.activities.size()).put("data", acts);
		}
		if (p.length == 2 && p[0].equals("v") && s.videos.containsKey(p[1].replace(".html", ""))) {
			State.Video w = s.videos.get(p[1].replace(".html", ""));
			return ("<html><head><meta charset='utf-8'><title>" + w.title + "</title></head><body><h3>" + w.title
					+ "</h3><video controls src='" + url + "media/video/" + w.uuid + "/0.mp4'></video></body></html>").getBytes("UTF-8");
		}
		if (p.length < 3 || !p[0].equals("media")) {
			return null;
		}
		String id = p[2].replaceAll("\\.\\w+$", "");
		State.Video w = s.videos.get(id);
		if (p[1].equals("avatar") && s.users.containsKey(id)) {
			return png(id, 48, 48);
		} else if (p[1].equals("thumb") && w != null) {
			return png(id, 160, 120);
		} else if (p[1].equals("cover") && w != null) {
			return png(id, 320, 240);
		} else if (p[1].equals("video") && w != null && p.length == 4 && p[3].matches("\\d+\\.mp4")
				&& Integer.parseInt(p[3].replace(".mp4", "")) < w.segments.size()) {
			return w.data != null ? w.data
					: ByteBuffer.allocate(24).putInt(24).put("ftypisom".getBytes()).putInt(512).put("isommp41".getBytes()).array();
		} else if (p[1].equals("app") && p[2].equals("paike-" + s.version + ".apk")) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(b);
			z.setLevel(0);
			ZipEntry e = new ZipEntry("assets/version.txt");
			e.setTime(0); // the same bytes on every fetch of one version
			z.putNextEntry(e);
			z.write(("paike " + s.version + "\n").getBytes("UTF-8"));
			z.write(new byte[32768]);
			z.close();
			return b.toByteArray();
		}
		return null;
	}

	/** multipart upload: the file becomes a new video of the token's user, awaiting review ("none") */
	private Object upload(String type, byte[] body) throws Exception {
		String all = new String(body, "ISO-8859-1"), d = "--" + type.substring(type.indexOf("boundary=") + 9);
		Map<String, String> f = new HashMap<String, String>();
		byte[] file = null;
		for (int i = all.indexOf(d), j; (j = all.indexOf(d, i + d.length())) > 0; i = j) {
			int h = all.indexOf("\r\n\r\n", i);
			String head = all.substring(i, h);
			byte[] b = Arrays.copyOfRange(body, h + 4, j - 2);
			if (head.contains("filename=")) {
				file = b;
			} else {
				f.put(head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1"), new String(b, "UTF-8"));
			}
		}
		State.User me = state.auth(f.get("access_token"));
		if (me == null || file == null) {
			return fail(me == null ? "请先登录" : "没有文件");
		}
		State.Video v = new State.Video();
		v.uuid = UUID.randomUUID().toString().replace("-", "");
		v.owner = me.id;
		v.category = f.get("categoryid");
		v.status = "none";
		v.title = f.get("title");
		v.description = f.get("description");
		v.tags = f.get("tags");
		v.time = System.currentTimeMillis();
		v.data = file;
		v.segments.add(seconds(file));
		state.videos.put(v.uuid, v);
		return ok().put("data", new JSONObject().put("uuid", v.uuid));
	}

	/** one page of videos; an empty list of the user's own answers "nodata" */
	private JSONObject page(List<State.Video> l, Map<String, String> q, boolean mine) throws Exception {
		if (mine && l.isEmpty()) {
			return new JSONObject().put("status", "nodata").put("total", "0");
		}
		int size = q.get("pagesize") == null ? 20 : Integer.parseInt(q.get("pagesize"));
		int p = q.get("page") == null ? 1 : Integer.parseInt(q.get("page"));
		JSONArray a = new JSONArray();
		for (int i = (p - 1) * size; i < Math.min(p * size, l.size()); i++) {
			State.Video v = l.get(i);
			int secs = 0;
			for (int n : v.segments) {
				secs += n;
			}
			a.put(new JSONObject().put("uuid", v.uuid).put("title", v.title).put("playlink", url + "v/" + v.uuid + ".html")
					.put("thumbpath", url + "media/thumb/" + v.uuid + ".png").put("description", v.description)
					.put("tag", v.tags).put("timespan", "" + secs).put("uploadtime", date(v.time)).put("userid", v.owner)
					.put("username", state.users.get(v.owner).nickname).put("headpic", url + "media/avatar/" + v.owner + ".png")
					.put("playcount", "" + v.plays).put("favcount", "" + v.favs).put("commentcount", "" + v.comments)
					.put("approvestatus", v.status));
		}
		return ok().put("total", "" + l.size()).put("totalpages", "" + (l.size() + size - 1) / size)
				.put("currentpage", "" + p).put("pagesize", "" + size).put("data", a);
	}

	private List<State.Video> videos(Predicate<State.Video> which, Comparator<State.Video> order) {
		List<State.Video> l = new ArrayList<State.Video>();
		for (State.Video v : state.videos.values()) {
			if (which.test(v)) {
				l.add(v);
			}
		}
		l.sort(order);
		return l;
	}

	private boolean sensitive(String text) {
		for (String w : state.sensitiveWords) {
			if (text != null && text.contains(w)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "success");
	}

	private static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("status", "fail").put("msg", msg);
	}

	private static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	/** a solid PNG whose colour follows the key */
	private static byte[] png(String key, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int c = 0x404040 | key.hashCode() & 0xbfbfbf;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, c);
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	/** an MP4's length from its mvhd box, 0 when it has none */
	private static int seconds(byte[] d) {
		for (int i = 0; i + 32 < d.length; i++) {
			if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd') {
				ByteBuffer b = ByteBuffer.wrap(d, i + 4, d.length - i - 4);
				boolean v1 = b.get() == 1;
				b.position(b.position() + 3 + (v1 ? 16 : 8));
				int scale = b.getInt();
				long dur = v1 ? b.getLong() : b.getInt() & 0xffffffffL;
				return scale > 0 ? (int) (dur / scale) : 0;
			}
		}
		return 0;
	}
}
