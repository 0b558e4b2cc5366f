/*
 * Base for form controls that render themselves through Velocity templates. doView reads the row,
 * form type, form id and dictionary flags. It then resolves metadata and field privilege, puts
 * validators, the element name and size styles into the shared velocityContext, and works out the
 * display state. A later render call picks the template, lets an optional Spring
 * CustomControlRender bean change the context or template, masks sensitive read-only values, and
 * writes the output. Metadata and form element objects come from the inherited parameters map
 * under fixed keys, while x and config hold the control's JSON configuration. Other methods serve
 * the form designer: parsing designer HTML, converting designer attributes into config, and
 * building metadata fields.
 */
package cn.dalvaro.dreamweb.control.base;

import cn.dalvaro.dreamweb.control.constant.ControlConstants;
import cn.dalvaro.dreamweb.control.constant.ControlState;
import cn.dalvaro.dreamweb.control.constant.ControlType;
import cn.dalvaro.dreamweb.control.constant.ViewMode;
import cn.dalvaro.dreamweb.control.service.CustomControlRender;
import cn.dalvaro.dreamweb.control.util.ControlHelper;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.util.ValueUtil;
import cn.dalvaro.dreamweb.xform.XFormPage;
import cn.dalvaro.dreamweb.xform.XFormUtil;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPri;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPris;
import cn.dalvaro.p1000.module.formdesigner.entity.FormElementControl;
import cn.dalvaro.p1000.module.metadata.context.FormContext;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.ContextMetaDataStructs;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataStructEntity;
import cn.dalvaro.p1000.module.metadata.entity.ModuleMetaData;
import cn.dalvaro.p1000.module.metadata.entity.ModuleMetaDataField;
import cn.dalvaro.p1000.module.metadata.entity.RowMetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.SubRowMetaDataEntity;
import cn.dalvaro.p1000.module.safe.util.SafeUtil;
import cn.dalvaro.p1000.module.safe.util.VerifyUtil;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.module.xform.entity.FormElementTag;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.velocity.VelocityContext;
import org.jsoup.nodes.Element;

import xsf.IContextDictionary;
import xsf.io.IOut;
import xsf.util.StringHelper;
import xsf.web.ui.IPage;
import xsf.web.xtag.XControl;

/**
 * 组件基类
 */

public abstract class BaseControl extends XControl {
	//组件上下文变量
	protected VelocityContext velocityContext = new VelocityContext();
	/**
	 * JSON replaced by setParameter("x", ...) and handed to getMetaKey when the metadata key is
	 * resolved.
	 */
	protected JSONObject x = new JSONObject();
	/**
	 * Control configuration replaced by setParameter("config", ...); it supplies the default
	 * value, view mode, width, height and the validators passed to ControlHelper.
	 */
	protected JSONObject config = new JSONObject();
	/**
	 * Starts as EDITABLE; processState overwrites it during doView, and it then selects the
	 * template in renderState and is written into the x-state attribute.
	 */
	protected ControlState state = ControlState.EDITABLE;

	/**
	 * Template base name for each state, filled by initControl; DISABLED and EDITABLE share the
	 * plain control name.
	 */
	protected Map<ControlState, String> stateMap = new HashMap<ControlState, String>();
	//组件上下文变量结束
	
	
	protected JSONObject xObject = new JSONObject();

	/**
	 * Taken from the page in doView and passed to ControlHelper.render, except when render(out,
	 * false) passes an empty form type.
	 */
	protected String formType;
	
	/**
	 * Part of the custom render bean name "<controlName>_<formId>" looked up in render.
	 */
	protected String formId;
	
	/**
	 * Base of every template name and custom render bean name.
	 */
	protected String controlName;
	
	protected ControlType controlType;
	
	/**
	 * Comes from getMetaKey(x) or, when that is empty, from the metadata entity; it keys the field
	 * privilege lookup.
	 */
	protected String metaKey;
	
	protected MetaDataStructEntity metaData;
	
	/**
	 * Extra attribute text set only by processMeta and only when a metadata key exists.
	 */
	protected String xextend;
	
	protected String width;
	
	protected String height;
	
	protected String style;
	
	/**
	 * Stays null when no privilege entry exists for the field; processState and the default value
	 * methods treat null as full permission.
	 */
	protected FlowMetaPri flowMetaPri = null;

	/**
	 * 回显组件是否渲染
	 */
	private boolean isRenderControl = true;

	/**
	 * Sub-table scope; empty or SCOPE_MAIN selects the main table's metadata and privileges.
	 */
	private String scope;
	/**
	 * When set, render prepends it and "/" to the template path, e.g. "mobile" and "textbox.vm"
	 * give "mobile/textbox.vm".
	 */
	private String templatePrefix;

	/**
	 * Overwritten in doView only when the dictionary holds "contextExtraPage".
	 */
	protected Integer contextExtraPageNum = 0;

	//行数据
	protected RowMetaDataEntity rowDataEntity = null;
	/**
	 * Passed to default value expression evaluation; doView stores the row, the scope and, for
	 * sub-table rows, the sub-table primary key.
	 */
	protected JSONObject extraParam = new JSONObject();

	/**
	 * initControl runs inside the constructor, so an override runs before the subclass's own field
	 * initializers.
	 */
	public BaseControl() {
		super();
		// A fixed English locale keeps the lowercasing independent of the default locale; class
		// TextBox gives "textbox".
		controlName =  this.getClass().getSimpleName().toLowerCase(Locale.ENGLISH);
		initControl();
	}


	/**
	* @description: 控件初始化
	 */
	protected void initControl() {
		// Tells templates the control type through xObject.
		xObject.put("type",controlName);

		// With controlName "textbox", HIDDEN maps to "textbox-hide", READONLY to "textbox-view"
		// and MAINTAIN to "textbox-maintain".
		stateMap.put(ControlState.HIDDEN,controlName + "-hide");
		stateMap.put(ControlState.READONLY,controlName + "-view");
		stateMap.put(ControlState.DISABLED,controlName );
		stateMap.put(ControlState.EDITABLE,controlName);
		stateMap.put(ControlState.MAINTAIN,controlName + "-maintain");
		stateMap.put(ControlState.MAINTAIN_AND_EDITABLE, controlName + "-maintain-editable");
	}

	
	/**
	 * Uses the given name instead of the class-derived one and builds stateMap from it.
	 */
	public BaseControl(String controlName) {
		super();
		this.controlName = controlName;
		initControl();
	}
	
	/**
	 * Default hook that accepts every row; the three-argument overload delegates here with a null
	 * node.
	 */
	public boolean execute(BusinessDataEntity datas, RowMetaDataEntity row, IContextDictionary dict, Object node) {
		return true;
	}
	
	@Override
	public boolean execute(BusinessDataEntity datas, RowMetaDataEntity row, IContextDictionary dict) {
		return execute(datas, row, dict, null);
	}
	
	/**
	 * Final rendering step. It adjusts the placeholder and xextend, masks sensitive data, resolves
	 * the template and the optional custom renderer, and writes the result.
	 */
	protected void render(IOut out, String template, String formType) {
		MetaDataStructEntity entity = controlMetaData();
		if (entity != null) {
			// Metadata that disables the placeholder blanks it whatever the control or config
			// supplied.
			if (!entity.isShowPlaceholder()) {
				velocityContext.put("placeholder", "");
			}	
		}
		
    	//渲染
		String xExtend=ValueUtil.getString(velocityContext.get("xextend"));
		// Appends the current state to the extra attributes already in the context.
		xExtend+=" x-state='"+state+"' ";
		velocityContext.put("xextend", xExtend);

		// Must run after x-state is appended and before rendering, because it appends to xextend
		// and may replace value or text.
		addEncryptedData();

		velocityContext.put("xObject",xObject);

		if(StringUtil.isNotEmpty(templatePrefix)){
			template = templatePrefix + "/" + template;
		}
		CustomControlRender customControlRender = null;
		// The form-specific bean wins; the "_common" bean is consulted only when no bean with the
		// form-specific name exists, even if that bean is not a CustomControlRender.
		String customControlRenderBeanName = getControlName() + "_" + formId;
		String defaultCustomControlRenderBeanName = getControlName() + "_" + "common";
		if(SpringContextUtil.exist(customControlRenderBeanName)){
			Object bean =  SpringContextUtil.getBean(customControlRenderBeanName);
			if(bean instanceof CustomControlRender){
				 customControlRender = (CustomControlRender) bean;
			}
		}else if(SpringContextUtil.exist(defaultCustomControlRenderBeanName)){
			Object bean = SpringContextUtil.getBean(defaultCustomControlRenderBeanName);
			if(bean instanceof CustomControlRender){
				customControlRender = (CustomControlRender) bean;
			}
		}
		//最终渲染前置处理
		if(customControlRender != null){
			// The custom renderer may edit velocityContext and may return a replacement template;
			// an empty result keeps the current one.
			String customTemplate = customControlRender.beforeRender(velocityContext,controlType,controlName,config,metaKey,template,metaData,flowMetaPri,formType,this);
			if(StringUtil.isNotEmpty(customTemplate)){
				template = customTemplate;
			}
		}

		// When the dictionary sets renderControl to false, the context is still prepared but
		// nothing is written.
		if(isRenderControl){
			String renderResult = ControlHelper.render(template, velocityContext,formType);
			out.write(renderResult);
		}
	}

	//加密敏感信息
	protected void addEncryptedData() {
		MetaDataStructEntity entity = metaData;
		String xExtend=ValueUtil.getString(velocityContext.get("xextend"));
		// Masking applies only with metadata present, verification enabled, the field encrypted
		// and the state READONLY; a field that readOnlyModeSetting switched to DISABLED is not
		// masked.
		boolean  needEncrypted=entity !=null && VerifyUtil.isVerifyEnable() && entity.isEncrypted() && state== ControlState.READONLY;

		if(needEncrypted){
			String desensitizeType = entity.getDesensitizeType();

			// A field without its own masking type uses the global type, but only in placeholder
			// mode.
			if(StringUtil.isEmpty(desensitizeType)&&VerifyUtil.usePlaceHolder()){
				//占位符模式使用全局脱敏规则
				desensitizeType=VerifyUtil.getDesensitizeType();
			}
			boolean  needDesensitize=VerifyUtil.needDesensitize(desensitizeType);
			if(needDesensitize){
				// The originals are read before setText or setValue overwrite them below.
				String value = getValue();
				String text = getText();
				String title="";
				// COMPOSITE controls mask the text and SIMPLE controls mask the value; any other
				// type gets the attributes below with an empty title and nothing replaced.
				if(controlType==ControlType.COMPOSITE){
					if(isEscapeValue()){
						velocityContext.put("unencryptedText", StringEscapeUtils.unescapeHtml(text));
						title=StringEscapeUtils.unescapeHtml(text);
					}else{
						velocityContext.put("unencryptedText", text);
						title=text;
					}
					setText(SafeUtil.desensitizationSafeContent(text, desensitizeType));
				}else if(controlType==ControlType.SIMPLE){
					if(isEscapeValue()){
						velocityContext.put("unencryptedValue", StringEscapeUtils.unescapeHtml(value));
					   	title=StringEscapeUtils.unescapeHtml(value);
					}else{
						velocityContext.put("unencryptedValue", value);
						title=value;
					}

					setValue(SafeUtil.desensitizationSafeContent(value, desensitizeType));
				}
				// Keeps the escaped originals, the masking type, a fresh UUID and the unmasked
				// title in attributes so templates can work with the unmasked content.
				xExtend+=" x-crypto=\"true\" " +
						" x-unencrypted-value=\"" + StringUtil.escape(value) + "\" " +
						" x-unencrypted-text=\"" + StringUtil.escape(text) + "\" " +
						" x-desensitize-type=\""+desensitizeType+"\" " +
						" x-id=\"" + SuperKit.getUUID() + "\" " +
						" title=\""+StringEscapeUtils.escapeHtml(title)+"\" ";
				velocityContext.put("xextend", xExtend);
				// Flag for templates to show the masked variant.
				velocityContext.put("crypto", true);
			}
		}
	}
	
	/**
	 * Uses the form type recorded by doView.
	 */
	protected void render(IOut out, String template) {
		render(out, template, this.formType);
	}
	
	/**
	 * 渲染，使用约定的模板来渲染
	 */
	protected void render(IOut out) {
		// Uses the conventional template "<controlName>.vm".
		render(out, controlName + ".vm");
	}

	/**
	 * 渲染，使用约定的模板来渲染
	 */
	protected void render(IOut out,boolean useFormType) {
		// Passing false renders the conventional template with an empty form type.
		render(out, controlName + ".vm",useFormType?formType:"");
	}
	
	/**
	 * 渲染，根据形态进行渲染
	 */
	protected void renderState(IOut out) {
		// Disabled-state attributes are set first; stateClass is "x-" plus the state's string
		// form.
		generalAttribute();
		velocityContext.put("stateClass", "x-" + state.toString());

		// A state with no template entry renders nothing.
		String template = stateMap.get(state);
		//模板存在则优先用模板
		if (StringHelper.isNotNullAndEmpty(template)) {
			render(out, template + ".vm");
		}

	}

	
	/**
	 * Only the DISABLED state adds attributes; it clears the placeholder and gives templates empty
	 * validator and verification objects.
	 */
	public void generalAttribute() {
		if (ControlState.DISABLED.equals(state)) {
			velocityContext.put("disabledClass", "x-disabled");
			// 设置为禁用时placeholder为无
			velocityContext.put("placeholder", "");
			// 设置禁用状态验证参数为空
			velocityContext.put("readonlyMode", "2"); 
			velocityContext.put("validators", new JSONObject());
			velocityContext.put("verifyParams", new JSONObject());
			generalAttributeDisable();
		}
	}


	/**
	 * Separate hook so a subclass can express the disabled state differently.
	 */
	public void generalAttributeDisable() {
		velocityContext.put("disabled", "disabled=\"disabled\"");
	}
	
	/**
	 * Null values are ignored, so an earlier value stays in place.
	 */
	@Override
	public void setParameter(String key, Object value) {
		if (value == null) {
			return;
		}
		// x and config replace the fields only when the value is a JSONObject; any other type
		// under those keys lands in the parameters map.
		if (("x".equals(key) || "config".equals(key)) && value instanceof JSONObject) {
			if ("x".equals(key)) {
				x = (JSONObject) value;
				return;
			}  else if ("config".equals(key)) {
				config = (JSONObject) value;
				return;
			}
		}
		parameters.put(key, value);
	}		


	/**
	 * Order matters: processMeta sets metaData and flowMetaPri, which putValidators, processStyle
	 * and processState all read.
	 */
	@Override
	public void doView(IPage page, IContextDictionary dict, BusinessDataEntity datas, RowMetaDataEntity row, IOut out){

		rowDataEntity = row;
		extraParam.put("rowDataEntity",rowDataEntity);
		extraParam.put("scope",getScope());

		// Sub-table rows also supply their primary key for default value expressions.
		if(rowDataEntity != null && rowDataEntity instanceof SubRowMetaDataEntity){
			SubRowMetaDataEntity subRow = (SubRowMetaDataEntity)rowDataEntity;
			String subPk = XFormUtil.getSubFormPrimaryValue(subRow, getScope());
			extraParam.put("subPk",subPk);
		}

		formType=page.getType();
		// The page's form id is used when the page has a form; otherwise the dictionary's "formId"
		// is used.
		formId= (((XFormPage) page).getForm() != null ?((XFormPage) page).getForm().getId() :dict.getString("formId"));
		// Missing key means the control is rendered.
		isRenderControl=ValueUtil.getBoolean( dict.getOrDefault("renderControl",true));

		//都是基于自定义处理元数据生成，其他处理方式抛弃
		processMeta();

		ControlHelper.putValidators(velocityContext, metaData, config,flowMetaPri);

		FormElementTag  element=controlFormElement();
		velocityContext.put("name", element.getId());

		//控件高宽处理
		processStyle();

		processState(page, flowMetaPri, dict);
		
		if(dict.containsKey("contextExtraPage")){
			contextExtraPageNum = dict.getInt("contextExtraPage");
		}
	}
	
	/**
	* @Description: 控件样式处理
	 */
	protected void processStyle() {
		// Example: width "200px" gives styleWidth and innerWidth "width:200px;", and, when
		// metadata has a define, questionedWidth "width: calc(200px + 40px);".
		height = JSONUtil.getString(config,ControlConstants.CONTROL_PROPERTY_HEIGHT);
		width = JSONUtil.getString(config,ControlConstants.CONTROL_PROPERTY_WIDTH);
		
		StringBuilder sb = new StringBuilder();
		if (StringUtil.isNotEmpty(width)) {
			sb.append("width").append(":").append(width);
			velocityContext.put("styleWidth","width:" + width + ";");
			String innerWidth;
			// Percentage widths leave innerWidth empty.
			if(width.contains("%")){
				innerWidth = "";
			}else{
				innerWidth = "width:" + width + ";";
			}
			velocityContext.put("innerWidth",innerWidth);
			String questionedWidth;
			// 控件有元数据依赖，则宽度需为控件+问号宽度
			if (metaData != null && StringUtil.isNotEmpty(metaData.getDefine())) {
				questionedWidth =  "width: calc(" + width + " + 40px);";
			}else{
				questionedWidth =  "width: " + width + ";";
			}
			velocityContext.put("questionedWidth",questionedWidth);
		}
		// 设置高度
		if (StringUtil.isNotEmpty(height)) {
			if (sb.length() > 0) {
				sb.append(";");
			}
			sb.append("height").append(":").append(height);
			velocityContext.put("styleHeight","height:" + height + ";");
			
			//默认百分比则不生效
			String innerHeight;
			// Percentage heights leave innerHeight empty and set isPercentHeight.
			if(height.contains("%")){
				innerHeight = "";
				velocityContext.put("isPercentHeight",true);
			}else{
				innerHeight = "height:" + height + ";";
			}
			velocityContext.put("innerHeight",innerHeight);
		}
		// Width "200px" and height "30px" give style='width:200px;height:30px'; with neither set,
		// style is left untouched.
		if (sb.length() > 0) {
			velocityContext.put("style", "style='" + sb.toString() + "'");
		}
	}

	
	/**
	 * The base getMetaKey returns null, so the key falls back to the metadata entity unless a
	 * subclass derives it from x.
	 */
	public void processMeta() {
		metaKey = getMetaKey(x);
		MetaDataStructEntity entity = controlMetaData();
		metaData = entity;
		if (StringUtil.isEmpty(metaKey) && entity != null) {
			metaKey = entity.getMetaKey();
		}
		
		if (StringUtil.isNotEmpty(metaKey)) {
			flowMetaPri = contextFlowMetaPri(metaKey);
			xextend = " x-metadata='" + metaKey + "' ";
		}
		// Without a metadata key, xextend keeps whatever value it already had.
		velocityContext.put("xextend", xextend);
	}

	/**
	 * Privilege check first, then config's default, then the metadata default expression.
	 */
	protected String getDefaultValue() {
		//需权限处理
		if(!(flowMetaPri ==null || flowMetaPri.isAllowDefaultValue())){
			return "";
		}
		String defaultValue = JSONUtil.getString(config, ControlConstants.CONFIG_DEFAULT);
		if (StringHelper.isNotNullAndEmpty(defaultValue)) {
			// 默认值不为空则直接使用
			return defaultValue;
		}
		return processControlDefaultValue();
	}
	
	public String processControlDefaultValue() {
		return processControlDefaultValue("");
	}

	public String processControlDefaultValue(MetaDataStructEntity entity, String valueFormat) {
		// 动态添加值默认值
		String value = "";
		if (entity != null) {
			// Evaluates the metadata's default and format expressions with extraParam; a null
			// result becomes "".
			Object valueObj = XFormUtil.processControlDefaultValueObject(entity.getDefaultExp(), entity.getFormatExp(), valueFormat, extraParam);
			value = valueObj == null ? "" : valueObj.toString();
		}
		return value;
	}

	/**
	 * Repeats the privilege check because this overload can be called directly.
	 */
	public String processControlDefaultValue(String valueFormat) {
		//需权限处理
		if(!(flowMetaPri ==null || flowMetaPri.isAllowDefaultValue())){
			return "";
		}
		MetaDataStructEntity info = controlMetaData();
		return processControlDefaultValue(info,valueFormat);
	}
	
	/**
	* @description: 组件状态处理，根据元数据和表单元素来进行权限适配
	* @param page
	* @param dict
	 */
	protected void processState(IPage page, FlowMetaPri flowMetaPri, IContextDictionary dict) {
		// Precedence: static template loading forces READONLY, then the field privilege decides,
		// and with no privilege the control is editable.
		ViewMode viewMode = getViewMode(); 
		//只读或者表单权限不允许编辑的状态按照只读处理
		if(viewReadonlyMode(dict)){
			state = ControlState.READONLY;
		}else if(flowMetaPri !=null){
			// A field that may not be shown is HIDDEN regardless of the other flags.
			if (!flowMetaPri.isAllowDisplay()) {
				state = ControlState.HIDDEN;
			} else {
				if (flowMetaPri.isAllowEdit()) {
					state = ControlState.EDITABLE;
					//值显示，即便是可编辑状态也是作为不可编辑
					if (ViewMode.DIV == viewMode) {
						state = ControlState.READONLY;
					}
				} else if (flowMetaPri.isAllowSave()) { //不可编辑，存在保存权限也按照只读处理
					state = ControlState.READONLY;
				} else {
					state = ControlState.READONLY;
				}
			}
		}else{
			//未传入权限列表按照可编辑处理
			state = ControlState.EDITABLE;
		}
		
		//前者处理后需要对只读模式中为禁用状态的进行校正
		readOnlyModeSetting(); 
	}
	
	/**
	* @Description: 对只读模式中为禁用进行校正
	 */
	public void readOnlyModeSetting() {
		// Example: READONLY with the metadata's read-only mode "2" becomes DISABLED; any other
		// mode, or no metadata, stays READONLY.
		if (ControlState.READONLY.equals(state)) {
			MetaDataStructEntity entity = controlMetaData();
			String readonlyMode = "";
			if (entity != null) {
				readonlyMode = StringUtil.nullToEmpty(entity.getOnlyReadMode());
			}
			if ("2".equals(readonlyMode)) {
				state = ControlState.DISABLED;
			}
		}
	}

	/**
	 * 控件展示模式，值展示，控件展示
	 * @return
	 */
	protected ViewMode getViewMode() {
		// Any value other than the DIV constant's string form, including a missing one, gives
		// CONTROL.
		String configuredMode = config.getString(ControlConstants.CONFIG_VIEW_MODE); //值显示：div; 控件显示可配置可不配置
		ViewMode viewMode = ViewMode.CONTROL;
		if (ViewMode.DIV.toString().equals(configuredMode)) {
			viewMode = ViewMode.DIV;
		}
		return viewMode;
	}
	
	protected MetaDataStructEntity controlMetaData() {
		// A missing entry or one of another type yields null.
		Object obj = parameters.get("component_meta_data");
		if (obj != null && obj instanceof MetaDataStructEntity) {
			return (MetaDataStructEntity)obj;
		}
		return null; 
	}


	
	protected FormElementTag controlFormElement() {
		// Yields null when the element is absent or of another type.
		Object obj = parameters.get("context_form_element"); 
		if (obj != null && obj instanceof FormElementTag) {
			return (FormElementTag)obj;
		}
		return null; 
	}
	
	/**
	 * Looks up the key in the scope-resolved metadata map; null when either is missing.
	 */
	public MetaDataStructEntity contextMetaData(String metaKey) {
		Map<String, MetaDataStructEntity> metaDatas = contextMetaDataMap();
		if (metaDatas != null && metaDatas.containsKey(metaKey)) {
			return metaDatas.get(metaKey);
		}
		return null;
	}

	protected Map<String, MetaDataStructEntity> contextMetaDataMap() {
		ContextMetaDataStructs contextMetaDatas = contextMetaStructsData();
		if (contextMetaDatas != null) {
			return contextMetaDatas.getMetaDatas(); 
		}
		return null; 
	}
	
	/**
	 * 上下文主表元数据服务
	 * @return
	 */
	protected ContextMetaDataStructs contextMainMetaStructsData() {
		// Always the main table's structure, ignoring scope.
		Object obj = parameters.get("context_all_meta_datas");
		ContextMetaDataStructs context = null;
		if (obj != null && obj instanceof ContextMetaDataStructs) {
			context = (ContextMetaDataStructs)obj; 
		} 
		return context; 
	}
	
	/**
	 * 上下文元数据服务
	 * @return
	 */
	protected ContextMetaDataStructs contextMetaStructsData() {
		Object obj = parameters.get("context_all_meta_datas");
		ContextMetaDataStructs context = null;
		if (obj != null && obj instanceof ContextMetaDataStructs) {
			ContextMetaDataStructs main = (ContextMetaDataStructs)obj;
			// A sub-table scope selects its structure; an empty scope, the main scope or an
			// unknown sub-table falls back to the main structure.
			if (StringUtil.hasLength(scope) && !ControlConstants.SCOPE_MAIN.equals(scope)) {
				context = main.getSubMetaDataStruct(scope); 
			}
			context = context == null ? main : context;
		} 
		return context; 
	}
	
	/**
	 * Opinion metadata of the scope-resolved structure, or null.
	 */
	protected JSONObject contextOpinionMetaData() {
		ContextMetaDataStructs context = contextMetaStructsData();
		if (context != null) {
			return context.getOpinionMetaData();
		}
		return null;
	}

	/**
	 * Attachment metadata of the scope-resolved structure, or null.
	 */
	protected JSONObject contextAttachMetaData() {
		ContextMetaDataStructs context = contextMetaStructsData();
		if (context != null) {
			return context.getAttachMetaData();
		}
		return null;
	}

	/**
	 * Related-file metadata of the scope-resolved structure, or null.
	 */
	protected JSONObject contextRelationMetaData(){
		ContextMetaDataStructs context = contextMetaStructsData();
		if (context != null) {
			return context.getRelationFileMetaData();
		}
		return null;
	}
	
	/**
	 * 由于上下文数据对象MetaDataEntity中的key是字段ID
	 * 而且多个不同控件数据可能对应同一个字段（如文本框和下拉框），所以用该方法
	 * 的使用要注意这一点
	 * @return
	 */
	protected MetaDataEntity currentContextMetaData() {
		// Field data stored under "component_data"; null when missing or of another type.
		Object obj = parameters.get("component_data");
		if (obj != null && obj instanceof MetaDataEntity) {
			return (MetaDataEntity)obj;
		}
		return null;
	}

	/**
	 * Null when config is null or lacks the key.
	 */
	public String getConfig(String key) {
		String value = null;
		if (config != null && config.containsKey(key)) {
			value = config.getString(key);
		}
		return value;
	}
	
	/**
	 * Re-runs initControl so stateMap and the xObject type follow the new name; the same keys are
	 * overwritten.
	 */
	protected void setControlName(String controlName) {
		this.controlName = controlName;
		initControl();
	}
	/**
	 * 上下文字段权限，子表作用域优先，否则使用主表权限
	 * 
	 * @return
	 */
	protected FlowMetaPris contextFlowMetaPris() {
		//当前表单权限
		FlowMetaPris mainFlowMetaPris =	FormContext.getContextFlowMetaPris();
		// The main privileges are also used when the sub-table has none; the result is null when
		// FormContext holds no privileges.
		FlowMetaPris contextFlowMetaPris = null;
		if (mainFlowMetaPris != null && StringUtil.hasLength(scope) && !ControlConstants.SCOPE_MAIN.equals(scope)) {
			contextFlowMetaPris = mainFlowMetaPris.getSubFlowMetaPri(scope);
		}
		contextFlowMetaPris = contextFlowMetaPris == null ? mainFlowMetaPris : contextFlowMetaPris;
		return contextFlowMetaPris;
	}

	/**
	 * Null when there are no privileges or none for this key.
	 */
	protected FlowMetaPri contextFlowMetaPri(String metaKey) {
		FlowMetaPri flowMetaPri = null;
		FlowMetaPris flowMetaPris = contextFlowMetaPris();
		if (flowMetaPris != null) {
			flowMetaPri = flowMetaPris.getFlowMetaPri(metaKey);
		}
		return flowMetaPri;
	}
	
	/**
	 * 获取上下文审批意见权限
	 * @return
	 */
	protected FlowMetaPri contextFlowOpinionPri() {
		// Opinion privileges live under the fixed key "opinion".
		return contextFlowMetaPri("opinion");
	}

	/**
	 * 将x属性转换为元数据ID
	 * @param x
	 * @return
	 */
	protected String getMetaKey(JSONObject x) {
		// Base implementation finds no key, leaving processMeta to use the metadata entity.
		return null;
	}


	public String getControlName() {
		return controlName;
	}

	/**
	 * 每个控件重写此方法时专用于给控件数据填充只读名称
	 */
	protected String getDefaultReadOnlyName(String readOnlyName, String value, List<Map<String,Object>> list) {
		// 通用方法内逻辑：控件只读模式下且名称值不存在,但是值存在的情况进行名称的填充
		if (state == ControlState.READONLY && !StringUtil.hasLength(readOnlyName) &&  StringUtil.hasLength(value)) {
			// Example: list [{value:"1", text:"Yes"}] with value "1" and an empty name returns
			// "Yes"; matching ignores case, the first match with non-null text wins, and otherwise
			// the given name is returned.
			for (Map<String,Object> map : list) {
				Object mapValue = map.get("value");
				if(mapValue != null && mapValue.toString().equalsIgnoreCase(value)) {
					Object mapText = map.get("text");
					if (mapText != null) {
						return mapText.toString();
					}
				}
			}
		}
		return readOnlyName;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getTemplatePrefix() {
		return templatePrefix;
	}

	public void setTemplatePrefix(String templatePrefix) {
		this.templatePrefix = templatePrefix;
	}

	/**
	 * 处理密级
	 * 
	 * @param user
	 * @param list
	 * @return
	 */
	public List<Map<String, Object>> dealMJCode(User user, List<Map<String, Object>> list) {

		// 只返回用户密级可见的数据
		List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();

		// A user without a level gets an empty list.
		if (user.getMjLevel() != null) {
			for (Map<String, Object> map : list) {

				String mjStr = (String) map.get("value");
				// An empty or non-numeric value keeps -99, so it passes for any level of at least
				// -99.
				int mj = -99;
				if (StringUtil.isNotEmpty(mjStr)) {
					try {
						mj = Integer.parseInt(mjStr);
					} catch (Exception ex) {

					}
				}

				// Example: level 2 keeps values "1" and "2" and drops "3".
				if (user.getMjLevel() >= mj) {
					newList.add(map);
				}

			}
		}

		return newList;
	}
	protected boolean viewReadonlyMode(IContextDictionary dictionary){

		// Static template loading always renders read-only.
		return  "staticXForm".equals(dictionary.getString("loadXFormBean"));  //静态模板直接渲染为只读

	}

	public ControlState getState() {
		return state;
	}


	public void setState(ControlState state) {
		this.state = state;
	}


	public String getValue() {
		// Value lives in the template context; addEncryptedData replaces it through setValue when
		// masking.
		return ValueUtil.getString(velocityContext.get("value"));
	}


	public void setValue(String value) {
		velocityContext.put("value",value);
	}


	public String getText() {
		// Text lives in the template context under "text".
		return ValueUtil.getString(velocityContext.get("text"));
	}


	public void setText(String text) {
		velocityContext.put("text",text);

	}

	/**
	 * Controls returning true have their value or text HTML-unescaped before the unmasked copies
	 * are exposed.
	 */
	public boolean isEscapeValue() {
		return false;
	}

	public ControlType getControlType() {
		return controlType;
	}

	public void setControlType(ControlType controlType) {
		this.controlType = controlType;
	}

	public void appendTemplate(IPage page, String templateName) {
		String templateResult = ControlHelper.render(templateName, velocityContext,formType);
		String concatResult = "{xform-footer}" + "\n" + templateResult + "\n";
		StringUtil.replace(page.getTemplate(), "{xform-footer}",concatResult);
	}

	public VelocityContext getVelocityContext() {
		return velocityContext;
	}


	public void setVelocityContext(VelocityContext velocityContext) {
		this.velocityContext = velocityContext;
	}

	public void controlDesignerParser(Element controlElement, List<String> registerControlList) {

		// Keeps only the layui label markup and follows it with an "{id}" placeholder, e.g. id
		// "name1" gives label plus "{name1}".
		String labelText = controlElement.select("label.layui-form-label").outerHtml();

		String controlKey = controlElement.attr("id");
		controlElement.html(labelText + "{" + controlKey + "}");
		// 标注为处理过的控件
		controlElement.removeClass("ds_textbox");
		registerControlList.add(controlKey);
	}



	/**
	 * Builds a fresh config from the converted designer attributes plus the metadata input hint as
	 * placeholder, replacing the element's config.
	 */
	public void controlDesignerAttrsBuild(FormElementControl formElementControl) {

		String metaKey = formElementControl.getMetaData().getMetaId();
		JSONObject config = new JSONObject();
		// 处理原有配置项
		JSONObject designJSON = formElementControl.getDesignJSON();
		JSONObject oaAttrs = designJSON.getJSONObject("oaAttrs");
		oaAttrs = controlAttrsConvert(oaAttrs);
		if (oaAttrs != null) {
			config.putAll(oaAttrs);
		}

		// 处理基础元数据配置项
		ModuleMetaData moduleMetaData = formElementControl.getMetaData();
		String hint = moduleMetaData.getInputHint();
		if (StringUtil.hasLength(hint)) {
			config.put(ControlConstants.CONFIG_PLACEHOLDER, hint);
		}

		formElementControl.setConfig(config);
		// Only metadata-bound controls record the metadata id in their x attributes.
		if (formElementControl.isMetaControl()) {
			formElementControl.putXAttrValue(ControlConstants.CONTROL_KEY, metaKey);
		}

	}

	/**
	 * Empty hook for subclasses.
	 */
	public void controlDesignerMetaBuild(ModuleMetaData metaData, User loginUser) {

	}

	/**
	 * Empty hook for subclasses.
	 */
	public void controlDesignerComponentBuild(FormElementControl formElementControl, String moduleId, User loginUser) {

	}

	/**
	 * 创建字段信息
	 * @param metaData
	 * @param fieldId
	 * @param fieldName
	 * @param fieldLength
	 * @param fieldType
	 * @param loginUser
	 * @return
	 */
	protected ModuleMetaDataField createMetaDataField(ModuleMetaData metaData, String fieldId,
			String fieldName, String fieldLength, Integer fieldType, User loginUser) {

		// Gets a new UUID id and points to the metadata's id; every field allows null.
		ModuleMetaDataField valueField = new ModuleMetaDataField();
		valueField.setId(SuperKit.getUUID());
		valueField.setFieldId(fieldId);
		valueField.setFid(metaData.getId());
		valueField.setFieldName(fieldName);
		valueField.setFieldType(fieldType);
		// Type 2 is labelled "数字", 5 "文本", 3 "日期", and any other value "字符".
		String fieldTypeText = "字符";
		if (fieldType == 2) {
			fieldTypeText = "数字";
		}else if (fieldType == 5) {
			fieldTypeText = "文本";
		}else if (fieldType == 3) {
			fieldTypeText = "日期";
		}
		valueField.setFieldTypeText(fieldTypeText);
		valueField.setFieldLength(fieldLength);
		valueField.setAllowNull(1);
		valueField.setAllowNullText("是");

		return valueField;
	}

	/**
	 * x属性处理，处理一些特殊的值
	 * 		布尔值处理
	 *      JSONObject 处理
	 * @param oaAttrs
	 */
	private JSONObject controlAttrsConvert(JSONObject oaAttrs) {

		// Example: {required:true, extra:{a:1}} becomes {required:"1", a:1}; false becomes "-1",
		// nested objects are flattened into the top level and null values are dropped.
		JSONObject newJSON = new JSONObject();

		if (oaAttrs != null) {
			Set<String> keys = oaAttrs.keySet();

			for (String key : keys) {

				Object  obj = oaAttrs.get(key);
				if (obj != null) {
					if (obj instanceof Boolean) {
						Boolean flag = (Boolean) obj;
						newJSON.put(key, flag ? "1" :"-1");
					}else if (obj instanceof JSONObject) {
						JSONObject son = (JSONObject) obj;
						newJSON.putAll(son);
					}else {
						newJSON.put(key, obj);
					}
				}
			}
		}
		return newJSON;
	}


	/**
	 * 控件所需要的数据服务，基于控件实现
	 * @return
	 */
	public JSONObject getControlData() {
		// Base controls provide no data service.
		return null;
	}

	/**
	 * 扩展属性在该控件上生效的根据控件来区分功能
	 * @param privilege
	 * @param config
	 * @return
	 */
	public JSONObject getControlExtension(JSONObject privilege, JSONObject config) {
		// Base controls contribute no extension.
		return null;
	}

	protected Integer getContextExtraPageNum() {
		return contextExtraPageNum;
	}

	public JSONObject getXObject() {
		return xObject;
	}

	public void setXObject(JSONObject xobj){
		this.xObject=xobj;
	}

}
