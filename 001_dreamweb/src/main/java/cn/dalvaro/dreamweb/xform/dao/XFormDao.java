/*
 * Declares the form data lookups: form definitions, their elements and buttons, modules, templates
 * and module file relations, keyed by form, module or template id, or by a context dictionary.
 */
package cn.dalvaro.dreamweb.xform.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import xsf.IContextDictionary;
import xsf.data.DataTable;

/**
 * 表单操作Dao类
 *
 */
public interface XFormDao {

    JSONArray loadFormButtons(IContextDictionary dict);

    JSONArray getFormElements(String formId) ;

    JSONObject getForm(IContextDictionary dict);

    String getDefaultXFormIdByModuleId(String moduleId);

    JSONObject getModule(String moduleId);

    String getFormDefaultButtonByformId(String formId);

    JSONObject getTemplate(String templateId);

    DataTable getModuleFileRela(String moduleId);

}
