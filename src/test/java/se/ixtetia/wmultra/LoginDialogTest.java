/*
 * Helpers keep each test short. setUp gets the controller address, empties the favourites, selects
 * Swedish, clears the access level and builds the dialog on the event thread. show starts the
 * blocking showDialog on its own thread. The field helper reaches the dialog's private widgets by
 * reflection. fill and click drive them through onEdt. waitFor and window poll the event thread
 * until the dialog reacts. Tests that need control over the timing of the answer open a
 * ServerSocket on a free port and act as the controller themselves, using acceptLogin and
 * answerLoginError.
 */
package se.ixtetia.wmultra;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.ixtetia.wmultra.WMultraBase.UserAccessType;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.Settings;

/**
 * The login dialog as a user drives it, against the controller stand-in: direct login, favourites,
 * language and the domain login. The dialog is shown on its own thread, as the program's main
 * thread does, and "logged in" is that thread returning. The favourites go to the tests' own
 * home (pom.xml sets user.home).
 */
public class LoginDialogTest {

    private String itsAddress;
    private LoginDialog itsDialog;
    private Thread itsShowing;
    private Socket itsLogin;

    @Before
    public void setUp() throws Exception {
        // The returned address is what fill types in; in these tests admin/admin logs in with
        // CONFIG access and viewer/viewer with VIEW.
        itsAddress = StandIn.start("admin");
        // Each test starts with no favourites, so a save can be counted as exactly one entry.
        FileLoader.INSTANCE.saveLoginData(new ArrayList<>());
        WMultraBase.setLanguageCode("sv");
        // Cleared so that each assertion on the access level sees only this test's login.
        WMultraBase.itsUserAccess = null;
        itsDialog = onEdt(() -> new LoginDialog(new JFrame()));
    }

    @After
    public void tearDown() throws Exception {
        // Every dialog still showing is disposed, so a later test's window lookup can't find a
        // window left from an earlier one.
        onEdt(() -> {
            for (Window aWindow : Window.getWindows()) {
                if (aWindow instanceof Dialog && aWindow.isShowing()) {
                    aWindow.dispose();
                }
            }
            return null;
        });
    }

    @Test
    public void ownMainShowsTheSwedishTextsAndTheVersion() throws Exception {
        // English is chosen first, so the Swedish header shows that main sets the language itself.
        // With the version cleared, the header still ends in v.3.
        WMultraBase.setLanguageCode("en");
        Settings.INSTANCE.setVersion(null);
        LookAndFeel aLookAndFeel = UIManager.getLookAndFeel();
        try {
            LoginDialog.main(new String[0]);
            itsDialog = (LoginDialog) window(w -> w instanceof LoginDialog);
            assertEquals("Grafisk programmering v.3", onEdt(() -> this.<JLabel>field("itsHeader").getText()));
        } finally {
            // main changes the look and feel and the settings, so both are restored for later
            // tests.
            UIManager.setLookAndFeel(aLookAndFeel);
            FileLoader.loadSettings();
        }
    }

    @Test
    public void directLoginFailsOnAWrongPasswordThenLogsInAConfigUserOnEnter() throws Exception {
        show();
        fill("admin", "wrong", itsAddress);
        click("itsLoginButton");
        waitFor(() -> status().contains(WMultraBase.getResourceBundleString("LOGIN_FAILED")));
        // A failed login keeps the dialog open for another try.
        assertTrue(itsDialog.isShowing());

        fill("admin", "admin", itsAddress);
        onEdt(() -> {
            // Firing the password field's action is what pressing Enter there does.
            this.<JPasswordField>field("passwordField").postActionEvent();
            return null;
        });
        // A successful login offers to save a favourite. Answering it lets the showing thread
        // return, which is the sign of being logged in.
        answerFavourite("NO");
        assertEquals(UserAccessType.CONFIG, WMultraBase.itsUserAccess);
    }

    @Test
    public void versionCheckStopsAConfigLoginButNotAViewLogin() throws Exception {
        // With no compatible versions listed, a CONFIG login shows the WRONG_VERSION warning.
        Settings.INSTANCE.clearCompatibleVersions();
        try {
            show();
            fill("admin", "admin", itsAddress);
            click("itsLoginButton");
            String aTitle = WMultraBase.getResourceBundleString("WRONG_VERSION");
            Window aWarning = window(w -> w instanceof JDialog && aTitle.equals(((JDialog) w).getTitle()));
            onEdt(() -> {
                aWarning.dispose();
                return null;
            });
            // The showing thread is still running, so the dialog is still open after the warning
            // closes.
            assertTrue(itsShowing.isAlive());

            fill("viewer", "viewer", itsAddress);
            click("itsLoginButton");
            answerFavourite("NO");
            assertEquals(UserAccessType.VIEW, WMultraBase.itsUserAccess);
        } finally {
            FileLoader.loadSettings();
        }
    }

    @Test
    public void aControllerOnANewerMajorReleasePassesTheVersionCheck() throws Exception {
        // the stand-in's controller runs 4.23: newer than 3.100, though 423 < 3100
        Settings.INSTANCE.clearCompatibleVersions();
        Settings.INSTANCE.addCompatibleVersions("3", "3.100");
        try {
            show();
            fill("admin", "admin", itsAddress);
            click("itsLoginButton");
            answerFavourite("NO");
            assertEquals(UserAccessType.CONFIG, WMultraBase.itsUserAccess);
        } finally {
            // loadSettings brings back the compatible versions cleared above.
            FileLoader.loadSettings();
        }
    }

    @Test
    public void cancelDropsTheAnswerOfALoginUnderWay() throws Exception {
        show();
        // Port 0 gives a free port. The test answers the login itself, so it can hold the answer
        // until after Cancel.
        try (ServerSocket aController = new ServerSocket(0)) {
            fill("admin", "admin", "http://127.0.0.1:" + aController.getLocalPort());
            click("itsLoginButton");
            // Blocks until the form arrives, so Cancel comes while the login waits for its answer.
            acceptLogin(aController);
            click("itsCancelButton");
            // Cancel makes Login clickable again at once.
            assertTrue(onEdt(() -> this.<JButton>field("itsLoginButton").isEnabled()));
            answerLoginError();
            // The join waits for the cancelled task to handle the late answer, so the status check
            // sees its final effect.
            itsDialog.itsLoginTask.join(10000);
        }
        // a login that went on would now show LOGIN_FAILED
        assertEquals(" ", onEdt(this::status));
    }

    @Test
    public void theAnswerOfACancelledLoginLeavesTheNextLoginRunning() throws Exception {
        show();
        try (ServerSocket aController = new ServerSocket(0)) {
            fill("admin", "admin", "http://127.0.0.1:" + aController.getLocalPort());
            click("itsLoginButton");
            acceptLogin(aController);
            // The first login's socket and task are kept, so they can be answered after a second
            // login has started.
            Socket aCancelledLogin = itsLogin;
            Thread aCancelledTask = itsDialog.itsLoginTask;
            click("itsCancelButton");
            click("itsLoginButton");
            acceptLogin(aController);
            Socket aNextLogin = itsLogin;
            // The cancelled login is answered first, while the second one is still waiting.
            itsLogin = aCancelledLogin;
            answerLoginError();
            aCancelledTask.join(10000);
            assertEquals(" ", onEdt(this::status));
            // The late answer does not touch the status, and Login stays disabled because the
            // second login is still running.
            assertFalse(onEdt(() -> this.<JButton>field("itsLoginButton").isEnabled()));
            itsLogin = aNextLogin;
            // Only the second login's answer shows LOGIN_FAILED.
            answerLoginError();
        }
        waitFor(() -> status().contains(WMultraBase.getResourceBundleString("LOGIN_FAILED")));
    }

    @Test
    public void flagsSwitchTheTextsAndTheLanguageSentWithTheLogin() throws Exception {
        show();
        // The flag button switches the texts to English at once.
        click("english");
        assertEquals("Log in", onEdt(() -> this.<JButton>field("itsLoginButton").getText()));
        try (ServerSocket aController = new ServerSocket(0)) {
            fill("admin", "admin", "http://127.0.0.1:" + aController.getLocalPort());
            click("itsLoginButton");
            String aForm = acceptLogin(aController);
            // The chosen language goes in the login form as its own parameter.
            assertTrue(aForm, aForm.contains("&lang=en&"));
            answerLoginError();
        }
        // The status starts with a space, and the text is in English.
        waitFor(() -> status().equals(" Login failed"));
    }

    @Test
    public void loginIsSavedAsAFavouriteThatFillsTheFieldsUntilRemoved() throws Exception {
        show();
        fill("admin", "admin", itsAddress);
        onEdt(() -> {
            // Save password is ticked, so the favourite keeps the password.
            this.<AbstractButton>field("itsSavePasswordCheckBox").setSelected(true);
            this.<JButton>field("itsLoginButton").doClick();
            return null;
        });
        answerFavourite("YES");
        List<LoginData> aSaved = FileLoader.INSTANCE.loadLoginData();
        assertEquals(1, aSaved.size());
        LoginData aFavourite = aSaved.get(0);
        // The series number comes from the controller, not from anything typed in.
        assertEquals(Arrays.asList("SN-0001", "admin", "admin", itsAddress),
                Arrays.asList(aFavourite.getSeriesNumber(), aFavourite.getUserName(), aFavourite.getPassword(), aFavourite.getUrl()));

        // the next start lists it
        itsDialog = onEdt(() -> new LoginDialog(new JFrame()));
        JComboBox<?> aFavourites = field("itsFavouriteComboBox");
        onEdt(() -> {
            // Item 1 is the saved favourite; the combo holds one other item, which stays after
            // removal.
            aFavourites.setSelectedIndex(1);
            return null;
        });
        assertEquals(Arrays.asList("admin", "admin", itsAddress, true), onEdt(() -> Arrays.asList(
                this.<JTextField>field("userNameField").getText(),
                new String(this.<JPasswordField>field("passwordField").getPassword()),
                this.<JTextField>field("itsIPTextField").getText(),
                this.<AbstractButton>field("itsSavePasswordCheckBox").isSelected())));

        click("itsRemoveButton");
        assertTrue(FileLoader.INSTANCE.loadLoginData().isEmpty());
        // Only the removed favourite's item goes; one item is left.
        assertEquals(1, (int) onEdt(aFavourites::getItemCount));
    }

    @Test
    public void startFileLogsInByItselfOnlyWithASavedPassword() throws Exception {
        // The favourite has an empty password.
        LoginData aFavourite = new LoginData(0, "SN-0001", "Stand-in controller", "Test street 1", "", "admin", "", itsAddress);
        FileLoader.INSTANCE.saveLoginData(Arrays.asList(aFavourite));
        itsDialog = onEdt(() -> new LoginDialog(new JFrame()));
        itsDialog.setLoginData("admin", "SN-0001", itsAddress);
        // Without a saved password, setLoginData starts no login callback, so nothing logs in by
        // itself.
        assertNull(itsDialog.itsLoginCallbackTask);

        aFavourite.setPassword("admin");
        FileLoader.INSTANCE.saveLoginData(Arrays.asList(aFavourite));
        itsDialog = onEdt(() -> new LoginDialog(new JFrame()));
        itsShowing = new Thread(() -> {
            // setLoginData runs before the blocking showDialog on the same thread, and the login
            // then finishes with no input at all.
            itsDialog.setLoginData("admin", "SN-0001", itsAddress);
            itsDialog.showDialog();
        });
        itsShowing.start();
        awaitLoggedIn();
        assertEquals(UserAccessType.CONFIG, WMultraBase.itsUserAccess);
    }

    @Test
    public void domainLoginLogsInWithTheChosenSystemsUser() throws Exception {
        JTable aSystems = domainSystems();
        onEdt(() -> {
            // Column 5 of the first row is the login button for that system and column 4 its user
            // choice. The button is off until a user is chosen.
            JButton aRowLogin = (JButton) cell(aSystems, 5);
            assertFalse(aRowLogin.isEnabled());
            ((JComboBox<?>) cell(aSystems, 4)).setSelectedItem("viewer");
            assertTrue(aRowLogin.isEnabled());
            aRowLogin.doClick();
            return null;
        });
        answerFavourite("NO");
        // The chosen system's address becomes the program's address.
        assertEquals(itsAddress, WMultraBase.getIP());
        assertEquals(UserAccessType.VIEW, WMultraBase.itsUserAccess);
    }

    @Test
    public void domainLoginFailsWhenTheSystemAnswersDenied() throws Exception {
        JTable aSystems = domainSystems();
        // the sign-in session has ended before the system is entered
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        onEdt(() -> {
            ((JComboBox<?>) cell(aSystems, 4)).setSelectedItem("admin");
            ((JButton) cell(aSystems, 5)).doClick();
            return null;
        });
        waitFor(() -> status().contains(WMultraBase.getResourceBundleString("LOGIN_FAILED")));
        // A failed domain login leaves no callback task, and the dialog stays open.
        assertNull(itsDialog.itsLoginCallbackTask);
        assertTrue(itsDialog.isShowing());
    }

    /** Domain login as admin up to the systems list, which is returned. */
    private JTable domainSystems() throws Exception {
        show();
        onEdt(() -> {
            // Index 1 of the login type choice is the domain login.
            this.<JComboBox<?>>field("itsLoginTypeComboBox").setSelectedIndex(1);
            this.<JTextField>field("itsDomainTextField").setText("demo");
            return null;
        });
        fill("admin", "admin", itsAddress);
        // the systems list is modal inside the login
        SwingUtilities.invokeLater(() -> this.<JButton>field("itsLoginButton").doClick());
        return (JTable) find(window(w -> w instanceof ComproboListDialog), c -> c instanceof JTable);
    }

    private static Component cell(JTable theTable, int theColumn) {
        // The renderer's component for row 0 is returned, and the tests click it directly.
        return theTable.getCellRenderer(0, theColumn).getTableCellRendererComponent(theTable, null, false, false, 0, theColumn);
    }

    private void show() throws Exception {
        // showDialog blocks until the login ends, so it runs on a thread of its own.
        itsShowing = new Thread(itsDialog::showDialog);
        itsShowing.start();
        waitFor(itsDialog::isShowing);
    }

    private void awaitLoggedIn() throws InterruptedException {
        // A ten-second limit; the assertion fails if the dialog hasn't returned by then.
        itsShowing.join(10000);
        assertFalse("the login dialog is still open", itsShowing.isAlive());
    }

    private void answerFavourite(String theAnswer) throws Exception {
        Window aFavourite = window(w -> w instanceof FavouriteDialog);
        String aText = WMultraBase.getResourceBundleString(theAnswer);
        onEdt(() -> {
            ((JButton) find(aFavourite, c -> c instanceof JButton && aText.equals(((JButton) c).getText()))).doClick();
            return null;
        });
        awaitLoggedIn();
    }

    private void fill(String theUser, String thePassword, String theAddress) throws Exception {
        onEdt(() -> {
            this.<JTextField>field("userNameField").setText(theUser);
            this.<JPasswordField>field("passwordField").setText(thePassword);
            this.<JTextField>field("itsIPTextField").setText(theAddress);
            return null;
        });
    }

    private void click(String theButton) throws Exception {
        onEdt(() -> {
            this.<AbstractButton>field(theButton).doClick();
            return null;
        });
    }

    private String status() {
        return this.<JLabel>field("loginStatus").getText();
    }

    /** Accepts connections until the login form arrives; its connection is kept for the answer. */
    private String acceptLogin(ServerSocket theController) throws IOException {
        // If no connection comes within ten seconds, accept throws, so the test fails instead of
        // hanging.
        theController.setSoTimeout(10000);
        while (true) {
            itsLogin = theController.accept();
            BufferedReader aReader = new BufferedReader(new InputStreamReader(itsLogin.getInputStream(), UTF_8));
            // the pollers of the windows that other tests opened read from the same address
            String aFirst = aReader.readLine();
            // Lines are read only from POST requests, up to the body line that starts with
            // username=. Any other connection is closed, and the loop waits for the next one.
            for (String aLine = aFirst; aFirst != null && aFirst.startsWith("POST") && aLine != null; aLine = aReader.readLine()) {
                if (aLine.startsWith("username=")) {
                    return aLine;
                }
            }
            itsLogin.close();
        }
    }

    private void answerLoginError() throws IOException {
        try (Socket aLogin = itsLogin) {
            // The redirect to /?login=error is the answer the dialog takes as a failed login.
            // try-with-resources closes the socket, which ends the reply.
            aLogin.getOutputStream().write("HTTP/1.1 302 Found\r\nLocation: /?login=error\r\nContent-Length: 0\r\n\r\n".getBytes(UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String theName) {
        try {
            // getDeclaredField finds only fields declared in LoginDialog itself. The unchecked
            // cast means a wrong type shows up as a ClassCastException where the value is used.
            Field aField = LoginDialog.class.getDeclaredField(theName);
            aField.setAccessible(true);
            return (T) aField.get(itsDialog);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Component find(Container theParent, Predicate<Component> theMatch) {
        for (Component aChild : theParent.getComponents()) {
            // Depth first: the first match in component order is returned, and null if none.
            Component aFound = theMatch.test(aChild) ? aChild : aChild instanceof Container ? find((Container) aChild, theMatch) : null;
            if (aFound != null) {
                return aFound;
            }
        }
        return null;
    }

    private static Window window(Predicate<Window> theMatch) throws Exception {
        Window[] aFound = new Window[1];
        waitFor(() -> {
            for (Window aWindow : Window.getWindows()) {
                // The loop doesn't stop early, so the last showing window that matches is the one
                // returned.
                if (aWindow.isShowing() && theMatch.test(aWindow)) {
                    aFound[0] = aWindow;
                }
            }
            return aFound[0] != null;
        });
        return aFound[0];
    }

    private static void waitFor(Callable<Boolean> theCondition) throws Exception {
        long anEnd = System.currentTimeMillis() + 10000;
        // Each check runs on the event thread, every 50 ms, for up to ten seconds.
        while (!onEdt(theCondition)) {
            assertTrue("timed out", System.currentTimeMillis() < anEnd);
            Thread.sleep(50);
        }
    }

    private static <T> T onEdt(Callable<T> theCall) throws Exception {
        FutureTask<T> aTask = new FutureTask<>(theCall);
        // invokeAndWait throws if called on the event thread, so these helpers must run on the
        // test thread. A failure in the call comes back from get as an ExecutionException.
        SwingUtilities.invokeAndWait(aTask);
        return aTask.get();
    }
}
