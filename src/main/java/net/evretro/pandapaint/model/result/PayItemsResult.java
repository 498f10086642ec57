/*
 * Wraps a list of PayItem entries together with a count, and Jackson fills both by setter.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.PayItem;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PayItemsResult extends ResultBase {
    public PayItemsResult() {
    }

    /**
     * Read from the reply on its own and not tied to items.size(), so the two can differ.
     */
    private int count;
    /**
     * Starts as an empty list, so a reply without items still yields a list, though an explicit
     * null replaces it with null.
     */
    private ArrayList<PayItem> items = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public ArrayList<PayItem> getItems() {
        return items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setItems(ArrayList<PayItem> items) {
        this.items = items;
    }
}
