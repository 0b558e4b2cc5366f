/*
 * Links flat lists of TreeNodeBean records into a tree by matching each node's pid to another
 * node's id, returning the root that TreeBean yields. The array form links every non-root node
 * directly. The list forms can add a virtual root, skip nodes whose parent is not found, and keep
 * going after a failing item. When full names are requested they also store a hyphen-joined name
 * chain on each linked node as FULL_NODE_NAME. mergeChildren attaches only the direct children of
 * a given node.
 */
package cn.dalvaro.dreamweb.util;

import cn.dalvaro.dreamweb.bean.TreeBean;
import cn.dalvaro.dreamweb.bean.TreeNodeBean;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 父子节点合并工具。
 * <p>
 * 可以将保存子节点信息的集合进行合并，得到根节点。
 */
public class TreeNodeMerger {
	private TreeNodeMerger() {
	}

	/**
	 * 树节点组装。
	 *
	 * @param rootNodeKey
	 *            根节点id，例：0
	 * @param items
	 *            TreeNodeBean对象集合
	 * @return 根节点对象
	 */
	public static TreeNodeBean merge(String rootNodeKey, TreeNodeBean[] items) {
		// TreeBean is given the whole array before any linking starts; nodes whose pid equals the
		// root key count as top level and are not attached to a parent here.
		TreeBean tree = new TreeBean(rootNodeKey, items);
		for (TreeNodeBean treeNode : items) {
			if (treeNode.getPid().equals(tree.getRootNodeKey())) {
				continue;
			}
			TreeNodeBean parent = tree.getTreeNodeAT(treeNode.getPid());
			// Children are appended in array order, so sibling order follows the input order.
			parent.getChildren().add(treeNode);
		}
		return tree.getRoot();
	}

	public static TreeNodeBean merge(TreeNodeBean[] items) {
		// Uses TreeBean.ROOT as the root key when the caller gives none.
		return merge(TreeBean.ROOT, items);
	}

	public static TreeNodeBean merge(List<TreeNodeBean> items) {
		return merge(TreeBean.ROOT, items);
	}

	public static TreeNodeBean merge(String id, List<TreeNodeBean> items) {
		return merge(id, items, false);
	}

	public static TreeNodeBean merge(String id, List<TreeNodeBean> items, boolean addRoot) {
		// An empty root name is used, so an added virtual root contributes no text to full names.
		return merge(id, "", items, addRoot);
	}

	public static TreeNodeBean merge(String id, List<TreeNodeBean> items, boolean addRoot, Integer type) {
		return merge(id, "", items, addRoot, type);
	}

	public static TreeNodeBean merge(String id, String rootname, List<TreeNodeBean> items, boolean addRoot) {
		// Defaults to TreeBean.NO_SHOW_FULL_NAME, which the type check below treats as "no full
		// names" only if it is null or not above zero.
		return merge(id, rootname, items, addRoot, TreeBean.NO_SHOW_FULL_NAME);
	}

	public static TreeNodeBean merge(String id, String rootname, List<TreeNodeBean> items, boolean addRoot,
			Integer type) {
		// The extra root node is appended to the caller's own list, so the list is longer after
		// this call; its pid is VIRTUAL_NODE, so it becomes the top level and nodes whose pid
		// equals id hang under it.
		if (addRoot) {
			items.add(new TreeNodeBean(id, TreeBean.VIRTUAL_NODE, rootname));
		}
		// One buffer is reused for every node and cleared before each full-name build, because
		// getFullName appends into it and may recurse.
		StringBuilder sb = new StringBuilder(50);
		TreeBean tree = new TreeBean(addRoot ? TreeBean.VIRTUAL_NODE : id, items);
		for (TreeNodeBean treeNode : items) {
			try {
				// Nodes whose pid is the root key are top level and get neither a parent nor a
				// full name.
				if (tree.getRootNodeKey().equals(treeNode.getPid())) {
					continue;
				}
				TreeNodeBean parent = tree.getTreeNodeAT(treeNode.getPid());
				// A node whose parent cannot be found is left unattached, so it and its subtree
				// are missing from the returned tree.
				if (parent == null) {
					continue;
				}
				parent.getChildren().add(treeNode);
				// A type of null, zero or below disables full names; the name is built after the
				// node is attached, so a later child finds this node's FULL_NODE_NAME already set.
				if (type != null && type > 0) {
					sb.setLength(0);
					String fullName = getFullName(tree, treeNode, parent, sb, type);
					treeNode.setAttr(TreeBean.FULL_NODE_NAME, fullName);
				}
			} catch (Exception e) {
				// A failure on one item is printed and the loop moves on to the next item.
				e.printStackTrace();
			}

		}
		return tree.getRoot();
	}

	/**
	 * 获取完全名称
	 */
	private static String getFullName(TreeBean tree, TreeNodeBean currentNode, TreeNodeBean parentNode, StringBuilder sb,
			Integer type) {
		String parentName = "";
		if (parentNode != null) {
			// The parent's chain is used when the type is SHOW_ORG_FULL_NAME or when the parent's
			// type is not 4; otherwise the chain stops at this node.
			if (type == TreeBean.SHOW_ORG_FULL_NAME || parentNode.getType() != 4) {
				parentName = parentNode.getAttrValue(TreeBean.FULL_NODE_NAME);
				if (StringUtil.isEmpty(parentName)) {
					// If the parent has no cached full name yet, for example because it comes
					// later in the list, the chain is built by recursing up through pid lookups.
					// Recursion ends where a lookup returns null.
					parentName = getFullName(tree, parentNode, tree.getTreeNodeAT(parentNode.getPid()), sb, type);
					if (StringUtil.hasLength(parentName)) {
						parentNode.setAttr(TreeBean.FULL_NODE_NAME, parentName);
						// The recursive call left its text in the shared buffer, so the buffer is
						// cleared after the result is cached on the parent and before this node's
						// own text is added.
						sb.setLength(0);
					}
				}
			}
		}
		// Example: parent "a" with full name "a" and child "aa" gives "a-aa". A node whose
		// isDirectory attribute is "1" appends nothing and yields an empty name, so its child's
		// name starts fresh with only the child's own name.
		if (StringUtil.hasLength(parentName) && !"1".equals(currentNode.getAttrs().get("isDirectory"))) {
			sb.append(parentName).append("-");
		}
		if (!"1".equals(currentNode.getAttrs().get("isDirectory"))) {
			sb.append(currentNode.getName());
		}
		return sb.toString();
	}

	/**
	 * 将直接子节点加入给定节点。
	 * 
	 * @param node
	 *            根节点
	 * @param items
	 *            TreeNodeBean对象集合
	 * @return 根节点对象
	 */
	public static TreeNodeBean mergeChildren(TreeNodeBean node, List<TreeNodeBean> items) {
		// Only one level is attached: items whose pid equals node's id. Deeper descendants are not
		// linked, and an item that throws, for example one with a null pid, is printed and
		// skipped.
		for (TreeNodeBean treeNode : items) {
			try {
				if (treeNode.getPid().equals(node.getId())) {
					node.getChildren().add(treeNode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return node;
	}

	/**
	 * Sample run: with addRoot true, nodes 11 and 22 hang under the added node "1", and node 111
	 * hangs under 11; the result is printed as JSON.
	 */
	public static void main(String args[]) {
		List<TreeNodeBean> nodes = new ArrayList<>();
		TreeNodeBean node = new TreeNodeBean();
		node.setId("11");
		node.setPid("1");
		node.setName("a");
		nodes.add(node);

		node = new TreeNodeBean();
		node.setId("22");
		node.setPid("1");
		node.setName("cc");
		nodes.add(node);

		node = new TreeNodeBean();
		node.setId("111");
		node.setPid("11");
		node.setName("aa");
		nodes.add(node);

		TreeNodeBean root = merge("1", nodes, true);
		System.out.println(JSON.toJSON(root).toString());
	}
}
