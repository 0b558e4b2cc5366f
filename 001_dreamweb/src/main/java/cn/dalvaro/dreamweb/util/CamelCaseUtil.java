/*
 * Converts an underscore-separated column name to lower camel case and returns null for null.
 */
package cn.dalvaro.dreamweb.util;

/**
 * 列名转驼峰：CONNECT_ID ---> connectId
 */
public class CamelCaseUtil {

    private CamelCaseUtil() {
    }

    public static String toCamelCase(String columnName) {
        if (columnName == null) {
            return null;
        }
        // Lowercasing everything first loses existing capitals, so 'userId' becomes 'userid'.
        String name = columnName.toLowerCase();
        StringBuilder sb = new StringBuilder(name.length());
        boolean upper = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '_') {
                // An underscore is dropped and only flags the next character; at the start it
                // flags nothing, so '_ID' gives 'id' and 'A__B' gives 'aB'.
                upper = sb.length() > 0;
            } else if (upper) {
                sb.append(Character.toUpperCase(c));
                upper = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
