/*
 * Stores and fetches files on a WPS cloud storage volume through the AppFilesApi client, and
 * builds WebOffice editor URLs for those files. Settings come from a JSON database config or from
 * explicit arguments, and every call shares the one api client built from them. Each call targets
 * the configured volume and directory. Uploads return an id string of the form
 * fileId_volumeId_parentId, and downloads and editor lookups split such strings back apart with
 * pathAna, so the two formats must stay in step. Downloads ask the API for a content URL, prefix
 * it with minioUrl and fetch it over plain HTTP with Apache HttpClient.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;
import cn.wps.yun.ApiException;
import cn.wps.yun.api.AppFilesApi;
import cn.wps.yun.model.FileContent;
import cn.wps.yun.model.FileEditor;
import cn.wps.yun.model.FilePreview;
import cn.wps.yun.model.UploadConflictBehavior;
import cn.wps.yun.model.UploadMethod;
import cn.wps.yun.model.UploadTransactionCreateRequest;
import cn.wps.yun.model.UploadTransactionPatchResponse;
import cn.wps.yun.model.WebofficeEditorGetUrlRequest;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.oss.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;

public class WpsYunFileUtils {
	
	private static Logger log = Logger.getLogger(WpsYunFileUtils.class);
	
	/**
	 * WPS应用appId
	 */
	private String appId;
	/**
	 * WPS应用appSecret
	 */
	private String appSecret;
	/**
	 * WPS图API地址
	 */
	private String graphUrl;
	/**
	 *授权SCOPE
	 */
	private String scope;
	/**
	 * 存储ID
	 */
	private String volume;
	
	/**
	 * 存储ID下的目录ID
	 */
	private String file;
	
	/**
	 * Built once per instance from graphUrl, appId, appSecret and scope; every upload, download
	 * and editor call goes through it, so changing those four fields after construction has no
	 * effect on the client.
	 */
	private AppFilesApi api;
	
	/**
	 * Volatile so the double-checked locking in getInstance() publishes a fully constructed object
	 * to other threads.
	 */
	private static volatile WpsYunFileUtils instance;

	/**
	 * minio访问地址（minio:阿里云:腾讯等）
	 */
	private String minioUrl;
	

	/**
	 * Reads the JSON config under SYS-ATTACH-0028 and falls back to SYS-ATTACH-0004 when the first
	 * is empty; throws GeneralServiceException when both are empty or the text is not valid JSON.
	 */
	private WpsYunFileUtils() {
		String config = SuperKit.getStringFromDBConfig("SYS-ATTACH-0028");
		if(StringUtil.isEmpty(config)) {
			config = SuperKit.getStringFromDBConfig("SYS-ATTACH-0004");
		}
		if(StringUtil.isEmpty(config)) {
			throw new GeneralServiceException(ErrorStatus.SERVER_FILE_STORGE_CONFIG_NOT_FOUND, "未找到WPS配置信息");
		} 
		else {
			JSONObject json = null;
			try {
				json = JSONObject.parseObject(config);
			} catch (Exception e) {
				e.printStackTrace();
				throw new GeneralServiceException(ErrorStatus.SERVER_FILE_STROGE_CONFIG_FORMAT_ERROR, "WPS配置不是json格式");
			}
			// 日志中不输出appSecret
			JSONObject loggedConfig = (JSONObject) json.clone();
			loggedConfig.remove("appSecret");
			log.debug(loggedConfig.toJSONString());
			this.appId = json.getString("appId");
			this.appSecret = json.getString("appSecret");
			this.graphUrl = json.getString("graphUrl");
			this.scope = json.getString("scope");
			// Missing keys default to volume "workspace", directory "root" and an empty minioUrl,
			// which leaves content URLs unprefixed in generateUrl.
			this.volume = json.containsKey("volume")?json.getString("volume"):"workspace";
			this.file = json.containsKey("file")?json.getString("file"):"root";
			this.minioUrl = json.containsKey("minioUrl")?json.getString("minioUrl"):"";
			this.api = new AppFilesApi(graphUrl, appId, appSecret, scope);
		}
	}

	private WpsYunFileUtils(String appId, String appSecret, String graphUrl, String scope, String volume, String file, String minioUrl) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.graphUrl = graphUrl;
		this.scope = scope;
		this.volume = volume;
		this.file = file;
		this.minioUrl = minioUrl;
		this.api = new AppFilesApi(graphUrl, appId, appSecret, scope);
	}

	/**
	 * Applies the same "workspace" and "root" defaults as the config-driven constructor.
	 */
	private WpsYunFileUtils(String appId, String appSecret, String graphUrl, String scope, String minioUrl) {
		this(appId, appSecret, graphUrl, scope, "workspace", "root",minioUrl);
	}
	
	/**
	 * Lazily builds the shared config-driven instance; the config is read only on the first call,
	 * so later database changes are not seen by this instance.
	 */
	public static WpsYunFileUtils getInstance() {		
		if (instance == null) {
			synchronized (WpsYunFileUtils.class) {
				if (instance == null) {
					instance = new WpsYunFileUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns a new, uncached instance on every call and leaves the shared singleton untouched.
	 */
	public static WpsYunFileUtils getInstance(String appId, String appSecret, String graphUrl, String scope,String minioUrl) {
		return new WpsYunFileUtils(appId, appSecret, graphUrl, scope, minioUrl);
	}
	
	/**
	 * Sends the file as a single POST upload transaction into this.file under volume; on a name
	 * clash the service is told to rename rather than overwrite.
	 */
	public String upload(File file) throws ApiException {
		log.info("upload file to wps-yun : " + file.getAbsolutePath());
        UploadTransactionCreateRequest body = new UploadTransactionCreateRequest();
        body.setFileName(file.getName());
        body.setFileSize(file.length());
        body.setFileNameConflictBehavior(UploadConflictBehavior.RENAME);
        body.setUploadMethod(UploadMethod.POST);
		body.setFilePath(file.getPath());
        UploadTransactionPatchResponse response = api.appCreateUploadTransaction(volume, this.file, body);
		// The local file is deleted only once the API call returns; if the call throws
		// ApiException, the file stays on disk.
		file.delete();
		// Builds the key that pathAna later splits: id 12, volume 7 and parent 3 give "12_7_3".
		return response.getFile().getId() + "_" + response.getFile().getVolumeId() + "_" + response.getFile().getParentId();
	}

	public String upload(InputStream inputStream) throws Exception {
		// Copies the stream into a temp file with a .docx name whatever the content is;
		// upload(File) then deletes that file.
		String tempPath = SuperKit.getTempFileAbsolutePathPrefix() + SuperKit.getUUID() + ".docx";
		File file = new File(tempPath);
		FileOutputStream fos = new FileOutputStream(file);
		// writeIs2Os closes both inputStream and fos, so the caller's stream is already closed
		// when this returns.
		writeIs2Os(inputStream, fos);
		return upload(file);
	}

	/**
	 * Copies in 100 KB chunks and flushes after each write; a failure is logged and rethrown, and
	 * both streams are closed in every case.
	 */
	private static void writeIs2Os(InputStream is, OutputStream os) throws Exception {
		try {
			int bufferSize = 1024 * 100;
			byte[] dest = new byte[bufferSize];
			int readByte;
			while ((readByte = is.read(dest)) != -1) {
				os.write(dest, 0, readByte);
				os.flush();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			IOUtils.safeClose(is);
			IOUtils.safeClose(os);
		}
	}
	
	/**
	 * Any failure, including the API call, is rethrown as an IOException that carries only
	 * objectName, with the original exception not attached as cause.
	 */
	public void download(String objectName, File file) throws IOException {
		log.info("download file from wps-yun : " + objectName);
		String[] pathAna = pathAna(objectName);
		InputStream is = null;
		FileOutputStream fos = null;
		CloseableHttpClient client = null;
		CloseableHttpResponse closeableHttpResponse = null;
		try {
			// pathAna yields fileId first and volumeId second, so the two are passed here in
			// swapped order.
			FileContent response = api.appGetFileContent(pathAna[1], pathAna[0], null);
	        client = HttpClients.createDefault();
	        HttpGet httpGet = new HttpGet(generateUrl(response.getUrl()));
	        closeableHttpResponse = client.execute(httpGet);
	        HttpEntity httpEntity = closeableHttpResponse.getEntity();
			is = httpEntity.getContent();
			fos = new FileOutputStream(file);
			//创建一个缓冲区
			byte buffer[] = new byte[1024 * 8];
			//本次读取的字节数
			int len = -1;
			//循环读取输入流，read返回-1表示数据已读完
			while( (len = is.read(buffer)) != -1 ){
				//将缓冲区的数据写入目标文件
				fos.write(buffer, 0, len);
				fos.flush();
			}
			fos.close();
			is.close();
		} catch (Exception e) {
			throw new IOException("文件下载失败：" + objectName);
		} finally {
			IOUtils.safeClose(is);
			IOUtils.safeClose(fos);
			HttpClientUtils.closeQuietly(closeableHttpResponse);
			HttpClientUtils.closeQuietly(client);
		}
	}

	/**
	 * Plain concatenation: with an empty minioUrl the API URL is used unchanged; otherwise
	 * minioUrl must supply any separator the returned URL lacks.
	 */
	private String generateUrl(String url) {
		return minioUrl + url;
	}

	/**
	 * The caller owns the returned stream and must close it; closing it also closes the response
	 * and the HTTP client.
	 */
	public InputStream download(String objectName) throws Exception  {
		log.info("download file from wps-yun : " + objectName);
		String[] pathAna = pathAna(objectName);
		FileContent response = api.appGetFileContent(pathAna[1], pathAna[0], null);
		CloseableHttpClient client = HttpClients.createDefault();
		HttpGet httpGet = new HttpGet(generateUrl(response.getUrl()));
		CloseableHttpResponse closeableHttpResponse = client.execute(httpGet);
		HttpEntity httpEntity = closeableHttpResponse.getEntity();
		// Wraps the entity stream so that closing it also releases the response and the client,
		// and the finally block runs those closes even if closing the content stream throws.
		return new FilterInputStream(httpEntity.getContent()) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					closeableHttpResponse.close();
					client.close();
				}
			}
		};
	}
	
	/**
	 * Drops everything up to and including the first ':' and splits the rest on '_'. For example,
	 * "wps:12_7_3" gives ["12","7","3"], and a string without ':' is split whole. An id that
	 * itself contains '_' would shift every later part.
	 */
	private String[] pathAna(String objectName) {
		return objectName.substring(objectName.indexOf(":") + 1).split("_");
	}
	
	public void delete(String objectName) {
		//未实现
	}
	
	/**
	 * A readOnly value of true maps to write "0", otherwise "1". The text after the first ':' is
	 * handed to pathAna, which strips again up to any further ':'.
	 */
	public String getEditUrl(String path, boolean readOnly, User user) {
		int start = path.indexOf(":");
		String[] pathAna = pathAna(path.substring(start + 1));
		return getEditUrl(pathAna[0], pathAna[1], user, readOnly?"0":"1");
	}
	
	/**
	 * Appends Apptoken and wps_sid query parameters to the editor URL from the service; on
	 * ApiException it returns the error response body in place of a URL, so callers get a string
	 * either way.
	 */
	private String getEditUrl(String fileId, String volume, User user, String write) {
		try {
			WebofficeEditorGetUrlRequest body = new WebofficeEditorGetUrlRequest();
			body.setExtUserid(user.getId());
			body.setExtUsername(user.getUserName());
			body.setAccountSync("1");
			// A missing unit name is sent as an empty company id.
			body.setExtCompanyid(StringUtil.isEmpty(user.getContextUnitName())?"":user.getContextUnitName());
			body.setHistory("1");
			body.setWrite(write);
			FileEditor response = api.appGetFileEditor(volume, fileId, body);
			return response.getUrl() + "&Apptoken=" + response.getApptoken() + "&wps_sid=" + response.getWpsSid();
		} catch (ApiException e) {
			return e.getResponseBody();
		}
	}
	
	/**
	 * Requests a preview URL with every preview option left null or empty; on ApiException it
	 * prints the response body to stdout and returns "".
	 */
	private String previewFile(HttpServletRequest request, String volume, String file) {
		try {
	        String documentChallenge = null;
	        String expiration = null;
	        Boolean printable = null;
	        Boolean copyable = null;
	        String watermarkText = null;
	        String watermarkImageUrl = null;
	        String lang = "";
	        String quickOpen = "";
	        String hideContents = "";
	        
	        FilePreview response = api.appGetFilePreview(volume, file, documentChallenge, expiration, printable, copyable, watermarkText, watermarkImageUrl, lang, quickOpen, hideContents);
			return response.getUrl();
		} catch (ApiException e) {
			System.out.println(e.getResponseBody());
		}
		return "";
	}

	
}
