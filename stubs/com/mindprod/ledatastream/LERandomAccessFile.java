/*
 * Stand-in for the outside little-endian file library com.mindprod.ledatastream, which no
 * registry reachable here serves. It holds only the members InvEdit calls and hands the work on to
 * java.io.RandomAccessFile; 16- and 32-bit values are read and written little-endian.
 */
package com.mindprod.ledatastream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LERandomAccessFile {

    private final RandomAccessFile raf;

    public LERandomAccessFile(File f, String mode) throws IOException {
        raf = new RandomAccessFile(f, mode);
    }

    public LERandomAccessFile(String f, String mode) throws IOException {
        raf = new RandomAccessFile(f, mode);
    }

    public void seek(long pos) throws IOException {
        raf.seek(pos);
    }

    public long getFilePointer() throws IOException {
        return raf.getFilePointer();
    }

    public void close() throws IOException {
        raf.close();
    }

    /** Returns the next byte, 0 to 255, or -1 at the end of the file. */
    public int read() throws IOException {
        return raf.read();
    }

    public int readUnsignedByte() throws IOException {
        return raf.readUnsignedByte();
    }

    public int readUnsignedShort() throws IOException {
        return Short.reverseBytes(raf.readShort()) & 0xffff;
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(Integer.reverseBytes(raf.readInt()));
    }

    public void writeShort(int v) throws IOException {
        raf.writeShort(Short.reverseBytes((short) v));
    }

    public void writeFloat(float v) throws IOException {
        raf.writeInt(Integer.reverseBytes(Float.floatToIntBits(v)));
    }
}
