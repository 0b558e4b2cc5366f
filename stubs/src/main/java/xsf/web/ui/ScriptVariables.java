// Stand-in for the maker's xsf library (not served by any registry): a page script that sets one global variable.
package xsf.web.ui;

import com.alibaba.fastjson.JSON;

public class ScriptVariables {

	private final String name;

	private final Object value;

	public ScriptVariables(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	/** 例如 {@code <script type="text/javascript">window._Q_ = {...};</script>}，在调用时取值 */
	@Override
	public String toString() {
		// "</" 写成 "<\/"，值里的 </script> 不会提前结束脚本
		String json = JSON.toJSONString(value).replace("</", "<\\/");
		return "<script type=\"text/javascript\">" + name + " = " + json + ";</script>\n";
	}
}
