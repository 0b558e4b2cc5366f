/*
 * Builds the HTML for one form page by expanding placeholders in the inherited template and
 * loading the form's data into shared per-thread state. processXSFTag loads the metadata and the
 * business data. The business data comes from a one-shot cached copy when `_cacheTempId` is given,
 * and otherwise from the dictionary. The method then enforces the secrecy-level check, runs the
 * optional per-form CustomXForm hooks (init, before, after), and hands the template to the control
 * services and buildElements. processIncludes then fills the header, scripts, buttons, icons,
 * tabs, footer, verify result, title and flow bar placeholders. Both phases share the dictionary,
 * the FormContext current instance and the instance fields. processXFormPlaceHolders reads
 * NEW_FILE_FLAG and formShowTitle, which processXSFTag writes, so those values are only present
 * once processXSFTag has run.
 */
package cn.dalvaro.dreamweb.xform;

import cn.dalvaro.dreamweb.bean.MessageBean;
import cn.dalvaro.dreamweb.control.constant.ControlValueEntry;
import cn.dalvaro.dreamweb.control.util.ControlHelper;
import cn.dalvaro.dreamweb.exception.ErrorStatus;
import cn.dalvaro.dreamweb.exception.GeneralServiceException;
import cn.dalvaro.dreamweb.init.ProjectConfig;
import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.redis.util.RedisUtil;
import cn.dalvaro.dreamweb.util.DateFormatUtil;
import cn.dalvaro.dreamweb.util.ExprEvaluate;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.util.ValueUtil;
import cn.dalvaro.dreamweb.velocity.VelocityHelper;
import cn.dalvaro.p1000.config.DBPersonalConfig;
import cn.dalvaro.p1000.control.editopinion.EditOpinion;
import cn.dalvaro.p1000.control.editopinion.service.EditOpinionService;
import cn.dalvaro.p1000.control.filecode.service.FileCodeService;
import cn.dalvaro.p1000.control.filerelation.service.FileRelationService;
import cn.dalvaro.p1000.control.fileupload.service.FileUploadService;
import cn.dalvaro.p1000.control.icon.service.IconService;
import cn.dalvaro.p1000.control.primary.constant.PrimaryItem;
import cn.dalvaro.p1000.control.subform.service.SubFormService;
import cn.dalvaro.p1000.flow.dao.FlowDao;
import cn.dalvaro.p1000.flow.entity.FlowNode;
import cn.dalvaro.p1000.flow.entity.FlowNodeInfoList;
import cn.dalvaro.p1000.flow.service.FlowNodeExtendService;
import cn.dalvaro.p1000.module.button.service.ButtonService;
import cn.dalvaro.p1000.module.common.service.CommonService;
import cn.dalvaro.p1000.module.configitem.dao.ConfigItemDao;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPri;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPris;
import cn.dalvaro.p1000.module.configitem.service.ConfigItemService;
import cn.dalvaro.p1000.module.configsetup.service.ConfigSetUpService;
import cn.dalvaro.p1000.module.database.DataBaseSupport;
import cn.dalvaro.p1000.module.dianju.signform.service.SignFormService;
import cn.dalvaro.p1000.module.flowbar.entity.FlowBarEntity;
import cn.dalvaro.p1000.module.flowbar.service.FlowBarService;
import cn.dalvaro.dreamweb.log.entity.ActlogEntity;
import cn.dalvaro.p1000.module.logger.service.LoggerService;
import cn.dalvaro.p1000.module.management.service.SystemManagementService;
import cn.dalvaro.p1000.module.metadata.context.FormContext;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.ContextMetaDataStructs;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.RowMetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.SubRowMetaDataEntity;
import cn.dalvaro.p1000.module.module.service.ModuleGradeService;
import cn.dalvaro.p1000.module.privilege.constant.PrivilegeConstants;
import cn.dalvaro.p1000.module.privilege.privilege.PrivilegeUtil;
import cn.dalvaro.p1000.module.safe.common.service.SafeService;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.module.xform.data.CustomXForm;
import cn.dalvaro.p1000.module.xform.entity.FormElementTag;
import cn.dalvaro.p1000.module.xform.entity.StickyNote;
import cn.dalvaro.p1000.module.xform.service.FormService;
import cn.dalvaro.p1000.module.xform.service.PropertyJointService;
import cn.dalvaro.p1000.module.xform.service.StickyNoteService;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.VelocityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

import xsf.IContextDictionary;
import xsf.io.IOut;
import xsf.io.impl.Out;
import xsf.util.StringHelper;
import xsf.web.Include;
import xsf.web.ui.ScriptVariables;
import xsf.web.ui.xform.Page;

/**
 * Spring's prototype scope gives each lookup its own instance, so the buffers and the moduleType,
 * moduleName and formShowTitle fields belong to one page object rather than being shared across
 * requests.
 */
@Scope("prototype")
@Component(XFormConstants.XFORM_KEY)
public class XFormPage extends Page {
	@Autowired
	private FormService formService;
	@Autowired
	private SubFormService subFormService;
	@Autowired
	private FileUploadService fileUploadService;
	@Autowired
	private FileRelationService fileRelationService;
	@Autowired
	private EditOpinionService editOpinionService;
	@Autowired
	private IconService iconService;
	@Autowired
	private FileCodeService fileCodeService;
	@Autowired
	private DataBaseSupport dataBaseSupport;
	@Autowired
	private ButtonService buttonService;
	@Autowired
	private LoggerService loggerService;
	@Autowired
	private ConfigItemService configItemService;
	@Autowired
	private ConfigItemDao configItemDao;
	@Autowired
	private ModuleGradeService moduleGradeService;
	@Autowired
	private FlowDao dao;
	@Autowired
	private PropertyJointService jointService;
	@Autowired
	private ConfigSetUpService configSetUpService;
	@Autowired
	private StickyNoteService stickyNoteService;
	@Autowired
	private FlowNodeExtendService flowNodeExtendService;
	@Autowired
	private CommonService commonService;

	@Autowired
	private DBPersonalConfig dbPersonalConfig;

	@Autowired
	private SafeService safeService;

	@Autowired
	private SignFormService signFormService;

	@Autowired
	private SystemManagementService systemManagementService;

	private Logger logger = LoggerFactory.getLogger(XFormPage.class);

	/**
	 * Fragments collected through addXFormHeader and processXFormHeader and spliced into the
	 * HEADER placeholder; build empties it first.
	 */
	protected StringBuilder xformHeader = new StringBuilder();
	/**
	 * Script text collected through addXFormScripts and written into the last SCRIPTS placeholder,
	 * followed by the form's own resources.
	 */
	protected StringBuilder xformScripts = new StringBuilder();
	/**
	 * Footer fragments collected through addXFormFooter and written into the last FOOTER
	 * placeholder, followed by the scanning-gun script for new files.
	 */
	protected StringBuilder xformFooter = new StringBuilder();

	/**
	 * Copied from the form in processXSFTag; processFormButtons puts it back into the dictionary,
	 * and a value of "2" suppresses the view log.
	 */
	private String moduleType;
	private String moduleName;

	/**
	 * The record's B0001 value when it is non-empty, otherwise the module name; processFormTitle
	 * writes it into the TITLE placeholder.
	 */
	private String formShowTitle;

	@Autowired
	private FlowBarService flowBarService;
	
	/**
	 * Clears the three buffers before delegating, so fragments from an earlier build on this same
	 * instance are not emitted twice.
	 */
	@Override
	public StringBuilder build(HttpServletRequest request,
			BusinessDataEntity datas) {
		xformHeader.delete(0, xformHeader.length());
		xformScripts.delete(0, xformScripts.length());
		xformFooter.delete(0, xformFooter.length());
		return super.build(request, datas);
	}

	public void processIncludes() {
		processXFormPlaceHolders();
	}

	public void processXSFTag() {
		// Each phase is timed into a local; the totals are only reported as response headers when
		// SystemConfig.DEBUG is on, and otherwise the values are discarded.
		long timeXSFTagBegin = System.currentTimeMillis();
		String formId = dictionary.getString(XFormConstants.FORM_ID);
		User user = SuperKit.getLoginedUser(context.getRequest());
		long timeInitBegin = System.currentTimeMillis();
		// The custom init runs before the element tags are built and the metadata is loaded, so
		// any dictionary changes the custom bean makes are seen by every later step.
		proccessInitCustomForm(formId, dictionary, dictionary.getString(XFormConstants.PK));
		long timeInit = System.currentTimeMillis() - timeInitBegin;

		long timeBuildFormElementTagsBegin = System.currentTimeMillis();
		List<FormElementTag> formElementList = formService.buildFormElementTags(formId);
		long timeBuildFormElementTags = System.currentTimeMillis() - timeBuildFormElementTagsBegin;
		// The tag list is stored on the FormContext current instance so later services in this
		// request can reach it without it being passed along.
		FormContext.getCurrent().setContextFormElementTags(formElementList);

		long timeLoadCtxBegin = System.currentTimeMillis();
		// The context metadata is loaded through getContextDictionary rather than through the page
		// dictionary itself; the structs are read back from FormContext just below.
		XFormUtil.loadContextMetaData(getContextDictionary());
		long timeLoadCtx = System.currentTimeMillis() - timeLoadCtxBegin;
		long timeStructsBegin = System.currentTimeMillis();
		ContextMetaDataStructs contextMetaDataStructs = FormContext.getContextMetaDataStructs();
		BusinessDataEntity contextDatas = null;

		// Temporarily cached form data is used once and then removed from redis
		String cacheTempId = dictionary.getString("_cacheTempId");
		if (StringUtil.hasLength(cacheTempId)) {
			// The cache entry is only used when it is a non-empty String that parses to a non-null
			// entity, and it is deleted only after a successful parse, so an unparsable entry
			// stays in redis.
			String key = "temp:" + cacheTempId;
			RedisUtil redisUtil = SpringContextUtil.getBean(RedisUtil.class);
			Object dataObject = redisUtil.get(false, key);
			if (dataObject != null && dataObject instanceof String) {
				String dataStr = dataObject.toString();
				if (StringUtil.hasLength(dataStr)) {
					contextDatas = BusinessDataEntity.parseJSON(dataStr);
					if (contextDatas != null) {
						redisUtil.del(false, key);
					}
				}
			}
		}

		if (contextDatas == null) {
			// No usable cached copy, so the data is loaded from the dictionary as usual.
			contextDatas = getContextDatas();
		}
		// A null main row means no stored record; it later drives NEW_FILE_FLAG to "1" and skips
		// the view log.
		RowMetaDataEntity rowData = getMainDataRow(contextDatas);

		long timeStructs = System.currentTimeMillis() - timeStructsBegin;
		// The creator check compares A0010's "value" entry with the logged-in user's id; for
		// example, a row whose A0010 value is "u1" viewed by user "u1" sets IS_CREATE_USER to "1".
		// A missing row, field or user gives "0".
		boolean isCreateUser = rowData != null && rowData.getMetaData("A0010") != null && user != null
				&& user.getId().equals(rowData.getMetaData("A0010").getDataValue("value"));
		dictionary.put(XFormConstants.IS_CREATE_USER, isCreateUser ? "1" : "0");
		dictionary.put(XFormConstants.CONTEXT_EXTRA_PAGE, commonService.getExtraPageNumByDict(dictionary.getString(XFormConstants.PK), dictionary));

		// A read-only extra page is forced onto the system flow id with node "-1", before the
		// config items below are loaded with those ids.
		if (dictionary.containsKey("extraPageReadonlyForm")) {
			dictionary.put(XFormConstants.FLOW_ID, XFormConstants.SYSTEM_FLOW_ID_VALUE);
			dictionary.put(XFormConstants.NODE_ID, "-1");
		}
		long timeLoadMetaBegin = System.currentTimeMillis();
		XFormUtil.loadMetaDataConfigItems(dictionary, form.getModuleId());
		long timeLoadMeta = System.currentTimeMillis() - timeLoadMetaBegin;

		long timeNewFileBegin = System.currentTimeMillis();
		formService.proccessFormPrimaryKey(contextMetaDataStructs, formElementList);
		boolean initDataSource = "1".equals(dictionary.getString(XFormConstants.INIT_DATASOURCE));
		// NEW_FILE_FLAG is "0" only when a row exists and INIT_DATASOURCE is not "1"; an existing
		// row opened with INIT_DATASOURCE "1" is still treated as new ("1").
		dictionary.put(XFormConstants.NEW_FILE_FLAG, rowData != null && !initDataSource ? "0" : "1");
		long timeNewFile = System.currentTimeMillis() - timeNewFileBegin;
		moduleType = form.getModuleType();
		moduleName = form.getModuleName();

		String fileTitle = null;
		// contextDatas can only be null here if getContextDatas returned null, so the title lookup
		// is guarded.
		if (contextDatas != null) {
			fileTitle = contextDatas.getMetaDataEntityValue("B0001");
		}
		if (StringUtil.isNotEmpty(fileTitle)) {
			formShowTitle = fileTitle;
		} else {
			formShowTitle = moduleName;
		}
		dictionary.put(XFormConstants.MODULE_TYPE, moduleType);
		// On a failed secrecy-level check, a view-refused log entry is sent first and then a 403
		// GeneralServiceException with MJ_LEVEL_NOT_ENOUGH aborts rendering, so the refused
		// attempt is still recorded.
		if (!XFormUtil.accessMjXform(contextMetaDataStructs, rowData, user)) {
			String pk = dictionary.getString(XFormConstants.PK);
			ActlogEntity log = loggerService.initEntity(ActlogEntity.class);
			log.setInfoId(pk);
			log.setLogType("0004");
			String content = user.getUserName() + "(" + user.getLogName() + ")查看" + moduleName + "-"
					+ log.getRecordFileName(rowData.getMetaDataStringValue("B0001"), pk) + "; 人员涉密等级太低，尝试查看高密级文件，被拒绝";
			log.setContent(content);
			log.setSubType("00040003");
			loggerService.send(log, user, dictionary);
			throw new GeneralServiceException(HttpStatus.FORBIDDEN, ErrorStatus.MJ_LEVEL_NOT_ENOUGH,"");
		}
		
		long timeBeforeInitBegin = System.currentTimeMillis();
		// The before-init hook receives this page and contextDatas and may change them, which is
		// why the main row can be re-read right after.
		proccessBeforeInitXForm(formId, dictionary.getString(XFormConstants.PK), dictionary, contextDatas);
		
		// When there was no stored row, or when `useInitXFormData` is set, the main row is taken
		// again from contextDatas so values the hook put there are used.
		if(rowData == null || dictionary.containsKey("useInitXFormData")) {
			rowData = contextDatas.getMainRowMetaData();
		}
		
		long timeBeforeInit = System.currentTimeMillis() - timeBeforeInitBegin;
		long timeForceDefaultBegin = System.currentTimeMillis();
		FlowMetaPris flowMetaPris = FormContext.getContextFlowMetaPris();
		// Drops every stored field whose flow meta has forceDefault 1, so the control shows its
		// default instead of the saved value.
		setForceDefault(flowMetaPris, rowData);
		
		long timeForceDefault = System.currentTimeMillis() - timeForceDefaultBegin;
		if (flowMetaPris != null) {
			Map<String, FlowMetaPri> map = flowMetaPris.getFlowMetas();
			for (String key : map.keySet()) {
				FlowMetaPri flowMetaPri = map.get(key);
				if (flowMetaPri != null && flowMetaPri.getForceDefault() != null && 1 == flowMetaPri.getForceDefault()
						&& rowData != null) {
					MetaDataEntity meta = rowData.getMetaData(key);
					if (meta != null) {
						rowData.removeMetaData(key);
					}
				}
			}
		}
		// Business data is published only when a row exists; processFormButtons reads it back
		// through FormContext.
		if (rowData != null) {
			FormContext.getCurrent().setBusinessData(contextDatas);
		}
		preload();
		// `_productId` is added to the dictionary before putDictionary so it is visible to
		// expressions evaluated by later controls.
		ExprEvaluate exprEvaluate = new ExprEvaluate();
		String productId = form.getProductId();
		if(StringUtil.hasLength(productId)) {
			dictionary.put("_productId", productId);
		}
		exprEvaluate.putDictionary(dictionary);
		exprEvaluate.putRequest(context.getRequest());
		exprEvaluate.putSession(context.getRequest().getSession());
		FormContext.getCurrent().setExprEvaluate(exprEvaluate);
		long timeHuangArticleBegin = System.currentTimeMillis();
		// Sticky notes are rendered before the controls so their placeholder is already resolved
		// when the services scan the template.
		processXFormHuangArticle();
		if (SystemConfig.DEBUG) {
			long timeHuangArticle = System.currentTimeMillis() - timeHuangArticleBegin;
			if (context.getResponse() != null) {
				context.getResponse().setHeader("timeH", timeHuangArticle + "");
			}
		}
		long timeProcessSubFormBegin = System.currentTimeMillis();
		
		// Sub-form areas are expanded first; buildElements then handles the main-scope tags in the
		// same template.
		processSubForm(template, contextDatas, formElementList);
		long timeProcessSubForm = System.currentTimeMillis() - timeProcessSubFormBegin;
		long timeBuildElementsBegin = System.currentTimeMillis();
		buildElements(template, contextDatas, rowData, formElementList, "main");
		long timeBuildElements = System.currentTimeMillis() - timeBuildElementsBegin;
		long timeProcessBegin = System.currentTimeMillis();
		// Each control family below scans the template for its own tags, with the business data,
		// and replaces them.
		processFileRelation(template, contextDatas, formElementList);
		processFileUpload(template, contextDatas, formElementList);
		processEditOpinion(template, contextDatas, formElementList);
		processIcon(template, contextDatas, formElementList);
		processFileCode(template, contextDatas, formElementList);
		processSidebar(contextDatas, contextMetaDataStructs);
		processFloatOpinion(contextMetaDataStructs);
		long timeProcess = System.currentTimeMillis() - timeProcessBegin;
		long timeAfterBegin = System.currentTimeMillis();
		// The after-init hook runs once the template is fully built, with the same clone-form
		// fallback as the init hooks.
		proccessAfterInitXForm(formId, dictionary.getString(XFormConstants.PK), dictionary, contextDatas);
		long timeAfter = System.currentTimeMillis() - timeAfterBegin;
		long timeFormLogBegin = System.currentTimeMillis();
		// A view log is written only for an existing record and when moduleType is not "2".
		if (rowData != null && !"2".equals(moduleType)) {
			String pk = dictionary.getString(XFormConstants.PK);
			ActlogEntity log = loggerService.initEntity(ActlogEntity.class);
			log.setInfoId(pk);
			log.setLogType("0004");
			String prefix = loggerService.prefixContent(user);
			String content = prefix + "查看" + moduleName + "-"
					+ log.getRecordFileName(contextDatas.getMetaDataEntityValue("B0001"), pk);
			// On a secret system, the B0007 display text is appended to the log content when
			// present.
			if(SuperKit.isSecretSystem()) {
				String mjText = contextDatas.getMetaDataEntityValue("B0007", ControlValueEntry.TEXT.toString());
				if(StringUtil.isNotEmpty(mjText)) {
					content += "-" + mjText;
				}
			}
			log.setContent(content);
			log.setSubType("00040003");
			loggerService.send(log, user, dictionary);
		}
		long timeFormLog = System.currentTimeMillis() - timeFormLogBegin;
		if(SystemConfig.DEBUG) {
			String timeXSFTagContent = "total:" +  (System.currentTimeMillis() - timeXSFTagBegin ) + ",Init=" + timeInit + ",Tags=" + timeBuildFormElementTags + ",Ctx=" +timeLoadCtx +
					",Structs=" + timeStructs + ",Meta=" + timeLoadMeta + ",NewFile=" + timeNewFile + ",ForceDefault=" + timeForceDefault +
					",Bef=" + timeBeforeInit + ",Proc=" + timeProcess + ",Aft=" + timeAfter +  ",Log=" + timeFormLog + ",Sub=" + timeProcessSubForm + ",Elem=" + timeBuildElements;
			if(getHttpContext().getResponse() != null) {
				// A timing value that form controls store in the session under the form id is read
				// once and then removed so it does not carry into the next page.
				String timeFormControl = ValueUtil.getString(context.getRequest().getSession().getAttribute(formId));
				context.getRequest().getSession().removeAttribute(formId);
				getHttpContext().getResponse().setHeader("timeXSFTag", timeXSFTagContent);
				getHttpContext().getResponse().setHeader("timeCtrl", timeFormControl);
			}
		}
	}
	
	private void preload() {
		// Fills inner parameters into the dictionary before the expression evaluator is given that
		// dictionary.
		XFormUtil.preloadInnerParam(dictionary);
	}

	// Falls back to the clone form's custom bean when the form itself has none
	private void proccessInitCustomForm(String formId, IContextDictionary dict, String pk) {
		// The clone form's bean is tried only when no bean named after this form exists; a form
		// with an empty clone id gets no custom init at all.
		boolean doInitCustom = doInitCustomForm(formId, dict, pk);
		if (!doInitCustom) {
			String cloneId = form.getCloneId();
			if (StringUtil.hasLength(cloneId)) {
				doInitCustomForm(cloneId, dict, pk);
			}
		}
	}

	/**
	 * Looks up a Spring bean named XFORM_BEAN_PREFIX plus the form id and calls initCustomForm on
	 * it; it returns true only when that bean was found and called. An empty id returns false
	 * without a lookup.
	 */
	private boolean doInitCustomForm(String formId, IContextDictionary dict, String pk) {
		boolean doInitCustom = false;
		if (StringUtil.hasLength(formId)) {
			String xformBean = XFormConstants.XFORM_BEAN_PREFIX + formId;
			if (SpringContextUtil.exist(xformBean)) {
				CustomXForm customXForm = SpringContextUtil.getBean(xformBean);
				if (customXForm != null) {
					customXForm.initCustomForm(context.getRequest(), dict, pk);
					doInitCustom = true;
				}
			}
		}
		return doInitCustom;
	}

	private void proccessBeforeInitXForm(String formId, String pk, IContextDictionary dict, BusinessDataEntity formPostData) {
		// Same fallback as the init step; cloneId is passed without a length check, but
		// doBeforeInitXForm returns false for an empty id.
		boolean doBeforeInit = doBeforeInitXForm(formId, pk, dict, formPostData);
		if (!doBeforeInit) {
			String cloneId = form.getCloneId();
			doBeforeInitXForm(cloneId, pk, dict, formPostData);
		}
	}

	/**
	 * Same bean lookup as doInitCustomForm; the hook receives this page, the primary key, the
	 * loaded data and the dictionary.
	 */
	private boolean doBeforeInitXForm(String formId, String pk, IContextDictionary dict, BusinessDataEntity formPostData) {
		boolean doBeforeInit = false;
		if (StringUtil.hasLength(formId)) {
			String xformBean = XFormConstants.XFORM_BEAN_PREFIX + formId;
			if (SpringContextUtil.exist(xformBean)) {
				CustomXForm customXForm = SpringContextUtil.getBean(xformBean);
				if (customXForm != null) {
					customXForm.beforeInitXForm(this, pk, formPostData, dict);
					doBeforeInit = true;
				}
			}
		}
		return doBeforeInit;
	}

	private void proccessAfterInitXForm(String formId, String pk, IContextDictionary dict, BusinessDataEntity formPostData) {
		boolean doAfterInit = doAfterInitXForm(formId, pk, dict, formPostData);
		if (!doAfterInit) {
			// Falls back to the clone form's bean only when this form has none.
			doAfterInitXForm(form.getCloneId(), pk, dict, formPostData);
		}
	}

	private boolean doAfterInitXForm(String formId, String pk, IContextDictionary dict, BusinessDataEntity formPostData) {
		boolean doAfterInit = false;
		// Only null is rejected here, so an empty id still builds a bean name from the prefix
		// alone and goes through the exists check.
		if (formId != null) {
			String xformBean = XFormConstants.XFORM_BEAN_PREFIX + formId;
			if (SpringContextUtil.exist(xformBean)) {
				CustomXForm customXForm = SpringContextUtil.getBean(xformBean);
				if (customXForm != null) {
					customXForm.afterInitXForm(this, pk, formPostData, dict);
					doAfterInit = true;
				}
			}
		}
		return doAfterInit;
	}

	protected void processSidebar(BusinessDataEntity contextDatas,
			ContextMetaDataStructs contextMetaDataStructs) {
		// Attached files are processed before relation files, both against the current template.
		formService.processSidebarAttachFiles(template, contextMetaDataStructs, contextDatas);
		formService.processSidebarRelationFiles(template, contextMetaDataStructs, contextDatas);
	}

	protected void buildElements(StringBuilder content,
			BusinessDataEntity datas, RowMetaDataEntity row,
			List<FormElementTag> elements, String scope) {
		// The scope string tells XFormUtil which tags to expand; processXSFTag passes "main".
		XFormUtil.buildElements(this, content, datas, row, elements, scope);
	}
	
	
	protected void processSubForm(StringBuilder xformTemplate,
			BusinessDataEntity datas, List<FormElementTag> elements) {
		// Each process* hook here hands this page, the template and the tag list to one service;
		// being protected, a subclass can replace any single step.
		subFormService.processSubForm(this, xformTemplate, datas, elements);
	}

	protected void processFileUpload(StringBuilder xformTemplate,
			BusinessDataEntity datas, List<FormElementTag> elements) {
		fileUploadService.process(this, xformTemplate, datas, elements);
	}

	protected void processFileRelation(StringBuilder xformTemplate,
			BusinessDataEntity datas, List<FormElementTag> elements) {
		fileRelationService.process(this, xformTemplate, datas, elements);
	}

	protected void processEditOpinion(StringBuilder xformTemplate,
			BusinessDataEntity datas, List<FormElementTag> elements) {
		editOpinionService.process(this, xformTemplate, datas, elements);
	}

	protected void processIcon(StringBuilder xformTemplate,
			BusinessDataEntity datas, List<FormElementTag> elements) {
		iconService.process(this, xformTemplate, datas, elements);
	}

	protected void processFileCode(StringBuilder xformTemplate,
			BusinessDataEntity datas, List<FormElementTag> elements) {
		fileCodeService.process(this, xformTemplate, datas, elements);
	}

	protected void processXFormHeader() {
		// Header order is global styles, then the form's CSS include, then the generated hide
		// rules, all in one block at the first HEADER placeholder.
		String formId = dictionary.getString(XFormConstants.FORM_ID);
		String style = getStyles();
		String formStyle = IncludeHelper.includeFormResource(form, formId, context.getRequest(),
				Include.IncludeType.CSS);
		String pageStyle = getPageStyle(dictionary);

		addXFormHeader(style);
		addXFormHeader(formStyle);
		addXFormHeader(pageStyle);
		replaceFirst(template, XFormConstants.HEADER, xformHeader.toString());
		// The session skin defaults to empty and is overridden by a non-empty formColor from the
		// form object.
		String skin = (String) context.getRequest().getSession().getAttribute("portal_skin");
		skin = StringUtil.nullToEmpty(skin);
		
		if(dictionary.containsKey(XFormConstants.FORM_OBJECT)) {
			JSONObject formObject = (JSONObject) dictionary.get(XFormConstants.FORM_OBJECT);
			String formColor = JSONUtil.getString(formObject, "formColor");
			if(StringUtil.hasLength(formColor)) {
				skin = formColor;
			}
		}
		replaceFirst(template, XFormConstants.PORTAL_SKIN, skin);

		String userFontSize = (String) context.getRequest().getSession().getAttribute("CustomListStyle");
		// With no CustomListStyle in the session, FONT_SIZE_SMALL is used.
		if (StringUtil.isEmpty(userFontSize)) {
			userFontSize = XFormConstants.FONT_SIZE_SMALL;
		}
		replaceFirst(template, XFormConstants.USER_FONT_SIZE, userFontSize);
	}

	protected String getPageStyle(IContextDictionary dict) {
		// Builds a CSS block that hides elements. For autohideClass "a,b" the first part becomes
		// ".a,.b" followed by "{display:none;}". Entries containing "<" are skipped.
		String innerStyle = "";
		String autoHideClass = getFlowAutoHideClass(dict);
		if (StringUtil.isNotEmpty(autoHideClass)) {
			String[] classList = autoHideClass.split(",");
			List<String> newClass = new ArrayList<String>();
			for (String _class : classList) {
				if (_class.indexOf("<") == -1) {
					newClass.add(_class);
				}
			}
			innerStyle = String.join(",", newClass);
			innerStyle = innerStyle.replace(",", ",.");
			innerStyle = "." + innerStyle.trim();
			innerStyle = innerStyle + "\n{display:none;} \n\n";
		}

		@SuppressWarnings("unchecked")
		List<String> hideList = (List<String>) dict.get("_HideWhenEmptyList");
		// Each hide-when-empty id is prefixed with "#", so the list ["x","y"] adds "#x,#y"
		// followed by its own display:none rule.
		if (hideList != null && hideList.size() > 0) {
			for (int i = 0; i < hideList.size(); i++) {
				if (hideList.get(i).indexOf("<") == -1) {
					innerStyle = innerStyle + "#" + hideList.get(i);
					if (hideList.size() - 1 != i) {
						innerStyle = innerStyle + ",";
					}
				}
			}
			innerStyle = innerStyle + "\n{display:none;} \n";
		}
		String pageStyle = "";
		// A blank result yields "" instead of an empty style element.
		if (StringUtil.isNotBlank(innerStyle)) {
			pageStyle = "<style type=\"text/css\"> \n" + innerStyle + "</style>\n";
		}
		return pageStyle;
	}

	protected String getPageScript(IContextDictionary dict) {
		// Emits one guarded domCtrlShowHide call per rule. The whole autohideClass string goes
		// into a single call, and each hide-when-empty id gets its own call; unlike getPageStyle,
		// entries containing "<" are kept here.
		String innerScript = "";
		String autoHideClass = getFlowAutoHideClass(dict);
		if (StringUtil.isNotEmpty(autoHideClass)) {
			innerScript = innerScript + "domCtrlShowHide&&domCtrlShowHide('" + autoHideClass + "');\n";
		}
		@SuppressWarnings("unchecked")
		List<String> hideList = (List<String>) dict.get("_HideWhenEmptyList");
		if (hideList != null && hideList.size() > 0) {
			for (int i = 0; i < hideList.size(); i++) {
				innerScript = innerScript + "domCtrlShowHide&&domCtrlShowHide('" + hideList.get(i) + "');\n";
			}
		}
		String pageScript = "";
		if (StringUtil.isNotBlank(innerScript)) {
			pageScript = "<script> \n" + innerScript + "</script>\n";
		}
		return pageScript;
	}

	private String getFlowMsgBoxForm(IContextDictionary dictionary) {
		return getFlowFormValue(dictionary, "msgboxFormid");
	}

	private String getFlowAutoHideClass(IContextDictionary dict) {
		return getFlowFormValue(dict, "autohideClass");
	}

	/**
	 * Returns "" when the flow-form item is missing or lacks the key, so callers can test with
	 * hasLength.
	 */
	private String getFlowFormValue(IContextDictionary dict, String key) {
		JSONObject flowFormItem = getFlowFormItem(dict);
		if (flowFormItem != null && flowFormItem.containsKey(key)) {
			return JSONUtil.getString(flowFormItem, key);
		} else {
			return "";
		}
	}

	private JSONObject getFlowFormItem(IContextDictionary dict) {
		String moduleId = dict.getString(XFormConstants.MODULE_ID);
		String nodeId = dict.getString(XFormConstants.NODE_ID);
		String flowId = dict.getString(XFormConstants.FLOW_ID);
		// An empty node id is looked up as node "0".
		if (StringUtil.isEmpty(nodeId)) {
			nodeId = "0";
		}	
		return configItemService.getFlowForm(moduleId, flowId, nodeId,null);
	}

	protected void processXFormScripts() {
		String scripts = getScripts();
		addXFormScripts(scripts);
		// The last SCRIPTS placeholder receives the script buffer and then the form's resources,
		// each separated by a newline.
		replaceLast(template, XFormConstants.SCRIPTS, "\n" + xformScripts.toString() + "\n" + form.getReousrces());
	}

	private void replaceLast(StringBuilder str, String regex, String replacement) {
		// The target is matched as literal text, not as a pattern, at its last occurrence.
		replace(str.lastIndexOf(regex), str, regex, replacement);
	}

	private void replaceFirst(StringBuilder str, String regex, String replacement) {
		replace(str.indexOf(regex), str, regex, replacement);
	}

	/**
	 * A missing target (index -1) leaves the template unchanged. Otherwise a new builder is made
	 * and installed through setTemplate, so every caller passes the current template field again
	 * rather than keeping an old reference. For example, "ab{H}cd" with "{H}" replaced by "X"
	 * gives "abXcd".
	 */
	private void replace(int index, StringBuilder str, String regex, String replacement) {
		if (index > -1) {
			String headStr = str.substring(0, index);
			String tailStr = str.substring(index + regex.length());
			setTemplate(new StringBuilder(headStr).append(replacement).append(tailStr));
		}
	}

	protected void processXFormFooter() {
		String formId = dictionary.getString(XFormConstants.FORM_ID);
		String formJavaScript = "";
		String cloneId = form.getCloneId();
		// Scripts from the clone form's resources come before the form's own scripts, so the
		// form's code loads after the clone's.
		if (StringUtil.hasLength(cloneId)) {
			formJavaScript += IncludeHelper.includeCloneTypeResource(cloneId, context.getRequest(), Include.IncludeType.JavaScript);
		}
		formJavaScript += IncludeHelper.includeFormResource(form, formId, context.getRequest(), Include.IncludeType.JavaScript);
		// Page show/hide calls and the optional handwriting scripts follow the form scripts; the
		// snapshot and table-sorting scripts are appended after them.
		formJavaScript += getPageScript(dictionary);
		formJavaScript += getJGScript(context.getRequest(), dictionary);
		formJavaScript += "    <script type=\"text/javascript\" src=\"" + context.getRequest().getContextPath()
				+ "/external/ofd/js/formSnapshot.js\"></script>\n    <script type=\"text/javascript\" src=\""
				+ context.getRequest().getContextPath()
				+ "/external/ofd/js/html2canvas.min.js\" charset=\"utf-8\"></script>\n";
		formJavaScript +="<script type='text/javascript' src='../external/tabledragger/table-dragger.js'></script>\n";
		formJavaScript +="<script type='text/javascript' src='../external/sortablejs/Sortable.min.js'></script>\n";				
		addXFormFooter(formJavaScript);
		String scanningGunScript = "";
		String isNewFlag = dictionary.getString(XFormConstants.NEW_FILE_FLAG);
		// The scanning-gun input script is added only for new files and is placed after the footer
		// buffer.
		if ("1".equalsIgnoreCase(isNewFlag)) {
			String moduleId = dictionary.getString(XFormConstants.MODULE_ID);
			scanningGunScript = XFormUtil.scanningGunAutoInput(moduleId, context.getRequest().getContextPath());
		}

		replaceLast(template, XFormConstants.FOOTER, xformFooter.toString() + "\n" + scanningGunScript);
	}

	private String getJGScript(HttpServletRequest request, IContextDictionary dictionary) {
		// Returns the handwriting library's script and link tags under the request context path
		// only when JG_HANDWRITE_OPEN is present and equals 1; otherwise it returns "".
		if (dictionary.containsKey("JG_HANDWRITE_OPEN") && dictionary.getInt("JG_HANDWRITE_OPEN") == 1) {
			String contextPath = request.getContextPath();
			return "<script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/jquery.i18n.properties.min.js\"></script>\n"
					+ "    <link rel=\"stylesheet\" href=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/core/theme-color.css\">\n"
					+ "    <link rel=\"stylesheet\" href=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/dialog/artDialog/ui-dialog.css\">\n"
					+ "    <link rel=\"stylesheet\" href=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/core/kinggrid.plus.css\">\n"
					+ "    <link rel=\"stylesheet\" href=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/css/search.css\">\n"
					+ "    <!-- <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/excanvas.js\"></script> -->\n"
					+ "    <!-- <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/promise.min.js\"></script> -->\n"
					+ "    <!--<script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/html2canvas.min.js\"></script><!-- 定制js -->\n\n\n"
					+ "    <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/core/kinggrid.min.js\"></script>\n"
					+ "    <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/core/kinggrid.plus.min.js\"></script>\n"
					+ "    <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/dialog/artDialog/dialog-min.js\"></script>\n"
					+ "    <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/signature.min.js\"></script>\n"
					+ "    <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/signature.pc.min.js\"></script>\n"
					+ "    <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/password.min.js\"></script>\n"
					+ "    <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/signature_pad.min.js\"></script>\n"
					+ "    <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/jquery.qrcode.min.js\"></script>\n"
					+ "\n"
					+ "    <!--\n"
					+ "    <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/signature.all.min.js\"></script>\n"
					+ "    -->\n"
					+ "    <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/qrcode.min.js\"></script>\n"
					+ "    <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/jsQR.js\"></script>\n"
					+ "    <script type=\"text/javascript\" src=\"" + contextPath
					+ "/p1000/module/jg/resource/js/kinggrid/search.js\" charset=\"utf-8\"></script>";
		}
		return "";
	}

	protected void processXFormPlaceHolders() {
		long timeQBegin = System.currentTimeMillis();
		String projectPath = "";
		// PROJECT_PATH becomes "/" plus the project name, or "" when none is configured.
		if (StringHelper.isNotNullAndEmpty(ProjectConfig.PROJECT)) {
			projectPath = "/" + ProjectConfig.PROJECT;
		}
		replaceFirst(template, XFormConstants.PROJECT_PATH, projectPath);
		replaceFirst(template, XFormConstants.PROJECT_ID, SuperKit.getProjectId());
		// The bottom button area maps to an empty container class; any other area becomes the
		// layout prefix plus the area name.
		String buttonArea = XFormConstants.BUTTON_AREA_BOTTOM.equals(form.getButtonArea()) ? "" : XFormConstants.XFORM_LAYOUT_BUTTON_PREFIX + form.getButtonArea();
		replaceFirst(template, XFormConstants.XFORM_CONTAINER, buttonArea);
		User user = SuperKit.getLoginedUser(context.getRequest());
		String userId = user.getId();

		Object xformGlobeQ = context.getRequest().getAttribute(XFormConstants.XFORM_GLOBE_Q);
		JSONObject flowFormItem = getFlowFormItem(dictionary);
		// The global settings object is filled in only when the request already holds a JSONObject
		// under XFORM_GLOBE_Q; it is then exported to the page as a script variable.
		if (xformGlobeQ != null && xformGlobeQ instanceof JSONObject) {
			JSONObject xformGlobe = (JSONObject) xformGlobeQ;
			xformGlobe.put(XFormConstants.NEW_FILE_FLAG, dictionary.getString(XFormConstants.NEW_FILE_FLAG));
			xformGlobe.put(XFormConstants.USER_ID, userId);
			xformGlobe.put(XFormConstants.VALIDATE_REQUIRED, form.getMustFill());

			xformGlobe.put(XFormConstants.LOG_LEVEL, SystemConfig.LOG4J_LOG_LEVEL);
			// The node id is copied into the settings only for node "-7".
			if ("-7".equals(dictionary.getString(XFormConstants.NODE_ID))) {
				xformGlobe.put(XFormConstants.NODE_ID, dictionary.getString(XFormConstants.NODE_ID));
			}
			String rememberScreenPreview = dbPersonalConfig.getString(userId,
					"GW-GENERAL-0027");
			// Remembering the screen preview is on ("1") unless the user's personal setting is
			// present and differs from "1".
			if (StringUtil.isEmpty(rememberScreenPreview) || "1".equals(rememberScreenPreview)) {
				xformGlobe.put(XFormConstants.REMEMBER_SCREEN_PREVIEW, "1");
			} else {
				xformGlobe.put(XFormConstants.REMEMBER_SCREEN_PREVIEW, "-1");
			}

			boolean screenPreview = false;
			String openScreenPreview = dbPersonalConfig.getString(userId, "GW-GENERAL-0017");
			// A personal preview setting, when present, wins; otherwise the flow form's showScreen
			// value "1" turns the preview on.
			if (StringUtil.hasLength(openScreenPreview)) {
				screenPreview = "1".equalsIgnoreCase(openScreenPreview) ? true : false;
			} else {
				String showScreen = flowFormItem.getString("showScreen");
				if ("1".equals(showScreen)) {
					screenPreview = true;
				}
			}

			if (screenPreview) {
				xformGlobe.put(XFormConstants.OPEN_SCREEN_PREVIEW, "1");
			} else {
				xformGlobe.put(XFormConstants.OPEN_SCREEN_PREVIEW, "-1");
			}

			// The configured rate is in twelfths; converted to a percentage
			String rate = SuperKit.getStringFromDBConfig("GW-GENERAL-0013");
			// This uses integer division, so a rate of 6 gives 100 * 6 / 12 = 50, and a rate of 5
			// gives 500 / 12 = 41.
			int leftWidth = 100 * parseRate(rate) / 12;
			xformGlobe.put(XFormConstants.OPEN_SCREEN_RATE, leftWidth);

			// Defaults to 1 when the system config has no value.
			xformGlobe.put(XFormConstants.DRAFT_TEMP_SAVE, SuperKit.getIntFromDBConfig("SYS-ATTACH-0052", 1));
			xformGlobe.put(XFormConstants.OPEN_ATTACH_SAME_NAME_CHECK, SuperKit.getStringFromDBConfig("SYS-ATTACH-0051", "-1"));
			String defaultLocation = dbPersonalConfig.getString(userId, "GW-GENERAL-0018");
			// The user's preview location wins, and the system setting is used when it is empty.
			xformGlobe.put(XFormConstants.OPEN_SCREEN_PREVIEW_LOCATION, StringUtil.isEmpty(defaultLocation)
					? SuperKit.getStringFromDBConfig("GW-GENERAL-0025") : defaultLocation);
			xformGlobe.put(XFormConstants.IS_ADMIN, SuperKit.isAdmin(user));
			xformGlobe.put(XFormConstants.SHOW_VERIFY, SystemConfig.FORM_SHOW_VERIFY);
			xformGlobe.put(XFormConstants.BUTTON_MODE, SystemConfig.FORM_BUTTON_MODE);
			scripts.put(XFormConstants.XFORM_GLOBE_Q, new ScriptVariables(XFormConstants.XFORM_GLOBE_Q, xformGlobe));
			JSONObject config = new JSONObject();
			config.put("propertyJoin", jointService.getFormPropertyJoinItems(form.getId()));
			scripts.put(XFormConstants.XFORM_FORM_CONFIG_DATA, new ScriptVariables(XFormConstants.XFORM_FORM_CONFIG_DATA, config));
			String msgboxForm = getFlowMsgBoxForm(dictionary);
			if (StringUtil.hasLength(msgboxForm)) {
				boolean enableMsgBox = false;
				// For the check-change box id, the message box is enabled only when that system
				// check is "1" and the record has at least one changed handwriting attachment; any
				// other box id is always enabled.
				if (XFormConstants.MSGBOX_ID_ALLOW_CHECK_CHANGE.equals(msgboxForm)) {
					String enableCheck = SuperKit.getStringFromDBConfig("SYS-CHECK-CHANGE-0001");
					if ("1".equals(enableCheck)) {
						String pk = dictionary.getString(XFormConstants.PK);
						JSONObject data = signFormService.getChangedHandwritingAttach(pk);
						int count = JSONUtil.getInt(data, "count");
						if (count > 0) {
							enableMsgBox = true;
						}
					}
				} else {
					enableMsgBox = true;
				}
				if (enableMsgBox) {
					JSONObject msgForm = formService.getForm(msgboxForm);
					xformGlobe.put("msgBoxForm", msgboxForm);
					xformGlobe.put("msgBoxFormTitle", JSONUtil.getString(msgForm, "name"));
				}
			}
			xformGlobe.put("currentServerTime", DateFormatUtil.getCurrentTime());
			String isNewFlag = dictionary.getString(XFormConstants.NEW_FILE_FLAG);
			// Signature validation is flagged only for existing records whose module requires it.
			boolean valid = safeService.needValidSignature(form.getModuleId());
			if (valid && !"1".equalsIgnoreCase(isNewFlag)) {
				xformGlobe.put("needValidSignature", true);
			}
			xformGlobe.put("viewAttachUseSignMode", SuperKit.getStringFromDBConfig("SYS-OPINION-0005", "-1"));
			String isopenHandwrite = JSONUtil.getString(flowFormItem,"isopenHandwrite", "-1");
			xformGlobe.put("isopenHandwrite", isopenHandwrite);
			xformGlobe.put("webHandWriteProduct", SuperKit.getStringFromDBConfig("SYS-ATTACH-0077",""));

			boolean backendAdmin = PrivilegeUtil.hasPrivileges(user, PrivilegeConstants.PRIVILEGE_BACKEND_ADMIN);
			// Backend administrators get 2 when the form style lookup reports "success" and 1
			// otherwise; other users get no backendAdmin key.
			if(backendAdmin) {
				MessageBean styleRes = systemManagementService.getFormStyle(dictionary);
				if(styleRes != null && "success".equals(styleRes.getType())) {
					xformGlobe.put("backendAdmin", 2);
				} else {
					xformGlobe.put("backendAdmin", 1);
				}
			}
		}
		if(SystemConfig.DEBUG) {
			long timeQ = System.currentTimeMillis() - timeQBegin;
			getHttpContext().getResponse().setHeader("timeQ", timeQ + "");
		}
		
		long timeHeaderBegin = System.currentTimeMillis();
		// The remaining placeholders are filled in a fixed order: header, scripts, buttons and
		// icon, file tabs, footer, verify result and title, then flow bar.
		processXFormHeader();
		if(SystemConfig.DEBUG) {
			long timeHeader = System.currentTimeMillis() - timeHeaderBegin;
			getHttpContext().getResponse().setHeader("timeHeader", timeHeader + "");
		}
		long timeScriptsBegin = System.currentTimeMillis();
		processXFormScripts();
		if(SystemConfig.DEBUG) {
			long timeScripts = System.currentTimeMillis() - timeScriptsBegin;
			getHttpContext().getResponse().setHeader("timeS", timeScripts + "");
		}
		long timeButtonsBegin = System.currentTimeMillis();
		processFormButtons();
		processFormIcon();
		if(SystemConfig.DEBUG) {
			long timeButtons = System.currentTimeMillis() - timeButtonsBegin;
			getHttpContext().getResponse().setHeader("timeBtn", timeButtons + "");
		}
		long timeFileTabsBegin = System.currentTimeMillis();
		processFileTabs();
		if(SystemConfig.DEBUG) {
			long timeFileTabs = System.currentTimeMillis() - timeFileTabsBegin;
			getHttpContext().getResponse().setHeader("timeTs", timeFileTabs + "");
		}
		long timeFooterBegin = System.currentTimeMillis();
		processXFormFooter();
		if(SystemConfig.DEBUG) {
			long timeFooter = System.currentTimeMillis() - timeFooterBegin;
			getHttpContext().getResponse().setHeader("timeFooter", timeFooter + "");
		}
		
		long timeTitleBegin = System.currentTimeMillis();
		processVerifyResult();
		processFormTitle();
		if(SystemConfig.DEBUG) {
			long timeTitle = System.currentTimeMillis() - timeTitleBegin;
			getHttpContext().getResponse().setHeader("timeTitle", timeTitle + "");
		}
		long timeFlowBarBegin = System.currentTimeMillis();
		processFlowBar();
		if(SystemConfig.DEBUG) {
			long timeFlowBar = System.currentTimeMillis() - timeFlowBarBegin;
			getHttpContext().getResponse().setHeader("timeBar", timeFlowBar + "");
		}
	}

	private void processXFormHuangArticle() {
		User user = SuperKit.getLoginedUser(context.getRequest());
		String userId = user.getId();
		// This work runs only when the template holds the sticky-note placeholder; the view
		// template is rendered even when there are no notes.
		if (template.toString().contains(XFormConstants.HUANG_ARTICLE)) {
			String pk = dictionary.getString(XFormConstants.PK);
			List<StickyNote> stickyNotes = stickyNoteService.queryByFid(pk);
			if(stickyNotes != null && stickyNotes.size() > 0) {
				// Only the creator of a sticky note may delete it
				for(StickyNote stickyNote : stickyNotes) {
					// Marks each note deletable only for its creator.
					if(stickyNote.getCreateUserId().equals(userId)) {
						stickyNote.setCanDelete(true);
					}else {
						stickyNote.setCanDelete(false);
					}
				}
			}

			VelocityContext velocityContext = new VelocityContext();
			velocityContext.put("stickyNotes", stickyNotes);
			String renderResult = VelocityHelper.render("/runtime/stickynote/stickynote-view.vm", velocityContext);
			replaceLast(template, XFormConstants.HUANG_ARTICLE, renderResult);
		}
	}

	@Deprecated
	protected void processSystemConfig() {
		// Publishes four config values as the XFORM_SYSTEM_CONFIG script variable.
		String bjIsSms = SuperKit.getStringFromDBConfig("GRSW-BJ-0005");
		String bjSmsContent = SuperKit.getStringFromDBConfig("GRSW-BJ-0006");
		String fyIsSms = SuperKit.getStringFromDBConfig("SYS-FY-0007");
		String fySmsContent = SuperKit.getStringFromDBConfig("SYS-FY-0008");
		JSONObject systemConfig = new JSONObject();
		systemConfig.put(XFormConstants.BJ_IS_SMS, bjIsSms);
		systemConfig.put(XFormConstants.BJ_SMS_CONTENT, bjSmsContent);
		systemConfig.put(XFormConstants.FY_IS_SMS, fyIsSms);
		systemConfig.put(XFormConstants.FY_SMS_CONTENT, fySmsContent);
		scripts.put(XFormConstants.XFORM_SYSTEM_CONFIG, new ScriptVariables(XFormConstants.XFORM_SYSTEM_CONFIG,systemConfig));

	}
	protected void processFloatOpinion(ContextMetaDataStructs contextMetaDataStructs) {
		// Renders the opinion view into the first FLOAT_OPINION placeholder using data re-read
		// from the dictionary, not the cached copy used by processXSFTag.
		if(template!=null&&template.indexOf(XFormConstants.FLOAT_OPINION) > -1) {
			BusinessDataEntity contextDatas = getContextDatas();
			RowMetaDataEntity rowData = getMainDataRow(contextDatas);
			EditOpinion view = SpringContextUtil.getBean(EditOpinion.class);
			view.setParameter("context_all_meta_datas", contextMetaDataStructs);
			IOut out = new Out();
			view.doView(this, dictionary, contextDatas, rowData, out);
			replaceFirst(template, XFormConstants.FLOAT_OPINION, out.toString());
		}
	}
	protected void processFlowBar() {
		if(template != null && template.indexOf(XFormConstants.FLOWBAR) > -1) {
			RowMetaDataEntity rowData = null;
			String isNewFlag = dictionary.getString(XFormConstants.NEW_FILE_FLAG);
			// Row data is loaded only for existing files; new files pass a null row, so the flow
			// id and status are looked up from nothing.
			if (!"1".equalsIgnoreCase(isNewFlag)) {
				BusinessDataEntity contextDatas = getContextDatas();
				rowData = getMainDataRow(contextDatas);
			}
			String pk =  dictionary.getString(XFormConstants.PK);
			String flowId = ControlHelper.getDataValue(rowData, PrimaryItem.FLOW_ID.toString(), ControlValueEntry.VALUE);
			String status = ControlHelper.getDataValue(rowData, PrimaryItem.STATUS.toString(), ControlValueEntry.VALUE);
			String moduleId = dictionary.getString(XFormConstants.MODULE_ID);
			String nodeId = dictionary.getString(XFormConstants.NODE_ID);
			String renderResult = "";
			// Node "-3" gets no bar; its placeholder is replaced with "".
			if(!"-3".equals(nodeId)){
			
				List<FlowBarEntity> list = flowBarService.flowBar(pk,status,flowId, nodeId, isNewFlag, moduleId);

				VelocityContext velocityCtx = new VelocityContext();
				
				velocityCtx.put("list", list);
				if(list != null && (!list.isEmpty())) { 
					// Equal widths per step; the last step takes the rounding remainder
					BigDecimal avg = new BigDecimal((100.0 / list.size())); 
					Double width = avg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					Double lastWidth = 100 - (width * (list.size()-1));
					velocityCtx.put("width", width + "%");
					velocityCtx.put("lastWidth", lastWidth + "%");
					renderResult = VelocityHelper.render(XFormConstants.FLOWBAR_TEMPLATE, velocityCtx); 
				}
			}
			replaceFirst(template, XFormConstants.FLOWBAR, renderResult);
		}
	}

	protected void processFormTitle() {
		// Uses formShowTitle, which processXSFTag sets.
		replaceFirst(template, XFormConstants.TITLE, formShowTitle);
	}

	protected void processVerifyResult() {
		// The verify-result template is always rendered with an empty list here.
		JSONArray verifyResults = new JSONArray();
		VelocityContext velocityCtx = new VelocityContext();
		velocityCtx.put("list", verifyResults);
		String renderResult = VelocityHelper.render(XFormConstants.VERIFY_RESULT_TEMPLATE, velocityCtx);
		replaceLast(template, XFormConstants.VERIFY_RESULT, renderResult);
	}

	protected void processFormButtons() {
		dictionary.put(XFormConstants.MODULE_TYPE, moduleType);
		String renderResult;
		String nestedForm = dictionary.getString("nestedForm");
		String hideButtonBar = dictionary.getString("hideButtonBar");
		// Nested forms, or a request asking to hide the button bar, get an empty button area.
		if (ValueUtil.getBoolean(nestedForm) || ValueUtil.getBoolean(hideButtonBar)) {
			renderResult = "";
		} else {
			renderResult = buttonService.flowButton(FormContext.getCurrent().getBusinessData(), dictionary, context.getRequest());
		}
		replaceLast(template, XFormConstants.BUTTONS, renderResult);
		if(SystemConfig.DEBUG) {
			String flowBtn = dictionary.getString("time-getFlowButtons");
			if (getHttpContext().getResponse() != null) {
				getHttpContext().getResponse().setHeader("timeFlowBtn", flowBtn);
			}
		}
	}

	protected void processFormIcon() {
		// Templates without the ICONS placeholder skip every lookup below.
		if (template.indexOf(XFormConstants.ICONS) < 0) {
			return;
		}
		String flowId = dictionary.getString(XFormConstants.FLOW_ID);
		String moduleId = dictionary.getString(XFormConstants.MODULE_ID);
		String pid = dictionary.getString(XFormConstants.PID);
		String unitId = SuperKit.getTenantUnitId();
		// When a module is known but the flow id is empty or is the system flow, the module's
		// first flow for the resolved unit is used instead.
		if (StringUtil.isNotEmpty(moduleId) && (StringUtil.isEmpty(flowId) || flowId.equals(XFormConstants.SYSTEM_FLOW_ID_VALUE))) {
			flowId = configItemDao.getFirstFlowId(moduleId, unitId,getUnit(unitId,moduleId));
			
		}
		FlowNode node = dao.getDraftNodeByFlowIdAndModuleId(flowId,moduleId);
		
		int count=flowNodeExtendService.queryNodeSystemExplainCount(flowId,"");
		String nodeId = node!=null?node.getNodeId():"";
		String dictNodeId = dictionary.getString(XFormConstants.NODE_ID);
		// A dictionary node id other than empty or "0" overrides the draft node.
		if(StringUtil.hasLength(dictNodeId)&&!dictNodeId.equals("0")) {
			nodeId = dictNodeId;
		}
		String newFlowId = "";
		String newNodeId = nodeId;
		// The newest node info replaces the flow and node and recounts explanations. When no node
		// info is found, newFlowId stays "" and the count from the first query is kept.
		if(!nodeId.isEmpty() && !nodeId.equals("0")) {
			FlowNode flowNode=flowNodeExtendService.queryNodeNewInfo(nodeId,moduleId,unitId);
			if(flowNode != null) {
				newFlowId = flowNode.getFlowId();
				newNodeId = flowNode.getNodeId();
				count=flowNodeExtendService.queryNodeSystemExplainCount(newFlowId,"");
			}
		}
		if (count>0) {
			FlowNodeInfoList flowNodeInfo = flowNodeExtendService.queryNodeSystemExplainInfo(newFlowId, newNodeId);
			// The icon turns red when the node has non-empty mark or risk content.
			boolean isRedIcon = flowNodeInfo!=null&&(!flowNodeInfo.getMarkContent().isEmpty()||!flowNodeInfo.getRiskContent().isEmpty());
			replaceLast(template, XFormConstants.ICONS, "<i class='xform-icons-system " + (isRedIcon ? "redicon" : "")
					+ "' title=\"查看体系说明\" onclick=\"Public.showSystemExplain({moduleId:'"
					+ jsAttrString(moduleId) + "',flowId:'" + jsAttrString(newFlowId) + "',pid:'" + jsAttrString(pid)
					+ "',nodeId:'" + jsAttrString(newNodeId) + "'})\"></i>");
		} else {
			replaceLast(template, XFormConstants.ICONS, "");
		}

	}

	private static String jsAttrString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 128 && (Character.isLetterOrDigit(c) || c == '_' || c == '-')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private String getUnit(String unitId, String moduleId) {
		String unit;
		JSONObject moduleData = formService.getModule(moduleId);
		// The root unit is used only when the module exists and its flow range for the session
		// user is "2"; otherwise the given unit is used.
		if (moduleData != null) {
			String flowRange = moduleGradeService.getFlowRange(moduleId, SuperKit.getSessionUser());
			if ("2".equalsIgnoreCase(flowRange)){
				unit = SuperKit.getRootUnitId();
			}else {
				unit = unitId;
			}
		}else {
			unit = unitId;
		}
		return unit;
	}

	protected void processFileTabs() {
		// Expects FORM_OBJECT in the dictionary and passes its name to the template as
		// "formtitile".
		JSONObject formObject = (JSONObject)dictionary.get(XFormConstants.FORM_OBJECT);
		String formname = formObject.getString("name");
		VelocityContext velocityCtx = new VelocityContext();
		velocityCtx.put("formtitile", formname);
		String renderResult = VelocityHelper.render(XFormConstants.FILETABS_TEMPLATE, velocityCtx);

		replaceLast(template, XFormConstants.XFORM_FILETABS, renderResult);

	}

	public void addXFormHeader(String text) {
		// Null is ignored, and text without a trailing newline gets one so fragments stay on
		// separate lines; the same rule applies to the footer and script buffers.
		if (text != null) {
			xformHeader.append(text);
			if (!text.endsWith("\n")) {
				xformHeader.append("\n");
			}
		}
	}

	public void addXFormFooter(String text) {
		if (text != null) {
			xformFooter.append(text);
			if (!text.endsWith("\n")) {
				xformFooter.append("\n");
			}
		}

	}

	public void addXFormScripts(String text) {
		if (text != null) {
			xformScripts.append(text);
			if (!text.endsWith("\n")) {
				xformScripts.append("\n");
			}
		}
	}

	protected BusinessDataEntity getContextDatas() {
		return XFormUtil.getContextDatas(dictionary);
	}

	protected RowMetaDataEntity getMainDataRow(BusinessDataEntity contextData) {
		// contextData must be non-null here.
		return contextData.getMainRowMetaData();
	}

	protected RowMetaDataEntity getSubDataRow(BusinessDataEntity contextData, String area, int rowIndex) {
		RowMetaDataEntity rowData = null;
		if (contextData != null) {
			List<SubRowMetaDataEntity> rowsData = contextData.getAreaMultRows(area);
			// Returns null when there is no data or when rowIndex is not below the area's row
			// count.
			if (rowsData != null && rowsData.size() > rowIndex) {
				rowData = rowsData.get(rowIndex);
			}
		}
		return rowData;
	}

	private IContextDictionary getContextDictionary() {
		// Hands a clone of the page dictionary to loadContextMetaData.
		IContextDictionary newDict = dictionary.clone();
		newDict.getString("moduleId");
		form.getModuleId();
		String pk = newDict.getString("pk");

		if (StringUtil.hasLength(pk)) {

		}

		return newDict;
	}

	// Fields configured as force-default drop their stored value so the default applies
	private void setForceDefault(FlowMetaPris flowMetaPris, RowMetaDataEntity rowData) {
		// Both arguments must be non-null, and a key is removed only when its forceDefault is
		// exactly 1 and the row holds that field.
		if (flowMetaPris != null && rowData != null) {
			Map<String, FlowMetaPri> map = flowMetaPris.getFlowMetas();
			for (String key : map.keySet()) {
				FlowMetaPri flowMetaPri = map.get(key);
				if (flowMetaPri != null && flowMetaPri.getForceDefault() != null && 1 == flowMetaPri.getForceDefault()) {
					MetaDataEntity meta = rowData.getMetaData(key);
					if (meta != null) {
						rowData.removeMetaData(key);
					}
				}
			}
		}
	}

	protected void setCurrrentThreadConnectionKey() {
		// Sets the current thread's connection key from the logged-in user.
		dataBaseSupport.setCurrentThreadConnectionKey(SuperKit.getLoginedUser(context.getRequest()));
	}
	
}
