/*
 * Builds a script editor panel around an RSyntaxTextArea that highlights, folds, auto-completes
 * and expands templates for the Ultra platform script language. The constructor registers the
 * token maker, installs the completion provider and code templates, creates the find and replace
 * dialogs, and binds the go-to-line, find, replace and print actions to both the popup menu and
 * key strokes. Find and replace events from the dialogs return to searchEvent, which runs them
 * against the text area through SearchEngine. When a replace changes text, the new script is
 * pushed into ObjectModel.INSTANCE. setText loads a script, and getText always reads the live
 * content of the text area.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.Sides;
import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import org.fife.rsta.ui.CollapsibleSectionPanel;
import org.fife.ui.rsyntaxtextarea.AbstractTokenMakerFactory;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;
import org.fife.ui.rsyntaxtextarea.modes.UltraPlatformScriptTokenMaker;
import org.fife.rsta.ui.GoToDialog;
import org.fife.rsta.ui.search.FindDialog;
import org.fife.rsta.ui.search.FindToolBar;
import org.fife.rsta.ui.search.ReplaceDialog;
import org.fife.rsta.ui.search.ReplaceToolBar;
import org.fife.rsta.ui.search.SearchEvent;
import org.fife.rsta.ui.search.SearchListener;
import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.rsyntaxtextarea.CodeTemplateManager;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.templates.CodeTemplate;
import org.fife.ui.rsyntaxtextarea.templates.StaticCodeTemplate;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;
import org.fife.ui.rtextarea.SearchResult;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;

/**
 * Acts as its own SearchListener: the dialogs and toolbars are built with this panel as listener,
 * so their find and replace requests come to searchEvent, and getSelectedText also serves that
 * interface.
 */
public class EditorPanel extends JPanel implements SearchListener
{
   /**
    * Logs through the shared "global" logger, which is used for go-to-line location errors and
    * print failures.
    */
   private final static Logger LOGGER = Logger.getLogger("global");
   /**
    * The single text area every action, search and accessor works on; it is created first in the
    * constructor because every later step configures or binds to it.
    */
   private final RSyntaxTextArea itsTextPane;
   /**
    * Keeps the last string passed to setText; edits in the pane do not update it, so after typing
    * it differs from getText.
    */
   private String itsText="";


   // Dialogs.
   private FindDialog findDialog;
   /**
    * Both dialogs are created in initSearchDialogs, and the show and go-to actions call isVisible
    * on them, so they must exist before any of those actions can run.
    */
   private ReplaceDialog replaceDialog;

   // Toolbars
   private FindToolBar findToolBar;
   /**
    * The toolbars are built in initSearchDialogs with the same SearchContext as the dialogs, so a
    * search string set in any of them is seen by all four.
    */
   private ReplaceToolBar replaceToolBar;


   // Addional
   private CollapsibleSectionPanel csp;
   


   /**
    * The order of steps matters: the text area must exist before the syntax style, completion and
    * key bindings are applied to it, and the dialogs must exist before the actions that use them
    * can run.
    */
   public EditorPanel()
   {
      itsTextPane=new RSyntaxTextArea();
      ((AbstractTokenMakerFactory) TokenMakerFactory.getDefaultInstance()).putMapping(
            SyntaxConstants.SYNTAX_STYLE_ULTRA_PLATFORM_SCRIPT, UltraPlatformScriptTokenMaker.class.getName());
      // The style key is resolved through the default TokenMakerFactory, so the mapping put just
      // above must come first; that factory is shared by the whole process, so every new panel
      // puts the same mapping again.
      itsTextPane.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_ULTRA_PLATFORM_SCRIPT);
      itsTextPane.setCodeFoldingEnabled(true);
      itsTextPane.setAnimateBracketMatching(true);

      // Called before the actions are built and bound, so findDialog and replaceDialog are never
      // null when an action runs.
      initSearchDialogs();

      // Add code completion to the text area.
      CompletionProvider provider = createCompletionProvider();
      // The provider supplies the keyword list and the four shorthand ids; install attaches the
      // completion popup and its key handling to this text area only.
      AutoCompletion ac = new AutoCompletion(provider);
      ac.install(itsTextPane);


      // Add code templates to the text area.
      RSyntaxTextArea.setTemplatesEnabled(true);
      // Template enabling and the CodeTemplateManager are static on RSyntaxTextArea and are shared
      // by every text area in the process, so each new EditorPanel adds its templates to that same
      // manager again.
      updateCodeTemplateManager(RSyntaxTextArea.getCodeTemplateManager());

      // Extends the text area's built-in context menu rather than replacing it; the separators
      // keep the navigation items and the print item apart from the default edit entries.
      JPopupMenu popup = itsTextPane.getPopupMenu();
      popup.addSeparator();
      // The menu items get their own action instances, separate from those bound to key strokes
      // below; both sets read the same outer fields, so they behave alike.
      popup.add(new JMenuItem(new GoToLineAction()));
      popup.add(new JMenuItem(new ShowFindDialogAction()));
      popup.add(new JMenuItem(new ShowReplaceDialogAction()));
      popup.addSeparator();
      popup.add(new JMenuItem(new PrintAction()));

      // Add to key strokes.
      GoToLineAction aGTLAction=new GoToLineAction();
      // Each binding puts the key stroke into the input map with a string key and puts the action
      // under that same key in the action map; the two keys must match, or the key stroke finds no
      // action.
      String aGotoKeyStrokeStr="control G";
      KeyStroke aGotoKeyStroke = KeyStroke.getKeyStroke(aGotoKeyStrokeStr);
      itsTextPane.getInputMap().put(aGotoKeyStroke, aGotoKeyStrokeStr);
      itsTextPane.getActionMap().put(aGotoKeyStrokeStr, aGTLAction);

      ShowFindDialogAction aSFDAction=new ShowFindDialogAction();
      String aSFDKeyStrokeStr="control F";
      KeyStroke aSFDKeyStroke = KeyStroke.getKeyStroke(aSFDKeyStrokeStr);
      itsTextPane.getInputMap().put(aSFDKeyStroke, aSFDKeyStrokeStr);
      itsTextPane.getActionMap().put(aSFDKeyStrokeStr, aSFDAction);

      ShowReplaceDialogAction aSRDAction=new ShowReplaceDialogAction();
      String aSRDKeyStrokeStr="control D";
      KeyStroke aSRDKeyStroke = KeyStroke.getKeyStroke(aSRDKeyStrokeStr);
      itsTextPane.getInputMap().put(aSRDKeyStroke, aSRDKeyStrokeStr);
      itsTextPane.getActionMap().put(aSRDKeyStrokeStr, aSRDAction);
      
      PrintAction aPAction=new PrintAction();
      String aPKeyStrokeStr="control P";
      KeyStroke aPKeyStroke = KeyStroke.getKeyStroke(aPKeyStrokeStr);
      // Here the KeyStroke object itself is the key in both maps rather than a string; this works
      // only because the same object is used in both put calls.
      itsTextPane.getInputMap().put(aPKeyStroke, aPKeyStroke);
      itsTextPane.getActionMap().put(aPKeyStroke, aPAction);
      
   }


   /**
    * Adds five StaticCodeTemplates, each made from an id, the text placed before the caret and the
    * text placed after it, so that after expansion the caret sits where the user types next.
    */
   private void updateCodeTemplateManager(CodeTemplateManager ctm)
   {
      CodeTemplate ct = null;

      // Expanding "ife" inserts "IF (" and then ") THEN … ELSE … ENDIF;", leaving the caret inside
      // the parentheses, ready for the condition; the tab-indented empty lines mark the two branch
      // bodies.
      ct = new StaticCodeTemplate("ife", "IF (", ") THEN\n\t\nELSE\n\t\nENDIF;");
      ctm.addTemplate(ct);

      // The before-caret part is empty, so "buff" becomes " OF MAX ;" with the caret placed in
      // front of it, where the buffer name goes.
      ct = new StaticCodeTemplate("buff", "", " OF MAX ;");
      ctm.addTemplate(ct);

      // The caret lands right after "ROUTINE " for the name, followed by empty VAR, BUFFER and
      // BEGIN…END sections; "srout" below is the same layout with SUBROUTINE.
      ct = new StaticCodeTemplate("rout", "ROUTINE ", "\nVAR\n\t\nBUFFER\n\t\nBEGIN\n\t\nEND;");
      ctm.addTemplate(ct);

      ct = new StaticCodeTemplate("srout", "SUBROUTINE ", "\nVAR\n\t\nBUFFER\n\t\nBEGIN\n\t\nEND;");
      ctm.addTemplate(ct);

      // "app" builds a full application skeleton with every section heading and a Main routine;
      // unlike the other four ids, it has no matching entry in the completion provider.
      ct = new StaticCodeTemplate("app", "APPLICATION ", "\n\tINPUTS\n\t\t\n\tOUTPUTS\n\t\t\n\tCHANNELS\n\t\t\n\tALARMGROUPS\n\t\t\n\tCURVES\n\t\t\n\tCALENDARS\n\t\t\n\tPARAMETERS\n\t\t\n\tCONSTANTS\n\t\t\n\tSUBAPPLICATIONS\n\t\t\n\tROUTINE Main\n\tVAR\n\t\t\n\tBUFFER\n\t\t\n\tBEGIN\n\t\t\n\tEND;\nEND APPLICATION;\n");
      ctm.addTemplate(ct);

   }


   /*
    * Creates a CompletionProvider for the editor's source.
    *
    * @return The completion provider.
    */
   private CompletionProvider createCompletionProvider() {

      // The first four entries use the same ids as the templates, so the completion popup lists
      // each shorthand together with a description that points to the template key, while the
      // template manager does the actual expansion.
      DefaultCompletionProvider provider = new DefaultCompletionProvider();

      // Shorthand completions.

      provider.addCompletion(new BasicCompletion(provider, "ife", "This is a short hand for if-then-else. Try Ctr+Shit+Space instead of Ctrl+Space."));
      provider.addCompletion(new BasicCompletion(provider, "buff", "This is a short hand for buffer definition. Try Ctr+Shit+Space instead of Ctrl+Space."));
      provider.addCompletion(new BasicCompletion(provider, "rout", "This is a short hand for routine. Try Ctr+Shit+Space instead of Ctrl+Space."));
      provider.addCompletion(new BasicCompletion(provider, "srout", "This is a short hand for subroutine. Try Ctr+Shit+Space instead of Ctrl+Space."));


      // Basic completions.

      provider.addCompletion(new BasicCompletion(provider, "BEGIN", "Short description." , "The summary.\nWith a line feed."));
      // Apart from BEGIN, which carries a short description and a summary, and the few entries
      // with one description string, the keywords are plain BasicCompletions that insert only
      // their own text.
      provider.addCompletion(new BasicCompletion(provider, "END"));
      provider.addCompletion(new BasicCompletion(provider, "ROUTINE"));
      provider.addCompletion(new BasicCompletion(provider, "SUBROUTINE"));
      provider.addCompletion(new BasicCompletion(provider, "VAR"));
      provider.addCompletion(new BasicCompletion(provider, "TYPEDEF"));

      provider.addCompletion(new BasicCompletion(provider, "ISMANUALOVERRIDE"));
      provider.addCompletion(new BasicCompletion(provider, "DEVICETYPE"));
      provider.addCompletion(new BasicCompletion(provider, "TELEGRAM"));
      provider.addCompletion(new BasicCompletion(provider, "SCHEDULER"));

      // statistical
      provider.addCompletion(new BasicCompletion(provider, "MEAN"));
      provider.addCompletion(new BasicCompletion(provider, "MAX"));
      provider.addCompletion(new BasicCompletion(provider, "MIN"));
      provider.addCompletion(new BasicCompletion(provider, "STD"));
      provider.addCompletion(new BasicCompletion(provider, "MEDIAN"));
      provider.addCompletion(new BasicCompletion(provider, "Q1"));
      provider.addCompletion(new BasicCompletion(provider, "Q3"));
      provider.addCompletion(new BasicCompletion(provider, "COUNT"));

      provider.addCompletion(new BasicCompletion(provider, "INTERFACE"));
      provider.addCompletion(new BasicCompletion(provider, "OBJECT"));
      provider.addCompletion(new BasicCompletion(provider, "GFBI"));
      provider.addCompletion(new BasicCompletion(provider, "AEACOM"));
      provider.addCompletion(new BasicCompletion(provider, "WMSHARE"));

      provider.addCompletion(new BasicCompletion(provider, "SELECT"));
      provider.addCompletion(new BasicCompletion(provider, "ONLINE"));
      provider.addCompletion(new BasicCompletion(provider, "ALL"));
      provider.addCompletion(new BasicCompletion(provider, "SORT"));
      provider.addCompletion(new BasicCompletion(provider, "BY"));

      provider.addCompletion(new BasicCompletion(provider, "IF"));
      provider.addCompletion(new BasicCompletion(provider, "THEN"));
      provider.addCompletion(new BasicCompletion(provider, "ELSIF"));
      provider.addCompletion(new BasicCompletion(provider, "ELSE"));
      provider.addCompletion(new BasicCompletion(provider, "ENDIF"));

      provider.addCompletion(new BasicCompletion(provider, "LOGENTRY"));
      provider.addCompletion(new BasicCompletion(provider, "BREAKPOINT"));
      provider.addCompletion(new BasicCompletion(provider, "APPLICATION"));
      provider.addCompletion(new BasicCompletion(provider, "INPUTS"));
      provider.addCompletion(new BasicCompletion(provider, "OUTPUTS"));
      provider.addCompletion(new BasicCompletion(provider, "PARAMETERS"));
      provider.addCompletion(new BasicCompletion(provider, "CURVES"));
      provider.addCompletion(new BasicCompletion(provider, "CALENDARS"));
      provider.addCompletion(new BasicCompletion(provider, "CHANNELS"));
      provider.addCompletion(new BasicCompletion(provider, "SUBVALUES"));
      provider.addCompletion(new BasicCompletion(provider, "ALARMS"));
      provider.addCompletion(new BasicCompletion(provider, "ALARMGROUPS"));
      provider.addCompletion(new BasicCompletion(provider, "CONSTANTS"));
      provider.addCompletion(new BasicCompletion(provider, "SUBAPPLICATIONS"));
      provider.addCompletion(new BasicCompletion(provider, "AEADEVICE"));

      provider.addCompletion(new BasicCompletion(provider, "PRINT", "For debug prints."));
      provider.addCompletion(new BasicCompletion(provider, "CALL", "Calls another application."));
      provider.addCompletion(new BasicCompletion(provider, "OBJECT"));
      provider.addCompletion(new BasicCompletion(provider, "PARAMETER"));

      provider.addCompletion(new BasicCompletion(provider, "PUBLIC"));
      provider.addCompletion(new BasicCompletion(provider, "PRIVATE"));
      provider.addCompletion(new BasicCompletion(provider, "NAMED"));
      provider.addCompletion(new BasicCompletion(provider, "TYPEID"));

      provider.addCompletion(new BasicCompletion(provider, "IS"));
      provider.addCompletion(new BasicCompletion(provider, "MOD"));
      provider.addCompletion(new BasicCompletion(provider, "AND"));
      provider.addCompletion(new BasicCompletion(provider, "OR"));
      provider.addCompletion(new BasicCompletion(provider, "XOR"));
      provider.addCompletion(new BasicCompletion(provider, "NOT"));

      provider.addCompletion(new BasicCompletion(provider, "PI", "The constant pi."));

      // time
      provider.addCompletion(new BasicCompletion(provider, "TIME", "Depricated. Use the other time functions."));
      provider.addCompletion(new BasicCompletion(provider, "TIME_YEAR", "Returns the current year."));
      provider.addCompletion(new BasicCompletion(provider, "TIME_MONTH", "Returns the current month."));
      provider.addCompletion(new BasicCompletion(provider, "TIME_DAY", "Returns the current day."));
      provider.addCompletion(new BasicCompletion(provider, "TIME_HOUR", "Returns the current hour."));
      provider.addCompletion(new BasicCompletion(provider, "TIME_MINUTE", "Returns the current minute."));
      provider.addCompletion(new BasicCompletion(provider, "TIME_SEC", "Returns the current second."));
      provider.addCompletion(new BasicCompletion(provider, "TIME_DOF"));
      provider.addCompletion(new BasicCompletion(provider, "TIME_DOY"));
      provider.addCompletion(new BasicCompletion(provider, "TIME_DAYLIGTHSAVING"));
      provider.addCompletion(new BasicCompletion(provider, "TIME_GMTOFF"));

      // math
      provider.addCompletion(new BasicCompletion(provider, "RAND"));
      provider.addCompletion(new BasicCompletion(provider, "RANDN"));
      provider.addCompletion(new BasicCompletion(provider, "SIN"));
      provider.addCompletion(new BasicCompletion(provider, "COS"));
      provider.addCompletion(new BasicCompletion(provider, "TAN"));
      provider.addCompletion(new BasicCompletion(provider, "ASIN"));
      provider.addCompletion(new BasicCompletion(provider, "ACOS"));
      provider.addCompletion(new BasicCompletion(provider, "ATAN"));
      provider.addCompletion(new BasicCompletion(provider, "SINH"));
      provider.addCompletion(new BasicCompletion(provider, "COSH"));
      provider.addCompletion(new BasicCompletion(provider, "TANH"));
      provider.addCompletion(new BasicCompletion(provider, "ROUND"));
      provider.addCompletion(new BasicCompletion(provider, "FLOOR"));
      provider.addCompletion(new BasicCompletion(provider, "CEIL"));
      provider.addCompletion(new BasicCompletion(provider, "ABS"));
      provider.addCompletion(new BasicCompletion(provider, "SIGN"));
      provider.addCompletion(new BasicCompletion(provider, "SQRT"));
      provider.addCompletion(new BasicCompletion(provider, "EXP"));
      provider.addCompletion(new BasicCompletion(provider, "LN"));
      provider.addCompletion(new BasicCompletion(provider, "LOG10"));
      provider.addCompletion(new BasicCompletion(provider, "MAX"));
      provider.addCompletion(new BasicCompletion(provider, "MIN"));
      provider.addCompletion(new BasicCompletion(provider, "MEAN"));

      provider.addCompletion(new BasicCompletion(provider, "BAUDRATE"));
      provider.addCompletion(new BasicCompletion(provider, "PARITY"));
      provider.addCompletion(new BasicCompletion(provider, "EVEN"));
      provider.addCompletion(new BasicCompletion(provider, "ODD"));
      provider.addCompletion(new BasicCompletion(provider, "NONE"));
      provider.addCompletion(new BasicCompletion(provider, "STOPPBITS"));
      provider.addCompletion(new BasicCompletion(provider, "CHRGAPTIMEOUT"));
      provider.addCompletion(new BasicCompletion(provider, "CHECKSUM"));


      provider.addCompletion(new BasicCompletion(provider, "XOR8"));
      provider.addCompletion(new BasicCompletion(provider, "SUM8"));
      provider.addCompletion(new BasicCompletion(provider, "ZSUM8"));
      provider.addCompletion(new BasicCompletion(provider, "ZSUM16"));
      provider.addCompletion(new BasicCompletion(provider, "SUM16"));
      provider.addCompletion(new BasicCompletion(provider, "MODBUS"));
      provider.addCompletion(new BasicCompletion(provider, "CRC16"));
      provider.addCompletion(new BasicCompletion(provider, "CRC8"));
      provider.addCompletion(new BasicCompletion(provider, "SKIP"));
      provider.addCompletion(new BasicCompletion(provider, "SWAPPED"));
      provider.addCompletion(new BasicCompletion(provider, "POLY"));
      provider.addCompletion(new BasicCompletion(provider, "INIT"));
      provider.addCompletion(new BasicCompletion(provider, "REFIN"));
      provider.addCompletion(new BasicCompletion(provider, "REFOUT"));
      
      provider.addCompletion(new BasicCompletion(provider, "QUESTION"));
      provider.addCompletion(new BasicCompletion(provider, "ANSWER"));
      provider.addCompletion(new BasicCompletion(provider, "DATA"));
      provider.addCompletion(new BasicCompletion(provider, "TRANSMIT"));
      provider.addCompletion(new BasicCompletion(provider, "DEFAULT"));
      provider.addCompletion(new BasicCompletion(provider, "TIMER"));
      provider.addCompletion(new BasicCompletion(provider, "SETTINGS"));
      provider.addCompletion(new BasicCompletion(provider, "FAILCOUNTER"));
      provider.addCompletion(new BasicCompletion(provider, "ISIDLE"));
      provider.addCompletion(new BasicCompletion(provider, "ISENQUEUED"));
      provider.addCompletion(new BasicCompletion(provider, "ISTRANSMITTED"));
      provider.addCompletion(new BasicCompletion(provider, "ISDISABLED"));
      
      // The SYSSTAT entries insert the whole dotted name as one completion, for example
      // "SYSSTAT.User".
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.User"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Nice"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.System"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Idle"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.IOWait"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Irq"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.SoftIrq"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Steal"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Guest"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.GuestNice"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.OneMinLoad"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.FiveMinLoad"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.FifteenMinLoad"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.AppMotorLast"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.AppMotorAvg"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.AppMotorMin"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.AppMotorMax"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.AppMotorLeft"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.SQLiteMem"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.MemActive"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.MemMainBuffers"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.MemMainCached"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.MemMainActive"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.MemMainFree"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.MemMainTotal"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.ProgramUptime"));

      provider.addCompletion(new BasicCompletion(provider, "CLRMANUALOVERRIDE"));
      provider.addCompletion(new BasicCompletion(provider, "SETMANUALOVERRIDE"));
      provider.addCompletion(new BasicCompletion(provider, "BLOCKMANUALOVERRIDE"));
      provider.addCompletion(new BasicCompletion(provider, "UNBLOCKMANUALOVERRIDE"));
      provider.addCompletion(new BasicCompletion(provider, "MANUALOVERRIDE"));


      provider.addCompletion(new BasicCompletion(provider, "DATE"));
      provider.addCompletion(new BasicCompletion(provider, "MESSAGE"));
      provider.addCompletion(new BasicCompletion(provider, "ACKNOWLEDGE"));
      provider.addCompletion(new BasicCompletion(provider, "GROUP"));
      provider.addCompletion(new BasicCompletion(provider, "ALIAS"));
      provider.addCompletion(new BasicCompletion(provider, "ACKALARMS"));

      provider.addCompletion(new BasicCompletion(provider, "SUM"));
      provider.addCompletion(new BasicCompletion(provider, "FIRST"));
      provider.addCompletion(new BasicCompletion(provider, "LAST"));
      provider.addCompletion(new BasicCompletion(provider, "IQMEAN"));



      provider.addCompletion(new BasicCompletion(provider, "SIZE"));
      provider.addCompletion(new BasicCompletion(provider, "MAXSIZE"));
      provider.addCompletion(new BasicCompletion(provider, "FULL"));
      provider.addCompletion(new BasicCompletion(provider, "TIMEOUT"));
      
      provider.addCompletion(new BasicCompletion(provider, "SCIENTIFIC"));
      provider.addCompletion(new BasicCompletion(provider, "FLOAT"));
      provider.addCompletion(new BasicCompletion(provider, "INT"));
      provider.addCompletion(new BasicCompletion(provider, "DEC1"));
      provider.addCompletion(new BasicCompletion(provider, "DEC2"));
      provider.addCompletion(new BasicCompletion(provider, "DEC3"));
      provider.addCompletion(new BasicCompletion(provider, "DEC4"));
      provider.addCompletion(new BasicCompletion(provider, "DEC5"));
      provider.addCompletion(new BasicCompletion(provider, "HEX"));
      provider.addCompletion(new BasicCompletion(provider, "HEX8"));
      provider.addCompletion(new BasicCompletion(provider, "ENUM"));
      provider.addCompletion(new BasicCompletion(provider, "BYTE"));

      provider.addCompletion(new BasicCompletion(provider, "SBYTE"));
      provider.addCompletion(new BasicCompletion(provider, "WORD"));
      provider.addCompletion(new BasicCompletion(provider, "RWORD"));
      provider.addCompletion(new BasicCompletion(provider, "INT"));
      provider.addCompletion(new BasicCompletion(provider, "WORD32"));
      provider.addCompletion(new BasicCompletion(provider, "RWORD32"));
      provider.addCompletion(new BasicCompletion(provider, "INT32"));
      provider.addCompletion(new BasicCompletion(provider, "RINT32"));
      provider.addCompletion(new BasicCompletion(provider, "BSFLOAT"));
      provider.addCompletion(new BasicCompletion(provider, "WSFLOAT"));
      provider.addCompletion(new BasicCompletion(provider, "RFLOAT"));
      provider.addCompletion(new BasicCompletion(provider, "DOUBLE"));
      provider.addCompletion(new BasicCompletion(provider, "RDOUBLE"));
      provider.addCompletion(new BasicCompletion(provider, "TIMESTAMP"));
   
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.ProgamUptime"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.RootFsFree"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.RootFsTot"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.UltraFsFree"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.UltraFsTot"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.TmpFsFree"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.TmpFsTot"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Uart0Tx"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Uart0Rx"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Uart1Tx"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Uart1Rx"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Uart2Tx"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Uart2Rx"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Uart3Tx"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Uart3Rx"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Uart4Tx"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Uart4Rx"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Uart5Tx"));
      provider.addCompletion(new BasicCompletion(provider, "SYSSTAT.Uart5Rx"));
   
      provider.addCompletion(new BasicCompletion(provider, "CLEAR"));
      provider.addCompletion(new BasicCompletion(provider, "REMOVEFIRST"));
      provider.addCompletion(new BasicCompletion(provider, "REMOVELAST"));
      provider.addCompletion(new BasicCompletion(provider, "REVERSE"));
      provider.addCompletion(new BasicCompletion(provider, "INSERT"));
      provider.addCompletion(new BasicCompletion(provider, "INSERTLAST"));


      // The provider is built once per panel and holds only static strings; nothing here reads the
      // document or the ObjectModel.
      return provider;
   }



   /**
    * Returns this panel as a JPanel, so callers can place it in a container without depending on
    * the EditorPanel type.
    */
   public final JPanel getPanel()
   {
      return this;
   }



   /**
    * Gives callers direct access to the text area, for example to add listeners; changes made
    * through it bypass setText and leave itsText unchanged.
    */
   public final RSyntaxTextArea getEditorPane()
   {
      return itsTextPane;
   }

   /**
    * Replaces the whole content of the text area with theText and records it in itsText.
    */
   public final void setText(String theText) {

      // The pane is cleared before the new text is inserted, so loading happens as a separate
      // clear step followed by an insert.
      itsTextPane.setText("");
      itsText=theText;
      itsTextPane.setText(itsText);
   }


   /**
    * Reads the live content of the pane, including unsaved edits, not the itsText copy.
    */
   public final String getText() {
      return itsTextPane.getText();
   }

   /**
    * Returns the pane's current selection; the search dialogs can use it to prefill the search
    * field.
    */
   public String getSelectedText()
   {
      return itsTextPane.getSelectedText();
   }





   // Initilize the defult search dialogs.
   private void initSearchDialogs() {

      // This component supports both "Find" and "Replace" dialogs.  For
      // either, we must define and apply a SearchContext, which holds all
      // of the search's settings.
      findDialog = new FindDialog(WMultraBase.itsFrame, this);
      // WMultraBase.itsFrame is read at construction time as the owner of both dialogs, so it has
      // to be set before the first EditorPanel is built.
      replaceDialog = new ReplaceDialog(WMultraBase.itsFrame, this);

      // This is how you "wire up" the dialogs to each other, so changing
      // the search string in one changes it in the other.
  	  SearchContext context = findDialog.getSearchContext();
      // The find dialog's context becomes the one shared SearchContext; the replace dialog and
      // both toolbars are pointed at the same object, so search settings stay in sync.
      replaceDialog.setSearchContext(context);

      // Create tool bars and tie their search contexts together also.
      findToolBar = new FindToolBar(this);
  	  findToolBar.setSearchContext(context);

  	  replaceToolBar = new ReplaceToolBar(this);
      replaceToolBar.setSearchContext(context);

   }




	// This method is called when the user selects "Find", "Replace", "Replace
   // All" or "Mark All" from any of our tool bars or dialogs.
	public void searchEvent(SearchEvent e) {

		// Dispatches on the event type and runs the matching SearchEngine call on itsTextPane with
		// the context carried by the event; each branch assigns result, which the code after the
		// switch reads.
		SearchEvent.Type type = e.getType();
  	    SearchContext context = e.getSearchContext();
  	    SearchResult result;

		switch (type) {

      	case MARK_ALL:
      		// Highlights every match and moves no caret; the result carries the marked count.
      		result = SearchEngine.markAll(itsTextPane, context);
      		break;
      	case FIND:
      		result = SearchEngine.find(itsTextPane, context);
      		// A failed find or replace gives only the look-and-feel's error feedback (usually a
      		// beep) and shows no dialog.
      		if (!result.wasFound()) {
      			UIManager.getLookAndFeel().provideErrorFeedback(itsTextPane);
      		}
      		break;
      	case REPLACE:
      		result = SearchEngine.replace(itsTextPane, context);
      		if (!result.wasFound()) {
      			UIManager.getLookAndFeel().provideErrorFeedback(itsTextPane);
      		}
      		break;
      	case REPLACE_ALL:
      		result = SearchEngine.replaceAll(itsTextPane, context);
      		// Reports the count, for example "3 occurrences replaced.", in a dialog with no parent
      		// component; the message is shown even when the count is 0.
      		JOptionPane.showMessageDialog(null, result.getCount() +
      					" occurrences replaced.");
      		break;
			// Any type not listed above falls back to mark-all, so result is never left
			// unassigned.
			default:
      		result = SearchEngine.markAll(itsTextPane, context);
      		break;
      	}
      	// The editor's document listener takes edits only while the text pane has the focus.
      	if ((type == SearchEvent.Type.REPLACE || type == SearchEvent.Type.REPLACE_ALL) && result.getCount() > 0) {
      		// Only replaces that changed at least one match push text: a replace or replace-all
      		// with count 0 leaves the application unmarked. The flag is set first, then the full
      		// current script from getText is stored for the current application.
      		ObjectModel.INSTANCE.setCurrentApplicationAsModified(true);
      		ObjectModel.INSTANCE.updateScriptForCurrentApplication(getText());
      	}

  	    String text = null;
  	    if (result.wasFound()) {
  	    	text = "Text found; occurrences marked: " + result.getMarkedCount();
  	    } else if (type==SearchEvent.Type.MARK_ALL) {
  	    	if (result.getMarkedCount()>0) {
   				text = "Occurrences marked: " + result.getMarkedCount();
   			} else {
   				text = "";
   			}
      	} else {
      		text = "Text not found";
      	}

   }





   // Actions.


   /**
    * Shows the "go to line" dialog.
    */
   private class GoToLineAction extends AbstractAction {

      /**
       * The name passed to super is the label shown in the popup menu.
       */
      public GoToLineAction() {
         super("Go To Line...");
      }

      public void actionPerformed(ActionEvent e) {
         // Hides an open find or replace dialog first, so only the go-to dialog is on screen.
         if (findDialog.isVisible()) {
            findDialog.setVisible(false);
         }
         if (replaceDialog.isVisible()) {
            replaceDialog.setVisible(false);
         }
         GoToDialog dialog = new GoToDialog(WMultraBase.itsFrame);
         // Limits the input to the current line count; with a 120-line script, 120 is the highest
         // line the dialog accepts.
         dialog.setMaxLineNumberAllowed(itsTextPane.getLineCount());
         dialog.setVisible(true);
         // The line is read only after setVisible returns, so the value comes from the closed
         // dialog; a value of 0 or less moves nothing.
         int line = dialog.getLineNumber();
         if (line>0) {
            try {
               itsTextPane.setCaretPosition(itsTextPane.getLineStartOffset(line-1));
               itsTextPane.requestFocus();
            } catch (BadLocationException ble) {
               // A bad offset gives error feedback to the user and is logged at SEVERE; the caret
               // stays where it was.
               UIManager.getLookAndFeel().provideErrorFeedback(itsTextPane);
            	LOGGER.log(Level.SEVERE,"Bad location: ",ble);
            }
         }
      }

   }



   /**
    * Shows the "find" dialog.
    */
   private class ShowFindDialogAction extends AbstractAction {

   	/**
   	 * The name is used as the menu label "Find...".
   	 */
   	public ShowFindDialogAction() {
   		super("Find...");
      }

   	/**
   	 * Closes the replace dialog before opening find, so the two dialogs, which share one
   	 * SearchContext, are never open together.
   	 */
   	public void actionPerformed(ActionEvent e) {
   		if (replaceDialog.isVisible()) {
   			replaceDialog.setVisible(false);
   		}
   		findDialog.setVisible(true);
   	}

   }


   /**
    * Shows the "replace" dialog.
    */
   private class ShowReplaceDialogAction extends AbstractAction {

   	/**
   	 * The name is used as the menu label "Replace...".
   	 */
   	public ShowReplaceDialogAction() {
   		super("Replace...");
      }

   	/**
   	 * Mirrors the find action: it hides the find dialog and then shows the replace dialog.
   	 */
   	public void actionPerformed(ActionEvent e) {
   		if (findDialog.isVisible()) {
   			findDialog.setVisible(false);
   		}
   		replaceDialog.setVisible(true);
   	}

   }
   

   
    /**
     * Prints the text area through the javax.print API after the user picks a printer in a dialog;
     * it is reached from the popup item and from Ctrl+P.
     */
    private class PrintAction extends AbstractAction {

   	public PrintAction() {
   		super("Print...");
      }

   	public void actionPerformed(ActionEvent e) {
   		
                // The text area is passed as the print data, which the PRINTABLE flavor requires
                // to be a java.awt.print.Printable, so the text area draws its own pages.
                RSyntaxTextArea textArea=itsTextPane;

	     	// The same flavor is used to look up services, to drive the dialog and to build the
	     	// Doc, so only printers able to take a Printable are offered.
	     	DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
	     	PrintRequestAttributeSet attributeSet = new HashPrintRequestAttributeSet();

	     	// These attributes are the dialog's starting values; the user's choices in the dialog
	     	// are written back into attributeSet, which is then passed to print.
	     	attributeSet.add(new Copies(1));
	     	attributeSet.add(Sides.ONE_SIDED);
	     	attributeSet.add(OrientationRequested.PORTRAIT);
	     	// The area starts 15 mm from the left and 10 mm from the top and is 180 × 270 mm,
	     	// ending at 195 mm and 280 mm; on a 210 × 297 mm sheet, that leaves 15 mm on the right
	     	// and 17 mm at the bottom.
	     	attributeSet.add( new MediaPrintableArea( 15,10,180,270, MediaPrintableArea.MM ) );

	     	// Asks for every service that accepts this flavor, with no extra attribute filter.
	     	PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
	       
	       // With no matching printer the action returns silently, with no message to the user.
	       if (services==null || services.length==0) {
		  return;
	       }

	       // Default printer
	       PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
               
               // Opens the standard print dialog at screen position 200,200 with no parent frame,
               // preselecting the default printer; it returns null when the user cancels.
               PrintService chosenService = ServiceUI.printDialog(null, 200, 200,
		       services, defaultService, flavor, attributeSet);

	       // A null choice means the dialog was cancelled, so nothing is printed.
	       if( chosenService!=null )
	       {
		     DocPrintJob job=chosenService.createPrintJob();
                     // The SimpleDoc has no document attributes of its own; page settings come
                     // only from attributeSet.
                     Doc myDoc = new SimpleDoc(textArea, flavor, null);
                     try {
                       // Whether the job runs in the background or blocks here depends on the
                       // chosen print service.
                       job.print(myDoc, attributeSet);
                     }
                     catch (PrintException e1) {
                        // A failed print is logged with its stack trace and also shown to the user
                        // in an error dialog over the text area.
                        LOGGER.log(Level.SEVERE,"Printing failed: ",e1);
                        JOptionPane.showMessageDialog(itsTextPane, "Printing failed: " + e1.getMessage(),
                              "Print", JOptionPane.ERROR_MESSAGE);
                     }
	       }
   		
   	}

   }

}
