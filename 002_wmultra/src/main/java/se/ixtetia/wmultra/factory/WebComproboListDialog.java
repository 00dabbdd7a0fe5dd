/*
 * Shows a list of units, each with one or more login links, as an HTML table in a JavaFX WebView
 * inside a modal Swing dialog. getDialog builds a fixed-size dialog and schedules Browser on the
 * JavaFX thread. Browser writes the page from the JSON array, loads it as content and, each time
 * the document changes, puts a new JavaApp on window.GP. Through JavaApp, the page's script can
 * resize and retitle the dialog, log, and report finished or canceled to the observer.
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

/**
 * Creates a dialog that shows a list of units with login links
 * as a html page in the fx webkit.
 * 
 */
public class WebComproboListDialog {
  
  private static final Logger LOGGER
        = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
  
  private JFXPanel itsFxContainer;

  private JDialog itsDialog;

  public WebComproboListDialog() {
  }
  

  /**
   * Each array entry must be a JSON object with a loginInfo array; the page is built from it later
   * on the JavaFX thread, after this method has returned.
   */
  public JDialog getDialog(DialogFinishedObserver theObserver, JSONArray anAppArray) {

    itsDialog = new JDialog(WMultraBase.itsFrame, "Dialog");
    itsDialog.setModal(true);
    itsDialog.setSize(700, 400);
    itsDialog.setResizable(true);
    // Fixed spot 500 by 400 pixels from the screen's top-left corner.
    itsDialog.setLocation(500, 400);
    itsDialog.setTitle("Comprobo list");
    
    itsFxContainer = new JFXPanel();
    final JDialog aDialog = itsDialog;
    final JFXPanel aFxContainer = itsFxContainer;
    // The WebView has to be created on the JavaFX application thread, so Browser is built inside
    // runLater.
    Platform.runLater(() -> aFxContainer.setScene(new Scene(new Browser(aDialog, theObserver, anAppArray))));
    itsDialog.getContentPane().add(itsFxContainer, BorderLayout.CENTER);

    // Both handlers are empty, so closing follows JDialog's default close operation, which hides
    // the dialog.
    itsDialog.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosed(WindowEvent e) {
      }

      @Override
      public void windowClosing(WindowEvent e) {
      }
    });

    return itsDialog;
  }
  
  public class Browser extends Region {

    final WebView browser = new WebView();
    final WebEngine webEngine = browser.getEngine();
    /**
     * This class never assigns it, so each JavaApp gets a null node, a case canceled accepts.
     */
    private TreeObjectNode itsNode;

    public Browser(JDialog theDialog, DialogFinishedObserver theObserver, JSONArray anAppArray) {
      // Row classes alternate starting with "even": the first unit's row is even, the second odd,
      // the third even again.
      boolean even = true;
      Iterator iterator = anAppArray.iterator();
      StringBuilder aPage = new StringBuilder();
      aPage.append("<!DOCTYPE html><html><head><title>Page Title</title>");
      aPage.append(getStyles());
      aPage.append("</head><body><table cellspacing=\"0\" style=\"width:100%\">");
      // Five header cells; a unit with two login entries adds two link cells, so a row can be
      // wider than the header.
      aPage.append("<tr><th>Id</th><th>Serienr.</th><th>Namn</th><th>Model</th><th>Logga in</th></tr>");
      
      while (iterator.hasNext()) {
        JSONObject anUltraBase = (JSONObject) iterator.next();
        // A unit without a loginInfo array makes the iterator call below throw, so every entry
        // needs one, even if empty.
        JSONArray aLoginInfoArray = (JSONArray) anUltraBase.get("loginInfo");
        Iterator aLoginInfoIterator = aLoginInfoArray.iterator();
        
        String evenString = even ? "even" : "odd";
        even = !even;
        
        aPage.append("<tr class=\"").append(evenString).append("\">");
        // Values are escaped, so a name such as A&B shows as text; a missing key prints null.
        aPage.append("<td>").append(escapeHtml(anUltraBase.get("id"))).append("</td>");
        aPage.append("<td>").append(escapeHtml(anUltraBase.get("serial"))).append("</td>");
        aPage.append("<td>").append(escapeHtml(anUltraBase.get("name"))).append("</td>");
        aPage.append("<td>").append(escapeHtml(anUltraBase.get("model"))).append("</td>");
        
        
        while (aLoginInfoIterator.hasNext()) {
          JSONObject aLoginInfo = (JSONObject) aLoginInfoIterator.next();
          // Each link is a fixed host prefix plus the entry's url value, and the user value
          // becomes the link text.
          String anUrl = "http://devhost.example/";
          anUrl += (String) aLoginInfo.get("url");
          String aUser = (String) aLoginInfo.get("user");
          aPage.append("<td>").append("<a href=\"").append(escapeHtml(anUrl)).append("\">").append(escapeHtml(aUser)).append("</a></td>");
        }
        
        aPage.append("</tr>");
      }
      aPage.append("</table></body></html>");
      
      // Loads the generated markup directly instead of fetching a URL.
      webEngine.loadContent(aPage.toString());
      getChildren().add(browser);

      // Runs on every document change, so each loaded page, including one reached by clicking a
      // link, gets a fresh GP object.
      webEngine.documentProperty().addListener(new InvalidationListener() {

        @Override
        public void invalidated(Observable observable) {
          JSObject win = (JSObject) webEngine.executeScript("window");
          win.setMember("GP", new JavaApp(theDialog, theObserver, itsNode));
        }
      });
    }

    /**
     * Escapes a value for use as html text or attribute content.
     */
    private String escapeHtml(Object theValue) {
      // A null value becomes the text "null". '&' is replaced first so the entities added later
      // are not escaped again. For example, a<b becomes a&lt;b.
      String aText = String.valueOf(theValue);
      return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
              .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Verdana body text at 12px, blue header cells with white text, and a grey background on odd
     * rows only.
     */
    private StringBuilder getStyles() {
      StringBuilder aSB = new StringBuilder();
      aSB.append("<style>");
      aSB.append("body {font: normal 12px Verdana, Arial, Helvetica, sans-serif;}");
      aSB.append("table {color: #404040;}");
      aSB.append("table .odd {background-color: #eee;color: inherit;}");
      
      aSB.append("table th {background-color: #6399cd;background: #4a7096;color: #fff;"
              + "font-size: 11px;text-align: left;border-left: 1px solid #fff;padding: 8px;}");

      aSB.append("table td {vertical-align: top;border-left: 1px solid #fff;padding: 6px;}");
      
      aSB.append("</style>");
      return aSB;
    }
    
    

    /**
     * must be public
     */
    public class JavaApp {

      private JDialog itsDialog;
      private DialogFinishedObserver itsObserver;
      private TreeObjectNode itsNode;

      public JavaApp(JDialog theDialog, DialogFinishedObserver theObserver, TreeObjectNode theNode) {
        itsDialog = theDialog;
        itsObserver = theObserver;
        itsNode = theNode;
      }

      public void setTitle(String theTitle) {
        itsDialog.setTitle(theTitle);
      }

      public void setSize(int theWidth, int theHeight) {
        LOGGER.log(Level.INFO, "set size: {0}-{1}", new Object[]{theWidth, theHeight});

        // Gives the region and the Swing dialog the same width and height the page asked for.
        Browser.this.setWidth(theWidth);
        Browser.this.setHeight(theHeight);
        itsDialog.setSize(theWidth, theHeight);
      }

      public void finished(String theAction, String theResult, String thePostedData, boolean theCloseDialog) {
        // Same unescaping as in the other dialogs: the text \"ok\" first becomes "ok", then ok
        // once the outer quotes are stripped.
        theResult  = theResult.replace("\\\"", "\"");
        if(theResult.startsWith("\"")){
          theResult = theResult.substring(1);
        }
        if(theResult.endsWith("\"")){
          theResult = theResult.substring(0, theResult.length() - 1);
        }
        
        LOGGER.log(Level.INFO, "finished: Action:{0} Result:{1} Data:{2}", new Object[]{theAction, theResult, thePostedData});
        Document aDoc = webEngine.getDocument();

        // With no document the call is ignored: the dialog stays as it is and the observer is not
        // told.
        if (aDoc == null) {
          return;
        }

        // The observer is notified whether or not the dialog is hidden.
        if (theCloseDialog) {
          itsDialog.setVisible(false);
        }

        itsObserver.dialogFinished(itsNode, theAction, theResult);
      }

      /**
       * Always hides the dialog; a null or INFO node is only dropped, while any other node missing
       * from the parameter bank is removed from the model.
       */
      public void canceled() {
        itsDialog.setVisible(false);
        if (itsNode == null || "INFO".equals(itsNode.getType())) {
          itsNode = null;
        } else if (!ParameterBankIO.INSTANCE.existInPB(itsNode)) {
          ObjectModel.INSTANCE.removeNode(itsNode);
        }
      }

      /**
       * Log hook for page script; null is logged as the text null.
       */
      public void setLogMsg(String theMsg) {
        if (theMsg != null) {
          LOGGER.log(Level.INFO, "javascript log: {0}", new Object[]{theMsg});
        } else {
          LOGGER.log(Level.INFO, "javascript log: null");
        }
      }
    }

    @Override
    protected void layoutChildren() {
      double w = getWidth();
      double h = getHeight();
      layoutInArea(browser, 0, 0, w, h, 0, HPos.CENTER, VPos.CENTER);
    }
  }
}
