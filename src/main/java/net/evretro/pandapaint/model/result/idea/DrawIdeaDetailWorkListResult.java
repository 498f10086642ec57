/*
 * Maps a reply whose data is a bare JSON array of Work objects, with no count or paging fields
 * beside the status/msg envelope. The list stays null if data is absent.
 */
package net.evretro.pandapaint.model.result.idea;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.work.Work;

/**
 * Reply of #106005: a page of the works painted on an idea.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DrawIdeaDetailWorkListResult extends ResultBase {
    private ArrayList<Work> data;

    public ArrayList<Work> getData() {
        return data;
    }

    public void setData(ArrayList<Work> data) {
        this.data = data;
    }
}
