package com.jalrorel.sdk;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class XUTFFieldTest {
    /** A save field written through the keyed hex codec reads back as the same text. */
    @Test
    public void xutfFieldRoundTrips() throws Exception {
        HCLib.XOR_KEY.set(173);
        final String text = "Profile 1: Ünïcode ✓";
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStreamEx dos = new DataOutputStreamEx(bos);
        dos.writeXUTF(text);
        dos.close();
        final DataInputStreamEx dis = new DataInputStreamEx(new ByteArrayInputStream(bos.toByteArray()));
        assertEquals(text, dis.readXUTF());
    }
}
