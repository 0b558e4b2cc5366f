// Stand-in for the maker's xsf library (not served by any registry): string helpers.
package xsf.util;

import java.util.Collection;

public class StringHelper {

	/** null，或 toString() 为空串 */
	public static boolean isNullOrEmpty(Object o) {
		return o == null || o.toString().isEmpty();
	}

	public static boolean isNotNullAndEmpty(String s) {
		return !isNullOrEmpty(s);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static String join(String separator, Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (Object item : items) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/** padLeft("12", 4, '0') 得 "0012" */
	public static String padLeft(String s, int totalWidth, char pad) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < totalWidth; i++) {
			sb.append(pad);
		}
		return sb.append(s).toString();
	}

	/** 在 sb 中原地替换全部 target */
	public static void replace(StringBuilder sb, String target, String replacement) {
		if (sb == null || isEmpty(target)) {
			return;
		}
		String with = replacement == null ? "" : replacement;
		int i = sb.indexOf(target);
		while (i >= 0) {
			sb.replace(i, i + target.length(), with);
			i = sb.indexOf(target, i + with.length());
		}
	}
}
