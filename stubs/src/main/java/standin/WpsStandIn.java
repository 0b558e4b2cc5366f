// Stand-in for the WPS cloud-document graph API, its file host and the WPS open platform (auth, corp-group files), kept in memory.
package standin;

import static standin.StandInServer.isEmpty;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * /wps/graph/... 云文档图API（cn.wps.yun 替身SDK调用），/wps/host/{volume}/{fileId} 文件主机，
 * /wps/weboffice/{volume}/{fileId} 在线编辑地址，/wps/open/... 开放平台（WpsOpenApi 调用）。
 * 令牌、授权码、文件ID均由本替身生成；开放平台的团队(group)即云文档的存储(volume)，文件列表取自上传的文件。
 */
class WpsStandIn {

	private static final long EXPIRES_IN = 7200;

	static class WpsFile {
		String id;
		String volumeId;
		String parentId;
		String name;
		byte[] data;
		long ctime = System.currentTimeMillis() / 1000;
		/** 上传顺序 */
		long seq;

		JSONObject toJson() {
			JSONObject o = new JSONObject(true);
			o.put("id", id);
			o.put("volume_id", volumeId);
			o.put("parent_id", parentId);
			o.put("name", name);
			o.put("size", data.length);
			o.put("ctime", ctime);
			o.put("mtime", ctime);
			return o;
		}
	}

	static class Transaction {
		String volumeId;
		String parentId;
		String name;
		long size;
		String conflict;
		byte[] data;
	}

	private final Map<String, WpsFile> files = new ConcurrentHashMap<>();
	private final AtomicLong sequence = new AtomicLong();
	private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
	/** 令牌 -> 过期时刻（毫秒）：图API令牌、编辑令牌、公司令牌、用户令牌 */
	private final Map<String, Long> tokens = new ConcurrentHashMap<>();
	/** 授权码 -> state（用户） */
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	/** state（用户）-> union_id */
	private final Map<String, String> unionIds = new ConcurrentHashMap<>();
	/** 刷新令牌 -> union_id */
	private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

	void handle(HttpExchange ex, StandInServer.Received r) throws IOException {
		String[] seg = r.path.substring("/wps/".length()).split("/");
		switch (seg[0]) {
		case "graph":
			graph(ex, r, seg);
			break;
		case "host":
			host(ex, r, seg);
			break;
		case "weboffice":
			weboffice(ex, r, seg);
			break;
		case "open":
			open(ex, r);
			break;
		default:
			graphError(ex, 404, "unknown path " + r.path);
		}
	}

	// ---------------- graph API ----------------

	private void graph(HttpExchange ex, StandInServer.Received r, String[] seg) throws IOException {
		// seg: graph, oauth2, token | graph, upload, {tid} | graph, volumes, {v}, files, {f}, {action}[, {tid}]
		if (seg.length == 3 && "oauth2".equals(seg[1]) && "token".equals(seg[2]) && "POST".equals(r.method)) {
			Map<String, String> f = r.form();
			// Any non-empty client_id and client_secret are granted a token, whereas an OAuth2
			// token endpoint rejects client credentials that are not registered.
			if (isEmpty(f.get("client_id")) || isEmpty(f.get("client_secret"))) {
				graphError(ex, 400, "client_id and client_secret are required");
				return;
			}
			JSONObject re = new JSONObject(true);
			re.put("access_token", issue());
			re.put("token_type", "bearer");
			re.put("expires_in", EXPIRES_IN);
			StandInServer.sendJson(ex, 200, re);
			return;
		}
		String auth = r.header("Authorization");
		if (auth == null || !auth.startsWith("Bearer ") || !valid(auth.substring(7))) {
			graphError(ex, 401, "invalid access token");
			return;
		}
		if (seg.length == 3 && "upload".equals(seg[1])) {
			Transaction t = transactions.get(seg[2]);
			if (t == null) {
				graphError(ex, 404, "upload transaction not found");
				return;
			}
			t.data = r.body;
			JSONObject re = new JSONObject(true);
			re.put("size", r.body.length);
			re.put("md5", StandInServer.md5Hex(r.body));
			StandInServer.sendJson(ex, 200, re);
			return;
		}
		if (seg.length < 6 || !"volumes".equals(seg[1]) || !"files".equals(seg[3])) {
			graphError(ex, 404, "unknown path " + r.path);
			return;
		}
		String volume = seg[2];
		String fileId = seg[4];
		String action = seg[5];
		if ("upload_transactions".equals(action) && seg.length == 6 && "POST".equals(r.method)) {
			createTransaction(ex, r, volume, fileId);
		} else if ("upload_transactions".equals(action) && seg.length == 7 && "PATCH".equals(r.method)) {
			commitTransaction(ex, seg[6]);
		} else {
			WpsFile file = files.get(fileId);
			if (file == null || !file.volumeId.equals(volume)) {
				graphError(ex, 404, "file not found: " + volume + "/" + fileId);
				return;
			}
			JSONObject re = new JSONObject(true);
			if ("content".equals(action) && "GET".equals(r.method)) {
				// 相对文件主机的地址，调用方以 minioUrl 为前缀
				re.put("url", "/wps/host/" + volume + "/" + fileId);
				re.put("file", file.toJson());
			} else if ("editor".equals(action) && "POST".equals(r.method)) {
				JSONObject body = r.json();
				re.put("url", base(ex) + "/wps/weboffice/" + volume + "/" + fileId + "?write=" + body.getString("write")
						+ "&history=" + body.getString("history") + "&ext_userid=" + body.getString("ext_userid"));
				re.put("apptoken", issue());
				re.put("wps_sid", issue());
			} else if ("preview".equals(action) && "GET".equals(r.method)) {
				re.put("url", base(ex) + "/wps/host/" + volume + "/" + fileId + "?preview=1"
						+ (r.query == null ? "" : "&" + r.query));
			} else {
				graphError(ex, 404, "unknown path " + r.path);
				return;
			}
			StandInServer.sendJson(ex, 200, re);
		}
	}

	private void createTransaction(HttpExchange ex, StandInServer.Received r, String volume, String parentId) throws IOException {
		JSONObject body = r.json();
		if (isEmpty(body.getString("file_name"))) {
			graphError(ex, 400, "file_name is required");
			return;
		}
		Transaction t = new Transaction();
		t.volumeId = volume;
		t.parentId = parentId;
		t.name = body.getString("file_name");
		t.size = body.getLongValue("file_size");
		t.conflict = body.getString("name_conflict_behavior");
		String id = StandInServer.newId();
		transactions.put(id, t);
		JSONObject re = new JSONObject(true);
		re.put("transaction_id", id);
		re.put("upload_method", body.getString("upload_method"));
		re.put("upload_url", base(ex) + "/wps/graph/upload/" + id);
		StandInServer.sendJson(ex, 200, re);
	}

	private void commitTransaction(HttpExchange ex, String transactionId) throws IOException {
		Transaction t = transactions.remove(transactionId);
		if (t == null || t.data == null) {
			graphError(ex, 400, "upload transaction not found or no content uploaded");
			return;
		}
		if (t.data.length != t.size) {
			graphError(ex, 400, "uploaded " + t.data.length + " bytes, declared " + t.size);
			return;
		}
		String name = t.name;
		if (nameTaken(t.volumeId, t.parentId, name)) {
			if (!"rename".equalsIgnoreCase(t.conflict)) {
				graphError(ex, 409, "file name exists: " + name);
				return;
			}
			int dot = name.lastIndexOf('.');
			String stem = dot > 0 ? name.substring(0, dot) : name;
			String ext = dot > 0 ? name.substring(dot) : "";
			int i = 1;
			while (nameTaken(t.volumeId, t.parentId, stem + "(" + i + ")" + ext)) {
				i++;
			}
			name = stem + "(" + i + ")" + ext;
		}
		WpsFile f = new WpsFile();
		f.id = StandInServer.newId();
		f.volumeId = t.volumeId;
		f.parentId = t.parentId;
		f.name = name;
		f.data = t.data;
		f.seq = sequence.incrementAndGet();
		files.put(f.id, f);
		JSONObject re = new JSONObject(true);
		re.put("file", f.toJson());
		StandInServer.sendJson(ex, 200, re);
	}

	private boolean nameTaken(String volume, String parent, String name) {
		for (WpsFile f : files.values()) {
			if (f.volumeId.equals(volume) && f.parentId.equals(parent) && f.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private void host(HttpExchange ex, StandInServer.Received r, String[] seg) throws IOException {
		WpsFile f = seg.length == 3 ? files.get(seg[2]) : null;
		if (f == null || !f.volumeId.equals(seg[1])) {
			StandInServer.send(ex, 404, "text/plain", "file not found: " + r.path);
			return;
		}
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.id + "\"");
		StandInServer.send(ex, 200, "application/octet-stream", f.data);
	}

	private void weboffice(HttpExchange ex, StandInServer.Received r, String[] seg) throws IOException {
		Map<String, String> q = r.queryParams();
		WpsFile f = seg.length == 3 ? files.get(seg[2]) : null;
		if (f == null || !valid(q.get("Apptoken")) || !valid(q.get("wps_sid"))) {
			StandInServer.send(ex, f == null ? 404 : 401, "text/plain", "file not found or tokens not valid");
			return;
		}
		StandInServer.send(ex, 200, "text/plain;charset=UTF-8",
				f.name + " (" + f.data.length + " bytes) " + ("1".equals(q.get("write")) ? "edit" : "read only"));
	}

	// ---------------- open platform ----------------

	private void open(HttpExchange ex, StandInServer.Received r) throws IOException {
		String p = r.path.substring("/wps/open".length());
		Map<String, String> q = r.queryParams();
		if (p.equals("/auth/v1/user/authorization") && "GET".equals(r.method)) {
			// The app_id is only checked for being present, here and on the token endpoints below,
			// and is never matched against a registered application as the WPS open platform does.
			if (isEmpty(q.get("app_id")) || isEmpty(q.get("state"))) {
				openError(ex, "app_id and state are required");
				return;
			}
			// 用户同意授权：发放授权码并带 code、state 回跳 redirect_uri
			String code = StandInServer.newId();
			codes.put(code, q.get("state"));
			String redirect = q.get("redirect_uri");
			if (isEmpty(redirect)) {
				JSONObject re = result();
				re.put("code", code);
				re.put("state", q.get("state"));
				StandInServer.sendJson(ex, 200, re);
				return;
			}
			ex.getResponseHeaders().set("Location",
					redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + q.get("state"));
			StandInServer.send(ex, 302, null, (byte[]) null);
		} else if (p.equals("/auth/v1/user/token") && "GET".equals(r.method)) {
			String state = q.get("code") == null ? null : codes.remove(q.get("code"));
			if (isEmpty(q.get("app_id")) || state == null) {
				openError(ex, "invalid app_id or code");
				return;
			}
			userToken(ex, unionIds.computeIfAbsent(state, s -> StandInServer.newId()));
		} else if (p.equals("/auth/v1/user/token") && "PUT".equals(r.method)) {
			String refresh = r.json().getString("refresh_token");
			String unionId = refresh == null ? null : refreshTokens.remove(refresh);
			if (unionId == null) {
				openError(ex, "invalid refresh_token");
				return;
			}
			userToken(ex, unionId);
		} else if (p.equals("/auth/v1/user/token/by-unionid") && "PUT".equals(r.method)) {
			String unionId = r.json().getString("third_union_id");
			if (isEmpty(unionId)) {
				openError(ex, "third_union_id is required");
				return;
			}
			userToken(ex, unionId);
		} else if (p.equals("/auth/v1/company/inner/token") && "GET".equals(r.method)) {
			if (isEmpty(q.get("app_id"))) {
				openError(ex, "app_id is required");
				return;
			}
			JSONObject token = new JSONObject(true);
			token.put("company_token", issue());
			token.put("expires_in", EXPIRES_IN);
			JSONObject re = result();
			re.put("token", token);
			StandInServer.sendJson(ex, 200, re);
		} else if (p.startsWith("/drive/v2/corpgroups/") && "GET".equals(r.method)) {
			if (!valid(q.get("access_token")) || !valid(q.get("companyToken"))) {
				openError(ex, "invalid access_token or companyToken");
				return;
			}
			String[] seg = p.substring("/drive/v2/corpgroups/".length()).split("/");
			if (seg.length == 2 && "files".equals(seg[1])) {
				fileList(ex, seg[0], q);
			} else if (seg.length == 4 && "files".equals(seg[1]) && "download_link".equals(seg[3])) {
				WpsFile f = files.get(seg[2]);
				if (f == null || !f.volumeId.equals(seg[0])) {
					openError(ex, "file not found");
					return;
				}
				JSONObject re = result();
				// 键名取调用方 WpsOpenApi.fileLink 读取的名字
				re.put("donwload_link", base(ex) + "/wps/host/" + f.volumeId + "/" + f.id);
				StandInServer.sendJson(ex, 200, re);
			} else {
				openError(ex, "unknown path " + r.path);
			}
		} else {
			openError(ex, "unknown interface " + r.method + " " + r.path);
		}
	}

	private void fileList(HttpExchange ex, String group, Map<String, String> q) throws IOException {
		String parent = isEmpty(q.get("parent_id")) ? "root" : q.get("parent_id");
		int offset = q.get("offset") == null ? 0 : Integer.parseInt(q.get("offset"));
		int count = q.get("count") == null ? 20 : Integer.parseInt(q.get("count"));
		List<WpsFile> list = new ArrayList<>();
		for (WpsFile f : files.values()) {
			if (f.volumeId.equals(group) && f.parentId.equals(parent)) {
				list.add(f);
			}
		}
		list.sort((a, b) -> Long.compare(a.seq, b.seq));
		JSONArray array = new JSONArray();
		for (int i = offset; i < list.size() && i < offset + count; i++) {
			JSONObject o = list.get(i).toJson();
			o.put("group_id", group);
			array.add(o);
		}
		JSONObject re = result();
		re.put("files", array);
		re.put("next_offset", offset + count < list.size() ? offset + count : -1);
		StandInServer.sendJson(ex, 200, re);
	}

	private void userToken(HttpExchange ex, String unionId) throws IOException {
		String refresh = StandInServer.newId();
		refreshTokens.put(refresh, unionId);
		JSONObject token = new JSONObject(true);
		token.put("access_token", issue());
		token.put("expires_in", EXPIRES_IN);
		token.put("refresh_token", refresh);
		token.put("union_id", unionId);
		JSONObject re = result();
		re.put("token", token);
		StandInServer.sendJson(ex, 200, re);
	}

	// ---------------- helpers ----------------

	private String issue() {
		String token = StandInServer.newId();
		tokens.put(token, System.currentTimeMillis() + EXPIRES_IN * 1000);
		return token;
	}

	private boolean valid(String token) {
		Long expires = token == null ? null : tokens.get(token);
		return expires != null && expires > System.currentTimeMillis();
	}

	private static JSONObject result() {
		JSONObject re = new JSONObject(true);
		re.put("result", 0);
		return re;
	}

	private static void openError(HttpExchange ex, String msg) throws IOException {
		JSONObject re = new JSONObject(true);
		re.put("result", 40000);
		re.put("msg", msg);
		StandInServer.sendJson(ex, 400, re);
	}

	private static void graphError(HttpExchange ex, int status, String msg) throws IOException {
		JSONObject re = new JSONObject(true);
		re.put("code", status * 100);
		re.put("msg", msg);
		StandInServer.sendJson(ex, status, re);
	}

	private static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
	}
}
