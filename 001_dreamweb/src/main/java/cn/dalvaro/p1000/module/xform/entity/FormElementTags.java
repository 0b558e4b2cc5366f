/*
 * Holds one scope's control tags in insertion order, keyed by metadata key; putting a tag with an
 * existing key replaces the earlier one, and an unknown key yields null.
 */
package cn.dalvaro.p1000.module.xform.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个作用域（主表单或子表单）的控件标签，按元数据标识索引
 */
public class FormElementTags {

	private final String fmetaKey;

	private final Map<String, FormElementTag> tags = new LinkedHashMap<>();

	public FormElementTags(String fmetaKey) {
		this.fmetaKey = fmetaKey;
	}

	public String getFmetaKey() {
		return fmetaKey;
	}

	public void putElementTag(FormElementTag tag) {
		tags.put(tag.getMetaKey(), tag);
	}

	public FormElementTag getFormElementTag(String metaKey) {
		return tags.get(metaKey);
	}
}
