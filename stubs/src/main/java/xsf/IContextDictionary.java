// Stand-in for the maker's xsf library (not served by any registry): the request and context dictionary.
package xsf;

import java.util.Map;

public interface IContextDictionary extends Map<String, Object> {

	/** 值的字符串形式；没有该键时返回 null */
	String getString(String key);

	/** 值转为 int；没有该键或无法转换时返回 0 */
	int getInt(String key);

	void set(String key, Object value);

	/** 浅拷贝：修改拷贝不影响原字典 */
	IContextDictionary clone();
}
