package se.ixtetia.wmultra.ixtetia_views;

/** **************************************************************************************************<BR>
 * Interface to be used for selecting nodes and the application used from tree<BR>
 * ************************************************************************************************** */
public interface NodeSelectedSubject {

	/**
	 * Event codes passed to notifyNodeObservers and delivered to NodeSelectedObserver.nodeEvent.
	 * Each value must stay distinct; the codes run from 0 to 10, so a new event needs an unused
	 * number.
	 */
	public static final int APPLICATION_OPENED = 0;		// Application opened
	public static final int APPLICATION_RESIZED = 1;
	public static final int APPLICATION_UPDATED = 2;	// App update
	public static final int APPLICATION_MODIFIED = 3;
	public static final int NODE_SELECTED = 4;			// Node selected
	public static final int NODE_DELETED = 5;			// Node deleted
	public static final int NODE_ADDED = 6;
	public static final int SELECTED_NODES_CLEARED = 7;
	public static final int REFRESH_GUI = 8;			// Refresh gui
	public static final int APPLICATION_RELOADED = 9;
	public static final int APPLET_STARTED = 10;		// used for startup

	public void registerNodeSelectedObserver(NodeSelectedObserver theObserver);

	public void removeNodeSelectedObserver(NodeSelectedObserver theObserver);

	public void notifyNodeObservers(int nodeEvent);
}
