/*
 * Spring singleton that turns a form id into rendered page markup. build reads the id from the
 * dictionary's __VALUE entry and loads the form definition through XFormDao. It writes the
 * definition and values taken from it (type, module id, module name) into the shared dictionary,
 * which the privilege check and page factory then read. After auth, PageFactory creates the page,
 * Page2 instances are set up with the definition, and the page renders with or without the
 * dictionary depending on watermark text. An empty form id gives null, and a page that renders to
 * null gives a re-login script.
 */
package cn.dalvaro.dreamweb.xform;

import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.xform.dao.XFormDao;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.privilege.privilege.PrivilegeUtil;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

import xsf.Config;
import xsf.IContextDictionary;
import xsf.log.LogManager;
import xsf.util.StringHelper;
import xsf.web.HttpContext;
import xsf.web.ui.IPage;
import xsf.web.ui.Page2;
import xsf.web.ui.PageFactory;

/**
 * One shared instance serves all requests, so per-request state travels only through the
 * dictionary and context passed to build.
 */
@Scope("singleton")
@Component
public class XFormLoader {
	private Logger logger = LoggerFactory.getLogger(XFormLoader.class);
	@Autowired
	private XFormDao xformDao;

	public StringBuilder build(HttpContext context, IContextDictionary dictionary) {
		LogManager.begin(this, "build");
		long timeForm = System.currentTimeMillis();
		// The form id comes from the "__VALUE" entry and is copied under FORM_ID so that auth can
		// read it.
		String formId = dictionary.getString("__VALUE");
		dictionary.put(XFormConstants.FORM_ID, formId);
		boolean view = isView(dictionary);
		StringBuilder formBuffer = null;
		/**
		 * 获取表单内容
		 */
		if (StringHelper.isNotNullAndEmpty(formId)) {
			long timeFormObjectBegin = System.currentTimeMillis();
			JSONObject formObject = xformDao.getForm(dictionary);
			/**
			 * 处理表单关联
			 */
			String associationForm = JSONUtil.getString(formObject, "associationForm");
			// Association is recorded only for forms whose isFormMode is "2" and that name an
			// associated form. The value is written into the q parameters from the request
			// attribute.
			if (context != null && context.getRequest() != null
					&& "2".equals(JSONUtil.getString(formObject, "isFormMode"))
					&& StringUtil.isNotEmpty(associationForm)) {
				Object qObj = context.getRequest().getAttribute(XFormConstants.XFORM_GLOBE_Q);
				if (qObj != null && qObj instanceof JSONObject) {
					JSONObject qParams = JSONUtil.obj2json(qObj);
					qParams.put("associationForm", associationForm);
				}
			}
			// The definition is stored before the empty check below because auth reads it back
			// from the dictionary.
			dictionary.put(XFormConstants.FORM_OBJECT, formObject);
			long timeFormObject = System.currentTimeMillis() - timeFormObjectBegin;
			/**
			 * 获取表单的类型
			 */
			String formType = JSONUtil.getString(formObject, "formType", XFormConstants.FORM_TYPE_WEB);
			dictionary.put(XFormConstants.FORM_TYPE, formType);
			// The module id is taken from M_ID first, then MODULE_ID, then the form's moduleId. It
			// is written back under M_ID only when M_ID was empty.
			String moduleId = dictionary.getString(XFormConstants.M_ID);
			if (!StringUtil.hasLength(moduleId)) {
				moduleId = dictionary.getString(XFormConstants.MODULE_ID);
				if (!StringUtil.hasLength(moduleId)) {
					moduleId = JSONUtil.getString(formObject, "moduleId");
				}
				dictionary.put(XFormConstants.M_ID, moduleId);
			}
			dictionary.put(XFormConstants.MODULE_NAME, JSONUtil.getString(formObject, "moduleName"));
			if (formObject == null || formObject.isEmpty()) {
				logger.error("form not found. formId=" + formId);
				throw new GeneralServiceException("form not found. formId=" + formId);
			}

			long timeCreateBegin = System.currentTimeMillis();
			// From here on the context and its request are used without null checks, so a real
			// HttpContext is required.
			User user = SuperKit.getLoginedUser(context.getRequest());
			/**
			 * 验证用户是否打开对应编码的表单的权限
			 */
			auth(dictionary, user);
			/**
			 * 获取IoC的Id
			 */
			String loadXFormBean = dictionary.getString(XFormConstants.LOAD_XFORM_BEAN);
			// PageFactory receives the bean id from LOAD_XFORM_BEAN, or XFORM_KEY when that entry
			// is empty.
			loadXFormBean = StringUtil.hasLength(loadXFormBean) ? loadXFormBean : XFormConstants.XFORM_KEY;
			IPage page = PageFactory.create(context, formType, loadXFormBean);
			if (page instanceof Page2) {
				Page2 newPage = (Page2) page;
				/**
				 * 初始化页面
				 */
				newPage.init(formObject, dictionary, view);
				// A Page2 whose form has no master after init returns null right away, without
				// rendering.
				if (newPage.getForm().getMaster() == null) {
					return formBuffer;
				}
			}
			long timeCreate = System.currentTimeMillis() - timeCreateBegin;
			long timePageBuildBegin = System.currentTimeMillis();
			BusinessDataEntity datas = XFormUtil.getContextDatas(dictionary);
			// Non-empty watermarkText switches to buildSuportDic, which also receives the
			// dictionary.
			String watermarkText = dictionary.getString("watermarkText");//添加水印
			if (StringUtil.isNotEmpty(watermarkText)) {
				formBuffer = page.buildSuportDic(context.getRequest(), datas, dictionary);
			} else {
				formBuffer = page.build(context.getRequest(), datas);
			}
			long timePageBuild = System.currentTimeMillis() - timePageBuildBegin;
			/**
			 * 是调试模式下，设置耗时header
			 */
			if (SystemConfig.DEBUG) {
				long timeFormEnd = System.currentTimeMillis() - timeForm;
				if (context.getResponse() != null) {
					context.getResponse()
							.setHeader("timeXLoader", "t:" + timeFormEnd + ",formObj=" + timeFormObject
									+ ",create=" + timeCreate + ",build=" + timePageBuild);
				}
			}
			// A null render result is answered with the re-login script instead of null.
			if (formBuffer == null) {
				return getLogout();
			}
		}
		LogManager.end(this, "build");
		return formBuffer;
	}

	private void auth(IContextDictionary dictionary, User user) {
		String formId = dictionary.getString(XFormConstants.FORM_ID);
		Object fo = dictionary.get(XFormConstants.FORM_OBJECT);
		JSONObject formObject = null;
		if (fo instanceof JSONObject) {
			formObject = (JSONObject) fo;
		}
		String bindPrivilege = JSONUtil.getString(formObject, "bindPrivilege");
		String moduleName = JSONUtil.getString(formObject, "moduleName");
		String formName = JSONUtil.getString(formObject, "name");
		// Access is denied only when there is a user, the form names a bindPrivilege, and the user
		// lacks it. A null user or a form without bindPrivilege passes.
		if (user != null && StringUtil.isNotEmpty(bindPrivilege)
				&& !PrivilegeUtil.hasPrivileges(user, bindPrivilege)) {
			String msg = ErrorStatus.SECURITY_PRIVILEGE_EXCEED.getMessage() + " formId=" + formId
					+ ", formName=" + formName + ", moduleName=" + moduleName;
			logger.error(msg);
			throw new GeneralServiceException(HttpStatus.FORBIDDEN,
					ErrorStatus.SECURITY_PRIVILEGE_EXCEED);
		}

	}

	private boolean isView(IContextDictionary dictionary) {
		// View mode is on when either "v" or "V" equals 1.
		return dictionary.getInt("v") == 1 || dictionary.getInt("V") == 1;
	}

	private StringBuilder getLogout() {
		// Shows a re-login alert and sends the top window to Config.CONTEXT_PATH.
		return new StringBuilder("<script>alert('请重新登陆!');top.location.href='")
				.append(Config.CONTEXT_PATH).append("';</script>");
	}

}
