/*
 * A plain mutable holder with no logic. Each field starts null, including the control list, so
 * readers must check elems before iterating it.
 */
package cn.dalvaro.p1000.module.xform.entity;

import cn.dalvaro.dreamweb.control.base.BaseControl;

import java.util.List;

/**
 * 一个 ".hide-when-empty" 容器：id、内部 HTML、其中生成的控件
 */
public class FormArea {

	private String locateId;

	private String content;

	private List<BaseControl> elems;

	public String getLocateId() {
		return locateId;
	}

	public void setLocateId(String locateId) {
		this.locateId = locateId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<BaseControl> getElems() {
		return elems;
	}

	public void setElems(List<BaseControl> elems) {
		this.elems = elems;
	}
}
