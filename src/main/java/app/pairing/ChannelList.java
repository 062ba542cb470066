/*
 * Serializable holder for an untyped list of items, which getItems returns as the same reference.
 */
package app.pairing;

import java.io.Serializable;
import java.util.List;

public class ChannelList implements Serializable {
    private List items;

    public ChannelList(boolean isCorrect, String name, List items) {
        this.items = items;
    }

    public List getItems() {
        return items;
    }
}
