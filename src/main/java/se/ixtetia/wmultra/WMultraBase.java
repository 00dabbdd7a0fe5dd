/*
 * Builds and runs the main client window, and holds the application-wide state as static fields
 * that other classes reach through static methods. The constructor sets the language, the tree
 * icons, the owning frame and a shared cookie handler. init then runs setupClient, which creates
 * the controllers, builds the layered panel, wires menu and node-selected observers, loads the
 * model under a progress window and starts a polling thread. Later, node events swap the centre
 * card between grid and script editor. Saving and closing run through closeGP, save and logout,
 * and logout ends the JVM.
 */
package se.ixtetia.wmultra;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.IconUIResource;

import se.ixtetia.wmultra.ixtetia_controllers.ComponentController;
import se.ixtetia.wmultra.ixtetia_controllers.ConnectionController;
import se.ixtetia.wmultra.ixtetia_controllers.EditorController;
import se.ixtetia.wmultra.ixtetia_controllers.GridController;
import se.ixtetia.wmultra.ixtetia_controllers.IOController;
import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.ixtetia_controllers.NavigationController;
import se.ixtetia.wmultra.ixtetia_controllers.SouthPanelController;
import se.ixtetia.wmultra.ixtetia_controllers.StatusBarController;
import se.ixtetia.wmultra.ixtetia_controllers.TextController;
import se.ixtetia.wmultra.ixtetia_controllers.TreeController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.GraphIdentifierParser;
import se.ixtetia.wmultra.parser.MenuParser;
import se.ixtetia.wmultra.util.IxtetiaLogger;
import se.ixtetia.wmultra.util.ComponentChanges;
import se.ixtetia.wmultra.util.DisabledLayers;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.PBLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;
import se.ixtetia.wmultra.util.ProgressWindow;
import se.ixtetia.wmultra.util.ResourcePoller;

public class WMultraBase implements NodeSelectedObserver   
{
    /**
     * Variant tags; each constant keeps its label string in itsVersion.
     */
    public enum Version {
        GP("GP"), RSTA("RSTA");

        private final String itsVersion;
        Version(String theVersion) {
            itsVersion = theVersion;
        }
    }
    
    /**
     * Access levels, lowest first; itsUserAccess starts at VIEW and setupClient replaces it with
     * the level read from the parameter bank.
     */
    public enum UserAccessType {
      VIEW,  
      OPERATOR,
      CONFIG
    }
    public static final Font NAVIGATION_FONT = new Font("Helvetica", Font.BOLD, 16);
    
    public static final int CELL_WIDTH = 80;
    public static final int CELL_HEIGHT = 60;

    public static final int WEST_PANEL_WIDTH = 240;
    public static final int NORTH_PANEL_HEIGHT = 30;

    public static final Color BACKGROUND_COLOR = new Color(255,255,255);
    public static final Color BACKGROUND_COLOR_ROOT = new Color(230,230,230);
    public static final int SOUTH_PANEL_HEIGHT = 30;
    
    public static boolean isDevVersion = false;
    public static HashMap<String,String> itsVersionMap;
    public static String itsVersions = "";
    public static int itsVersion = 0;
    public static UserAccessType itsUserAccess = UserAccessType.VIEW;
    
    /**
     * Read through isErrorInScript(); setErrorInScript also touches the current application's
     * objects when it changes this.
     */
    private static boolean isErrorInScript = false;
    public static String itsErrorInScriptText = "";
    
    /**
     * The two min-centre-panel sizes are set to the screen size in setupClient; the other two are
     * never assigned in this class.
     */
    public static int itsNorthPanelWidth;
    public static int itsWestPanelHeight;
    public static int itsMinCenterPanelWidth;
    public static int itsMinCenterPanelHeight;
    
    public static URL itsCodeBase = null;
    public static String itsDisplayIP = null;
    
    public static Locale itsLocale;
    public static Frame itsFrame;
    public static String itsLanguageCode = "se";
    private static ResourceBundle itsResourceBundle;
    
    private static ConnectionController itsConnectionController;
    private static GridController itsGridController;
    static NavigationController itsNavController;
    private static SouthPanelController itsSouthPanelController;
    private static ComponentController itsComponentController;
    private static EditorController itsEditorController;
    
    public static boolean isDrawingHelpLines = false;
    
    private static ProgressWindow itsProgressWindow;
    private static ResourcePoller itsResourcePoller;
    private static ApplicationNode itsCurrentApp;
    
    private static JPanel itsGridPanel;
    
    protected static boolean isRunningAsWebStart = false;
    protected static boolean isRunningAsStandalone = false;  
    
    private static Container itsParent;
    
    private static LoginDialog aLoginDialog;
    
    /**
     * Raw list of message strings collected through addToStartupErrors during startup; init shows
     * them all in one dialog if any exist.
     */
    protected static List itsStartupErrors = new ArrayList();
    
    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
    
    /**
     * Created in initComponents and toggled by setGPEnabled, so setGPEnabled must not run before
     * initComponents.
     */
    private static DisabledLayers.BaseLayerUI itsGridLayerUI;

    /**
     * Must be called on a component that is, or sits inside, a frame; the frame becomes the owner
     * of the login, progress and option dialogs.
     */
    public WMultraBase(Container theParent) {
        
        itsParent = theParent;
        
        // Replaces the default "se" code with "sv" and loads the matching bundle before any
        // translated text is needed.
        setLanguageCode("sv");
        
        UIManager.put("Tree.collapsedIcon", new IconUIResource(IconLoader.loadImageIcon("tree/li_collapse.png")));
        UIManager.put("Tree.expandedIcon", new IconUIResource(IconLoader.loadImageIcon("tree/li_expand.png")));
        
        // getParentFrame starts from the parent's own parent, so a JFrame passed directly is not
        // found there; the next check covers that case.
        itsFrame = getParentFrame(itsParent);
        
        if (itsParent instanceof JFrame) {
            itsFrame = (JFrame)itsParent;
            ((JFrame) itsFrame).setIconImage(IconLoader.loadBufferedImage("UltraBase.png"));
        } 
        
        // Installing a default CookieManager makes every URL connection in the JVM share one
        // cookie store for the session.
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        
        // Read before the login dialog, which shows the version and checks it.
        FileLoader.loadSettings();
        aLoginDialog = new LoginDialog(itsFrame);
    }
    
    /**
     * Declared final so subclasses cannot change the startup order. Logging is set up first, then
     * component changes are loaded, the client is built, and the collected startup errors are
     * shown at the end.
     */
    public final void init() {
        
        try {
            IxtetiaLogger.setup();
        } catch (IOException e) {
            // Without log files the client does not start at all; the IOException cause is not
            // passed on.
            throw new RuntimeException("Problems with creating the log files");
        }
        
        LOGGER.log(Level.INFO, "WMultraBase.init");
        ComponentChanges.INSTANCE.loadComponentChanges();
        
        setupClient();
        
        // Runs after setupClient, so the info dialog appears over a fully built window.
        ComponentChanges.INSTANCE.showInfoDialog();
        if (itsStartupErrors.size() > 0) {
            StartupErrorDialog aDialog = new StartupErrorDialog(itsFrame, true);
            aDialog.setMessage(itsStartupErrors);
            LOGGER.log(Level.INFO, "Showing StartupErrorDialog!");
            aDialog.setLocationRelativeTo(itsFrame);
            aDialog.setVisible(true);
        }
        
    }
    
    /**
     * Requires setupClient to have created all controllers and initComponents to have created the
     * layer UI, or this throws a NullPointerException. The layer draws its overlay exactly when
     * the rest is disabled.
     */
    public static void setGPEnabled(boolean isEnabled) {
        itsGridController.setGridEnabled(isEnabled);
        itsEditorController.setEnabled(isEnabled);
        itsSouthPanelController.setEnabled(isEnabled);
        StatusBarController.INSTANCE.setEnabled(isEnabled);
        TreeController.INSTANCE.setEnabled(isEnabled);
        itsGridLayerUI.shouldDrawLayer(!isEnabled);
    }
    
    public static void addToStartupErrors(String theError) {
        itsStartupErrors.add(theError);
    }
    
    public static void setCodeBase(URL theCodeBase) {
        itsCodeBase = theCodeBase;
    }
    
    /**
     * Strips one trailing slash so the base always ends in exactly one "/GP/": "x/" and "x" both
     * become "x/GP/". A malformed URL is only logged and the previous code base stays.
     */
    public static void setIP(String theUrl) {
        try {
            if (theUrl.endsWith("/")) {
                theUrl = theUrl.substring(0, theUrl.length()-1);
            }
            setCodeBase(new URL(theUrl + "/GP/") );
        } catch (MalformedURLException ex) {
            LOGGER.log(Level.SEVERE, "WMultraBase.setIP, MalformedURLException: {0}", ex);
        }
    }

    public static String getIP() {
      // Inverse of setIP: removes "/GP/" from the code base, so "x/GP/" gives back "x". Throws if
      // no code base has been set.
      return itsCodeBase.toString().replace("/GP/", "");
    }

    public static String getDisplayIP() {
        return itsDisplayIP;
    }

    public static void setDisplayIP(String theDisplayIP) {
        itsDisplayIP = theDisplayIP;
    }
    
    public static void showLoginDialog() {
        aLoginDialog.showDialog();
    }
    
    /**
     * Prefills the login dialog before showing it; the no-argument overload shows it with whatever
     * data it already holds.
     */
    public static void showLoginDialog(String theUsername, String theSerialNumber, String theIP) {
        aLoginDialog.setLoginData(theUsername, theSerialNumber, theIP);
        aLoginDialog.showDialog();
    }
    
    public static boolean isRunningAsWebStart() {
        return isRunningAsWebStart;
    }

    public static void setRunningAsWebStart(boolean isWebstart) {
        isRunningAsWebStart = isWebstart;
    }

    public static boolean isRunningAsStandalone() {
        return isRunningAsStandalone;
    }

    public static void setRunningAsStandalone(boolean isStandalone) {
        isRunningAsStandalone = isStandalone;
    }

    public static void clearScriptError() {
        itsEditorController.clearScriptError();
    }

    public static void setScriptErrorMsg(String theErrorMsg) {
        itsEditorController.setErrorMsg(theErrorMsg);
    }
    
    /**
     * Switching the code reloads the bundle right away, so strings fetched after this call use the
     * new language.
     */
    public static void setLanguageCode(String theCode) {
        itsLanguageCode = theCode;
        setupLanguageBundle(itsLanguageCode);
    }

    public static String getLanguageCode() {
        return itsLanguageCode;
    }
    
    private static void setupLanguageBundle(String theLanguageCode) {

        LOGGER.log(Level.INFO, "setupLanguageBundle for: {0}", theLanguageCode);
        // A null code falls back to English.
        if (theLanguageCode == null) {
            itsLocale = new Locale("en");
        } else {
            itsLocale = new Locale(theLanguageCode);
        }

        // Any failure to load the bundle for the chosen locale is caught, and the English bundle
        // is loaded instead. If the English bundle is also missing, that second exception
        // propagates to the caller.
        try {
            itsResourceBundle = ResourceBundle.getBundle("language.LanguageBundle", itsLocale);
            if (itsResourceBundle == null) {
                itsResourceBundle = ResourceBundle.getBundle("language.LanguageBundle", new Locale("en"));
                LOGGER.log(Level.INFO, "Couldn't find a resource bundle for that locale, get the english one");
            }
        } catch (Exception e) {
            itsResourceBundle = ResourceBundle.getBundle("language.LanguageBundle", new Locale("en"));
            LOGGER.log(Level.INFO, "Couldn't find a resource bundle for that locale, get the english one");
        }
    }

    /**
     * Stores the flag, then walks the current application's direct children and sets the error
     * state of each of their drawable objects to false, whatever value was passed. It needs a
     * current application in the object model.
     */
    public static void setErrorInScript(boolean theError) {
        isErrorInScript = theError;
        
        Enumeration anEnum = ObjectModel.INSTANCE.getCurrentApplication().getChildren();
        while (anEnum.hasMoreElements()) {
            TreeObjectNode aTreeObject = (TreeObjectNode)anEnum.nextElement();

                // loop data-obj.
                 List<DrawableObject> anObjectList = aTreeObject.getDrawableObjects();
                 for (DrawableObject aDObject : anObjectList) {
                     aDObject.setErrorState(false);
                 }
        }
               
    }

    public static boolean isErrorInScript() {
        return isErrorInScript;
    }

    
    /**
     * The order matters here: menus are parsed before the MenuController lookups, controllers are
     * created before initComponents and getMainPanel use them, and the progress window exists
     * before setProgressVisible is called.
     */
    public void setupClient() {
        try {
            
            itsMinCenterPanelWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
            itsMinCenterPanelHeight = Toolkit.getDefaultToolkit().getScreenSize().height; 
            
            // A null access level is only logged; the null is still stored in itsUserAccess.
            itsUserAccess = ParameterBankIO.INSTANCE.getUserAccess();
            if (itsUserAccess == null) {
                LOGGER.log(Level.SEVERE ,"WMultraBase.setupClient UserAccess is: null");
            } else {
                LOGGER.log(Level.INFO ,"WMultraBase.setupClient UserAccess is: {0}", itsUserAccess);    
            }
            
            
            MenuParser aMenuParser = new MenuParser();
            aMenuParser.parse();
            
            TypeFactory.createFactorys();
             
            LOGGER.log(Level.INFO, "WMultraBase.setupClient, Creating Controllers");
            itsConnectionController = new ConnectionController();
            itsComponentController = new ComponentController();
            itsGridController = new GridController(itsConnectionController);
            itsNavController = new NavigationController();
            itsSouthPanelController = new SouthPanelController(); 
            itsEditorController = new EditorController();
            
            initComponents();

            // Menu events go to the component controller, the grid controller, or both, depending
            // on the menu; CONNECTIONMENU reaches only the grid controller.
            MenuController.INSTANCE.getMenu("APPLICATIONMENU").registerObserver(itsComponentController);
            MenuController.INSTANCE.getMenu("ROOTMENU").registerObserver(itsComponentController);
            MenuController.INSTANCE.getMenu("TREEMENU").registerObserver(itsComponentController);
            MenuController.INSTANCE.getMenu("TREEMENU").registerObserver(itsGridController);
            MenuController.INSTANCE.getMenu("COMPONENTMENU").registerObserver(itsComponentController);
            MenuController.INSTANCE.getMenu("COMPONENTMENU").registerObserver(itsGridController);
            MenuController.INSTANCE.getMenu("CONNECTIONMENU").registerObserver(itsGridController);
            
            // This object registers first so it can switch the centre card on application open and
            // reload events (see nodeEvent).
            ObjectModel.INSTANCE.registerNodeSelectedObserver(this);
            ObjectModel.INSTANCE.registerNodeSelectedObserver(TreeController.INSTANCE);
            ObjectModel.INSTANCE.registerNodeSelectedObserver(itsNavController);
            ObjectModel.INSTANCE.registerNodeSelectedObserver(itsConnectionController);
            ObjectModel.INSTANCE.registerNodeSelectedObserver(itsGridController);
            ObjectModel.INSTANCE.registerNodeSelectedObserver(itsEditorController);
            ObjectModel.INSTANCE.registerNodeSelectedObserver(itsSouthPanelController);
            
            // add listeners to SouthPanelController
            itsSouthPanelController.addButtonListener(TreeController.INSTANCE);
            itsSouthPanelController.addButtonListener(itsGridController);
            
            
            itsProgressWindow = new ProgressWindow();
            itsProgressWindow.setIconImage(IconLoader.loadBufferedImage("UltraBase.png"));
            itsProgressWindow.setup(getResourceBundleString("STARTING_GP_TITLE"), getResourceBundleString("STARTING_GP_LABEL"));
            // Showing progress also disables the UI and stops polling until the matching hide
            // below.
            setProgressVisible(true);
            
            reloadWMultra();
            
            setProgressVisible(false);
            
            TextController.INSTANCE.addInfoText(getResourceBundleString("STATUS"), TextController.StatusType.INFO);
            TextController.INSTANCE.addErrorText(getResourceBundleString("ERROR_MESSAGES"), TextController.StatusType.INFO);
            itsSouthPanelController.init();
            itsGridController.init();
            
            LOGGER.log(Level.INFO,"WMultraBase.setupClient, Starting the resource poller.");
            // The poller runs on its own thread for the life of the JVM and pauses whenever
            // setProgressVisible or setPollingEnabled turns polling off.
            itsResourcePoller = new ResourcePoller(isDevVersion?5000:5000);
            new Thread(itsResourcePoller).start();
            
        } catch (Exception ex) {
            // Any startup failure is logged and the progress window is hidden again, which also
            // re-enables the UI and polling. The rest of setup after the failing step is skipped.
            LOGGER.log(Level.SEVERE, null, ex);
            if (itsProgressWindow != null) {
                setProgressVisible(false);
            }
        }
         // Outside the try so that notifications resume even if reloadWMultra threw after
         // switching them off.
         ObjectModel.INSTANCE.setStopNotify(false);
    }
    
    /**
     * Does nothing before setupClient has started the poller.
     */
    public static void forceUpdateOfValues() {
        if (itsResourcePoller != null) {
            itsResourcePoller.setForceUpdate();
        }
    }

    /**
     * Notifications are held back while resources, the graph and connections load, so observers
     * see one tree-structure change from the root instead of one event per loaded item. If a load
     * step throws, notifications stay off here; setupClient switches them back on.
     */
    public static void reloadWMultra() throws PBLoader.ModelException {
        LOGGER.log(Level.INFO, "WMultraBase.reloadWMultra");
        
        ObjectModel.INSTANCE.setStopNotify(true);
        
        // Saved before loading so openPreviousApplication can return to the same application
        // later.
        itsCurrentApp = ObjectModel.INSTANCE.getCurrentApplication();

        PBLoader.INSTANCE.loadResourcesFromPB();
        GraphIdentifierParser.INSTANCE.loadGraph();
        PBLoader.INSTANCE.loadConnectionsFromPB();
        
        ObjectModel.INSTANCE.setStopNotify(false);
        ObjectModel.INSTANCE.fireTreeStructureChanged(ObjectModel.INSTANCE.getRoot());
 
        ObjectModel.INSTANCE.appletStarted();
         
    }
    
    /**
     * If no application was recorded, this opens the root instead.
     */
    public static void openPreviousApplication() {
        if (itsCurrentApp == null) {
            ObjectModel.INSTANCE.openApplication(ObjectModel.INSTANCE.getRoot());
        } else {
            ObjectModel.INSTANCE.reloadApplication(itsCurrentApp);
        }      
    }
    
    /**
     * Depth-first over ApplicationNode children; other node types are skipped. Once one branch
     * reports true, the short-circuit OR stops visiting later branches. Example: root unmodified,
     * child A unmodified, A's child B modified gives true.
     */
    public static boolean isAnyAppModified(ApplicationNode theApplicationInFocus) {
        
        boolean isModified = false;
        
        if (theApplicationInFocus.isModified()) {
            return true;
        }
 
        Enumeration anEnum = theApplicationInFocus.getChildren();
        while (anEnum.hasMoreElements()) {
            TreeObjectNode aNode = (TreeObjectNode)anEnum.nextElement();
            if (aNode instanceof ApplicationNode) {
                isModified = isModified || isAnyAppModified((ApplicationNode)aNode);
            }
        }

        return isModified;
    }
    
    public static void closeGP() {
        
        // With custom options, showOptionDialog returns the index of the chosen button, so index 0
        // ("YES") equals YES_OPTION. "NO" or closing the dialog (-1) both log out without saving.
        if (isAnyAppModified(ObjectModel.INSTANCE.getRoot())) {
                    Object[] options = { getResourceBundleString("YES"), getResourceBundleString("NO") };
                    int n = JOptionPane.showOptionDialog(itsFrame,
                        "Du har ändringar som inte har sparats!\n Vill du spara innan du avslutar?",
                        "Osparat",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,   //no custom icon
                        options, //the titles of buttons
                        options[0]); //default button title

            if (n == JOptionPane.YES_OPTION) {
                save();
            } else {
                logout();
            }
        } else {
            logout();
        }
    }
    
    /**
     * Needs the progress window from setupClient. On success the client exits through logout; on
     * failure it stays open with the error shown.
     */
    public static void save() {
        
        setupProgress(getResourceBundleString("SAVING_TITLE"), getResourceBundleString("SAVING_LABEL"));
        setProgressVisible(true);
        
        // Saving runs off the calling thread so the progress window can show. logout, which exits
        // the JVM, runs after the try block only if saving succeeded. A failure is reported and
        // the program stays open.
        Thread thread = new Thread() {
            public void run() {

                try {
                    // Saves the root first, then everything below each direct application child;
                    // non-application children of the root are not passed on.
                    ApplicationNode aRootApplication = ObjectModel.INSTANCE.getRoot();
                    IOController.INSTANCE.saveApplication(aRootApplication, false);

                    Enumeration anEnum = aRootApplication.getChildren();

                    while (anEnum.hasMoreElements()) {
                        TreeObjectNode aNode = (TreeObjectNode) anEnum.nextElement();
                        if (aNode instanceof ApplicationNode) {
                            IOController.INSTANCE.saveAllBelow((ApplicationNode) aNode, false);
                        }
                    }

                    setProgressVisible(false);
                } catch (Exception e) {
                    setProgressVisible(false);
                    LOGGER.log(Level.SEVERE, "WMultraBase.save", e);
                    showSaveFailed(e);
                    return;
                }

                 logout();
            }
        };
        thread.start();
    }
    
    private static void showSaveFailed(Exception theException) {
        JOptionPane.showMessageDialog(itsFrame,
            getResourceBundleString("SAVE_FAILED") + "\n" + theException,
            getResourceBundleString("WARNING"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Saves only the root application, with no progress window, and does not log out; a failure is
     * logged and reported in a dialog.
     */
    public static void saveRoot() {
            
        Thread thread = new Thread() {
            public void run() {

                try {
                    ApplicationNode aRootApplication = ObjectModel.INSTANCE.getRoot();
                    IOController.INSTANCE.saveApplication(aRootApplication, false);

                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "WMultraBase.saveRoot", e);
                    showSaveFailed(e);
                } 
            }
        };
        thread.start();
    }
    
    /**
     * Ends the parameter bank session, then exits the JVM with status 0, so no code after a call
     * to this runs.
     */
    private static void logout() {

        ParameterBankIO.INSTANCE.logout();
        
        System.exit(0);
    }

    
    /**
     * Scans the current user's Downloads folder under a fixed C:/Users path and deletes files
     * named like startGP*.gp. If the folder is missing, listFiles returns null and the resulting
     * exception is swallowed along with any other error; delete results are ignored.
     */
    protected void deleteAllStartFiles() {
        try {
            File folder = new File("C:/Users/"+System.getProperty("user.name")+"/Downloads/");
            File[] files = folder.listFiles( new FilenameFilter() {
                @Override
                public boolean accept( final File dir,
                                       final String name ) {
                    return name.matches( "startGP.*\\.gp" );
                }
            } );

            LOGGER.log(Level.INFO, "Deleting {0} files.", files.length);

            for ( final File file : files ) {
                file.delete();
            }
        } catch (Exception e1) {
        }

    }
    
    /**
     * Returns the key itself when the key is missing or no bundle is loaded; for example, an
     * absent "YES" yields "YES".
     */
    public static String getResourceBundleString(String theString) {
        String aTranslatedString;
        try {
            aTranslatedString =  itsResourceBundle.getString(theString);
            // Reinterprets the Latin-1 bytes as UTF-8, so text stored as UTF-8 in a bundle that is
            // read as Latin-1 comes out with its intended characters.
            aTranslatedString =  new String(aTranslatedString.getBytes("ISO-8859-1"),"UTF-8");
        } catch (MissingResourceException | NullPointerException | UnsupportedEncodingException ex) { 
            aTranslatedString = theString;
        }
        return aTranslatedString;
    }
    
    public static void setupProgress(String theTitle, String theLabel) {
        itsProgressWindow.setup(theTitle, theLabel);
    }
    
    public static void setProgressText(String theText) {
        itsProgressWindow.setProgressText(theText);
    }
    
    /**
     * Showing the progress window disables the UI and polling, and hiding it restores both; the
     * progress text is cleared either way. Needs itsProgressWindow, which exists only after
     * setupClient has reached it.
     */
    public static void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            setGPEnabled(false);
            ResourcePoller.setPollingEnabled(false);
        } else {
            setGPEnabled(true);
            ResourcePoller.setPollingEnabled(true);
        }
        setProgressText("");
       
        
        if (isVisible) {
            // Centred only when shown, so it opens over the owner frame.
            itsProgressWindow.setLocationRelativeTo(itsFrame);
        }
        itsProgressWindow.setVisible(isVisible);
    }
    
    public static void setPollingEnabled(boolean theShouldPoll) {
        ResourcePoller.setPollingEnabled(theShouldPoll);
    }
    
    public static void setWaitCursor() {
    }
    
    public static void setDefaultCursor() {
    }
    
    /**
     * Walks up from the child's parent and returns the first Frame it finds, or null; the child
     * itself is never checked.
     */
    public static Frame getParentFrame(Component child) {
        Container aChild = child.getParent();
        while(aChild!=null) {
            if (aChild instanceof Frame){
                return (Frame)aChild;
            }
            aChild = aChild.getParent();
        }
        return null;
    }
    
    public static JPanel getGridPanel() {
        return itsGridPanel;
    }
    
    /**
     * Only application open and reload events act here; all other event types are ignored. Relies
     * on itsGridPanel having been built by getMainPanel.
     */
    @Override
    public final void nodeEvent(int theEventType) {
        switch(theEventType) { 
            case ObjectModel.APPLICATION_OPENED:
            case ObjectModel.APPLICATION_RELOADED:
                // Show the grid or the script editor depending on the application's script type
                ApplicationNode anApplicationNode = ObjectModel.INSTANCE.getCurrentApplication(); 
                CardLayout aCardLayout = (CardLayout)(itsGridPanel.getLayout());
                // Card names must match the names used in getMainPanel; any other script type
                // leaves the current card showing.
                switch(anApplicationNode.getScriptType()) {
                    case SCRIPTTYPE_GRAPH: 
                    case SCRIPTTYPE_ROOT: 
                        aCardLayout.show(itsGridPanel, "GRID");
                        break;
                    case SCRIPTTYPE_SCRIPT: 
                        aCardLayout.show(itsGridPanel, "SCRIPT");
                        break;
                }
                
                // Asks the poller to refresh values at once for the newly shown application.
                forceUpdateOfValues();
                
        }
    }
    
    /**
     * Wraps the main panel in a JLayer whose UI setGPEnabled toggles, then puts it in the centre
     * of the parent's new BorderLayout, replacing any layout the parent had.
     */
    private void initComponents() {
       
        LOGGER.log(Level.INFO, "WMultraBase.initComponents");
        
        GPPanel aGPPanel = new GPPanel();
        itsGridLayerUI = new DisabledLayers.WallpaperLayerUI();

        JLayer<JComponent> aGPlayer = new JLayer<JComponent>(aGPPanel,
               itsGridLayerUI);
       
        itsParent.setLayout(new BorderLayout());
        itsParent.add(aGPlayer, BorderLayout.CENTER); 
        
        itsParent.setFocusable(true);
    }
    
    /**
     * Builds the panel in three grid rows: navigation (left inset 5), the card panel, which takes
     * all extra height, and the south panel. Each call makes a new card panel and replaces
     * itsGridPanel with it, so nodeEvent switches cards on the most recent one.
     */
    public static JPanel getMainPanel() {
        
        JPanel anEastTopPanel = new JPanel();
        
        anEastTopPanel.setBorder(null);
        anEastTopPanel.setLayout(new GridBagLayout());
        anEastTopPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());
        GridBagConstraints aGridBagConstraints = new GridBagConstraints();
        
        aGridBagConstraints.gridx = 0; aGridBagConstraints.gridy = 0;
        aGridBagConstraints.weightx = 1.0; 
        aGridBagConstraints.fill = GridBagConstraints.BOTH;
        aGridBagConstraints.insets = new Insets(0,5,0,0);
        anEastTopPanel.add(itsNavController.getNavigationPanel(), aGridBagConstraints);
        
        aGridBagConstraints = new GridBagConstraints();
   
        aGridBagConstraints.gridx = 0; aGridBagConstraints.gridy = 1;
        aGridBagConstraints.gridwidth = 2;
        aGridBagConstraints.fill = GridBagConstraints.BOTH;
        aGridBagConstraints.weightx = 1.0; aGridBagConstraints.weighty = 1.0;  
 
        itsGridPanel = new JPanel(new CardLayout());
        itsGridPanel.setBorder(null);
        itsGridPanel.add(itsGridController.getGridScrollPane(), "GRID");
        itsGridPanel.add(itsEditorController.getEditorScrollPane(), "SCRIPT");
        anEastTopPanel.add(itsGridPanel, aGridBagConstraints);
        
        aGridBagConstraints = new GridBagConstraints();
        aGridBagConstraints.gridx = 0; aGridBagConstraints.gridy = 2;
        aGridBagConstraints.gridwidth = 2;
        aGridBagConstraints.fill = GridBagConstraints.BOTH;
        anEastTopPanel.add(itsSouthPanelController.getPanel(), aGridBagConstraints);
        return anEastTopPanel;
    }
}
