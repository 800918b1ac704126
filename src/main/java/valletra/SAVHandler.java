/*
 * Opens a savegame, finds its inventory containers by byte signatures, parses their item records
 * into InventoryGeneric objects, and writes those objects back on save. setFile drives the flow:
 * it opens the file, findInventories bookmarks each header-to-trailer range, and parseInventories
 * walks each range and builds one Vector per bookmark. The inventories list and the properties are
 * static, so every instance shares the data of the last file loaded. toggleLock closes the file
 * but keeps its bookmarks and file pointer, then reopens through setFile in reopening mode, which
 * skips both passes. Item names come from a properties resource keyed by hexadecimal ids.
 */
package valletra;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;

import res.InventoryAmmo;
import res.InventoryBackpack;
import res.InventoryGeneric;
import res.InventoryItem;
import res.InventoryWeapon;
import res.ListableItem;
import res.NoInventoriesException;

public class SAVHandler {
    /**
     * Set by modifyInventoryItem and cleared by doSave, even when doSave finds no open file.
     */
    private boolean modified = false;
    private ScannableLERandomAccessFile savegame = null;
    /**
     * Static, so each constructor loads the resource into the same table again; keys already
     * present are overwritten.
     */
    private static final Properties propertiesReader = new Properties();
    /**
     * Static and reassigned by each constructor, so all instances log to the terminal passed in
     * last.
     */
    private static JTextArea log;
    /**
     * Together with ready: false/false means no file, false/true means open, true/false means
     * closed by toggleLock and waiting to be reopened.
     */
    private boolean locked;
    private File theFile = null;
    /**
     * Bookmarks and file pointer saved when locking, so unlocking can restore them without
     * rescanning.
     */
    private Vector< long[] > bookmarks;
    private long fp;
    /**
     * Set true only by a successful setFile, which also clears locked.
     */
    boolean ready;
    /**
     * One entry per bookmarked container, in bookmark order; it starts with room for 20 and grows
     * by 5.
     */
    private static Vector<Vector<? extends InventoryGeneric>> inventories = new Vector<Vector<? extends InventoryGeneric>>(20, 5);
    
    public SAVHandler(JTextArea terminal)  throws IOException {
        log = terminal;
        ready = false;
        locked = false;
        try {
            // Only FileNotFoundException is caught here; any other IOException from loading
            // reaches the caller of the constructor.
            propertiesReader.load(Main.class.getClassLoader().getResourceAsStream("res/inventory.properties"));
        } catch (FileNotFoundException e) {
            log.append("Cannot find inventory.properties\n");
        }
    }
    
    public boolean setFile(File f){
        return setFile(f, false);
    }
    
    /**
     * With reopening true, the discovery and parsing passes are skipped and the new handle starts
     * with an empty bookmark list, which toggleLock then replaces.
     */
    public boolean setFile(File f, boolean reopening){
        try {
            if (f.exists()) {
                // The new file is opened before the old handle is closed, so a failed open leaves
                // the previous savegame and theFile in place.
                ScannableLERandomAccessFile opened = new ScannableLERandomAccessFile(f, "rw");
                if (savegame != null) savegame.close();
                savegame = opened;
                this.theFile = f;
            } else {
                log.append("No such file.\n");
                return false;
            }
        } catch (IOException e) {
            log.append("This file cannot be used due to an exception:\n" + "\""+e.getMessage()+"\"");
            return false;
        }
        if (!reopening) {
			// Cleared before discovery, so a file with no inventories leaves nothing behind from
			// the previous file.
			inventories.clear();
            // fast pass 1: locate inventory structures in the save file
            try { findInventories(); }
            catch (NoInventoriesException e) {
                // there aren't any inventories in this savegame so toss it
                try { savegame.close(); } catch (IOException ex) {}
                savegame = null;
                log.append("This file contains no inventories\n");
                return false;
            }
            // fast pass 2: abstract the values in all the inventories we found
            parseInventories();
        }
        ready = true;
        locked = false;
        return true;
    }
    
    /**
     * The loop ends only when readUnsignedByte hits the end of the file and throws EOFException,
     * which is the normal exit; each bookmark holds the positions just past the header and just
     * past the trailer, e.g. a header at bytes 100 to 107 gives a start of 108.
     */
    private void findInventories() throws NoInventoriesException {
        // search forward til we find an inventory container
        // (-1 entries in a signature match any byte)
        int[] headerSig = new int[] {0x39, 0x30, -1, -1, -1, -1, 0x75, 0x27};
        int[] trailerSig = new int[] {0x68, 0x02, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00};
        long offset1, offset2;
        
        try {
            while (true) {
                offset1 = savegame.scan(headerSig);
                // The trailer search returns -1 if another header shows up before any trailer.
                offset2 = savegame.scan(trailerSig, headerSig);
                // if there's no trailer, assume corrupted save - ignore this container
                if (offset2 != -1) savegame.bookmark(offset1, offset2);
            }
        } catch (EOFException e) {
            if (savegame.getBookmarks().size() < 1) throw new NoInventoriesException();
            else
                log.append("Discovery pass complete: " + savegame.getBookmarks().size() + " inventories found\n");
        } catch (IOException e) {
            // Any read error other than end of file ends the JVM with status -3.
            e.printStackTrace(System.err); System.exit(-3);
        }
    }

    /**
     * Within each bookmarked range it scans for the end-of-item marker, reads the byte after it as
     * the record type, and decodes the record relative to fp, the position just after that type
     * byte.
     */
    private void parseInventories() {
        try {
            int[] eoi_mark = new int[] {0x2c, 0xad};

            int itemcount = 0;
            
            // If nothing fails, each bookmark adds exactly one Vector, possibly empty, so indexes
            // in inventories match the bookmark order.
            for (long[] boundary : savegame.getBookmarks()) {
                itemcount = 0;
                Vector<InventoryGeneric> inv = new Vector<InventoryGeneric>(8, 2);
                savegame.seek(boundary[0]);
                // Reset for each inventory; once a 0x2a record is seen, every later item in the
                // same inventory is built with inBackpack true.
                boolean inBackpack = false;
                while ((savegame.getFilePointer() < boundary[1])) {
                    // A -1 result leaves the pointer at or past boundary[1], so the while
                    // condition fails and this inventory is finished.
                    if (savegame.scan(eoi_mark, boundary[1]) != -1) {
                        itemcount++;
                        int itemtype = savegame.read();
                        long fp = savegame.getFilePointer();
                        int itemid;
                        switch (itemtype) {
                            case 0x2a:
                                inBackpack = true;
                                savegame.advance(9);
                                itemid = savegame.readUnsignedShort();
                                // Only the id is read from the file, at fp+9; the other
                                // constructor arguments are the constants 5, 0 and 0.
                                inv.add(new InventoryBackpack(fp, itemid, 5, 0, 0));
                                continue;
                            // Fields are little-endian 16-bit values with 8-byte gaps: id at fp+9,
                            // slot at fp+19, stack number at fp+29 and stack position at fp+39.
                            case 0x7c:
                                savegame.advance(9);
                                itemid = savegame.readUnsignedShort();
                                savegame.advance(8);
                                int slot = savegame.readUnsignedShort();
                                savegame.advance(8);
                                int stacknr = savegame.readUnsignedShort();
                                savegame.advance(8);
                                int stackps = savegame.readUnsignedShort();
                                inv.add(new InventoryItem(fp, itemid, slot, stacknr, stackps, inBackpack));
                                continue;
                            case 0x86:
                                savegame.advance(9);
                                itemid = savegame.readUnsignedShort();
                                savegame.advance(8);
                                int ammoSlot = savegame.readUnsignedShort();
                                savegame.advance(8);
                                int ammoStacknr = savegame.readUnsignedShort();
                                savegame.advance(8);
                                int ammoStackps = savegame.readUnsignedShort();
                                // Skips to fp+111 for the capacity; the max capacity sits at fp+121.
                                savegame.advance(70);
                                float ammoCapacity = savegame.readFloat();
                                savegame.advance(6);
                                float ammoMaxCapacity = savegame.readFloat();
                                inv.add(new InventoryAmmo(fp, itemid, ammoSlot, ammoStacknr, ammoStackps, ammoCapacity, ammoMaxCapacity, inBackpack));
                                continue;
                            // Uses the same field offsets as the 0x86 case, including the two
                            // floats at fp+111 and fp+121.
                            case 0xe0:
                                savegame.advance(9);
                                itemid = savegame.readUnsignedShort();
                                savegame.advance(8);
                                int weaponSlot = savegame.readUnsignedShort();
                                savegame.advance(8);
                                int weaponStacknr = savegame.readUnsignedShort();
                                savegame.advance(8);
                                int weaponStackps = savegame.readUnsignedShort();
                                savegame.advance(70);
                                float weaponCapacity = savegame.readFloat();
                                savegame.advance(6);
                                float weaponMaxCapacity = savegame.readFloat();
                                inv.add(new InventoryWeapon(fp, itemid, weaponSlot, weaponStacknr, weaponStackps, weaponCapacity, weaponMaxCapacity, inBackpack));
                                continue;
                            // Unknown record types are skipped, and scanning resumes right after
                            // the type byte.
                            default:
                                continue;
                        }
                    }
                }
                inventories.add(inv);
            }
            log.append("Abstraction pass complete.\n");
        } catch (IOException e) {
            // A read error drops the inventory being built and stops parsing, so inventories can
            // end up with fewer entries than there are bookmarks.
            log.append("Error reading file!\n");
        }
    }
    
    /**
     * Formats the id as at least four uppercase hex digits, e.g. 42 becomes "002A"; ids with no
     * entry in the properties give null.
     */
    public static String getItemName(int id) {
        return propertiesReader.getProperty(String.format("%04X", id));
    }


    private static String getSlotName(int slot){ return getSlotName(slot, false); }

    /**
     * inPack takes priority over slot, so any backpack item reports "Backpack" whatever its slot
     * number.
     */
    public static String getSlotName(int slot, boolean inPack) {
        if (inPack) return "Backpack";
        switch (slot) {
            case 0x00:
                return "Head";
            case 0x01:
                return "Pouches";
            case 0x02:
                return "Shoulder";
            case 0x03:
                return "Hands";
            case 0x04:
                return "Clothes";
            case 0x05:
                return "Back";
            case 0x06:
                return "Slot 6";
            default:
                return "Unknown";
        }
    }

    /**
     * Each item writes itself through its own write method; a failure is logged and the loop moves
     * on to the next item.
     */
    public void doSave() {
        if (savegame != null) {
            for (Vector<? extends InventoryGeneric> inv : inventories) {
                for (int x = 0; x < inv.size(); x++) {
                    try {
                        inv.get(x).write(savegame);
                    } catch (IOException e) {
                        log.append("Error writing to savegame file.\n");
                    }
                }
            }
            log.append("Done.\n");
        } else log.append("No file open.\n");
        modified = false;
    }

    /**
     * Only raises the modified flag, which isModified reports until the next doSave.
     */
    public void modifyInventoryItem(int inventoryIndex, int itemIndex, InventoryGeneric newValues) {
        // mark the inventory state modified
        modified = true;
    }
    
    public boolean isModified() {
        return modified;
    }

    /**
     * Rebuilds the tree from scratch; each inventory node's user object is its index in
     * inventories, so skipping empty inventories leaves gaps, e.g. only 0 and 2 appear if
     * inventory 1 is empty.
     */
    public void populateTree(DefaultMutableTreeNode tree) {
        DefaultMutableTreeNode inventoryNode = null;

        tree.removeAllChildren();

        for (int y = 0; y < inventories.size(); y++) {
            Vector<? extends InventoryGeneric> thisInventory = inventories.get(y);
            boolean itemsFound = false;

            inventoryNode = new DefaultMutableTreeNode(y);
            for (InventoryGeneric i : thisInventory) {
                itemsFound = true;
                inventoryNode.add(new DefaultMutableTreeNode(i));
            }

            if (itemsFound) tree.add(inventoryNode);
        }
    }

    public boolean fileIsLoaded() {
        return !(savegame == null);
    }

    public ListableItem[] getAllItemList() {
        // INDEX_MAX is read as a decimal integer and the list covers ids 0 through INDEX_MAX; ids
        // with no name get a null label, and a missing INDEX_MAX makes parseInt throw
        // NumberFormatException.
        int numitems = (Integer.parseInt(propertiesReader.getProperty("INDEX_MAX")) + 1);
        ListableItem[] itemsArray = new ListableItem[numitems];
        for (int x = 0; x < numitems; x++) {
            itemsArray[x] = new ListableItem(getItemName(x), x);
        }
        return itemsArray;
    }

    public ListableItem[] getAllSlots() {
        return new ListableItem[] {
            new ListableItem("Head", 0x00),
            new ListableItem("Pouches", 0x01),
            new ListableItem("Shoulder", 0x02),
            new ListableItem("Hands", 0x03),
            new ListableItem("Clothes", 0x04),
            new ListableItem("Back", 0x05)
        };
    }

    /**
     * Returns the new lock state: true after locking, false after unlocking; a state with no file
     * open throws.
     */
    public boolean toggleLock() throws Exception {
        // The non-short-circuit & gives the same result as && here, because both operands are
        // plain fields.
        if (!locked & ready) {
            // lock it
            try {
                bookmarks = savegame.getBookmarks();
                fp = savegame.getFilePointer();
                savegame.close();
                ready = false;
                locked = true;
                log.append("File locked.\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (locked & !ready) {
            // unlock it
            try {
                // setFile sets ready true and locked false before the saved pointer and bookmarks
                // are put back onto the fresh handle.
                setFile(theFile, true);
                savegame.seek(fp);
                savegame.setBookmarks(bookmarks);
                log.append("File unlocked.\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (!locked & !ready) {
            log.append("No file open.\n");
            throw new Exception("can't lock");
        } else {
            log.append("*** Unexpected condition, LR(" + locked + ", " + ready + ")\n");
            throw new Exception("can't lock");
        }
        return locked;
    }

    /**
     * Runs the full setFile path again, rediscovering and reparsing the file; it returns true
     * whenever a file was set earlier, even if setFile then fails.
     */
    public boolean reload() {
        if (theFile != null){
            log.append("Reloading...\n");
            try { if (savegame != null) savegame.close(); } catch (IOException e) {}
            setFile(theFile);
            return true;
        }
        return false;
    }
}
