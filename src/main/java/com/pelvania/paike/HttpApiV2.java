/*
 * Client for the app's HTTP API; every call targets a path under AppSetting.SERVER_URL. All calls
 * except upload send key/value pairs through request, as a GET query or an urlencoded POST body.
 * Most then hand the answer text to a parser via JSONUtils.consume and cast the result to the
 * expected domain type, while register and upload read the "status" field themselves. body is the
 * single place that reads answers: anything but HTTP 200 becomes an IOException, so callers see
 * failures as exceptions, not empty results. No state is kept between calls.
 */
package com.pelvania.paike;

import android.content.Context;

import com.pelvania.paike.domain.ActivityList;
import com.pelvania.paike.domain.DeleteResult;
import com.pelvania.paike.domain.PlayInfo;
import com.pelvania.paike.domain.RespMessage;
import com.pelvania.paike.domain.SensitiveWord;
import com.pelvania.paike.domain.UpdateInfo;
import com.pelvania.paike.domain.UpdateResult;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.domain.VideoCommentAddEntity;
import com.pelvania.paike.domain.VideoInfo;
import com.pelvania.paike.domain.VideosCollectAdd;
import com.pelvania.paike.domain.VideosList;
import com.pelvania.paike.domain.VideosListComment;
import com.pelvania.paike.http.FormFile;
import com.pelvania.paike.parsers.ActivityListParser;
import com.pelvania.paike.parsers.DeleteResultParser;
import com.pelvania.paike.parsers.PlayInfoParser;
import com.pelvania.paike.parsers.RespMessageParser;
import com.pelvania.paike.parsers.UpdateResultParser;
import com.pelvania.paike.parsers.UpgradeInfoParser;
import com.pelvania.paike.parsers.UserParser;
import com.pelvania.paike.parsers.VerifyWordParser;
import com.pelvania.paike.parsers.VideoCollectAddParser;
import com.pelvania.paike.parsers.VideoCommentAddParser;
import com.pelvania.paike.parsers.VideoListCommentParser;
import com.pelvania.paike.parsers.VideoListParser;
import com.pelvania.paike.util.JSONUtils;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器HTTP接口：每个调用请求AppSetting.SERVER_URL下的一个路径，应答交给对应的解析器；请求失败时抛出异常
 */
public class HttpApiV2 {

	/** 上传进度：返回false时中止上传 */
	public interface UploadListener {
		/**
		 * Called on the uploading thread after each buffer is written, with the file bytes sent so
		 * far and the file size; the form fields and the closing boundary trigger no call.
		 */
		boolean onProgress(long sent, long total);
	}

	public RespMessage logIn(String username, String password) throws Exception {
		// Credentials go in a POST body, so they do not appear in the URL.
		return (RespMessage) JSONUtils.consume(new RespMessageParser(),
				request(true, "api/login", "username", username, "password", password));
	}

	/** 成功时access token为"1"，否则为服务器的提示 */
	public RespMessage register(String email, String password, String nickname) throws Exception {
		JSONObject o = new JSONObject(request(true, "api/register", "email", email, "password", password, "nickname", nickname));
		// Example: {"status":"success","user_id":"42"} gives RespMessage("1", 0, "42"), while
		// {"status":"fail","msg":"email used"} gives RespMessage("email used", 0, null); a missing
		// field reads as "" through optString.
		return "success".equals(o.optString("status")) ? new RespMessage("1", 0, o.optString("user_id"))
				: new RespMessage(o.optString("msg"), 0, null);
	}

	public User getUserInfo(String userId) throws Exception {
		return (User) JSONUtils.consume(new UserParser(), request(false, "api/user", "userid", userId));
	}

	public VideosList getRank(int page) throws Exception {
		// The page size is fixed at 20 here, unlike the other list calls, which take it from the
		// caller.
		return list("api/rank", "page", String.valueOf(page), "pagesize", "20");
	}

	public VideosList getVideoList(String categoryId, String page, String pageSize) throws Exception {
		return list("api/videos", "categoryid", categoryId, "page", page, "pagesize", pageSize);
	}

	public VideosList getSearchVideoList(String keyword, int pageSize, int page) throws Exception {
		// The arguments come as (pageSize, page), unlike most methods here, so a caller passing
		// page first gets the two swapped in the query.
		return list("api/search", "keyword", keyword, "page", String.valueOf(page), "pagesize", String.valueOf(pageSize));
	}

	public VideosList getUserUploadList(String accessToken, int page, int pageSize, String sortBy) throws Exception {
		return list("api/user/uploads", "access_token", accessToken, "page", String.valueOf(page),
				"pagesize", String.valueOf(pageSize), "sortby", sortBy);
	}

	public VideosList getUserCollectionList(int pageSize, int page, String userId, String accessToken) throws Exception {
		return list("api/user/collections", "userid", userId, "access_token", accessToken, "page", String.valueOf(page),
				"pagesize", String.valueOf(pageSize));
	}

	/**
	 * kv goes straight to request, so it must hold key, value pairs in order; all list endpoints
	 * share one parser.
	 */
	private VideosList list(String path, String... kv) throws Exception {
		return (VideosList) JSONUtils.consume(new VideoListParser(), request(false, path, kv));
	}

	public PlayInfo getPlayInfo(String videoId) throws Exception {
		return (PlayInfo) JSONUtils.consume(new PlayInfoParser(), request(false, "api/playinfo", "uuid", videoId));
	}

	public VideosListComment getVideosComments(String videoId) throws Exception {
		return (VideosListComment) JSONUtils.consume(new VideoListCommentParser(), request(false, "api/comments", "uuid", videoId));
	}

	public VideoCommentAddEntity addVideosComments(String userId, String videoId, String title, String content,
			boolean anonymous) throws Exception {
		// The boolean is sent in the anonymous field as "1" or "0".
		return (VideoCommentAddEntity) JSONUtils.consume(new VideoCommentAddParser(), request(true, "api/comment/add",
				"userid", userId, "uuid", videoId, "title", title, "content", content, "anonymous", anonymous ? "1" : "0"));
	}

	/** 检查标题和内容是否含敏感词 */
	public SensitiveWord getVerfyFiled(String title, String description) throws Exception {
		return (SensitiveWord) JSONUtils.consume(new VerifyWordParser(),
				request(true, "api/verify", "title", title, "description", description));
	}

	public VideosCollectAdd addCollection(String accessToken, String userId, VideoInfo info) throws Exception {
		// Only the video id is taken from info, so that field must be set.
		return (VideosCollectAdd) JSONUtils.consume(new VideoCollectAddParser(),
				request(true, "api/collect", "access_token", accessToken, "userid", userId, "uuid", info.getVideoId()));
	}

	public DeleteResult deleteVideoInfo(String accessToken, String videoId) throws Exception {
		return (DeleteResult) JSONUtils.consume(new DeleteResultParser(),
				request(true, "api/video/delete", "access_token", accessToken, "uuid", videoId));
	}

	public UpdateResult updateVideoInfo(String title, String description, String accessToken, String videoId) throws Exception {
		return (UpdateResult) JSONUtils.consume(new UpdateResultParser(), request(true, "api/video/update",
				"access_token", accessToken, "uuid", videoId, "title", title, "description", description));
	}

	public UpdateInfo getUpgradeInfo(Context context) throws Exception {
		return (UpdateInfo) JSONUtils.consume(new UpgradeInfoParser(), request(false, "api/upgrade"));
	}

	public ActivityList getActivityList() throws Exception {
		return (ActivityList) JSONUtils.consume(new ActivityListParser(), request(false, "api/activities"));
	}

	/** multipart上传：表单字段、access token和文件；服务器保存了视频时返回true，被中止时返回false */
	public boolean upload(String accessToken, Map<String, String> params, FormFile formFile, UploadListener listener)
			throws Exception {
		// The boundary includes the current time, which makes it unlikely to occur inside the file
		// bytes.
		String boundary = "----paike" + System.currentTimeMillis();
		StringBuilder head = new StringBuilder();
		// Copying leaves the caller's map unchanged and keeps its order; access_token is put last
		// and replaces any entry of that name in params.
		Map<String, String> fields = new LinkedHashMap<String, String>(params);
		fields.put("access_token", accessToken);
		for (Map.Entry<String, String> e : fields.entrySet()) {
			head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
					.append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
		}
		// The file part's header ends the head; the file bytes follow it directly and the tail
		// closes the body.
		head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(formFile.getFormname())
				.append("\"; filename=\"").append(formFile.getFilename()).append("\"\r\nContent-Type: ")
				.append(formFile.getContentType() == null ? "application/octet-stream" : formFile.getContentType())
				.append("\r\n\r\n");
		byte[] headBytes = head.toString().getBytes("UTF-8");
		byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
		byte[] data = formFile.getData();
		// The size comes from the in-memory data when present, else from the file on disk.
		long total = data != null ? data.length : formFile.getFile().length();
		HttpURLConnection conn = (HttpURLConnection) new URL(AppSetting.SERVER_URL + "api/upload").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The exact length must be declared before any byte is written: head plus file plus tail,
		// e.g. 300 + 1,000,000 + 40 = 1,000,340 bytes. The file must keep its size until the loop
		// below has read it, so the bytes sent match this number.
		conn.setFixedLengthStreamingMode(headBytes.length + total + tailBytes.length);
		OutputStream out = conn.getOutputStream();
		out.write(headBytes);
		// One stream type serves both sources, so the loop needs not know where the bytes come
		// from.
		InputStream in = data != null ? new ByteArrayInputStream(data) : new FileInputStream(formFile.getFile());
		try {
			byte[] buf = new byte[8192];
			long sent = 0;
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				sent += n;
				// On false the connection is dropped before the tail is sent, and the finally
				// block still closes the input.
				if (!listener.onProgress(sent, total)) {
					conn.disconnect();
					return false;
				}
			}
		} finally {
			in.close();
		}
		out.write(tailBytes);
		out.close();
		// Reading the answer also disconnects; only a "status" of "success" returns true, and a
		// non-200 answer throws from body.
		return "success".equals(new JSONObject(body(conn)).optString("status"));
	}

	/** GET或POST表单请求，返回应答正文 */
	private String request(boolean post, String path, String... kv) throws IOException {
		StringBuilder query = new StringBuilder();
		// kv alternates keys and values; keys go in as they are and only values are URL-encoded,
		// e.g. ("page","1","keyword","a b") gives "page=1&keyword=a+b". An odd length fails at
		// kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			query.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// For GET the "?" is appended even with no parameters, giving e.g. "api/upgrade?"; a POST
		// URL carries no query.
		HttpURLConnection conn = (HttpURLConnection) new URL(AppSetting.SERVER_URL + path + (post ? "" : "?" + query))
				.openConnection();
		// The body must be written before body(conn) asks for the response code, since asking for
		// the code sends the request.
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		return body(conn);
	}

	private static String body(HttpURLConnection conn) throws IOException {
		try {
			// The status is checked first, so an error answer is never handed to a JSON parser.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Disconnecting in finally releases the connection on success and on every exception.
			conn.disconnect();
		}
	}
}
