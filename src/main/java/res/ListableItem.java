package res;

/**
 * A name and an id for a choice list: the list shows the name, the caller reads back the id.
 */
public class ListableItem {

    private String name;
    private int id;

    public ListableItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
