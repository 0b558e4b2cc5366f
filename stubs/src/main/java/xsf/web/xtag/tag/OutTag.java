// Stand-in for the maker's xsf library (not served by any registry): the xsf tag of one form element, which creates its control.
package xsf.web.xtag.tag;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSON;

import cn.dalvaro.dreamweb.control.base.BaseControl;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.p1000.module.metadata.entity.BusinessDataEntity;
import cn.dalvaro.p1000.module.metadata.entity.RowMetaDataEntity;
import xsf.IContextDictionary;
import xsf.io.IOut;
import xsf.web.ui.IPage;

/**
 * 表单元素的标签。processor 为控件名（如 controlTextBox），即原型控件 bean 的名字；
 * 每次 build/execute 都新建一个控件，转交全部参数后调用 setScope、doView 或 execute。
 */
public class OutTag {

	private static final Logger logger = LoggerFactory.getLogger(OutTag.class);

	private String processor;

	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	public OutTag(String processor) {
		this.processor = processor;
	}

	/**
	 * 由表单元素模板（G_FORMELEMENT.TEMPLATE）的标签生成，例如
	 * {@code <xsf:controlTextBox x='{"key":"B0001"}' config='{"width":"200px"}'/>}：
	 * 标签名（去掉前缀）为 processor，每个属性为一个参数，值为 JSON 对象的属性转为 JSONObject。
	 * 没有标签时返回 null。
	 */
	public static OutTag parse(String markup) {
		if (markup == null || markup.trim().isEmpty()) {
			return null;
		}
		Document doc = Jsoup.parse(markup.trim(), "", Parser.xmlParser());
		Element element = doc.children().first();
		if (element == null) {
			return null;
		}
		String name = element.tagName();
		OutTag tag = new OutTag(name.substring(name.indexOf(':') + 1));
		for (Attribute attribute : element.attributes()) {
			String text = attribute.getValue();
			Object value = text;
			if (text.trim().startsWith("{")) {
				try {
					value = JSON.parseObject(text);
				} catch (Exception e) {
					logger.warn("tag attribute " + attribute.getKey() + " is not JSON: " + text);
				}
			}
			tag.setParameter(attribute.getKey(), value);
		}
		return tag;
	}

	public String getProcessor() {
		return processor;
	}

	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}

	public Object getParameter(String key) {
		return parameters.get(key);
	}

	/** 生成控件并输出到 out；没有该控件时返回 null */
	public BaseControl build(IOut out, BusinessDataEntity datas, RowMetaDataEntity row, IPage page, String scope) {
		BaseControl control = createControl(scope);
		if (control != null) {
			control.doView(page, page.getDictionary(), datas, row, out);
		}
		return control;
	}

	/** 执行控件（newValue 为新值，fmetaKey 为作用域）；没有该控件时返回 true */
	public boolean execute(BusinessDataEntity datas, RowMetaDataEntity row, IContextDictionary dict, Object newValue,
			String fmetaKey) {
		BaseControl control = createControl(fmetaKey);
		if (control == null) {
			return true;
		}
		return control.execute(datas, row, dict, newValue);
	}

	private BaseControl createControl(String scope) {
		Object bean = null;
		if (processor != null && !processor.isEmpty()) {
			bean = SpringContextUtil.getBean(processor);
		}
		if (!(bean instanceof BaseControl)) {
			logger.warn("control not found: " + processor);
			return null;
		}
		BaseControl control = (BaseControl) bean;
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			control.setParameter(entry.getKey(), entry.getValue());
		}
		// 行数据只在调用前按行设置（没有数据时不设），用过即清，免得带到下一行
		parameters.remove("component_data");
		control.setScope(scope);
		return control;
	}
}
