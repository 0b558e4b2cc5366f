/*
 * Turns a flat list of nodes, each with an id, a parent id and a name, into a tree with
 * TreeNodeMerger.merge. It checks the child order, the full-name attribute, and the variant that
 * puts the nodes under a new named root.
 */
package cn.dalvaro.dreamweb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.dalvaro.dreamweb.bean.TreeBean;
import cn.dalvaro.dreamweb.bean.TreeNodeBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TreeNodeMergerTest {

    /**
     * The child ids come back in list order, so the assertions also check ordering.
     */
    private static List<String> ids(TreeNodeBean node) {
        return node.getChildren().stream().map(TreeNodeBean::getId).collect(Collectors.toList());
    }

    /**
     * Each call builds new nodes, so children attached during the first merge do not carry into
     * the second.
     */
    private static List<TreeNodeBean> flat() {
        // a child before its parent
        return new ArrayList<>(Arrays.asList(new TreeNodeBean("c", "b", "C"), new TreeNodeBean("b", "a", "B"),
            new TreeNodeBean("a", "0", "A"), new TreeNodeBean("b2", "a", "B2")));
    }

    @Test
    void aFlatListBecomesATreeWithFullNamesOrUnderANamedRoot() {
        // No listed node has id 0, and the root name is empty, so the single top node a itself
        // comes back as the root. SHOW_ORG_FULL_NAME adds fullNodeName, which joins the names from
        // the top down with hyphens, for example A-B-C for c.
        TreeNodeBean root = TreeNodeMerger.merge("0", "", flat(), false, TreeBean.SHOW_ORG_FULL_NAME);
        assertEquals("a", root.getId());
        assertEquals(Arrays.asList("b", "b2"), ids(root));
        TreeNodeBean b = root.getChildren().get(0);
        assertEquals(Arrays.asList("c"), ids(b));
        assertEquals("A-B-C", b.getChildren().get(0).getAttrValue("fullNodeName"));

        // A non-empty root name wraps the top nodes in a new node carrying that name.
        TreeNodeBean all = TreeNodeMerger.merge("0", "全部", flat(), true);
        assertEquals("全部", all.getName());
        assertEquals(Arrays.asList("a"), ids(all));
    }
}
