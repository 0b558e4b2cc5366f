// Stand-in for the maker's xsf library (not served by any registry): statement kinds (XQL statements run as written).
package xsf.data;

public enum CommandType {
	XQL
}
