/*
 * Plain Jackson bean for one recommend zone: an id, a display name and difficultStart, a float
 * sent by the server. Unknown fields are ignored, and no logic is attached.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A recommend zone (api/work/getRecommendTypes).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendType {
    private int id;
    private String name;
    private float difficultStart;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getDifficultStart() {
        return difficultStart;
    }

    public void setDifficultStart(float difficultStart) {
        this.difficultStart = difficultStart;
    }
}
