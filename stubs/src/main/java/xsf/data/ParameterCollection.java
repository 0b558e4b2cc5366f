// Stand-in for the maker's xsf library (not served by any registry): the parameters of one statement, in the order of the ? markers.
package xsf.data;

import java.util.ArrayList;

public class ParameterCollection extends ArrayList<Parameter> {

	private static final long serialVersionUID = 1L;

	public ParameterCollection() {
		super();
	}

	public void add(String name, Object value, int sqlType) {
		add(new Parameter(name, value, sqlType));
	}
}
