package se.ixtetia.wmultra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

public class WMultraBaseTest {

    @Test
    public void startLoadsTheControllersApplicationsIntoTheWindow() throws Exception {
        JFrame aFrame = new JFrame();
        // as in WMultraApplication: the base (which sets up the cookies) first, then the login
        WMultraBase aBase = new WMultraBase(aFrame);
        StandIn.start("admin");
        aBase.init();

        assertEquals(WMultraBase.UserAccessType.CONFIG, WMultraBase.itsUserAccess);
        TreeObjectNode aRoot = ObjectModel.INSTANCE.getRoot();
        List<String> aNames = new ArrayList<>();
        for (int i = 0; i < aRoot.getChildCount(); i++) {
            aNames.add(((TreeObjectNode) aRoot.getChildAt(i)).getName());
        }
        assertTrue(aNames.toString(), aNames.contains("Heating"));
        // GPPanel joined the tree, the text panes, the main panel and the status bar
        assertTrue(aFrame.getContentPane().getComponentCount() > 0);
    }
}
