/*
 * Turns expression text into a tree of Expression nodes. tokenize splits the text into typed
 * tokens ending with an EOF marker, and the recursive-descent methods expr, term, unary and
 * primary consume them through the shared cursor pos, building BinaryOperation, Constant and
 * FunctionCall nodes. Each call node captures the Scope and JSON condition given to parse, so
 * later evaluation passes them to the function. Function names resolve first against a static
 * built-in table filled once at class load, then against custom functions collected from Spring
 * beans and cached on first use.
 */
package cn.dalvaro.dreamweb.expr.eval;

import cn.dalvaro.dreamweb.expr.base.BaseCustomFunction;
import cn.dalvaro.dreamweb.expr.constant.ExprConstants;
import cn.dalvaro.dreamweb.util.SpringContextUtil;
import cn.dalvaro.dreamweb.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * 表达式解析器，语法：
 * <pre>
 * expr    := term (('+'|'-') term)*
 * term    := unary (('*'|'/') unary)*
 * unary   := '-' unary | primary
 * primary := NUMBER | STRING | NAME '(' [expr (',' expr)*] ')' | NAME | '(' expr ')'
 * </pre>
 * 数字、字符串（单/双引号）和名称（如B0001、area.field）解析为Constant，函数调用按ExprConstants中的名称
 * 或BaseCustomFunction提供的自定义函数查找。不做常量折叠。
 */
public class Parser {

    /**
     * Only whole-word integers, or decimals with digits on both sides of the point, count as
     * numbers: '12' and '1.5' match, '1e5' falls through to NAME, and '1.' matches neither and is
     * rejected in tokenize.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    /**
     * Dot-separated segments with no empty part, so 'area.field' is one name while 'a..b' or a
     * trailing dot fails.
     */
    private static final Pattern NAME = Pattern.compile("[\\p{L}\\p{N}_$]+(\\.[\\p{L}\\p{N}_$]+)*");

    /**
     * Each of these characters becomes its own one-character SYMBOL token; any other operator
     * character, such as '%', fails in tokenize.
     */
    private static final String SYMBOLS = "+-*/(),";

    /**
     * 内置函数表
     */
    private static final Map<String, Function> FUNCTIONS = new HashMap<String, Function>();

    /**
     * 自定义函数表，按ExprConstants.CUSTOM_FUN_NAME_KEY缓存
     */
    private static final Map<String, Map<String, Function>> CUSTOM_FUNCTIONS = new ConcurrentHashMap<String, Map<String, Function>>();

    static {
        // Built-in names win over custom functions with the same name, because getFunction
        // consults this map first; the map is written only here, during class initialization.
        FUNCTIONS.put(ExprConstants.NOW_KEY, Functions.NOW);
        FUNCTIONS.put(ExprConstants.DATE_TIME_KEY, Functions.DATETIME);
        // TOMORROW在ExprConstants中没有键名
        FUNCTIONS.put("tomorrow", Functions.TOMORROW);
        FUNCTIONS.put(ExprConstants.OFF_DUTY_TIME_KEY, Functions.OFF_DUTY_TIME);
        FUNCTIONS.put(ExprConstants.TIME_BETWEEN_KEY, Functions.TIME_BETWEEN);
        FUNCTIONS.put(ExprConstants.CURRENT_USER_NAME_KEY, Functions.CURRENT_USER_NAME);
        FUNCTIONS.put(ExprConstants.CURRENT_USER_ID_KEY, Functions.CURRENT_USER_ID);
        FUNCTIONS.put(ExprConstants.CURRENT_USER_TEL_KEY, Functions.CURRENT_USER_TEL);
        FUNCTIONS.put(ExprConstants.CURRENT_USER_FIXED_PHONE_KEY, Functions.CURRENT_USER_FIXED_PHONE);
        FUNCTIONS.put(ExprConstants.CURRENT_DEPT_NAME_KEY, Functions.CURRENT_DEPT_NAME);
        FUNCTIONS.put(ExprConstants.CURRENT_DEPT_NAME_DETAIL_KEY, Functions.CURRENT_DEPT_NAME_DETAIL);
        FUNCTIONS.put(ExprConstants.ORGNAMELV1_CURRENTDEPTNAME_KEY, Functions.ORGNAMELV1_CURRENT_DEPT_NAME);
        FUNCTIONS.put(ExprConstants.CURRENT_DEPT_ID_KEY, Functions.CURRENT_DEPT_ID);
        FUNCTIONS.put(ExprConstants.CURRENT_UNIT_ID_KEY, Functions.CURRENT_UNIT_ID);
        FUNCTIONS.put(ExprConstants.CURRENT_UNIT_NAME_KEY, Functions.CURRENT_UNIT_NAME);
        FUNCTIONS.put(ExprConstants.USER_DETAIL_KEY, Functions.USER_DETAIL);
        FUNCTIONS.put(ExprConstants.CURRENT_UNIT_CHOICE_KEY, Functions.CURRENT_UNIT_CHOICE);
        FUNCTIONS.put(ExprConstants.USER_DEPT_DETAIL_KEY, Functions.USER_DEPT_DETAIL);
        FUNCTIONS.put(ExprConstants.USER_ORG_LV1_DETAIL_KEY, Functions.USER_ORG_LV1_DETAIL);
        FUNCTIONS.put(ExprConstants.USER_UNIT_KEY, Functions.USER_UNIT);
        FUNCTIONS.put(ExprConstants.USER_ORG_LV1_KEY, Functions.USER_ORG_LV1);
        FUNCTIONS.put(ExprConstants.USER_ORG_LV_KEY, Functions.USER_ORG_LV);
        FUNCTIONS.put(ExprConstants.MODULE_NAME, Functions.MODULE_NAME_FN);
        FUNCTIONS.put(ExprConstants.REQUEST_KEY, Functions.REQUEST);
        FUNCTIONS.put(ExprConstants.SESSION_KEY, Functions.SESSION);
        FUNCTIONS.put(ExprConstants.DICT_KEY, Functions.DICT);
        FUNCTIONS.put(ExprConstants.MAP_KEY, Functions.MAP);
        FUNCTIONS.put(ExprConstants.MAX_KEY, Functions.MAX);
        FUNCTIONS.put(ExprConstants.STEP_KEY, Functions.STEP);
        FUNCTIONS.put(ExprConstants.FID_STEP_KEY, Functions.FID_STEP);
        FUNCTIONS.put(ExprConstants.MAX_USERORDER, Functions.GETMAXUSERORDER);
        FUNCTIONS.put(ExprConstants.IS_VALID_DATA_KEY, Functions.IS_VALID_DATA);
        FUNCTIONS.put(ExprConstants.SUM_EXPR_KEY, Functions.SUM_EXPR);
        FUNCTIONS.put(ExprConstants.AVG_EXPR_KEY, Functions.AVG_EXPR);
        FUNCTIONS.put(ExprConstants.MAX_EXPR_KEY, Functions.MAX_EXPR);
        FUNCTIONS.put(ExprConstants.MIN_EXPR_KEY, Functions.MIN_EXPR);
        FUNCTIONS.put(ExprConstants.CONCAT_EXPR_KEY, Functions.CONCAT_EXPR);
    }

    /**
     * Each entry is {type, text, start offset}. The last entry is an EOF whose offset is the text
     * length, which gives error() a position even at the end of input.
     */
    private final List<String[]> tokens;

    /**
     * Passed unchanged into every FunctionCall this parser builds.
     */
    private final Scope scope;

    private final JSONObject condition;

    /**
     * Index of the current token. Only next() advances it, and every next() follows a peek that
     * matched a non-EOF token, so the index never passes the final EOF entry.
     */
    private int pos;

    /**
     * Tokenizes eagerly, so lexical errors such as an unterminated string surface from parse
     * before any grammar rule runs.
     */
    private Parser(String text, Scope scope, JSONObject condition) {
        this.tokens = tokenize(text);
        this.scope = scope;
        this.condition = condition;
    }

    /**
     * 解析表达式，文本为空时返回null，语法错误或函数不存在时抛出IllegalArgumentException
     */
    public static Expression parse(String text, Scope scope, JSONObject condition) {
        if (StringUtil.isBlank(text)) {
            return null;
        }
        Parser parser = new Parser(text, scope, condition);
        Expression expression = parser.expr();
        // A complete expression may be followed by leftover tokens: for '1 2', expr stops after
        // '1', and this check fails at position 2 with the text '2'.
        if (!parser.peek("EOF")) {
            throw parser.error();
        }
        return expression;
    }

    /**
     * Lowest precedence level; the loop folds to the left, so '8-3-2' builds ((8 - 3) - 2) and
     * evaluates to 3.0, not 7.0.
     */
    private Expression expr() {
        Expression result = term();
        while (peekSymbol("+") || peekSymbol("-")) {
            BinaryOperation.Op op = next()[1].equals("+") ? BinaryOperation.Op.ADD : BinaryOperation.Op.SUBTRACT;
            result = new BinaryOperation(op, result, term());
        }
        return result;
    }

    /**
     * The same left fold one level higher, which is why '2+3*4' groups as (2 + (3 * 4)).
     */
    private Expression term() {
        Expression result = unary();
        while (peekSymbol("*") || peekSymbol("/")) {
            BinaryOperation.Op op = next()[1].equals("*") ? BinaryOperation.Op.MULTIPLY : BinaryOperation.Op.DIVIDE;
            result = new BinaryOperation(op, result, unary());
        }
        return result;
    }

    /**
     * A minus directly before a number folds into one negative Constant, e.g. '-2' becomes -2.0
     * with the text "-2"; unary binds tighter than '*', so '-2*3' multiplies that constant.
     */
    private Expression unary() {
        if (peekSymbol("-")) {
            next();
            if (peek("NUMBER")) {
                String text = "-" + next()[1];
                return new Constant(Double.valueOf(text), text);
            }
            // Any other operand is subtracted from zero, so '--2' yields (0 - -2) and '-x' yields
            // (0 - x).
            return new BinaryOperation(BinaryOperation.Op.SUBTRACT, new Constant(0d, "0"), unary());
        }
        return primary();
    }

    /**
     * Token kinds are tried in a fixed order; anything else, including an unexpected ')' or EOF,
     * raises error() at the current token.
     */
    private Expression primary() {
        if (peek("NUMBER")) {
            String text = next()[1];
            return new Constant(Double.valueOf(text), text);
        }
        if (peek("STRING")) {
            String text = next()[1];
            return new Constant(text, text);
        }
        // A name becomes a call only when the next token is '('. The tokenizer drops whitespace,
        // so 'f (1)' is also a call, while 'f' alone stays a Constant.
        if (peek("NAME")) {
            String name = next()[1];
            if (peekSymbol("(")) {
                next();
                return call(name);
            }
            // The name is not looked up in the Scope here; the Constant just carries the name text
            // as its value.
            return new Constant(name, name);
        }
        // Parentheses only group: no node is created for them, and the inner expression is
        // returned as is.
        if (peekSymbol("(")) {
            next();
            Expression inner = expr();
            expect(")");
            return inner;
        }
        throw error();
    }

    /**
     * The function is resolved before the arguments are parsed, so an unknown name fails even if
     * the argument list is also malformed.
     */
    private Expression call(String name) {
        Function function = getFunction(name);
        if (function == null) {
            throw new IllegalArgumentException("未知函数: " + name);
        }
        List<Expression> args = new ArrayList<Expression>();
        // An immediate ')' means zero arguments; otherwise the arguments are comma-separated full
        // expressions, so 'f(1+2, g(3))' has two.
        if (!peekSymbol(")")) {
            args.add(expr());
            while (peekSymbol(",")) {
                next();
                args.add(expr());
            }
        }
        expect(")");
        // A negative declared count skips this check. Otherwise 'f(1, 2, 3)' against a declared
        // count of 2 fails here, after the closing ')' has been consumed.
        if (function.getNumberOfArguments() >= 0 && function.getNumberOfArguments() != args.size()) {
            throw new IllegalArgumentException("函数" + name + "需要" + function.getNumberOfArguments() + "个参数");
        }
        return new FunctionCall(name, function, args, scope, condition);
    }

    /**
     * 先查内置函数，再查各BaseCustomFunction提供的自定义函数
     */
    private static Function getFunction(String name) {
        Function function = FUNCTIONS.get(name);
        if (function == null) {
            function = getCustomFunctions().get(name);
        }
        return function;
    }

    /**
     * Builds the custom table once from every BaseCustomFunction bean and caches it under a single
     * key, skipping beans that return null; a bean merged later replaces an earlier one's entry
     * with the same name. Before the Spring context exists, an empty map is returned and not
     * cached, so a later call tries again.
     */
    private static Map<String, Function> getCustomFunctions() {
        Map<String, Function> functions = CUSTOM_FUNCTIONS.get(ExprConstants.CUSTOM_FUN_NAME_KEY);
        if (functions == null) {
            if (SpringContextUtil.getApplicationContext() == null) {
                return new HashMap<String, Function>();
            }
            functions = new HashMap<String, Function>();
            for (BaseCustomFunction custom : SpringContextUtil.getBeansOfType(BaseCustomFunction.class).values()) {
                if (custom.getCustomFunctions() != null) {
                    functions.putAll(custom.getCustomFunctions());
                }
            }
            CUSTOM_FUNCTIONS.put(ExprConstants.CUSTOM_FUN_NAME_KEY, functions);
        }
        return functions;
    }

    /**
     * Compares only the token type; peekSymbol checks the text separately.
     */
    private boolean peek(String type) {
        return tokens.get(pos)[0].equals(type);
    }

    private boolean peekSymbol(String symbol) {
        return peek("SYMBOL") && tokens.get(pos)[1].equals(symbol);
    }

    /**
     * Returns the current token and advances; callers confirm its kind first with peek.
     */
    private String[] next() {
        return tokens.get(pos++);
    }

    /**
     * Consumes the required symbol or fails at the current token, e.g. '(1' reports the end of
     * input at position 2.
     */
    private void expect(String symbol) {
        if (!peekSymbol(symbol)) {
            throw error();
        }
        next();
    }

    /**
     * Builds the exception without throwing it, so callers write "throw error()"; at EOF the
     * message shows an end-of-input marker instead of the empty token text.
     */
    private IllegalArgumentException error() {
        String[] token = tokens.get(pos);
        return new IllegalArgumentException("表达式语法错误，位置" + token[2] + ": " + (token[0].equals("EOF") ? "意外结束" : token[1]));
    }

    /**
     * 词法分析，每个记号为{类型, 文本, 位置}
     */
    private static List<String[]> tokenize(String text) {
        // Scans from left to right; each branch moves i past exactly one token or one whitespace
        // character, and each token records its start offset for error messages.
        List<String[]> result = new ArrayList<String[]>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                // A string ends at the same quote character that opened it. A backslash makes the
                // next character literal, so 'it\'s' yields it's and '\n' yields the letter n, not
                // a newline.
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < text.length() && text.charAt(i) != c) {
                    if (text.charAt(i) == '\\' && i + 1 < text.length()) {
                        i++;
                    }
                    sb.append(text.charAt(i++));
                }
                // Running out of text before the closing quote is an error reported at the opening
                // quote's offset.
                if (i >= text.length()) {
                    throw new IllegalArgumentException("字符串未结束，位置" + start);
                }
                // Skips the closing quote; the STRING token keeps only the unquoted, unescaped
                // content.
                i++;
                result.add(new String[]{"STRING", sb.toString(), String.valueOf(start)});
            } else if (SYMBOLS.indexOf(c) >= 0) {
                i++;
                result.add(new String[]{"SYMBOL", String.valueOf(c), String.valueOf(start)});
            } else if (isNameChar(c)) {
                // Letters, digits, underscore, dollar and dot are read as one word before it is
                // classified, so '12abc' is a single word that matches NAME, not a number followed
                // by a name.
                while (i < text.length() && isNameChar(text.charAt(i))) {
                    i++;
                }
                String word = text.substring(start, i);
                // NUMBER is tested before NAME because a plain number like '42' would also match
                // NAME.
                if (NUMBER.matcher(word).matches()) {
                    result.add(new String[]{"NUMBER", word, String.valueOf(start)});
                } else if (NAME.matcher(word).matches()) {
                    result.add(new String[]{"NAME", word, String.valueOf(start)});
                } else {
                    throw new IllegalArgumentException("无效的名称，位置" + start + ": " + word);
                }
            } else {
                throw new IllegalArgumentException("无效的字符，位置" + start + ": " + c);
            }
        }
        // Always appended, so the list is never empty and its end is marked by EOF.
        result.add(new String[]{"EOF", "", String.valueOf(text.length())});
        return result;
    }

    /**
     * Uses Character.isLetterOrDigit, so letters and digits of any script, such as Chinese
     * characters, can form names.
     */
    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
    }

    /**
     * 函数调用节点：求值时把作用域和条件交给函数。内置函数是共享的单例，因此加锁求值
     */
    private static class FunctionCall extends Expression {

        private final String name;

        private final Function function;

        /**
         * The argument subtrees reach the function unevaluated, and the function decides whether
         * and when to evaluate each one.
         */
        private final List<Expression> args;

        /**
         * Captured from the parser when the node is built; every evaluation of this node uses the
         * same scope and condition.
         */
        private final Scope scope;

        private final JSONObject condition;

        FunctionCall(String name, Function function, List<Expression> args, Scope scope, JSONObject condition) {
            this.name = name;
            this.function = function;
            this.args = args;
            this.scope = scope;
            this.condition = condition;
        }

        @Override
        public Object evaluate() {
            // setContext, setCondition and eval act on one Function object shared by every parser,
            // so all three run under its lock. Calls to the same function are serialized, and
            // because Java locks are reentrant, a nested call such as f(f(1)) on the same thread
            // does not block itself.
            synchronized (function) {
                function.setContext(scope);
                function.setCondition(condition);
                return function.eval(args);
            }
        }

        @Override
        public String toString() {
            // Rebuilds call syntax with ", " between arguments; BinaryOperation includes this text
            // in its non-numeric error message.
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(args.get(i));
            }
            return sb.append(')').toString();
        }
    }
}
