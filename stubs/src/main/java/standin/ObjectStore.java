// Stand-in for the object-storage services (Aliyun OSS, Ctyun via the S3 API, Huawei OBS): path-style put, get, delete, copy, kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 路径形式 /bucket/key。签名不校验。ETag 为内容的 MD5（S3 客户端会比对）。
 * 复制的源取自 x-oss-copy-source / x-amz-copy-source / x-obs-copy-source 头（/bucket/key，URL编码）。
 */
class ObjectStore {

	private static final DateTimeFormatter ISO_MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	/** bucket -> key -> 对象 */
	private final Map<String, Map<String, StoredObject>> buckets = new ConcurrentHashMap<>();

	static class StoredObject {
		final byte[] data;
		final String contentType;
		final String etag;
		final Instant lastModified = Instant.now().truncatedTo(ChronoUnit.SECONDS);

		StoredObject(byte[] data, String contentType) {
			this.data = data;
			this.contentType = contentType == null ? "application/octet-stream" : contentType;
			this.etag = StandInServer.md5Hex(data);
		}
	}

	void handle(HttpExchange ex, StandInServer.Received r, String path) throws IOException {
		String p = path.startsWith("/") ? path.substring(1) : path;
		int slash = p.indexOf('/');
		String bucket = slash < 0 ? p : p.substring(0, slash);
		String key = slash < 0 ? "" : p.substring(slash + 1);
		// Bucket-level requests, such as listing or creating a bucket, get 400 here; S3, OSS and
		// OBS serve them.
		if (bucket.isEmpty() || key.isEmpty()) {
			error(ex, 400, "InvalidRequest", "only object requests (/bucket/key) are served", path);
			return;
		}
		switch (r.method) {
		case "PUT":
			String source = copySource(r);
			if (source != null) {
				copy(ex, source, bucket, key);
			} else {
				put(ex, r, bucket, key);
			}
			break;
		case "GET":
		case "HEAD":
			get(ex, bucket, key);
			break;
		case "DELETE":
			// A bucket never written to still gets 204 here, where S3 answers a missing bucket
			// with 404 NoSuchBucket.
			Map<String, StoredObject> objects = buckets.get(bucket);
			if (objects != null) {
				objects.remove(key);
			}
			StandInServer.send(ex, 204, null, (byte[]) null);
			break;
		// POST gets 405 here, so multipart uploads and multi-object deletes, which S3 sends as
		// POST, are not served.
		default:
			error(ex, 405, "MethodNotAllowed", "method not served: " + r.method, path);
		}
	}

	private void put(HttpExchange ex, StandInServer.Received r, String bucket, String key) throws IOException {
		byte[] data = r.body;
		String sha = r.header("x-amz-content-sha256");
		String encoding = r.header("Content-Encoding");
		if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
			data = decodeAwsChunked(data);
		}
		StoredObject o = new StoredObject(data, r.header("Content-Type"));
		buckets.computeIfAbsent(bucket, b -> new ConcurrentHashMap<>()).put(key, o);
		ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
		StandInServer.send(ex, 200, null, (byte[]) null);
	}

	private void get(HttpExchange ex, String bucket, String key) throws IOException {
		StoredObject o = find(bucket, key);
		if (o == null) {
			error(ex, 404, "NoSuchKey", "The specified key does not exist.", "/" + bucket + "/" + key);
			return;
		}
		ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
		ex.getResponseHeaders().set("Last-Modified",
				DateTimeFormatter.RFC_1123_DATE_TIME.format(o.lastModified.atZone(ZoneOffset.UTC)));
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Type", o.contentType);
			ex.getResponseHeaders().set("Content-Length", String.valueOf(o.data.length));
		}
		StandInServer.send(ex, 200, o.contentType, o.data);
	}

	private void copy(HttpExchange ex, String source, String bucket, String key) throws IOException {
		String s = source.startsWith("/") ? source.substring(1) : source;
		// A versionId query on the copy source is dropped, so the current object is copied where
		// S3 would copy that version.
		int q = s.indexOf('?');
		if (q >= 0) {
			s = s.substring(0, q);
		}
		int slash = s.indexOf('/');
		StoredObject o = slash < 0 ? null : find(s.substring(0, slash), s.substring(slash + 1));
		if (o == null) {
			error(ex, 404, "NoSuchKey", "The specified copy source does not exist.", "/" + s);
			return;
		}
		// The source's content type is always kept; S3 would take the request's Content-Type under
		// a REPLACE metadata directive.
		StoredObject copy = new StoredObject(o.data, o.contentType);
		buckets.computeIfAbsent(bucket, b -> new ConcurrentHashMap<>()).put(key, copy);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CopyObjectResult><LastModified>"
				+ ISO_MILLIS.format(copy.lastModified.atZone(ZoneOffset.UTC)) + "</LastModified><ETag>\"" + copy.etag
				+ "\"</ETag></CopyObjectResult>";
		StandInServer.send(ex, 200, "application/xml", xml);
	}

	private StoredObject find(String bucket, String key) {
		Map<String, StoredObject> objects = buckets.get(bucket);
		return objects == null ? null : objects.get(key);
	}

	private static String copySource(StandInServer.Received r) {
		for (String h : new String[] { "x-oss-copy-source", "x-amz-copy-source", "x-obs-copy-source" }) {
			String v = r.header(h);
			if (v != null) {
				return percentDecode(v);
			}
		}
		return null;
	}

	/** %xx 解码，'+' 保持原样 */
	private static String percentDecode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length) {
				out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.US_ASCII), 16));
				i += 2;
			} else {
				out.write(b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** aws-chunked 请求体：每块 "十六进制长度;chunk-signature=...\r\n" + 数据 + "\r\n"，长度0结束 */
	private static byte[] decodeAwsChunked(byte[] in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int pos = 0;
		while (pos < in.length) {
			int eol = pos;
			while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) {
				eol++;
			}
			String header = new String(in, pos, eol - pos, StandardCharsets.US_ASCII);
			int semi = header.indexOf(';');
			int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
			if (size == 0) {
				break;
			}
			out.write(in, eol + 2, size);
			pos = eol + 2 + size + 2;
		}
		return out.toByteArray();
	}

	private static void error(HttpExchange ex, int status, String code, String message, String resource) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
				+ "</Message><Resource>" + resource + "</Resource><RequestId>" + StandInServer.newId()
				+ "</RequestId></Error>";
		StandInServer.send(ex, status, "application/xml", xml);
	}
}
