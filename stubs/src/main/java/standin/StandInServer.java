// Stand-in for the outside HTTP services (log service, object storage, WPS, DingTalk, text analysis, flow server): one small server on 127.0.0.1.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 外部服务替身，按路径前缀分派：
 * /logService/ 统一日志服务，/dingtalk/ 钉钉推送，/sense 文本识别服务，/flow/ 流程服务（config/log4j.properties），
 * /wps/ WPS云文档与开放平台，其余路径（可带 /oss 前缀）为对象存储（/bucket/key）。
 * 收到的每个请求都保存，可用 received(pathPrefix) 读回。
 * 启动：java -cp <classpath> standin.StandInServer [port] [敏感词,逗号分隔]
 */
public class StandInServer {

	public static final int DEFAULT_PORT = 18080;

	private static StandInServer current;

	/** 文本识别服务的词表（系统属性 standin.senseWords 逗号分隔，或 setSenseWords） */
	private static final List<String> senseWords = new CopyOnWriteArrayList<>();

	/** 流程服务 log4j.properties 的根日志级别 */
	private static volatile String flowLogLevel = "INFO";

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final List<Received> requests = new CopyOnWriteArrayList<>();
	private final ObjectStore objectStore = new ObjectStore();
	private final WpsStandIn wps = new WpsStandIn();
	/** 钉钉 gettoken 发放过的 access_token */
	private final Set<String> dingTokens = ConcurrentHashMap.newKeySet();

	private StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		if (args.length > 1) {
			setSenseWords(split(args[1]));
		}
		start(port);
		System.out.println("stand-in server listening on http://127.0.0.1:" + current.port());
	}

	/** 启动（已启动时先停止），port 为0时取空闲端口 */
	public static synchronized StandInServer start(int port) throws IOException {
		stop();
		String words = System.getProperty("standin.senseWords");
		if (words != null && senseWords.isEmpty()) {
			setSenseWords(split(words));
		}
		current = new StandInServer(port);
		current.server.start();
		return current;
	}

	public static synchronized void stop() {
		if (current != null) {
			current.server.stop(0);
			current.executor.shutdownNow();
			current = null;
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** 路径以 pathPrefix 开头的已收请求（按到达顺序） */
	public static List<Received> received(String pathPrefix) {
		List<Received> list = new ArrayList<>();
		if (current != null) {
			for (Received r : current.requests) {
				if (pathPrefix == null || r.path.startsWith(pathPrefix)) {
					list.add(r);
				}
			}
		}
		return list;
	}

	public static void clearReceived() {
		if (current != null) {
			current.requests.clear();
		}
	}

	public static void setSenseWords(Collection<String> words) {
		senseWords.clear();
		senseWords.addAll(words);
	}

	public static void setFlowLogLevel(String level) {
		flowLogLevel = level;
	}

	private static List<String> split(String s) {
		List<String> list = new ArrayList<>();
		for (String w : s.split(",")) {
			if (!w.trim().isEmpty()) {
				list.add(w.trim());
			}
		}
		return list;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Received r = new Received(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
					new TreeMap<>(ex.getRequestHeaders()), ex.getRequestBody().readAllBytes());
			requests.add(r);
			String path = r.path;
			if (path.startsWith("/logService/")) {
				logService(ex, r);
			} else if (path.startsWith("/dingtalk/")) {
				dingtalk(ex, r);
			} else if (path.startsWith("/sense")) {
				sense(ex, r);
			} else if (path.startsWith("/flow/")) {
				flow(ex, r);
			} else if (path.startsWith("/wps/")) {
				wps.handle(ex, r);
			} else {
				objectStore.handle(ex, r, path.startsWith("/oss/") ? path.substring(4) : path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** 统一日志服务：校验 vcode = md5(timestamp + app + token + key) */
	private void logService(HttpExchange ex, Received r) throws IOException {
		Map<String, String> f = r.form();
		JSONObject re = new JSONObject(true);
		if (!r.path.endsWith("/api/log/add") || !"POST".equals(r.method)) {
			re.put("success", false);
			re.put("msg", "unknown interface " + r.method + " " + r.path);
			sendJson(ex, 404, re);
			return;
		}
		String vcode = md5Hex((f.get("timestamp") + f.get("app") + f.get("token") + f.get("key")).getBytes(StandardCharsets.UTF_8));
		boolean ok = vcode.equalsIgnoreCase(f.get("vcode")) && f.get("data") != null;
		re.put("success", ok);
		re.put("msg", ok ? "ok" : "vcode mismatch or data missing");
		if (ok) {
			re.put("id", newId());
		}
		sendJson(ex, ok ? 200 : 400, re);
	}

	/** 钉钉推送：gettoken 凭 appkey、appsecret 发放 access_token；calendar/create 只认发放过的 access_token，要 userId 与 summary；其余路径 404 */
	private void dingtalk(HttpExchange ex, Received r) throws IOException {
		Map<String, String> q = r.queryParams();
		JSONObject re = new JSONObject(true);
		if ("/dingtalk/gettoken".equals(r.path) && "GET".equals(r.method)) {
			// Any non-empty appkey and appsecret get a token here, unlike DingTalk's gettoken,
			// which rejects credentials that do not belong to a registered app.
			if (isEmpty(q.get("appkey")) || isEmpty(q.get("appsecret"))) {
				re.put("errcode", 40089);
				re.put("errmsg", "invalid appkey or appsecret");
			} else {
				String token = newId();
				dingTokens.add(token);
				re.put("errcode", 0);
				re.put("errmsg", "ok");
				re.put("access_token", token);
				re.put("expires_in", 7200);
			}
		} else if ("/dingtalk/calendar/create".equals(r.path) && "POST".equals(r.method)) {
			Map<String, String> f = r.form();
			if (!dingTokens.contains(q.get("access_token"))) {
				re.put("errcode", 40014);
				re.put("errmsg", "invalid access_token");
			} else if (isEmpty(f.get("userId")) || isEmpty(f.get("summary"))) {
				re.put("errcode", 40035);
				re.put("errmsg", "missing userId or summary");
			} else {
				re.put("errcode", 0);
				re.put("errmsg", "ok");
				re.put("event_id", newId());
				re.put("bizId", f.get("bizId"));
			}
		} else {
			re.put("errcode", 404);
			re.put("errmsg", "unknown interface " + r.method + " " + r.path);
			sendJson(ex, 404, re);
			return;
		}
		sendJson(ex, 200, re);
	}

	/** 文本识别：列出词表中在 encodedStr 里出现的词 */
	private void sense(HttpExchange ex, Received r) throws IOException {
		String text = r.form().get("encodedStr");
		JSONArray array = new JSONArray();
		if (text != null) {
			for (String w : senseWords) {
				if (text.contains(w)) {
					JSONObject o = new JSONObject(true);
					o.put("EncodedSenseWord", w);
					o.put("Position", text.indexOf(w));
					array.add(o);
				}
			}
		}
		sendJson(ex, 200, array);
	}

	/** 流程服务的 log4j 配置 */
	private void flow(HttpExchange ex, Received r) throws IOException {
		if (!r.path.endsWith("/config/log4j.properties")) {
			send(ex, 404, "text/plain", "not found: " + r.path);
			return;
		}
		String text = "log4j.rootLogger=" + flowLogLevel + ", stdout\n"
				+ "log4j.appender.stdout=org.apache.log4j.ConsoleAppender\n"
				+ "log4j.appender.stdout.layout=org.apache.log4j.PatternLayout\n"
				+ "log4j.appender.stdout.layout.ConversionPattern=%d %p [%c] - %m%n\n";
		send(ex, 200, "text/plain;charset=UTF-8", text);
	}

	// ---- helpers shared by the handlers ----

	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String md5Hex(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void sendJson(HttpExchange ex, int status, Object json) throws IOException {
		send(ex, status, "application/json;charset=UTF-8", com.alibaba.fastjson.JSON.toJSONString(json));
	}

	static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
		send(ex, status, contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			ex.getResponseHeaders().set("Content-Type", contentType);
		}
		boolean noBody = body == null || body.length == 0 || "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, noBody ? -1 : body.length);
		if (!noBody) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			map.put(decode(k), decode(v));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			// 未编码的值（如含单个%）原样保留
			return s;
		}
	}

	/** 一个收到的请求 */
	public static class Received {
		public final String method;
		public final String path;
		public final String query;
		public final Map<String, List<String>> headers;
		public final byte[] body;

		Received(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.headers = Collections.unmodifiableMap(headers);
			this.body = body;
		}

		/** 请求头（不区分大小写），没有时为null */
		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
					return e.getValue().get(0);
				}
			}
			return null;
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		public Map<String, String> queryParams() {
			return parseQuery(query);
		}

		/** 表单请求体字段 */
		public Map<String, String> form() {
			return parseQuery(bodyText());
		}

		public JSONObject json() {
			return body.length == 0 ? new JSONObject() : JSONObject.parseObject(bodyText());
		}

		@Override
		public String toString() {
			return method + " " + path + (query == null ? "" : "?" + query) + " (" + body.length + " bytes)";
		}
	}
}
