/*
 * Builds and runs the client's Swing window, either as a browser applet or inside a web-start
 * JFrame, and exposes static helpers that other classes call for status text, progress, cursor and
 * language strings. init detects the host window, picks a language (from the login dialog under
 * web start, from an applet parameter otherwise), reads jar versions from manifests, and then runs
 * setupClient. setupClient creates the views and controllers, lays out the panels, wires menus and
 * node-selected observers, loads the model through reloadWMultra behind a progress window, and
 * starts a resource poller thread. Most state lives in static fields shared by all callers, so the
 * helpers that touch panes, controllers or the progress window only work after setupClient has
 * created them.
 */
package se.ixtetia.wmultra;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import se.ixtetia.wmultra.ixtetia_controllers.ComponentController;
import se.ixtetia.wmultra.ixtetia_controllers.ConnectionController;
import se.ixtetia.wmultra.ixtetia_controllers.EditorController;
import se.ixtetia.wmultra.ixtetia_controllers.GridController;
import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.ixtetia_controllers.NavigationController;
import se.ixtetia.wmultra.ixtetia_controllers.SouthPanelController;
import se.ixtetia.wmultra.ixtetia_controllers.TreeController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.EditorPanel;
import se.ixtetia.wmultra.ixtetia_views.EditorScrollPanel;
import se.ixtetia.wmultra.ixtetia_views.GridPanel;
import se.ixtetia.wmultra.ixtetia_views.GridScrollPanel;
import se.ixtetia.wmultra.ixtetia_views.NavigationPanel;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.ixtetia_views.ResourceTree;
import se.ixtetia.wmultra.ixtetia_views.SouthPanel;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.GraphIdentifierParser;
import se.ixtetia.wmultra.parser.MenuParser;
import se.ixtetia.wmultra.util.ComponentChanges;
import se.ixtetia.wmultra.util.Constants;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.PBLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;
import se.ixtetia.wmultra.util.ProgressWindow;
import se.ixtetia.wmultra.util.ResourcePoller;

/**
 * Contains the layout for the complete client.
 */
public class WMultraApplet extends JApplet implements NodeSelectedObserver
{
    private static final Logger itsLogger = Logger.getLogger( WMultraApplet.class.getName( ) );
    
    /**
     * Manifest attribute keys read by getManifestInfo; the Application-Name value becomes the key
     * in itsVersionMap and the jar-version value its entry.
     */
    private static final String MANIFEST_JAR_VERSION = "jar-version";
    private static final String MANIFEST_JAR_NAME = "Application-Name";
    
    /**
     * Each constant carries the Application-Name string that getVersion looks up in itsVersionMap.
     */
    public enum Version { GP( "GP"), RSTA ( "RSTA");
        private final String itsVersion; 
        Version(String theVersion) {
            itsVersion = theVersion;
        }
    }
    
    /**
     * Chooses the text style in addInfoText and addErrorText; INFO is also the fallback for any
     * other value.
     */
    public enum StatusType { INFO, ERROR, WARNING };
    /**
     * Stays VIEW until setupClient reads the real access level from ParameterBankIO.
     */
    public enum UserAccessType {  VIEW, OPERATOR, CONFIG };
    
    /**
     * Set to true by getManifestInfo when the GP manifest's version contains SNAPSHOT; never reset
     * to false in this class.
     */
    public static boolean isDevVersion = false;
    /**
     * Null until getManifestInfo runs and replaced with a new map on every call, so getVersion
     * requires a manifest read first.
     */
    public static HashMap<String, String> itsVersionMap;
    /**
     * HTML list of jar names and versions, filled in init and shown in the small version label of
     * the west button panel.
     */
    public static String itsVersions = "";
    
    // Constants
    public static final int CELL_WIDTH = 80;
    public static final int CELL_HEIGHT = 60;
    public static final int WEST_PANEL_WIDTH = 240;
    public static final int NORTH_PANEL_HEIGHT = 30;

    // Global variables
    public static UserAccessType itsUserAccess = UserAccessType.VIEW;
    public static final Color itsBackgroundColor = new Color( 255, 255, 255 );
    /**
     * Read through isErrorInScript and written only by setErrorInScript.
     */
    private static boolean isErrorInScript = false;
    public static String itsErrorInScriptText = "";
    public static int itsNorthPanelWidth;
    public static final int itsSouthPanelHeight = 30;
    public static int itsWestPanelHeight;
    /**
     * Both center sizes are set to the full screen size in setupClient and passed to the GridPanel
     * constructor.
     */
    public static int itsCenterPanelWidth;
    public static int itsCenterPanelHeight;
    /**
     * Codebase URL of the applet, taken in init before any other setup.
     */
    public static URL itsCodeBase = null;
    /**
     * Replaced on every setupLanguageBundle call; English when the given code is null.
     */
    public static Locale itsLocale;
    /**
     * Nearest Frame ancestor of the applet, or null if none; owns the login dialog and positions
     * the progress window.
     */
    public static Frame itsFrame;
    
    /**
     * Holds the last code passed to setLanguageCode, or "en"; under web start init copies it into
     * itsLanguageCode after the login dialog closes.
     */
    private static String itsLangCode = "en";
    /**
     * The value getLanguageCode returns; assigned only in init, so later setLanguageCode calls
     * don't change it.
     */
    private static String itsLanguageCode = "en";
    private String itsCountryCode = "UK";
    
    // Fields
    private static ResourceBundle itsResourceBundle;
    private static ConnectionController itsConnectionController;
    private static GridController itsGridController;
    private static TreeController itsTreeController;
    private static NavigationController itsNavController;
    private static SouthPanelController itsSouthPanelController;
    private static ComponentController itsComponentController;
    private static EditorController itsEditorController;
    public static boolean isDrawingHelpLines = false;
    private static ProgressWindow itsProgressWindow;        // popup progress window
    /**
     * Created at the end of setupClient; stays null if setup fails earlier, which
     * forceUpdateOfValues checks for.
     */
    private static ResourcePoller itsResourcePoller;
    /**
     * Captured at the start of each reloadWMultra so openPreviousApplication can reopen the same
     * application afterwards.
     */
    private static ApplicationNode itsCurrentApp;
    /**
     * Pixel positions of the tree/info split and of the west/east main split.
     */
    private static final int TREE_DIVIDER_LOCATION = 500;
    private static final int MAIN_DIVIDER_LOCATION = 200;
    /**
     * Root panel of the layout; setWaitCursor and setDefaultCursor change its cursor, so they need
     * initComponents to have run.
     */
    private static JPanel itsMainPanel;
    private static JTextPane itsInfoTextPane;
    private static JTextPane itsErrorTextPane;
    /**
     * CardLayout panel holding the "GRID" and "SCRIPT" cards that nodeEvent switches between.
     */
    private static JPanel itsGridPanel;
    private JButton itsClearButton;
    /**
     * True only when init found the applet inside a JFrame.
     */
    private static boolean isRunningAsWebStart = false;
    private static JFrame itsWebStartJFrame;
    /**
     * Document of the info pane; addInfoText inserts into it.
     */
    private static StyledDocument itsStyledDocument;
    
    @Override
    public final void init()
    {
        // Turns off the logger named "global"; itsLogger is a separate named logger and keeps its
        // own level.
        Logger aLogger = LogManager.getLogManager().getLogger("global");
        aLogger.setLevel(java.util.logging.Level.OFF);
        itsLogger.log(java.util.logging.Level.INFO, "---------------------init------------------------------");
        
        // register global main application
        itsFrame = getParentFrame(this);
    
        itsCodeBase = super.getCodeBase( );
        itsLogger.log( java.util.logging.Level.INFO, "itsCodeBase{0}", itsCodeBase );
    
        // The top-level window decides the host: a JFrame means web start, anything else is
        // treated as an applet in a browser.
        Window window = SwingUtilities.windowForComponent( this );
        
        if ( window instanceof JFrame )
        {
            itsLogger.log(java.util.logging.Level.INFO, "---------------------webstart-------------------------");
            itsWebStartJFrame = (JFrame) window;
            // The web-start frame is made resizable so the maximized window below can be changed
            // by the user.
            if( ! itsWebStartJFrame.isResizable() )
            {
                itsWebStartJFrame.setResizable( true );
            }
            // Closing the frame logs out of the parameter bank and then ends the JVM; the listener
            // runs before the DISPOSE_ON_CLOSE default action could dispose the frame.
            WindowListener windowListener = new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e) 
                { 
                    ParameterBankIO.INSTANCE.logout();
                    System.exit( 0 ); 
                }
            };
            itsWebStartJFrame.addWindowListener( windowListener );
            itsWebStartJFrame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
            // Opens the frame maximized; MAXIMIZED_BOTH already includes the horizontal bit, so
            // the OR keeps it maximized in both directions.
            itsWebStartJFrame.setExtendedState( JFrame.MAXIMIZED_BOTH | JFrame.MAXIMIZED_HORIZ );
            isRunningAsWebStart = true;
        }
        else
        {
            itsLogger.log( java.util.logging.Level.INFO, "---------------------applet---------------------------" );
        }
        
        // Swedish as default before the login dialog
        setupLanguageBundle( "sv" );
        
        if ( isRunningAsWebStart )
        {
            // The dialog is modal, so init waits here until it closes; itsLangCode then holds
            // whatever language was set through setLanguageCode, or "en".
            showLoginDialog();
            itsLanguageCode = itsLangCode;
        }
        else    // running as applet
        {
            // getParameter returns null when the page gives no languageCode; setupLanguageBundle
            // then falls back to English.
            itsLanguageCode = getParameter( "languageCode" );
        }
        
        // Reloads the bundle for the final language, replacing the temporary Swedish one before
        // any view text is created.
        setupLanguageBundle( itsLanguageCode );
        
        // fetch version info from manifest
        itsVersions = this.getManifestInfo();
        
        // Loads changes in the component file
        ComponentChanges.INSTANCE.loadComponentChanges();
        
        // Runs after the bundle and itsVersions are set, because setupClient reads bundle strings
        // and the version label text.
        setupClient();
        // display info dialog if available
        ComponentChanges.INSTANCE.showInfoDialog();
    }
    
    /**
     * Shows the modal login dialog.
     */
    public static void showLoginDialog( )
    {
        itsLogger.log( java.util.logging.Level.INFO, "---------------------login dialog---------------------------" );
        // Modal dialog owned by itsFrame, which is null when no Frame ancestor was found; a null
        // location centers it on the screen.
        LoginDialog aLoginDialog = new LoginDialog( itsFrame, true );
        aLoginDialog.setLocationRelativeTo( null );
        aLoginDialog.setVisible( true );        
    }
    
    /**
     * Looks up the version of the jar whose Application-Name matches the constant and strips
     * "-SNAPSHOT", so a value ending in that suffix is returned without it. A jar not in the map
     * gives "".
     */
    public static String getVersion( Version theJarFile )
    {
        if ( itsVersionMap.containsKey( theJarFile.itsVersion )  )
        {
            String aVersion = itsVersionMap.get( theJarFile.itsVersion );
            aVersion = aVersion.replace( "-SNAPSHOT", "" );
            return aVersion;
        }
        return "";
    }
    
    /**
     * Get a accessor to check if we running as web start
     * @return true if running as web start
     */
    public static boolean isRunningAsWebStart( )
    {
        return isRunningAsWebStart;
    }

    /**
     * Clears the script error in the editor
     */
    public static void clearScriptError()
    {
        // Delegates to the editor controller, which exists only after setupClient has run.
        itsEditorController.clearScriptError( );
    }
    
    /**
     * Sets script error message in editor
     * @param theErrorMsg 
     */
    public static void setScriptErrorMsg( String theErrorMsg )
    {
        itsEditorController.setErrorMsg( theErrorMsg );
    }
    
    /**
     * Set the language code. ie. "en"
     * @param theCode 
     */
    public static void setLanguageCode( String theCode )
    {
        // Reloads the bundle at once, so later getResourceBundleString calls use the new language,
        // but itsLanguageCode is left unchanged.
        itsLangCode = theCode;
        setupLanguageBundle( itsLangCode );
    }

    /**
     * Get the language code. ie. "en"
     * @return the language code
     */
    public static String getLanguageCode()
    {
        return itsLanguageCode;
    }
    
    /**
     * Collects the name and version of every jar manifest on the classpath
     * into an html string and fills the version map.
     * @return html list of jar names and versions
     */
    public static String getManifestInfo( )
    {
        // A new map on each call, so entries from an earlier call are dropped.
        itsVersionMap = new HashMap<>();
        StringBuilder aJarInfo = new StringBuilder( );

        aJarInfo.append( "<html>" );
        
        try 
        {
            // Enumerates every META-INF/MANIFEST.MF the context class loader can see, one for each
            // jar or directory on its path.
            Enumeration resEnum = Thread.currentThread().getContextClassLoader().getResources(JarFile.MANIFEST_NAME);
            
            while (resEnum.hasMoreElements()) 
            {
                // A failure on one manifest only skips that manifest; the loop continues with the
                // next URL.
                try 
                {
                    URL url = (URL)resEnum.nextElement();
                    InputStream is = url.openStream();
                    if (is != null) 
                    {
                        Manifest manifest;
                        // The finally closes the stream even when Manifest parsing throws.
                        try
                        {
                            manifest = new Manifest(is);
                        }
                        finally
                        {
                            is.close();
                        }
                        Attributes mainAttribs = manifest.getMainAttributes( );
                        
                        String aJarFile = mainAttribs.getValue( MANIFEST_JAR_NAME );
                        String aVersion = mainAttribs.getValue( MANIFEST_JAR_VERSION );
                        // A SNAPSHOT version on the GP manifest marks the run as a development
                        // version.
                        if ( aJarFile.equals( Version.GP.itsVersion ) && aVersion.contains( "SNAPSHOT" ) )
                        {
                            isDevVersion = true;
                        }
                        // Only manifests with a jar-version entry are listed; each adds "NAME:
                        // VERSION<br>" to the HTML and the same pair to the map, later duplicates
                        // replacing earlier map entries.
                        if ( aVersion != null )
                        {
                            aJarInfo.append( aJarFile ).append( ": " );
                            aJarInfo.append( aVersion ).append( "<br>" );
                            itsVersionMap.put( aJarFile, aVersion );
                        }
                    }
                }
                catch (Exception e) 
                {
                    // ignore manifests that can't be read
                }
            }

        } 
        catch (IOException e) 
        { 
            // ignore manifests that can't be read
        }

        aJarInfo.append( "</html>" );

        return aJarInfo.toString( );
    }
    
    private static void setupLanguageBundle( String theLanguageCode )
    {
        // language
        itsLogger.log( java.util.logging.Level.INFO, "LanguageCode: {0}", theLanguageCode );
        
        // A null code, as from a missing applet parameter, selects English.
        if ( theLanguageCode == null )
        {
            itsLocale = new Locale( "en" );
        }
        else
        {
            itsLocale = new Locale( theLanguageCode );
        }
            
        try
        {
            // getBundle itself searches fallback locales and throws MissingResourceException if
            // nothing matches, which the catch below handles.
            itsResourceBundle =
                ResourceBundle.getBundle(
                    "language.LanguageBundle",
                    itsLocale );
            if ( itsResourceBundle == null )
            {
                itsResourceBundle =
                    ResourceBundle.getBundle(
                        "language.LanguageBundle",
                        new Locale( "en" ) );
            }
        }
        catch ( Exception e )
        {   // catch anything else
            // Falls back to the English bundle; if that also can't be loaded, the exception
            // propagates out to init or setLanguageCode.
            itsResourceBundle =
                ResourceBundle.getBundle(
                    "language.LanguageBundle",
                    new Locale( "en" ) );
        }
    }
    
    /**
     * Stores the flag, then resets the error state of all drawable objects under each direct child
     * of the current application, whatever the flag's value; it needs a current application to
     * exist.
     */
    public static void setErrorInScript( boolean theError )
    {
        isErrorInScript = theError;
        Enumeration anEnum = ObjectModel.INSTANCE.getCurrentApplication().getChildren( );
        while ( anEnum.hasMoreElements( ) )
        {
            TreeObjectNode aTreeObject = (TreeObjectNode) anEnum.nextElement( );
            List<DrawableObject> anObjectList = aTreeObject.getDrawableObjects( );
            for ( DrawableObject aDObject : anObjectList )
            {
                aDObject.setErrorState( false );
            }
        }
    }
    
    public static boolean isErrorInScript( )
    {
        return isErrorInScript;
    }
    
    /**
     * Setup client configuration.
     */
    private void setupClient( )
    {
        // Any exception stops setup at the point it happened, is logged, and hides the progress
        // window if it was already created; later steps such as the poller are then skipped.
        try
        {
            // Setup variables
            itsCenterPanelWidth = Toolkit.getDefaultToolkit().getScreenSize( ).width;
            itsCenterPanelHeight = Toolkit.getDefaultToolkit().getScreenSize( ).height;
            itsUserAccess = ParameterBankIO.INSTANCE.getUserAccess( );
            
            // Create data parsing params from xml
            MenuParser aMenuParser = new MenuParser( );
            // Parse, may throw exception
            aMenuParser.parse( );
            // Create factories for the different type of drawableobjects
            TypeFactory.createFactorys( );
            
            // Create views
            NavigationPanel aNavigationPanel = new NavigationPanel( );
            ResourceTree aResourceTree = new ResourceTree( );
            EditorScrollPanel anEditorScrollPanel = new EditorScrollPanel( new EditorPanel( ) );
            GridScrollPanel aGridScrollPanel = new GridScrollPanel( new GridPanel( itsCenterPanelWidth, itsCenterPanelHeight ) );
            SouthPanel aSouthPanel = new SouthPanel( );
            
            // Create controllers
            itsConnectionController = new ConnectionController( );
            itsComponentController = new ComponentController( );
            itsGridController = new GridController( aGridScrollPanel, itsConnectionController );
            itsTreeController = new TreeController( aResourceTree );
            itsNavController = new NavigationController( aNavigationPanel );
            itsSouthPanelController = new SouthPanelController( aSouthPanel );
            itsEditorController = new EditorController( anEditorScrollPanel );
            
            // Setup the swing parts (views)
            initComponents( );

            // Register popup menus to controllers
            MenuController.INSTANCE.getMenu( "APPLICATIONMENU" ).registerObserver( itsComponentController );
            MenuController.INSTANCE.getMenu( "ROOTMENU" ).registerObserver( itsComponentController );
            MenuController.INSTANCE.getMenu( "TREEMENU" ).registerObserver( itsComponentController );
            MenuController.INSTANCE.getMenu( "TREEMENU" ).registerObserver( itsGridController );
            MenuController.INSTANCE.getMenu( "COMPONENTMENU" ).registerObserver( itsComponentController );
            MenuController.INSTANCE.getMenu( "COMPONENTMENU" ).registerObserver( itsGridController );
            MenuController.INSTANCE.getMenu( "CONNECTIONMENU" ).registerObserver( itsGridController );

            // register this observer to get state chages
            ObjectModel.INSTANCE.registerNodeSelectedObserver( this );
            
            // Tree registrations
            ObjectModel.INSTANCE.registerNodeSelectedObserver( itsTreeController );
            
            // navController
            ObjectModel.INSTANCE.registerNodeSelectedObserver( itsNavController );
            
            // connection controller registrations
            ObjectModel.INSTANCE.registerNodeSelectedObserver( itsConnectionController );
            
            // grid controller registrations
            ObjectModel.INSTANCE.registerNodeSelectedObserver( itsGridController );
            
            // Editor controller
            ObjectModel.INSTANCE.registerNodeSelectedObserver( itsEditorController );
            
            // south panel controller
            ObjectModel.INSTANCE.registerNodeSelectedObserver( itsSouthPanelController );

            // South panel button events go to three listeners: the south panel, tree and grid
            // controllers.
            aSouthPanel.addButtonListener( itsSouthPanelController );
            // add button listener to treecontroller
            aSouthPanel.addButtonListener( itsTreeController );
            // add button listener for gridcontroller
            aSouthPanel.addButtonListener( itsGridController );

            // show progress bar during init
            itsProgressWindow = new ProgressWindow( );
            itsProgressWindow.setIconImage( IconLoader.loadBufferedImage( "UltraBase.png" ) );
            itsProgressWindow.setup( getResourceBundleString( "STARTING_GP_TITLE" ), getResourceBundleString( "STARTING_GP_LABEL" ) );
            setProgressVisible( true );
            
            // setup initial layout, this contain parsing of the model
            reloadWMultra( );
            
            // progress is enabled and made invisible
            setProgressVisible( false );
            
            // info and error texts
            addInfoText( getResourceBundleString( "STATUS" ), StatusType.INFO );
            addErrorText( getResourceBundleString( "ERROR_MESSAGES" ), StatusType.INFO );
            
            // The poller runs on its own thread; forceUpdateOfValues reaches it through
            // itsResourcePoller.
            itsResourcePoller = new ResourcePoller( isDevVersion ? 5000 : 5000 );
            new Thread( itsResourcePoller ).start( );
        }
        catch ( Exception ex )
        {
            itsLogger.log( java.util.logging.Level.SEVERE, null, ex );
            if ( itsProgressWindow != null )
            {
                setProgressVisible( false );
            }
        }

        // all init is done
        ObjectModel.INSTANCE.setStopNotify( false );
    }
    
    public static void forceUpdateOfValues( )
    {
        // Does nothing before setupClient has created the poller.
        if ( itsResourcePoller != null )
        {
            itsResourcePoller.setForceUpdate( );
        }
    }
    
    /**
     * All setup happens in init; start has nothing to do.
     */
    @Override
    public final void start(  )
    {
    }
    
    /**
     * Rebuilds the model with notifications suspended: it records the current application, loads
     * resources, parses saved graphs and loads connections, in that order. It then re-enables
     * notification, fires a tree-structure change from the root so views redraw, and reports the
     * applet as started. If a loader throws, notification stays stopped until a caller re-enables
     * it.
     */
    public static void reloadWMultra( ) throws PBLoader.ModelException
    {
        itsLogger.log( java.util.logging.Level.INFO, "---Reload WMultra---" );
        // stop notify while parsing
        ObjectModel.INSTANCE.setStopNotify( true );
        itsCurrentApp = ObjectModel.INSTANCE.getCurrentApplication( );
        
        // load all resources from parameterbank
        PBLoader.INSTANCE.loadResourcesFromPB( );

        // parse all savegraphs
        GraphIdentifierParser.INSTANCE.loadGraph( );

        // load all connections from parameterbank
        PBLoader.INSTANCE.loadConnectionsFromPB( );
        // start notifying again, this will update the gui
        
        ObjectModel.INSTANCE.setStopNotify( false );
    
        itsLogger.log( java.util.logging.Level.INFO, "---Finished Reloading WMultra---" );
        
        ObjectModel.INSTANCE.fireTreeStructureChanged( ObjectModel.INSTANCE.getRoot( ) );
        // gui is ready
        ObjectModel.INSTANCE.appletStarted( );
    }
    
    /**
     * This is used so that an open application is selected again if it is 
     * reloaded.
     */
    public static void openPreviousApplication( )
    {
        // With no application recorded by reloadWMultra, the root is opened instead.
        if ( itsCurrentApp == null )
        {
            ObjectModel.INSTANCE.openApplication( ObjectModel.INSTANCE.getRoot( ) );
        }
        else
        {
            ObjectModel.INSTANCE.reloadApplication( itsCurrentApp );
        }
    }
    
    /**
     * Returns the key itself when the bundle is null or lacks the key. A found string is turned
     * back into its ISO-8859-1 bytes and decoded as UTF-8, so bundle files written in UTF-8 but
     * read as Latin-1 show their non-ASCII letters correctly.
     */
    public static String getResourceBundleString( String theString )
    {
        String aTranslatedString;
        try
        {
            aTranslatedString = itsResourceBundle.getString( theString );
            aTranslatedString = new String( aTranslatedString.getBytes( "ISO-8859-1" ), "UTF-8" );
        }
        catch ( MissingResourceException | NullPointerException | UnsupportedEncodingException ex )
        {
            aTranslatedString = theString;
        }
        return aTranslatedString;
    }
    
    public static void setupProgress( String theTitle, String theLabel )
    {
        // Requires setupClient to have created the progress window.
        itsProgressWindow.setup( theTitle, theLabel );
    }
    
    public static void setProgressText( String theText )
    {
        itsProgressWindow.setProgressText( theText );
    }
    
    /**
     * Polling is switched off while the window is shown and back on when it is hidden, the label
     * is cleared each time, and a shown window is centered on itsFrame.
     */
    public static void setProgressVisible( boolean isVisible )
    {
        // polling is disabled while the progress window is shown
        if ( isVisible )
        {
            ResourcePoller.setPollingEnabled( false );
        }
        else
        {
            ResourcePoller.setPollingEnabled( true );
        }
        setProgressText( "" );
        if ( isVisible )
        {
            itsProgressWindow.setLocationRelativeTo( itsFrame );
        }
        itsProgressWindow.setVisible( isVisible );
    }
    
    public static void setWaitCursor( )
    {
        itsMainPanel.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    }
    
    public static void setDefaultCursor( )
    {
        itsMainPanel.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
    }
    
    /**
     * Starts from the parent, so the component itself is never returned; null when no Frame is
     * found up the chain.
     */
    public static Frame getParentFrame( Component child )
    {
        Container aChild = child.getParent( );
        while ( aChild != null )
        {
            if ( aChild instanceof Frame )
            {
                return (Frame) aChild;
            }
            aChild = aChild.getParent( );
        }
        return null;
    }
    
    /**
     * Gets the GridPanel
     * 
     * @return the panel holding the grid and script cards
     */
    public static JPanel getGridPanel( )
    {
        return itsGridPanel;
    }

    @Override
    public final void nodeEvent( final int theEventType )
    {
        switch ( theEventType )
        {
            // Event types 0 and 9 switch the card for the current application; every other event
            // is ignored.
            case 0:
            case 9:
                final ApplicationNode anApplicationNode
                    = ObjectModel.INSTANCE.getCurrentApplication( );
                
                CardLayout aCardLayout = (CardLayout) itsGridPanel.getLayout( );
                
                switch ( anApplicationNode.getScriptType( ))
                {
                    // Graph and root applications show the grid card, script applications show the
                    // editor card, and any other script type leaves the current card in place.
                    case SCRIPTTYPE_GRAPH:
                    case SCRIPTTYPE_ROOT:
                        aCardLayout.show( itsGridPanel, "GRID" );
                        break;
                    case SCRIPTTYPE_SCRIPT:
                        aCardLayout.show( itsGridPanel, "SCRIPT" );
                        break;
                    default:
                        break;
                }
                // force update of values
                forceUpdateOfValues( );
                break;
            default:
                break;
        }
    }

    public static void clearErrorText( )
    {
        // Clears only the error pane; the info pane is cleared by the west panel's clear button.
        itsErrorTextPane.setText( "" );
    }

    public static void addInfoText( String theText, StatusType theStatusType )
    {
        try
        {
            switch ( theStatusType )
            {
                case WARNING:
                    // Each new line is inserted at offset 0, so the newest message is on top:
                    // warnings orange and bold, errors red and bold, info blue.
                    itsStyledDocument.insertString( 0, theText + "\n", itsWarningStyle );
                    break;
                case ERROR:
                    itsStyledDocument.insertString( 0, theText + "\n", itsErrorStyle );
                    break;
                case INFO:
                default:
                    itsStyledDocument.insertString( 0, theText + "\n", itsInfoStyle );
                    break;
            }
            // Caret at 0 scrolls the pane back to the newest line.
            itsInfoTextPane.setCaretPosition( 0 );
        }
        catch ( BadLocationException ex )
        {
            itsLogger.log( java.util.logging.Level.SEVERE, null, ex );
        }
    }

    public static void addErrorText( String theText, StatusType theStatusType )
    {
        try
        {
            switch ( theStatusType )
            {
                case WARNING:
                    // Same ordering and styles as addInfoText, but into the error pane's document.
                    itsErrorStyledDocument.insertString( 0, theText + "\n", itsWarningStyle );
                    break;
                case ERROR:
                    itsErrorStyledDocument.insertString( 0, theText + "\n", itsErrorStyle );
                    break;
                case INFO:
                default:
                    itsErrorStyledDocument.insertString( 0, theText + "\n", itsInfoStyle );
                    break;
            }
            itsErrorTextPane.setCaretPosition( 0 );
        }
        catch ( BadLocationException ex )
        {
            Logger.getLogger( WMultraApplet.class.getName() ).log( java.util.logging.Level.SEVERE, null, ex );
        }
    }
    
    /**
     * West side: a vertical split with the resource tree above the info pane and the version and
     * clear-button row below. East side: navigation panel, the GRID/SCRIPT card panel that takes
     * all extra space, and the south panel, split vertically from the error pane. A horizontal
     * main split joins the two sides.
     */
    private void initComponents() 
    {
        itsLogger.log( java.util.logging.Level.INFO, "---initComponents---" );

        JPanel aWestPanel = new JPanel( );
        aWestPanel.setBorder( new LineBorder( Constants.WMultraColor.GRAY_1.getColor(), 1, false ) );
        aWestPanel.setLayout( new BorderLayout( ) );
                
        JSplitPane aWestSplitPane = new JSplitPane( );
        aWestSplitPane.setDividerLocation( TREE_DIVIDER_LOCATION );
        aWestSplitPane.setBorder( null );
        aWestSplitPane.setOneTouchExpandable( true );
        aWestSplitPane.setOrientation( javax.swing.JSplitPane.VERTICAL_SPLIT );
        aWestSplitPane.setLeftComponent( itsTreeController.getResourceTree() );
        aWestSplitPane.setRightComponent( getTextAreaScrollPane() );
        aWestPanel.add( aWestSplitPane, BorderLayout.CENTER );
        
        JPanel aWestButtonPanel = createWestButtonPanel( );
        aWestPanel.add( aWestButtonPanel, BorderLayout.SOUTH );

        JPanel anEastTopPanel = new JPanel( );
        anEastTopPanel.setBorder( new LineBorder( Constants.WMultraColor.GRAY_1.getColor(), 1, false ) );
        anEastTopPanel.setLayout( new GridBagLayout( ) );
        
        GridBagConstraints aGridBagConstraints = new GridBagConstraints( );
        aGridBagConstraints.gridx = 0;
        aGridBagConstraints.gridy = 0;
        aGridBagConstraints.fill = GridBagConstraints.BOTH;
        
        anEastTopPanel.add( itsNavController.getNavigationPanel( ), aGridBagConstraints );
        
        aGridBagConstraints = new GridBagConstraints( );
        aGridBagConstraints.gridx = 0;
        aGridBagConstraints.gridy = 1;
        aGridBagConstraints.fill = GridBagConstraints.BOTH;
        aGridBagConstraints.weightx = 1.0;
        aGridBagConstraints.weighty = 1.0;
        
        // Cards are shown by the names "GRID" and "SCRIPT", which nodeEvent must use unchanged.
        itsGridPanel = new JPanel( new CardLayout( ) );
        // card1
        itsGridPanel.add( itsGridController.getGridScrollPane( ), "GRID" );
        // card2
        itsGridPanel.add( itsEditorController.getEditorScrollPane( ), "SCRIPT" );
    
        anEastTopPanel.add( itsGridPanel, aGridBagConstraints );

        itsLogger.log( java.util.logging.Level.INFO, "---creating Buttons---" );
        aGridBagConstraints = new GridBagConstraints( );
        aGridBagConstraints.gridx = 0;
        aGridBagConstraints.gridy = 2;
        aGridBagConstraints.fill = GridBagConstraints.BOTH;
        anEastTopPanel.add( itsSouthPanelController.getPanel( ), aGridBagConstraints );
        
        JSplitPane anEastSplitPane = new JSplitPane( );
        anEastSplitPane.setBorder( null );
        anEastSplitPane.setOneTouchExpandable( true );
        anEastSplitPane.setOrientation( javax.swing.JSplitPane.VERTICAL_SPLIT );
        anEastSplitPane.setLeftComponent( anEastTopPanel );
        anEastSplitPane.setRightComponent( getErrorAreaScrollPane( ) );
        // A large divider location places the error pane at the bottom so the grid gets almost all
        // height at start.
        anEastSplitPane.getRightComponent( ).setMaximumSize( new Dimension( 10000, 100 ) );
        anEastSplitPane.setDividerLocation( 10000 );

        itsLogger.log( java.util.logging.Level.INFO, "---creating Main Panel---" );
        itsMainPanel = new JPanel( );
        itsMainPanel.setBackground( Color.WHITE );
        itsMainPanel.setBorder( new LineBorder( Constants.WMultraColor.GRAY_1.getColor(), 1, false ) );
        itsMainPanel.setLayout( new GridBagLayout( ) );
        
        JSplitPane aMainSplitPane = new JSplitPane( );
        aMainSplitPane.setDividerLocation( MAIN_DIVIDER_LOCATION );
        aMainSplitPane.setBorder( null );
        aMainSplitPane.setOneTouchExpandable( true );
        aMainSplitPane.setLeftComponent( aWestPanel );
        aMainSplitPane.setRightComponent( anEastSplitPane );

        aGridBagConstraints = new GridBagConstraints( );
        aGridBagConstraints.gridx = 1;
        aGridBagConstraints.gridy = 0;
        aGridBagConstraints.fill = GridBagConstraints.BOTH;
        aGridBagConstraints.weightx = 1;
        aGridBagConstraints.weighty = 1;
        aGridBagConstraints.insets = new Insets( 2, 2, 2, 2 );
        itsMainPanel.add( aMainSplitPane, aGridBagConstraints );

        setLayout( new BorderLayout( ) );
        // The main panel fills the applet's content, whether shown in a browser or in the
        // web-start frame.
        add(itsMainPanel, java.awt.BorderLayout.CENTER);

        setFocusable(true);
        
        itsLogger.log( java.util.logging.Level.INFO, "---Finished initComponents---" );
    }
    
    private JPanel createWestButtonPanel( )
    {
        JPanel aPanel = new JPanel();
        aPanel.setBackground( itsBackgroundColor );
        aPanel.setLayout( new GridBagLayout());

        JLabel aVersionText = new JLabel( );
        aVersionText.setFont( new Font( "Arial", 0, 8 ) );
        aVersionText.setForeground( new Color( 200, 200, 200 ) );
        // itsVersions is filled in init before setupClient, so the label shows the manifest list.
        aVersionText.setText( this.itsVersions );

        GridBagConstraints aGridBagConstraints = new GridBagConstraints( );
        aGridBagConstraints.gridx = 0;
        aGridBagConstraints.gridy = 0;
        aGridBagConstraints.weightx = 1;
        aGridBagConstraints.weighty = 1;
        aGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        aGridBagConstraints.insets = new Insets( 5, 10, 5, 10 );
        aPanel.add( aVersionText, aGridBagConstraints );
        
        aGridBagConstraints = new GridBagConstraints( );
        aGridBagConstraints.gridx = 1;
        aGridBagConstraints.gridy = 0;
        aGridBagConstraints.anchor = GridBagConstraints.EAST;
        aGridBagConstraints.insets = new Insets( 5, 5, 5, 5 );
        itsClearButton = new JButton( getResourceBundleString( "CLEAR_MESSAGES" ) );
        // The button clears only the info pane, not the error pane.
        itsClearButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                itsInfoTextPane.setText( "" );
            }
        });
        aPanel.add( itsClearButton, aGridBagConstraints );
    
        return aPanel;

    }

    /**
     * Styles shared by both panes; their colors are set in getTextAreaScrollPane and set again, to
     * the same values, in getErrorAreaScrollPane.
     */
    private static SimpleAttributeSet itsInfoStyle = new SimpleAttributeSet();
    private static SimpleAttributeSet itsWarningStyle = new SimpleAttributeSet();
    private static SimpleAttributeSet itsErrorStyle = new SimpleAttributeSet();
    private static StyledDocument itsErrorStyledDocument;
    
    /**
     * Creates the info pane and its document; it must run before any addInfoText call.
     */
    private JScrollPane getTextAreaScrollPane( )
    {
        StyleConstants.setForeground( itsInfoStyle, Color.BLUE );
        StyleConstants.setForeground( itsWarningStyle, Color.ORANGE );
        StyleConstants.setBold( itsWarningStyle, true );
        StyleConstants.setForeground( itsErrorStyle, Color.RED );
        StyleConstants.setBold( itsErrorStyle, true );
        
        JScrollPane aTAScrollPane = new JScrollPane( );
        aTAScrollPane.setBorder( null );
        itsInfoTextPane = new JTextPane( );
        itsStyledDocument = itsInfoTextPane.getStyledDocument( );
        
        aTAScrollPane.setViewportView( itsInfoTextPane );
        
        return aTAScrollPane;
    }

    /**
     * Creates the error pane and its document used by addErrorText and clearErrorText.
     */
    private JScrollPane getErrorAreaScrollPane( )
    {
        StyleConstants.setForeground( itsInfoStyle, Color.BLUE );
        StyleConstants.setForeground( itsWarningStyle, Color.ORANGE );
        StyleConstants.setBold( itsWarningStyle, true );
        StyleConstants.setForeground( itsErrorStyle, Color.RED );
        StyleConstants.setBold( itsErrorStyle, true );

        JScrollPane anEAScrollPane = new JScrollPane();

        anEAScrollPane.setBorder(null);

        itsErrorTextPane = new JTextPane();
        itsErrorStyledDocument = itsErrorTextPane.getStyledDocument( );
        
        anEAScrollPane.setViewportView( itsErrorTextPane );
        
        return anEAScrollPane;
    }

}
