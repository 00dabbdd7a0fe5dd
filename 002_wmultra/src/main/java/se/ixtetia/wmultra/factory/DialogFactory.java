/*
 * Builds modal Swing dialogs that show a web page in an embedded JavaFX WebView. The page is
 * picked by node type and dialog type from the JSON definitions that setup loads, so setup must
 * run before any getDialog call. getDialog checks that the node's type has a definition, then
 * createDialog makes the JDialog and schedules a Browser on the JavaFX thread. Browser builds the
 * page URL, loads it and, whenever a document appears, exposes a JavaApp object to the page's
 * script as window.GP. The page drives the dialog through JavaApp: it can resize, retitle, log,
 * and report finished or canceled, which hide the dialog and then either notify the observer or
 * drop a node not yet in the parameter bank.
 */
package se.ixtetia.wmultra.factory;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import org.w3c.dom.Document;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.DialogFinishedObserver;
import se.ixtetia.wmultra.nodes.CommentNode;
import se.ixtetia.wmultra.nodes.InfoNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.JsonLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * Creates a dialog according to the dialogs that are defined in the
 * dialoger.js file.
 *
 * This dialog loads a html page in the JavaFX WebView.
 *
 */
public class DialogFactory {

    /**
     * Browser looks up the page by the constant's name (the enum's toString), so each name must
     * match a key in a node type's definition; for example EDIT selects the entry stored under
     * "EDIT".
     */
    public enum Dialog_Type {
        NEW("NEW"),
        EDIT("EDIT"),
        INFO("INFO"),
        TEMPLATE("TEMPLATE"),
        LOCKAPP("LOCKAPP");

        private final String itsDialogType;

        Dialog_Type(String theDialogType) {
            this.itsDialogType = theDialogType;
        }
    }

    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
    /**
     * Path segment from the BASEURL entry of the definition file, placed between the code base and
     * each page name.
     */
    private String itsDialogBaseUrl;
    private JFXPanel itsFxContainer;
    /**
     * Parsed definition file: node types map to objects keyed by dialog type name, next to the
     * BASEURL string; null until setup runs.
     */
    private JSONObject itsJSONComponents = null;
    private JDialog itsDialog;
    /**
     * Log text for the dialog being built; createDialog starts it, and Browser appends the URL and
     * logs it all as one message.
     */
    private StringBuffer itsStringBuffer = null;

    /**
     * Fills the definition map and base URL that hasDialog and Browser read.
     */
    public void setup() {
        loadDialogDefinition();
    }

    /**
     * Returns null when the node's type has no entry in the definition file, so callers must
     * check; otherwise returns a new modal dialog that is not yet shown.
     */
    public JDialog getDialog(DialogFinishedObserver theObserver,
            Dialog_Type theDialogType, TreeObjectNode theNode) {
        if (!hasDialog(theNode)) {
            return null;
        }

        return createDialog(theObserver, theDialogType, theNode);
    }

    /**
     * Each call replaces the shared dialog, container and log buffer fields; the window listener
     * below keeps this call's node.
     */
    private JDialog createDialog(DialogFinishedObserver theObserver, Dialog_Type theDialogType, TreeObjectNode theNode) {
        itsStringBuffer = new StringBuffer();

        itsStringBuffer.append("<span style=\"color:Blue\"><b>Creating dialog</b>"
                + "</br>Dialog type:").append(theDialogType).append("</br>Node:").
                append(theNode).append("</span></br>");

        itsDialog = new JDialog(WMultraBase.itsFrame, "Dialog");
        itsDialog.setIconImage(IconLoader.loadBufferedImage("UltraBase.png"));
        itsDialog.setModal(true);
        itsDialog.setSize(200, 200);
        itsDialog.setResizable(true);

        JPanel aPanel = WMultraBase.getGridPanel();
        // Places the dialog 40 pixels right of and below the grid panel's on-screen corner;
        // getLocationOnScreen needs that panel to be showing.
        Point aLoc = aPanel.getLocationOnScreen();
        itsDialog.setLocation(aLoc.x + 40, aLoc.y + 40);

        // Comment nodes get an empty title; any other node's name is used as a resource bundle key
        // for the title.
        if (theNode instanceof CommentNode) {
            itsDialog.setTitle("");
        } else {
            itsDialog.setTitle(WMultraBase.getResourceBundleString(theNode.getName()));
        }
        // A title bar close does nothing by default, so the window listener alone decides what
        // happens, and it hides the dialog rather than disposing it.
        itsDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // Creating the JFXPanel starts the JavaFX runtime; the WebView inside Browser must be
        // built on the JavaFX application thread, hence runLater, so the scene is attached some
        // time after this method returns.
        itsFxContainer = new JFXPanel();
        final JDialog aDialog = itsDialog;
        final JFXPanel aFxContainer = itsFxContainer;
        Platform.runLater(() -> aFxContainer.setScene(new Scene(new Browser(aDialog, theObserver, theDialogType, theNode))));
        itsDialog.getContentPane().add(itsFxContainer, BorderLayout.CENTER);

        itsDialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent e) {
                // When the node is not an InfoNode and is not yet in the parameter bank, it is
                // removed from the model, so a new node that was never saved does not stay behind.
                if (!(theNode instanceof InfoNode) && !ParameterBankIO.INSTANCE.existInPB(theNode)) {
                    LOGGER.log(Level.INFO, "<span style=\"color:Blue\">Removing node, index: {0}, identifier: {1}, name: {2}</span>", 
                            new Object[]{theNode.getIndex(), theNode.getIdentifier(), theNode.getName()});
                    ObjectModel.INSTANCE.removeNode(theNode);
                }
                itsDialog.setVisible(false);
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // Same rule as windowClosed; with DO_NOTHING_ON_CLOSE this is where a title bar
                // close arrives, and setVisible(false) only hides the dialog.
                if (!(theNode instanceof InfoNode) && !ParameterBankIO.INSTANCE.existInPB(theNode)) {
                    LOGGER.log(Level.INFO, "<span style=\"color:Blue\">Removing node, index: {0}, identifier: {1}, name: {2}</span>", 
                            new Object[]{theNode.getIndex(), theNode.getIdentifier(), theNode.getName()});
                    ObjectModel.INSTANCE.removeNode(theNode);
                }
                itsDialog.setVisible(false);
            }
        });

        return itsDialog;
    }

    /**
     * A Dialog with a JavaFX-webview that we can listen to javascript event.
     */
    public class Browser extends Region {

        final WebView browser = new WebView();
        final WebEngine webEngine = browser.getEngine();
        private TreeObjectNode itsNode;
        /**
         * Kept in a field so the object handed to the page stays reachable for as long as this
         * Browser exists.
         */
        private final JavaApp javaApp;

        public Browser(JDialog theDialog, DialogFinishedObserver theObserver, Dialog_Type theDialogType, TreeObjectNode theNode) {
            itsNode = theNode;
            javaApp = new JavaApp(theDialog, theObserver, itsNode);

            // Definitions are looked up first by node type, then by the dialog type's name;
            // getDialog has already checked that the node type has an entry.
            JSONObject aDef = (JSONObject) itsJSONComponents.get(theNode.getType());
            String aDialogDefinition = (String) aDef.get(theDialogType.toString());
            // The node's JSON parameter is URL-encoded, so it carries no raw '&'; the node's
            // dialog params follow without encoding.
            String aParameterString
                    = encodeParameter(itsNode.getParameter())
                    + itsNode.getDialogParams();

            // Only '&' in the parameter string is escaped, which leaves the '&' before lang as the
            // one separator this code adds. Example: dialog params "&id=3" become "%26id=3", then
            // "&lang=" and the language code are appended.
            String theDialogUrl = WMultraBase.itsCodeBase + itsDialogBaseUrl
                    + aDialogDefinition + aParameterString.replace("&", "%26")
                    + "&lang=" + WMultraBase.getLanguageCode();

            itsStringBuffer.append("<span style=\"color:Blue\">Loading webpage into dialog with url:").
                    append(theDialogUrl).append("<span></br>");

            LOGGER.log(Level.INFO, itsStringBuffer.toString());
            // process page loading
            webEngine.documentProperty().addListener(new InvalidationListener() {
                @Override
                public void invalidated(Observable observable) {
                    LOGGER.log(Level.INFO, "<span style=\"color:Blue\">Webpage loaded in dialog.</span>");

                    LOGGER.log(Level.INFO, "<span style=\"color:Blue\">Executing script 'window' in the dialog.</span>");
                    // The page's window object; setting GP on it lets the page's script call
                    // JavaApp's public methods.
                    JSObject win = (JSObject) webEngine.executeScript("window");

                    if (win != null) {
                        win.setMember("GP", javaApp);
                        LOGGER.log(Level.INFO, "<span style=\"color:Blue\">Javascript callback interface is set.</span>");
                    }
                    LOGGER.log(Level.INFO, "<span style=\"color:Blue\">Script executed successfully: </span> <mark>{0}</mark>", win != null);
                }
            });
            // Starts loading asynchronously; the listener above installs GP once the document
            // arrives.
            webEngine.load(theDialogUrl);
            getChildren().add(browser);
        }

        /**
         * URL-encodes the node's parameter. Can be null.
         *
         * @param theParameter
         * @return the encoded parameter if it was not null else an empty string
         */
        private String encodeParameter(JSONObject theParameter) {
            String anEncodedParam = "";
            try {
                if (theParameter != null) {
                    // Form-encodes the JSON text; for example {"a":1} becomes %7B%22a%22%3A1%7D.
                    anEncodedParam = URLEncoder.encode(theParameter.toString(), "UTF-8");
                }
            } catch (UnsupportedEncodingException ex) {
                // Every Java platform supports UTF-8, so this catch exists only because the
                // exception is checked.
                LOGGER.log(Level.SEVERE, "Encode parameter: {0}", ex.toString());
            }
            LOGGER.log(Level.INFO, "<span style=\"color:Blue\">Encoded parameter: {0}</span>", anEncodedParam);
            return anEncodedParam;
        }

        @Override
        protected void layoutChildren() {
            double w = getWidth();
            double h = getHeight();
            layoutInArea(browser, 0, 0, w, h, 0, HPos.CENTER, VPos.CENTER);
        }

        /**
         * Exposed to the page as window.GP; the JavaScript bridge calls its methods by reflection,
         * so the class and each method the page calls must be public.
         */
        public class JavaApp { // must be public

            private final JDialog itsDialog;
            private final DialogFinishedObserver itsObserver;
            private TreeObjectNode itsNode;

            public JavaApp(JDialog theDialog, DialogFinishedObserver theObserver, TreeObjectNode theNode) {
                itsDialog = theDialog;
                itsObserver = theObserver;
                itsNode = theNode;
            }

            public void setTitle(String theTitle) {
                LOGGER.log(Level.INFO, 
                        "<span style=\"color:Blue\">Web dialog called setTitle with parameter:"
                        + " Title: {0}</span>", theTitle);
                itsDialog.setTitle(theTitle);
            }

            public void setSize(int theWidth, int theHeight) {
                LOGGER.log(Level.INFO, "<span style=\"color:Blue\">"
                        + "Web dialog called setSize with parameters: "
                        + "Width: {0} Height: {1}</span>", new Object[]{theWidth, theHeight});
                // The page's calls arrive on the JavaFX thread; the region and the Swing dialog
                // both get the same numbers, for example 400 by 300.
                Browser.this.setWidth(theWidth);
                Browser.this.setHeight(theHeight);
                itsDialog.setSize(theWidth, theHeight);
            }

            public void finished(String theAction, String theResult, String thePostedData, boolean theCloseDialog) {
                LOGGER.log(Level.INFO, "<span style=\"color:Blue\">Web dialog called "
                        + "finished with parameters: </br>Action performed by web-page in PB:"
                        + " {0} </br>Result web-page received from PB: {1} </br>Data: {2} </br>"
                        + "Close dialog: {3}.</span>",
                        new Object[]{theAction, theResult, thePostedData, theCloseDialog});

                // Undoes one level of quote escaping and strips one surrounding pair: the text
                // "{\"a\":1}" becomes {"a":1}.
                theResult = theResult.replace("\\\"", "\"");
                if (theResult.startsWith("\"")) {
                    theResult = theResult.substring(1);
                }
                if (theResult.endsWith("\"")) {
                    theResult = theResult.substring(0, theResult.length() - 1);
                }

                // A null document means no page loaded; the dialog is hidden and the observer is
                // not told.
                Document aDoc = webEngine.getDocument();
                if (aDoc == null) {
                    LOGGER.log(Level.INFO, "<span style=\"color:Blue\">Document is null, web-page failed to load!</span>");
                    itsDialog.setVisible(false);
                    return;
                }

                // With theCloseDialog false the dialog stays open, but the observer is still
                // notified, so a page can report several results from one dialog.
                if (theCloseDialog) {
                    itsDialog.setVisible(false);
                }
                itsObserver.dialogFinished(itsNode, theAction, theResult);
            }

            /**
             * Always hides the dialog. An INFO node is only released from this object; any other
             * node not yet in the parameter bank is removed from the model.
             */
            public void canceled() {
                LOGGER.log(Level.INFO, "<span style=\"color:Blue\">"
                        + "Web dialog called cancel</span>");

                itsDialog.setVisible(false);
                if ("INFO".equals(itsNode.getType())) {
                    itsNode = null;
                } else if (!ParameterBankIO.INSTANCE.existInPB(itsNode)) {
                    LOGGER.log(Level.INFO, "<span style=\"color:Blue\">Removing node, index: {0}, identifier: {1}, name: {2}</span>", 
                            new Object[]{itsNode.getIndex(), itsNode.getIdentifier(), itsNode.getName()});
                    ObjectModel.INSTANCE.removeNode(itsNode);
                }
            }

            /**
             * Lets page script write to the application log; null is logged as the text null.
             */
            public void setLogMsg(String theMsg) {
                if (theMsg != null) {
                    LOGGER.log(Level.INFO, "javascript log: {0}", new Object[]{theMsg});
                } else {
                    LOGGER.log(Level.INFO, "javascript log: null");
                }
            }
        }
    }

    /**
     * Checks if TreeObjectNode has dialog or not.
     *
     * @param theNode
     * @return
     */
    private boolean hasDialog(TreeObjectNode theNode) {
        // Needs setup to have run; a node whose type has no entry gets no dialog.
        return (itsJSONComponents.get(theNode.getType()) != null);
    }

    private void loadDialogDefinition() {
        // Reads dialoger.js from the default directory as JSON; the BASEURL entry must be a
        // string, as the cast requires.
        itsJSONComponents = JsonLoader.INSTANCE.loadJsonFile(FileLoader.INSTANCE.DEFAULT_DIR + "dialoger.js");
        itsDialogBaseUrl = (String) itsJSONComponents.get("BASEURL");
    }
}
