/*
 * Static argument check that throws IllegalArgumentException with a fixed message when given null.
 */
package cn.dalvaro.dreamweb.util;

/**
 * 参数断言
 */
public class Assert {

    /**
     * The private constructor keeps the class static-only.
     */
    private Assert() {
    }

    /**
     * 对象为null时抛出IllegalArgumentException
     */
    public static void notNull(Object o) {
        if (o == null) {
            throw new IllegalArgumentException("[Assertion failed] - this argument is required; it must not be null");
        }
    }
}
