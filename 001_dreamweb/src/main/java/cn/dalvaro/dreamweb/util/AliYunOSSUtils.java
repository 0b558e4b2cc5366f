/*
 * Wraps an Aliyun OSSClient so callers can upload, download, delete and copy objects by name. The
 * no-argument getInstance lazily builds one shared instance from a JSON config string (endpoint,
 * accessKeyId, accessKeySecret, bucketName) returned by SuperKit.getStringFromDBConfig. The other
 * getInstance overloads build a fresh, uncached instance from explicit arguments on every call.
 * The client is built once in a constructor from the endpoint and keys, while every object
 * operation reads the bucketName field at call time.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.CopyObjectResult;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.OSSObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * 阿里云服务器对象存储功能封装
 */
public class AliYunOSSUtils {
    private static Logger log = Logger.getLogger(AliYunOSSUtils.class);
    private String endpoint;// OSS服务访问端点
    private String accessKeyId;// 账号标识
    private String accessKeySecret;// 密钥
    private String bucketName;// 空间名称

    /**
     * volatile lets the double-checked read in getInstance see an object fully built by another
     * thread.
     */
    private volatile static AliYunOSSUtils instance;
    private OSSClient ossClient;// OSS客户端

    /**
     * 从系统配置中获取OSS的配置信息
     */
    private AliYunOSSUtils() {
        // An empty or missing config string stops construction with
        // SERVER_FILE_STORGE_CONFIG_NOT_FOUND, so nothing is cached and the next getInstance call
        // tries again.
        String config= SuperKit.getStringFromDBConfig("SYS-ATTACH-0004");
        if(StringUtil.isEmpty(config)){
            throw new GeneralServiceException(ErrorStatus.SERVER_FILE_STORGE_CONFIG_NOT_FOUND, "未找到OSS配置信息");
        }
        JSONObject json=null;
        // Any parse failure is rethrown as SERVER_FILE_STROGE_CONFIG_FORMAT_ERROR; a JSON object
        // that lacks a key leaves the matching field null.
        try {
            json= JSONObject.parseObject(config);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GeneralServiceException(ErrorStatus.SERVER_FILE_STROGE_CONFIG_FORMAT_ERROR, "OSS配置不是json格式");
        }
        this.endpoint = json.getString("endpoint");
        this.accessKeyId = json.getString("accessKeyId");
        this.accessKeySecret = json.getString("accessKeySecret");
        this.bucketName = json.getString("bucketName");
        log.debug(this.endpoint);
        log.debug(this.accessKeyId);
        log.debug(this.bucketName);
        ClientConfiguration conf= new ClientConfiguration();
        // With CNAME support off, the client treats the endpoint as a regular OSS endpoint rather
        // than a custom domain bound to a bucket.
        conf.setSupportCname(false);
        this.ossClient = new OSSClient(this.endpoint, this.accessKeyId, this.accessKeySecret,conf);
    }

    /**
     * 初始化OSS连接
     *
     * @param endpoint
     *            端点
     * @param accessKeyId
     *            标识
     * @param accessKeySecret
     *            密钥
     */
    private AliYunOSSUtils(String endpoint, String accessKeyId, String accessKeySecret) {
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        // 创建OSSClient实例
        ossClient = new OSSClient(endpoint, accessKeyId, accessKeySecret);
    }

    private AliYunOSSUtils(String endpoint, String accessKeyId, String accessKeySecret, String bucketName) {
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.bucketName = bucketName;
        // 创建OSSClient实例
        ossClient = new OSSClient(endpoint, accessKeyId, accessKeySecret);
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each building a client.
     */
    public static AliYunOSSUtils getInstance() {
        if(instance==null){
            synchronized (AliYunOSSUtils.class) {
                if (instance == null) {
                    instance = new AliYunOSSUtils();
                }
            }
        }
        return instance;
    }
    /**
     * Each call builds a new instance with no bucket, so bucketName stays null until setBucketName
     * is called before any object operation.
     */
    public static AliYunOSSUtils getInstance(String endpoint, String accessKeyId, String accessKeySecret) {
        return new AliYunOSSUtils(endpoint, accessKeyId, accessKeySecret);
    }

    /**
     * Each call returns a separate instance with its own OSSClient; shutting it down does not
     * affect the shared instance.
     */
    public static AliYunOSSUtils getInstance(String endpoint, String accessKeyId, String accessKeySecret, String bucketName) {
        return new AliYunOSSUtils(endpoint, accessKeyId, accessKeySecret, bucketName);
    }

    /**
     * 上传文件到OSS服务器
     *
     * @param objectName
     *            存储的文件名称
     * @param file
     *            本地文件
     */
    public void upload(String objectName, File file) throws FileNotFoundException {
        // A null file fails here with NullPointerException before any upload is attempted.
        log.info("upload file to aliyun-oss : "+file.getAbsolutePath());
        try {
            // If the local file is missing, the exception is printed and rethrown without
            // uploading.
            ossClient.putObject(bucketName, objectName, new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Rethrown after printing, so the caller still learns that the local file is missing.
            throw e;
        }
    }

    /**
     * 上传文件到OSS服务器
     *
     * @param objectName
     *            存储的文件名称
     * @param inputStream
     *            本地文件流
     */
    public void upload(String objectName, InputStream inputStream) {
        // The client reads the stream for the upload; this method does not close it.
        ossClient.putObject(bucketName, objectName, inputStream);
    }

    /**
     * 下载文件到本地
     *
     * @param objectName
     *            存储在OSS服务器上的文件名称
     * @param file
     *            本地文件
     */
    public void download(String objectName, File file) {
        // 下载OSS文件到本地文件。如果指定的本地文件存在会覆盖，不存在则新建。
        ossClient.getObject(new GetObjectRequest(bucketName, objectName), file);
    }
    /**
     * 下载文件，返回文件内容流
     *
     * @param objectName
     *            存储在OSS服务器上的文件名称
     */
    public InputStream download(String objectName) {
        log.info("download file from aliyun-oss : "+objectName);
        // The caller reads the returned content stream and must close it to release the connection
        // held by the client.
        OSSObject ossObject = ossClient.getObject(bucketName, objectName);
        return ossObject.getObjectContent();
    }
    /**
     * 删除一个文件
     * @param objectName
     */
    public void delete(String objectName) {
        ossClient.deleteObject(bucketName, objectName);
    }

    /**
     * 同一bucket下拷贝一个文件
     *
     * @param sourceObjectName
     *            源文件名称
     * @param destObjectName
     *            目标文件名称
     * @return
     */
    public CopyObjectResult copy(String sourceObjectName, String destObjectName) {
        // Source and target both live in the configured bucket, e.g. copy("a/x.png", "b/x.png")
        // duplicates the object inside that bucket.
        return ossClient.copyObject(bucketName, sourceObjectName, bucketName, destObjectName);
    }

    /**
     * 拷贝一个文件到指定的bucket
     *
     * @param sourceObjectName
     *            源文件名称
     * @param destBucketName
     *            目标bucket名称
     * @param destObjectName
     *            目标文件名称
     * @return
     */
    public CopyObjectResult copy(String sourceObjectName, String destBucketName, String destObjectName) {
        // The source is always taken from the configured bucketName; only the destination bucket
        // varies.
        return ossClient.copyObject(bucketName, sourceObjectName, destBucketName, destObjectName);
    }


    /**
     * 关闭OSS客户端
     */
    public void shutdown() {
        // On the shared instance this closes the client that every getInstance() caller uses, and
        // getInstance() keeps returning that same instance afterwards.
        ossClient.shutdown();
    }

    public OSSClient getOssClient() {
        return ossClient;
    }

    /**
     * Replaces the client used by all later operations; the endpoint and key fields are not
     * updated to match it.
     */
    public void setOssClient(OSSClient ossClient) {
        this.ossClient = ossClient;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Changing the endpoint, accessKeyId or accessKeySecret only updates the stored field; the
     * existing ossClient keeps the values it was built with.
     */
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
     * A new bucket name takes effect on the next operation, because each method passes bucketName
     * at call time; on the shared instance this changes the bucket for every caller.
     */
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}
