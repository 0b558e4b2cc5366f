/*
 * Servlet filter that guards and prepares requests for forms served under the context path's
 * /form/ prefix, then hands them to the parent xsf FormFilter. doFilter binds the request's locale
 * and request attributes to the current thread and resolves the user, falling back to a token in
 * the encrypted query string for mobile forms. It rejects users who are not logged in and URLs
 * with extra path segments before delegating, and it restores the earlier thread-bound context in
 * a finally block. processDecryptParameters adds mobile permission flags to the JSONObject stored
 * in the request attribute XFormConstants.XFORM_GLOBE_Q. build checks the link ticket against the
 * session user and then asks the Spring XFormLoader bean for the page markup.
 */
package cn.dalvaro.dreamweb.xform;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.web.util.ResponseHeaderUtils;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;
import cn.dalvaro.mobile.p1000.common.setting.Feature;
import cn.dalvaro.mobile.p1000.common.util.BusinessDataUtil;
import cn.dalvaro.mobile.p1000.module.attachment.entity.Attachment;
import cn.dalvaro.mobile.p1000.module.attachment.service.AttachmentService;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPri;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPris;
import cn.dalvaro.dreamweb.log.entity.ActlogEntity;
import cn.dalvaro.p1000.module.logger.service.LoggerService;
import cn.dalvaro.p1000.module.logger.service.impl.LoggerServiceImpl;
import cn.dalvaro.p1000.module.login.auth.manager.TokenManager;
import cn.dalvaro.p1000.module.login.auth.model.TokenModel;
import cn.dalvaro.p1000.module.login.auth.util.AuthUtil;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.EditOpinionsEntity;
import cn.dalvaro.p1000.module.online.service.UserOnlineService;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.i18n.SimpleLocaleContext;
import org.springframework.http.HttpStatus;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import xsf.ContextDictionary;
import xsf.IContextDictionary;
import xsf.exception.SafeException;
import xsf.web.HttpContext;
import xsf.web.WebHelper;
import xsf.web.filter.FormFilter;

/**
 * Extends the xsf FormFilter and overrides doFilter and processDecryptParameters, so checks and
 * thread context wrap the parent's form processing.
 */
public class XFormFilter extends FormFilter {
	private static final long serialVersionUID = 5000309011910351486L;
	private Logger logger = LoggerFactory.getLogger(XFormFilter.class);

	/**
	 * The order matters: the Spring thread context is bound first, then the user is resolved, then
	 * the login and URL checks run. Only when all of them pass is the parent filter called.
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		/**
		 * inject Spring Context
		 */
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;

		// The online-check service is fetched on every request, before any check. It is only used
		// for non-mobile requests.
		UserOnlineService userOnlineService = SpringContextUtil
				.getBean(UserOnlineService.class);
		// The locale and attributes already bound to this thread are captured here so that the
		// finally block can put them back once this request is done.
		LocaleContext previousLocaleContext = LocaleContextHolder
				.getLocaleContext();
		LocaleContext localeContext = this.buildLocaleContext(req);
		RequestAttributes previousAttributes = RequestContextHolder
				.getRequestAttributes();
		// This is null when a non-servlet RequestAttributes is already bound. In that case nothing
		// new is bound and requestCompleted is skipped in the finally block.
		ServletRequestAttributes requestAttributes = this.buildRequestAttributes(
				req, resp, previousAttributes);

		this.initContextHolders(req, localeContext, requestAttributes);
		User user = SuperKit.getLoginedUser(req);
		boolean isMobile = WebHelper.isMobileForm(req);

		// Mobile clients may have no session yet, so the user is looked up from the x-auth-token
		// parameter inside the encrypted query string.
		if (isMobile && user == null) {
			logger.info("移动端访问未找到用户通过token重新获取");
			user = this.getUserByToken(req);
		}

		try {
			/**
			 * 用户在线检查
			 */
			if (isMobile && user == null) {

				// Mobile requests get an auth-failure response from AuthUtil instead of a
				// redirect, because no login page is shown there.
				request.setAttribute("message", "请先登录！！！");
				logger.error("open form failed, please login first");
				AuthUtil.authFail(resp, "session user not exist");
				return;
			}
			// Desktop requests need both a session user and a positive online check. Failing
			// either sends the browser to the admin login page under the context path.
			if ((!isMobile) && (user == null || !userOnlineService.checkUserOnline(user, req))) {
				request.setAttribute("message", "请先登录！！！");
				resp.sendRedirect(req.getContextPath() + "/" + "ctrl" + "/adminlogin");
				return;
			}

			// isRedirectUrl returns false, so processing always continues past this point.
			if (this.isRedirectUrl(req, resp)) {
				return;
			}

			// The URL must contain contextPath + "/form/" and have no further slash. With context
			// "/app", "/app/form/abc.xform" passes (path "abc.xform"). "/app/form/a/b.xform" fails
			// with 404, and so does a URI without "/form/". An empty path after the prefix also
			// passes.
			String url = req.getRequestURI();
			String startURL = req.getContextPath() + "/form/";
			int startIndex = url.indexOf(startURL);
			boolean correctUrl = true;
			if (startIndex == -1) {
				correctUrl = false;
			} else {
				String path = url.substring(startURL.length());
				if (StringUtil.hasLength(path)) {
					if (path.indexOf("/") >= 0) {
						correctUrl = false;
					}
				}
			}
			if (!correctUrl) {
				throw new GeneralServiceException(HttpStatus.NOT_FOUND, url + "参数不正确");
			}
			/**
			 * 计算出请求时间
			 */
			long beginTime = System.currentTimeMillis();

			// Custom headers are added for every desktop request. For mobile requests they are
			// added only while the cross-origin feature flag is off.
			if (!isMobile || (isMobile && !Feature.FEATURE_FORM_CROSS_ORIGIN)) {
				// 移动端跨域时不添加此header
				ResponseHeaderUtils.addHeaders(response, req);
			}

			// The parent FormFilter does the actual form processing. The elapsed time logged
			// afterwards covers only this call.
			super.doFilter(request, response, filterChain);
			/**
			 * 当前系统时间减去页面开始时间就是当前页面生成的时间。 XFormFilter.doFilter()后
			 * 
			 */
			long time = System.currentTimeMillis() - beginTime;
			logger.info("doFilter() time=" + time + "ms");
		} catch (Exception e) {
			throw e;
		} finally {
			// Restoring is non-inheritable and also runs when the parent or the checks throw.
			// Without it, the next request on this pooled thread would see this request's locale
			// and attributes.
			this.resetContextHolders(req, previousLocaleContext,
					previousAttributes);
			// requestCompleted is called only for the attributes this filter created, never for a
			// pre-bound instance it left in place.
			if (requestAttributes != null) {
				requestAttributes.requestCompleted();
			}
		}

	}

	/**
	 * The parent decrypts first. Extra work is done only for mobile forms, and only when the
	 * shared q attribute is a JSONObject. Both flags default to 0, so they stay off unless a check
	 * below turns them on.
	 */
	@Override
	protected void processDecryptParameters(HttpServletRequest request,
			ContextDictionary dictionary) throws SafeException {
		super.processDecryptParameters(request, dictionary);

		if (!WebHelper.isMobileForm(request)) {
			return;
		}
		//流转中区分是否可以操作附件，意见签字
		Object xFormGlobeQ = request.getAttribute(XFormConstants.XFORM_GLOBE_Q);
		if (xFormGlobeQ != null && xFormGlobeQ instanceof JSONObject) {
			JSONObject qParams = (JSONObject) xFormGlobeQ;
			qParams.put("uploadAttach", 0);
			int allowEditOpinion = 0;
			qParams.put("allowEditOpinion", allowEditOpinion);
			String nodeId = qParams.getString(XFormConstants.NODE_ID);
			String moduleId = qParams.getString(XFormConstants.MODULE_ID);
			String flowId = qParams.getString(XFormConstants.FLOW_ID);
			String todoId = qParams.getString(XFormConstants.TODO_ID);
			String pk = qParams.getString(XFormConstants.PK);
			String todoStatus = qParams.getString(XFormConstants.TODO_STATUS);
			/**
			 * nodeId为'-1'或为空时不处理
			 */
			if (!"-1".equals(nodeId) && StringUtil.isNotEmpty(nodeId)) {
				IContextDictionary newDict = new ContextDictionary();
				newDict.set(XFormConstants.NODE_ID, nodeId);
				newDict.set(XFormConstants.MODULE_ID, moduleId);
				newDict.set(XFormConstants.FLOW_ID, flowId);
				/**
				 * 获取当前流程节点上传附件权限
				 */
				if (!"-3".equals(nodeId)) {
					AttachmentService attachmentService = SpringContextUtil
							.getBean(AttachmentService.class);
					Attachment attachment = new Attachment();
					attachment.setModuleId(qParams.getString(XFormConstants.MODULE_ID));
					attachment.setFlowId(qParams.getString(XFormConstants.FLOW_ID));
					attachment.setNodeId(nodeId);
					attachment.setInfo_id(qParams.getString(XFormConstants.PK));
					attachment.setInfoId(qParams.getString(XFormConstants.PK));
					List<Map<String, Object>> list = attachmentService.getUploadAttachmentType(attachment, newDict);
					if (list != null && !list.isEmpty()) {
						qParams.put("uploadAttach", 1);
					}
				} else {
					//是否允许编辑共享意见，根据表单元素模板是否包含controlShareOpinion
					String url = request.getRequestURI();
					String startURL = request.getContextPath() + "/form/";
					int startIndex = url.indexOf(startURL);
					// allowEditShareOpinion defaults to 1 and drops to 0 as soon as any element
					// template contains "controlShareOpinion". The form id is the path with
					// ".xform" removed, for example "abc.xform" becomes "abc".
					int allowEditShareOpinion = 1;
					if (startIndex > -1) {
						String path = url.substring(startURL.length());
						String formId = path.replace(".xform", "");
						XFormDao xformDao = SpringContextUtil.getBean(XFormDao.class);
						JSONArray array = xformDao.getFormElements(formId);
						for (int i = 0; array != null && i < array.size(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String template = obj.getString("template");
							if (StringUtil.isNotEmpty(template) && template.contains("controlShareOpinion")) {
								allowEditShareOpinion = 0;
								break;
							}
						}
					}
					qParams.put("allowEditShareOpinion", allowEditShareOpinion);//允许编辑共享意见，默认为1
				}
				if (StringUtil.isNotEmpty(todoId) || "-2".equals(nodeId) || "0".equals(nodeId)) {
					newDict.put(XFormConstants.TODO_ID, todoId);
					newDict.put(XFormConstants.TODO_STATUS, todoStatus);
					/**
					 * 获取当前流程节点签批意见权限
					 */
					String redisMetaPriKey = "flow-metadata-" + moduleId + "-" + flowId;
					RedisUtil redisUtil = SpringContextUtil.getBean(RedisUtil.class);
					String flowNodeItemData = StringUtil.nullToEmpty(redisUtil.hget(redisMetaPriKey, nodeId));
					BusinessDataUtil businessDataUtil = SpringContextUtil
							.getBean(BusinessDataUtil.class);
					//流程流转时初始化handleTips，比如可手写签字，录音范围
					if (StringUtil.isNotEmpty(todoId)) {
						// The opinion file is looked up under "flow-{pk}-{pid}-{pnid}". Its three
						// handle-tip values are copied into q with nulls turned into empty
						// strings.
						BusinessDataEntity bde = businessDataUtil.getBusinessDataEntity(pk, new String[] { moduleId });
						String key = "flow-" + pk + "-" + qParams.getString(XFormConstants.PID) + "-"
								+ qParams.getString(XFormConstants.PNID);
						EditOpinionsEntity editOpinionsEntity = bde.getOpinionFiles(key);
						if (editOpinionsEntity != null) {
							qParams.put("handleTips", StringUtil.nullToEmpty(editOpinionsEntity.getHandleTips()));
							qParams.put("handleTipsRange", StringUtil.nullToEmpty(editOpinionsEntity.getHandleTipsRange()));
							qParams.put("handleTipsSpec", StringUtil.nullToEmpty(editOpinionsEntity.getHandleTipsSpec()));
						}
					}
					// The first cached item whose meta_id is "opinion" decides the result, and the
					// loop stops there. allow_edit "1" grants editing, and any other value or a
					// missing value leaves it at 0.
					if (StringUtil.isNotEmpty(flowNodeItemData)) {
						JSONArray metaPris = JSONUtil.str2array(flowNodeItemData);
						for (int i = 0; i < metaPris.size(); i++) {
							JSONObject item = metaPris.getJSONObject(i);
							String metaId = JSONUtil.getString(item, "meta_id", "");
							if (metaId.equals("opinion")) {
								String allowEdit = JSONUtil.getString(item, "allow_edit", "0");
								if ("1".equals(allowEdit)) {
									allowEditOpinion = 1;
								}
								break;
							}
						}
					} else {
						// When the cache is empty, permissions are loaded through
						// BusinessDataUtil. The flow unit id for this record is put in the
						// dictionary first so that lookup can use it.
						newDict.put("flowUnitId",
								businessDataUtil.getFlowUnitId(moduleId, qParams.getString(XFormConstants.PK)));

						FlowMetaPris flowMetaPris = businessDataUtil.getFlowMetaPris(moduleId, flowId, nodeId, newDict);

						if (flowMetaPris != null) {
							FlowMetaPri flowMetaPri = flowMetaPris.getFlowMetaPri("opinion");
							if (flowMetaPri != null && flowMetaPri.isAllowEdit()) {
								allowEditOpinion = 1;
							}
						}
					}
					//是否允许编辑意见签批，根据表单元素模板是否包含controlEditOpinion
					if (1 == allowEditOpinion) {
						String url = request.getRequestURI();
						String startURL = request.getContextPath() + "/form/";
						int startIndex = url.indexOf(startURL);
						if (startIndex > -1) {
							String path = url.substring(startURL.length());
							String formId = path.replace(".xform", "");
							XFormDao xformDao = SpringContextUtil.getBean(XFormDao.class);
							JSONArray array = xformDao.getFormElements(formId);
							for (int i = 0; array != null && i < array.size(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String template = obj.getString("template");
								if (StringUtil.isNotEmpty(template) && template.contains("controlEditOpinion")) {
									allowEditOpinion = 0;
									break;
								}
							}
						}
					}
					qParams.put("allowEditOpinion", allowEditOpinion);
				}
			}
		}

	}

	/**
	 * 移动端使用，通过token来获取用户
	 * 
	 * @param request
	 * @return
	 */
	private User getUserByToken(HttpServletRequest request) {
		// The whole query string is decrypted and split on "&" and "=". Only pairs with exactly
		// two parts are read, so a value that itself holds "=" is skipped. For
		// "a=1&x-auth-token=T", the token is "T". The first x-auth-token pair ends the search even
		// when no user is found. On success the user and unit id are stored in the session, and
		// any exception is printed and gives null.
		String urlParams = request.getQueryString();
		User authUser=null;
		if(StringUtil.hasLength(urlParams)) {
			try {
				urlParams = SuperKit.decrypt(urlParams);
				String[] paramArray = urlParams.split("&");
				if(paramArray!=null && paramArray.length>0) {
					for(String param : paramArray) {
						String[] data=param.split("=");
						if(data!=null && data.length==2) {
							String key = data[0];
							String value = data[1];
							if("x-auth-token".equals(key)) {
								TokenManager tokenManager = SpringContextUtil.getBean(TokenManager.class);
								TokenModel model = tokenManager.getToken(value);
								authUser = AuthUtil.getUser(model);
								logger.info("打开表单通过token获取用户，user="+authUser);
								if (authUser != null) {
									 request.getSession().setAttribute("LOCAL_CLINET_USER", authUser);
									 request.getSession().setAttribute("adminUnitId",
											 authUser.getUnitId());
								}
								return authUser;
							}
						}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return authUser;
	}

	/**
	 * 重置
	 * 
	 * @param request
	 * @param prevLocaleContext
	 * @param previousAttributes
	 */
	private void resetContextHolders(HttpServletRequest request,
			LocaleContext prevLocaleContext, RequestAttributes previousAttributes) {
		// Both holders are reset to the captured values, even when those are null. This clears the
		// binding when nothing was bound before this request.
		LocaleContextHolder.setLocaleContext(prevLocaleContext, false);
		RequestContextHolder.setRequestAttributes(previousAttributes, false);

		if (logger.isTraceEnabled()) {
			logger.trace("Cleared thread-bound request context: " + request);
		}

	}

	/**
	 * Build a {@link LocaleContext} reference for the given request.
	 * <p>
	 * Returns a {@link SimpleLocaleContext} instance holding the request's
	 * locale.
	 * 
	 * @param request
	 *            current HTTP request
	 * @return the corresponding LocaleContext
	 * @see SimpleLocaleContext
	 */
	private LocaleContext buildLocaleContext(HttpServletRequest request) {
		return new SimpleLocaleContext(request.getLocale());
	}

	/**
	 * Build a {@link ServletRequestAttributes} reference for the given request,
	 * if applicable.
	 * 
	 * @param request
	 *            current HTTP request
	 * @param response
	 *            current HTTP response
	 * @param previousAttributes
	 *            any previous request attributes set at the outer FormFilter
	 *            level
	 * @return the corresponding ServletRequestAttributes (may be
	 *         <code>null</code>)
	 * @see ServletRequestAttributes
	 */
	private ServletRequestAttributes buildRequestAttributes(
			HttpServletRequest request, HttpServletResponse response,
			RequestAttributes previousAttributes) {

		// Only a missing or servlet-based earlier binding is replaced with new attributes for this
		// request and response.
		if (previousAttributes == null
				|| previousAttributes instanceof ServletRequestAttributes) {
			return new ServletRequestAttributes(request, response);
		} else {
			return null; // preserve the pre-bound RequestAttributes instance
		}
	}

	private void initContextHolders(HttpServletRequest request,
			LocaleContext localeContext, RequestAttributes requestAttributes) {

		if (localeContext != null) {
			// The false argument makes the binding non-inheritable, so threads started from here
			// do not see it.
			LocaleContextHolder.setLocaleContext(localeContext, false);
		}
		if (requestAttributes != null) {
			RequestContextHolder.setRequestAttributes(requestAttributes, false);
		}
		if (logger.isTraceEnabled()) {
			logger.trace("Bound request context to thread: " + request);
		}

	}

	private boolean isRedirectUrl(HttpServletRequest req, HttpServletResponse resp) {
		return false;
	}

	protected StringBuilder build(HttpContext context, ContextDictionary dictionary) {
		// The ticket is checked against the session user before the loader is looked up, so a
		// mismatch fails with 403 even when no loader exists. If the XFormLoader bean cannot be
		// obtained, the lookup error is swallowed and null is returned.
		User user = SuperKit.getSessionUser();
		this.validate(user, dictionary);
		XFormLoader loader = null;
		try {
			loader = SpringContextUtil.getBean(XFormLoader.class);
		} catch (Exception e) {
		}

		if (loader == null) {
			return null;
		}

		return loader.build(context, dictionary);
	}

	public void superDoFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		// Calls the parent filter directly, skipping the login checks, URL check, headers and
		// context binding done by doFilter.
		super.doFilter(request, response, filterChain);
	}

	/**
	 * 数据安全防护验证
	 * 
	 * @param user
	 * @param dictionary
	 */
	private void validate(User user, ContextDictionary dictionary) {
		// Runs only when the dictionary has a ticket. The decrypted ticket is split on ";;": the
		// first part must equal the current user's id, and the second part is quoted in the log.
		// For example, "u1;;x" is accepted only for user id "u1". A missing user or a mismatch
		// writes a log entry and throws 403 SECURITY_STEAL_LINKS.
		String ticket = dictionary.getString(XFormConstants.TICKET);
		if (StringUtil.isNotEmpty(ticket)) {
			ticket = SuperKit.decrypt(ticket);
			LoggerService loggerService = SpringContextUtil.getBean(LoggerServiceImpl.class);
			String[] userInfo = ticket.split(";;");
			if (user == null || !user.getId().equals(userInfo[0])) {
				// 当前用户与ticket的不一致，记录日志，并返回无权限
				String pk = dictionary.getString(XFormConstants.PK);
				ActlogEntity log = loggerService
						.initEntity(ActlogEntity.class);
				log.setInfoId(pk);
				log.setLogType("0004");
				String operator = user == null ? "" : user.getUserName() + "(" + user.getLogName() + ")";
				String content = operator + "查看-" +
						pk + "; 盗用用户" + userInfo[1] + "的链接，被拒绝";
				log.setContent(content);
				log.setSubType("00030002");
				loggerService.send(log, user, dictionary);
				throw new GeneralServiceException(HttpStatus.FORBIDDEN,
						ErrorStatus.SECURITY_STEAL_LINKS, "");
			}

		}

	}

}
