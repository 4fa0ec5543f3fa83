/*
 * Redirects System.out into a byte buffer, calls sayHello and restores the stream in finally so
 * later output is unaffected even on failure, then checks that exactly one greeting line was
 * printed.
 */
package com.selberix.mds;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MDSTestTest {

    @Test
    public void saysHello() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            new MDSTest().sayHello();
        } finally {
            System.setOut(out);
        }
        assertEquals("Hello from MDSTest" + System.lineSeparator(), printed.toString());
    }
}
