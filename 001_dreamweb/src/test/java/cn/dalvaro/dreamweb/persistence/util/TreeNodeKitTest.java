/*
 * Tests TreeNodeKit.createTreeNode, which turns flat Orginization rows, linked through fid, into a
 * TreeNodeBean tree under the given root parent "0". Rows marked as directories get a noselect
 * attribute, and each node the callback accepts is also added to the checked array.
 */
package cn.dalvaro.dreamweb.persistence.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.dalvaro.dreamweb.bean.TreeNodeBean;
import cn.dalvaro.p1000.module.orginization.entity.Orginization;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TreeNodeKitTest {

    /**
     * Every row has show order 1, so siblings keep the order they have in the list.
     */
    private static Orginization org(String id, String fid, String name, int directory) {
        Orginization org = new Orginization();
        org.setId(id);
        org.setFid(fid);
        org.setOrgName(name);
        org.setShowOrder(1);
        org.setIsDirectory(directory);
        return org;
    }

    private static List<String> ids(List<TreeNodeBean> nodes) {
        return nodes.stream().map(TreeNodeBean::getId).collect(Collectors.toList());
    }

    @Test
    void organisationsBecomeATreeWithFoldersUnselectableAndTheCallbacksChoicesChecked() {
        List<Orginization> orgs = Arrays.asList(
                org("U1", "0", "Bureau", 0),
                org("F1", "U1", "Branches", 1),
                org("D1", "F1", "North office", 0),
                org("D2", "U1", "Archive", 0),
                // its parent is not in the list: left out, the rest still merge
                org("X", "GONE", "Stray", 0));
        JSONArray checked = new JSONArray();

        // The callback accepts ids starting with D, so D1 and D2 are the nodes placed in the
        // checked array.
        TreeNodeBean root = TreeNodeKit.createTreeNode(orgs, "0", checked, (org, bean) -> org.getId().startsWith("D"));

        assertEquals("U1", root.getId());
        // U1 is the only row whose parent is "0", so it becomes the root; the stray X is absent
        // and its missing parent does not stop the others from being linked.
        assertEquals(Arrays.asList("F1", "D2"), ids(root.getChildren()));
        TreeNodeBean folder = root.getChildren().get(0);
        assertEquals(true, folder.getAttrs().get("noselect"));
        assertEquals("North office", folder.getChildren().get(0).getName());
        assertFalse(folder.getChildren().get(0).getAttrs().containsKey("noselect"));
        assertEquals(Arrays.asList("D1", "D2"), checked.stream().map(n -> ((TreeNodeBean) n).getId()).collect(Collectors.toList()));
    }
}
