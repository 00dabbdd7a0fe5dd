package se.ixtetia.wmultra.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.drawableobjects.Application;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.nodes.AlarmNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * Generates the actual wcl-script. Starts at the root node traversing the tree
 * extracting all information that should belong inside the APPLICATION.
 */
@SuppressWarnings("LoggerStringConcat")
public enum ScriptGenerator
{
    
    /**
     * Single shared instance. The error flag and text it resets and reads are static fields on
     * WMultraBase, so every generation works on the same global error state.
     */
    INSTANCE;

    /**
     * Logs to the JVM's global logger, not a class-specific one.
     */
    private final static Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

    /**
     * Generate the script from the root node.
     *
     * @param theApplication The root node of the application.
     * @return The generated script, or an error text if the script has errors.
     */
    public StringBuilder generateScript(TreeObjectNode theApplication)
    {
        // reset error
        WMultraBase.setErrorInScript(false);
        
        // The text is cleared along with the flag so that the check at the end reflects only
        // errors raised during this call.
        WMultraBase.itsErrorInScriptText = "";
        StringBuilder aRoutine = new StringBuilder();
        // The header and closing line are always written. With no resources and no application
        // children the result is just "APPLICATION X\nEND APPLICATION;\n".
        aRoutine.append("APPLICATION ").append(theApplication.getIdentifier()).append("\n");

        StringBuilder aResourceString = getResources(theApplication);
        // The ROUTINE body is emitted only when there is at least one resource section or a child
        // whose type ends with "APPLICATION".
        if (!aResourceString.toString().equals("") || hasApplications(theApplication))
        {
            // Section order in the output is resources, SUBAPPLICATIONS, ROUTINE Main, VAR,
            // BUFFER, then BEGIN.
            aRoutine.append(aResourceString);

            aRoutine.append(getSubApplications(theApplication));

            aRoutine.append("\tROUTINE Main\n");

            aRoutine.append(getVars(theApplication));

            aRoutine.append(getBuffers(theApplication));

            aRoutine.append("\tBEGIN\n");

            /*
             * Prepare only the application objects, ie. set the extra info into
             * each object with all information fetched from the children, so we
             * don't have to do that more than once!
             */
            prepareApplicationExpressions(theApplication);

            // These calls must come after prepareApplicationExpressions. getUnusedApplications
            // must stay last, because it reads the used flag that preparation clears.
            String anExpression = getStatement("EXPRESSION", theApplication);
            String aPrestatement = getStatement("PRESTATEMENT", theApplication);
            String aPoststatement = getStatement("POSTSTATEMENT", theApplication);
            String anUnusedApp = getUnusedApplications(theApplication);

            // Pre- and poststatements are written exactly as returned. The expression and
            // unused-application text go through indent, which puts each ';'-terminated statement
            // on its own line.
            aRoutine.append(aPrestatement);
            aRoutine.append(indent(anExpression));
            aRoutine.append(indent(anUnusedApp));
            aRoutine.append(aPoststatement);

            aRoutine.append("\tEND;\n");
        }
        aRoutine.append("END APPLICATION;\n");

        // If any error was flagged during generation, the whole script is discarded and only the
        // error text is returned.
        if (WMultraBase.isErrorInScript())
        {
            return new StringBuilder("Error in script! \n" + WMultraBase.itsErrorInScriptText);
        }

        return aRoutine;
    }

    /**
     * Replace whitespace and other invalid characters to fit the wcl-language.
     *
     * @param theName The name to convert.
     * @return The name with spaces and colons replaced by underscores.
     */
    private String makeLegit(String theName)
    {
        // Only spaces and colons are replaced, e.g. "Pump 1:A" becomes "Pump_1_A".
        String aName = theName.replace(" ", "_");
        aName = aName.replace(":", "_");
        return aName;
    }

    /**
     * Save the full script to disk, relative to the code base.
     *
     * @param theScript The script to save.
     * @param theFilename The filename.
     */
    public void saveScript(StringBuilder theScript, String theFilename)
    {
        FileWriter out = null;
        try
        {
            // The filename is resolved against the code base by URL rules, e.g. "file:/app/" plus
            // "main.wcl" gives "file:/app/main.wcl". File(URI) throws IllegalArgumentException for
            // non-file URLs, and that exception is not caught here.
            URL aComponentURL = new URL(WMultraBase.itsCodeBase, theFilename);
            File f = new File(aComponentURL.toURI());
            // An existing file is overwritten, and the text is written in the platform default
            // charset.
            out = new FileWriter(f);

            out.append(theScript);
            out.flush();
        }
        catch (MalformedURLException ex)
        {
            // Failures are only logged. The caller gets no indication that nothing was written.
            LOGGER.log(Level.SEVERE, "ScriptGenerator.saveScript, {0}", ex.toString());
        }
        catch (URISyntaxException | IOException ex)
        {
            LOGGER.log(Level.SEVERE, "ScriptGenerator.saveScript, {0}", ex.toString());
        }
        // Closing runs on both paths. out stays null when the writer was never opened.
        try
        {
            if (out != null)
            {
                out.close();
            }
        }
        catch (IOException ex)
        {
            LOGGER.log(Level.SEVERE, "ScriptGenerator.saveScript, {0}", ex.toString());
        }
    }

    /**
     * Checks whether any <code>Application</code> is present as childnode.
     *
     * @param theTreeObjectNode The node whose children are checked.
     * @return true if an application childnode exists.
     */
    private boolean hasApplications(TreeObjectNode theTreeObjectNode)
    {
        Enumeration anEnum = theTreeObjectNode.getChildren();
        while (anEnum.hasMoreElements())
        {
            TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
            // Matches by suffix, so any type ending with "APPLICATION" counts. Visibility is not
            // checked here.
            if (anObject.getType().endsWith("APPLICATION"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Traverses the tree by the provided node and calls the appropriate methods
     * based on object type. Storing data to be added to the script-string.
     *
     * @param theTreeObjectNode The <code>TreeObjectNode</code> to fetch
     * resources from.
     * @return The string with all resources.
     */
    private StringBuilder getResources(TreeObjectNode theTreeObjectNode)
    {
        // Each list keeps first-seen order, and an identifier already present is not added again.
        List<String> anInputChannelList = new ArrayList<>();
        List<String> anOutputChannelList = new ArrayList<>();
        List<String> aParameterList = new ArrayList<>();
        List<String> aCurveList = new ArrayList<>();
        List<String> aCalendarList = new ArrayList<>();
        // Keyed by identifier so a channel appears once. HashMap iteration order means CHANNELS
        // entries do not follow tree order.
        Map<String, String> aChannelList = new HashMap<>();
        List<String> anAlarmGroupList = new ArrayList<>();
        List<String> anAlarmList = new ArrayList<>();
        List<String> anAlarmBlockList = new ArrayList<>();
        Enumeration anEnum = theTreeObjectNode.getChildren();
        while (anEnum.hasMoreElements())
        {
            TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
            List<DrawableObject> anObjectList = anObject.getDrawableObjects();
            getNumOfDrawableObjects(anObjectList);
            // A string switch throws NullPointerException on a null type. Types not listed are
            // ignored.
            switch (anObject.getType())
            {
                case "CHANNEL":
                    if (!aChannelList.containsKey(anObject.getIdentifier()))
                    {
                        StringBuilder aChannel = new StringBuilder();
                        // Channel entries without an identifier are left out.
                        if (anObject.getIdentifier() != null)
                        {
                            aChannel.append(anObject.getIdentifier());
                            // The entry becomes identifier plus its alarm list, e.g. "T1 ALARMS
                            // A1, A2".
                            aChannel.append(getAlarms(anObject));
                            aChannelList.put(anObject.getIdentifier(), aChannel.toString());
                        }
                    }
                    break;
                case "ALARMGROUP":
                    if (!anAlarmGroupList.contains(anObject.getIdentifier()))
                    {
                        anAlarmGroupList.add(anObject.getIdentifier());
                    }
                    break;
                case "PARAMETER":
                    if (!aParameterList.contains(anObject.getIdentifier()))
                    {
                        aParameterList.add(anObject.getIdentifier());
                    }
                    break;
                case "CURVE":
                    if (!aCurveList.contains(anObject.getIdentifier()))
                    {
                        aCurveList.add(anObject.getIdentifier());
                    }
                    break;
                case "INCHANNEL":
                    if (!containsChannel(anInputChannelList, anObject.getIdentifier()))
                    {
                        StringBuilder aChannel = new StringBuilder();
                        if (anObject.getIdentifier() != null)
                        {
                            aChannel.append(anObject.getIdentifier());
                            aChannel.append(getAlarms(anObject));
                            anInputChannelList.add(aChannel.toString());
                        }
                    }
                    break;
                case "OUTCHANNEL":
                    if (!containsChannel(anOutputChannelList, anObject.getIdentifier()))
                    {
                        StringBuilder aChannel = new StringBuilder();
                        if (anObject.getIdentifier() != null)
                        {
                            aChannel.append(anObject.getIdentifier());
                            aChannel.append(getAlarms(anObject));
                            anOutputChannelList.add(aChannel.toString());
                        }
                    }
                    break;
                case "TIMESCHEDULE":
                    if (!aCalendarList.contains(anObject.getIdentifier()))
                    {
                        aCalendarList.add(anObject.getIdentifier());
                    }
                    break;
                case "ALARMBLOCK":
                    if (!anAlarmBlockList.contains(anObject.getIdentifier()))
                    {
                        anAlarmBlockList.add(anObject.getIdentifier());
                    }
                    break;
            }
        }
        StringBuilder aResources = new StringBuilder();

        // Section order is fixed. Empty sections produce no header and no lines.
        appendToResources("INPUTS", anInputChannelList, aResources);
        appendToResources("OUTPUTS", anOutputChannelList, aResources);
        appendToResources("PARAMETERS", aParameterList, aResources);
        appendToResources("CURVES", aCurveList, aResources);
        appendToResources("CALENDARS", aCalendarList, aResources);
        appendToResources("CHANNELS", aChannelList, aResources);
        appendToResources("ALARMGROUPS", anAlarmGroupList, aResources);
        appendToResources("ALARMS", anAlarmList, aResources);

        return aResources;
    }

    /**
     * Traverse childnodes for the specific object to find Alarms related to the
     * Object.
     *
     * @param anObject The object to search under
     * @return String consisting of listed alarms.
     */
    private String getAlarms(TreeObjectNode anObject)
    {
        // The first alarm gets the " ALARMS " prefix and later ones ", ". Only direct AlarmNode
        // children count, and none gives an empty string.
        boolean aFirstAlarm = true;
        StringBuilder anAlarmString = new StringBuilder();
        Enumeration anEnum = anObject.getChildren();
        while (anEnum.hasMoreElements())
        {
            TreeObjectNode aNode = (TreeObjectNode) anEnum.nextElement();
            if (aNode instanceof AlarmNode)
            {
                if (aFirstAlarm)
                {
                    anAlarmString.append(" ALARMS ").append(aNode.getIdentifier());
                    aFirstAlarm = false;
                }
                else
                {
                    anAlarmString.append(", ").append(aNode.getIdentifier());
                }
            }
        }
        return anAlarmString.toString();
    }

    /**
     * Checks whether a channel entry with the given identifier, with or
     * without an alarm list, is already in the list.
     *
     * @param theChannelList The stored channel entries.
     * @param theIdentifier The identifier to look for.
     * @return true if an entry for the identifier exists.
     */
    private boolean containsChannel(List<String> theChannelList, String theIdentifier)
    {
        for (String aChannel : theChannelList)
        {
            if (aChannel.equals(theIdentifier) || aChannel.startsWith(theIdentifier + " ALARMS "))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Helper method to append the section+list to the <tt>StringBuilder</tt>.
     * The output would be something like this string:
     *
     * INPUTS IN1; IN2;
     *
     * @param theResource The section name.
     * @param theResourceList The identifiers of the section.
     * @param theResources The builder to append to.
     */
    private void appendToResources(
            String theResource,
            List<String> theResourceList,
            StringBuilder theResources)
    {
        // Actual format: "\tINPUTS\n\t\tIN1;\n\t\tIN2;\n". The header is written only for a
        // non-empty list.
        if (theResourceList.size() > 0)
        {
            theResources.append("\t").append(theResource).append("\n");
        }
        for (String anIdentifier : theResourceList)
        {
            theResources.append("\t\t").append(anIdentifier).append(";\n");
        }
    }

    /**
     * Helper method to append the section+list to the <tt>StringBuilder</tt>.
     * The output would be something like this string:
     *
     * INPUTS IN1; IN2;
     *
     * The map is emptied while appending.
     *
     * @param theResource The section name.
     * @param theResourceList The entries of the section.
     * @param theResources The builder to append to.
     */
    private void appendToResources(
            String theResource,
            Map<String, String> theResourceList,
            StringBuilder theResources)
    {
        if (theResourceList.size() > 0)
        {
            theResources.append("\t").append(theResource).append("\n");
        }
        // Entries are removed through the iterator while writing, which is the permitted way to
        // remove during iteration. The map is empty afterwards.
        Iterator it = theResourceList.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry pairs = (Map.Entry) it.next();
            theResources.append("\t\t").append(pairs.getValue()).append(";\n");
            it.remove();
        }
    }

    /**
     * Returns a list of SUBAPPLICATIONS.
     *
     * @param theTreeObjectNode The node whose children are checked.
     * @return The SUBAPPLICATIONS section, or empty if there are none.
     */
    private StringBuilder getSubApplications(TreeObjectNode theTreeObjectNode)
    {
        StringBuilder aSubApps = new StringBuilder();
        Enumeration anEnum = theTreeObjectNode.getChildren();
        while (anEnum.hasMoreElements())
        {
            TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
            // Only visible application children are listed.
            if (anObject.isVisibleInGraph() && anObject.getType().endsWith("APPLICATION"))
            {
                aSubApps.append("\t\t").append(anObject.getIdentifier()).append(";\n");
            }
        }
        // The header is inserted in front only once at least one entry exists.
        if (aSubApps.length() > 0)
        {
            aSubApps.insert(0, "\tSUBAPPLICATIONS\n");
        }
        return aSubApps;
    }

    /**
     * Returns a list of VARIABLES.
     *
     * @param theTreeObjectNode The <code>TreeObjectNode</code> to fetch
     * resources from.
     * @return The VAR section, or empty if there are none.
     */
    private StringBuilder getVars(TreeObjectNode theTreeObjectNode)
    {
        StringBuilder aVars = new StringBuilder();
        Enumeration anEnum = theTreeObjectNode.getChildren();
        while (anEnum.hasMoreElements())
        {
            TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
            // getNewVars may return null. Empty strings are skipped.
            List<String> aVarList = anObject.getNewVars();
            if (aVarList != null)
            {
                for (String string : aVarList)
                {
                    if (!string.equals(""))
                    {
                        aVars.append("\t\t").append(string).append(";\n");
                    }
                }
            }
        }
        if (aVars.length() > 0)
        {
            aVars.insert(0, "\tVAR\n");
        }
        return aVars;
    }

    /**
     * Returns a list of BUFFER.
     *
     * @param theTreeObjectNode The node whose children are checked.
     * @return The BUFFER section, or empty if there are none.
     */
    private StringBuilder getBuffers(TreeObjectNode theTreeObjectNode)
    {
        StringBuilder aBuffers = new StringBuilder();
        Enumeration anEnum = theTreeObjectNode.getChildren();
        while (anEnum.hasMoreElements())
        {
            TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
            String aBuffer = anObject.getBuffer();
            // Buffer text is appended as given, without the ';' that VAR entries get.
            if (aBuffer != null && !aBuffer.equals(""))
            {
                aBuffers.append("\t\t").append(aBuffer).append("\n");
            }
        }
        if (aBuffers.length() > 0)
        {
            aBuffers.insert(0, "\tBUFFER\n");
        }
        return aBuffers;
    }

    /**
     * Prepares all expressions for each <code>Application</code> and marks
     * them as unused.
     *
     * @param theApplication The main application.
     */
    private void prepareApplicationExpressions(TreeObjectNode theApplication)
    {
        // Every Application drawable is re-prepared and marked unused before any statement is
        // built.
        List<Application> anApplicationList = theApplication.getDrawableObjects(Application.class);
        for (Application anApplication : anApplicationList)
        {
            anApplication.prepareExpression();
            anApplication.setExpressionAsUsed(false);
        }
    }

    /**
     * Get the <code>IOObject</code>s of the channel, outchannel and ackall
     * nodes under theTreeObjectNode, together with the alarms of the channels,
     * outchannels and inchannels.
     *
     * @param theTreeObjectNode The <code>TreeObjectNode</code> to fetch
     * resources from.
     * @return The list of found <code>IOObject</code>s.
     */
    private List<IOObject> getChildren(TreeObjectNode theTreeObjectNode)
    {
        List<TreeObjectNode> aNodeList = new ArrayList<>();
        List<TreeObjectNode> aTmpList = new ArrayList<>();

        // This order (channels, outchannels, their alarms, inchannel alarms, ackall) decides the
        // order of statements in the script.
        aNodeList.addAll(theTreeObjectNode.getTreeObjectNodes("CHANNEL"));
        aNodeList.addAll(theTreeObjectNode.getTreeObjectNodes("OUTCHANNEL"));
        for (TreeObjectNode aChannel : aNodeList)
        {
            aTmpList.addAll(aChannel.getTreeObjectNodes("ALARM"));
        }
        aNodeList.addAll(aTmpList);

        // Only the alarms of INCHANNEL nodes are taken, not the inchannel nodes themselves.
        aTmpList = theTreeObjectNode.getTreeObjectNodes("INCHANNEL");
        for (TreeObjectNode anInChannel : aTmpList)
        {
            aNodeList.addAll(anInChannel.getTreeObjectNodes("ALARM"));
        }

        aNodeList.addAll(theTreeObjectNode.getTreeObjectNodes("ACKALL"));

        List<IOObject> anIOObjectList = new ArrayList<>();

        for (TreeObjectNode aTreeObjectNode : aNodeList)
        {
            List<DrawableObject> anObjectList = aTreeObjectNode.getDrawableObjects();
            for (DrawableObject aDrawableObject : anObjectList)
            {
                // Drawables that are not IOObjects are skipped.
                if (aDrawableObject instanceof IOObject)
                {
                    anIOObjectList.add((IOObject) aDrawableObject);
                }
            }
        }

        return anIOObjectList;
    }

    /**
     * Generates the String for a specific statement ("PRESTATEMENT",
     * "EXPRESSION" or "POSTSTATEMENT") from all objects whose input is
     * connected.
     *
     * TODO MAKE THIS INTO AN ENUM!!!
     *
     * @param theStatement The statement to fetch
     * @param theApplication The main application.
     * @return The whole string for the specific statement
     */
    private String getStatement(
            String theStatement,
            TreeObjectNode theApplication)
    {
        StringBuilder anExpressions = new StringBuilder();
        // The list is rebuilt on every call in the same order, so the three statement kinds line
        // up object by object.
        List<IOObject> anIOObjectList = getChildren(theApplication);
        for (IOObject anIOObject : anIOObjectList)
        {
            // Objects whose first input is not connected contribute nothing to any statement.
            if (isInputConnected(anIOObject))
            {
                switch (theStatement)
                {
                    case "PRESTATEMENT":
                        anExpressions.append(anIOObject.getPrestatement(""));
                        break;
                    case "EXPRESSION":
                        // The ';' is appended so that indent can split expressions apart. Pre- and
                        // poststatements get no separator.
                        anExpressions.append(anIOObject.getExpression("OUT1")).append(";");
                        break;
                    case "POSTSTATEMENT":
                        anExpressions.append(anIOObject.getPoststatement(""));
                        break;
                }
            }
        }
        return anExpressions.toString();
    }

    /**
     * Return a <code>String</code> with all unused applications.
     *
     * @param theApplication The main application.
     * @return all unused applications.
     */
    private String getUnusedApplications(TreeObjectNode theApplication)
    {
        StringBuilder anUnusedApps = new StringBuilder();

        Enumeration anEnum = theApplication.getChildren();
        while (anEnum.hasMoreElements())
        {
            TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
            if (anObject.isVisibleInGraph() && anObject.getType().endsWith("APPLICATION"))
            {
                // getObject(0) must be an IOObject or the cast throws. A used application has its
                // flag cleared and is left out of the unused list.
                if (((IOObject) anObject.getObject(0)).isExpressionUsed())
                {
                    ((IOObject) anObject.getObject(0)).setExpressionAsUsed(false);
                    continue;
                }
                String anExpression = ((IOObject) anObject.getObject(0)).getNewInExpression();
                anExpression = anExpression.substring(0, anExpression.length());
                anUnusedApps.append(anExpression);
            }
        }
        return anUnusedApps.toString();
    }

    /**
     * Checks if the first input connectionpoint is connected.
     *
     * @param theChannel The object to check.
     * @return true if the first input point has a connection.
     */
    private boolean isInputConnected(DrawableObject theChannel)
    {
        // The cast requires an IOObject. Only the first input point is checked, and an object with
        // no input points counts as unconnected.
        List<ConnectionPoint> anInputCPList = ((IOObject) theChannel).getInputPoints();
        if (anInputCPList.size() > 0)
        {
            return (anInputCPList.get(0).hasConnection());
        }
        return false;
    }

    /**
     * Indents the given script. <p> Splits the statements into separate lines,
     * and indents them.</p>
     *
     * <p>This is done by splitting on the ; in the string, trimming each
     * individual statement and listing it.</p>
     *
     * @param theStatement The statements to indent.
     * @return The indented statements.
     */
    private String indent(String theStatement)
    {
        // Newlines and tabs are removed without a space in their place, so "a\nb" becomes "ab".
        // For example, "x := 1;\n\ty := 2;" yields "\t\tx := 1;\n\t\ty := 2;\n".
        theStatement = theStatement.replace("\n", "");
        theStatement = theStatement.replace("\t", "");
        StringBuilder aNewStatements = new StringBuilder();
        String[] aStmtArray = theStatement.split(";");
        for (String aStmt : aStmtArray)
        {
            aStmt = aStmt.trim();
            if (!aStmt.equals(""))
            {
                aNewStatements.append("\t\t").append(aStmt).append(";\n");
            }
        }
        return aNewStatements.toString();
    }

    /**
     * Gets the number of <code>DrawableObject</code> in the list.
     *
     * @param anObjectList The list to search in.
     * @return the number of objects, at least 1.
     */
    private int getNumOfDrawableObjects(List<DrawableObject> anObjectList)
    {
        // An empty list counts as one object.
        int aNum = anObjectList.size();
        if (aNum == 0)
        {
            return 1;
        }
        else
        {
            return aNum;
        }
    }
}
