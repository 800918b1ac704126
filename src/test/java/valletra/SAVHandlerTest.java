/*
 * Builds small savegames in temporary files from fixed byte records and checks SAVHandler against
 * them. The tests cover the containers and items it lists, how missing or empty files are refused,
 * how saves rewrite only the edited fields, and how reload and the lock toggle behave. Messages
 * are checked in the JTextArea the handler logs to. setUp gives each test a fresh log, handler and
 * root node, and item() refills that root from the handler before every lookup.
 */
package valletra;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import res.InventoryGeneric;
import res.ListableItem;

public class SAVHandlerTest {

    /**
     * Each container starts with HEADER and ends with TRAILER; PADDING zero bytes come before the
     * first container and after every one.
     */
    private static final byte[] HEADER = {0x39, 0x30, 1, 2, 3, 4, 0x75, 0x27};
    private static final byte[] TRAILER = {0x68, 0x02, 0x06, 0, 0, 0, 0, 0};
    private static final int PADDING = 16;
    /**
     * Each record takes exactly this many bytes: a 3-byte prefix, then fields up to the last
     * float, which ends at 3 + 121 + 4 = 128.
     */
    private static final int RECORD = 128;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private JTextArea log;
    private SAVHandler handler;
    private DefaultMutableTreeNode root;

    @Before
    public void setUp() throws IOException {
        log = new JTextArea();
        handler = new SAVHandler(log);
        root = new DefaultMutableTreeNode();
    }

    /** A record: the mark, the kind byte, then the fields at their offsets from after the kind byte. */
    private static byte[] record(int kind, int type, int slot, int stacknr, int stackps, float capacity, float max) {
        ByteBuffer b = ByteBuffer.allocate(RECORD).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x2c).put((byte) 0xad).put((byte) kind);
        // The puts use absolute indexes, so the buffer position does not move. Offsets count from
        // the byte after the kind: type 9, slot 19, stack 29, stack position 39, capacity 111, max
        // 121. Every other byte stays zero.
        b.putShort(3 + 9, (short) type).putShort(3 + 19, (short) slot).putShort(3 + 29, (short) stacknr).putShort(3 + 39, (short) stackps);
        b.putFloat(3 + 111, capacity).putFloat(3 + 121, max);
        return b.array();
    }

    /** Each container is a list of records, between a header and a trailer, with padding around. */
    private static byte[] savegame(byte[][]... containers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[PADDING]);
        for (byte[][] container : containers) {
            out.write(HEADER);
            for (byte[] record : container) out.write(record);
            out.write(TRAILER);
            out.write(new byte[PADDING]);
        }
        return out.toByteArray();
    }

    /** Where the fields of the n-th record of the first container count from. */
    private static int fieldBase(int n) {
        // For example, fieldBase(0) = 16 + 8 + 0 + 3 = 27 and fieldBase(2) = 16 + 8 + 256 + 3 =
        // 283.
        return PADDING + HEADER.length + n * RECORD + 3;
    }

    /** Item, backpack, item in container 0; ammo, weapon, ammo in container 1. */
    private static byte[] twoContainers() throws IOException {
        return savegame(
            new byte[][] {record(0x7c, 1, 2, 3, 4, 0, 0), record(0x2a, 5, 0, 0, 0, 0, 0), record(0x7c, 6, 3, 1, 2, 0, 0)},
            new byte[][] {record(0x86, 7, 1, 0, 0, 12f, 30f), record(0xe0, 8, 3, 0, 0, 6f, 8f), record(0x86, 9, 1, 0, 0, 12f, 30f)});
    }

    private File write(byte[] data) throws IOException {
        File f = folder.newFile();
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Repopulates the tree on every call, so the item returned reflects the handler's current
     * state, for instance after a reload.
     */
    private InventoryGeneric item(int container, int index) {
        handler.populateTree(root);
        return (InventoryGeneric) ((DefaultMutableTreeNode) root.getChildAt(container).getChildAt(index)).getUserObject();
    }

    private static void putShort(byte[] data, int at, int value) {
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putShort(at, (short) value);
    }

    /**
     * Reads the file straight from disk, so it shows what was written rather than what the handler
     * holds.
     */
    private static int readShort(File f, int at) throws IOException {
        return ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN).getShort(at);
    }

    @Test
    public void openListsContainersAndItems() throws IOException {
        assertTrue(handler.setFile(write(twoContainers())));
        handler.populateTree(root);

        assertEquals(2, root.getChildCount());
        DefaultMutableTreeNode first = (DefaultMutableTreeNode) root.getChildAt(0);
        // Container nodes hold their number, counted from 0, as an Integer.
        assertEquals(0, first.getUserObject());
        assertEquals(1, ((DefaultMutableTreeNode) root.getChildAt(1)).getUserObject());
        assertEquals(3, first.getChildCount());
        assertEquals("Item 1", first.getChildAt(0).toString());
        assertEquals("Item 5", first.getChildAt(1).toString());
        assertEquals("Item 6", first.getChildAt(2).toString());

        InventoryGeneric item = item(0, 0);
        // The handler's offset for an item is the field base, the byte after the kind byte.
        assertEquals(fieldBase(0), item.getOffset());
        assertEquals(2, item.getSlot());
        assertEquals(3, item.getStacknr());
        assertEquals(4, item.getStackps());
        assertFalse(item.getInBackpack());
        // The backpack record in container 0 sets the flag for the items after it.
        assertTrue(item(0, 2).getInBackpack());
        // the backpack flag does not carry into the next container
        assertFalse(item(1, 0).getInBackpack());
        assertTrue(item(1, 0).hasCapacity());
        assertTrue(item(1, 1).hasCapacity());
        assertEquals("Backpack", SAVHandler.getSlotName(item(0, 2).getSlot(), item(0, 2).getInBackpack()));
    }

    @Test
    public void fileWithoutContainersIsRefused() throws IOException {
        // 300 zero bytes hold no container header, so the file is refused and no file counts as
        // loaded.
        assertFalse(handler.setFile(write(new byte[300])));
        assertTrue(log.getText().contains("This file contains no inventories"));
        assertFalse(handler.fileIsLoaded());
    }

    @Test
    public void missingFileKeepsTheOpenOne() throws IOException {
        handler.setFile(write(twoContainers()));

        assertFalse(handler.setFile(new File(folder.getRoot(), "missing.sav")));

        assertTrue(log.getText().contains("No such file."));
        handler.populateTree(root);
        assertEquals(2, root.getChildCount());
    }

    @Test
    public void saveWritesOnlyTheEditedFields() throws IOException {
        byte[] original = twoContainers();
        File f = write(original);
        handler.setFile(f);
        InventoryGeneric item = item(0, 2);
        item.setType(9);
        item.setSlot(1);
        item.setStacknr(7);
        item.setStackps(8);
        handler.modifyInventoryItem(0, 2, item);
        assertTrue(handler.isModified());

        handler.doSave();

        assertFalse(handler.isModified());
        byte[] expected = original.clone();
        // Only these four shorts differ from the original bytes, so the whole-file comparison
        // proves that nothing else is rewritten, including the capacity floats and the other
        // records.
        putShort(expected, fieldBase(2) + 9, 9);
        putShort(expected, fieldBase(2) + 19, 1);
        putShort(expected, fieldBase(2) + 29, 7);
        putShort(expected, fieldBase(2) + 39, 8);
        assertArrayEquals(expected, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void capacitiesReadBackAsSaved() throws IOException {
        handler.setFile(write(twoContainers()));
        // Only the first two records of container 1 are edited; the third keeps 12 and 30
        // afterwards, showing that each edit lands on the record its index names.
        for (int index = 0; index < 2; index++) {
            InventoryGeneric item = item(1, index);
            item.setCapacity(20f + index);
            item.setMaxCapacity(40f + index);
            handler.modifyInventoryItem(1, index, item);
        }
        handler.doSave();

        handler.reload();

        for (int index = 0; index < 2; index++) {
            assertEquals(20f + index, item(1, index).getCapacity(), 0f);
            assertEquals(40f + index, item(1, index).getMaxCapacity(), 0f);
        }
        assertEquals(12f, item(1, 2).getCapacity(), 0f);
        assertEquals(30f, item(1, 2).getMaxCapacity(), 0f);
    }

    @Test
    public void reloadDropsUnsavedEdits() throws IOException {
        handler.setFile(write(twoContainers()));
        // The edit never reaches modifyInventoryItem; reload rereads the file, so the type goes
        // back to 1.
        item(0, 0).setType(9);

        assertTrue(handler.reload());

        assertEquals(1, item(0, 0).getType());
    }

    @Test
    public void lockClosesTheFileAndUnlockReopensIt() throws Exception {
        File f = write(twoContainers());
        handler.setFile(f);
        InventoryGeneric item = item(0, 0);
        item.setType(9);

        // While locked, the save fails, logs an error and leaves type 1 on disk.
        assertTrue(handler.toggleLock());
        handler.doSave();
        assertTrue(log.getText().contains("Error writing to savegame file."));
        assertEquals(1, readShort(f, fieldBase(0) + 9));

        assertFalse(handler.toggleLock());
        handler.doSave();
        // The type set on the object at 486 never went through modifyInventoryItem, yet the save
        // after unlocking writes it.
        assertEquals(9, readShort(f, fieldBase(0) + 9));
    }

    @Test
    public void lockWithoutFileThrows() {
        try {
            handler.toggleLock();
            fail();
        } catch (Exception e) {
            // With no file open, toggleLock logs a message and throws an Exception with this text.
            assertEquals("can't lock", e.getMessage());
        }
        assertTrue(log.getText().contains("No file open."));
    }

    @Test
    public void itemListIsNamedFromProperties() {
        ListableItem[] items = handler.getAllItemList();
        // The list has 16 entries, and each entry's id equals its index.
        assertEquals(16, items.length);
        assertEquals("Item 10", items[10].toString());
        assertEquals(10, items[10].getId());
    }
}
