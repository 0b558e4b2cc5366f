/*
 * Node of a display tree holding an id, parent id, name, sort order and type, plus a child list
 * and an ordered attribute map. Both collections are created with the node and handed out live, so
 * tree building adds children through getChildren rather than through a setter.
 */
package cn.dalvaro.dreamweb.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 树节点：由TreeNodeMerger按pid组装成树
 */
public class TreeNodeBean extends BaseBean {

    private static final long serialVersionUID = 6573105518837301644L;

    /**
     * 节点ID
     */
    private String id;

    /**
     * 父节点ID
     */
    private String pid;

    /**
     * 节点名称
     */
    private String name;

    /**
     * 排序号
     */
    private int order;

    /**
     * 节点类型
     */
    private int type;

    /**
     * 子节点
     */
    private List<TreeNodeBean> children = new ArrayList<TreeNodeBean>();

    /**
     * 扩展属性
     */
    private Map<String, Object> attrs = new LinkedHashMap<String, Object>();

    public TreeNodeBean() {
    }

    public TreeNodeBean(String id, String pid, String name) {
        this.id = id;
        this.pid = pid;
        this.name = name;
    }

    /**
     * Delegates to the three-argument constructor and then sets the sort order; the other
     * constructors leave order and type at 0.
     */
    public TreeNodeBean(String id, String pid, String name, int order) {
        this(id, pid, name);
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public int getType() {
        return type;
    }

    public List<TreeNodeBean> getChildren() {
        return children;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    /**
     * Replacing an existing key keeps that key's original position, because attrs is a
     * LinkedHashMap.
     */
    public void setAttr(String key, Object value) {
        attrs.put(key, value);
    }

    /**
     * 属性值的文本，不存在时为null
     */
    public String getAttrValue(String key) {
        // Any non-null value is returned through toString, e.g. an Integer 5 gives "5"; a key
        // mapped to null reads the same as a missing key.
        Object value = attrs.get(key);
        return value == null ? null : value.toString();
    }
}
