/*
 * Adds byte-pattern scanning and a list of offset pairs to a little-endian random access file.
 * Each scan reads one unsigned byte at a time, feeds it to the scanner buffer, stops once the
 * buffer matches the pattern, and returns the file pointer just past the match, or -1 when a quit
 * pattern or a boundary stops the search first. The bookmark list holds [low, high] pairs that
 * callers fill and read back through getBookmarks.
 */
package valletra;

import com.mindprod.ledatastream.LERandomAccessFile;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ScannableLERandomAccessFile extends LERandomAccessFile {

    public IntSlideBuffer scanner = new IntSlideBuffer(8);
    private Vector< long[] > bookmarks = new Vector< long[] >();

    public ScannableLERandomAccessFile(File f, String options) throws IOException {
        super(f, options);
    }

    public ScannableLERandomAccessFile(String f, String options) throws IOException {
        super(f, options);
    }

    /**
     * The quit pattern is checked before the target pattern on each byte; reaching the end of the
     * file throws EOFException from readUnsignedByte instead of returning.
     */
    public long scan(int[] pattern, int[] quitpattern) throws IOException {
        boolean cancel = false;
        if (scanner.getLength() != pattern.length) scanner.resize(pattern.length);
        do {
            int x = this.readUnsignedByte();
            scanner.write(x);
            if (scanner.matches(quitpattern)) {
                cancel = true;
                break;
            }
        } while (!scanner.matches(pattern));

        return cancel ? -1 : this.getFilePointer();
    }

    public long scan(int[] pattern) throws IOException {
        int[] quitpattern = new int[pattern.length];
        // -2 lies outside readUnsignedByte's 0 to 255 range and is also different from the -1
        // wildcard.
        for (int x = 0; x < pattern.length; x++) quitpattern[x] = -2;
        return scan(pattern, quitpattern);
    }

    /**
     * The boundary check uses the pointer after the read, so a match ending at byte boundary-1 is
     * rejected; e.g. with boundary 200, reading byte 199 moves the pointer to 200 and the scan
     * returns -1.
     */
    public long scan(int[] pattern, long boundary) throws IOException {
        boolean cancel = false;
        if (scanner.getLength() != pattern.length) scanner.resize(pattern.length);
        do {
            int x = this.readUnsignedByte();
            if (this.getFilePointer() >= boundary) {
                cancel = true;
                break;
            }
            scanner.write(x);
        } while (!scanner.matches(pattern));

        return cancel ? -1 : this.getFilePointer();
    }

    /**
     * Loads exactly ncb bytes into the scanner so that bufferEquals can test them against a
     * pattern.
     */
    public void buffer(int ncb) throws IOException {
        if (scanner.getLength() != ncb) scanner.resize(ncb);
        // Reads unsigned bytes, 0 to 255, as scan does.
        for (int x = 0; x < ncb; x++) scanner.write(this.readUnsignedByte());
    }

    public boolean bufferEquals(int[] pattern) {
        return scanner.matches(pattern);
    }

    public void bookmark(long l) {
        bookmark(l, l);
    }

    /**
     * Pairs are appended in call order; gotoBookmark seeks to a pair's low value.
     */
    public void bookmark(long l, long h) {
        long[] data = {l, h};
        bookmarks.add(data);
    }

    public void gotoBookmark(int bm) throws IOException {
        this.seek(bookmarks.get(bm)[0]);
    }

    public long[] getBookmark(int i) {
        return bookmarks.elementAt(i);
    }

    public Vector< long[] > getBookmarks() {
        return bookmarks;
    }

    public void advance(int i) throws IOException {
        this.seek(this.getFilePointer() + i);
    }

    /**
     * Stores the given Vector itself, so later bookmark calls add to the caller's vector.
     */
    public void setBookmarks(Vector< long[] > bookmarksvector) {
        this.bookmarks = bookmarksvector;
    }
}
