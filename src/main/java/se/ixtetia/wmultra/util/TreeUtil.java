/*
 * Sorts a resource tree in place by each node's sort string, ignoring case, at every level.
 */
package se.ixtetia.wmultra.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * Orders the resource tree.
 */
public class TreeUtil {

    /**
     * Sorts the children of theNode, and theirs, by their sort strings.
     */
    public static void sortTree0(TreeObjectNode theNode) {
        List<TreeObjectNode> aChildren = new ArrayList<>();
        for (int i = 0; i < theNode.getChildCount(); i++) {
            aChildren.add((TreeObjectNode) theNode.getChildAt(i));
        }
        aChildren.sort(Comparator.comparing(TreeObjectNode::getSortString, String.CASE_INSENSITIVE_ORDER));
        // The children are taken out and added back in sorted order, for example "alpha" before
        // "Beta". Each child is then sorted in turn, depth first.
        theNode.removeAllChildren();
        for (TreeObjectNode aChild : aChildren) {
            theNode.add(aChild);
            sortTree0(aChild);
        }
    }
}
