// Stand-in for the maker's xsf library (not served by any registry): the default context dictionary.
package xsf;

import java.util.HashMap;

public class ContextDictionary extends HashMap<String, Object> implements IContextDictionary {

	private static final long serialVersionUID = 1L;

	public ContextDictionary() {
		super();
	}

	@Override
	public String getString(String key) {
		return Value.getString(get(key));
	}

	@Override
	public int getInt(String key) {
		return Value.getInt(get(key));
	}

	@Override
	public void set(String key, Object value) {
		put(key, value);
	}

	@Override
	public ContextDictionary clone() {
		ContextDictionary copy = new ContextDictionary();
		copy.putAll(this);
		return copy;
	}
}
