/*
 * Tests reads and writes of the parameter bank through ParameterBankIO, and how JSONObjectParser
 * reports their replies, after StandIn.start logs in as admin.
 */
package se.ixtetia.wmultra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;

import se.ixtetia.wmultra.StandIn;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;

/** The program's reads and writes of the parameter bank, against the stand-in. */
public class ParameterBankIOTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start("admin");
    }

    @Test
    public void aNewApplicationIsFoundByItsIndexAndByTheParentFilter() {
        String aResult = ParameterBankIO.INSTANCE.createNewApplication("Boiler", 2, ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_GRAPH);
        assertTrue(JSONObjectParser.INSTANCE.isNoError(aResult));
        // The new record's index is taken from the parsed reply and used for the lookup below.
        int anIndex = JSONObjectParser.INSTANCE.getIndexFromResult(JSONObjectParser.INSTANCE.parseJSONString(aResult));

        assertEquals("Boiler", ParameterBankIO.INSTANCE.getApplication(anIndex).get("Name"));
        // In the query, i>0 selects every record, Name asks for that field, and ParentApp=2 keeps
        // the children of application 2.
        JSONArray aChildren = (JSONArray) JSONObjectParser.INSTANCE.parseJSONString(
                ParameterBankIO.INSTANCE.getDataFromPB("APPLICATION{i>0;Name;ParentApp=2;}")).get("APPLICATION");
        // Application 2 already has one child, so Boiler is expected second.
        assertEquals(2, aChildren.size());
        assertEquals("Boiler", ((JSONObject) aChildren.get(1)).get("Name"));
    }

    @Test
    public void aRefusedCommandIsReportedWithItsText() {
        assertFalse(JSONObjectParser.INSTANCE.isNoError(ParameterBankIO.INSTANCE.putData("{DELETE APPLICATION(1);}")));
        // Deleting application 1 is refused, and the text of the refusal becomes the latest error.
        assertEquals("Permission denied", JSONObjectParser.INSTANCE.getLatestError());
        assertFalse(JSONObjectParser.INSTANCE.isNoError(ParameterBankIO.INSTANCE.putData("{NOSUCH APPLICATION(2);}")));
        // only this reply's errors are kept
        assertEquals(Collections.singletonList("Unknown command"), JSONObjectParser.INSTANCE.getAllLatestError());
    }
}
