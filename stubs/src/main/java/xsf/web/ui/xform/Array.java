// Stand-in for the maker's xsf library (not served by any registry): a plain list.
package xsf.web.ui.xform;

import java.util.ArrayList;

public class Array<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	public Array() {
		super();
	}
}
