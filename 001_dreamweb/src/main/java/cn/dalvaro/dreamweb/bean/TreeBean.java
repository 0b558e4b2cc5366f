/*
 * Wraps a flat list of tree nodes and indexes them by id in insertion order. It finds the root as
 * the node whose parent id equals a configurable root key, "0" by default. The constructors store
 * the nodes and build the id map once; getTreeNodeAT reads the map, while getRoot scans the list.
 */
package cn.dalvaro.dreamweb.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * TreeBean用来实现树结构的部分操作，如返回树根
 */
public class TreeBean extends BaseBean {

    /**
     * 根节点的父节点是0
     */
    public static final String ROOT = "0";

    /**
     * 在树结构的子节点返回的全称属性
     */
    public static final String FULL_NODE_NAME = "fullNodeName";

    public static final Integer NO_SHOW_FULL_NAME = -1;

    /**
     * 返回2个层次树的全称
     */
    public static final Integer SHOW_ORG_DEPT_FULL_NAME = 1;

    /**
     * 使用全部的组织结构构成树节点全称
     */
    public static final Integer SHOW_ORG_FULL_NAME = 2;

    /**
     * 当前的节点的根节点id，根节点的父节点应该是此属性的值
     */
    private String rootNodeKey;

    /**
     * 虚拟节点标准前缀
     */
    public static final String VIRTUAL_NODE = "virtual";

    private static final long serialVersionUID = -4738690818283227810L;

    /**
     * 所有的树节点数据
     */
    private List<TreeNodeBean> list;

    /**
     * 键是树节点的id，值就是节点本身
     */
    private Map<String, TreeNodeBean> map = new LinkedHashMap<String, TreeNodeBean>();

    /**
     * Keeps the given list itself, so nodes added to it later are seen by getRoot but are missing
     * from the id map.
     */
    public TreeBean(String rootNodeKey, List<TreeNodeBean> items) {
        this.rootNodeKey = rootNodeKey;
        list = items;
        convert2Map(list);
    }

    /**
     * Copies the array into a new list; a null array throws NullPointerException in the loop.
     */
    public TreeBean(String rootNodeKey, TreeNodeBean[] items) {
        this.rootNodeKey = rootNodeKey;
        list = new ArrayList<TreeNodeBean>();
        for (TreeNodeBean treeNode : items) {
            list.add(treeNode);
        }
        convert2Map(list);
    }

    public TreeBean(List<TreeNodeBean> items) {
        this(ROOT,items);
    }

    public TreeBean(TreeNodeBean[] items) {
        this(ROOT,items);
    }

    /**
     * Returns null for an id that no node carries.
     */
    public TreeNodeBean getTreeNodeAT(String id) {
        return map.get(id);
    }


    /**
     * Returns the first node in list order whose pid equals rootNodeKey, or null if none matches;
     * changing the key with the setter changes which node is found.
     */
    public TreeNodeBean getRoot() {
        for (TreeNodeBean treeNode : list) {
            if (rootNodeKey.equals(treeNode.getPid())) {
                return treeNode;
            }
        }
        return null;
    }

    public String getRootNodeKey() {
        return rootNodeKey;
    }

    public void setRootNodeKey(String rootNodeKey) {
        this.rootNodeKey = rootNodeKey;
    }

    /**
     * For duplicate ids the later node wins, but the entry keeps the map position of the first
     * one; a null list leaves the map empty.
     */
    private void convert2Map(List<TreeNodeBean> nodes) {
        if (nodes != null) {
            for (TreeNodeBean treeNode : nodes) {
                map.put(treeNode.getId(), treeNode);
            }
        }
    }
}
