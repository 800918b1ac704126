/*
 * Checks ScannableLERandomAccessFile on tiny files opened read-only. scan returns the position
 * just past a match, and a later scan continues from there. In the pattern, -1 matches any byte:
 * the header found at bytes 3 to 10 gives 11. Buffered bytes above 127 must compare equal to their
 * unsigned values.
 */
package valletra;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScannableLERandomAccessFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ScannableLERandomAccessFile open(int... bytes) throws IOException {
        byte[] data = new byte[bytes.length];
        for (int x = 0; x < bytes.length; x++) data[x] = (byte) bytes[x];
        File f = folder.newFile();
        Files.write(f.toPath(), data);
        return new ScannableLERandomAccessFile(f, "r");
    }

    @Test
    public void scanForALongerPatternAfterAShorterOne() throws IOException {
        ScannableLERandomAccessFile file = open(0, 0x2c, 0xad, 0x39, 0x30, 1, 2, 3, 4, 0x75, 0x27, 0);

        assertEquals(3, file.scan(new int[] {0x2c, 0xad}));
        assertEquals(11, file.scan(new int[] {0x39, 0x30, -1, -1, -1, -1, 0x75, 0x27}));
        file.close();
    }

    @Test
    public void bufferedBytesAbove127MatchTheScanRange() throws IOException {
        ScannableLERandomAccessFile file = open(0x2c, 0xad);

        // 0x2c and 0xad are negative as Java bytes, so bufferEquals passing shows the buffer
        // compares them as unsigned values 0 to 255.
        file.buffer(2);

        assertTrue(file.bufferEquals(new int[] {0x2c, 0xad}));
        file.close();
    }
}
