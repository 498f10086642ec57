/*
 * Maps the update description's snake_case JSON keys onto fields of the same names. The getters
 * and setters keep the underscores because Jackson derives property names from them, so renaming
 * an accessor changes the JSON key it matches.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The update description the update checker parses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppUpdateConfig {
    private String update_url;
    private String update_content;
    /**
     * A numeric version code that stays 0 when the key is missing.
     */
    private int update_ver_code;
    /**
     * The text form of the version, separate from the numeric update_ver_code.
     */
    private String update_ver_name;
    /**
     * False when the key is absent.
     */
    private boolean update_force;
    /**
     * Also false when the key is missing.
     */
    private boolean update_show_ignore;

    public String getUpdate_url() {
        return update_url;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    public int getUpdate_ver_code() {
        return update_ver_code;
    }

    public void setUpdate_ver_code(int update_ver_code) {
        this.update_ver_code = update_ver_code;
    }

    public String getUpdate_ver_name() {
        return update_ver_name;
    }

    public void setUpdate_ver_name(String update_ver_name) {
        this.update_ver_name = update_ver_name;
    }

    public boolean isUpdate_force() {
        return update_force;
    }

    public void setUpdate_force(boolean update_force) {
        this.update_force = update_force;
    }

    public boolean isUpdate_show_ignore() {
        return update_show_ignore;
    }

    public void setUpdate_show_ignore(boolean update_show_ignore) {
        this.update_show_ignore = update_show_ignore;
    }
}
