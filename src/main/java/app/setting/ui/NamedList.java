package app.setting.ui;

import java.util.ArrayList;

/**
 * A named list
 */
public final class NamedList {
    /**
     * The list name
     */
    public final String name;
    /**
     * The items
     */
    public final ArrayList items;

    /**
     * The name never changes after construction, and the item list starts empty.
     */
    public NamedList(String listName) {
        name = listName;
        items = new ArrayList();
    }

}
