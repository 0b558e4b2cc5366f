/*
 * Gives serializable bean subclasses a reflection-built toString, so they need not write their
 * own.
 */
package cn.dalvaro.dreamweb.bean;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 提供toString方法的父类，用于生成bean的文本表述
 */
public abstract class BaseBean implements Serializable {

    private static final long serialVersionUID = -7061167249847863170L;

    public String toString() {
        // Short-prefix style prints the simple class name followed by bracketed field=value pairs.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
