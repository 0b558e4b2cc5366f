/*
 * Collects separator and punctuation marks as String constants rather than chars. Several of them
 * (., |, *, ?, ^, ( and )) are regex metacharacters and need quoting before use with String.split
 * or Pattern.
 */
package cn.dalvaro.dreamweb.common.constant;

/**
 * 分隔符常量
 */

public class SeparatorConstants {


    /**
     * Private constructor blocks instantiation.
     */
    private SeparatorConstants() {
    }


    public static final String FILE_DOT = ".";

    /**
     * Despite the name this is a String holding a forward slash, not File.separatorChar, so it
     * stays / on every platform.
     */
    public static final String FILE_SEPARATOR_CHAR = "/";

    public static final String COMMA_SEPARATOR = ",";

    public static final String COLON = ":";

    public static final String DOUBLE_COLON = "::";

    public static final String STAR = "*";

    /**
     * The value is a hyphen, and the next constant is two hyphens.
     */
    public static final String COMMA_MINUS = "-";
    public static final String COMMA_MINUS_DOUBLE = "--";

    public static final String UNDER_LINE = "_";

    public static final String UNDER_LINE_DOUBLE = "__";

    public static final String AND = "&";

    public static final String EQUAL = "=";

    public static final String NO_EQUAL = "<>";

    public static final String VERTICAL_LINE = "|";

    public static final String PER_CENT = "%";


    public static final String BLANK_SPACE = " ";

    public static final String SINGLE_QUOTE_MARK = "'";

    public static final String SEMICOLON = ";";
    public static final String SEMICOLON_DOUBLE = ";;";

    public static final String QUESTION_MARK = "?";

    public static final String CARET_MARK = "^";

    public static final String LEFT_PARENTHESIS = "(";

    public static final String RIGHT_PARENTHESIS = ")";

    public static final String EXCLAMATORY_MARK = "!";

}
