// Stand-in for the maker's xsf library (not served by any registry): a statement with positional parameters and batch rows.
package xsf.data;

import java.util.ArrayList;
import java.util.List;

public class Sql {

	private String commandText;
	/** 连接名；null 或空为默认连接 */
	private String connectionKey;
	private CommandType commandType;
	private boolean cache;
	/** 参数组：一组为普通执行，多组为批量执行（每组一行） */
	private final List<ParameterCollection> parameterSets = new ArrayList<ParameterCollection>();

	public Sql() {
	}

	public Sql(String commandText) {
		this.commandText = commandText;
	}

	public String getCommandText() {
		return commandText;
	}

	public void setCommandText(String commandText) {
		this.commandText = commandText;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public void setCommandType(CommandType commandType) {
		this.commandType = commandType;
	}

	/** 启用sql缓存（此处仅为提示，每次都查库） */
	public void setCache(boolean cache) {
		this.cache = cache;
	}

	/** 当前（第一组）参数，没有时创建 */
	public ParameterCollection getParameters() {
		if (parameterSets.isEmpty()) {
			parameterSets.add(new ParameterCollection());
		}
		return parameterSets.get(0);
	}

	/** 以这一组参数替换全部参数组 */
	public void setParameters(ParameterCollection parameters) {
		parameterSets.clear();
		parameterSets.add(parameters == null ? new ParameterCollection() : parameters);
	}

	/** 追加一组参数（批量执行的一行） */
	public void addParameters(ParameterCollection parameters) {
		parameterSets.add(parameters);
	}

	public void addParameter(String name, Object value) {
		getParameters().add(new Parameter(name, value));
	}

	public void addParameter(Parameter parameter) {
		getParameters().add(parameter);
	}

	public boolean isEmpty() {
		return commandText == null || commandText.trim().isEmpty();
	}

	List<ParameterCollection> getParameterSets() {
		return parameterSets;
	}

	@Override
	public String toString() {
		return commandText + " " + parameterSets;
	}
}
