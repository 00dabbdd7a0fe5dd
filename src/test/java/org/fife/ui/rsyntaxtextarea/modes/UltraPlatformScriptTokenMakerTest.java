/*
 * Checks how UltraPlatformScriptTokenMaker splits single lines. Each case compares a compact
 * "lexeme:type" string built by tokens() with the expected one. Lexing starts from a given token
 * type, so state across lines is checked by passing one line's getLastTokenTypeOnLine result in as
 * the start of the next.
 */
package org.fife.ui.rsyntaxtextarea.modes;

import static org.junit.Assert.assertEquals;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.Token;
import org.junit.Test;

public class UltraPlatformScriptTokenMakerTest {

    private final UltraPlatformScriptTokenMaker itsMaker = new UltraPlatformScriptTokenMaker();

    /**
     * The line's tokens as "lexeme:type", whitespace left out. Types: 1 comment, 6 keyword, 8 function,
     * 10 number, 13 string, 20 identifier, 22 separator.
     */
    private String tokens(String theLine, int theStartType) {
        StringBuilder aResult = new StringBuilder();
        // The segment covers the whole line from offset 0, lexed from the given start type.
        Token aToken = itsMaker.getTokenList(new Segment(theLine.toCharArray(), 0, theLine.length()), theStartType, 0);
        // Collection stops at null or at the first token that isn't paintable, so only visible
        // tokens are listed.
        for (; aToken != null && aToken.isPaintable(); aToken = aToken.getNextToken()) {
            if (!aToken.isWhitespace()) {
                aResult.append(aResult.length() > 0 ? " " : "").append(aToken.getLexeme()).append(':').append(aToken.getType());
            }
        }
        return aResult.toString();
    }

    private String tokens(String theLine) {
        return tokens(theLine, Token.NULL);
    }

    @Test
    public void keywordsAreReservedWords() {
        assertEquals("IF:6 (:22 a:20 ):22 THEN:6", tokens("IF (a) THEN"));
        assertEquals("END:6 APPLICATION:6 ;:20", tokens("END APPLICATION;"));
        // The dot between two keywords is an identifier, not a separator.
        assertEquals("SYSSTAT:6 .:20 User:6", tokens("SYSSTAT.User"));
    }

    @Test
    public void libraryCallsAreFunctions() {
        assertEquals("PRINT:8 (:22 SIN:8 (:22 x:20 ):22 ):22 ;:20", tokens("PRINT(SIN(x));"));
        // MAX is both a keyword and a function; the function wins
        assertEquals("MAX:8 (:22 a:20 ,:20 b:20 ):22", tokens("MAX(a, b)"));
    }

    @Test
    public void stringsKeepTheirQuotesAndRunOnToTheNextLine() {
        assertEquals("PRINT:8 (:22 \"% no comment\":13 ):22", tokens("PRINT(\"% no comment\")"));
        assertEquals("a:20 \"open:13", tokens("a \"open"));
        int aNext = itsMaker.getLastTokenTypeOnLine(new Segment("a \"open".toCharArray(), 0, 7), Token.NULL);
        assertEquals(Token.LITERAL_STRING_DOUBLE_QUOTE, aNext);
        // Started as a string, "end\"" closes the string opened on the line before, and END after
        // it is a keyword again.
        assertEquals("end\":13 END:6", tokens("end\" END", aNext));
    }

    @Test
    public void numbersAreDecimalIntegers() {
        assertEquals("x:20 :=:20 42:10 ;:20", tokens("x := 42;"));
        // Numbers have no fraction part: 3.14 is two numbers on either side of a dot.
        assertEquals("3:10 .:20 14:10", tokens("3.14"));
        // Digits end where letters begin, so 12ab is a number and an identifier.
        assertEquals("12:10 ab:20", tokens("12ab"));
    }

    @Test
    public void percentStartsACommentToTheEndOfTheLine() {
        assertEquals("% whole line:1", tokens("% whole line"));
        assertEquals("END:6 ;:20 % done:1", tokens("END; % done"));
        // A % straight after a number or a name still opens a comment.
        assertEquals("5:10 % five:1", tokens("5% five"));
        assertEquals("a:20 % note:1", tokens("a% note"));
        // A comment does not carry over: unlike an open string, the next line starts with no type.
        assertEquals(Token.NULL, itsMaker.getLastTokenTypeOnLine(new Segment("% c".toCharArray(), 0, 3), Token.NULL));
    }
}
