/* Stand-in for the Tenor client's model, which no registry serves: one category of the web API. */
package com.tenor.android.core.model.impl;

public class Tag {
    private final String name;
    private final String searchTerm;
    private final String image;

    public Tag(String name, String searchTerm, String image) {
        this.name = name;
        this.searchTerm = searchTerm;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public String getImage() {
        return image;
    }
}
