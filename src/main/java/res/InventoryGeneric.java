/*
 * Base for in-memory copies of inventory records found in a save file at a known offset. Each copy
 * tracks which of its fields were changed, so write patches just those bytes and leaves the rest
 * of the record as stored. Subclasses extend write by continuing from where it stops, and override
 * the capacity methods when their record carries float values.
 */
package res;

import valletra.SAVHandler;
import valletra.ScannableLERandomAccessFile;

import java.io.IOException;

public abstract class InventoryGeneric {
    
    protected long offset;
    protected int type;
    protected int slot;
    protected int stacknr;
    protected int stackps;
    protected boolean inbackpack;
    protected boolean modified_type;
    protected boolean modified_slot;
    protected boolean modified_stacknr;
    protected boolean modified_stackps;

    public InventoryGeneric(long offset, int type, int slot, int stacknr, int stackps) {
        this(offset, type, slot, stacknr, stackps, false);
    }

    public InventoryGeneric(long offset, int type, int slot, int stacknr, int stackps, boolean inbackpack) {
        this.offset = offset;
        this.type = type;
        this.slot = slot;
        this.stacknr = stacknr;
        this.stackps = stackps;
        this.inbackpack = inbackpack;
    }
    
    public void write(ScannableLERandomAccessFile file) throws IOException {
        // Fields sit at fixed distances from offset: type at +9, slot at +19, stacknr at +29 and
        // stackps at +39, two bytes each. An unmodified field is skipped rather than rewritten, so
        // its stored bytes stay untouched.
        file.seek(offset);
        file.advance(9);
        if (modified_type) {
            file.writeShort(type);
        } else {
            file.advance(2);
        }
        file.advance(8);
        if (modified_slot) {
            file.writeShort(slot);
        } else {
            file.advance(2);
        }
        file.advance(8);
        if (modified_stacknr) {
            file.writeShort(stacknr);
        } else {
            file.advance(2);
        }
        file.advance(8);
        if (modified_stackps) {
            file.writeShort(stackps);
        } else {
            file.advance(2);
        }
    }
    
    public int getType() {
        return type;
    }
    
    public int getSlot() {
        return slot;
    }
    
    public int getStacknr() {
        return stacknr;
    }
    
    public int getStackps() {
        return stackps;
    }
    
    public void setType(int type) {
        this.type = type;
        modified_type = true;
    }
    
    public void setSlot(int slot) {
        this.slot = slot;
        modified_slot = true;
    }
    
    public void setStacknr(int stacknr) {
        this.stacknr = stacknr;
        modified_stacknr = true;
    }
    
    public void setStackps(int stackps) {
        this.stackps = stackps;
        modified_stackps = true;
    }
    
    public boolean getInBackpack() {
        return inbackpack;
    }
    
    public boolean hasCapacity() {
        return false;
    }
    
    /**
     * With no separate current value, this falls back to the maximum, which is 0 unless a subclass
     * overrides it.
     */
    public float getCapacity() {
        return getMaxCapacity();
    }
    
    public long getOffset() {
        return offset;
    }
    
    public float getMaxCapacity() {
        return 0.0f;
    }
    
    /**
     * Both setters do nothing here, so calling them on a record without float values changes
     * nothing and marks nothing for writing.
     */
    public void setCapacity(float capacity) { }
    
    public void setMaxCapacity(float maxcapacity) { }
    
    @Override
    public String toString() {
        return SAVHandler.getItemName(getType());
    }
}
