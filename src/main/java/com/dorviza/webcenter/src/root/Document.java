/*
 * Serializable bean for one document row, holding its id, name, description and thumbnail file
 * name; the document's versions are kept apart.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A document of a project; its content is in its versions.
 */
public class Document implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String name;
    private String description;
    private String encodedThumbnailUrl;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    /** @return the name of the document's thumbnail file in the document's thumbnail folder */
    public String getEncodedThumbnailUrl() {
        return encodedThumbnailUrl;
    }

    /**
     * This setter and setDescription are package-private, so only classes of this package, such as
     * the loader reading the document row, fill the thumbnail and description.
     */
    void setEncodedThumbnailUrl(String encodedThumbnailUrl) {
        this.encodedThumbnailUrl = encodedThumbnailUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }
}
