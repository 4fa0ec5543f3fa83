/*
 * Checks the message ParseException builds from the last consumed token, the expected token
 * sequences and the token images, and checks that a plain message is kept as given.
 */
package com.selberix.xep.internal.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParseExceptionTest {

    private static Token token(int kind, String image, int line, int column) {
        Token t = new Token();
        t.kind = kind;
        t.image = image;
        t.beginLine = line;
        t.beginColumn = column;
        return t;
    }

    @Test
    public void describesTheUnexpectedToken() {
        String[] images = {"<EOF>", "\"=\"", "<NUMBER>", "<NAME>"};
        // current.next, "x\ty" of kind 3 (images[3], "<NAME>") at 1,5, is the unexpected token.
        // The message shows two tokens, matching the longest expected sequence, and the kind-0
        // token supplies "<EOF>". The tab appears escaped as \t.
        Token current = token(3, "age", 1, 1);
        current.next = token(3, "x\ty", 1, 5);
        current.next.next = token(0, "", 1, 8);
        // Each row of indexes into images becomes one expected line: {1} gives "=" and {1, 2}
        // gives "=" <NUMBER>, each followed by " ...".
        ParseException e = new ParseException(current, new int[][]{{1}, {1, 2}}, images);
        String eol = System.getProperty("line.separator", "\n");
        assertEquals("Encountered \" <NAME> \"x\\ty \" <EOF>\" at line 1, column 5." + eol
                + "Was expecting one of:" + eol
                + "    \"=\" ..." + eol
                + "    \"=\" <NUMBER> ..." + eol
                + "    ", e.getMessage());
    }

    @Test
    public void keepsAPlainMessage() {
        assertEquals("bad filter", new ParseException("bad filter").getMessage());
    }
}
