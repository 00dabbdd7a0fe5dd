/*
 * Splits one line of script text into highlighted tokens for an RSyntaxTextArea editor.
 * getTokenList walks the characters with a state machine held in currentTokenType and
 * currentTokenStart, and emits tokens through addToken. addToken swaps any identifier that matches
 * a key in the map built by getWordsToHighlight for the token type stored there. Each line is
 * scanned on its own, except that an unclosed double-quoted string is left as the line's last
 * token type. The next call then receives that type as startTokenType and resumes inside the
 * string.
 */
package org.fife.ui.rsyntaxtextarea.modes;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.AbstractTokenMaker;
import org.fife.ui.rsyntaxtextarea.RSyntaxUtilities;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMap;

public class UltraPlatformScriptTokenMaker extends AbstractTokenMaker {
	
	/**
	 * Characters that end any token and are emitted alone as SEPARATOR tokens; indexOf returning
	 * above -1 means the character is one of them.
	 */
	protected final String separators = "()";
	/**
	 * Characters that also end any token and are emitted alone, but typed IDENTIFIER. addToken
	 * therefore looks them up in the keyword map, where none is a key, and they remain eligible
	 * for occurrence marking.
	 */
	protected final String separators2 = ".,;";
	
	/**
	 * Index into the segment's array where the token being built began; set afresh at the start of
	 * each getTokenList call.
	 */
	private int currentTokenStart;
	/**
	 * Type of the token being built; Token.NULL means no token is open and the next character
	 * starts one.
	 */
	private int currentTokenType;

	/**
	 * Retypes an identifier when the text from start to end, inclusive, is a key in
	 * wordsToHighlight; TokenMap.get gives -1 on a miss, which keeps IDENTIFIER. Since
	 * getTokenList ends identifiers only at whitespace, '"', '%' and the separator characters,
	 * "MAX(" yields the key MAX, but "x=MAX" is one identifier and is not matched.
	 */
	@Override
	public void addToken(Segment segment, int start, int end, int tokenType, int startOffset) {
		// This assumes all keywords, etc. were parsed as "identifiers."
		if (tokenType==Token.IDENTIFIER) {
			int value = wordsToHighlight.get(segment, start, end);
			if (value!=-1) {
				tokenType = value;
			}
		}
		super.addToken(segment, start, end, tokenType, startOffset);
	}
	
	/**
	 * Line comments open with '%' and have no closing marker, matching the '%' rule in
	 * getTokenList; languageIndex is ignored.
	 */
	@Override
	public String[] getLineCommentStartAndEnd(int languageIndex) {
		return new String[] {"%" , null };
	}
	
	/**
	 * Words found in the keyword map were already retyped by addToken to RESERVED_WORD or
	 * FUNCTION, so only unmatched identifiers take part in occurrence marking.
	 */
	@Override
	public boolean getMarkOccurrencesOfTokenType(int type) {
		return type == Token.IDENTIFIER || type == Token.VARIABLE;
	}

	/**
	 * Builds the keyword table that addToken consults through the inherited wordsToHighlight
	 * field; each key maps to the token type its identifier receives. A key must not begin with a
	 * digit, which opens a number token. It must also not contain whitespace, '"', '%' or any
	 * separator character, since each of these ends an identifier before the key could be matched
	 * whole.
	 */
	@Override
	public TokenMap getWordsToHighlight() {
		
		TokenMap tokenMap = new TokenMap();
		
		// Local copies of the only two token types used as map values.
		int reservedWord = Token.RESERVED_WORD;
		int function = Token.FUNCTION;

		// Ultra Platform Script Keywords ===========================================================================================
		// Main Keywords
		tokenMap.put("BEGIN",reservedWord);
		tokenMap.put("END",reservedWord);

		// Encapsulation Keywords
		tokenMap.put("ROUTINE",reservedWord);
		tokenMap.put("SUBROUTINE",reservedWord);

		// Variable Type Keywords
		tokenMap.put("VAR",reservedWord);
		tokenMap.put("BUFFER",reservedWord);
		tokenMap.put("OF",reservedWord);
		tokenMap.put("TYPEDEF",reservedWord);
		
		// Second Level Variable Keywords
		tokenMap.put("ISMANUALOVERRIDE",reservedWord);
		tokenMap.put("DEVICETYPE",reservedWord);
		tokenMap.put("TELEGRAM",reservedWord);
		tokenMap.put("SCHEDULER",reservedWord);
		tokenMap.put("MEAN",reservedWord);
		tokenMap.put("MAX",reservedWord);
		tokenMap.put("MIN",reservedWord);
		tokenMap.put("STD",reservedWord);
		tokenMap.put("MEDIAN",reservedWord);
		// Keys with digits such as Q1 still match, because after the first character getTokenList
		// keeps digits inside an identifier; a digit opens a number only when it begins a token.
		tokenMap.put("Q1",reservedWord);
		tokenMap.put("Q3",reservedWord);
		tokenMap.put("COUNT",reservedWord);
		
		tokenMap.put("INTERFACE",reservedWord);
		tokenMap.put("OBJECT",reservedWord);		
		tokenMap.put("GFBI",reservedWord);
		tokenMap.put("AEACOM",reservedWord);
		tokenMap.put("WMSHARE",reservedWord);

		// Query Keywords
		tokenMap.put("SELECT",reservedWord);
		tokenMap.put("ONLINE",reservedWord);
		tokenMap.put("ALL",reservedWord);
		tokenMap.put("SORT",reservedWord);
		tokenMap.put("BY",reservedWord);

		// Flow Keywords
		tokenMap.put("IF",reservedWord);
		tokenMap.put("THEN",reservedWord);
		tokenMap.put("ELSIF",reservedWord);
		tokenMap.put("ELSE",reservedWord);
		tokenMap.put("ENDIF",reservedWord);

		// Misc Script Related Keywords
		tokenMap.put("LOGENTRY",reservedWord);
		tokenMap.put("BREAKPOINT",reservedWord);

		// Application Keywords ========================================================
		// Main Keywords
		tokenMap.put("APPLICATION",reservedWord);
		tokenMap.put("INPUTS",reservedWord);
		tokenMap.put("OUTPUTS",reservedWord);
		tokenMap.put("PARAMETERS",reservedWord);
		tokenMap.put("CURVES",reservedWord);
		tokenMap.put("CALENDARS",reservedWord);
		tokenMap.put("CHANNELS",reservedWord);
		tokenMap.put("SUBVALUES",reservedWord);
		tokenMap.put("ALARMS",reservedWord);
		tokenMap.put("ALARMGROUPS",reservedWord);
		tokenMap.put("CONSTANTS",reservedWord);
		tokenMap.put("SUBAPPLICATIONS",reservedWord);
		tokenMap.put("AEADEVICE",reservedWord);
		
		// Misc Functions
		tokenMap.put("PRINT",function);
		tokenMap.put("CALL",function);

		// Defualt Types
		tokenMap.put("OBJECT",reservedWord);
		tokenMap.put("PARAMETER",reservedWord);
		tokenMap.put("PUBLIC",reservedWord);
		tokenMap.put("PRIVATE",reservedWord);
		tokenMap.put("NAMED",reservedWord);
		tokenMap.put("TYPEID",reservedWord);
		
		// Operators
		tokenMap.put("IS",reservedWord);
		tokenMap.put("MOD",reservedWord);
		tokenMap.put("AND",reservedWord);
		tokenMap.put("OR",reservedWord);
		tokenMap.put("XOR",reservedWord);
		tokenMap.put("NOT",reservedWord);
		
		// Math lib Keywords ========================================================================
		tokenMap.put("PI",reservedWord);
		tokenMap.put("TIME",reservedWord);
		// '_' keeps an identifier going, so TIME_YEAR reaches addToken as one token and can match.
		tokenMap.put("TIME_YEAR",reservedWord);
		tokenMap.put("TIME_MONTH",reservedWord);
		tokenMap.put("TIME_DAY",reservedWord);
		tokenMap.put("TIME_HOUR",reservedWord);
		tokenMap.put("TIME_MINUTE",reservedWord);
		tokenMap.put("TIME_SEC",reservedWord);
		tokenMap.put("TIME_DOF",reservedWord);
		tokenMap.put("TIME_DOY",reservedWord);
		tokenMap.put("TIME_DAYLIGTHSAVING",reservedWord);
		tokenMap.put("TIME_GMTOFF",reservedWord);
		tokenMap.put("RAND",reservedWord);
		tokenMap.put("RANDN",reservedWord);

		// Math lib Functions
		tokenMap.put("SIN",function);
		tokenMap.put("COS",function);
		tokenMap.put("TAN",function);
		tokenMap.put("ASIN",function);
		tokenMap.put("ACOS",function);
		tokenMap.put("ATAN",function);
		tokenMap.put("SINH",function);
		tokenMap.put("COSH",function);
		tokenMap.put("TANH",function);
		tokenMap.put("ROUND",function);
		tokenMap.put("FLOOR",function);
		tokenMap.put("CEIL",function);
		tokenMap.put("ABS",function);
		tokenMap.put("SIGN",function);
		tokenMap.put("SQRT",function);
		tokenMap.put("EXP",function);
		tokenMap.put("LN",function);
		tokenMap.put("LOG10",function);
		tokenMap.put("MAX",function);
		tokenMap.put("MIN",function);
		tokenMap.put("MEAN",function); 

		// Serial Lib ================================================================================
		tokenMap.put("BAUDRATE",reservedWord);
		tokenMap.put("PARITY",reservedWord);
		tokenMap.put("EVEN",reservedWord);
		tokenMap.put("ODD",reservedWord);
		tokenMap.put("NONE",reservedWord);
		tokenMap.put("STOPPBITS",reservedWord);
		tokenMap.put("CHRGAPTIMEOUT",reservedWord);
		tokenMap.put("CHECKSUM",reservedWord);
		tokenMap.put("XOR8",reservedWord);
		tokenMap.put("SUM8",reservedWord);
		tokenMap.put("ZSUM8",reservedWord);
		tokenMap.put("ZSUM16",reservedWord);
		tokenMap.put("SUM16",reservedWord);
		tokenMap.put("MODBUS",reservedWord);
		tokenMap.put("CRC16",reservedWord);
		tokenMap.put("CRC8",reservedWord);
		tokenMap.put("SKIP",reservedWord);
		tokenMap.put("SWAPPED",reservedWord);
		tokenMap.put("POLY",reservedWord);
		tokenMap.put("INIT",reservedWord);
		tokenMap.put("REFIN",reservedWord);
		tokenMap.put("REFOUT",reservedWord);
		
		// AEADevice Lib ============================================================================
		tokenMap.put("QUESTION",reservedWord);
		tokenMap.put("ANSWER",reservedWord);
		tokenMap.put("DATA",reservedWord);

		// Tronsmit Lib =============================================================================
		tokenMap.put("TRANSMIT",reservedWord);
		tokenMap.put("DEFAULT",reservedWord);
		tokenMap.put("TIMER",reservedWord);
		tokenMap.put("SETTINGS",reservedWord);
		tokenMap.put("FAILCOUNTER",reservedWord);

		// State Lib ================================================================================
		tokenMap.put("ISIDLE",reservedWord);
		tokenMap.put("ISENQUEUED",reservedWord);
		tokenMap.put("ISTRANSMITTED",reservedWord);
		tokenMap.put("ISDISABLED",reservedWord);
		
		// SYSSTAT Lib ==============================================================================
		tokenMap.put("SYSSTAT",reservedWord);
		tokenMap.put("User",reservedWord);
		tokenMap.put("Nice",reservedWord);
		tokenMap.put("System",reservedWord);
		tokenMap.put("Idle",reservedWord);
		tokenMap.put("IOWait",reservedWord);
		tokenMap.put("Irq",reservedWord);
		tokenMap.put("SoftIrq",reservedWord);
		tokenMap.put("Steal",reservedWord);
		tokenMap.put("Guest",reservedWord);
		tokenMap.put("GuestNice",reservedWord);
		tokenMap.put("OneMinLoad",reservedWord);
		tokenMap.put("FiveMinLoad",reservedWord);
		tokenMap.put("FifteenMinLoad",reservedWord);
		tokenMap.put("AppMotorLast",reservedWord);
		tokenMap.put("AppMotorAvg",reservedWord);
		tokenMap.put("AppMotorMin",reservedWord);
		tokenMap.put("AppMotorMax",reservedWord);
		tokenMap.put("AppMotorLeft",reservedWord);
		tokenMap.put("SQLiteMem",reservedWord);
		tokenMap.put("MemActive",reservedWord);
		tokenMap.put("MemMainBuffers",reservedWord);
		tokenMap.put("MemMainCached",reservedWord);
		tokenMap.put("MemMainActive",reservedWord);
		tokenMap.put("MemMainFree",reservedWord);
		tokenMap.put("MemMainTotal",reservedWord);
		tokenMap.put("ProgramUptime",reservedWord);

		// ALARMS Lib ================================================================================
		tokenMap.put("CLRMANUALOVERRIDE",reservedWord);
		tokenMap.put("SETMANUALOVERRIDE",reservedWord);
		tokenMap.put("BLOCKMANUALOVERRIDE",reservedWord);
		tokenMap.put("UNBLOCKMANUALOVERRIDE",reservedWord);
		tokenMap.put("MANUALOVERRIDE",reservedWord);
		tokenMap.put("DATE",reservedWord);
		tokenMap.put("MESSAGE",reservedWord);
		tokenMap.put("ACKNOWLEDGE",reservedWord);
		tokenMap.put("GROUP",reservedWord);
		tokenMap.put("ALIAS",reservedWord);
		tokenMap.put("ACKALARMS",reservedWord);

		// iQ Lib ===================================================================================
		tokenMap.put("SUM",function);
		tokenMap.put("FIRST",reservedWord);
		tokenMap.put("LAST",reservedWord);
		tokenMap.put("IQMEAN",reservedWord);

		// Buffer Lib (Deque) =======================================================================
		tokenMap.put("SIZE",reservedWord);
		tokenMap.put("MAXSIZE",reservedWord);
		tokenMap.put("FULL",reservedWord);
		tokenMap.put("TIMEOUT",reservedWord);

		// Formating Lib ===========================================================================
		tokenMap.put("SCIENTIFIC",reservedWord);
		tokenMap.put("FLOAT",reservedWord);
		tokenMap.put("INT",reservedWord);
		tokenMap.put("DEC1",reservedWord);
		tokenMap.put("DEC2",reservedWord);
		tokenMap.put("DEC3",reservedWord);
		tokenMap.put("DEC4",reservedWord);
		tokenMap.put("DEC5",reservedWord);

		// Enumeration types =======================================================================
		// Number Systems
		tokenMap.put("HEX",reservedWord);
		tokenMap.put("HEX8",reservedWord);
		tokenMap.put("ENUM",reservedWord);

		// Serial Types
		tokenMap.put("BYTE",reservedWord);
		tokenMap.put("SBYTE",reservedWord);
		tokenMap.put("WORD",reservedWord);
		tokenMap.put("RWORD",reservedWord);
		tokenMap.put("RINT",reservedWord);
		tokenMap.put("WORD32",reservedWord);
		tokenMap.put("RWORD32",reservedWord);
		tokenMap.put("INT32",reservedWord);
		tokenMap.put("RINT32",reservedWord);
		tokenMap.put("BSFLOAT",reservedWord);
		tokenMap.put("WSFLOAT",reservedWord);
		tokenMap.put("RFLOAT",reservedWord);
		tokenMap.put("DOUBLE",reservedWord);
		tokenMap.put("RDOUBLE",reservedWord);
		tokenMap.put("TIMESTAMP",reservedWord);

		// Device specific reserved words ============================================
		// XC1 specific Stats
		tokenMap.put("ProgamUptime",reservedWord);
		tokenMap.put("RootFsFree",reservedWord);
		tokenMap.put("RootFsTot",reservedWord);
		tokenMap.put("UltraFsFree",reservedWord);
		tokenMap.put("UltraFsTot",reservedWord);
		tokenMap.put("TmpFsFree",reservedWord);
		tokenMap.put("TmpFsTot",reservedWord);
		tokenMap.put("Uart0Tx",reservedWord);
		tokenMap.put("Uart0Rx",reservedWord);
		tokenMap.put("Uart1Tx",reservedWord);
		tokenMap.put("Uart1Rx",reservedWord);
		tokenMap.put("Uart2Tx",reservedWord);
		tokenMap.put("Uart2Rx",reservedWord);
		tokenMap.put("Uart3Tx",reservedWord);
		tokenMap.put("Uart3Rx",reservedWord);
		tokenMap.put("Uart4Tx",reservedWord);
		tokenMap.put("Uart4Rx",reservedWord);
		tokenMap.put("Uart5Tx",reservedWord);
		tokenMap.put("Uart5Rx",reservedWord);
		
		// Buffer operations
		tokenMap.put("CLEAR",reservedWord);
		tokenMap.put("REMOVEFIRST",reservedWord);
		tokenMap.put("REMOVELAST",reservedWord);
		tokenMap.put("REVERSE",reservedWord);
		tokenMap.put("INSERT",reservedWord);
		tokenMap.put("INSERTLAST",reservedWord);
		
		return tokenMap;
	}

	/**
	 * Tokenizes the one line in text (array, offset, count) and returns the head of the inherited
	 * token chain. startTokenType is the type the previous line ended on: Token.NULL normally, or
	 * LITERAL_STRING_DOUBLE_QUOTE when a string was left open. Each loop pass either extends the
	 * open token or emits it and opens another. End indexes passed to addToken are inclusive, so a
	 * one-character token is (i, i).
	 */
	@Override
	public Token getTokenList(Segment text, int startTokenType, int startOffset) {

		// Drops the chain built by the previous call before new tokens are appended to it.
		resetTokenList();

		char[] array = text.array;
		int offset = text.offset;
		int count = text.count;
		int end = offset + count;

		// Token starting offsets are always of the form:
		// 'startOffset + (currentTokenStart-offset)', but since startOffset and
		// offset are constant, tokens' starting positions become:
		// 'newStartOffset+currentTokenStart'.
		int newStartOffset = startOffset - offset;

		// Seeding the type with startTokenType lets a string opened on an earlier line continue
		// until the first '"' here.
		currentTokenStart = offset;
		currentTokenType  = startTokenType;

		for (int i=offset; i<end; i++) {

			char c = array[i];

			switch (currentTokenType) {

				case Token.NULL: 

					// In this state the current character always opens a token, so its start is
					// recorded before it is classified.
					currentTokenStart = i;   // Starting a new token here.

					switch (c) {

						case ' ':
						case '\t':
							currentTokenType = Token.WHITESPACE;
							break;

						// A comment
						case '%':
							// The comment is emitted on the next pass, which jumps to the line
							// end; if '%' is the last character, the code after the loop emits it
							// instead.
							currentTokenType = Token.COMMENT_EOL;
							break;

						// A string
						case '\"':
							currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
							break;

						default:

							// Digit
							if (RSyntaxUtilities.isDigit(c)) {
								currentTokenType = Token.LITERAL_NUMBER_DECIMAL_INT;
								break;
							}

							// Letter, '/' or '_'
							else if (RSyntaxUtilities.isLetter(c) || 
									(c=='/') || (c=='_')) {
								currentTokenType = Token.IDENTIFIER;
								break;
							}

							// A parenthesis is emitted at once as a one-character SEPARATOR, and
							// the state stays NULL for the next character.
							int i2 = separators.indexOf(c,0);
							if(i2>-1) {
								addToken(text, currentTokenStart,i, Token.SEPARATOR, newStartOffset+currentTokenStart);
								currentTokenType = Token.NULL;
								break;
							}
							
							// '.', ',' and ';' are likewise emitted at once, but as one-character
							// IDENTIFIER tokens.
							i2 = separators2.indexOf(c,0);
							if(i2>-1) {
								addToken(text, currentTokenStart,i, Token.IDENTIFIER, newStartOffset+currentTokenStart);
								currentTokenType = Token.NULL;
								break;
							}

							// Anything not currently handled - mark as an identifier
							currentTokenType = Token.IDENTIFIER;

					} // End of switch (c).

					// Any other character leaves the inner switch with IDENTIFIER set, so '=' or
					// '+' opens an identifier and "=x" becomes a single token.
					break;

				// Moving i to end-1 makes the comment cover the rest of the line and ends the loop
				// after this pass. The state is then NULL at the loop's end, so only a null token
				// follows.
				case Token.COMMENT_EOL:
					// The comment runs to the end of the line.
					i = end - 1;
					addToken(text, currentTokenStart,i, currentTokenType, newStartOffset+currentTokenStart);
					currentTokenType = Token.NULL;
					break;

				case Token.LITERAL_STRING_DOUBLE_QUOTE:
					// There is no escape character: the first '"' closes the string, and the token
					// runs from currentTokenStart through that quote. Spaces or '%' inside the
					// string do not end it.
					if (c == '\"') {
						addToken(text, currentTokenStart,i, Token.LITERAL_STRING_DOUBLE_QUOTE, newStartOffset+currentTokenStart);
						currentTokenType = Token.NULL;
					}
					break;

				// A number continues over digits only, and the first other character closes it at
				// i-1. Example: "1.5" gives number "1", identifier ".", then number "5".
				case Token.LITERAL_NUMBER_DECIMAL_INT:
					// If we need a separator, end current token and onto "else"
					switch (c) {
						case ' ':
						case '\t':
							// Space or tab closes the number and opens whitespace at i directly,
							// without passing through NULL.
							addToken(text, currentTokenStart,i-1, Token.LITERAL_NUMBER_DECIMAL_INT, newStartOffset+currentTokenStart);
							currentTokenStart = i;
							currentTokenType  = Token.WHITESPACE;
							break;

						case '\"':
							addToken(text, currentTokenStart,i-1, Token.LITERAL_NUMBER_DECIMAL_INT, newStartOffset+currentTokenStart);
							currentTokenStart = i;
							currentTokenType  = Token.LITERAL_STRING_DOUBLE_QUOTE;
							break;

						default:
							if (RSyntaxUtilities.isDigit(c)) {
								break; 
							}

							int i2 = separators.indexOf(c);
							if(i2>-1) {
								// A parenthesis right after a number, as in "3)", emits both
								// tokens, leaving nothing open.
								addToken(text, currentTokenStart,i-1, Token.LITERAL_NUMBER_DECIMAL_INT, newStartOffset+currentTokenStart);
								addToken(text, i,i, Token.SEPARATOR, newStartOffset+i);
								currentTokenType = Token.NULL;
								break;
							}
							
							i2 = separators2.indexOf(c);
							if(i2>-1) {
								addToken(text, currentTokenStart,i-1, Token.LITERAL_NUMBER_DECIMAL_INT, newStartOffset+currentTokenStart);
								addToken(text, i,i, Token.IDENTIFIER, newStartOffset+i);
								currentTokenType = Token.NULL;
								break;
							}

							// Otherwise, remember this was a number and
							// start over.
							addToken(text, currentTokenStart,i-1, Token.LITERAL_NUMBER_DECIMAL_INT, newStartOffset+currentTokenStart);
							// Any other character, such as the 'a' in "12abc" or a '%', closes the
							// number. Stepping i back makes the next pass reread it in the NULL
							// state, so "12abc" yields number "12" then identifier "abc".
							i--;
							currentTokenType = Token.NULL;
							break;

					} // End of switch (c).

					break;

				case Token.WHITESPACE:

					// Spaces and tabs extend the run; the first other character emits the run up
					// to i-1.
					switch (c) {

						case ' ':
						case '\t':
							break;   // Still whitespace.

						case '\"':
							addToken(text, currentTokenStart,i-1, Token.WHITESPACE, newStartOffset+currentTokenStart);
							currentTokenStart = i;
							currentTokenType  = Token.LITERAL_STRING_DOUBLE_QUOTE;
							break;

						case '%':
							addToken(text, currentTokenStart,i-1, Token.WHITESPACE, newStartOffset+currentTokenStart);
							currentTokenStart = i;
							currentTokenType  = Token.COMMENT_EOL;
							break;

						default:   // Add the whitespace token and start anew.

							// After the run is emitted, the character is classified exactly as in
							// the NULL state, with currentTokenStart already moved to it.
							addToken(text, currentTokenStart,i-1, Token.WHITESPACE, newStartOffset+currentTokenStart);
							currentTokenStart = i;

							if (RSyntaxUtilities.isDigit(c)) {
								currentTokenType = Token.LITERAL_NUMBER_DECIMAL_INT;
								break;
							}

							else if (RSyntaxUtilities.isLetter(c) || 
									(c=='/') || (c=='_')) {
								currentTokenType = Token.IDENTIFIER;
								break;
							}

							int i2 = separators.indexOf(c,0);
							if(i2>-1) {
								// A separator right after whitespace is emitted on its own at
								// once, so no token stays open.
								addToken(text, i,i, Token.SEPARATOR, newStartOffset+i);
								currentTokenType = Token.NULL;
								break;
							}

							i2 = separators2.indexOf(c,0);
							if(i2>-1) {
								addToken(text, i,i, Token.IDENTIFIER, newStartOffset+i);
								currentTokenType = Token.NULL;
								break;
							}

							currentTokenType = Token.IDENTIFIER;

					} // End of switch (c).

					break;

				// Any unexpected state is handled as an identifier by falling into the next case.
				default: // Should never happen

				case Token.IDENTIFIER:

					// Space, tab, '"' and '%' close the identifier and open the matching state.
					// These cases do not leave the outer switch, so the checks below still run.
					// None of those characters is a letter, digit, '/', '_' or separator, so the
					// checks change nothing for them.
					switch (c) {

						case ' ':
						case '\t':
							addToken(text, currentTokenStart,i-1, Token.IDENTIFIER, newStartOffset+currentTokenStart);
							currentTokenStart = i;
							currentTokenType  = Token.WHITESPACE;
							break;

						case '\"':
							addToken(text, currentTokenStart,i-1, Token.IDENTIFIER, newStartOffset+currentTokenStart);
							currentTokenStart = i;
							currentTokenType  = Token.LITERAL_STRING_DOUBLE_QUOTE;
							break;

						case '%':
							addToken(text, currentTokenStart,i-1, Token.IDENTIFIER, newStartOffset+currentTokenStart);
							currentTokenStart = i;
							currentTokenType  = Token.COMMENT_EOL;
							break;

						default:
							// Just fall through.
					}

					// Digits count here, so names such as LOG10 or Uart0Tx stay whole.
					if (RSyntaxUtilities.isLetterOrDigit(c) || c=='/' || c=='_') {
						break;   // Still an identifier of some type.
					}

					// Separators end the identifier and are emitted as their own one-character
					// tokens. Any other character except '%' stays inside the identifier, e.g. "a=b" is a
					// single token.
					int i1 = separators.indexOf(c,0);
					if(i1>-1) {
						addToken(text, currentTokenStart,i-1, Token.IDENTIFIER, newStartOffset+currentTokenStart);
						addToken(text, i,i, Token.SEPARATOR, newStartOffset+i);
						currentTokenType = Token.NULL;
						break;
					}
					
					// A '.' closes the identifier and is emitted on its own, so "A.B" yields "A",
					// "." and "B" as three tokens, each looked up separately.
					i1 = separators2.indexOf(c,0);
					if(i1>-1) {
						addToken(text, currentTokenStart,i-1, Token.IDENTIFIER, newStartOffset+currentTokenStart);
						addToken(text, i,i, Token.IDENTIFIER, newStartOffset+i);
						currentTokenType = Token.NULL;
						break;
					}

					// Otherwise, we're still an identifier (?).

			} // End of switch (currentTokenType).

		} // End of for (int i=offset; i<end; i++).

		// Deal with the (possibly there) last token.
		if (currentTokenType != Token.NULL) {

			// Strings/characters are the only ones spanning multiple lines.
			if (currentTokenType==Token.LITERAL_STRING_DOUBLE_QUOTE) {
				// An open string is emitted without a null token, so the line's last token keeps
				// the string type and is handed back as startTokenType for the next line.
				addToken(text, currentTokenStart,end-1, currentTokenType, newStartOffset+currentTokenStart);
			}
			else {
				// Any other open token, such as an identifier, number, whitespace run or a comment
				// begun by a final '%', runs to end-1. The null token then marks that nothing
				// carries over to the next line.
				addToken(text, currentTokenStart,end-1, currentTokenType, newStartOffset+currentTokenStart);
				addNullToken();
			}

		}
		else {
			// Reached when the last character closed its token, for example a comment, a closing
			// quote or a parenthesis, or on an empty line begun in the NULL state.
			addNullToken();
		}

		// Return the first token in our linked list.
		return firstToken;

	}

}
