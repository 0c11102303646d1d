package com.jalrorel.sdk.external.gui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import org.junit.Test;

public class StringManagerTest {
    /** An empty line between entries is skipped, in both line formats, and the later keys load. */
    @Test
    public void keysAfterAnEmptyLineLoad() {
        for (int format : new int[] { StringManager.FORMAT_UTF8, StringManager.FORMAT_ANSI }) {
            final StringManager strings = new StringManager();
            strings.init("/gui/s.txt", new ByteArrayInputStream("a=1\r\n\r\nb=2\n\nc=3".getBytes()), format, true, false);
            assertEquals("1", strings.getProperty("a"));
            assertEquals("2", strings.getProperty("b"));
            assertEquals("3", strings.getProperty("c"));
        }
    }
}
