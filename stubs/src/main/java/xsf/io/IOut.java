// Stand-in for the maker's xsf library (not served by any registry): output sink of control rendering.
package xsf.io;

public interface IOut {

	void write(String text);

	/** 已写入的全部内容 */
	String toString();
}
