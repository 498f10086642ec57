/*
 * Pairs a search keyword with the date of the search, both as strings, for storage and JSON
 * binding with unknown keys ignored.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A search keyword as PaintLocalDao stores it in SQLite.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchHistoryItem {
    private String searchText;
    /**
     * Kept as text, and this class does no date parsing on it.
     */
    private String searchDate;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(String searchDate) {
        this.searchDate = searchDate;
    }
}
