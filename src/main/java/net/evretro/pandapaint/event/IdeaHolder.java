/*
 * Event that carries one DrawIdea reference given at construction.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.model.result.idea.DrawIdea;

public class IdeaHolder {

    public DrawIdea idea;

    public IdeaHolder(DrawIdea idea) {
        this.idea = idea;
    }
}
