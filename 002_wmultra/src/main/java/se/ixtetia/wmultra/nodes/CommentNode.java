/*
 * Holds free text for a comment node. The text comes from the COMMENT or Name key in JSON, is
 * shown in the dialog as "Name:" followed by the text, and is written into graph data as an
 * escaped JSON fragment. Nothing is read from the parameter bank.
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

public class CommentNode extends TreeObjectNode {

    private String itsComment = "";

    public CommentNode(String theType)
    {
        super(theType);
    }

    @Override
    final public void update()
    {
        super.update();
        setupDialogParams(getParent());
    }

    @Override
    public void setupDialogParams(TreeObjectNode theParent)
    {
        // The parent is ignored; the dialog shows only the comment text.
        setDialogParams("Name:" + itsComment);
    }

    public String getComment() {
        return itsComment;
    }

    public void setComment(String theComment)
    {
        this.itsComment = theComment;
    }

    @Override
    public String getGraphData()
    {
        // Returns a fragment with a leading comma for appending to graph JSON; a comment say "hi"
        // becomes , "COMMENT" : "say \"hi\"".
        return ", \"COMMENT\" : \"" + JSONObject.escape(itsComment) + "\"";
    }

    @Override
    public final void updateNodeFromPB()
    {
    }

    @Override
    public final void updateNodeWithJSONData(JSONObject theJSONObject)
    {
        if (theJSONObject.containsKey("COMMENT")) setComment((String) theJSONObject.get("COMMENT"));
        // If both keys are present, Name wins, because it is applied second.
        if (theJSONObject.containsKey("Name")) setComment((String) theJSONObject.get("Name"));
        update();
    }

}
