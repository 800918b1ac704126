/*
 * Mirrors the ammo record: it keeps a current and a maximum float with their own change flags.
 * getCapacity returns the stored current value instead of the base fallback to the maximum. write
 * patches the shared fields through the base class and then the two floats, each only if its
 * setter was called.
 */
package res;

import valletra.ScannableLERandomAccessFile;

import java.io.IOException;

public class InventoryWeapon extends InventoryGeneric {
    
    protected float capacity;
    protected float maxcapacity;
    protected boolean modified_capacity;
    protected boolean modified_maxcapacity;
    
    public InventoryWeapon(long offset, int type, int slot, int stacknr, int stackps, float capacity, float maxcapacity) {
        this(offset, type, slot, stacknr, stackps, capacity, maxcapacity, false);
    }

    public InventoryWeapon(long offset, int type, int slot, int stacknr, int stackps, float capacity, float maxcapacity, boolean inbackpack) {
        super(offset, type, slot, stacknr, stackps, inbackpack);
        this.capacity = capacity;
        this.maxcapacity = maxcapacity;
    }
    
    @Override
    public void write(ScannableLERandomAccessFile file) throws IOException {
        super.write(file);
        // Continues from offset+41 where the base write stops. Capacity lands at offset+111, and
        // after it and a six-byte gap, max capacity lands at offset+121, ending at offset+125.
        file.advance(70);
        if (modified_capacity) {
            file.writeFloat(capacity);
        } else {
            file.advance(4);
        }
        file.advance(6);
        if (modified_maxcapacity) {
            file.writeFloat(maxcapacity);
        } else {
            file.advance(4);
        }
    }
    
    @Override
    public void setCapacity(float capacity) {
        this.capacity = capacity;
        modified_capacity = true;
    }
    
    @Override
    public void setMaxCapacity(float maxcapacity) {
        this.maxcapacity = maxcapacity;
        modified_maxcapacity = true;
    }
    
    @Override
    public float getCapacity() {
        return capacity;
    }
    
    @Override
    public float getMaxCapacity() {
        return maxcapacity;
    }
    
    @Override
    public boolean hasCapacity() {
        return true;
    }
}
