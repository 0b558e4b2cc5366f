/*
 * Contract for objects that expose extra named values as a map keyed by string.
 */
package cn.dalvaro.dreamweb.exception;

import java.util.Map;

public interface AdditionalExceptionInfo {
    Map<String, Object> getExtras();
}
