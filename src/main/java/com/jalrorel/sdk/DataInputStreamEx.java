/*
 * Reads back the formats that DataOutputStreamEx writes. Each array is preceded by a four-byte int
 * count, booleans are bit-packed eight per byte, and X-strings are hex text processed with
 * HCLib.XOR_KEY. It also drains whole streams, copies them out and reads text lines. The base
 * stream is wrapped in a PushbackInputStream so readLineToEnd can give back a byte it peeked at
 * after a lone CR.
 */
package com.jalrorel.sdk;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * Extended DataInputStream
 */
public class DataInputStreamEx extends DataInputStream {

    static final boolean SIZE_TYPE_BYTE = false;
    /**
     * Marker that writeXUTF stores in place of a null string; readXUTF maps it back to null, so a
     * real string equal to it also reads back as null.
     */
    static final String STR_NULL = "_1dRe3seTv3_";


    public DataInputStreamEx(InputStream in) {
        super(new PushbackInputStream(in));
    }

// =========================================================================================================================================
    
    public final byte[] readStreamToEnd() throws IOException {
        // Reads in 1 KB chunks until end of stream; an already exhausted stream yields an empty
        // array.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        int len;
        while((len = read(buffer)) != -1)
            byteStream.write(buffer, 0, len);
        buffer = null;
        return byteStream.toByteArray();
    }
    
    /**
     * Returns the characters up to a CR, LF or CRLF, without the terminator. At end of stream a
     * partial line is returned; an EOF with nothing read is rethrown, so "" comes back only when a
     * terminator was seen first.
     */
    public final String readLineToEnd() throws IOException {
        final StringBuffer line = new StringBuffer();
        char ch = '\n';
        EOFException eofException = null;
        try {
            while(true) {
                // The & 0xff keeps each byte in 0..255, so byte 0xE9 becomes char U+00E9 rather
                // than a negative value.
                ch = (char) (readByte() & 0xff);
                if(ch == '\r')
                    break;
                else if(ch == '\n')
                    break;
                line.append(ch);
            }
            // The byte after a CR is consumed only when it is the LF of a CRLF pair.
            if(ch == '\r') {
                final int next = in.read();
                if(next != '\n' && next != -1)
                    ((PushbackInputStream) in).unread(next);
            }
        } catch(EOFException e) {
            eofException = e;
        }
        if (line.length() > 0)
            return line.toString();
        else if (eofException != null)
            throw eofException;
        return "";
    }

// =========================================================================================================================================

    public final boolean[] readBooleans() throws IOException {
        final boolean[] array = new boolean[readSize()];
        if(array.length > 0) {
            // Rounds up to whole bytes: 10 flags need 10/8 = 1 byte plus one for the remainder of
            // 2, giving 2 bytes.
            final int bytesCount = (array.length / 8) + (((array.length % 8) > 0) ? 1 : 0);
            final byte[] bytebools = new byte[bytesCount];
            readFully(bytebools);

            int idx1 = 0;
            int idx2 = 0;
            for(int i=0; i<array.length; i++) {
                // Flag i is bit idx2 of byte idx1, lowest bit first; for example, flag 9 is bit 1
                // of byte 1.
                array[i] = (((bytebools[idx1] >> idx2) & 1) == 1);
                idx2++;
                if(idx2 > 7) {
                    idx1++;
                    idx2 = 0;
                }
            }
        }
        return array;
    }

    /**
     * The intermediate variants copy into the caller's array, which must hold at least the stored
     * count or an ArrayIndexOutOfBoundsException follows; slots past the count keep their old
     * values.
     */
    public final void readBooleans(final boolean[] intermediate) throws IOException {
        final boolean[] array = readBooleans();
        for(int i=0; i<array.length; i++)
            intermediate[i] = array[i];
    }

    public final byte[] readBytes() throws IOException {
        final byte[] array = new byte[readSize()];
        for(int i=0; i<array.length; i++)
            array[i] = readByte();
        return array;
    }

    public final void readBytes(final byte[] intermediate) throws IOException {
        final byte[] array = readBytes();
        for(int i=0; i<array.length; i++)
            intermediate[i] = array[i];
    }

    public final int[] readInts() throws IOException {
        final int[] array = new int[readSize()];
        for(int i=0; i<array.length; i++)
            array[i] = readInt();
        return array;
    }

    public final void readInts(final int[] intermediate) throws IOException {
        final int[] array = readInts();
        for(int i=0; i<array.length; i++)
            intermediate[i] = array[i];
    }

    public final long[] readLongs() throws IOException {
        final long[] array = new long[readSize()];
        for(int i=0; i<array.length; i++)
            array[i] = readLong();
        return array;
    }

    public final void readLongs(final long[] intermediate) throws IOException {
        final long[] array = readLongs();
        for(int i=0; i<array.length; i++)
            intermediate[i] = array[i];
    }

    public final float[] readFloats() throws IOException {
        final float[] array = new float[readSize()];
        for(int i=0; i<array.length; i++)
            array[i] = readFloat();
        return array;
    }

    public final void readFloats(final float[] intermediate) throws IOException {
        final float[] array = readFloats();
        for(int i=0; i<array.length; i++)
            intermediate[i] = array[i];
    }

    public final XInt[] readXInts() throws IOException {
        // Each element that XInt.createArray returns is filled in place by readFrom.
        final XInt[] array = XInt.createArray(readSize(), 0);
        for(int i=0; i<array.length; i++)
            array[i].readFrom(this);
        return array;
    }

    public final void readXInts(final XInt[] intermediate) throws IOException {
        final XInt[] array = readXInts();
        // Replaces the caller's XInt references with the newly read objects; unlike
        // readXInt(XInt), the existing objects are not updated.
        for(int i=0; i<array.length; i++)
            intermediate[i] = array[i];
    }

    public final XInt readXInt() throws IOException {
        final XInt ret = new XInt(0);
        ret.readFrom(this);
        return ret;
    }

    public final void readXInt(final XInt intermediate) throws IOException {
        intermediate.readFrom(this);
    }
    
    public final String readXUTF() throws IOException {
        // Reverses writeXUTF: the UTF string holds hex text, which is turned into bytes with
        // HCLib.XOR_KEY and then into a string.
        final String str = Utils.utfBytes2String(Utils.hexToBytes(readUTF(), HCLib.XOR_KEY.get(), false), false);
        return STR_NULL.equals(str) ? null : str;
    }

    public final String[] readXUTFs() throws IOException {
        final String[] array = new String[readSize()];
        for(int i=0; i<array.length; i++)
            array[i] = readXUTF();
        return array;
    }

    public final void readXUTFs(final String[] intermediate) throws IOException {
        final String[] array = readXUTFs();
        for(int i=0; i<array.length; i++)
            intermediate[i] = array[i];
    }

    /**
     * Drains the rest of this stream into outputStream in 2 KB chunks and returns the byte count;
     * outputStream is neither flushed nor closed.
     */
    public final int copy(OutputStream outputStream) throws IOException {
        byte[] buff = new byte[2048];
        int size = 0;
        int len;
        while((len = read(buff)) != -1) {
            size += len;
            outputStream.write(buff, 0, len);
        }
        buff = null;
        return size;
    }
    
// =========================================================================================================================================
    
    private final int readSize() throws IOException {
        // Counts are plain four-byte ints, matching DataOutputStreamEx.writeSize.
        return readInt();
    }

}
