// Stand-in for the maker's xsf library (not served by any registry): a page built from a form.
package xsf.web.ui;

import javax.servlet.http.HttpServletRequest;

import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import xsf.IContextDictionary;
import xsf.web.HttpContext;
import xsf.web.Include;

public interface IPage {

	/** 生成页面 HTML */
	StringBuilder build(HttpServletRequest request, BusinessDataEntity datas);

	/** 先换上给定的字典（不为 null 时），再生成页面 */
	StringBuilder buildSuportDic(HttpServletRequest request, BusinessDataEntity datas, IContextDictionary dictionary);

	HttpContext getHttpContext();

	void setHttpContext(HttpContext context);

	IContextDictionary getDictionary();

	/** 表单形态：1 网页，2 移动端，3 平板 */
	String getType();

	void setType(String type);

	/** 当前页面内容（可原地修改） */
	StringBuilder getTemplate();

	/** 页面脚本，同一 key 只引入一次 */
	void setScript(String key, Include include);

	/** 页面样式，同一 key 只引入一次 */
	void setStyle(String key, Include include);
}
