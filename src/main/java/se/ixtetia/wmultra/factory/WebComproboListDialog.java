/*
 * Shows a modal Swing dialog whose JavaFX WebView lists units from a JSON array as an HTML table
 * built in memory, with one login link per login entry. The page can call back through a GP object
 * with the same methods as in DialogFactory. No node is ever set here, so callbacks report a null
 * node to the observer and cancel removes nothing.
 */
package se.ixtetia.wmultra.factory;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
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

import netscape.javascript.JSObject;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.w3c.dom.Document;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.DialogFinishedObserver;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.ParameterBankIO;


public class WebComproboListDialog {
    
    private final static Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
    
    private JFXPanel itsFxContainer;
    private JDialog itsDialog;

    /**
     * Each array element must be an object with id, serial, name and model values and a loginInfo
     * array of objects with url and user. The dialog is built but not shown, at a fixed 700 by 400
     * size at screen point 500, 400; being modal, the caller's setVisible(true) blocks until it is
     * hidden.
     */
    public JDialog getDialog(final DialogFinishedObserver theObserver, final JSONArray anAppArray) {
        itsDialog = new JDialog(WMultraBase.itsFrame, "Dialog");
        itsDialog.setModal(true);
        itsDialog.setSize(700, 400);
        itsDialog.setResizable(true);

         itsDialog.setLocation(500, 400);
        itsDialog.setTitle("Comprobo list");
       
        itsFxContainer = new JFXPanel();
        final JDialog aDialog = itsDialog;
        final JFXPanel aFxContainer = itsFxContainer;
        
        // The scene must be built on the JavaFX thread, so it exists only some time after this
        // method returns.
        Platform.runLater(new Runnable() {
            @Override 
            public void run() {
                aFxContainer.setScene(new Scene(new Browser(aDialog, theObserver, anAppArray)));
            }
       });
        
        itsDialog.getContentPane().add(itsFxContainer, BorderLayout.CENTER);
        
        itsDialog.addWindowListener( new WindowAdapter() { 
            @Override
            public void windowClosed(WindowEvent e) {
            } 
            @Override
            public void windowClosing (WindowEvent e) { 
            } 
         });
        
        return itsDialog;
    } 
    

    /**
     * A JavaFX region holding a WebView that fills it, loaded with the generated HTML.
     */
    public class Browser extends Region {

        final WebView browser = new WebView();
        final WebEngine webEngine = browser.getEngine();

        /**
         * Never assigned in this class, so it stays null and every JavaApp gets a null node.
         */
        private TreeObjectNode itsNode;
        
        public Browser(final JDialog theDialog, final DialogFinishedObserver theObserver, final JSONArray anAppArray) {
            // Flips for each unit: the first row gets class even, the second odd, and so on; only
            // odd rows are shaded by the styles.
            boolean even = true;
            
            Iterator<JSONObject> iterator = anAppArray.iterator();
            StringBuilder aPage = new StringBuilder();
             
            aPage.append("<!DOCTYPE html>");
            aPage.append("<html>");
            aPage.append("<head>");
            aPage.append("<title>Page Title</title>");
            aPage.append(getStyles());
            aPage.append("</head>");
            aPage.append("<body>");

            aPage.append("<table cellspacing=\"0\" style=\"width:100%\">");
            // Five header columns; a unit with more than one login entry gets extra cells past the
            // last header.
            aPage.append("<tr><th>Id</th><th>Serienr.</th><th>Namn</th><th>Model</th><th>Logga in</th></tr>");  

            // One table row per unit, with one login link per login entry
            while (iterator.hasNext()) {
                JSONObject anUltraBase = iterator.next();
                JSONArray aLoginInfoArray = (JSONArray)anUltraBase.get("loginInfo");
                Iterator<JSONObject> aLoginInfoIterator = aLoginInfoArray.iterator();
                String evenString = (even) ? "even" : "odd";
                even = !even;
                aPage.append("<tr class=\"").append(evenString).append("\">");
                aPage.append("<td>").append(escapeHtml(anUltraBase.get("id"))).append("</td>");
                aPage.append("<td>").append(escapeHtml(anUltraBase.get("serial"))).append("</td>");
                aPage.append("<td>").append(escapeHtml(anUltraBase.get("name"))).append("</td>");
                aPage.append("<td>").append(escapeHtml(anUltraBase.get("model"))).append("</td>");
                
                while (aLoginInfoIterator.hasNext()) {
                    JSONObject aLoginInfo = aLoginInfoIterator.next();
                    // Each link is a fixed server prefix followed by the entry's url unchanged;
                    // for example, login?u=1&p=2 is appended as it is before the escaping below.
                    String anUrl = "http://dev-server.example/";
                    anUrl += (String)aLoginInfo.get("url");
                    String aUser = (String)aLoginInfo.get("user");
                    // Escaping turns & into &amp;, which the browser decodes back inside the
                    // attribute value.
                    aPage.append("<td>").append("<a href=\"").append(escapeHtml(anUrl)).append("\">").append(escapeHtml(aUser)).append("</a>").append("</td>");
                }
                aPage.append("</tr>");
            }

            aPage.append("</table>");
            aPage.append("</body>");
            aPage.append("</html>");    
            
            // The page is rendered from this string, not fetched, and the table is complete before
            // loading starts.
            webEngine.loadContent(aPage.toString());

            getChildren().add(browser);
            
            // Expose the Java callbacks to the page's JavaScript as "GP"
            webEngine.documentProperty().addListener(new InvalidationListener() {
                @Override
                public void invalidated(Observable observable) {
                    JSObject win = (JSObject) webEngine.executeScript("window");
                    win.setMember("GP", new JavaApp(theDialog, theObserver, itsNode));
                }           
            }); 
        }
        
        /**
         * The ampersand is replaced first, so the entities added by the later replacements are not
         * escaped a second time. Example: a<b becomes a&lt;b, and null becomes the text null.
         */
        private String escapeHtml(Object theValue) {
            return String.valueOf(theValue).replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
        }
        
        /**
         * Style block for the head; the white left borders on th and td separate the columns over
         * the shaded rows.
         */
        private StringBuilder getStyles() {
            StringBuilder aSB = new StringBuilder();
            
            aSB.append("<style>");
            aSB.append("body {font: normal 12px Verdana, Arial, Helvetica, sans-serif;}");
            aSB.append("table {color: #404040;}");
            aSB.append("table .odd {background-color: #eee;color: inherit;}");
            aSB.append("table th {background-color: #6399cd;background: #4a7096;color: #fff;font-size: 11px;text-align: left;border-left: 1px solid #fff;padding: 8px;}");
            aSB.append("table td {vertical-align: top;border-left: 1px solid #fff;padding: 6px;}");
            aSB.append("</style>");               
            

            return aSB; 
        }
         
        @Override 
        protected void layoutChildren() {
            // Gives the WebView the region's full width and height with no baseline offset, so the
            // table fills the scene.
            double w = getWidth();
            double h = getHeight();
            layoutInArea(browser, 0, 0, w, h, 0, HPos.CENTER, VPos.CENTER);
        }
 
        
        /**
         * Methods the page's JavaScript calls through GP, on the JavaFX thread.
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
             * The dialog size is its outer size, border and title bar included.
             */
            public void setSize(int theWidth, int theHeight) {
                LOGGER.log(Level.INFO, "set size: {0}-{1}", new Object[]{theWidth, theHeight});
                Browser.this.setWidth(theWidth);
                Browser.this.setHeight(theHeight);
                itsDialog.setSize(theWidth, theHeight);
            }
            
            /**
             * Example: "{\"a\":1}", quotes included, becomes {"a":1}. Without a document it
             * returns before hiding or notifying. The dialog is only hidden here, never disposed,
             * and the observer receives the null node.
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

                if(theCloseDialog) {
                    itsDialog.setVisible(false);
                }
                itsObserver.dialogFinished(itsNode, theAction, theResult);
            }
            
            /**
             * Only hides the dialog, without disposing it. Since itsNode is always null in this
             * class, the first branch is taken and nothing is removed from the model.
             */
            public void canceled()  {                
                itsDialog.setVisible(false);
                if(itsNode == null || "INFO".equals(itsNode.getType())) {
                    itsNode = null;
                } else {
                    if(!ParameterBankIO.INSTANCE.existInPB(itsNode)) {
                        ObjectModel.INSTANCE.removeNode(itsNode);
                    }
                }
            }
       
            /**
             * A null message is logged as the text null.
             */
            public void setLogMsg(String theMsg) {
                if(theMsg != null) {
                    LOGGER.log(Level.INFO, "javascript log: {0}", new Object[]{theMsg});
                } else {
                    LOGGER.log(Level.INFO, "javascript log: null");                    
                }
            }
       }       
    }
}
