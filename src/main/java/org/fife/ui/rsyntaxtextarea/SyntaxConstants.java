/*
 * Declares MIME-type-like string keys, each naming a syntax style the editor can select.
 */
package org.fife.ui.rsyntaxtextarea;

public interface SyntaxConstants {
	
	public static final String SYNTAX_STYLE_UNIX_SHELL = "text/unix";
	public static final String SYNTAX_STYLE_NONE = "text/plain";
	public static final String SYNTAX_STYLE_ULTRA_PLATFORM_SCRIPT = "text/ups";

}
