/*
 * Calls a cloud document open API over HTTP to build a user authorization URL, obtain user and
 * company tokens, list a group's files and fetch a file's download link. Connection settings are
 * reloaded from a JSON database config by init() into instance fields at the start of getCodeUrl,
 * fileList and fileLink. The getAccessToken and token helpers use those fields without calling
 * init(). Tokens are cached through redisUtil under user-id keys and a single company key. A
 * cached token is reused until it is gone, and then a refresh token, a stored union id or a
 * one-time authorization code is used to get a new one. Any empty or unsuccessful response raises
 * GeneralServiceException.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.module.userinfo.service.UserInfoService;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * WPS中台接口工具类
 */
@Component
public class WpsOpenApi {
    private final static Logger log = LoggerFactory.getLogger(WpsOpenApi.class);
    @Autowired
    private RedisUtil redisUtil;
    @Autowired
    private UserInfoService userInfoService;

    //应用的app_id
    private String appId;

    /**
     * Base address of the API; every request URL is uri + URI_PREFIX + a path.
     */
    private String uri;
    //权限范围  user_info用户信息，corp_contacts_mgr 通讯录管理，corp_files_synerg_mgr 协作文档管理
    private String scope = "user_info,corp_contacts_mgr,corp_files_synerg_mgr,corp_normal_group_all,secure_mb,secure_doc";

    /**
     * Defaults below apply until init() finds the matching config key.
     */
    private int loginType = 0;
    private boolean switchAccount = true;
    private String style = "light";
    private String redirectUri = "";
    //用户token的前缀
    private static final String ACCESS_TOKEN_PREFIX = "wps_open_access_token:";
    //用户刷新token的前缀
    private static final String REFRESH_ACCESS_TOKEN_PREFIX = "wps_open_refresh_access_token:";
    //用户授权码的前缀
    public static final String CODE_PREFIX = "wps_open_code:";
    //接口地址前缀
    private static final String URI_PREFIX = "/open";
    //日志标识
    private static final String LOG_PREFIX = "WPS_OPEN_API:";
    //公司token标识
    private static final String COMPANY_TOKEN_KEY = "wps_open_company_token:";

    /**
     * This header is sent only on the code exchange and the union-id token request; other calls
     * use the HttpClientUtil variants without it.
     */
    private static final Map DEFAULT_HEADER = new HashMap() {{
        put("Content-type", "application/json");
    }};

    /**
     * 获取用户授权页面地址
     */
    public String getCodeUrl(String userId) {
        // Loads appId, uri and redirectUri first, since all three go into the URL.
        init();
        String codeUrl = "/auth/v1/user/authorization?response_type=code&app_id=" + appId + "&auto_login=false&redirect_uri=" +
                redirectUri + "&scope=" + scope;
        // The user id travels in the state parameter of the authorization URL.
        codeUrl += "&state=" + userId;
        codeUrl += "&login_type=" + loginType;
        codeUrl += "&switch_account=" + switchAccount;
        codeUrl += "&style=" + style;
        return uri + URI_PREFIX + codeUrl;
    }

    /**
     * 用户授权后使用code换取accessToken
     */
    private String getAccessTokenByCode(User user) {
        String codeKey = CODE_PREFIX + user.getId();
        // Expects an authorization code cached under CODE_PREFIX + user id; without one the user
        // must authorize first, reported as WPS_API_NO_AUTH.
        String code = (String) redisUtil.get(codeKey);
        if (StringUtil.isEmpty(code)) {
            throw new GeneralServiceException(ErrorStatus.WPS_API_NO_AUTH);
        }
        Map<String, String> param = new HashMap<>();
        param.put("app_id", appId);
        param.put("code", code);
        String url = uri + URI_PREFIX + "/auth/v1/user/token";
        String re = HttpClientUtil.doGet(url, param, DEFAULT_HEADER);
        if (StringUtil.isEmpty(re)) {
            throw new GeneralServiceException(ErrorStatus.WPS_API_AUTH_ERROR);
        }

        // The code is removed once any non-empty response arrives, before the result is checked,
        // so a failed exchange still uses up the code.
        redisUtil.del(codeKey);
        JSONObject reData = JSON.parseObject(re);
        if (reData.getIntValue("result") == 0) {
            JSONObject token = reData.getJSONObject("token");
            if (token == null) {
                log.error(LOG_PREFIX + "token is null");
                throw new GeneralServiceException(ErrorStatus.WPS_API_AUTH_ERROR);
            }

            String accessToken = token.getString("access_token");
            long tokenExpiresIn = token.getLongValue("expires_in");
            String refreshToken = token.getString("refresh_token");
            String unionId = token.getString("union_id");
            String refreshTokenKey = REFRESH_ACCESS_TOKEN_PREFIX + user.getId();
            String accessTokenKey = ACCESS_TOKEN_PREFIX + user.getId();
            //存储unionId
            userInfoService.updateWpsUnionId(user.getId(), unionId);
            // The access token is cached with the returned expires_in as the third argument; the
            // refresh token is stored without one.
            redisUtil.set(accessTokenKey, accessToken, tokenExpiresIn);
            redisUtil.set(refreshTokenKey, refreshToken);
            return accessToken;
        }
        log.error(LOG_PREFIX + re);
        throw new GeneralServiceException(ErrorStatus.WPS_API_AUTH_ERROR);
    }

    /**
     * 获取个人token，优先从缓存中获取
     */
    public String getAccessToken(User user) {
        // Cached token first; only an empty cache entry leads to a remote request.
        String accessTokenKey = ACCESS_TOKEN_PREFIX + user.getId();
        String accessToken = (String) redisUtil.get(accessTokenKey);
        if (StringUtil.isNotEmpty(accessToken)) {
            return accessToken;
        }
        String refreshTokenKey = REFRESH_ACCESS_TOKEN_PREFIX + user.getId();
        String refreshToken = (String) redisUtil.get(refreshTokenKey);
        //如果refreshToken和union_id都为空，需要认证
        if (StringUtil.isEmpty(user.getWpsUnionId()) && StringUtil.isEmpty(refreshToken)) {
            return this.getAccessTokenByCode(user);
        } else if (StringUtil.isNotEmpty(refreshToken)) {
            return this.refreshToken(refreshToken, user.getId());
        }
        //使用union_id获取token
        Map<String, String> param = new HashMap<>();
        param.put("third_union_id", user.getWpsUnionId());
        String scope = "user_info,corp_contacts_mgr,corp_files_synerg_mgr,corp_normal_group_all,secure_mb,secure_doc";
        param.put("scope", scope);
        String url = uri + URI_PREFIX + "/auth/v1/user/token/by-unionid";
        String re = HttpClientUtil.doPut(url, param, DEFAULT_HEADER);
        if (StringUtil.isEmpty(re)) {
            throw new GeneralServiceException(ErrorStatus.WPS_API_AUTH_ERROR);
        }
        JSONObject reData = JSON.parseObject(re);
        if (reData.getIntValue("result") == 0) {
            JSONObject token = reData.getJSONObject("token");
            if (token == null) {
                log.error(LOG_PREFIX + "token is null");
                throw new GeneralServiceException(ErrorStatus.WPS_API_AUTH_ERROR);
            }

            accessToken = token.getString("access_token");
            long tokenExpiresIn = token.getLongValue("expires_in");
            refreshToken = token.getString("refresh_token");
            redisUtil.set(accessTokenKey, accessToken, tokenExpiresIn);
            redisUtil.set(refreshTokenKey, refreshToken);
            return accessToken;
        }
        log.error(LOG_PREFIX + re);
        throw new GeneralServiceException(ErrorStatus.WPS_API_AUTH_ERROR);
    }

    /**
     * 刷新token
     */
    private String refreshToken(String refreshToken, String userId) {
        Map<String, String> param = new HashMap<>();
        param.put("app_id", appId);
        param.put("scope", this.scope);
        param.put("refresh_token", refreshToken);
        String url = uri + URI_PREFIX + "/auth/v1/user/token";
        // The refresh request sends its parameters as a JSON body, while the code exchange sends
        // them as query parameters.
        String re = HttpClientUtil.doPutJson(url, JSON.toJSONString(param));
        if (StringUtil.isEmpty(re)) {
            throw new GeneralServiceException(ErrorStatus.WPS_API_AUTH_ERROR);
        }
        JSONObject reData = JSON.parseObject(re);
        if (reData.getIntValue("result") == 0) {
            JSONObject token = reData.getJSONObject("token");
            if (token == null) {
                log.error(LOG_PREFIX + "token is null");
                throw new GeneralServiceException(ErrorStatus.WPS_API_AUTH_ERROR);
            }

            String accessToken = token.getString("access_token");
            long tokenExpiresIn = token.getLongValue("expires_in");
            refreshToken = token.getString("refresh_token");
            // New access and refresh tokens replace both cached values for this user.
            String refreshTokenKey = REFRESH_ACCESS_TOKEN_PREFIX + userId;
            String accessTokenKey = ACCESS_TOKEN_PREFIX + userId;
            redisUtil.set(accessTokenKey, accessToken, tokenExpiresIn);
            redisUtil.set(refreshTokenKey, refreshToken);
            return accessToken;
        }

        log.error(LOG_PREFIX + re);
        throw new GeneralServiceException(ErrorStatus.WPS_API_AUTH_ERROR);
    }

    /**
     * 获取公司的token
     */
    private String getCompanyToken() {
        // One company token is cached under a fixed key for all users, and is fetched again only
        // when that entry is empty.
        String companyToken = (String) redisUtil.get(COMPANY_TOKEN_KEY);
        if (StringUtil.isNotEmpty(companyToken)) {
            return companyToken;
        }
        Map<String, String> param = new HashMap<>();
        param.put("app_id", appId);
        // The company token asks for its own scope list, which adds message and contact access
        // rights and leaves out user_info.
        String scope = "corp_contacts_mgr,corp_files_synerg_mgr,corp_normal_group_all,app_message,secure_mb,secure_doc,contact_access_control";
        param.put("scope", scope);
        String url = uri + URI_PREFIX + "/auth/v1/company/inner/token";
        String re = HttpClientUtil.doGet(url, param);
        if (StringUtil.isEmpty(re)) {
            throw new GeneralServiceException(ErrorStatus.WPS_API_AUTH_ERROR);
        }
        JSONObject reData = JSON.parseObject(re);
        if (reData.getIntValue("result") == 0) {
            JSONObject token = reData.getJSONObject("token");
            if (token == null) {
                log.error(LOG_PREFIX + "token is null");
                throw new GeneralServiceException(ErrorStatus.WPS_API_AUTH_ERROR);
            }

            companyToken = token.getString("company_token");
            long tokenExpiresIn = token.getLongValue("expires_in");
            redisUtil.set(COMPANY_TOKEN_KEY, companyToken, tokenExpiresIn);
            return companyToken;
        }
        log.error(LOG_PREFIX + re);
        throw new GeneralServiceException(ErrorStatus.WPS_API_AUTH_ERROR);
    }

    /**
     * 获取文件列表
     *
     * @param parentId 目录id
     * @param offset   偏移量
     */
    public JSONObject fileList(User user, String parentId, Integer offset, int count) {
        init();
        // Both tokens are obtained before the group check, so a user without a group may still
        // trigger token requests and cache writes.
        String companyToken = this.getCompanyToken();
        String accessToken = this.getAccessToken(user);
        String groupId = user.getWpsGroupId();
        // The group id comes from the user record and is required, both in the path and as a
        // parameter.
        if (StringUtil.isEmpty(groupId)) {
            throw new GeneralServiceException(ErrorStatus.WPS_API_GROUP_NOT_DEFINE);
        }
        Map<String, String> param = new HashMap<>();
        param.put("group_id", groupId);
        param.put("access_token", accessToken);
        param.put("companyToken", companyToken);
        param.put("count", count + "");
        if (StringUtil.isNotEmpty(parentId)) {
            param.put("parent_id", parentId);
        }
        // count is always sent; parent_id is sent only when non-empty, and offset only when above
        // zero, so an offset of 0 or null is simply omitted.
        if (offset != null && offset > 0) {
            param.put("offset", offset + "");
        }
        String url = uri + URI_PREFIX + "/drive/v2/corpgroups/" + groupId + "/files";
        String re = HttpClientUtil.doGet(url, param);
        if (StringUtil.isEmpty(re)) {
            throw new GeneralServiceException(ErrorStatus.WPS_API_FILE_LIST_ERROR);
        }
        JSONObject reData = JSON.parseObject(re);
        if (reData.getIntValue("result") == 0) {
            // On success the whole parsed response is returned, not just the file list.
            return reData;
        }
        log.error(LOG_PREFIX + re);
        throw new GeneralServiceException(ErrorStatus.WPS_API_FILE_LIST_ERROR);
    }

    /**
     * 获取文件下载或预览地址
     */
    public String fileLink(String groupId, String fileId, User user) {
        init();
        String companyToken = this.getCompanyToken();
        // Here the group id comes from the caller rather than from the user record as in fileList.
        String accessToken = this.getAccessToken(user);
        Map<String, String> param = new HashMap<>();
        param.put("access_token", accessToken);
        param.put("companyToken", companyToken);
        String url = uri + URI_PREFIX + "/drive/v2/corpgroups/" + groupId + "/files/" + fileId + "/download_link";
        String re = HttpClientUtil.doGet(url, param);
        if (StringUtil.isEmpty(re)) {
            throw new GeneralServiceException(ErrorStatus.WPS_API_FILE_LIST_ERROR);
        }
        JSONObject reData = JSON.parseObject(re);
        if (reData.getIntValue("result") == 0) {
            // Returns the link string read from the response under the key written here.
            return reData.getString("donwload_link");
        }
        log.error(LOG_PREFIX + re);
        throw new GeneralServiceException(ErrorStatus.WPS_API_FILE_ERROR);
    }

    public void init() {
        // The config is read and parsed again on every call, so changes in the database take
        // effect without a restart.
        String config = SuperKit.getStringFromDBConfig("SYS-ATTACH-0056");
        if (StringUtil.isEmpty(config)) {
            throw new GeneralServiceException(ErrorStatus.WPS_API_CONFIG_ERROR, "未找到云文档配置信息");
        }
        JSONObject configJson;
        try {
            configJson = JSON.parseObject(config);
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new GeneralServiceException(ErrorStatus.WPS_API_CONFIG_ERROR, "云文档配置信息格式错误,请遵循json格式");
        }
        // Only keys present in the JSON overwrite a field; a missing key keeps the value from the
        // field default or from an earlier init().
        if (configJson.containsKey("appId")) {
            this.appId = configJson.getString("appId");
        }
        if (configJson.containsKey("uri")) {
            this.uri = configJson.getString("uri");
        }
        if (configJson.containsKey("loginType")) {
            this.loginType = configJson.getIntValue("loginType");
        }
        if (configJson.containsKey("switchAccount")) {
            this.switchAccount = configJson.getBooleanValue("switchAccount");
        }
        if (configJson.containsKey("style")) {
            this.style = configJson.getString("style");
        }
        if (configJson.containsKey("redirectUri")) {
            this.redirectUri = configJson.getString("redirectUri");
        }
        // appId, uri and redirectUri must be non-empty after merging; loginType, switchAccount and
        // style may fall back to their defaults.
        if (StringUtil.isEmpty(appId) || StringUtil.isEmpty(uri) || StringUtil.isEmpty(redirectUri)) {
            throw new GeneralServiceException(ErrorStatus.WPS_API_CONFIG_ERROR, "云文档配置信息不完整");
        }
    }
}
