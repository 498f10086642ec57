/*
 * Event pairing a DrawIdea with a boolean telling whether it is selected.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.model.result.idea.DrawIdea;

public class IdeaSelection {

    public DrawIdea idea;

    public boolean selected;

    public IdeaSelection(DrawIdea idea, boolean selected) {
        this.idea = idea;
        this.selected = selected;
    }
}
