/*
 * Event describing an idea entry with flags, text fields and two integers.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.model.result.idea.DrawIdea;

public class IdeaItem {

    public DrawIdea idea;

    public boolean active;

    public String label;

    public String tag;

    public String name;

    public int count;

    public int order;

    /**
     * Parameters come in a different order from the field declarations, so match them by name.
     */
    public IdeaItem(boolean active, int order, String name, int count,
                    String tag, String label) {
        // The constructor does not set idea, so it starts null.
        this.order = order;
        this.name = name;
        this.count = count;
        this.tag = tag;
        this.label = label;
        this.active = active;
    }
}
