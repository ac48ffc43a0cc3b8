package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A folder of a project.
 */
public class Folder implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String name;
    private String encodedThumbnailUrl;

    public String getObjectID() {
        return objectID;
    }

    void load(String objectID, String name) {
        this.objectID = objectID;
        this.name = name;
    }

    /** @return the name of the folder's thumbnail file in the thumbnail folder */
    public String getEncodedThumbnailUrl() {
        return encodedThumbnailUrl;
    }

    void setEncodedThumbnailUrl(String encodedThumbnailUrl) {
        this.encodedThumbnailUrl = encodedThumbnailUrl;
    }
}
