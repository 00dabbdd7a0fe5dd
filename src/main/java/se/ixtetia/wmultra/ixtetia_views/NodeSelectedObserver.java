package se.ixtetia.wmultra.ixtetia_views;

/** **************************************************************************************************<BR>
 * Interface to be used by views, which shall be activated from changes in selected application<BR>
 * ************************************************************************************************** */
public interface NodeSelectedObserver {

	/** **********************************************************************************************<BR>
	 * Mandatory method <BR>
	 * events available: 
	 * 		NODE_SELECTED<BR>
	 * 		APPLICATION_MODIFIED<BR>
	 * 
	 * @param theEvent 
	 * ********************************************************************************************** */
	public void nodeEvent(int theEvent);

}
