// Stand-in for the maker's xsf library (not served by any registry): the rows of a DataTable, in order.
package xsf.data;

import java.util.ArrayList;

public class DataRowCollections extends ArrayList<DataRow> {

	private static final long serialVersionUID = 1L;
}
