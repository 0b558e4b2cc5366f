/*
 * Wraps an exception so it can travel unchecked, while its message and string form still show the
 * wrapped exception's own text.
 */
package cn.dalvaro.dreamweb.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * 包装过滤器中产生的非业务异常，经/error/rethrow重新抛出交给统一异常处理
 */
public class RethrowException extends RuntimeException implements AdditionalExceptionInfo {

    private static final long serialVersionUID = 8127765306254160214L;

    /**
     * 额外数据
     */
    private Map<String, Object> extras = new HashMap<>();

    public RethrowException(Exception cause) {
        super(cause);
    }

    @Override
    public String getMessage() {
        // Delegates to the cause so handlers and logs see the original message rather than the
        // wrapper's.
        return getCause().getMessage();
    }

    @Override
    public String toString() {
        return getCause().toString();
    }

    @Override
    public Map<String, Object> getExtras() {
        // Returns the live map, which starts empty, so callers add extra data directly.
        return extras;
    }
}
