/*
 * Record with no float values, always created with inbackpack false.
 */
package res;

public class InventoryBackpack extends InventoryItem {
    
    public InventoryBackpack(long offset, int type, int slot, int stacknr, int stackps) {
        super(offset, type, slot, stacknr, stackps, false);
    }
    
    @Override
    public boolean hasCapacity() {
        return false;
    }
}
