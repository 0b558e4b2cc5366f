// Stand-in for the maker's xsf library (not served by any registry): a script or style sheet tag of a page.
package xsf.web;

public class Include {

	public enum IncludeType {
		JavaScript, CSS
	}

	private final String src;

	private final String language;

	private final IncludeType type;

	public Include(String src, String language, IncludeType type) {
		this.src = src;
		this.language = language;
		this.type = type;
	}

	public Include(String href, IncludeType type) {
		this(href, type == IncludeType.JavaScript ? "javascript" : null, type);
	}

	/** 对应的 HTML 标签，以换行结尾 */
	@Override
	public String toString() {
		if (type == IncludeType.CSS) {
			return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + src + "\"/>\n";
		}
		return "<script type=\"text/" + language + "\" src=\"" + src + "\"></script>\n";
	}
}
