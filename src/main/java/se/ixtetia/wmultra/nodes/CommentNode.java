/*
 * Holds a free-text comment in the node tree that travels with the graph data; refreshing from the
 * parameter bank does nothing. getGraphData writes the text as a COMMENT entry,
 * updateNodeWithJSONData reads it back, and setupDialogParams shows it without using the parent.
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

public class CommentNode extends TreeObjectNode {
    
    private String itsComment = ""; 
    
    public CommentNode(String theType) {
        super(theType);
        setName("New Comment");
    }
    
    /******* Node Specific Methods ******************************************/
    @Override
    public final void update() {
        super.update();
        setupDialogParams((TreeObjectNode) getParent());
    }

    @Override
    public void setupDialogParams(TreeObjectNode theParent) {
        setDialogParams("Name:" + itsComment);
    }
    
    public String getComment() {
        return itsComment;
    }
    
    public void setComment(String theComment) {
        itsComment = theComment;
    }
    
    @Override
    public String getGraphData() {
        // The text is escaped so quotes or backslashes in it keep the fragment valid JSON; the
        // leading comma lets it follow other fields.
        return ", \"COMMENT\" : \"" + JSONObject.escape(itsComment) + "\"";
    }

    @Override
    public final void updateNodeFromPB() {

    }

    @Override
    public final void updateNodeWithJSONData(JSONObject theJSONObject) {
        if(theJSONObject.containsKey("COMMENT")) {
            setComment( (String) theJSONObject.get("COMMENT"));
        }
        if(theJSONObject.containsKey("Name")) {
            // When both COMMENT and Name are present, Name wins because it is applied second.
            setComment( (String) theJSONObject.get("Name"));
        }
        update();
    }
}
