/*
 * Writes the length-prefixed formats that DataInputStreamEx reads back. Each array writer emits a
 * four-byte count and then its elements. A null array is written as count 0, so it reads back as
 * an empty array rather than null.
 */
package com.jalrorel.sdk;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extended DataOutputStream
 */
public class DataOutputStreamEx extends DataOutputStream {


    public DataOutputStreamEx(OutputStream out) {
        super(out);
    }

// =========================================================================================================================================

    public final void writeBooleans(final boolean[] array) throws IOException {
        if(array == null) {
            writeSize(0);
            return;
        }
        writeSize(array.length);
        if(array.length > 0) {
            // Uses the same rounding as the reader: 9 flags take 2 bytes, and the second byte
            // holds only bit 0.
            final int bytesCount = (array.length / 8) + (((array.length % 8) > 0) ? 1 : 0);
            final byte[] bytebools = new byte[bytesCount];

            int idx1 = 0;
            int idx2 = 0;
            for(int i=0; i<array.length; i++) {
                if(array[i]) {
                    // Flag i sets bit i%8 of byte i/8; false flags leave the zero-initialised bit
                    // as it is.
                    bytebools[idx1] |= (1 << idx2); 
                }
                idx2++;
                if(idx2 > 7) {
                    idx1++;
                    idx2 = 0;
                }
            }
            // The packed bytes carry no count of their own, since the reader works out their
            // number from the flag count written above.
            write(bytebools);
        }
    }

    public final void writeBytes(final byte[] array) throws IOException {
        if(array == null) {
            writeSize(0);
            return;
        }
        writeSize(array.length);
        for(int i=0; i<array.length; i++)
            writeByte(array[i]);
    }

    public final void writeInts(final int[] array) throws IOException {
        if(array == null) {
            writeSize(0);
            return;
        }
        writeSize(array.length);
        for(int i=0; i<array.length; i++)
            writeInt(array[i]);
    }

    public final void writeLongs(final long[] array) throws IOException {
        if(array == null) {
            writeSize(0);
            return;
        }
        writeSize(array.length);
        for(int i=0; i<array.length; i++)
            writeLong(array[i]);
    }

    public final void writeFloats(final float[] array) throws IOException {
        if(array == null) {
            writeSize(0);
            return;
        }
        writeSize(array.length);
        for(int i=0; i<array.length; i++)
            writeFloat(array[i]);
    }

    public final void writeXInts(final XInt[] array) throws IOException {
        if(array == null) {
            writeSize(0);
            return;
        }
        writeSize(array.length);
        for(int i=0; i<array.length; i++)
            array[i].writeTo(this);
    }

    /**
     * val must be non-null; unlike the array writers there is no null handling here.
     */
    public final void writeXInt(final XInt val) throws IOException {
        val.writeTo(this);
    }
    
    public final void writeXUTF(final String str) throws IOException {
        // A null string is stored as DataInputStreamEx.STR_NULL. The UTF bytes are then
        // hex-encoded with HCLib.XOR_KEY before writeUTF, so readXUTF can restore both null and
        // text.
        writeUTF(Utils.bytesToHex(Utils.string2UtfBytes((str == null) ? DataInputStreamEx.STR_NULL : str, false), HCLib.XOR_KEY.get()));
    }

    public final void writeXUTFs(final String[] array) throws IOException {
        if(array == null) {
            writeSize(0);
            return;
        }
        writeSize(array.length);
        for(int i=0; i<array.length; i++)
            writeXUTF(array[i]);
    }

    /**
     * Pulls inputStream to its end and returns the total number of bytes written; neither stream
     * is closed.
     */
    public final int copy(InputStream inputStream) throws IOException {
        byte[] buff = new byte[2048];
        int size = 0;
        int len;
        while((len = inputStream.read(buff)) != -1) {
            size += len;
            write(buff, 0, len);
        }
        buff = null;
        return size;
    }
    
// =========================================================================================================================================

    private final void writeSize(final int size) throws IOException {
        writeInt(size);
    }

}
