// Stand-in for the WPS cloud SDK (cn.wps.yun, not served by any registry): app-level file calls over HTTP against the graph API at graphUrl.
package cn.wps.yun.api;

import cn.wps.yun.ApiException;
import cn.wps.yun.model.FileContent;
import cn.wps.yun.model.FileEditor;
import cn.wps.yun.model.FileInfo;
import cn.wps.yun.model.FilePreview;
import cn.wps.yun.model.UploadTransactionCreateRequest;
import cn.wps.yun.model.UploadTransactionPatchResponse;
import cn.wps.yun.model.WebofficeEditorGetUrlRequest;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 以应用身份（appId/appSecret 换取的令牌）调用图API：
 * POST {graphUrl}/oauth2/token，
 * {graphUrl}/volumes/{volume}/files/{file}/upload_transactions | content | editor | preview。
 */
public class AppFilesApi {

	private final String graphUrl;
	private final String appId;
	private final String appSecret;
	private final String scope;
	private final HttpClient http = HttpClient.newHttpClient();

	private String accessToken;
	private long tokenExpiresAt;

	public AppFilesApi(String graphUrl, String appId, String appSecret, String scope) {
		this.graphUrl = graphUrl != null && graphUrl.endsWith("/") ? graphUrl.substring(0, graphUrl.length() - 1) : graphUrl;
		this.appId = appId;
		this.appSecret = appSecret;
		this.scope = scope;
	}

	/**
	 * 上传 body.filePath 指向的本地文件：开启上传事务，上传内容，提交事务
	 */
	public UploadTransactionPatchResponse appCreateUploadTransaction(String volume, String parentId,
			UploadTransactionCreateRequest body) throws ApiException {
		byte[] content;
		try {
			content = Files.readAllBytes(Paths.get(body.getFilePath()));
		} catch (IOException e) {
			throw new ApiException("cannot read " + body.getFilePath() + ": " + e.getMessage(), null);
		}
		JSONObject create = new JSONObject(true);
		create.put("file_name", body.getFileName());
		create.put("file_size", body.getFileSize());
		create.put("name_conflict_behavior",
				body.getFileNameConflictBehavior() == null ? null : body.getFileNameConflictBehavior().getValue());
		create.put("upload_method", body.getUploadMethod() == null ? "POST" : body.getUploadMethod().name());
		String path = filePath(volume, parentId) + "/upload_transactions";
		JSONObject transaction = call("POST", path, create.toJSONString());
		send(transaction.getString("upload_method"), URI.create(transaction.getString("upload_url")),
				"application/octet-stream", HttpRequest.BodyPublishers.ofByteArray(content));
		JSONObject commit = new JSONObject();
		commit.put("status", "commit");
		JSONObject re = call("PATCH", path + "/" + transaction.getString("transaction_id"), commit.toJSONString());
		return new UploadTransactionPatchResponse(new FileInfo(re.getJSONObject("file")));
	}

	/**
	 * 文件内容的下载地址（相对文件主机）
	 */
	public FileContent appGetFileContent(String volume, String fileId, String version) throws ApiException {
		Map<String, Object> query = new LinkedHashMap<>();
		query.put("version", version);
		JSONObject re = call("GET", filePath(volume, fileId) + "/content" + query(query), null);
		return new FileContent(re.getString("url"));
	}

	public FileEditor appGetFileEditor(String volume, String fileId, WebofficeEditorGetUrlRequest body) throws ApiException {
		JSONObject re = call("POST", filePath(volume, fileId) + "/editor", body.toJson().toJSONString());
		return new FileEditor(re.getString("url"), re.getString("apptoken"), re.getString("wps_sid"));
	}

	public FilePreview appGetFilePreview(String volume, String fileId, String documentChallenge, String expiration,
			Boolean printable, Boolean copyable, String watermarkText, String watermarkImageUrl, String lang,
			String quickOpen, String hideContents) throws ApiException {
		Map<String, Object> query = new LinkedHashMap<>();
		query.put("document_challenge", documentChallenge);
		query.put("expiration", expiration);
		query.put("printable", printable);
		query.put("copyable", copyable);
		query.put("watermark_text", watermarkText);
		query.put("watermark_image_url", watermarkImageUrl);
		query.put("lang", lang);
		query.put("quick_open", quickOpen);
		query.put("hide_contents", hideContents);
		JSONObject re = call("GET", filePath(volume, fileId) + "/preview" + query(query), null);
		return new FilePreview(re.getString("url"));
	}

	private static String filePath(String volume, String fileId) {
		return "/volumes/" + encode(volume) + "/files/" + encode(fileId);
	}

	/** 应用令牌，过期前一分钟重新获取 */
	private synchronized String token() throws ApiException {
		if (accessToken == null || System.currentTimeMillis() > tokenExpiresAt - 60000) {
			String form = "grant_type=client_credentials&client_id=" + encode(appId) + "&client_secret=" + encode(appSecret)
					+ "&scope=" + encode(scope);
			JSONObject re = JSONObject.parseObject(send("POST", URI.create(graphUrl + "/oauth2/token"),
					"application/x-www-form-urlencoded", HttpRequest.BodyPublishers.ofString(form)));
			accessToken = re.getString("access_token");
			tokenExpiresAt = System.currentTimeMillis() + re.getLongValue("expires_in") * 1000;
		}
		return accessToken;
	}

	private JSONObject call(String method, String path, String json) throws ApiException {
		HttpRequest.BodyPublisher body = json == null ? HttpRequest.BodyPublishers.noBody()
				: HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8);
		return JSONObject.parseObject(send(method, URI.create(graphUrl + path), "application/json", body));
	}

	private String send(String method, URI uri, String contentType, HttpRequest.BodyPublisher body) throws ApiException {
		HttpRequest.Builder request = HttpRequest.newBuilder(uri).method(method, body).header("Content-Type", contentType);
		if (!uri.getPath().endsWith("/oauth2/token")) {
			request.header("Authorization", "Bearer " + token());
		}
		try {
			HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			if (response.statusCode() >= 300) {
				throw new ApiException(method + " " + uri + " -> " + response.statusCode(), response.body());
			}
			return response.body();
		} catch (IOException e) {
			throw new ApiException(method + " " + uri + ": " + e.getMessage(), null);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ApiException(method + " " + uri + ": interrupted", null);
		}
	}

	private static String query(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (e.getValue() != null && !"".equals(e.getValue())) {
				sb.append(sb.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(encode(String.valueOf(e.getValue())));
			}
		}
		return sb.toString();
	}

	private static String encode(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
