package com.fenveno.photoframe.homeinterior;

/**
 * Builds the query string that the downloadable-font provider reads, e.g. "name=Family Name".
 */
public class FontQueryBuilder {
    private final String familyName;

    public FontQueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    public String build() {
        return "name=" + familyName;
    }
}
