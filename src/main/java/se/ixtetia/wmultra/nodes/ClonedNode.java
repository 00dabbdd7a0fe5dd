/*
 * Adds nothing to TreeObjectNode beyond passing the type string on.
 */
package se.ixtetia.wmultra.nodes;

public class ClonedNode extends TreeObjectNode {

    public ClonedNode(String theType)
    {
        super(theType);
    }
}
