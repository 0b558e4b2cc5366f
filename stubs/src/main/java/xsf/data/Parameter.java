// Stand-in for the maker's xsf library (not served by any registry): one positional SQL parameter.
package xsf.data;

public class Parameter {

	private final String name;
	private final Object value;
	/** java.sql.Types 代码，仅作提示；0 为未指定 */
	private final int type;

	public Parameter(String name, Object value) {
		this(name, value, 0);
	}

	public Parameter(String name, Object value, int sqlType) {
		this.name = name;
		this.value = value;
		this.type = sqlType;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
