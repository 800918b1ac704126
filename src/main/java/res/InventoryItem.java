/*
 * Plain record with only the shared fields. It reports no capacity, so the base write and the
 * no-op capacity setters apply unchanged.
 */
package res;

public class InventoryItem extends InventoryGeneric {

    public InventoryItem(long offset, int type, int slot, int stacknr, int stackps) {
        this(offset, type, slot, stacknr, stackps, false);
    }

    public InventoryItem(long offset, int type, int slot, int stacknr, int stackps, boolean inbackpack) {
        super(offset, type, slot, stacknr, stackps, inbackpack);
    }
    
    @Override
    public boolean hasCapacity() {
        return false;
    }
}
