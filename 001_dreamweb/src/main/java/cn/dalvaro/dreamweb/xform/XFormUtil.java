/*
 * Static helpers that turn an xform layout into rendered HTML and load the form state it needs.
 * buildElements replaces each `{id}` placeholder in the layout with the control markup built by
 * that element's OutTag. It records which hide-when-empty areas ended up with no visible values,
 * and for subform scopes it rewrites the row template script to add the configured row buttons.
 * Other methods load element tags, metadata structures and flow privileges into
 * FormContext.getCurrent(), which the build and value methods later read back, then load business
 * data. loadFormContext must run before getContextDatas. The remaining helpers resolve default
 * values by code type, look up and sort subform rows, and read small configuration values.
 */
package cn.dalvaro.dreamweb.xform;

import cn.dalvaro.dreamweb.control.base.BaseControl;
import cn.dalvaro.dreamweb.control.constant.ControlConstants;
import cn.dalvaro.dreamweb.control.constant.ControlState;
import cn.dalvaro.dreamweb.control.constant.ControlValueEntry;
import cn.dalvaro.dreamweb.control.util.ControlHelper;
import cn.dalvaro.dreamweb.expr.eval.Scope;
import cn.dalvaro.dreamweb.init.SystemConfig;
import cn.dalvaro.dreamweb.persistence.dao.EntityDao;
import cn.dalvaro.dreamweb.util.Assert;
import cn.dalvaro.dreamweb.util.DateFormatUtil;
import cn.dalvaro.dreamweb.util.ExprEvaluate;
import cn.dalvaro.dreamweb.util.JSONUtil;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;
import cn.dalvaro.dreamweb.util.UUIDGenerator;
import cn.dalvaro.dreamweb.util.ValueUtil;
import cn.dalvaro.p1000.constant.ScanningGunType;
import cn.dalvaro.p1000.control.primary.constant.PrimaryItem;
import cn.dalvaro.p1000.control.primary.constant.SinglePrimaryItem;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPri;
import cn.dalvaro.p1000.module.configitem.entity.FlowMetaPris;
import cn.dalvaro.p1000.module.configitem.service.ConfigItemService;
import cn.dalvaro.p1000.module.datagrid.context.DataGridContext;
import cn.dalvaro.p1000.module.metadata.constant.CodeType;
import cn.dalvaro.p1000.module.metadata.constant.FieldType;
import cn.dalvaro.p1000.module.metadata.constant.FormatType;
import cn.dalvaro.p1000.module.metadata.constant.MetaEntry;
import cn.dalvaro.p1000.module.metadata.context.FormContext;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.CodeEntity;
import cn.dalvaro.p1000.module.metadata.entity.ContextMetaDataStructs;
import cn.dalvaro.p1000.module.metadata.entity.DataEntity;
import cn.dalvaro.p1000.module.metadata.entity.FieldEntity;
import cn.dalvaro.p1000.module.metadata.entity.FormatEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.MetaDataStructEntity;
import cn.dalvaro.p1000.module.metadata.entity.RowMetaDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.SubRowMetaDataEntity;
import cn.dalvaro.p1000.module.metadata.service.MetaDataService;
import cn.dalvaro.p1000.module.module.entity.ModuleEntity;
import cn.dalvaro.p1000.module.userinfo.entity.User;
import cn.dalvaro.p1000.module.xform.entity.FormArea;
import cn.dalvaro.p1000.module.xform.entity.FormElementTag;
import cn.dalvaro.p1000.module.xform.entity.FormElementTags;
import cn.dalvaro.p1000.module.xform.service.FormService;
import cn.dalvaro.p1000.util.SuperKit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xsf.ContextDictionary;
import xsf.IContextDictionary;
import xsf.Value;
import xsf.data.DBManager;
import xsf.io.IOut;
import xsf.io.impl.Out;
import xsf.util.StringHelper;
import xsf.web.ui.IPage;
import xsf.web.xtag.tag.OutTag;

public class XFormUtil {
	private static Logger logger = LoggerFactory.getLogger(XFormUtil.class);

	/**
	 * Private constructor: the class holds only static methods and is never instantiated.
	 */
	private XFormUtil() {
	};

	/**
	 * 填充表单数据
	 * 
	 * @param page：        分页对象
	 * @param content：     表单内容
	 * @param datas：       表单数据对象
	 * @param row：         行数据对象
	 * @param elements：    表单中控件列表
	 * @param scope：       作用域
	 */
	public static void buildElements(IPage page, StringBuilder content, BusinessDataEntity datas, RowMetaDataEntity row,
			List<FormElementTag> elements, String scope) {
		// Placeholders are filled first so that the subform step below reparses the finished
		// markup; for scope "main" that second step returns without touching content.
		buildElementsNormal(page, content, datas, row, elements, scope);
		processSubFormRowButton(content, elements, scope);
	}

	/**
	 * 子表单允许添加按钮等的操作
	 * @param rowTemplate 未渲染的表单内容
	 * @param elements 标签列表
	 * @param scope 表单域
	 * @return void
	 */
	private static void processSubFormRowButton(StringBuilder rowTemplate, List<FormElementTag> elements, String scope) {
		// The main form has no row template script, so its content is left exactly as built.
		if ("main".equals(scope)) {
			return;
		}
		// A parse failure is logged and the method returns, leaving the built content unchanged.
		Document doc = null;
		try {
			doc = Jsoup.parseBodyFragment(rowTemplate.toString());
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
		if (doc == null) {
			return;
		}
		// Turning pretty printing off keeps the original whitespace when the fragments are
		// serialised back into the template.
		doc.outputSettings().prettyPrint(false);
		// The template script id is derived from the scope, e.g. scope "sub1" gives
		// "subform-tpl-sub1"; if no such element exists nothing is rewritten.
		String templateId = "subform-tpl-" + scope;
		Element subformScript = doc.getElementById(templateId);
		if (subformScript == null) {
			return;
		}
		// html() of the script element returns its inner text, which is the unrendered row markup
		// stored as a text/html template.
		String scriptContent = subformScript.html();

		Document scriptContentDoc = null;
		try {
			// The row markup is wrapped in a table so that the body-fragment parser keeps its
			// tr/td elements inside a table context, where they can be selected and serialised
			// again.
			scriptContentDoc = Jsoup.parseBodyFragment("<table>" + scriptContent + "</table>");
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
		if (scriptContentDoc == null) {
			return;
		}
		scriptContentDoc.outputSettings().prettyPrint(false);
		// Only the first .readonly_buttons container in the row gets the extra buttons and the
		// optional delete-icon swap.
		Elements buttonsElem = scriptContentDoc.select(".readonly_buttons");
		if (buttonsElem != null && buttonsElem.size() > 0) {
			Element buttonContainer = buttonsElem.get(0);
			Element delBtn = buttonContainer.selectFirst(".x-subform-delete");
			// getElementTag matches on metaKey, so here the scope string is used as the subform
			// element's metaKey.
			FormElementTag tag = getElementTag(elements, scope);
			JSONObject config = tag != null ? tag.getConfig() : null;
			String flavorStyle = JSONUtil.getString(config, "flavorStyleAttr");
			// With flavorStyleAttr "1" the delete button loses its icon and icon-delete classes
			// and gets iconshanchu instead.
			if ("1".equals(flavorStyle) && delBtn != null) {
				delBtn.removeClass("icon-delete").removeClass("icon").addClass("iconshanchu");
			}
			// The rebuilt template is written back only inside this branch, so edits to the parsed
			// row, including the icon swap above, survive only when the subform tag has a config.
			if (tag != null && tag.getConfig() != null) {
				StringBuilder rowButtonResult = new StringBuilder();
				JSONArray rowButtons = JSONUtil.getJSONArray(config, "rowButtons");
				// Each rowButtons entry becomes one `<i>` element: {actionName:"copyRow",
				// icon:"iconcopy", text:"Copy"} gives `<i title="Copy" class="iconfont
				// x-subform-row-button iconcopy copyRow"></i>`.
				for (int i = 0; rowButtons != null && i < rowButtons.size(); i++) {
					JSONObject item = rowButtons.getJSONObject(i);
					String actionName = JSONUtil.getString(item, "actionName");
					String icon = JSONUtil.getString(item, "icon");
					String text = JSONUtil.getString(item, "text");
					String button = "<i title=\"" + text + "\" class=\"iconfont x-subform-row-button "
							+ icon + " " + actionName + "\"></i>\n";
					rowButtonResult.append(button);
				}
				// prepend places the configured buttons before the container's existing children,
				// such as the delete button.
				buttonContainer.prepend(rowButtonResult.toString());
				// After the table wrapper, the parser holds the rows under html > body > table >
				// tbody; taking that tbody's html() returns the rows without the added wrapper.
				Elements resultElem = scriptContentDoc.select("html > body > table > tbody");
				if (resultElem == null) {
					return;
				}
				// The script keeps its original id and text/html type so client code can still
				// find the template by id.
				String result = "<script id=\"" + templateId + "\"  type=\"text/html\"> \n" + resultElem.html()
						+ "\n</script>";

				// The whole buffer is replaced by this single script element, so markup that sat
				// in rowTemplate outside the script is not carried over.
				rowTemplate.setLength(0); // 清空模板
				rowTemplate.append(result);
			}
		}
	}

	/**
	 * 填充表单数据-正常模式
	 * 
	 * @param page
	 * @param content
	 * @param datas
	 * @param row
	 * @param elements
	 * @param scope
	 */
	private static void buildElementsNormal(IPage page, StringBuilder content, BusinessDataEntity datas,
			RowMetaDataEntity row, List<FormElementTag> elements, String scope) {
		// Areas are captured before any placeholder is replaced, so each area's saved HTML still
		// contains the `{id}` keys that fillHideFormAreaControls matches against.
		List<FormArea> pairs = initHideFormArea(content);
		StringBuilder timeElements = new StringBuilder();
		for (int i = 0; (elements != null) && (i < elements.size()); ++i) {
			FormElementTag element = elements.get(i);
			String key = element.getId();
			long timeElementBegin = System.currentTimeMillis();
			if (StringHelper.isNotNullAndEmpty(key)) {
				// The placeholder form is `{id}`; indexOf finds only the first occurrence, so a
				// repeated placeholder is rendered once and later copies remain as literal text.
				key = "{" + key + "}";
				int startIndex = content.indexOf(key);
				if (startIndex >= 0) {
					int endIndex = startIndex + key.length();
					IOut out = new Out();
					// buildWrappedTag writes the control markup, wrapped in a `<control-id>`
					// element, into out, and returns the control for the visibility check.
					BaseControl control = buildWrappedTag(page, element, datas, row, scope, out);
					content.replace(startIndex, endIndex, out.toString());
					// The braced key is passed because the captured area HTML contains the
					// placeholder, not the bare id.
					fillHideFormAreaControls(pairs, key, control);
				}
			}
			// Timing is recorded even when the id is empty or its placeholder was not found in the
			// content.
			if (SystemConfig.DEBUG) {
				long timeElement = System.currentTimeMillis() - timeElementBegin;
				buildElementDebugInfo(timeElements, key, element, timeElement);
			}
		}
		// Runs only after every element is built, since area visibility depends on all controls
		// collected for that area.
		processHideFormArea(page, pairs);
		// The per-element timings travel to the client in the timeElem response header in debug
		// mode only.
		if (SystemConfig.DEBUG && page.getHttpContext().getResponse() != null) {
			page.getHttpContext().getResponse().setHeader("timeElem", timeElements.toString());
		}
	}

	/**
	 * 填充表单数据-异步模式
	 * 
	 * @param page
	 * @param content
	 * @param datas
	 * @param row
	 * @param elements
	 * @param scope
	 */
	@SuppressWarnings("unused")
	private static void buildElementsAsync(IPage page, StringBuilder content, BusinessDataEntity datas,
			RowMetaDataEntity row, List<FormElementTag> elements, String scope) {
		// 先查询是否存在hide-when-empty
		List<FormArea> pairs = initHideFormArea(content);
		// Every element gets its own task thread, started at once, so controls are built in
		// parallel.
		List<FutureTask<JSONObject>> taskList = new ArrayList<>();
		StringBuilder timeElements = new StringBuilder();
		for (int i = 0; (elements != null) && (i < elements.size()); ++i) {
			FormElementTag element = elements.get(i);
			FutureTask<JSONObject> futureTask = createTask(page, element, datas, row, scope);
			taskList.add(futureTask);
		}
		// Results are awaited in element order, so placeholders are replaced in the same order as
		// in the sequential version; a failed task is logged and its placeholder stays in the
		// content.
		for (FutureTask<JSONObject> task : taskList) {
			JSONObject result = null;
			try {
				result = task.get();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			if (result == null) {
				continue;
			}
			String key = JSONUtil.getString(result, "key");
			BaseControl control = (BaseControl) result.get("control");
			String out = JSONUtil.getString(result, "out");
			FormElementTag element = (FormElementTag) result.get("element");
			// Unlike the sequential path, the tasks use plain buildTag, so this output is not
			// wrapped in a `<control-id>` element.
			long time = JSONUtil.getLong(result, "time");

			if (StringHelper.isNotNullAndEmpty(key)) {
				key = "{" + key + "}";
				int startIndex = content.indexOf(key);
				if (startIndex >= 0) {
					int endIndex = startIndex + key.length();
					// StringBuilder.replace returns the same builder, so the assignment keeps
					// content pointing at the caller's buffer.
					content = content.replace(startIndex, endIndex, out);
					fillHideFormAreaControls(pairs, key, control);
				}
			}
			if (SystemConfig.DEBUG) {
				buildElementDebugInfo(timeElements, key, element, time);
			}
		}
		processHideFormArea(page, pairs);
		if (SystemConfig.DEBUG && page.getHttpContext() != null && page.getHttpContext().getResponse() != null) {
			page.getHttpContext().getResponse().setHeader("timeElem", timeElements.toString());
		}
	}

	/**
	 * Only elements slower than 1 ms are listed; above 15 ms the processor name, minus a leading
	 * "control", is added. Key "{f1}", processor "controlTextBox", 20 ms gives ",{f1}-TextBox-20";
	 * 5 ms gives ",{f1}-5".
	 */
	private static void buildElementDebugInfo(StringBuilder timeElements, String key, FormElementTag element,
			long time) {
		if (time > 1L) {
			timeElements.append(",").append(key);
			if (time > 15L && element != null && element.getTag() != null) {
				String processor = element.getTag().getProcessor();
				if (processor != null && processor.startsWith("control")) {
					processor = processor.substring("control".length());
				}
				timeElements.append("-").append(processor);
			}
			timeElements.append("-").append(time);
		}
	}

	private static FutureTask<JSONObject> createTask(final IPage page, final FormElementTag element,
			final BusinessDataEntity datas, final RowMetaDataEntity row, final String scope) {
		// The task returns everything the collecting loop needs in one JSON object: the control,
		// its markup, the unbraced element id, the element itself and the build time in
		// milliseconds.
		Callable<JSONObject> callable = new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				IOut out = new Out();
				long start = System.currentTimeMillis();
				BaseControl control = buildTag(page, element, datas, row, scope, out);
				long end = System.currentTimeMillis();
				JSONObject json = new JSONObject();
				json.put("control", control);
				json.put("out", out.toString());
				json.put("key", element.getId());
				json.put("element", element);
				json.put("time", end - start);
				return json;
			}
		};
		FutureTask<JSONObject> futureTask = new FutureTask<>(callable);
		// A new thread is started for each task with no pool; FutureTask.get() in the caller
		// blocks until that thread finishes.
		new Thread(futureTask).start();
		return futureTask;
	}

	/**
	 * A control joins every area whose saved HTML contains its placeholder, so nested areas all
	 * see it; null controls are skipped and never affect visibility.
	 */
	private static void fillHideFormAreaControls(List<FormArea> pairs, String key, BaseControl control) {
		for (FormArea p : pairs) {
			if (p.getContent() != null && p.getContent().contains(key) && control != null) {
				p.getElems().add(control);
			}
		}
	}

	/**
	 * 当页面存在隐藏容器是初始化
	 */
	@SuppressWarnings("unused")
	private static List<FormArea> initHideFormArea(StringBuilder content) {
		List<FormArea> pairs = new ArrayList<>();
		// A plain substring check avoids parsing the whole document with Jsoup when no
		// hide-when-empty marker is present.
		int index = content.indexOf(XFormConstants.HIDE_WHEN_EMPTY);
		if (index > -1) {
			Document doc = null;
			try {
				doc = Jsoup.parse(content.toString());
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			if (doc == null) {
				return pairs;
			}
			Elements container = doc.select(".hide-when-empty");
			for (int i = 0; (container != null) && (i < container.size()); ++i) {
				Element elem = container.get(i);
				FormArea p = new FormArea();
				String id = elem.attr("id");
				// An area without an id is still tracked, but processHideFormArea only reports
				// areas with a non-empty locateId.
				p.setLocateId(id);
				p.setContent(elem.html());
				p.setElems(new ArrayList<BaseControl>());
				pairs.add(p);
			}
		}
		return pairs;
	}

	/**
	 * 当页面存在隐藏容器时处理
	 * 
	 * @param pairs
	 */
	@SuppressWarnings("unused")
	private static void processHideFormArea(IPage page, List<FormArea> pairs) {
		List<String> idList = new ArrayList<String>();
		for (FormArea p : pairs) {
			// The flag starts true, so an area that collected no controls is hidden as long as it
			// has an id.
			boolean hideContainer = true;
			// 遍历控件，如果全部为空则前端隐藏掉该区域
			for (BaseControl control : p.getElems()) {
				String value = control.getValue();
				// A control keeps its area visible when it is not HIDDEN and either has a value or
				// is not READONLY. READONLY with "" or HIDDEN with "abc" does not count; an
				// editable control with "" does.
				if ((!StringUtil.isEmpty(value) || control.getState() != ControlState.READONLY)
						&& control.getState() != ControlState.HIDDEN) {
					hideContainer = false;
					break;
				}
				hideContainer = true;
			}
			if (hideContainer && StringUtil.isNotEmpty(p.getLocateId())) {
				idList.add(p.getLocateId());
			}
		}
		// Ids are appended to any list already stored under "_HideWhenEmptyList", so the main form
		// and each subform add to one shared list; with no page dictionary the ids are dropped.
		if (page.getDictionary() != null) {
			List<String> list = (List<String>) page.getDictionary().get("_HideWhenEmptyList");
			if (list != null) {
				idList.addAll(list);
			}
			page.getDictionary().put("_HideWhenEmptyList", idList);
		}
	}

	/**
	 * 构建控件标签
	 * 
	 * @param element
	 * @param row
	 */
	public static void buildContextTag(FormElementTag element, RowMetaDataEntity row) {
		// Passes the metadata context to the OutTag as named parameters; buildTag and executeTag
		// call this before their build or execute step.
		OutTag outTag = element.getTag();
		String metaKey = element.getMetaKey();
		MetaDataStructEntity metaDataStruct = null;
		ContextMetaDataStructs contextMetaDataStructs = FormContext.getContextMetaDataStructs();
		if (contextMetaDataStructs != null) {
			if (metaKey != null) {
				ContextMetaDataStructs current = null;
				String fmetaKey = element.getFmetaKey();
				// A metaKey is looked up in the subform's structure first when fmetaKey is set, so
				// a subform field resolves to its own definition before any main-form field with
				// the same key.
				if (StringUtil.hasLength(fmetaKey)) {
					current = contextMetaDataStructs.getSubMetaDataStruct(fmetaKey);
					if (current != null) {
						metaDataStruct = current.getMetaData(metaKey);
					}
				}
				if (metaDataStruct == null) {
					metaDataStruct = contextMetaDataStructs.getMetaData(metaKey);
				}
				if (metaDataStruct != null) {
					outTag.setParameter("component_meta_data", metaDataStruct);
					MetaDataEntity componentData = null;
					if (row != null) {
						// component_data is set only when the row holds data for this metaKey;
						// otherwise the parameter from an earlier call is left as it was.
						componentData = row.getMetaData(metaKey);
					}
					if (componentData != null) {
						outTag.setParameter("component_data", componentData);
					}
				}
			}
			// These two parameters need only the context structures, not a metaKey, and
			// context_form_element is set even when no context is loaded.
			outTag.setParameter("context_meta_datas", contextMetaDataStructs.getMetaDatas());
			outTag.setParameter("context_all_meta_datas", contextMetaDataStructs);
		}
		outTag.setParameter("context_form_element", element);
	}

	/**
	 * 执行控件标签(默认无新值)
	 * 
	 * @param element
	 * @param datas
	 * @param row
	 * @param dict
	 * @return
	 */
	public static boolean executeTag(FormElementTag element, BusinessDataEntity datas, RowMetaDataEntity row,
			IContextDictionary dict) {
		// Passing null as the new value means the tag executes with no new value supplied.
		return executeTag(element, datas, row, dict, null);
	}

	/**
	 * 执行控件标签
	 * 
	 * @param element
	 * @param datas
	 * @param row
	 * @param dict
	 * @param obj
	 *            标签的新值
	 * @return
	 */
	public static boolean executeTag(FormElementTag element, BusinessDataEntity datas, RowMetaDataEntity row,
			IContextDictionary dict, Object obj) {
		OutTag outTag = element.getTag();
		// An element without an OutTag counts as executed successfully; a false result from the
		// tag is logged with the control name and returned.
		if (outTag != null) {
			buildContextTag(element, row);
			boolean execute = outTag.execute(datas, row, dict, obj, element.getFmetaKey());
			if (!execute) {
				logger.info("execute " + element.getControlName() + " 失败 ");
			}
			return execute;
		}
		return true;
	}

	/**
	 * 生成控件标签
	 * 
	 * @param page
	 * @param element
	 * @param datas
	 * @param row
	 * @param scope
	 * @param out
	 * @return
	 */
	public static BaseControl buildTag(IPage page, FormElementTag element, BusinessDataEntity datas,
			RowMetaDataEntity row, String scope, IOut out) {
		// There is no null check on the tag here, so callers must pass elements that carry an
		// OutTag.
		OutTag outTag = element.getTag();
		buildContextTag(element, row);
		return outTag.build(out, datas, row, page, scope);
	}

	/**
	 * 生成控件标签-包裹占位符
	 * 
	 * @param page
	 * @param element
	 * @param datas
	 * @param row
	 * @param scope
	 * @param out
	 * @return
	 */
	public static BaseControl buildWrappedTag(IPage page, FormElementTag element, BusinessDataEntity datas,
			RowMetaDataEntity row, String scope, IOut out) {
		BaseControl baseControl = buildTag(page, element, datas, row, scope, out);
		// Wrapping needs direct access to the builder behind Out, so other IOut implementations
		// get the bare control markup.
		if (out instanceof Out) {
			JSONObject xObject = null;
			String appendStr = "";
			if (baseControl != null) {
				xObject = baseControl.getXObject();
				String readonlyControlHidden = baseControl.getConfig("readonlyHide");
				ControlState state = baseControl.getState();
				// The control-hidden='1' marker is added only when the control's readonlyHide
				// config is "1" and it is currently READONLY.
				if ("1".equals(readonlyControlHidden) && ControlState.READONLY == state) {
					appendStr = " control-hidden='1' ";
				}
			}
			// When no control was built, xObject stays null and the control-tag value comes from
			// JSONUtil.getString on that null object.
			String type = JSONUtil.getString(xObject, "type");
			// For element id "f1" and type "text" this yields `<control-f1  control-tag='text'>` …
			// `</control-f1 >` around the markup.
			String startTag = "<control-" + element.getId() + appendStr + "  control-tag='" + type + "'>";
			String endTag = "</control-" + element.getId() + " >";
			StringBuilder builder = ((Out) out).stringBuilder();
			// The markup is copied out before the builder is cleared, since setLength(0) discards
			// the buffer that toString reads from.
			String content = out.toString();
			builder.setLength(0);
			builder.append(startTag).append(content).append(endTag);
		}
		return baseControl;
	}

	/**
	 * 构建不同控件HTML
	 * 
	 * @param elements
	 * @param datas
	 * @param scope
	 * @param row
	 * @return
	 */
	public static Map<String, String> buildFormTagHtmls(IPage page, List<FormElementTag> elements,
			BusinessDataEntity datas, String scope, RowMetaDataEntity row) {
		// Keyed by element id: a later element with the same id overwrites an earlier one, and
		// elements whose build returns no control are left out.
		Map<String, String> tagHtmls = new HashMap<String, String>();
		for (FormElementTag element : elements) {
			IOut out = new Out();
			BaseControl control = buildTag(page, element, datas, row, scope, out);
			if (control != null) {
				tagHtmls.put(element.getId(), out.toString());
			}
		}
		return tagHtmls;
	}

	/**
	 * 加载表单元数据
	 * 
	 * @param newDict
	 * @return
	 */
	public static void loadContextMetaData(IContextDictionary newDict) {
		// When the service bean is missing the current FormContext is left as it was; a null
		// result from the service fails the assertion instead.
		MetaDataService metaDataService = SpringContextUtil.getBean(MetaDataService.class);
		if (metaDataService != null) {
			ContextMetaDataStructs contextMetaDataStructs = metaDataService.loadContextMetaDataStructs(newDict);
			Assert.notNull(contextMetaDataStructs);
			FormContext.getCurrent().setContextMetaDataStructs(contextMetaDataStructs);
		}
	}

	/**
	 * 加载元数据配置信息
	 * 
	 * @param dictionary
	 * @param moduleId
	 * @param putInFormContext
	 * @return
	 */
	public static FlowMetaPris loadMetaDataConfigItems(IContextDictionary dictionary, String moduleId,
			boolean putInFormContext) {
		FlowMetaPris formFlowMetaPris = null;
		// Missing flow and node ids are defaulted and written back into the dictionary, so later
		// readers of the same dictionary see the same values; the node default here is "0".
		String flowId = dictionary.getString(XFormConstants.FLOW_ID);
		if (!StringUtil.hasLength(flowId)) {
			flowId = XFormConstants.SYSTEM_FLOW_ID_VALUE;
			dictionary.put(XFormConstants.FLOW_ID, flowId);
		}
		String nodeId = dictionary.getString(XFormConstants.NODE_ID);
		if (!StringUtil.hasLength(nodeId)) {
			nodeId = "0";
			dictionary.put(XFormConstants.NODE_ID, nodeId);
		}
		ConfigItemService configItemService = SpringContextUtil.getBean(ConfigItemService.class);
		// Without the ConfigItemService bean no privileges are loaded and the method returns null.
		if (configItemService != null) {
			formFlowMetaPris = new FlowMetaPris(moduleId, flowId, nodeId, dictionary);
			configItemService.loadContextFlowMetaPris(formFlowMetaPris);
			if (putInFormContext) {
				FormContext.getCurrent().setContextFlowMetaPris(formFlowMetaPris);
			}
		}
		// With onlyShowFile=1, every flow meta entry whose key does not start with "attach" has
		// allowDisplay set to -1; attach-prefixed entries keep their loaded setting.
		if (dictionary.containsKey("onlyShowFile") && dictionary.getInt("onlyShowFile") == 1) {
			formFlowMetaPris.getFlowMetas().entrySet().forEach(item -> {
				if (!item.getKey().startsWith("attach")) {
					item.getValue().setAllowDisplay(-1);
				}
			});
		}
		return formFlowMetaPris;
	}

	/**
	 * 加载元数据配置信息 业务表单权限
	 * 
	 * @param dictionary
	 * @param moduleId
	 */
	public static void loadMetaDataConfigItems(IContextDictionary dictionary, String moduleId) {
		loadMetaDataConfigItems(dictionary, moduleId, true);
	}

	/**
	 * 获取控件condition
	 * 
	 * @param tag
	 * @return
	 */
	public static String getCondition(FormElementTag tag) {
		// Turns &apos; entities back into single quotes, e.g. "a=&apos;x&apos;" becomes "a='x'"; a
		// null tag gives "".
		if (tag != null) {
			JSONObject config = tag.getConfig();
			String condition = JSONUtil.getString(config, "condition");
			return condition.replace("&apos;", "'");
		}
		return "";
	}

	/**
	 * 构建Map<fmetaKey,FormElementTags>
	 * 
	 * @param contextFormElementList
	 * @return
	 */
	public static Map<String, FormElementTags> buildFormElementTagsMap(List<FormElementTag> contextFormElementList) {
		// Groups tags by their fmetaKey, and tags with an empty fmetaKey go under the main-info
		// key. The result maps a scope to the tags belonging to it.
		Map<String, FormElementTags> tags = new HashMap<>();
		for (FormElementTag tag : contextFormElementList) {
			String fmetaKey = tag.getFmetaKey();
			if (StringUtil.isEmpty(fmetaKey)) {
				fmetaKey = MetaEntry.MAIN_INFO.value();
			}
			FormElementTags elements = tags.get(fmetaKey);
			if (elements == null) {
				elements = new FormElementTags(fmetaKey);
				tags.put(fmetaKey, elements);
			}
			elements.putElementTag(tag);
		}
		return tags;
	}

	/**
	 * 获取控件标签
	 * 
	 * @param elements
	 * @param targetMetaKey
	 * @return
	 */
	public static FormElementTag getElementTag(List<FormElementTag> elements, String targetMetaKey) {
		// Returns the first element whose metaKey equals the target, or null when there is none or
		// the list is null.
		for (int i = 0; (elements != null) && (i < elements.size()); ++i) {
			FormElementTag element = elements.get(i);
			String metaKey = element.getMetaKey();
			if (metaKey != null && metaKey.equals(targetMetaKey)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * 获取表单上下文
	 * 
	 * @param dictionary
	 */
	public static void loadFormContext(IContextDictionary dictionary) {
		// Both beans and the element tag list are required, and an assertion fails without them.
		// The tags are stored in FormContext first, then the metadata structures are loaded and
		// the form primary key is applied only when those structures exist.
		FormService formService = SpringContextUtil.getBean(FormService.class);
		MetaDataService metaDataService = SpringContextUtil.getBean(MetaDataService.class);
		Assert.notNull(formService);
		Assert.notNull(metaDataService);
		List<FormElementTag> formElementTags = formService.buildFormElementTags(dictionary.getString(XFormConstants.FORM_ID));
		Assert.notNull(formElementTags);
		FormContext.getCurrent().setContextFormElementTags(formElementTags);
		ContextMetaDataStructs contextMetaDataStructs = metaDataService.loadContextMetaDataStructs(dictionary);
		if (contextMetaDataStructs != null) {
			formService.proccessFormPrimaryKey(contextMetaDataStructs, formElementTags);
			FormContext.getCurrent().setContextMetaDataStructs(contextMetaDataStructs);
		}
	}

	/**
	 * 获取表单数据
	 * 
	 * @param dictionary
	 * @return
	 */
	public static BusinessDataEntity getContextDatas(IContextDictionary dictionary) {
		// Never returns null. If the normal load finds data, the INIT_DATASOURCE flag is removed
		// from the dictionary. If it finds nothing and the flag is "1", temporary data is loaded.
		// Otherwise an empty BusinessDataEntity is returned.
		BusinessDataEntity contextDatas = null;
		MetaDataService metaDataService = SpringContextUtil.getBean(MetaDataService.class);
		boolean initDataSource = "1".equals(dictionary.getString(XFormConstants.INIT_DATASOURCE));
		if (metaDataService != null) {
			contextDatas = metaDataService.loadBusinessDatas(dictionary);
			if (contextDatas != null && initDataSource) {
				dictionary.remove(XFormConstants.INIT_DATASOURCE);
			}
		}
		if (contextDatas == null) {
			if (initDataSource) {
				contextDatas = metaDataService.loadTempBusinessDatas(dictionary);
			}
			if (contextDatas == null) {
				contextDatas = new BusinessDataEntity();
			}
		}
		return contextDatas;
	}

	/**
	 * 根据环境信息获取表单上下文信息和表单业务数据
	 * 
	 * @param dictionary
	 * @return
	 */
	public static BusinessDataEntity getXFormBusinessData(IContextDictionary dictionary) {
		// 2. 加载表单数据结构信息(ContextFormElementList,ContextMetaDataStructs,BusinessDatas)
		loadFormContext(dictionary);
		// 3. 加载业务数据(BusinessDatas)
		return getContextDatas(dictionary);
	}

	/**
	 * Returns the first control name registered for the structure, or "" when there is no
	 * structure or no control list.
	 */
	public static String getControlName(MetaDataStructEntity metaDataStructEntity) {
		String controlName = "";
		if (metaDataStructEntity != null) {
			List<String> controlList = metaDataStructEntity.getControlList();
			if (controlList != null && !controlList.isEmpty()) {
				controlName = controlList.get(0);
			}
		}
		return controlName;
	}

	/**
	 * 获取控件所有值选择使用值、文本
	 * 
	 * @param contextMetaData
	 * @param metaDataEntity
	 * @param metaKey
	 * @return
	 */
	public static String getControlValue(ContextMetaDataStructs contextMetaData, MetaDataEntity metaDataEntity,
			String metaKey, String key) {
		// Picks which field to read. A structure with one field uses that field. TextBox and
		// Hidden controls use the VALUE entry. Any other control uses the caller's key. A missing
		// structure, entity or value gives "".
		String metaValue = "";
		MetaDataStructEntity metaDataStruct = contextMetaData.getMetaData(metaKey);
		if (metaDataStruct != null) {
			Map<String, FieldEntity> fields = metaDataStruct.getFieldMap();
			int fieldCount = fields.size();
			String fieldKey = "";
			if (fieldCount == 1) {
				fieldKey = metaDataStruct.getFirstField().getKey();
			} else {
				String controlName = getControlName(metaDataStruct);
				// 文本框和隐藏域特殊处理
				if ("controlTextBox".equals(controlName)
						|| "controlHidden".equals(controlName)) {
					fieldKey = ControlValueEntry.VALUE.toString();
				} else {
					fieldKey = key;
				}
			}
			Object metaObjValue = null;
			if (metaDataEntity != null && fieldKey != null) {
				metaObjValue = metaDataEntity.getDataValue(fieldKey);
			}
			if (metaObjValue != null) {
				metaValue = metaObjValue.toString();
			}
		}
		return metaValue;
	}

	/**
	 * 获取控件所有值选择使用值、文本
	 * @param contextMetaData
	 * @param metaDataEntity
	 * @param metaKey
	 * @return
	 */
	public static String getControlValue(ContextMetaDataStructs contextMetaData, MetaDataEntity metaDataEntity,
			String metaKey) {
		// Same field choice as the keyed overload, with Textarea also reading VALUE; other
		// multi-field controls read TEXT when that field exists, else VALUE. Example: a select
		// with TEXT and VALUE fields returns its TEXT.
		String metaValue = "";
		MetaDataStructEntity metaDataStruct = contextMetaData.getMetaData(metaKey);
		if (metaDataStruct != null) {
			Map<String, FieldEntity> fields = metaDataStruct.getFieldMap();
			int fieldCount = fields.size();
			String fieldKey = "";
			if (fieldCount == 1) {
				fieldKey = metaDataStruct.getFirstField().getKey();
			} else {
				String controlName = getControlName(metaDataStruct);
				// 文本框、隐藏域和多行文本框特殊处理
				if ("controlTextBox".equals(controlName) || "controlHidden".equals(controlName)
						|| "controlTextarea".equals(controlName)) {
					fieldKey = ControlValueEntry.VALUE.toString();
				} else {
					if (fields.containsKey(ControlValueEntry.TEXT.toString())) {
						fieldKey = ControlValueEntry.TEXT.toString();
					} else {
						fieldKey = ControlValueEntry.VALUE.toString();
					}
				}
			}
			Object metaObjValue = metaDataEntity.getDataValue(fieldKey);
			if (metaObjValue != null) {
				metaValue = metaObjValue.toString();
			}
		}
		return metaValue;
	}
	
	/**
	 * 密级控制Xform业务表单访问
	 * @param contextMetaDataStructs
	 * @param rowData
	 * @param user
	 * @return
	 */
	public static boolean accessMjXform(ContextMetaDataStructs contextMetaDataStructs,
			RowMetaDataEntity rowData, User user) {
		// Access defaults to true and is limited only when the "B0007" structure exists and the
		// row holds a non-empty value for it. Row "3" with user level 2 is denied. A non-numeric
		// value becomes -1, and a missing user level becomes 0.
		boolean access = true;
		if (rowData != null && user != null) {
			MetaDataStructEntity mj = contextMetaDataStructs.getMetaData("B0007");
			if (mj != null) {
				String mjValue = ControlHelper.getDataValue(rowData, "B0007", ControlValueEntry.VALUE);
				if (StringUtil.hasLength(mjValue)) {
					Integer mjLevel;
					try {
						mjLevel = Integer.parseInt(mjValue);
					} catch (Exception e) {
						mjLevel = -1;
					}
					Integer userLevel = user.getMjLevel();
					userLevel = userLevel == null ? 0 : userLevel; 
					access = mjLevel <= userLevel;
				}
			}
		}
		return access;
	}

	/**
	 * 根据环境信息获取表单上下文信息和表单业务数据
	 * 
	 * @param moduleId
	 * @param pk
	 * @return
	 */
	public static BusinessDataEntity getXFormBusinessData(String moduleId, String pk) {
		// The dictionary carries only the pk and module id; loadFormContext also replaces the
		// element tags and metadata structures in the current FormContext as a side effect.
		IContextDictionary dictionary = new ContextDictionary();
		dictionary.put(XFormConstants.PK, pk);
		dictionary.put(XFormConstants.MODULE_ID, moduleId);
		return getXFormBusinessData(dictionary);
	}

	/**
	 * defaultExp is JSON with type, value, id and optional attrs, and xFormatExp is JSON with type
	 * and value. If either is empty or not valid JSON, it yields a null entity. A null code entity
	 * gives "".
	 */
	public static String processControlDefaultValue(String defaultExp, String xFormatExp, String format) {
		CodeEntity codeEntity = null;
		FormatEntity formatEntity = null;
		if (StringUtil.hasLength(defaultExp)) {
			JSONObject defaultJSON = JSONUtil.str2json(defaultExp);
			if (defaultJSON != null) {
				codeEntity = new CodeEntity(CodeType.get(defaultJSON.getString("type")), defaultJSON.getString("value"),
						defaultJSON.getString("id"));
				JSONObject attrs = defaultJSON.getJSONObject("attrs");
				if (attrs != null) {
					codeEntity.setAttrs(attrs);
				}
			}
		}
		JSONObject formatJSON = JSONUtil.str2json(xFormatExp);
		if (formatJSON != null) {
			formatEntity = new FormatEntity(FormatType.get(formatJSON.getString("type")), formatJSON.getString("value"));
		}
		return processControlDefaultValue(codeEntity, formatEntity, format);
	}

	public static Object getDefaultValue(FlowMetaPri metaPrivilege, JSONObject config, 
			CodeEntity defaultExp, FormatEntity formatEntity, String format) {
		// A privilege that disallows default values wins, returning ""; otherwise a literal
		// "default" in the control config is used before the code expression is evaluated.
		if (metaPrivilege != null && !metaPrivilege.isAllowDefaultValue()) {
			return "";
		}
		String defaultValue = JSONUtil.getString(config, "default");
		if (StringHelper.isNotNullAndEmpty(defaultValue)) {
			return defaultValue;
		} else {
			return processControlDefaultValueObject(defaultExp, formatEntity, format);
		}
	}

	public static String processControlDefaultValue(CodeEntity codeEntity, FormatEntity xFormat, String format) {
		Object value = processControlDefaultValueObject(codeEntity, xFormat, format);
		return value == null ? "" : value.toString();
	}

	public static Object processControlDefaultValueObject(CodeEntity codeEntity, FormatEntity xFormat, String format) {
		return processControlDefaultValueObject(codeEntity, xFormat, format, null);
	}
	
	public static Object processControlDefaultValueObject(CodeEntity codeEntity, FormatEntity xFormat, String format, JSONObject extraParam) {
		Object value = "";
		// With no code entity the result is "", since value starts as an empty string.
		if (codeEntity != null) {
			String codeValue = codeEntity.getValue();
			CodeType codeType = codeEntity.getType();
			JSONObject attrs = codeEntity.getAttrs();
			value = processControlDefaultValueObject(codeType.value(), codeValue, attrs, extraParam);
			// Date reformatting applies only to a non-empty string result when the format entity
			// is DATE and a format is given; other results, such as JSON objects from expressions,
			// pass through.
			if (value instanceof String && StringUtil.hasLength((String) value) && xFormat != null
					&& FormatType.DATE.name().equals(xFormat.getType().name()) && StringUtil.hasLength(format)) {
				String theFormat = xFormat.getValue();
				String parseFormat;
				String displayFormat;
				// 取显示格式 如:日期控件-formatEntity  返回格式 如:YYYY-MM-DD|MM月DD日
				boolean hasDisplayFormat = false;
				// A format value with "|" holds separate data and display formats. Either part
				// that ControlHelper cannot extract falls back to the format argument. Without "|"
				// both parsing and display use the format argument.
				if ((StringUtil.isNotEmpty(theFormat)) && theFormat.contains("|")) {
					hasDisplayFormat = true;
					parseFormat = ControlHelper.getDateTimeDataFormat(theFormat);
					if (StringUtil.isEmpty(parseFormat)) {
						parseFormat = format;
					}
					displayFormat = ControlHelper.getDateTimeDisplayFormat(theFormat);
					if (StringUtil.isEmpty(displayFormat)) {
						displayFormat = format;
					}
				} else {
					parseFormat = format;
					displayFormat = format;
				}

				
				// If parsing fails the raw value is returned unchanged.
				Date date = DateFormatUtil.parse((String) value, parseFormat);
				if (date != null) {
					String formatValue = DateFormatUtil.format(date, displayFormat);
					if (StringUtil.hasLength(formatValue)) {
						// With a separate display format, the result becomes {value, text},
						// holding the raw value and the formatted text. Otherwise the value is
						// replaced by its reformatted string, normalising it to the given format.
						if ( hasDisplayFormat) {
							JSONObject data = new JSONObject();
							data.put("value", value);
							data.put("text", formatValue);
							return data;
						}
						value = StringUtil.nullToEmpty(formatValue);
					}
				}
			}
		}
		return StringUtil.nullToEmpty(value);
	}
	
	/**
	 * 处理参数，支持批量业务中子表$subPk$动态取值
	 * @param param 参数，格式$param$
	 * @return
	 */
	public static String getParameterizedValue(String param){
		return getParameterizedValue(param,null);
	}
	
	/**
	 * The dictionary comes from the FormContext evaluator scope, or from the DataGridContext scope
	 * when FormContext has no evaluator. Without a dictionary variable in that scope, param is
	 * returned unchanged.
	 */
	public static String getParameterizedValue(String param,JSONObject extraParam) {
		IContextDictionary dict = null;
		Scope contextScope = null;
        if (FormContext.getCurrent() != null && FormContext.getCurrent().getExprEvaluate() != null) {
            contextScope = FormContext.getCurrent().getExprEvaluate().getContext();
        } else if (DataGridContext.getCurrent() != null && DataGridContext.getCurrent().getExprEvaluate() != null) {
            contextScope = DataGridContext.getCurrent().getExprEvaluate().getContext();
        }
        if (contextScope != null && contextScope.getVariable("dict") != null) {
            Object dictValue = contextScope.getVariable("dict").getValue();
            if (dictValue instanceof IContextDictionary) {
                dict = (IContextDictionary) dictValue;
            }
        }
		if (dict!=null) {
			// The dictionary is cloned so the entries added below do not leak into the shared
			// context dictionary.
			Map<String, Object> params = dict.clone();
			if (params.get("LOCAL_CLINET_USER") == null) {
				params.put("LOCAL_CLINET_USER", SuperKit.getSessionUser());
			}
			
			params.put("EXP_DEFAULT_VALUE", "");
			// subPk is taken from extraParam only when the dictionary does not already define it,
			// letting batch callers supply the subform row key.
			if(!params.containsKey("subPk")){//批量操作
				params.put("subPk", JSONUtil.getString(extraParam,"subPk"));
			}
			param = StringUtil.parseMetadata(param, FormContext.getBusinessData(), null, params);
		} 
		return param;
	}

	public static String processControlExpr(String expr, JSONObject attrs) {
		Object value = processControlExprObject(expr, attrs);
		return value == null ? "" : value.toString();
	}

	public static Object processControlExprObject(String expr, JSONObject attrs) {
		// Empty expressions and a missing FormContext give "". The DataGridContext evaluator is
		// used only when a FormContext exists but has none.
		if (StringUtil.hasLength(expr)) {
			FormContext context = FormContext.getCurrent();
			if (context != null) {
				ExprEvaluate evaluate = context.getExprEvaluate();
				if (evaluate == null) {
					evaluate = DataGridContext.getCurrent().getExprEvaluate();
				}
				if (evaluate != null) {
					Object value = evaluate.evaluate(expr, attrs);
					if (value != null) {
						// Double results are truncated to an integer string, e.g. 3.7 becomes "3".
						if (value instanceof Double) {
							return String.valueOf(((Double) value).intValue());
						} else {
							return value;
						}
					}
				}
			}
		}
		return "";
	}

	public static Object processControlDefaultValueObject(String type, String codeValue, JSONObject attrs) {
		return processControlDefaultValueObject(type, codeValue, attrs, null);
	}
	
	public static Object processControlDefaultValueObject(String type, String codeValue, JSONObject attrs,JSONObject extraParam) {
		Object value = "";
		CodeType codeType = CodeType.get(type);
		// The type string is mapped through CodeType. SQL types first substitute parameters and
		// then run the query for a single field value. Types with no case here keep "".
		switch (codeType) {
		case EXP:
			value = processControlExprObject(codeValue, attrs);
			break;
		case PARAM:
			value = getParameterizedValue(codeValue,extraParam);
			break;
		case SQL:
		case Sql:
			codeValue = getParameterizedValue(codeValue,extraParam);
			value = DBManager.getFieldStringValue(codeValue);
			break;
		case CONST:
			// The constant "UUID", in any letter case, yields a new UUID on every call instead of
			// the literal text.
			if ("UUID".equalsIgnoreCase(codeValue)) {
				value = UUIDGenerator.getUUID();
			} else {
				value = codeValue;
			}
			break;
		case CONFIG:
			value = StringUtil.nullToEmpty(SuperKit.getStringFromDBConfig(codeValue));
			break;
		case CONCAT:
			value = processControlConcat(codeValue, attrs);
		}
		return value;
	}

	public static String processControlDefaultValue(String type, String codeValue, JSONObject attrs) {
		Object value = processControlDefaultValueObject(type, codeValue, attrs, null);
		return value == null ? "" : value.toString();
	}
	
	/**
	 * expr is a JSON array of {type, value} entries. Each one is resolved with
	 * processControlDefaultValue, without extraParam, and the results are joined with single
	 * spaces. Results "A" and "B" give "A B"; an empty first part still adds the space, giving "
	 * B".
	 */
	public static String processControlConcat(String expr, JSONObject attrs) {
		if (StringUtil.hasLength(expr)) {
			JSONArray jsonArray = JSONObject.parseArray(expr);
			if (jsonArray != null && jsonArray.size() > 0) {
				String controlStr = "";
				for (int i = 0; i < jsonArray.size(); i++) {
					String type = JSONUtil.getString(jsonArray.getJSONObject(i), "type");
					String value = JSONUtil.getString(jsonArray.getJSONObject(i), "value");
					String controlExpr = processControlDefaultValue(type, value, attrs);
					if (i == 0) {
						controlStr += controlExpr;
					} else {
						controlStr += " " + controlExpr;
					}
				}
				return controlStr;
			}
		}
		return "";
	}

	/**
	 * Splits on "&" and then "=". Only pairs with exactly one "=" and a non-empty key and value
	 * are kept, so "a=1&b=&c=x=y" yields just a=1; values are not URL-decoded.
	 */
	public static IContextDictionary getDictionaryByUrlQuery(String queryString) {
		IContextDictionary dictionary = new ContextDictionary();
		String[] paramArray = queryString.split("&");
		if (paramArray != null && paramArray.length > 0) {
			for (String param : paramArray) {
				String[] data = param.split("=");
				if (data != null && data.length == 2) {
					String key = data[0];
					String value = data[1];
					if (StringUtil.hasLength(key) && StringUtil.hasLength(value)) {
						dictionary.put(key, value);
					}
				}
			}
		}
		return dictionary;
	}

	/**
	 * 获取子表单所对应行的数据 上下文需要存在moduleId,pk
	 * 
	 * @param moduleId
	 * @param pk
	 * @param subformKey
	 * @param primaryId  子表单值
	 * @return
	 */
	public static SubRowMetaDataEntity getSubFormRowData(String moduleId, String pk, String subformKey, String primaryId) {
		// Loads the whole form context and business data for the record just to find one subform
		// row.
		BusinessDataEntity data = getXFormBusinessData(moduleId, pk);
		if (data != null) {
			List<SubRowMetaDataEntity> rowList = data.getAreaMultRows(subformKey);
			return findSubFormRow(rowList, subformKey, primaryId);
		}
		return null;
	}

	/**
	 * 获取子表中对应的某行数据
	 * 
	 * @param rowList
	 * @param subformKey
	 * @param primaryId  行主键值
	 * @return
	 */
	public static SubRowMetaDataEntity findSubFormRow(List<SubRowMetaDataEntity> rowList, 
			String subformKey, String primaryId) {
		// Returns the first row whose stored primary value equals primaryId; rows with an empty
		// primary value never match, and a null list gives null.
		SubRowMetaDataEntity subRow = null;
		for (int i = 0; (rowList != null) && (i < rowList.size()); i++) {
			SubRowMetaDataEntity candidateRow = rowList.get(i);
			String savePrimaryId = getSubFormPrimaryValue(candidateRow, subformKey);
			if (StringUtil.isNotEmpty(savePrimaryId) && savePrimaryId.equals(primaryId)) {
				subRow = candidateRow;
				break;
			}
		}
		return subRow;
	}

	/**
	 * 获取行中子表单主键值
	 * 
	 * @param subRow
	 * @param subformKey
	 * @return
	 */
	public static String getSubFormPrimaryValue(RowMetaDataEntity subRow, String subformKey) {
		// Reads the VALUE entry of the subform's metadata in the row; a missing row, metadata or
		// entry gives "".
		String subformPrimary = "";
		MetaDataEntity metaDataEntity = null;
		if (subRow != null) {
			metaDataEntity = subRow.getMetaData(subformKey);
		}
		if (metaDataEntity != null) {
			Map<String, DataEntity> dataEntityMap = metaDataEntity.getDataMap();
			DataEntity dataEntity = dataEntityMap.get(ControlValueEntry.VALUE.toString());
			if (dataEntity != null) {
				subformPrimary = Value.getString(dataEntity.getValue());
			}
		}
		return subformPrimary;
	}

	/**
	 * 子表单关联方式
	 * 
	 * @param tags    控件配置列表<String scope/*, FormElementTags>
	 * @param metaKey 子表单标识
	 * @return 关联方式
	 */
	public static String getSubFormRelation(Map<String, FormElementTags> tags, String metaKey) {
		// Only main-scope tags are searched. A missing tag or config yields the default "1", while
		// a null map yields "".
		String relation = "";
		if (tags != null) {
			String mainScope = MetaEntry.MAIN_INFO.value();
			FormElementTags scopeTags = tags.get(mainScope);
			FormElementTag tag = null;
			if (scopeTags != null) {
				tag = scopeTags.getFormElementTag(metaKey);
			}
			JSONObject config = null;
			if (tag != null) {
				config = tag.getConfig();
			}
			relation = JSONUtil.getString(config, "subform-relation", "1");
		}
		return relation;
	}

    /**
     * 预加载表单控件可能会用到的一些内部参数
     * @param dict
     */
    public static void preloadInnerParam(IContextDictionary dict) {
    		// Caches the SYS-SYS-0015 setting, defaulting to -1 when unset, under INNER_PARAM, so
    		// later getInnerParam calls with this dictionary avoid another config read.
    		JSONObject config = new JSONObject();
    		
    		// 是否外链项目
    		int isSm = SuperKit.getIntFromDBConfig("SYS-SYS-0015",-1);
    		config.put("SYS-SYS-0015", isSm);
    		dict.put(XFormConstants.INNER_PARAM, config);
    }

    /**
     * 获取预加载表单控件可能会用到的一些内部参数
     * @param dict
     */
    public static Object getInnerParam(IContextDictionary dict,String key,boolean isConfig) {
    		// Preloaded values win. Otherwise, with isConfig, the global DB config is read, and
    		// without it null is returned. A key not preloaded is never cached here.
    		if (dict.containsKey(XFormConstants.INNER_PARAM)) {
    			JSONObject obj = (JSONObject) dict.get(XFormConstants.INNER_PARAM);
    			if (obj.containsKey(key)) {
    				return obj.get(key);
    			}
    		}
    		if (isConfig) {
    			// 默认获取全局配置
    			return SuperKit.getStringFromDBConfig(key);
    		}
    		return null;
    }

	/**
	 * Returns "" unless the module's catalog matches the fixed catalog id and the configured
	 * scanner type is above NO. The type setting defaults to 1 when unset.
	 */
	public static String scanningGunAutoInput(String moduleId,String contextPath) {
		StringBuilder script = new StringBuilder(100);
		EntityDao dao = SpringContextUtil.getBean(EntityDao.class);
        ModuleEntity moduleEntity = dao.findByPk(moduleId, ModuleEntity.class);
        if (moduleEntity != null && "1805061759072X0uqquX7JWl6jJAcnw".equals(moduleEntity.getModuleCatalog())) {
        		// 获取扫描枪类型
        		ScanningGunType scanningGunType = ScanningGunType.getScanningGunType(SuperKit.getIntFromDBConfig("GW-GENERAL-0020", 1));
        		String version = SuperKit.getStringFromDBConfig("SYS-SYS-0025");
        		if (scanningGunType.getType() > ScanningGunType.NO.getType()) {
        			// Two script tags are emitted, the shared scanner script and the type-specific
        			// one named after the enum in lower case, both with the configured version as
        			// a cache-busting query value.
        			script.append("<script type='text/javascript' src='").append(contextPath).append("/resource/js/scanning-gun.js?v=")
        				.append(version).append("'></script>\n");
        			script.append("<script type='text/javascript' src='").append(contextPath).append("/resource/js/scanning-gun-")
        				.append(scanningGunType.name().toLowerCase()).append(".js?v=").append(version).append("'></script>\n");
        		}
        }
		return script.toString();
	}

	/**
     * 获取排序值
     * @param subformId
     * @param rowData
     * @return
     */
    public static String getShowOrder(String subformId, RowMetaDataEntity rowData) {
        // The system ITEM_INDEX column is preferred when the row has it under its plain or
        // subform-prefixed name; otherwise the business SHOWORDER column is used.
        String bizOrderMeta = PrimaryItem.SHOWORDER.toString();
        String systemOrderMeta = SinglePrimaryItem.ITEM_INDEX.toString();
        String showOrderMeta;
        if (rowData.existRowMetaData(SinglePrimaryItem.ITEM_INDEX.toString())
                || rowData.existRowMetaData(subformId + "." + SinglePrimaryItem.ITEM_INDEX.toString())) {
            showOrderMeta = systemOrderMeta;
        } else {
            showOrderMeta = bizOrderMeta;
        }
        // In main-subform mode the chosen meta key is prefixed with the subform id via
        // ControlHelper before the row value is read.
        if (isMainSubFormMode(subformId)) {
            showOrderMeta = ControlHelper.concatSubFormPrimaryMeta(subformId, showOrderMeta);
        }
        return ControlHelper.getDataValue(rowData, showOrderMeta, ControlValueEntry.VALUE);
    }
    
    /**
     * 是主子表模式
     * @param subformId
     * @return
     */
    public static boolean isMainSubFormMode(String subformId) {
        // True when the structures returned by contextMetaStructsData for this id contain the
        // subform id as a metadata key; without a loaded context it is false.
        boolean contains = false;
        ContextMetaDataStructs contextMetaDatas = contextMetaStructsData(subformId);
        if (contextMetaDatas != null) {
            Map<String, MetaDataStructEntity> datas = contextMetaDatas.getMetaDatas();
            if (datas != null) {
                contains = datas.containsKey(subformId);
            }
        }
        return contains;
    }

    /**
     * 返回表单数据
     * @param scope
     * @return
     */
    public static ContextMetaDataStructs contextMetaStructsData(String scope) {
        // Non-main scopes resolve to their sub-structure, falling back to the root structures when
        // none exists or the scope is empty; null when no context is loaded.
        ContextMetaDataStructs context = null;
        ContextMetaDataStructs contextMetaDatas = FormContext.getContextMetaDataStructs();
        if (contextMetaDatas != null) {
            if (StringUtil.hasLength(scope) && !"main".equals(scope)) {
                context = contextMetaDatas.getSubMetaDataStruct(scope);
            }
            if (context == null) {
                context = contextMetaDatas;
            }
        }

        return context;
    }

    /**
     * Copies each non-null data entry's value under its key, e.g. VALUE and TEXT entries become
     * {"VALUE":…, "TEXT":…}; a null entity gives an empty object.
     */
    public static JSONObject convert2ValueObject(MetaDataEntity dataEntity) {
        JSONObject item = new JSONObject();
        if (dataEntity != null) {
            Map<String, DataEntity> map = dataEntity.getDataMap();
            for (String entityKey : map.keySet()) {
                DataEntity itemEntity = map.get(entityKey);
                if (itemEntity != null) {
                    Object value = itemEntity.getValue();
                    item.put(entityKey, value);
                }
            }
        }
        return item;
    }
	
	/**
	 * 排序逻辑
	 * @param subformId 子表单标识
	 * @param rowMetaList 待排序数据
	 * @param config
	 * @param subStructs
	 */
	public static void sortSubFormItems(final String subformId, List<SubRowMetaDataEntity> rowMetaList, JSONObject config, ContextMetaDataStructs subStructs) {
		// orderBy is a comma-separated column list; an empty one falls back to the show order
		// values, which are compared as integers.
		String orderBy = JSONUtil.getString(config, "orderBy");
		final String[] sortColumns = orderBy.trim().split(",");
	    rowMetaList.sort((row1, row2)-> {
	    		int result = 0;
	    		if (!(StringUtil.isEmpty(orderBy.trim()) || sortColumns.length <= 0)) {
					// The columns are compared in order, and the first one that gives a non-zero
					// result decides the order of the two rows.
					for (int i = 0; i < sortColumns.length; i++) {
						result = sortByColumn(subStructs, row1, row2, sortColumns[i]);
						if (result != 0 || i + 1 >= sortColumns.length) {
							break;
						}
						result = sortByColumn(subStructs, row1, row2, sortColumns[i + 1]);
					}
	    		} else {
					String strOrder1 = XFormUtil.getShowOrder(subformId, row1);
					String strOrder2 = XFormUtil.getShowOrder(subformId, row2);
					result = ValueUtil.getInt(strOrder1) - ValueUtil.getInt(strOrder2);
				}
		        return result;
	    });
	}

	/**
	 * 根据字段排序
	 * @param row1
	 * @param row2
	 * @param sortColumn 字段
	 * @return
	 */
	private static int sortByColumn(ContextMetaDataStructs subStructs, SubRowMetaDataEntity row1, SubRowMetaDataEntity row2, String sortColumn) {
		String sortMeta = "";
		String typeClause = "";
		String order = "";
		sortColumn = sortColumn.trim();
		if (StringUtil.isEmpty(sortColumn)) {
			return 0;
		}
		// In the pattern, group 1 is the column and group 2 is either a direction or a type
		// clause. When group 2 is a type clause, group 3 supplies the direction. Text that does
		// not match is used whole as the column.
		Matcher m = ControlConstants.SUBFORM_ORDER_BY_PATTERN.matcher(sortColumn);
		if (m.find()) {
		    sortMeta = m.group(1);
		    String group2 = m.group(2);
			if (StringUtil.isNotEmpty(group2)) {
				if (!"desc".equalsIgnoreCase(group2) && !"asc".equalsIgnoreCase(group2)) {
					typeClause = group2;
				} else {
					order = group2;
				}
			}
			if (StringUtil.isEmpty(order)) {
				order = m.group(3);
			}
		} else {
			sortMeta = sortColumn;
		}
		// Square brackets are removed from the column name, so "[f1]" reads meta "f1".
		sortMeta = sortMeta.replace("[", "").replace("]", "");

		String strOrder1 = ControlHelper.getDataValue(row1, sortMeta, ControlValueEntry.VALUE);
		String strOrder2 = ControlHelper.getDataValue(row2, sortMeta, ControlValueEntry.VALUE);

		int result;
		FieldType type = getFieldType(subStructs, sortMeta);
		// Values are compared as numbers when the clause names DECIMAL or the field's VALUE
		// datatype is DECIMAL. Otherwise the strings are compared as text, so "10" sorts before
		// "9".
		if (FieldType.getByName(typeClause) == FieldType.DECIMAL || type == FieldType.DECIMAL) {
			result = Double.compare(ValueUtil.getDouble(strOrder1), ValueUtil.getDouble(strOrder2));
		} else {
			result = strOrder1.compareTo(strOrder2);
		}

		// Descending order negates the result, so the same comparison serves both directions.
		if ("desc".equalsIgnoreCase(order)) {
			return result * -1;
		}
		return result;
	}

	/**
	 * 获取字段类型
	 * @param structs
	 * @param meta
	 * @return
	 */
	public static FieldType getFieldType(ContextMetaDataStructs structs, String meta) {
		// Returns the datatype of the meta's VALUE field, or null when the structures, meta or
		// field are missing.
		MetaDataStructEntity struct = null;
		if (structs != null) {
			struct = structs.getMetaData(meta);
		}
		FieldEntity fieldEntity = null;
		if (struct != null) {
			fieldEntity = struct.getField(ControlValueEntry.VALUE.toString());
		}
		FieldType type = null;
		if (fieldEntity != null) {
			type = fieldEntity.getDatatype();
		}
		return type;
	}

	/**
     * 获取表单formId
     * @param dict 上下文，含模块ID、流程ID、节点ID
     * @return formId
     */
    public static String getFormId(IContextDictionary dict) {
        // Missing flow and node ids are defaulted for this lookup only; unlike
        // loadMetaDataConfigItems, the node default is "-1" and nothing is written back to the
        // dictionary.
        ConfigItemService configItemService = SpringContextUtil.getBean(ConfigItemService.class);
        String moduleId = dict.getString(XFormConstants.MODULE_ID);
        String flowId = dict.getString(XFormConstants.FLOW_ID);
        String nodeId = dict.getString(XFormConstants.NODE_ID);
        if (StringUtil.isEmpty(flowId)) {
            flowId = XFormConstants.SYSTEM_FLOW_ID_VALUE;
        }
        if (StringUtil.isEmpty(nodeId)) {
            nodeId = "-1";
        }
        return configItemService.getFormId(moduleId, flowId, nodeId, "1", null);
    }

	/**
	 * 获取表单内容
	 * @param doc
	 * @return String
	 */
	public static String getDocContent(Document doc) {
		// Returns the inner HTML of the selected body elements, without the body tag itself.
		String content = "";
		if (doc.select("body") != null) {
			content = doc.select("body").html();
		}
		return content;
	}
}
