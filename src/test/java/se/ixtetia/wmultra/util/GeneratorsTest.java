/*
 * Tests the output rules of GraphGenerator and ScriptGenerator, and the renaming that FormulaNode
 * does, on the model present after logging in as admin. setUp logs in, and tearDown disposes the
 * returned frame on the event thread. Each graph test turns the generated graph into text and
 * parses it back with JSONObjectParser, so it checks what survives that round trip. The script
 * test first adds an application through ParameterBankIO and reloads, then compares the exact
 * script text.
 */
package se.ixtetia.wmultra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.ixtetia.wmultra.StandIn.login;
import static se.ixtetia.wmultra.StandIn.onEdt;

import javax.swing.JFrame;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.factory.ComponentFactory;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.CommentNode;
import se.ixtetia.wmultra.nodes.FormulaNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;

/** The rules of GraphGenerator and ScriptGenerator on the model the stand-in's bank gives. */
public class GeneratorsTest {

    private JFrame itsFrame;

    @Before
    public void setUp() throws Exception {
        itsFrame = login("admin");
    }

    @After
    public void tearDown() throws Throwable {
        onEdt(itsFrame::dispose);
    }

    @Test
    public void theRootGraphKeepsItsIOChannelsWithTheirControllerConnectionsAndNoLines() {
        // The generated graph is printed and parsed again, so keys with null values and escaping
        // are checked as they appear in the text.
        JSONObject aGraph = JSONObjectParser.INSTANCE.parseJSONString(GraphGenerator.INSTANCE.generateGraph(ObjectModel.INSTANCE.getRoot()).toString());
        assertFalse(aGraph.containsKey("CONNECTIONS"));
        assertEquals("ROOTAPPLICATION", aGraph.get("TYPE"));
        StringBuilder aResources = new StringBuilder();
        for (Object aResource : (JSONArray) aGraph.get("RESOURCES")) {
            JSONObject anObject = (JSONObject) aResource;
            aResources.append(anObject.get("IDENTIFIER")).append(anObject.get("PBCONNECTIONS")).append(' ');
        }
        // Each (?=.*X ) lookahead needs X followed by a space somewhere, so the order of the
        // resources does not matter. Chn_1 has no PBCONNECTIONS and so prints as null, while
        // IOChn_1 prints as [[1]].
        assertTrue(aResources.toString(), aResources.toString().matches("(?=.*Chn_1null )(?=.*IOChn_1\\[\\[1\\]\\] )(?=.*IOChn_2\\[\\[2\\]\\] ).*"));
        assertEquals("Heating", ((JSONObject) ((JSONArray) aGraph.get("APPLICATIONS")).get(0)).get("NAME"));
    }

    @Test
    public void aCommentWithQuotesAndABackslashComesBackFromTheGraph() {
        ComponentFactory aFactory = new ComponentFactory();
        // The comment is registered with the factory, added as a child and given its parent before
        // the graph is generated.
        CommentNode aComment = (CommentNode) aFactory.createNodeByIdentifier("COMMENT");
        aFactory.addDrawableObject(aComment);
        aComment.setComment("Say \"hi\" \\ now");
        ApplicationNode aHeating = ObjectModel.INSTANCE.getApplication(2);
        aHeating.add(aComment);
        aComment.setParent(aHeating);
        String aGraph = GraphGenerator.INSTANCE.generateGraph(aHeating).toString();
        // The text set was Say "hi" \ now. JSON escapes it as Say \"hi\" \\ now, which is what
        // this Java literal spells.
        assertTrue(aGraph, JSONObjectParser.INSTANCE.parseJSONString(aGraph).toString().contains("\"COMMENT\":\"Say \\\"hi\\\" \\\\ now\""));
    }

    @Test
    public void aFormulaKeepsTheFunctionNamesThatHoldAnX() {
        FormulaNode aFormula = new FormulaNode("FORMULA");
        aFormula.setFormula("max(x,1)+exp(2*x)");
        // Only the free variable x becomes IN1. The x inside max and exp is left alone.
        assertEquals("max(IN1,1)+exp(2*IN1)", aFormula.getFormula());
    }

    @Test
    public void anEmptyApplicationGetsABareScriptAndIsNeitherListedNorCalledUntilPlaced() throws Exception {
        // The command creates Boiler under application 2 with ScriptType 0. The reload rebuilds
        // the model, and the assertions expect it as application 4.
        ParameterBankIO.INSTANCE.putData("{NEW APPLICATION{ParentApp=2;Name=\"Boiler\";ScriptType=0;}}");
        WMultraBase.reloadWMultra();
        // An application with no content gives only its header line and END APPLICATION.
        assertEquals("APPLICATION App_4\nEND APPLICATION;\n", ScriptGenerator.INSTANCE.generateScript(ObjectModel.INSTANCE.getApplication(4)).toString());
        String aScript = ScriptGenerator.INSTANCE.generateScript(ObjectModel.INSTANCE.getApplication(2)).toString();
        // The parent's SUBAPPLICATIONS section holds App_3 alone, so App_4 is neither listed nor
        // called.
        assertTrue(aScript, aScript.contains("\tSUBAPPLICATIONS\n\t\tApp_3;\n\tROUTINE Main\n") && !aScript.contains("App_4"));
    }
}
