// Stand-in for the maker's xsf library (not served by any registry): a page that is initialised with its form.
package xsf.web.ui;

import javax.servlet.http.HttpServletRequest;

import com.alibaba.fastjson.JSONObject;

import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import xsf.IContextDictionary;
import xsf.web.HttpContext;
import xsf.web.ui.pojo.from.Form;

public abstract class Page2 implements IPage {

	protected HttpContext context;

	protected IContextDictionary dictionary;

	protected Form form;

	protected String type;

	/** 只读查看（参数 v 或 V 为 1） */
	protected boolean view;

	/** 用表单对象（XFormDao.getForm 的结果）和请求字典初始化页面 */
	public void init(JSONObject formObject, IContextDictionary dictionary, boolean view) {
		this.dictionary = dictionary;
		this.form = new Form(formObject);
		this.view = view;
	}

	public Form getForm() {
		return form;
	}

	public boolean isView() {
		return view;
	}

	@Override
	public StringBuilder buildSuportDic(HttpServletRequest request, BusinessDataEntity datas,
			IContextDictionary dictionary) {
		if (dictionary != null) {
			this.dictionary = dictionary;
		}
		return build(request, datas);
	}

	@Override
	public HttpContext getHttpContext() {
		return context;
	}

	@Override
	public void setHttpContext(HttpContext context) {
		this.context = context;
	}

	@Override
	public IContextDictionary getDictionary() {
		return dictionary;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
