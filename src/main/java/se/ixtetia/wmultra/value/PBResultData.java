/*
 * Immutable holder for a result string and a logout flag; the flag can only be set by building a
 * new instance from the result text.
 */
package se.ixtetia.wmultra.value;

public class PBResultData {
	private final String result;
	private final boolean logout;
	private PBResultData(String result, boolean logout) {
		this.result = result;
		this.logout = logout;
	}
	
	public PBResultData(String result) {
		this(result, false);
	}
	
	public PBResultData() {
		this("", false);
	}
	
	/**
	 * Returns a new copy instead of changing this one; a null result gives false rather than
	 * throwing.
	 */
	public PBResultData setLogoutIfContainsString(String string) {
		return new PBResultData(result, result == null ? false : result.contains(string));
	}
	
	public String getResult() {
		return result;
	}
	
	public boolean isLogout() {
		return logout;
	}
}
