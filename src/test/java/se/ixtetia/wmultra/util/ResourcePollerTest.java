/*
 * Starts a ResourcePoller thread with a 500 ms period while the root application is open. It
 * changes a channel value and an application's run status through ParameterBankIO and waits for
 * both to reach the model. It then shows that a change made while the progress window is visible
 * is held back until the window is hidden.
 */
package se.ixtetia.wmultra.util;

import static org.junit.Assert.assertEquals;
import static se.ixtetia.wmultra.StandIn.login;
import static se.ixtetia.wmultra.StandIn.onEdt;
import static se.ixtetia.wmultra.StandIn.waitFor;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

/** Live values on the root grid of the whole window, against the stand-in. */
public class ResourcePollerTest {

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
    public void valuesAndRunStatusReachTheOpenGridAndWaitWhileTheProgressWindowShows() throws Throwable {
        ApplicationNode aRoot = ObjectModel.INSTANCE.getRoot();
        onEdt(() -> ObjectModel.INSTANCE.openApplication(aRoot));
        // the update that opening forces has run
        Thread.sleep(2000);
        TreeObjectNode aChannel = ObjectModel.INSTANCE.getNodeByIdentifier(aRoot, "Chn_1", "CHANNEL");
        ApplicationNode aHeating = ObjectModel.INSTANCE.getApplication(2);
        Thread aPoller = new Thread(new ResourcePoller(500));
        // As a daemon thread, the poller does not keep the JVM alive after the test.
        aPoller.setDaemon(true);
        aPoller.start();

        // One putData carries two commands: a channel value edit and a RUN command for application
        // 2.
        ParameterBankIO.INSTANCE.putData("{EDIT CHANNEL(1){Value=7.25;} CMD APPLICATION(2){Cmd=\"RUN\";}}");
        waitFor(() -> aChannel.getValue() == 7.25 && aHeating.getRunStatus() == ApplicationNode.RUN_STATUS.RUNNING);

        WMultraBase.setProgressVisible(true);
        ParameterBankIO.INSTANCE.putData("{EDIT CHANNEL(1){Value=8.5;}}");
        // 2500 ms covers five poll periods, so the old value 7.25 should still be there only if
        // polling waits while the progress window is visible.
        Thread.sleep(2500);
        assertEquals(7.25, aChannel.getValue(), 0);
        WMultraBase.setProgressVisible(false);
        waitFor(() -> aChannel.getValue() == 8.5);
    }
}
