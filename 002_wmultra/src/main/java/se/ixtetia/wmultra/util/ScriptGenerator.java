/*
 * Builds the script text for one application node of the tree. The output is a header line,
 * resource sections, a list of sub-applications and a Main routine, and it always ends with END
 * APPLICATION. generateScript calls the helpers in a fixed order, and most of them walk only the
 * node's direct children. prepareApplicationExpressions must run before the statements are built,
 * because it resets the expression and used flag of every Application drawable.
 * getUnusedApplications later reads and clears that used flag. When a node has no resource lines
 * and no application-typed children, only the header and end lines are written.
 */
package se.ixtetia.wmultra.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.ixtetia.wmultra.drawableobjects.Application;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.nodes.AlarmNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * <p>Generate Wishmaker script that is needed to execute the program.</p>
 */
public enum ScriptGenerator {
	/**
	 * The single enum constant is the instance. The enum holds no fields, so all state it works on
	 * lives in the tree nodes and their drawables.
	 */
	INSTANCE;

	/**
	 * Main entry point for generating script.
	 */
	public StringBuilder generateScript(TreeObjectNode theApplication) {

		// The header "APPLICATION <id>" and the closing "END APPLICATION;" are written whether or
		// not the body is generated.
		StringBuilder aRoutine = new StringBuilder();
		aRoutine.append("APPLICATION ").append(theApplication.getIdentifier()).
				append("\n");

		StringBuilder aResourceString = getResources(theApplication);
		// The body is skipped when no resource section was produced and no child type ends in
		// APPLICATION. In that case the node's variables, buffers and statements are not written
		// at all.
		if (!aResourceString.toString().equals("") || hasApplications(
				theApplication)) {
			aRoutine.append(aResourceString);
			aRoutine.append(getSubApplications(theApplication));
			aRoutine.append("\tROUTINE Main\n");
			aRoutine.append(getVars(theApplication));

			aRoutine.append(getBuffers(theApplication));
			aRoutine.append("\tBEGIN\n");
			// This must come before the three getStatement calls and getUnusedApplications, since
			// it resets every Application's expression and clears its used flag first.
			prepareApplicationExpressions(theApplication); //Set the input expressions of all Applications.
			// Each call rebuilds the child list through getChildren. Prestatements and
			// poststatements are appended as returned, while the expressions and
			// unused-application text pass through indent.
			String anExpression = getStatement("EXPRESSION", theApplication);
			String aPrestatement = getStatement("PRESTATEMENT", theApplication);
			String aPoststatement = getStatement("POSTSTATEMENT", theApplication);
			String anUnusedApp = getUnusedApplications(theApplication);
			aRoutine.append(aPrestatement);
			aRoutine.append(indent(anExpression));
			aRoutine.append(indent(anUnusedApp));
			aRoutine.append(aPoststatement);
			aRoutine.append("\tEND;\n");
		}
		aRoutine.append("END APPLICATION;\n");
		return aRoutine;
	}

	/**
	 * Only direct children are checked, and any type ending in APPLICATION counts. Visibility in
	 * the graph is not considered, unlike in getSubApplications.
	 */
	private boolean hasApplications(TreeObjectNode theTreeObjectNode) {
		Enumeration<? extends TreeObjectNode> anEnum = theTreeObjectNode.
				getChildren();
		while (anEnum.hasMoreElements()) {
			TreeObjectNode anObject = anEnum.nextElement();
			if (anObject.getType().endsWith("APPLICATION")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the resources of a WishMaker Application.
	 *
	 * @param theTreeObjectNode The Application
	 * @return Script with resources.
	 */
	private StringBuilder getResources(TreeObjectNode theTreeObjectNode) {
		// The lists keep first-seen order and drop duplicate identifiers through a linear contains
		// check. CHANNEL entries go into a HashMap, so the CHANNELS section follows hash order
		// rather than tree order.
		List<String> anInputChannelList = new ArrayList<String>();
		List<String> anOutputChannelList = new ArrayList<String>();
		List<String> aParameterList = new ArrayList<String>();
		List<String> aCurveList = new ArrayList<String>();
		List<String> aCalendarList = new ArrayList<String>();
		Map<String, String> aChannelList = new HashMap<String, String>();
		List<String> anAlarmGroupList = new ArrayList<String>();
		List<String> anAlarmList = new ArrayList<String>();
		List<String> anAlarmBlockList = new ArrayList<String>();

		Enumeration<? extends TreeObjectNode> anEnum = theTreeObjectNode.
				getChildren();
		while (anEnum.hasMoreElements()) {
			TreeObjectNode anObject = anEnum.nextElement();
			List<DrawableObject> anObjectList = anObject.getDrawableObjects();
			getNumOfDrawableObjects(anObjectList);
			switch (anObject.getType()) {
			case "CHANNEL":
				// CHANNEL entries are keyed by bare identifier, and the value carries the alarm
				// suffix, for example "T1 ALARMS A1, A2". Nodes with a null identifier add
				// nothing.
				if (!aChannelList.containsKey(anObject.getIdentifier())) {
					StringBuilder aChannel = new StringBuilder();
					if (anObject.getIdentifier() != null) {
						aChannel.append(anObject.getIdentifier());
						aChannel.append(getAlarms(anObject));
						aChannelList.put(anObject.getIdentifier(), aChannel.
								toString());
					}
				}
				break;
			case "ALARMGROUP":
				if (!anAlarmGroupList.contains(anObject.getIdentifier())) {
					anAlarmGroupList.add(anObject.getIdentifier());
				}
				break;
			case "PARAMETER":
				if (!aParameterList.contains(anObject.getIdentifier())) {
					aParameterList.add(anObject.getIdentifier());
				}
				break;
			case "CURVE":
				if (!aCurveList.contains(anObject.getIdentifier())) {
					aCurveList.add(anObject.getIdentifier());
				}
				break;
			case "INCHANNEL":
				// The input and output lists store the decorated strings, so containsChannel is
				// needed to match a bare identifier against entries like "T1 ALARMS A1".
				if (!containsChannel(anInputChannelList, anObject.getIdentifier())) {
					StringBuilder aChannel = new StringBuilder();
					if (anObject.getIdentifier() != null) {
						aChannel.append(anObject.getIdentifier());
						aChannel.append(getAlarms(anObject));
						anInputChannelList.add(aChannel.toString());
					}
				}
				break;
			case "OUTCHANNEL":
				if (!containsChannel(anOutputChannelList, anObject.getIdentifier())) {
					StringBuilder aChannel = new StringBuilder();
					if (anObject.getIdentifier() != null) {
						aChannel.append(anObject.getIdentifier());
						aChannel.append(getAlarms(anObject));
						anOutputChannelList.add(aChannel.toString());
					}
				}
				break;
			case "TIMESCHEDULE":
				if (!aCalendarList.contains(anObject.getIdentifier())) {
					aCalendarList.add(anObject.getIdentifier());
				}
				break;
			case "ALARMBLOCK":
				if (!anAlarmBlockList.contains(anObject.getIdentifier())) {
					anAlarmBlockList.add(anObject.getIdentifier());
				}
			default:
				break;
			}
		}

		// Sections are written in this fixed order. A list with no entries produces neither a
		// header nor any lines.
		StringBuilder aResources = new StringBuilder();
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
	 * True if the list has an entry for the identifier, with or without an alarm suffix.
	 */
	private boolean containsChannel(List<String> theList, String theIdentifier) {
		// The trailing space in the prefix keeps "T1" from matching an entry "T10 ALARMS A1",
		// while "T1 ALARMS A1" and plain "T1" both match.
		for (String anEntry : theList) {
			if (anEntry.equals(theIdentifier)
					|| anEntry.startsWith(theIdentifier + " ALARMS ")) {
				return true;
			}
		}
		return false;
	}

	private String getAlarms(TreeObjectNode anObject) {
		// Only direct children that are AlarmNode instances count. The first gets the " ALARMS "
		// prefix and later ones ", ", so alarms A1 and A2 give " ALARMS A1, A2". With no alarms
		// the result is an empty string, leaving the bare identifier.
		boolean aFirstAlarm = true;
		StringBuilder anAlarmString = new StringBuilder();
		Enumeration<? extends TreeObjectNode> anEnum = anObject.getChildren();
		while (anEnum.hasMoreElements()) {
			TreeObjectNode aNode = anEnum.nextElement();
			if (aNode instanceof AlarmNode) {
				if (aFirstAlarm) {
					anAlarmString.append(" ALARMS ").append(aNode.
							getIdentifier());
					aFirstAlarm = false;
					continue;
				}
				anAlarmString.append(", ").append(aNode.getIdentifier());
			}
		}
		return anAlarmString.toString();
	}

	private void appendToResources(String theResource,
								   List<String> theResourceList,
								   StringBuilder theResources) {
		// The header line appears only for a non-empty list. Each entry becomes "\t\t<id>;\n".
		if (theResourceList.size() > 0) {
			theResources.append("\t").append(theResource).append("\n");
		}
		for (String anIdentifier : theResourceList) {
			theResources.append("\t\t").append(anIdentifier).append(";\n");
		}
	}

	private void appendToResources(String theResource,
								   Map<String, String> theResourceList,
								   StringBuilder theResources) {
		// This version writes the map's values, not its keys. Because the iterator removes each
		// entry, the map passed in is empty afterwards.
		if (theResourceList.size() > 0) {
			theResources.append("\t").append(theResource).append("\n");
		}
		Iterator<Map.Entry<String, String>> it = theResourceList.entrySet().
				iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = it.next();
			theResources.append("\t\t").append(pairs.getValue()).append(";\n");
			it.remove(); // avoids a ConcurrentModificationException
		}
	}

	/**
	 * Only children that are visible in the graph and whose type ends in APPLICATION are listed.
	 * The SUBAPPLICATIONS header is inserted at the front only when at least one was found.
	 */
	private StringBuilder getSubApplications(TreeObjectNode theTreeObjectNode) {
		StringBuilder aSubApps = new StringBuilder();

		Enumeration<? extends TreeObjectNode> anEnum = theTreeObjectNode.
				getChildren();
		while (anEnum.hasMoreElements()) {
			TreeObjectNode anObject = anEnum.nextElement();
			if (anObject.isVisibleInGraph()) {
				if (anObject.getType().endsWith("APPLICATION")) {
					aSubApps.append("\t\t").append(anObject.getIdentifier()).
							append(";\n");
				}
			}
		}
		if (aSubApps.length() > 0) {
			aSubApps.insert(0, "\tSUBAPPLICATIONS\n");
		}
		return aSubApps;
	}

	private StringBuilder getVars(TreeObjectNode theTreeObjectNode) {
		StringBuilder aVars = new StringBuilder();

		Enumeration<? extends TreeObjectNode> anEnum = theTreeObjectNode.
				getChildren();
		while (anEnum.hasMoreElements()) {
			TreeObjectNode anObject = anEnum.nextElement();
			// getNewVars may return null. Empty strings are skipped, and each variable gets a
			// trailing semicolon here.
			List<String> aVarList = anObject.getNewVars();
			if (aVarList != null) {
				for (String string : aVarList) {
					if (!string.equals("")) {
						aVars.append("\t\t").append(string).append(";\n");
					}
				}
			}
		}
		if (aVars.length() > 0) {
			aVars.insert(0, "\tVAR\n");
		}
		return aVars;
	}

	private StringBuilder getBuffers(TreeObjectNode theTreeObjectNode) {
		StringBuilder aBuffers = new StringBuilder();

		Enumeration<? extends TreeObjectNode> anEnum = theTreeObjectNode.
				getChildren();

		while (anEnum.hasMoreElements()) {
			TreeObjectNode anObject = anEnum.nextElement();
			// Buffer text is appended as-is, with no semicolon added, unlike the variables. Null
			// and empty buffers are skipped.
			String aBuffer = anObject.getBuffer();

			if (aBuffer != null && !aBuffer.equals("")) {
				aBuffers.append("\t\t").append(aBuffer).append("\n");
			}
		}
		if (aBuffers.length() > 0) {
			aBuffers.insert(0, "\tBUFFER\n");
		}
		return aBuffers;
	}

	/**
	 * Initialize the expressions of all applications and mark them as unused.
	 */
	private void prepareApplicationExpressions(TreeObjectNode theApplication) {
		// Only drawables of class Application are selected. Each one rebuilds its expression and
		// starts out marked as unused.
		List<Application> anApplicationList = theApplication.getDrawableObjects(
				Application.class);
		for (Application anApplication : anApplicationList) {
			anApplication.prepareExpression();
			anApplication.setExpressionAsUsed(false);
		}

	}

	/**
	 * Get the channel, alarm and ack-all children of an Application.
	 * 
	 * @param theTreeObjectNode Application
	 * @return List of DrawableObjects (IOObject) of the Application's children.
	 */
	private List<IOObject> getChildren(TreeObjectNode theTreeObjectNode) {
		//Get all left side children of the Application.
		List<TreeObjectNode> aNodeList =
				new ArrayList<TreeObjectNode>();
		// The resulting order is CHANNEL and OUTCHANNEL nodes, then their alarms, then the alarms
		// of INCHANNEL nodes (not the INCHANNEL nodes themselves), then ACKALL nodes. This order
		// sets the order of the generated statements.
		List<TreeObjectNode> aTmpList =
				new ArrayList<TreeObjectNode>();
		aNodeList.addAll(theTreeObjectNode.getTreeObjectNodes("CHANNEL"));
		aNodeList.addAll(theTreeObjectNode.getTreeObjectNodes("OUTCHANNEL"));

		for (TreeObjectNode anInChannel : aNodeList) {
			aTmpList.addAll(anInChannel.getTreeObjectNodes("ALARM"));
		}
		aNodeList.addAll(aTmpList);

		// Reassigning aTmpList rather than clearing it leaves the alarm nodes already added to
		// aNodeList untouched.
		aTmpList = theTreeObjectNode.getTreeObjectNodes("INCHANNEL");
		for (TreeObjectNode anInChannel : aTmpList) {
			aNodeList.addAll(anInChannel.getTreeObjectNodes("ALARM"));
		}
		aNodeList.addAll(theTreeObjectNode.getTreeObjectNodes("ACKALL"));

		List<IOObject> anIOObjectList = new ArrayList<IOObject>();
		// Only IOObject drawables are kept, and any other drawable types are dropped.
		for (TreeObjectNode aTreeObjectNode : aNodeList) {
			List<DrawableObject> anObjectList = aTreeObjectNode.
					getDrawableObjects();
			for (DrawableObject aDrawableObject : anObjectList) {
				if (aDrawableObject instanceof IOObject) {
					anIOObjectList.add((IOObject) aDrawableObject);
				}
			}
		}
		return anIOObjectList;
	}

	/**
	 * Create the expressions/statements for a specified object (application).
	 * All left side children with a connected input are used
	 * to create input and output statements.
	 *
	 * @param theStatement             EXPRESSION, PRESTATEMENT or
	 *                                 POSTSTATEMENT
	 * @param theApplication Obejct to use for creating the expressions.
	 * @return A string with the expressions.
	 */
	private String getStatement(String theStatement,
								TreeObjectNode theApplication) {
		StringBuilder anExpressions = new StringBuilder();
		List<IOObject> anIOObjectList = getChildren(theApplication);
		for (IOObject anIOObject : anIOObjectList) {
			// An object whose first input point has no connection, or which has no input points,
			// contributes nothing. Expressions get a ";" appended so that indent can split them
			// into separate lines.
			if (isInputConnected(anIOObject)) {
				switch (theStatement) {
				case "PRESTATEMENT":
					String aPS = anIOObject.getPrestatement("");
					anExpressions.append(aPS);
					break;
				case "EXPRESSION":
					String anE = anIOObject.getExpression("OUT1");
					anExpressions.append(anE).append(";");
					break;
				case "POSTSTATEMENT":
					String aPoS = anIOObject.getPoststatement("");
					anExpressions.append(aPoS);
					break;
				default:
					break;
				}
			}
		}
		return anExpressions.toString();
	}

	private String getUnusedApplications(TreeObjectNode theApplication) {
		StringBuilder anUnusedApps = new StringBuilder();
		Enumeration<? extends TreeObjectNode> anEnum = theApplication.
				getChildren();
		while (anEnum.hasMoreElements()) {
			TreeObjectNode anObject = anEnum.nextElement();
			if (anObject.isVisibleInGraph()) {
				if (anObject.getType().endsWith("APPLICATION")) {

					// Only the first drawable is consulted, and it is cast to IOObject. An
					// application whose expression was already used is skipped, and its flag is
					// reset to false.
					if (((IOObject) anObject.getDrawableObject(0)).
							isExpressionUsed()) {
						((IOObject) anObject.getDrawableObject(0)).
								setExpressionAsUsed(false);
						continue;
					}

					// Unused applications contribute their new input expression, which
					// generateScript then splits and re-indents through indent.
					String anExpression = ((IOObject) anObject.
							getDrawableObject(0)).
									getNewInExpression();
					anExpression = anExpression.substring(0, anExpression.
							length());

					anUnusedApps.append(anExpression);
				}
			}
		}
		return anUnusedApps.toString();
	}

	/**
	 * Check if the input has any connections.
	 *
	 * @param theChannel Object to check.
	 * @return True if input has connections, else false.
	 */
	private boolean isInputConnected(DrawableObject theChannel) {
		// Only the first input point decides. For example, a second connected point with the first
		// unconnected still yields false.
		List<ConnectionPoint> anInputCPList = ((IOObject) theChannel).
				getInputPoints();
		if (anInputCPList.size() > 0) {
			return anInputCPList.get(0).hasConnection();
		}
		return false;
	}

	/**
	 * Make the statements fit well in the generated file.
	 */
	private String indent(String theStatement) {
		// All newlines and tabs are removed, even inside a statement, so "x\ty" becomes "xy". The
		// text is then split on ";", trimmed, and empty pieces are dropped. For example,
		// "a:=1;\n\tb:=2;;" becomes "\t\ta:=1;\n\t\tb:=2;\n".
		theStatement = theStatement.replace("\n", "");
		theStatement = theStatement.replace("\t", "");
		StringBuilder aNewStatements = new StringBuilder();

		String[] aStmtArray = theStatement.split(";");
		for (String aStmt : aStmtArray) {
			aStmt = aStmt.trim();
			if (!aStmt.equals("")) {
				aNewStatements.append("\t\t").append(aStmt).append(";\n");
			}
		}

		return aNewStatements.toString();
	}

	/**
	 * Returns the list size, or 1 for an empty list. For example, an empty list gives 1 and three
	 * objects give 3.
	 */
	private int getNumOfDrawableObjects(List<DrawableObject> anObjectList) {
		int aNum = anObjectList.size();
		if (aNum == 0) {
			return 1;
		}
		return aNum;
	}
}
