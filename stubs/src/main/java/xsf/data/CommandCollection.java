// Stand-in for the maker's xsf library (not served by any registry): statements run in one transaction.
package xsf.data;

import java.util.ArrayList;

public class CommandCollection extends ArrayList<Sql> {

	private static final long serialVersionUID = 1L;

	public CommandCollection() {
		super();
	}
}
