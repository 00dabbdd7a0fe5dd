/*
 * Prefixes that getSortString methods put before names; for example, a curve named Flow sorts as
 * "70 - Flow". The two empty prefixes add nothing.
 */
package se.ixtetia.wmultra.nodes;

public class NodeSortOrder {

	public static final String ApplicationSortOrder = "20 - ";
	public static final String IOUnitSortOrder = "90 - ";
	public static final String IOGroupSortOrder = "";
	public static final String IOChannelSortOrder = "";
	public static final String AlarmGroupSortOrder = "30 - ";
	public static final String AlarmSortOrder = "40 - ";
	public static final String CalendarGroupSortOrder = "50 - ";
	public static final String ChannelGroupSortOrder = "60 - ";
	public static final String CurveGroupSortOrder = "70 - ";
}
