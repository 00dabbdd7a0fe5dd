/*
 * Checks that TreeUtil.sortTree0 orders children by kind and then by name, at every level of the
 * tree, and keeps parent links.
 */
package se.ixtetia.wmultra.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import se.ixtetia.wmultra.nodes.AlarmGroupNode;
import se.ixtetia.wmultra.nodes.AlarmNode;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

public class TreeUtilTest {

    /**
     * Names the node and appends it to the parent. It returns the node so that the node can be
     * given children of its own.
     */
    private static TreeObjectNode named(TreeObjectNode theNode, String theName, TreeObjectNode theParent) {
        theNode.setName(theName);
        theParent.add(theNode);
        return theNode;
    }

    @Test
    public void sortsByKindThenNameAtEveryLevel() {
        ApplicationNode aRoot = new ApplicationNode("ROOTAPPLICATION");
        // The nodes are added out of order (b, z, a, y) so that sorting has work to do.
        named(new AlarmNode("ALARM"), "b", aRoot);
        TreeObjectNode anApp = named(new ApplicationNode("APPLICATION"), "z", aRoot);
        named(new AlarmNode("ALARM"), "a", aRoot);
        named(new AlarmGroupNode("ALARMGROUP"), "y", aRoot);
        // d is added before c, so that the nested level is checked too.
        named(new AlarmNode("ALARM"), "d", anApp);
        named(new AlarmNode("ALARM"), "c", anApp);

        TreeUtil.sortTree0(aRoot);

        // applications (20) before alarm groups (30) before alarms (40), then by name
        assertEquals("z", ((TreeObjectNode) aRoot.getChildAt(0)).getName());
        assertEquals("y", ((TreeObjectNode) aRoot.getChildAt(1)).getName());
        assertEquals("a", ((TreeObjectNode) aRoot.getChildAt(2)).getName());
        assertEquals("b", ((TreeObjectNode) aRoot.getChildAt(3)).getName());
        assertEquals("c", ((TreeObjectNode) anApp.getChildAt(0)).getName());
        // After sorting, anApp must still have the root as its parent.
        assertEquals(aRoot, anApp.getParent());
    }
}
