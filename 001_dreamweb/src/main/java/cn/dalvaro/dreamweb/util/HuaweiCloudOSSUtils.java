/*
 * Wraps an OBS client bound to one bucket to upload, download, delete and copy objects.
 * getInstance() lazily creates one shared instance from the JSON in the database config entry
 * SYS-ATTACH-0004. The overloads with arguments build a new, unshared instance on each call. Every
 * object call passes this instance's bucketName, so the three-argument overload leaves it null
 * until setBucketName is called. Setters for the endpoint and keys only change stored fields; the
 * client built in the constructor keeps the values it was given.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONObject;
import com.obs.services.ObsClient;
import com.obs.services.model.CopyObjectResult;
import com.obs.services.model.ObsObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * 华为OBS 工具类
 */
public class HuaweiCloudOSSUtils {

    private static Logger log = Logger.getLogger(HuaweiCloudOSSUtils.class);


    /**
     * endPoint 地址华为OBS携带外网地址
     */
    private String endpoint;

    /**
     * 你的AccessKeyId
     */
    private String accessKeyId;

    /**
     * 你的AccessKeySecret
     */
    private String accessKeySecret;

    /**
     * 存储桶
     */
    private String bucketName;


    /**
     * 静态变量
     */
    private static volatile HuaweiCloudOSSUtils instance;
    /**
     * OSSClient
     */
    private ObsClient ossClient;


    /**
     * 构造器
     */
    private HuaweiCloudOSSUtils() {
        // The config must be a JSON object with keys endpoint, accessKeyId, accessKeySecret and
        // bucketName. An empty config or unparsable text throws GeneralServiceException, and a
        // missing key leaves that field null.
        String config = SuperKit.getStringFromDBConfig("SYS-ATTACH-0004");
        if (StringUtil.isEmpty(config)) {
            throw new GeneralServiceException(ErrorStatus.SERVER_FILE_STORGE_CONFIG_NOT_FOUND, "未找到OSS配置信息");
        }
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

        // The client is built once from the fields just read; later setter calls do not rebuild
        // it.
        this.ossClient = new ObsClient(accessKeyId, accessKeySecret, endpoint);
    }

    /**
     * 构造器
     *
     * @param endpoint        Endpoint地址。
     * @param accessKeyId     AccessKeyId。
     * @param accessKeySecret AccessKeySecret。
     */
    private HuaweiCloudOSSUtils(String endpoint, String accessKeyId,
                               String accessKeySecret) {
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        // No bucket is set here, so object calls pass a null bucket until setBucketName is used.
        this.ossClient = new ObsClient(accessKeyId, accessKeySecret, endpoint);
    }

    /**
     * 构造器
     *
     * @param endpoint        Endpoint地址。
     * @param accessKeyId     AccessKeyId。
     * @param accessKeySecret AccessKeySecret。
     * @param bucketName      OSS存储桶。
     */
    private HuaweiCloudOSSUtils(String endpoint, String accessKeyId,
                               String accessKeySecret, String bucketName) {
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.bucketName = bucketName;
        this.ossClient = new ObsClient(accessKeyId, accessKeySecret, endpoint);
    }

    public static HuaweiCloudOSSUtils getInstance() {
        // The volatile field and the second null check under the class lock let only one thread
        // construct. If the constructor throws, instance stays null and the next call tries again.
        if (instance == null) {
            synchronized (HuaweiCloudOSSUtils.class) {
                if (instance == null) {
                    instance = new HuaweiCloudOSSUtils();
                }
            }
        }
        return instance;
    }


    public static HuaweiCloudOSSUtils getInstance(String endpoint, String accessKeyId,
                                                 String accessKeySecret) {
        // Each call builds a new client that is not shared with getInstance().
        return new HuaweiCloudOSSUtils(endpoint, accessKeyId, accessKeySecret);
    }

    public static HuaweiCloudOSSUtils getInstance(String endpoint, String accessKeyId,
                                                 String accessKeySecret, String bucketName) {
        return new HuaweiCloudOSSUtils(endpoint, accessKeyId, accessKeySecret, bucketName);
    }

    /**
     * 上传文件
     *
     * @param objectName    完整路径 用户目录 + 文件名
     * @param file
     */
    public void upload(String objectName, File file) throws FileNotFoundException {
        log.info("upload file to huawei-oss : " + file.getAbsolutePath());
        try {
            // A missing local file is printed and rethrown, and the upload is skipped.
            ossClient.putObject(this.bucketName, objectName, new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 上传文件
     *
     * @param objectName
     * @param inputStream
     */
    public void upload(String objectName, InputStream inputStream) {
        // The stream is handed to putObject as is; this method does not close it.
        ossClient.putObject(this.bucketName, objectName, inputStream);
    }


    /**
     * 下载文件
     *
     * @param objectName
     * @param file
     */
    public void download(String objectName, File file) throws IOException {
        InputStream input = null;
        OutputStream out = null;
        try {
            // Any failure is printed and rethrown; a partly written target file may remain.
            // Output is closed before input.
            input = this.download(objectName);
            // When the content stream is null, no target file is created.
            if (input != null) {
                out = new FileOutputStream(file);
                IOUtils.copy(input, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }

        }
    }

    /**
     * 下载文件
     *
     * @param objectName
     * @return InputStream
     */
    public InputStream download(String objectName) {
        log.info("download file from huawei-oss : " + objectName);
        // Errors from getObject reach the caller. The returned stream must be closed by the
        // caller, as download(String, File) does.
        ObsObject ossObject = ossClient.getObject(this.bucketName, objectName);
        return ossObject.getObjectContent();
    }


    /**
     * 删除文件
     *
     * @param objectName    全路径
     */
    public void delete(String objectName) {
        ossClient.deleteObject(this.bucketName, objectName);
    }

    /**
     * 同一个桶内拷贝文件，目标名称如果存在会覆盖
     * @param sourceObjectName
     * @param destObjectName
     * @return
     */
    public CopyObjectResult copy(String sourceObjectName, String destObjectName) {
    	// Source and target are both in this instance's bucket.
    	return ossClient.copyObject(this.bucketName, sourceObjectName, this.bucketName, destObjectName);
    }
    
    /**
     * 不同桶之间的文件拷贝，目标名称如果存在会覆盖
     * @param sourceObjectName
     * @param destBucketName
     * @param destObjectName
     * @return
     */
    public CopyObjectResult copy(String sourceObjectName, String destBucketName, String destObjectName) {
    	// Reads from this instance's bucket and writes to destBucketName.
    	return ossClient.copyObject(this.bucketName, sourceObjectName, destBucketName, destObjectName);
    }

    /**
     * 关闭
     */
    public void shutdown() {
        try {
            // Errors on close are printed and swallowed. getInstance() keeps returning the same
            // instance afterwards.
            ossClient.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public ObsClient getOssClient() {
        return ossClient;
    }

    /**
     * Replacing the client is the only way to make object calls use a different endpoint or keys;
     * the field setters below do not affect it.
     */
    public void setOssClient(ObsClient ossClient) {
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
     * bucketName is read on every object call, so a new value applies from the next upload,
     * download, delete or copy.
     */
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}
