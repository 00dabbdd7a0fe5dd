/*
 * Builds modal Swing dialogs that embed a JavaFX WebView showing a web page chosen per node. A
 * JSON definition file, read once when the factory is made, maps each node type to a page path per
 * dialog kind and supplies a shared base URL. The page URL also carries the node's encoded
 * parameters and the UI language. Once a page loads, its script gets a JavaApp object to resize,
 * retitle, finish or cancel the dialog, and finishing reports to a DialogFinishedObserver. A node
 * that never reached the parameter bank is removed from the model when the user closes or cancels
 * its dialog.
 */
package se.ixtetia.wmultra.factory;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JDialog;
import javax.swing.JPanel;

import netscape.javascript.JSObject;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.DialogFinishedObserver;
import se.ixtetia.wmultra.nodes.CommentNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.JsonLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;


public class DialogFactory {
    
    /**
     * The constant names are the keys looked up inside a node type's definition, since an enum's
     * toString returns its name; for example, EDIT selects the "EDIT" entry.
     */
    public static enum Dialog_Type {NEW("NEW"), EDIT("EDIT"), INFO("INFO"), TEMPLATE("TEMPLATE");
        private final String itsDialogType;       
        Dialog_Type(String theDialogType) {
            itsDialogType = theDialogType;
        }
    }
    
    private final static Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
    
    private String itsDialogBaseUrl;
    private JFXPanel itsFxContainer; 

    /**
     * Top-level JSON object of the definitions, with one entry per node type plus BASEURL;
     * loadDialogDefinition fills it once.
     */
    private JSONObject itsJSONComponents = null;
    private JSONParser itsParser = null;
    private HashMap<String, String> itsDialogDefinitions = new HashMap<>();
    
    private JDialog itsDialog;

    public DialogFactory() {
        // Disposing a dialog's JFXPanel must not end the JavaFX runtime: later dialogs need it.
        Platform.setImplicitExit(false);
        loadDialogDefinition();
    }
    
    /**
     * Returns null without building anything when the definitions have no entry for the node's
     * type; otherwise it is the same as createDialog.
     */
    public JDialog getDialog(final DialogFinishedObserver theObserver, Dialog_Type theDialogType, final TreeObjectNode theNode) {
        if(!hasDialog(theNode)) return null;
        return createDialog(theObserver, theDialogType, theNode);
    }
    
    /**
     * Builds the dialog but doesn't show it; because it is modal, the caller's setVisible(true)
     * blocks until it is hidden. The grid panel must be showing, as getLocationOnScreen needs it,
     * and the node's type needs a definition entry, which only getDialog checks.
     */
    public JDialog createDialog(final DialogFinishedObserver theObserver, Dialog_Type theDialogType, final TreeObjectNode theNode) {
        itsDialog = new JDialog(WMultraBase.itsFrame, "Dialog");
        itsDialog.setIconImage(IconLoader.loadBufferedImage("UltraBase.png"));
        itsDialog.setModal(true);
        itsDialog.setSize(200, 200);
        itsDialog.setResizable(true);

        JPanel aPanel = WMultraBase.getGridPanel();
        Point aLoc = aPanel.getLocationOnScreen();
        itsDialog.setLocation(aLoc.x + 40, aLoc.y + 40);
        if(theNode instanceof  CommentNode) itsDialog.setTitle("");
        else itsDialog.setTitle(theNode.getName());
                
        itsFxContainer = new JFXPanel();
        // Final local copies for the runnable, so a later createDialog call that replaces the
        // fields can't change which dialog and panel this scene belongs to.
        final JDialog aDialog = itsDialog;
        final JFXPanel aFxContainer = itsFxContainer;
        
        // JavaFX scenes must be built on the FX thread, so the page is created there later; the
        // dialog is returned before its content exists.
        Platform.runLater(new Runnable() {
            @Override 
            public void run() {
                aFxContainer.setScene(new Scene(new Browser(aDialog, theObserver, theDialogType, theNode)));
            }
       });
        
        itsDialog.getContentPane().add(itsFxContainer, BorderLayout.CENTER);
        
        // Nodes that were never stored in the parameter bank are discarded when the dialog closes
        itsDialog.addWindowListener( new WindowAdapter() { 
            @Override
            public void windowClosed(WindowEvent e) {
                // windowClosing fires when the user closes the window, and windowClosed fires on
                // dispose; finished and canceled remove these listeners before disposing.
                if(!ParameterBankIO.INSTANCE.existInPB(theNode)) {
                    ObjectModel.INSTANCE.removeNode(theNode);
                }
            } 
            @Override
            public void windowClosing (WindowEvent e) { 
                if(!ParameterBankIO.INSTANCE.existInPB(theNode)) {
                    ObjectModel.INSTANCE.removeNode(theNode);
                }
            } 
         });
        
        return itsDialog;
    } 
    
    public class Browser extends Region {

        final WebView browser = new WebView();
        final WebEngine webEngine = browser.getEngine();

        private TreeObjectNode itsNode;
        /**
         * The page reaches this only through a weak reference, so the Browser keeps it alive.
         */
        private JavaApp itsJavaApp;
        
        public Browser(final JDialog theDialog, final DialogFinishedObserver theObserver, Dialog_Type theDialogType, final TreeObjectNode theNode) {
            itsNode = theNode;
            JSONObject aDef = (JSONObject)itsJSONComponents.get(theNode.getType());
            String aDialogDefinition = (String)aDef.get(theDialogType.toString());        
            String aParameterString = encodeParameter(itsNode.getParameter()) + itsNode.getDialogParams();
            // The URL is the code base, base URL, page path, parameters and language. URLEncoder
            // has already turned any & in the JSON into %26, so the replace only changes the raw
            // getDialogParams text and keeps it from starting a new query parameter. For example,
            // {"a":1} with dialog params "&x=1" gives %7B%22a%22%3A1%7D%26x=1 followed by &lang=
            // and the code.
            String theDialogUrl = WMultraBase.itsCodeBase + itsDialogBaseUrl + aDialogDefinition + aParameterString.replace("&", "%26") + "&lang=" + WMultraBase.getLanguageCode();
            LOGGER.log(Level.INFO, "DialogUrl {0}", theDialogUrl);
            
            webEngine.load(theDialogUrl);
            getChildren().add(browser);
           
            // Expose the Java callbacks to the page's JavaScript as "GP"
            webEngine.documentProperty().addListener(new InvalidationListener() {
                @Override
                public void invalidated(Observable observable) {
                    JSObject win = (JSObject) webEngine.executeScript("window");
                    itsJavaApp = new JavaApp(theDialog, theObserver, itsNode);
                    win.setMember("GP", itsJavaApp);
                }           
            }); 
        }
            
        /**
         * Form-encodes in UTF-8, so a space becomes +. Every Java runtime supports UTF-8, so in
         * practice the catch, which would leave an empty string, is not reached.
         */
        private String encodeParameter(String theParameter) {
            String anEncodedParam = "";
            try {
                anEncodedParam = URLEncoder.encode(theParameter, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(DialogFactory.class.getName()).log(Level.SEVERE, null, ex);
            }
            return anEncodedParam;
        }
        
        /**
         * Encodes the JSON text of the parameter; a null parameter yields an empty string, leaving
         * only the dialog params in the URL.
         */
        private String encodeParameter(JSONObject theParameter) {
            String anEncodedParam = "";
            try {
                if(theParameter != null) {
                    anEncodedParam = URLEncoder.encode(theParameter.toString(), "UTF-8");
                }
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(DialogFactory.class.getName()).log(Level.SEVERE, null, ex);
            }
            return anEncodedParam;           
        }
       
        @Override 
        protected void layoutChildren() {
            double w = getWidth();
            double h = getHeight();
            layoutInArea(browser, 0, 0, w, h, 0, HPos.CENTER, VPos.CENTER);
        }
 
        
        /**
         * The page's JavaScript calls these public methods through GP, on the JavaFX thread.
         */
        public class JavaApp {
            
            private JDialog itsDialog;
            private DialogFinishedObserver itsObserver;
            private TreeObjectNode itsNode;
                                            
            public JavaApp(final JDialog theDialog, final DialogFinishedObserver theObserver, final TreeObjectNode theNode) {
               itsDialog = theDialog;
               itsObserver = theObserver;
               itsNode = theNode;
            }
            
            public void setTitle(String theTitle) {
                itsDialog.setTitle(theTitle);
            }
            
            /**
             * The numbers set the dialog's outer size, border and title bar included; for example,
             * setSize(400, 300) makes the whole window 400 by 300.
             */
            public void setSize(int theWidth, int theHeight) {
                LOGGER.log(Level.INFO, "set size: {0}-{1}", new Object[]{theWidth, theHeight});
                Browser.this.setWidth(theWidth);
                Browser.this.setHeight(theHeight);
                itsDialog.setSize(theWidth, theHeight);
            }
            
            /**
             * Example: a result passed as "{\"a\":1}", quotes and backslashes included, becomes
             * "{"a":1}" and then {"a":1}. The posted data is only logged. Without a document the
             * method returns at once: the observer is not called and the dialog stays open.
             */
            public void finished(String theAction, String theResult, String thePostedData, boolean theCloseDialog) {             
                // Unescape quotes and strip the surrounding quotes of the result
                theResult = theResult.replace("\\\"", "\"");
                if (theResult.startsWith("\"")) {
                    theResult = theResult.substring(1);
                }
                if (theResult.endsWith("\"")) {
                    theResult = theResult.substring(0, theResult.length() - 1);
                } 
                LOGGER.log(Level.INFO, "finished: Action:{0} Result:{1} Data:{2}", new Object[]{theAction, theResult, thePostedData});
                Document aDoc = webEngine.getDocument();
                if (aDoc == null) return;

                // The dialog is hidden and, after the observer is told, disposed. The observer is told in both cases.
                if(theCloseDialog) {
                    itsDialog.setVisible(false);
                }
                itsObserver.dialogFinished(itsNode, theAction, theResult);
                if(theCloseDialog) {
                    // Disposal comes after the observer, and the close listeners are removed
                    // first, so closing here doesn't remove a node that isn't in the parameter
                    // bank.
                    disposeDialog();
                }
            }

            /**
             * Removes every window listener, including the one from createDialog, so dispose
             * doesn't trigger the node removal in windowClosed.
             */
            private void disposeDialog() {
                for (WindowListener aListener : itsDialog.getWindowListeners()) {
                    itsDialog.removeWindowListener(aListener);
                }
                itsDialog.dispose();
            }
            
            /**
             * Hides and disposes the dialog. An INFO node only loses this reference. Any other node that is not
             * in the parameter bank is removed from the model.
             */
            public void canceled()  {                
                disposeDialog();
                // Compares the node's own type, not the dialog kind.
                if("INFO".equals(itsNode.getType())) {
                    itsNode = null;
                } else {
                    if(!ParameterBankIO.INSTANCE.existInPB(itsNode)) {
                        ObjectModel.INSTANCE.removeNode(itsNode);
                    }
                }
            }
       
            public void setLogMsg(String theMsg) {
                if(theMsg != null) {
                    LOGGER.log(Level.INFO, "javascript log: {0}", new Object[]{theMsg});
                } else {
                    LOGGER.log(Level.INFO, "javascript log: null");                    
                }
            }
       }       
    }
    
    /**
     * True when the definitions have a top-level entry named by the node's type.
     */
    private boolean hasDialog(final TreeObjectNode theNode) {
        return (itsJSONComponents.get(theNode.getType()) != null);
    }
    
    /**
     * Reads defaultFiles/dialoger.js through JsonLoader; it runs only from the constructor, so a
     * changed file needs a new factory.
     */
    private void loadDialogDefinition() {
        itsJSONComponents = JsonLoader.INSTANCE.loadJsonFile("defaultFiles/" + "dialoger.js");
        itsDialogBaseUrl = (String)itsJSONComponents.get("BASEURL");
    }   
}
