/*
 * Wraps an S3-compatible AmazonS3 client bound to one bucket, offering upload, download, delete
 * and copy of named objects. Settings come either from a JSON string stored in the database
 * config, for the lazily created shared instance, or from explicit arguments, where each
 * getInstance call builds a fresh object. Every operation goes through ossClient, which
 * initOssClient builds once from the fields as they stand at construction. The file-based download
 * builds on the stream-based one and closes both streams itself.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONObject;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CopyObjectResult;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * 天翼云oss客户端
 */
public class CtyunOSSUtils {

	private static Logger log = Logger.getLogger(CtyunOSSUtils.class);
	private String       endpoint;
	private String       accessKeyId;
	private String       accessKeySecret;
	private String       bucketName;

	/**
	 * volatile makes the double-checked locking in getInstance() publish a fully constructed
	 * object to other threads.
	 */
	private static volatile CtyunOSSUtils instance;
	private AmazonS3  ossClient;

	private CtyunOSSUtils() {
		// A null or empty config aborts construction, and a string that fastjson cannot parse
		// raises a format error; absent JSON keys simply leave the matching field null.
		String config = SuperKit.getStringFromDBConfig("SYS-ATTACH-0004");
		if (StringUtil.isEmpty(config)) throw new GeneralServiceException(ErrorStatus.SERVER_FILE_STORGE_CONFIG_NOT_FOUND, "未找到OSS配置信息");
		JSONObject json = null;
		try {
			json = JSONObject.parseObject(config);
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeneralServiceException(ErrorStatus.SERVER_FILE_STROGE_CONFIG_FORMAT_ERROR, "OSS配置不是json格式");
		}
		this.endpoint = json.getString("endpoint");
		this.accessKeyId = json.getString("accessKeyId");
		this.accessKeySecret = json.getString("accessKeySecret");
		this.bucketName = json.getString("bucketName");
		log.debug(endpoint);
		log.debug(accessKeyId);
		log.debug(bucketName);
		initOssClient();
	}

	/**
	 * Uses HTTPS with payload signing, and the custom endpoint replaces the SDK's default. It must
	 * run after the fields are set, and later setter calls on endpoint or keys do not rebuild the
	 * client.
	 */
	private void initOssClient() {
		ClientConfiguration clientConfig = new ClientConfiguration();  
		clientConfig.setProtocol(Protocol.HTTPS);  
		S3ClientOptions option = S3ClientOptions.builder().setPayloadSigningEnabled(true).build();

		ossClient = new AmazonS3Client(new BasicAWSCredentials(accessKeyId, accessKeySecret), clientConfig);
		ossClient.setEndpoint(endpoint);
		ossClient.setS3ClientOptions(option);
	}

	private CtyunOSSUtils(String endpoint, String accessKeyId, String accessKeySecret, String bucketName) {
		this.endpoint = endpoint;
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
		this.bucketName = bucketName;
		initOssClient();
	}

	/**
	 * bucketName stays null here, so setBucketName must be called before any operation that uses
	 * the configured bucket.
	 */
	private CtyunOSSUtils(String endpoint, String accessKeyId, String accessKeySecret) {
		this.endpoint = endpoint;
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
		initOssClient();
	}

	/**
	 * The first caller builds the instance from the database config under the class lock. If that
	 * constructor throws, instance stays null and the next call tries again.
	 */
	public static CtyunOSSUtils getInstance() {
		if (instance == null) {
			synchronized (CtyunOSSUtils.class) {
				if (instance == null) {
					instance = new CtyunOSSUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * Not cached: each call creates a new client that the caller should shut down when done.
	 */
	public static CtyunOSSUtils getInstance(String endpoint, String accessKeyId, String accessKeySecret) {
		return new CtyunOSSUtils(endpoint, accessKeyId, accessKeySecret);
	}

	public static CtyunOSSUtils getInstance(String endpoint, String accessKeyId, String accessKeySecret, String bucketName) {
		return new CtyunOSSUtils(endpoint, accessKeyId, accessKeySecret, bucketName);
	}

	/**
	 * 上传文件到OSS
	 * @param objectName    OSS上的文件名称 （不能少写文件扩展名）
	 * @param file          要上传的文件对象
	 */
	public void upload(String objectName, File file) {
		log.info("upload file to ctyun-oss : " + file.getAbsolutePath());
		// Errors from the client are printed and rethrown. A null file throws before this
		// point.
		try {
			ossClient.putObject(bucketName, objectName, file);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
		}
	}

	/**
	 * 上传输入流到OSS
	 * @param objectName    OSS上的文件名称 （不能少写文件扩展名）
	 * @param inputStream   文件的输入流
	 */
	public void upload(String objectName, InputStream inputStream) {
		// The metadata is empty, so the SDK gets no content length in advance.
		ObjectMetadata objectMetadata = new ObjectMetadata();
		ossClient.putObject(bucketName, objectName, inputStream, objectMetadata);
	}

	/**
	 * 从OSS下载文件
	 * @param objectName    OSS上的文件名称 （不能少写文件扩展名）
	 * @param file          要下载到的文件
	 */
	public void download(String objectName, File file) throws IOException {
		InputStream  input  = null;
		OutputStream out    = null;
		try {
			// The target file is opened only once a stream has been obtained, so a failed fetch
			// leaves it untouched. The finally block closes the output first, then the input,
			// ignoring close errors.
			input = download(objectName);
			if (input != null) {
				out = new FileOutputStream(file);
				IOUtils.copy(input, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
			}
			try {
				if (input != null) input.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 从OSS下载文件，并获取输入流
	 * @param objectName OSS上的文件名称 （不能少写文件扩展名）
	 * @return  返回文件的输入流，读完后应关闭，例如：IOUtils.closeQuietly(inputStream)
	 * @throws FileNotFoundException 获取对象失败时抛出
	 */

	public InputStream download(String objectName) throws FileNotFoundException {
		log.info("download file from ctyun-oss : " + objectName);
		try {
			// Any client error becomes a FileNotFoundException carrying its message. The returned
			// stream holds the HTTP connection until the caller closes it.
			S3Object ossObject = ossClient.getObject(bucketName, objectName);
			return ossObject.getObjectContent() ;
		} catch (Exception e) {
			e.printStackTrace();
			throw new FileNotFoundException(e.getMessage());
		} finally {
		}
	}

	/**
	 * 删除OSS上的对象
	 * @param objectName  OSS上的文件名称 （不能少写文件扩展名）
	 */
	public void delete(String objectName) {
		ossClient.deleteObject(bucketName, objectName);
	}

	/**
	 * OSS上拷贝
	 * @param sourceObjectName  OSS源对象名
	 * @param destObjectName    OSS目标对象名
	 * @return  拷贝结果
	 */
	public CopyObjectResult copy(String sourceObjectName, String destObjectName) {
		// Source and destination both use the configured bucket.
		return ossClient.copyObject(bucketName, sourceObjectName, bucketName, destObjectName);
	}

	/**
	 * OSS上的拷贝
	 * @param sourceObjectName  OSS源对象名
	 * @param destBucketName    OSS目标存储空间名
	 * @param destObjectName    OSS目标对象名
	 * @return  拷贝结果
	 */
	public CopyObjectResult copy(String sourceObjectName, String destBucketName, String destObjectName) {
		// The source always comes from the configured bucket, while the destination bucket is
		// chosen by the caller.
		return ossClient.copyObject(bucketName, sourceObjectName, destBucketName, destObjectName);
	}

	/**
	 * 关闭连接
	 */
	public void shutdown() {
		// Only an AmazonS3Client is shut down, and errors are printed rather than rethrown. On the
		// shared instance this affects every getInstance() caller.
		try {
			if(ossClient != null 
				&& ossClient instanceof AmazonS3Client)
				((AmazonS3Client)ossClient).shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AmazonS3 getOssClient() {
		return ossClient;
	}

	/**
	 * Replacing the client makes the endpoint and key fields irrelevant to later calls.
	 */
	public void setOssClient(AmazonS3 ossClient) {
		this.ossClient = ossClient;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}

	public String getBucketName() {
		return bucketName;
	}

	/**
	 * bucketName is read on every call, so the change applies at once, including for all users of
	 * the shared instance.
	 */
	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

}
