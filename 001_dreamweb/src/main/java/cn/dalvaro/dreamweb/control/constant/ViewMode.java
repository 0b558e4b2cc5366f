/*
 * Two display modes, as a control element or as div content; toString gives control or div.
 */
package cn.dalvaro.dreamweb.control.constant;

import java.util.Locale;

/**
 * 视图显示模式
 **/


public enum ViewMode {
    /**
     * 作为控件显示 <x/>
     */
    CONTROL,
    /**
     * 作为div内容显示 <div/>
     */
    DIV;

    @Override
    public String toString() {

        return this.name().toLowerCase(Locale.ENGLISH);
    }
}
