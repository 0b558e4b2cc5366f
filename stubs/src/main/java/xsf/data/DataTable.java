// Stand-in for the maker's xsf library (not served by any registry): a disconnected query result.
package xsf.data;

import java.util.Iterator;

import xsf.data.mapping.ColumnCollection;

public class DataTable implements Iterable<DataRow> {

	private final ColumnCollection columns;
	private final DataRowCollections rows = new DataRowCollections();

	public DataTable(ColumnCollection columns) {
		this.columns = columns;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getTotal() {
		return rows.size();
	}

	/** index 从 0 开始 */
	public DataRow getRow(int index) {
		return rows.get(index);
	}

	public DataRowCollections getRows() {
		return rows;
	}

	public ColumnCollection getColumns() {
		return columns;
	}

	/** 不区分大小写 */
	public boolean containsColumn(String name) {
		return columns.find(name) != null;
	}

	@Override
	public Iterator<DataRow> iterator() {
		return rows.iterator();
	}
}
