// Stand-in for the maker's xsf library (not served by any registry): the form of a page (a G_FORM row as JSON).
package xsf.web.ui.pojo.from;

import com.alibaba.fastjson.JSONObject;

/**
 * 由 XFormDao.getForm 的表单对象（驼峰键名）生成。
 */
public class Form {

	private String id;
	/** 表单 HTML（其中 {元素ID} 为控件占位符） */
	private String template;
	/** 母版页路径（G_FORM_TEMPLATE.TEMPLATE_PATH），为 null 时没有母版 */
	private String master;
	private String moduleId;
	private String moduleName;
	private String moduleType;
	private String projectId;
	private String sourceId;
	private String cloneId;
	private String productId;
	/** 按钮区位置：bottom、top…… */
	private String buttonArea;
	private String mustFill;
	/** 附加在 {xform-scripts} 之后的资源文本 */
	private String reousrces;

	public Form(JSONObject formObject) {
		JSONObject o = formObject != null ? formObject : new JSONObject();
		id = o.getString("id");
		template = o.getString("template");
		master = o.getString("master");
		moduleId = o.getString("moduleId");
		moduleName = o.getString("moduleName");
		moduleType = o.getString("moduleType");
		projectId = o.getString("projectId");
		sourceId = o.getString("sourceId");
		cloneId = o.getString("cloneId");
		productId = o.getString("productId");
		buttonArea = o.getString("buttonArea");
		if (buttonArea == null || buttonArea.isEmpty()) {
			buttonArea = "bottom";
		}
		mustFill = o.getString("isMustFill");
		reousrces = o.getString("resources");
		if (reousrces == null) {
			reousrces = "";
		}
	}

	public String getId() {
		return id;
	}

	public String getTemplate() {
		return template;
	}

	public String getMaster() {
		return master;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getModuleType() {
		return moduleType;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getCloneId() {
		return cloneId;
	}

	public String getProductId() {
		return productId;
	}

	public String getButtonArea() {
		return buttonArea;
	}

	public String getMustFill() {
		return mustFill;
	}

	public String getReousrces() {
		return reousrces;
	}
}
